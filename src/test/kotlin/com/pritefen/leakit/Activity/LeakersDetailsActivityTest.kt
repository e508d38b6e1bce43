/*
 * Drives the leaker details screen end to end under Robolectric against the app's server. Each
 * test first builds its users, follows and anchors on the server through Accounts and the Retrofit
 * API from Constant.BASE_URL. It then reaches the details screen through the search screen or the
 * map, and checks what the screen's four tabs list, polling with Host.until because the lists fill
 * asynchronously. The paging tests put a MockWebServer in the server's place, either with their
 * own dispatcher inside Accounts.throughMock or through Accounts.scrollTwiceThroughErrors, and
 * compare the failed requests' bodies to show the same page is asked for again. The private
 * helpers openLeaker, list, laidOut and shown reach the screen, find a tab's RecyclerView once its
 * fragment has a view, and read every row's text in order.
 */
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
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class LeakersDetailsActivityTest {

    @Test
    fun aUserFoundBySearchIsFollowedAndSeesTheFollower() {
        Accounts.create("Fay Follower", "fay@example.com")
        Accounts.create("Otto Followee", "otto@example.com")
        val map = Accounts.logIn("fay@example.com")
        map.findViewById<View>(R.id.searchImageView).performClick()
        // The activity opened from the map by the search icon is the search screen the test types
        // into.
        val search = Host.follow(map, 500)
        search.findViewById<EditText>(R.id.searchEditText).setText("Otto Followee")
        val list = search.findViewById<ListView>(R.id.searchListView)
        // Exactly one search hit is awaited, so position 0 clicked below is the followee's row and
        // no other user's.
        assertTrue(Host.until { list.adapter.count == 1 })
        list.performItemClick(null, 0, 0)
        val details = Host.follow(search, 500)
        assertEquals(LeakersDetailsActivity::class.java, details.javaClass)
        // Tapping the follow area should turn the label to "Following"; the label is polled
        // because the follow call is answered asynchronously.
        details.findViewById<View>(R.id.followFollowingLinearLayout).performClick()
        val label = details.findViewById<TextView>(R.id.followUnfollowTextView)
        assertTrue(Host.until { label.text == "Following" })

        // The follow is also checked on the server: the followee's first page of followers, read
        // with the followee's own token, must name the follower, so a label that changed without a
        // real follow call still fails.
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
        // Reads a user's id from the user object of their session JSON, because the follow and
        // anchor calls below take ids, not emails.
        val id = { email: String -> Accounts.session(email).getJSONObject("user").getString("_id") }
        // A place of its own (Lima), so that Lea is the only leaker near the viewer.
        Accounts.postLeak(lea, "Lima sunset", -12.05, -77.04)
        // The tabbed leaker follows the third user, so that user is expected in her Leakers tab at
        // index 1.
        api.FollowUnfollow(lea, id("bo.followee@example.com"), "true").execute()
        // The viewer follows the tabbed leaker, so the viewer is expected in her Followers tab at
        // index 2.
        api.FollowUnfollow(Accounts.token("vic.viewer@example.com"), id("lea.tabbed@example.com"), "true").execute()
        // The third user posts a leak and the tabbed leaker anchors it under the name "Windy"; the
        // Anchors tab is expected to show that anchor name, not the leak's title.
        api.CreateAnchors(lea, Accounts.postLeak(Accounts.token("bo.followee@example.com"), "Kite festival"), "Windy").execute()

        // Logging in at the same coordinates as the leaker's leak places her in the viewer's
        // nearby Leakers list.
        val map = Accounts.logIn("vic.viewer@example.com", lat = -12.05, lng = -77.04)
        // Page 1 of the map's pager holds the Leakers list whose row 0 is tapped below.
        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 1
        // The leaker's row opens their leaks near the viewer; its header opens their details.
        Accounts.row(map, R.id.recylerLeakerslist, 0).findViewById<View>(R.id.leakersLinearLayout).performClick()
        val leaks = Host.follow(map, 1000)
        leaks.findViewById<View>(R.id.leakerLinearLayout).performClick()
        val details = Host.follow(leaks, 1000) as FragmentActivity
        assertEquals(LeakersDetailsActivity::class.java, details.javaClass)
        // Collects the text of every TextView under a view, depth first. EditText and Button
        // subclass TextView, so their texts count too, and any other leaf gives an empty list.
        fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
                else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
        // Tabs: Lea's leaks, whom she follows, her followers, her anchors (each row titled by the anchor's name).
        for ((i, tab) in listOf(LeakerLeaksFragment::class.java to "Lima sunset", LeakerLeakersFragment::class.java to "Bo Followee",
                LeakerFollowersFragment::class.java to "Vic Viewer", LeakerAnchorFragment::class.java to "Windy").withIndex()) {
            // Tab i is paired with entry i of the list above, so the entries must stay in the
            // tabs' order: leaks, leakers, followers, anchors.
            details.findViewById<TabLayout>(R.id.tabs).getTabAt(i)!!.select()
            // The expected text also serves as the assertion message, which names the tab that
            // failed.
            assertTrue(tab.second, Host.until {
                // Fragments without a view are skipped because findViewById needs one, and any
                // fragment of the tab's class that shows the text passes.
                details.supportFragmentManager.fragments.filter { tab.first.isInstance(it) && it.view != null }.any {
                    val list = it.view!!.findViewById<RecyclerView>(R.id.recylerLeakerslist)
                    // A RecyclerView creates its rows only while it is laid out, so the list is
                    // measured and laid out at 1080 by 1920 before its texts are read; otherwise
                    // it can have no children.
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                    list.layout(0, 0, 1080, 1920)
                    texts(list).contains(tab.second)
                }
            })
        }
    }

    @Test
    fun theLeakersAndFollowersTabsPageInTheServersOrderAndAFollowersPageTheServerFailsCanBeAskedAgain() {
        Accounts.create("Pam Paged", "pam.paged@example.com")
        Accounts.create("Will Watcher", "will.watcher@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val pam = Accounts.session("pam.paged@example.com").getJSONObject("user").getString("_id")
        // Each pal's whole session JSON is kept, because the loops below need both its accessToken
        // and its user id.
        val pals = (1..12).map { Accounts.create("Pager Pal $it", "pager.pal$it@example.com"); Accounts.session("pager.pal$it@example.com") }
        // Twelve follow Pam; she follows them back from the last to the first.
        for (pal in pals) api.FollowUnfollow(pal.getString("accessToken"), pam, "true").execute()
        // Following back in reverse order gives the Leakers list an order unlike the creation
        // order, so the check below relies on the order the server sends.
        for (pal in pals.reversed()) api.FollowUnfollow(Accounts.token("pam.paged@example.com"), pal.getJSONObject("user").getString("_id"), "true").execute()
        val watcher = Accounts.token("will.watcher@example.com")
        // Builds the names the server sends for a type, "L" or "F", on pages 1 and 2 joined
        // together. With twelve users that is ten names from page 1 and then two from page 2,
        // which is what the tab should show after one scroll.
        val sent = { type: String -> (1..2).flatMap { page ->
            val users = JSONObject(api.ShowOtherLeaker(watcher, pam, type, page).execute().body()!!.string()).getJSONArray("users")
            (0 until users.length()).map { users.getJSONObject(it).getString("userFullName") } } }

        val details = openLeaker("will.watcher@example.com", "Pam Paged")
        for ((i, tab) in listOf(1 to LeakerLeakersFragment::class.java, 2 to LeakerFollowersFragment::class.java)) {
            details.findViewById<TabLayout>(R.id.tabs).getTabAt(i)!!.select()
            // The first page shows ten rows, and one scroll down should load the remaining two,
            // for twelve in all.
            assertTrue(Host.until { list(details, tab)?.adapter?.itemCount == 10 })
            Accounts.scrollDown(list(details, tab)!!)
            assertTrue(Host.until { list(details, tab)!!.adapter!!.itemCount == 12 })
            // Tab 1 is compared with type "L" and tab 2 with type "F", row by row in order.
            assertEquals(sent(if (i == 1) "L" else "F"), shown(list(details, tab)!!, R.id.leakerNameTextView))
        }

        // The next page gets an HTTP 500: the spinner ends, the error is toasted, and a later scroll asks again.
        val followers = list(details, LeakerFollowersFragment::class.java)!!
        // The paging spinner sits beside the list, so it is looked up from the list's parent view.
        val spinner = (followers.parent as View).findViewById<View>(R.id.progressBar)
        // Yields the failed request and the request sent by the following scroll; their bodies are
        // compared below.
        val (failed, again) = Accounts.scrollTwiceThroughErrors(followers, spinner)
        // The toast shown for the failure begins with the HTTP status.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("500"))
        assertEquals(failed.body.readUtf8(), again.body.readUtf8()) // the same page again
    }

    @Test
    fun theAnchorsTabKeepsTheServersOrderSkipsAnAnchorWithoutItsLeakAndAfterAServerErrorAsksAgain() {
        Accounts.create("Ann Anchorer", "ann.anchorer@example.com")
        Accounts.create("Cy Capeposter", "cy.capeposter@example.com")
        Accounts.create("Vera Visitor", "vera.visitor@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val ann = Accounts.session("ann.anchorer@example.com")
        val cy = Accounts.token("cy.capeposter@example.com")
        // Leaks of a place of their own (Cape Town), each anchored by Ann.
        for (name in listOf("Pier one", "Pier two", "Pier three", "Pier four", "Pier five", "Pier six", "Pier seven"))
            // Each pier name becomes an anchor. CreateAnchors takes the anchorer's token, the leak
            // id returned by postLeak and the anchor's name.
            api.CreateAnchors(ann.getString("accessToken"), Accounts.postLeak(cy, "Harbour $name", -33.92, 18.42), name).execute()
        // A reply as the server sends it, but its first anchor has lost its leak.
        val reply = JSONObject(api.ShowAnchorLeaks(Accounts.token("vera.visitor@example.com"), ann.getJSONObject("user").getString("_id"), 1).execute().body()!!.string())
        val anchors = reply.getJSONArray("userAnchors")
        // The expected names are all anchors except the first, in the server's order; seven
        // anchors leave six names.
        val expected = (1 until anchors.length()).map { anchors.getJSONObject(it).getString("name") }
        // Removing leakId from the first anchor makes that entry the one the tab must skip.
        anchors.getJSONObject(0).remove("leakId")

        val details = openLeaker("vera.visitor@example.com", "Ann Anchorer")
        // The queue serves the edited first page, then a 500 for the first scroll, then a second
        // 500 for the next scroll.
        val replies = LinkedBlockingQueue(listOf(MockResponse().setBody(reply.toString()),
                MockResponse().setResponseCode(500), MockResponse().setResponseCode(500)))
        val asked = mutableListOf<String>()
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            // Each /otherAnchors request takes the next queued reply and records its body. The
            // body is recorded even when the queue is empty and poll gives null, and that request
            // then gets a 404, as does every other path. So asked[0] is the first page, and
            // asked[1] and asked[2] are the two failed pages.
            override fun dispatch(request: RecordedRequest) =
                    if (request.path.endsWith("/otherAnchors")) replies.poll().also { asked.add(request.body.readUtf8()) } ?: MockResponse().setResponseCode(404) else MockResponse().setResponseCode(404)
        })
        server.start()
        try {
            // The Anchors tab, at index 3, is selected inside throughMock so that its first
            // request reaches the dispatcher above.
            Accounts.throughMock(server) { details.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select() }
            val tab = LeakerAnchorFragment::class.java
            // Six rows are expected: seven anchors served, minus the one without a leakId.
            assertTrue(Host.until { list(details, tab)?.adapter?.itemCount == 6 })
            assertEquals(expected, shown(list(details, tab)!!, R.id.leakTitleTextView))

            val spinner = (list(details, tab)!!.parent as View).findViewById<View>(R.id.progressBar)
            Accounts.throughMock(server) { Accounts.scrollDown(list(details, tab)!!) }
            // One reply left in the queue means the first page and one 500 were used; after that
            // failure the spinner must be gone.
            assertTrue(Host.until { replies.size == 1 && spinner.visibility == View.GONE })
            Accounts.throughMock(server) { Accounts.scrollDown(list(details, tab)!!) }
            // An empty queue means the second scroll sent a request as well.
            assertTrue(Host.until { replies.isEmpty() })
            assertEquals(asked[1], asked[2]) // the same page again
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aLeakersPageTheServerFailsWithAnHttpErrorIsAskedForAgainByTheNextScroll() {
        Accounts.create("Fay Follows", "fay.pagingerr@example.com")
        Accounts.create("Rex Reader", "rex.pagingerr@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // Fay follows ten friends: her Leakers tab's first page.
        for (i in 1..10) {
            Accounts.create("Fay Friend $i", "friend$i.pagingerr@example.com")
            api.FollowUnfollow(Accounts.token("fay.pagingerr@example.com"), Accounts.session("friend$i.pagingerr@example.com").getJSONObject("user").getString("_id"), "true").execute()
        }

        val details = openLeaker("rex.pagingerr@example.com", "Fay Follows")
        details.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        assertTrue(Host.until { list(details, LeakerLeakersFragment::class.java)?.adapter?.itemCount == 10 })
        val leakers = list(details, LeakerLeakersFragment::class.java)!!
        // The spinner is found in the Leakers fragment's own view, the same fragment that list
        // searches.
        val spinner = details.supportFragmentManager.fragments.first { it is LeakerLeakersFragment && it.view != null }.view!!.findViewById<View>(R.id.progressBar)
        val (failed, again) = Accounts.scrollTwiceThroughErrors(leakers, spinner)
        assertEquals(failed.body.readUtf8(), again.body.readUtf8()) // the same page again
    }

    /** Logs [email] in, finds [name] with the search screen and opens their details. */
    private fun openLeaker(email: String, name: String): FragmentActivity {
        val map = Accounts.logIn(email)
        map.findViewById<View>(R.id.searchImageView).performClick()
        val search = Host.follow(map, 500)
        search.findViewById<EditText>(R.id.searchEditText).setText(name)
        val found = search.findViewById<ListView>(R.id.searchListView)
        // Exactly one hit is awaited, so item 0 is the wanted user.
        assertTrue(Host.until { found.adapter.count == 1 })
        found.performItemClick(null, 0, 0)
        // The cast is needed because callers read the screen's supportFragmentManager.
        return Host.follow(search, 500) as FragmentActivity
    }

    /** The list of the details' tab [tab], once its fragment has a view. */
    private fun list(details: FragmentActivity, tab: Class<*>): RecyclerView? = details.supportFragmentManager.fragments
            .firstOrNull { tab.isInstance(it) && it.view != null }?.view?.findViewById(R.id.recylerLeakerslist)

    /**
     * Measures and lays out the list at 1080 wide and the given height, then returns the list so
     * calls can be chained.
     */
    private fun RecyclerView.laidOut(height: Int) = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
    }

    /** The texts [textId] of all the list's rows, top to bottom, on a screen tall enough for them all. */
    private fun shown(list: RecyclerView, textId: Int): List<String> {
        // Scrolling to the top first makes the tall layout below start at position 0.
        list.scrollToPosition(0)
        // A height of 100,000 lays out every row of these short lists.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !!
        // below would then throw.
        list.laidOut(100_000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId).text.toString() }
    }
}
