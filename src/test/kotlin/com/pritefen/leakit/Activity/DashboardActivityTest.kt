package com.pritefen.leakit.Activity

import android.view.View
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    @Test
    fun theTopLeaksTabListsALeakNearTheDevice() {
        Accounts.create("Dan Dashboard", "dan@example.com")
        Accounts.create("Dora Nearby", "dora@example.com")
        Accounts.postLeak(Accounts.token("dora@example.com"), "Corner bakery")

        val map = Accounts.logIn("dan@example.com")
        map.findViewById<View>(R.id.dashboardLinearLayout).performClick()
        val dashboard = Host.follow(map, 500)
        assertEquals(DashboardActivity::class.java, dashboard.javaClass)
        assertTrue(Host.until { Host.texts(dashboard).any { it.contains("Corner bakery") } })
    }
}
