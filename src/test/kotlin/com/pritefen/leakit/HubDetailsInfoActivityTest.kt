/*
 * Checks into a new hub and back out, then opens the hub's info screen. The check-in row's label
 * is polled until it switches to the check-out text and back again. After that, tapping the title
 * opens HubDetailsInfoActivity, which must show the hub's name and its phone number.
 */
package com.pritefen.leakit

import android.view.View
import android.widget.TextView
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HubDetailsInfoActivityTest {

    @Test
    fun hubInfoShowsTheHubAfterACheckOut() {
        Accounts.create("Ines Info", "ines.info@example.com")
        val map = Accounts.logIn("ines.info@example.com")
        val hub = Accounts.openHub(map, Accounts.createHub(map, "Info Point"))
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        // Polls because the label changes only after the check-in click has been handled.
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { label.text == hub.getString(R.string.checkIntoHubStr) })

        hub.findViewById<View>(R.id.hubTitleTextView).performClick()
        val info = Host.follow(hub, 500)
        assertEquals(HubDetailsInfoActivity::class.java, info.javaClass)
        // The name is polled because the info screen may fill it only after loading.
        assertTrue(Host.until { info.findViewById<TextView>(R.id.hubNameTextView).text == "Info Point" })
        assertEquals("5550100", info.findViewById<TextView>(R.id.hubPhoneTextView).text.toString())
    }
}
