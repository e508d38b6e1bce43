/*
 * Robolectric tests of HubDetailsActivity: checking in and out, a hub deleted while its screen is
 * open, a device location that is not yet known, paging and reloads of the Leakers and Leaks tabs,
 * and the owner's edit and delete and a member's report. Hubs, other users' check-ins, leaks,
 * follows and likes are made through the app's RestInterface. The hub screen is then opened with
 * Accounts.openHub or from the map's hub list, and the results are checked both on screen and by
 * asking the server again. The rows helper lays a list out very tall so every row is bound, then
 * collects each row's visible texts in tree order.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.EditHubActivity
import com.pritefen.leakit.Fragment.HubDetailsLeakersFragment
import com.pritefen.leakit.Fragment.HubDetailsLeaksFragment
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
     * Parses the server's check-in status for the token's user. The body()!! call throws if the
     * reply has no body.
     */
    private fun hubStatus(token: String) =
            JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).getHubChaeckInOutStatus(token).execute().body()!!.string())

    @Test
    fun aUserChecksIntoAHubFromTheMapsHubListAndOut() {
        Accounts.create("Hal Hubber", "hal.checkin@example.com")
        val map = Accounts.logIn("hal.checkin@example.com")
        val hubId = Accounts.createHub(map, "Corner Cafe")

        // Shows page 3 of the map's pager. Accounts.row then waits for the hub list's first row
        // and lays the list out.
        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 3
        Accounts.row(map, R.id.hubsRecycleView, 0)
        val hubs = map.findViewById<RecyclerView>(R.id.hubsRecycleView)
        (0 until hubs.childCount).map { hubs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.leakTitleTextView).text == "Corner Cafe" }.findViewById<View>(R.id.leaksLinearLayout).performClick()
        val hub = Host.follow(map)
        assertEquals(HubDetailsActivity::class.java, hub.javaClass)
        assertEquals("Corner Cafe", hub.findViewById<TextView>(R.id.hubTitleTextView).text.toString())

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        // The label changes to the check-out text once the check-in reply is handled. The server's
        // status must then name this hub.
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })
        assertEquals(hubId, hubStatus(Accounts.token(hub)).optString("hubId"))

        // A second tap on the same button checks the user out, and the label goes back to the
        // check-in text.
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
        // The hub is deleted after its screen is open, so the screen still shows a hub the server
        // no longer has.
        RetrofitUtil.retrofit(Constant.BASE_URL).DeleteHub(Accounts.token(map), hubId).execute()

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "This hub is no longer available." })
        // The failed check-in leaves the label at the check-in text.
        assertEquals(hub.getString(R.string.checkIntoHubStr), hub.findViewById<TextView>(R.id.leaveHubTextView).text.toString())
    }

    @Test
    fun checkingInBeforeTheDeviceLocationIsKnownLeavesNoSpinner() {
        Accounts.create("Liv Lateloc", "liv.noloc@example.com")
        val map = Accounts.logIn("liv.noloc@example.com")
        val hubId = Accounts.createHub(map, "Bus Depot")
        // Clears the stored last location before the hub screen opens, so the check-in below runs
        // without a known device location.
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.SHARE_LAST_LAT_LNG, Constant.LAT, "")
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.SHARE_LAST_LAT_LNG, Constant.LNG, "")
        val hub = Accounts.openHub(map, hubId)
        assertTrue(Host.until { hub.findViewById<TextView>(R.id.hubTitleTextView).text == "Bus Depot" })

        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        // Tapping check-in must leave no dialog showing, which includes the loading spinner.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // The hub tabs' place, far from the other tests' places.
    private val lat = "-41.2865"
    /**
     * lat and lng serve both as the hub's place and as the position sent with each check-in.
     */
    private val lng = "174.7762"

    /** Registers [name] and checks them into [hubId] through the app's RestInterface; returns their session (user and accessToken). */
    private fun checkedIn(name: String, email: String, hubId: String): JSONObject {
        Accounts.create(name, email)
        val session = Accounts.session(email)
        // The user is checked into the hub at the hub's own place, using the token from the
        // session.
        RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(session.getString("accessToken"), hubId, "in", lat, lng).execute()
        return session
    }

    /** The list on the hub's tab shown by fragment [type]. */
    private fun list(hub: Activity, type: Class<*>): RecyclerView =
            (hub as FragmentActivity).supportFragmentManager.fragments.first { type.isInstance(it) }.view!!.findViewById(R.id.leaksRecycleView)

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /** The visible texts of each row of [list], all rows laid out at once. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // The list is laid out 20000 px tall so that every row gets a bound holder. Positions
        // without a holder are dropped by mapNotNull.
        list.measure(exactly(1080), exactly(20000))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }.map { row ->
            val out = mutableListOf<String>()
            fun walk(view: View) {
                // Subtrees that are not visible are skipped, so each row lists only what the user
                // sees. Because the walk is depth first, it[0] is a row's first visible text and
                // last() is its last.
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(row)
            out
        }
    }

    @Test
    fun theLeakersTabPagesInTheServersOrderAndAnHttpErrorEndsItsSpinner() {
        Accounts.create("Vera Viewer", "vera.hubleakers@example.com")
        val map = Accounts.logIn("vera.hubleakers@example.com")
        val hubId = Accounts.createHub(map, "Harbour Steps", lat, lng)
        // Vera checks in too, so together with the eleven below the hub has twelve leakers, as the
        // size check expects.
        RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(Accounts.token(map), hubId, "in", lat, lng).execute()
        for (i in 1..11) checkedIn("Leaker Number $i", "leaker$i.hubleakers@example.com", hubId)
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // Pages 1 and 2 are read straight from the server, giving the order the tab has to match.
        val serverOrder = (1..2).flatMap { page ->
            val leakers = JSONObject(api.GetHubLeakers(Accounts.token(map), hubId, page).execute().body()!!.string()).getJSONArray("leakers")
            (0 until leakers.length()).map { leakers.getJSONObject(it).getString("userFullName") }
        }
        assertEquals(12, serverOrder.size)

        val hub = Accounts.openHub(map, hubId)
        hub.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val leakers = list(hub, HubDetailsLeakersFragment::class.java)
        // The tab first shows one page of ten leakers.
        assertTrue(Host.until { leakers.adapter!!.itemCount == 10 })
        Accounts.scrollDown(leakers)
        // The scroll asks for the next page. The wait's result is not asserted, because the order
        // check below fails anyway if rows are missing.
        Host.until { leakers.adapter!!.itemCount == 12 }
        // The first visible text of each row is the leaker's name.
        assertEquals(serverOrder, rows(leakers).map { it[0] })

        // The spinner is looked up in the list's parent, so it is the one belonging to this tab.
        val progressBar = (leakers.parent as View).findViewById<View>(R.id.progressBar)
        val (failed, again) = Accounts.scrollTwiceThroughErrors(leakers, progressBar)
        // Both failed requests carry the same body, and the list keeps the same rows in the same
        // order after the errors.
        assertEquals(failed.body.readUtf8(), again.body.readUtf8()) // the same page again
        assertEquals(serverOrder, rows(leakers).map { it[0] })
    }

    @Test
    fun checkingOutAndInAgainShowsAFollowedLeakerAndALikedLeakOnceEach() {
        Accounts.create("Walt Watcher", "walt.hubrecheck@example.com")
        val map = Accounts.logIn("walt.hubrecheck@example.com")
        val hubId = Accounts.createHub(map, "Ferry Terminal", lat, lng)
        RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(Accounts.token(map), hubId, "in", lat, lng).execute()
        val lena = checkedIn("Lena Lister", "lena.hubrecheck@example.com", hubId)
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // Lena posts a leak into the hub at the hub's coordinates, and its id is kept so it can be
        // liked below.
        val leak = JSONObject(api.SendPostLeakHub(lena.getString("accessToken"), "Ferry delayed", "Details of Ferry delayed", arrayListOf(),
                "5a60a0a20d48294202d381c2", lat.toDouble(), lng.toDouble(), "24", "N", "H", "M", hubId, "android").execute().body()!!.string())
                .getJSONObject("leak").getString("_id")

        val hub = Accounts.openHub(map, hubId)
        val leaks = list(hub, HubDetailsLeaksFragment::class.java)
        val leakers = list(hub, HubDetailsLeakersFragment::class.java)
        // lenaRows gives the Leakers rows that contain Lena's name. leakTitles gives every text
        // across the leak rows that equals the leak's title.
        val lenaRows = { rows(leakers).filter { "Lena Lister" in it } }
        val leakTitles = { rows(leaks).flatten().filter { it == "Ferry delayed" } }
        // Before the follow, Lena's single row ends with Follow and the leak appears once.
        assertTrue(Host.until { lenaRows().map { it.last() } == listOf("Follow") && leakTitles().size == 1 })

        // The follow and the like are made through the API rather than on screen, so only the
        // reload after checking out and in can show them.
        api.FollowUnfollow(Accounts.token(map), lena.getJSONObject("user").getString("_id"), "true").execute()
        api.SendLike(Accounts.token(map), leak, "true").execute()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        // Checks out and waits for the label to change, then checks in again and waits again.
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { label.text == hub.getString(R.string.checkIntoHubStr) })
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })

        hub.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Waits for the reload to show the follow. The result is not asserted, because the exact
        // checks below decide the test.
        Host.until { lenaRows().any { it.last() == "Following" } && leakTitles().isNotEmpty() }
        Host.follow(hub, 1000) // the second reload (check-in-out after leak-show) lands
        // Even after both reloads, Lena has one row and the leak is listed once.
        assertEquals(listOf("Following"), lenaRows().map { it.last() })
        assertEquals(listOf("Ferry delayed"), leakTitles())
    }

    /** Taps [id] in the dialog shown last (the hub menu, or the report options it opens). */
    private fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun theOwnerEditsHisHubWithAnAdminFoundByNameAndDeletesIt() {
        Accounts.create("Adelina Quayside", "adelina.admin@example.com")
        // Adelina's id is read through a server login so it can be compared with the hub's admins
        // later.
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
        // Typing part of the name brings up a popup of matching users.
        edit.findViewById<AutoCompleteTextView>(R.id.adminAutoCompleteTextView).setText("Quayside")
        assertTrue(Host.until { ShadowListPopupWindow.getLatestListPopupWindow()?.isShowing == true })
        val names = ShadowListPopupWindow.getLatestListPopupWindow().listView!!
        // Taps the first suggestion, passing the adapter's view for position 0 as the clicked
        // item.
        names.performItemClick(names.adapter.getView(0, null, names), 0, 0)
        val admins = edit.findViewById<ViewGroup>(R.id.adminsLinearLayout)
        // The chosen admin appears as a label made of the full name, two spaces and ✕.
        assertEquals("Adelina Quayside  ✕", (admins.getChildAt(0) as TextView).text.toString())
        edit.findViewById<View>(R.id.updateButton).performClick()
        val edited = Host.follow(edit)
        assertEquals(HubDetailsActivity::class.java, edited.javaClass)
        // Saving returns to HubDetailsActivity, which must then show the new name.
        assertTrue(Host.until { edited.findViewById<TextView>(R.id.hubTitleTextView).text == "New Mill" })
        val details = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(Accounts.token(map), hubId).execute().body()!!.string())
        // The server now lists Adelina as the hub's first admin.
        assertEquals(adminId, details.getJSONObject("hub").getJSONArray("admins").getJSONObject(0).getString("_id"))

        edited.findViewById<View>(R.id.hamburgerImageView).performClick()
        tapInDialog(R.id.deleteTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.until { Accounts.dialogText() == edited.getString(R.string.hubDeletedSuccessfullyMsgStr) })
        Accounts.dialogOk()
        // Pressing OK on the success message finishes the hub screen.
        assertTrue(edited.isFinishing)
        // Asked again for the deleted hub, the server replies with status fail.
        assertEquals("fail", JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(Accounts.token(map), hubId).execute().body()!!.string()).getString("status"))
    }

    @Test
    fun aMemberReportsAHub() {
        Accounts.create("Rita Reporter", "rita.report@example.com")
        Accounts.create("Hugo Host", "hugo.reported@example.com")
        val map = Accounts.logIn("rita.report@example.com")
        // The hub is created with Hugo's token, so Rita is only a member of it.
        val hub = Accounts.openHub(map, Accounts.createHub(map, "Noisy Bar", token = Accounts.token("hugo.reported@example.com")))
        assertTrue(Host.until { hub.findViewById<TextView>(R.id.hubTitleTextView).text == "Noisy Bar" })

        hub.findViewById<View>(R.id.hamburgerImageView).performClick()
        // For someone who is not the owner, the menu hides the edit entry.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.editTextView).visibility)
        tapInDialog(R.id.reportTextView)
        // Report opens a list of report options, and the danger option sends the report.
        tapInDialog(R.id.dangerTextView)
        assertTrue(Host.until { Accounts.dialogText() == "Thank you. Your report has been sent." })
    }

    @Test
    fun aHubLeaksPageTheServerFailsWithAnHttpErrorIsAskedForAgainByTheNextScroll() {
        // A hub of a place of its own (Hanoi), its owner checked in, with ten of his leaks.
        Accounts.create("Hoang Hubowner", "hoang.pagingerr@example.com")
        val map = Accounts.logIn("hoang.pagingerr@example.com")
        val hubId = Accounts.createHub(map, "Old Quarter Hub", "21.03", "105.85")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // The owner checks in before posting, and each of the ten leaks is posted into the hub.
        api.HubCheckInOut(Accounts.token(map), hubId, "in", "21.03", "105.85").execute()
        for (i in 1..10) api.SendPostLeakHub(Accounts.token(map), "Lantern street $i", "Details of lantern street $i", arrayListOf(),
                "5a60a0a20d48294202d381c2", 21.03, 105.85, "24", "N", "H", "M", hubId, "android").execute()

        val hub = Accounts.openHub(map, hubId) as androidx.fragment.app.FragmentActivity
        // The fragment is looked up again on each call, and only once it has a view, while the tab
        // is still being built.
        val page = { hub.supportFragmentManager.fragments.firstOrNull { it is com.pritefen.leakit.Fragment.HubDetailsLeaksFragment && it.view != null }?.view }
        assertTrue(Host.until { page()?.findViewById<RecyclerView>(R.id.leaksRecycleView)?.adapter?.itemCount == 10 })
        val leaks = page()!!.findViewById<RecyclerView>(R.id.leaksRecycleView)
        val spinner = page()!!.findViewById<View>(R.id.progressBar)
        val (failed, again) = Accounts.scrollTwiceThroughErrors(leaks, spinner)
        assertEquals(failed.body.readUtf8(), again.body.readUtf8()) // the same page again
    }
}
