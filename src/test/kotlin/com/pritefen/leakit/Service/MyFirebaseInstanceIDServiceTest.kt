package com.pritefen.leakit.Service

import com.google.firebase.iid.FirebaseInstanceId
import com.pritefen.leakit.Accounts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFirebaseInstanceIDServiceTest {

    /** The host plays FCM's part at the start (Host.launch): the token it hands out is sent with the login. */
    @Test
    fun theTokenFcmHandsOutReachesTheServerAtLogin() {
        Accounts.create("Tom Token", "tom.token@example.com")
        Accounts.logIn("tom.token@example.com")
        // logIn must run first, as it is what sends the token. The server's stored fcmToken must
        // then equal the token the app holds.
        assertEquals(FirebaseInstanceId.getInstance().token,
                Accounts.serverLogin("tom.token@example.com", "Secret#12").getJSONObject("user").getString("fcmToken"))
    }
}
