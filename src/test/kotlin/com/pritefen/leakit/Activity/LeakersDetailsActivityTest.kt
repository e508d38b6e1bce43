package com.pritefen.leakit.Activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.LeakerAnchorFragment
import com.pritefen.leakit.Fragment.LeakerFollowersFragment
import com.pritefen.leakit.Fragment.LeakerLeakersFragment
import com.pritefen.leakit.Fragment.LeakerLeaksFragment
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeakersDetailsActivityTest {

    @Test
    fun aUserFoundBySearchIsFollowedAndSeesTheFollower() {
        Accounts.create("Fay Follower", "fay@example.com")
        Accounts.create("Otto Followee", "otto@example.com")
        val map = Accounts.logIn("fay@example.com")
        map.findViewById<View>(R.id.searchImageView).performClick()
        val search = Host.follow(map, 500)
        search.findViewById<EditText>(R.id.searchEditText).setText("Otto Followee")
        val list = search.findViewById<ListView>(R.id.searchListView)
        // Search is asynchronous. The list must settle to exactly one result before the tap, so
        // that position 0 is Otto.
        assertTrue(Host.until { list.adapter.count == 1 })
        list.performItemClick(null, 0, 0)
        val details = Host.follow(search, 500)
        assertEquals(LeakersDetailsActivity::class.java, details.javaClass)
        details.findViewById<View>(R.id.followFollowingLinearLayout).performClick()
        val label = details.findViewById<TextView>(R.id.followUnfollowTextView)
        // The label turning to "Following" marks the follow as done.
        assertTrue(Host.until { label.text == "Following" })

        // The follow is checked on the server from Otto's side: page 1 of his followers must
        // include Fay.
        val followers = RetrofitUtil.retrofit(Constant.BASE_URL).GetFollowers(Accounts.token("otto@example.com"), 1).execute()
        assertTrue(followers.body()!!.string().contains("Fay Follower"))
    }

    @Test
    fun aLeakerTappedInTheMapsLeakersTabShowsTheirLeaksLeakersFollowersAndAnchorsInTheTabs() {
        Accounts.create("Vic Viewer", "vic.viewer@example.com")
        Accounts.create("Lea Tabbed", "lea.tabbed@example.com")
        Accounts.create("Bo Followee", "bo.followee@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val lea = Accounts.token("lea.tabbed@example.com")
        // Reads a user's _id from a fresh session for that email.
        val id = { email: String -> Accounts.session(email).getJSONObject("user").getString("_id") }
        // A place of its own (Lima), so that Lea is the only leaker near the viewer.
        Accounts.postLeak(lea, "Lima sunset", -12.05, -77.04)
        // These calls fill the four tabs: Lea follows Bo, Vic follows Lea, and Lea anchors Bo's
        // leak under the name "Windy".
        api.FollowUnfollow(lea, id("bo.followee@example.com"), "true").execute()
        api.FollowUnfollow(Accounts.token("vic.viewer@example.com"), id("lea.tabbed@example.com"), "true").execute()
        api.CreateAnchors(lea, Accounts.postLeak(Accounts.token("bo.followee@example.com"), "Kite festival"), "Windy").execute()

        // Vic logs in at Lea's Lima coordinates, so her leak is near him.
        val map = Accounts.logIn("vic.viewer@example.com", lat = -12.05, lng = -77.04)
        // Page 1 of the map's pager holds the leakers list.
        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 1
        // The leaker's row opens their leaks near the viewer; its header opens their details.
        Accounts.row(map, R.id.recylerLeakerslist, 0).findViewById<View>(R.id.leakersLinearLayout).performClick()
        val leaks = Host.follow(map, 1000)
        leaks.findViewById<View>(R.id.leakerLinearLayout).performClick()
        val details = Host.follow(leaks, 1000) as FragmentActivity
        assertEquals(LeakersDetailsActivity::class.java, details.javaClass)
        // Collects the text of every TextView under a view, depth first.
        fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
                else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
        // Tabs: Lea's leaks, whom she follows, her followers, her anchors (each row titled by the anchor's name).
        for ((i, tab) in listOf(LeakerLeaksFragment::class.java to "Lima sunset", LeakerLeakersFragment::class.java to "Bo Followee",
                LeakerFollowersFragment::class.java to "Vic Viewer", LeakerAnchorFragment::class.java to "Windy").withIndex()) {
            // Tab index i matches the order of the list above.
            details.findViewById<TabLayout>(R.id.tabs).getTabAt(i)!!.select()
            // The message names the expected text, so a failure shows which tab lacked it.
            assertTrue(tab.second, Host.until {
                // Fragments of the tab's class that have no view yet are skipped.
                details.supportFragmentManager.fragments.filter { tab.first.isInstance(it) && it.view != null }.any {
                    val list = it.view!!.findViewById<RecyclerView>(R.id.recylerLeakerslist)
                    // Forcing a measure and layout at 1080×1920 makes the list bind its rows as
                    // child views before their texts are read.
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                    list.layout(0, 0, 1080, 1920)
                    texts(list).contains(tab.second)
                }
            })
        }
    }
}
