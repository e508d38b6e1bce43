package com.pritefen.leakit.Activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HubDetailsActivityTest {

    private fun hubStatus(token: String) =
            JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).getHubChaeckInOutStatus(token).execute().body()!!.string())

    @Test
    fun aUserChecksIntoAHubFromTheMapsHubListAndOut() {
        Accounts.create("Hal Hubber", "hal.checkin@example.com")
        val map = Accounts.logIn("hal.checkin@example.com")
        val hubId = Accounts.createHub(map, "Corner Cafe")

        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 3
        Accounts.row(map, R.id.hubsRecycleView, 0)
        val hubs = map.findViewById<RecyclerView>(R.id.hubsRecycleView)
        (0 until hubs.childCount).map { hubs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.leakTitleTextView).text == "Corner Cafe" }.findViewById<View>(R.id.leaksLinearLayout).performClick()
        val hub = Host.follow(map)
        assertEquals(HubDetailsActivity::class.java, hub.javaClass)
        assertEquals("Corner Cafe", hub.findViewById<TextView>(R.id.hubTitleTextView).text.toString())

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })
        assertEquals(hubId, hubStatus(Accounts.token(hub)).optString("hubId"))

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { label.text == hub.getString(R.string.checkIntoHubStr) })
        assertEquals(false, hubStatus(Accounts.token(hub)).getBoolean("checkedIn"))
    }

    @Test
    fun checkingIntoAHubThatIsGoneShowsTheServersMessage() {
        Accounts.create("Hank Late", "hank.gone@example.com")
        val map = Accounts.logIn("hank.gone@example.com")
        val hubId = Accounts.createHub(map, "Closed Kiosk")
        val hub = Accounts.openHub(map, hubId)
        RetrofitUtil.retrofit(Constant.BASE_URL).DeleteHub(Accounts.token(map), hubId).execute()

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "This hub is no longer available." })
        assertEquals(hub.getString(R.string.checkIntoHubStr), hub.findViewById<TextView>(R.id.leaveHubTextView).text.toString())
    }
}
