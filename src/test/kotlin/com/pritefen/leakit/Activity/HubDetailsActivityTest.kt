package com.pritefen.leakit.Activity

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.EditHubActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HubDetailsActivityTest {

    /**
     * Reads the user's check-in status from the server, to confirm what the screen shows.
     */
    private fun hubStatus(token: String) =
            JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).getHubChaeckInOutStatus(token).execute().body()!!.string())

    @Test
    fun aUserChecksIntoAHubFromTheMapsHubListAndOut() {
        Accounts.create("Hal Hubber", "hal.checkin@example.com")
        val map = Accounts.logIn("hal.checkin@example.com")
        val hubId = Accounts.createHub(map, "Corner Cafe")

        // Page 3 of the map's pager holds the hubs list.
        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 3
        Accounts.row(map, R.id.hubsRecycleView, 0)
        // Only the list having rows matters here. The hub is then found by title, since other hubs
        // may come first.
        val hubs = map.findViewById<RecyclerView>(R.id.hubsRecycleView)
        (0 until hubs.childCount).map { hubs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.leakTitleTextView).text == "Corner Cafe" }.findViewById<View>(R.id.leaksLinearLayout).performClick()
        val hub = Host.follow(map)
        assertEquals(HubDetailsActivity::class.java, hub.javaClass)
        assertEquals("Corner Cafe", hub.findViewById<TextView>(R.id.hubTitleTextView).text.toString())

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        // After a check-in the label offers check-out.
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })
        // The server records the check-in against this hub.
        assertEquals(hubId, hubStatus(Accounts.token(hub)).optString("hubId"))

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { label.text == hub.getString(R.string.checkIntoHubStr) })
        // A second tap checks out, and the server no longer reports a check-in.
        assertEquals(false, hubStatus(Accounts.token(hub)).getBoolean("checkedIn"))
    }

    @Test
    fun checkingIntoAHubThatIsGoneShowsTheServersMessage() {
        Accounts.create("Hank Late", "hank.gone@example.com")
        val map = Accounts.logIn("hank.gone@example.com")
        val hubId = Accounts.createHub(map, "Closed Kiosk")
        val hub = Accounts.openHub(map, hubId)
        // The hub is deleted on the server after its screen is already open.
        RetrofitUtil.retrofit(Constant.BASE_URL).DeleteHub(Accounts.token(map), hubId).execute()

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "This hub is no longer available." })
        // The label still offers check-in, so the failed check-in changed nothing on screen.
        assertEquals(hub.getString(R.string.checkIntoHubStr), hub.findViewById<TextView>(R.id.leaveHubTextView).text.toString())
    }

    @Test
    fun checkingInBeforeTheDeviceLocationIsKnownLeavesNoSpinner() {
        Accounts.create("Liv Lateloc", "liv.noloc@example.com")
        val map = Accounts.logIn("liv.noloc@example.com")
        val hubId = Accounts.createHub(map, "Bus Depot")
        // Empty last coordinates make the device location unknown.
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.SHARE_LAST_LAT_LNG, Constant.LAT, "")
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.SHARE_LAST_LAT_LNG, Constant.LNG, "")
        val hub = Accounts.openHub(map, hubId)
        assertTrue(Host.until { hub.findViewById<TextView>(R.id.hubTitleTextView).text == "Bus Depot" })

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        // After the tap, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Taps [id] in the dialog shown last (the hub menu, or the report options it opens). */
    private fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun theOwnerEditsHisHubWithAnAdminFoundByNameAndDeletesIt() {
        Accounts.create("Adelina Quayside", "adelina.admin@example.com")
        val adminId = Accounts.session("adelina.admin@example.com").getJSONObject("user").getString("_id")
        Accounts.create("Otis Owner", "otis.edit@example.com")
        val map = Accounts.logIn("otis.edit@example.com")
        val hubId = Accounts.createHub(map, "Old Mill")
        val hub = Accounts.openHub(map, hubId)
        assertTrue(Host.until { hub.findViewById<TextView>(R.id.hubTitleTextView).text == "Old Mill" })

        hub.findViewById<View>(R.id.hamburgerImageView).performClick()
        tapInDialog(R.id.editTextView)
        val edit = Host.follow(hub)
        assertEquals(EditHubActivity::class.java, edit.javaClass)
        edit.findViewById<EditText>(R.id.nameEditText).setText("New Mill")
        // Part of the admin's name is typed, and the popup lists the matching users.
        edit.findViewById<AutoCompleteTextView>(R.id.adminAutoCompleteTextView).setText("Quayside")
        assertTrue(Host.until { ShadowListPopupWindow.getLatestListPopupWindow()?.isShowing == true })
        val names = ShadowListPopupWindow.getLatestListPopupWindow().listView!!
        // Picks the first suggestion.
        names.performItemClick(names.adapter.getView(0, null, names), 0, 0)
        val admins = edit.findViewById<ViewGroup>(R.id.adminsLinearLayout)
        // An added admin shows as the name, two spaces and ✕.
        assertEquals("Adelina Quayside  ✕", (admins.getChildAt(0) as TextView).text.toString())
        edit.findViewById<View>(R.id.updateButton).performClick()
        val edited = Host.follow(edit)
        assertEquals(HubDetailsActivity::class.java, edited.javaClass)
        assertTrue(Host.until { edited.findViewById<TextView>(R.id.hubTitleTextView).text == "New Mill" })
        val details = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(Accounts.token(map), hubId).execute().body()!!.string())
        // The server stores Adelina as the hub's first admin.
        assertEquals(adminId, details.getJSONObject("hub").getJSONArray("admins").getJSONObject(0).getString("_id"))

        edited.findViewById<View>(R.id.hamburgerImageView).performClick()
        tapInDialog(R.id.deleteTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The test confirms the delete and then waits for the server's success message.
        assertTrue(Host.until { Accounts.dialogText() == edited.getString(R.string.hubDeletedSuccessfullyMsgStr) })
        Accounts.dialogOk()
        // Closing the success dialog finishes the hub screen.
        assertTrue(edited.isFinishing)
        // A deleted hub's details answer with status "fail".
        assertEquals("fail", JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(Accounts.token(map), hubId).execute().body()!!.string()).getString("status"))
    }

    @Test
    fun aMemberReportsAHub() {
        Accounts.create("Rita Reporter", "rita.report@example.com")
        Accounts.create("Hugo Host", "hugo.reported@example.com")
        val map = Accounts.logIn("rita.report@example.com")
        // Hugo owns the hub, so Rita opens it as a member.
        val hub = Accounts.openHub(map, Accounts.createHub(map, "Noisy Bar", token = Accounts.token("hugo.reported@example.com")))
        assertTrue(Host.until { hub.findViewById<TextView>(R.id.hubTitleTextView).text == "Noisy Bar" })

        hub.findViewById<View>(R.id.hamburgerImageView).performClick()
        // The edit item is hidden for a non-owner.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.editTextView).visibility)
        tapInDialog(R.id.reportTextView)
        // The danger option sends the report.
        tapInDialog(R.id.dangerTextView)
        assertTrue(Host.until { Accounts.dialogText() == "Thank you. Your report has been sent." })
    }
}
