package com.pritefen.leakit.Service

import android.app.Service
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.pritefen.leakit.Accounts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyFirebaseInstanceIDServiceTest {

    @Test
    fun theTokenFcmHandsOutReachesTheServerAtLogin() {
        Accounts.create("Tom Token", "tom.token@example.com")
        // FCM hands the app its token: the token event goes to the service the manifest declares for it.
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(app.packageManager.resolveService(event, 0)!!.serviceInfo.name) as Class<Service>
        Robolectric.buildService(service, event).create().startCommand(0, 1)

        Accounts.logIn("tom.token@example.com")
        assertEquals(FirebaseInstanceId.getInstance().token,
                Accounts.serverLogin("tom.token@example.com", "Secret#12").getJSONObject("user").getString("fcmToken"))
    }
}
