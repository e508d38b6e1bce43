/*
 * Robolectric tests of DashboardActivity's tabs, opened from the map screen's dashboard entry.
 * Other users' leaks, likes, anchors and hubs are made through the app's RestInterface at one
 * place, and the viewing user then logs in with the device located there. Each test taps a tab and
 * polls that tab's page with Host.until until it shows the expected text. The last test scrolls
 * the Trending and Anchors lists while a MockWebServer answers HTTP 500 twice, and checks that the
 * second request asks for the same page as the first.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.DashboardAnchorsFragment
import com.pritefen.leakit.Fragment.DashboardHubsFragment
import com.pritefen.leakit.Fragment.DashboardTopLeaksFragment
import com.pritefen.leakit.Fragment.DashboardTrendingFragment
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    @Test
    fun theTopLeaksTabListsALeakNearTheDevice() {
        Accounts.create("Dan Dashboard", "dan@example.com")
        Accounts.create("Dora Nearby", "dora@example.com")
        // The leak uses postLeak's default coordinates, which are also logIn's default device
        // location, so it lies near Dan.
        Accounts.postLeak(Accounts.token("dora@example.com"), "Corner bakery")

        val map = Accounts.logIn("dan@example.com")
        map.findViewById<View>(R.id.dashboardLinearLayout).performClick()
        val dashboard = Host.follow(map, 500)
        assertEquals(DashboardActivity::class.java, dashboard.javaClass)
        assertTrue(Host.until { Host.texts(dashboard).any { it.contains("Corner bakery") } })
    }

    @Test
    fun theTrendingAnchorsAndHubsTabsListTheirItems() {
        Accounts.create("Wim Dashboard", "wim.dashboard@example.com")
        Accounts.create("Tala Trends", "tala.trends@example.com")
        Accounts.create("Lio Likes", "lio.likes@example.com")
        // Other users' data near Windhoek: Tala's leak, liked by Lio today (so trending), and Tala's hub.
        val tala = Accounts.token("tala.trends@example.com")
        val leak = Accounts.postLeak(tala, "Katutura night market", -22.56, 17.08)
        RetrofitUtil.retrofit(Constant.BASE_URL).SendLike(Accounts.token("lio.likes@example.com"), leak, "true").execute()

        // The device is placed at the leak's coordinates, so the dashboard's queries cover
        // Windhoek.
        val map = Accounts.logIn("wim.dashboard@example.com", lat = -22.56, lng = 17.08)
        // Passing Tala's token makes Tala the hub's owner. The map activity would be used only for
        // the default token, which is overridden here.
        Accounts.createHub(map, "Windhoek craft hub", "-22.56", "17.08", tala)
        map.findViewById<View>(R.id.dashboardLinearLayout).performClick()
        val dashboard = Host.follow(map, 500) as DashboardActivity
        // The page is the root view of the first fragment of that type. The view!! call throws if
        // that fragment has no view yet.
        fun page(type: Class<*>) = dashboard.supportFragmentManager.fragments.first { type.isInstance(it) }.view!!
        // Taps tab [tab] and waits until that tab's page shows [text].
        fun lists(tab: Int, type: Class<*>, text: String): Boolean {
            dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.view.performClick()
            // Collects the text of every TextView in the tree, depth first, whatever its
            // visibility.
            fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
            // True only once some TextView on that page holds exactly [text] as its whole text, or
            // false when Host.until gives up.
            return Host.until { texts(page(type)).contains(text) }
        }

        // The user anchors the leak from its Top Leaks row.
        assertTrue(lists(0, DashboardTopLeaksFragment::class.java, "Katutura night market"))
        // Takes the first anchor button on the Top Leaks page, which belongs to that page's first
        // row.
        page(DashboardTopLeaksFragment::class.java).findViewById<View>(R.id.anchorsImageView).performClick()
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom).getChildAt(0) as EditText).setText("Wim market anchor")
        Accounts.dialogOk()
        // Waiting for this toast makes sure the server has the anchor before the Anchors tab is
        // checked.
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "The leak has been anchored." })

        assertTrue(lists(1, DashboardTrendingFragment::class.java, "Katutura night market"))
        // The Anchors tab lists the anchor by the name typed above, not by the leak's title.
        assertTrue(lists(2, DashboardAnchorsFragment::class.java, "Wim market anchor"))
        assertTrue(lists(3, DashboardHubsFragment::class.java, "Windhoek craft hub"))
    }

    @Test
    fun aTrendingOrAnchorsPageTheServerFailsWithAnHttpErrorIsAskedForAgainByTheNextScroll() {
        // A place of its own (Quito): ten of Tess's leaks, each liked today (so trending) and anchored by Lars.
        Accounts.create("Tess Trender", "tess.pagingerr@example.com")
        Accounts.create("Lars Liker", "lars.pagingerr@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val tess = Accounts.token("tess.pagingerr@example.com")
        val lars = Accounts.token("lars.pagingerr@example.com")
        // Each of the ten leaks is both liked and anchored by Lars, so both the Trending page and
        // the Anchors page reach the count of ten awaited below.
        for (i in 1..10) {
            val leak = Accounts.postLeak(tess, "Plaza stall $i", -0.18, -78.47)
            api.SendLike(lars, leak, "true").execute()
            api.CreateAnchors(lars, leak, "Plaza anchor $i").execute()
        }
        // Lars logs in at Quito, so the dashboard asks about that place.
        val map = Accounts.logIn("lars.pagingerr@example.com", lat = -0.18, lng = -78.47)
        map.findViewById<View>(R.id.dashboardLinearLayout).performClick()
        val dashboard = Host.follow(map, 500) as DashboardActivity

        for ((tab, type) in listOf(1 to DashboardTrendingFragment::class.java, 2 to DashboardAnchorsFragment::class.java)) {
            dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.view.performClick()
            // The fragment is looked up again on each call, and only once it has a view, because
            // right after the tab tap it may not have one yet.
            val page = { dashboard.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) && it.view != null }?.view }
            // Both pages keep their list under the id anchorsRecycleView, so one lookup serves
            // both tabs.
            assertTrue(Host.until { page()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.anchorsRecycleView)?.adapter?.itemCount == 10 })
            val list = page()!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.anchorsRecycleView)
            val spinner = page()!!.findViewById<View>(R.id.progressBar)
            // The trending page's index is in the form, the anchors' (a GET) in the path.
            val (failed, again) = Accounts.scrollTwiceThroughErrors(list, spinner).map { it.path + " " + it.body.readUtf8() }
            assertEquals(failed, again) // the same page again
        }
    }
}
