/*
 * Checks the Retrofit client against a local MockWebServer. The login call must post a form to
 * /api/login with a fixed User-Agent, and its callback must run on the main looper. The request is
 * read from the server first. The main looper is then idled in a loop until the callback stores
 * the body, because Robolectric runs main-thread work only when the looper is idled.
 */
package com.pritefen.leakit.Helper

import android.os.Looper
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RetrofitUtilTest {

    @Test
    fun loginPostsTheFormWithTheFixedUserAgentAndAnswersOnTheMainLooper() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
        server.start()
        var body: String? = null
        var thread: Thread? = null
        // The base URL ends in /api/, so the relative login path resolves to /api/login.
        RetrofitUtil.retrofit(server.url("/api/").toString())
                .Login("device-1", "A", "token-1", "a@b.example", "Secret#12")
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        thread = Thread.currentThread()
                        body = response.body()!!.string()
                    }

                    // Any failure is rethrown from the callback, so it surfaces while the looper
                    // is idled.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) = throw t
                })

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/api/login", request.path)
        assertEquals("Android, okhttp/3.5.0", request.getHeader("User-Agent"))
        // The fields are form-encoded in parameter order, and @ and # are escaped as %40 and %23.
        assertEquals("deviceId=device-1&deviceType=A&fcmToken=token-1&email=a%40b.example&password=Secret%2312",
                request.body.readUtf8())
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper every 20 ms so the queued callback
        // can run.
        while (body == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("{\"status\":\"success\"}", body)
        // The thread recorded by the callback must be the main looper's thread.
        assertEquals(Looper.getMainLooper().thread, thread)
        server.shutdown()
    }
}
