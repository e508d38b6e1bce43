/*
 * Robolectric tests that drive what a logged-in user reaches from the map screen: the drawer's
 * contact, policy and logout entries, and the map's category request against a server that drops
 * every connection. Each test registers and activates a fresh account with Accounts.create, logs
 * in on the login screen, and takes each next screen with Host.follow. The third test points the
 * app at a MockWebServer only inside Accounts.throughMock, after the login has already gone to the
 * stub server, so only the map screen's requests reach the mock.
 */
package com.pritefen.leakit.Activity

import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Test
    fun theDrawerOpensTheContactAndPolicyScreens() {
        Accounts.create("Cora Contact", "cora@example.com")
        val map = Accounts.logIn("cora@example.com")
        map.findViewById<View>(R.id.contactLinearLayout).performClick()
        // Both entries are clicked on the same map screen, and each Host.follow takes the screen
        // that the click just started.
        assertEquals(ContactUsActivity::class.java, Host.follow(map, 300).javaClass)
        map.findViewById<View>(R.id.policyLinearLayout).performClick()
        assertEquals(PolicyActivity::class.java, Host.follow(map, 300).javaClass)
    }

    @Test
    fun loggingOutFromTheDrawerReturnsToLogin() {
        Accounts.create("Lou Logout", "lou.logout@example.com")
        val map = Accounts.logIn("lou.logout@example.com")
        map.findViewById<View>(R.id.hamburgerImageView).performClick()
        map.findViewById<View>(R.id.logoutLinearLayout).performClick()
        // Presses OK on the logout confirmation and lets the main looper run what the press posts.
        Accounts.dialogOk()
        assertEquals(LoginActivity::class.java, Host.follow(map).javaClass)
        // A fresh launch of the app also opens the login screen, so the logout still holds after a
        // restart.
        assertEquals(LoginActivity::class.java, Host.launch().javaClass)
    }

    @Test
    fun theMapScreenAsksForTheCategoriesSixTimesAtMostWhileTheServerDropsTheConnectionThenClosesItsLoadingDialog() {
        Accounts.create("Rita Retry", "rita.retry@example.com")
        val login = Host.launch()
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText("rita.retry@example.com")
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Secret#12")
        login.findViewById<View>(R.id.loginButton).performClick()
        // The test waits only until MapActivity is queued and does not create it yet, so its
        // category request is made after the mock server is in place.
        Host.until { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == MapActivity::class.java.name }
        val categoryRequests = AtomicInteger()
        val server = MockWebServer().apply {
            setDispatcher(object : Dispatcher() {
                // Each categoryAll request is counted and then answered by closing the connection
                // after the request is read. Any other path gets a 404 and is not counted.
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.path.endsWith("/categoryAll")) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                            .also { categoryRequests.incrementAndGet() }
                    else MockResponse().setResponseCode(404)
            })
            start()
        }
        try {
            Accounts.throughMock(server) {
                assertEquals(MapActivity::class.java, Host.follow(login).javaClass)
                // Host.until gives up once its time runs out, so this wait ends either on a
                // seventh request or at the timeout.
                Host.until { categoryRequests.get() > 6 } // runs ten seconds unless the requests go on
                // Exactly six requests reached the server, so the retries stop instead of going
                // on.
                assertEquals(6, categoryRequests.get())
                assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }) // the loading dialog
            }
        } finally {
            // The shutdown is in finally, so a failed assertion still stops the server.
            server.shutdown()
        }
    }
}
