/*
 * Tests the map screen's pager tabs, radius bar, round category picker, Google map markers and
 * list paging. Most tests post their leaks, hubs or follows at coordinates of their own and log in
 * there, so other tests' data stays outside the radius the lists ask for. Lists are read through
 * texts, shows and column, which lay the RecyclerView out before reading it, because rows exist
 * only after layout. The paging tests answer the next page with a 500 from a MockWebServer,
 * through aServerErrorOnTheNextPageIsToldAndAskedAgain or Accounts.scrollTwiceThroughErrors, and
 * check that the spinner stops and the same page is asked for again. The marker tests take the
 * GoogleMap from the map fragment's child SupportMapFragment and click its markers directly.
 */
package com.pritefen.leakit

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {

    @Test
    fun theTabsListTheLeaksLeakersAndFollowersNearTheDevice() {
        Accounts.create("Tia Tabs", "tia@example.com")
        Accounts.create("Ted Nearby", "ted@example.com")
        val ted = Accounts.token("ted@example.com")
        // A place of its own (Oslo), so that other tests' leaks don't crowd the lists.
        Accounts.postLeak(ted, "Park concert", 59.91, 10.75)
        val map = Accounts.logIn("tia@example.com", lat = 59.91, lng = 10.75)
        val pager = map.findViewById<ViewPager>(R.id.containerViewPager)
        // The nearby user finds the tab user's id through the global user search, on page "1",
        // taking the first hit.
        val tia = org.json.JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetGlobalSearchUser(ted, "Tia Tabs", "1").execute()
                .body()!!.string()).getJSONArray("users").getJSONObject(0).getString("_id")
        // The nearby user follows the tab user, so the nearby user is expected in the Followers
        // tab, and, having posted here, in the Leakers tab too.
        RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(ted, tia, "true").execute()
        assertTrue(shows(map, R.id.leaksRecycleView, "Park concert"))
        // Pages 0, 1 and 2 of the pager hold the Leaks, Leakers and Followers lists read here.
        pager.currentItem = 1
        assertTrue(shows(map, R.id.recylerLeakerslist, "Ted Nearby"))
        pager.currentItem = 2
        assertTrue(shows(map, R.id.followersRecycleView, "Ted Nearby"))
    }

    /**
     * Collects every TextView's text under a view, depth first; any other leaf adds nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Whether the list [id] on [map]'s screen, laid out tall, shows a row with [text] (waiting for it). */
    private fun shows(map: android.app.Activity, id: Int, text: String) = Host.until {
        // findViewById can give null while the page's view does not exist yet, hence the safe
        // calls.
        val list = map.findViewById<RecyclerView>(id)
        list?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list?.layout(0, 0, 1080, 1920)
        // A row must hold the whole text exactly, not just a part of it.
        list != null && (0 until list.childCount).any { row -> texts(list.getChildAt(row)).any { it == text } }
    }

    @Test
    fun draggingTheRadiusBarBringsAFartherLeakIntoTheLeaksTab() {
        // A place of its own (Reykjavik); the far leak lies about 2.8 miles north, beyond the first 0.5 miles.
        Accounts.create("Rae Radius", "rae.radius@example.com")
        val rae = Accounts.token("rae.radius@example.com")
        Accounts.postLeak(rae, "Harbour fog", 64.18, -21.94)
        // This leak sits at the device's own spot. The other is 0.04 degrees of latitude away,
        // about 4.4 km.
        Accounts.postLeak(rae, "Street market", 64.14, -21.94)
        val map = Accounts.logIn("rae.radius@example.com", lat = 64.14, lng = -21.94)
        assertTrue(shows(map, R.id.leaksRecycleView, "Street market"))
        // The list is read right after shows laid it out, so its rows reflect the starting radius.
        assertFalse(texts(map.findViewById(R.id.leaksRecycleView)).contains("Harbour fog"))

        val bar = map.findViewById<SeekBar>(R.id.seekBar1)
        // The drag goes from the bar's left end, through its middle, to its right end, with every
        // event at the bar's vertical middle.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to bar.width / 2f, MotionEvent.ACTION_UP to bar.width.toFloat()))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        // The label must then read 25.0 miles, and the far leak must appear in the list.
        assertEquals("25.0 miles", map.findViewById<TextView>(R.id.seekBarTextView1).text.toString())
        assertTrue(shows(map, R.id.leaksRecycleView, "Harbour fog"))
    }

    @Test
    fun pickingNewsInTheRoundCategoryPickerLeavesOnlyTheNewsLeak() {
        // A place of its own (Nuuk).
        Accounts.create("Nia News", "nia.news@example.com")
        val nia = Accounts.token("nia.news@example.com")
        Accounts.postLeak(nia, "Gallery opening", 64.18, -51.69)
        // This leak is posted with an explicit category id. After the picker's row 1 is chosen, it
        // must stay listed while the leak from postLeak must not.
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(nia, "Town hall vote", "Tonight", arrayListOf(),
                "5a33cac34d8a3f5a777580ec", 64.18, -51.69, "24", "N", "N", "A").execute()
        val map = Accounts.logIn("nia.news@example.com", lat = 64.18, lng = -51.69)
        assertTrue(shows(map, R.id.leaksRecycleView, "Gallery opening"))
        Accounts.row(map, R.id.hlvRecycleView, 1) // the categories have come from the server

        // The round icon opens the category picker, and its row 1 is tapped.
        map.findViewById<View>(R.id.chooseCategoryCircleImageView).performClick()
        Accounts.row(map, R.id.catRecyclerView, 1).findViewById<View>(R.id.linearLayout).performClick()
        assertTrue(shows(map, R.id.leaksRecycleView, "Town hall vote"))
        assertFalse(texts(map.findViewById(R.id.leaksRecycleView)).contains("Gallery opening"))
    }

    @Test
    fun leaksNearTheDeviceAreMarkersOnTheMap() {
        // A place of its own (Lyon), so that other tests' leaks are not in the 50 miles the map asks for.
        Accounts.create("Mo Marker", "mo.marker@example.com")
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(Accounts.token("mo.marker@example.com"), "Traffic jam", "On the bridge",
                arrayListOf(), "5a60a0a20d48294202d381c2", 45.77, 4.84, "24", "N", "N", "A").execute()
        Accounts.create("Vi Viewer", "vi.viewer@example.com")
        // Launches with a device location near the leak, then logs in through the form.
        val login = Host.launch(45.76, 4.83)
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText("vi.viewer@example.com")
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Secret#12")
        login.findViewById<View>(R.id.loginButton).performClick()
        val map = Host.follow(login, 3000) as FragmentActivity
        // The map screen hosts a MapFragment, whose child SupportMapFragment with id map hands
        // over the GoogleMap.
        val fragment = map.supportFragmentManager.fragments.first { it is MapFragment }
        var googleMap: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        // A marker matches when both of its coordinates lie within 0.001 degrees of the leak,
        // about 111 m of latitude.
        assertTrue(Host.until { googleMap?.markers?.any { abs(it.position.latitude - 45.77) < 1e-3 && abs(it.position.longitude - 4.84) < 1e-3 } == true })
    }

    @Test
    fun tappingALeakMarkerAndItsInfoWindowOpensTheLeakAndAHubMarkersCardOpensTheHub() {
        // A place of its own (Ushuaia): the leak 1.4 miles and the hub 3.5 miles south of the device, each with a marker.
        Accounts.create("Una Ushuaia", "una.marker@example.com")
        Accounts.postLeak(Accounts.token("una.marker@example.com"), "Glacier walk", -54.82, -68.30)
        // Creating the hub needs the logged-in map activity; its coordinates are passed as
        // strings.
        Accounts.createHub(Accounts.logIn("una.marker@example.com", lat = -54.80, lng = -68.30), "Port Hub", "-54.85", "-68.30")
        val map = Host.launch(-54.80, -68.30) // the app started again, still logged in
        val fragment = (map as FragmentActivity).supportFragmentManager.fragments.first { it is MapFragment }
        var googleMap: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        // Longitude is checked as abs(lon + 68.30) because the markers lie at -68.30; the latitude
        // then selects the leak at -54.82 or the hub at -54.85.
        fun marker(lat: Double) = googleMap?.markers?.firstOrNull { abs(it.position.latitude - lat) < 1e-3 && abs(it.position.longitude + 68.30) < 1e-3 }
        assertTrue(Host.until { marker(-54.82) != null && marker(-54.85) != null })

        // Clicking the leak's marker shows a dialog titled with the leak, and clicking its info
        // window opens the leak details.
        googleMap!!.clickMarker(marker(-54.82))
        assertEquals("Glacier walk", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleTextView).text.toString())
        googleMap!!.clickInfoWindow(marker(-54.82))
        val details = Host.follow(map)
        assertEquals(LeaksDetailsActivity::class.java, details.javaClass)
        assertTrue(Host.until { Host.texts(details).any { it.endsWith("Glacier walk") } })

        // The hub marker's dialog has a card, relativeLayout, whose tap opens the hub details.
        googleMap!!.clickMarker(marker(-54.85))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.relativeLayout).performClick()
        val hub = Host.follow(map)
        assertEquals(HubDetailsActivity::class.java, hub.javaClass)
        assertEquals("Port Hub", hub.findViewById<TextView>(R.id.hubTitleTextView).text.toString())
    }

    @Test
    fun theHubsTabPagesThroughItsHubsNearestFirstShowingEachCreatorAndAsksAgainAfterAServerError() {
        // A place of its own (Hobart): twelve hubs 30 m apart going south, all within the tab's 0.5 miles.
        Accounts.create("Cleo Creator", "cleo.hubs@example.com")
        Accounts.create("Vic Visitor", "vic.hubs@example.com")
        val cleo = Accounts.token("cleo.hubs@example.com")
        val map = Accounts.logIn("vic.hubs@example.com", lat = -42.88, lng = 147.33)
        val names = (1..12).map { "Harbour Hub $it" }
        // Hub i is placed 0.0003 degrees further south per step, from -42.8803 for hub 1 to
        // -42.8836 for hub 12, so the order of names is also nearest first. Each hub is created
        // with the creator's token.
        for ((i, name) in names.withIndex()) Accounts.createHub(map, name, (-42.88 - 0.0003 * (i + 1)).toString(), "147.33", cleo)

        // Page 3 of the pager is the Hubs tab.
        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 3
        val first = Accounts.row(map, R.id.hubsRecycleView, 0)
        // The first row names the hub's creator, not the visitor who is logged in.
        assertEquals("Cleo Creator", first.findViewById<TextView>(R.id.leakersNameTextView).text.toString())
        assertEquals("", first.findViewById<TextView>(R.id.leakDescTextView).text.toString()) // the hub's details: none, not its location
        Accounts.scrollDown(map.findViewById(R.id.hubsRecycleView))
        Host.until { column(map, R.id.hubsRecycleView, R.id.leakTitleTextView).size >= 12 }
        // The exact comparison after the wait requires exactly twelve rows, in nearest-first
        // order.
        assertEquals(names, column(map, R.id.hubsRecycleView, R.id.leakTitleTextView))
        aServerErrorOnTheNextPageIsToldAndAskedAgain(map, R.id.hubsRecycleView, R.id.progressBar, "/api/showHub")
    }

    @Test
    fun theFollowersTabPagesThroughAllTheFollowersInTheServersOrderAndAsksAgainAfterAServerError() {
        Accounts.create("Fern Followed", "fern.followed@example.com")
        val fern = Accounts.session("fern.followed@example.com").getJSONObject("user").getString("_id")
        val names = (1..12).map { "Fern Fan $it" }
        // i starts at 0, so the fans' emails run from fan0 to fan11 while their names run from 1
        // to 12.
        for ((i, name) in names.withIndex()) {
            Accounts.create(name, "fan$i.fern@example.com")
            RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(Accounts.token("fan$i.fern@example.com"), fern, "true").execute()
        }
        val map = Accounts.logIn("fern.followed@example.com")

        map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = 2
        Accounts.row(map, R.id.followersRecycleView, 0)
        // One scroll should load the rows past the first page; all twelve must then show in the
        // order names was built.
        Accounts.scrollDown(map.findViewById(R.id.followersRecycleView))
        Host.until { column(map, R.id.followersRecycleView, R.id.leakerNameTextView).size >= 12 }
        assertEquals(names, column(map, R.id.followersRecycleView, R.id.leakerNameTextView))
        aServerErrorOnTheNextPageIsToldAndAskedAgain(map, R.id.followersRecycleView, R.id.followerProgressBar, "/api/searchFollowers")
    }

    /** The text [textId] of each row of the list [id], top to bottom (laid out tall enough for all of them). */
    private fun column(map: android.app.Activity, id: Int, textId: Int): List<String> {
        // At 50,000 pixels tall there is room for every row, so childCount equals the number of
        // rows, which are read top to bottom.
        val list = map.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 50_000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    /** The list [id]'s next page ([path]) gets an HTTP 500: its spinner [progressId] goes, a toast tells it, and a later scroll asks again. */
    private fun aServerErrorOnTheNextPageIsToldAndAskedAgain(map: android.app.Activity, id: Int, progressId: Int, path: String) {
        // The dispatcher runs on the mock server's threads while the test reads the list, hence a
        // CopyOnWriteArrayList.
        val asked = CopyOnWriteArrayList<String>()
        val server = MockWebServer().apply {
            setDispatcher(object : Dispatcher() {
                // Every request gets a 500 and is recorded as its path, a question mark and its
                // body, so two equal records mean the same page was asked for twice.
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500).also { asked.add(request.path + "?" + request.body.readUtf8()) }
            })
            start()
        }
        try {
            Accounts.throughMock(server) {
                // The spinner is looked up beside the list, in the list's parent.
                val spinner = (map.findViewById<View>(id).parent as View).findViewById<View>(progressId)
                Accounts.scrollDown(map.findViewById(id))
                // Exactly one request to the path, together with a gone spinner, shows the failed
                // page was handled.
                assertTrue(Host.until { asked.count { it.startsWith("$path?") } == 1 && spinner.visibility == View.GONE })
                assertEquals("500 Server Error", ShadowToast.getTextOfLatestToast())
                Accounts.scrollDown(map.findViewById(id))
                // A second scroll must send a second request to the same path.
                assertTrue(Host.until { asked.count { it.startsWith("$path?") } == 2 })
                assertEquals(1, asked.filter { it.startsWith("$path?") }.distinct().size) // the same page again
            }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aLeaksOrAnchorsPageTheServerFailsWithAnHttpErrorIsAskedForAgainByTheNextScroll() {
        // A place of its own (Montevideo): ten of Pia's leaks, and ten news leaks of hers (the Anchors tab's first category) anchored by Ugo.
        Accounts.create("Pia Poster", "pia.pagingerr@example.com")
        Accounts.create("Ugo Anchorer", "ugo.pagingerr@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val pia = Accounts.token("pia.pagingerr@example.com")
        val ugo = Accounts.token("ugo.pagingerr@example.com")
        for (i in 1..10) {
            Accounts.postLeak(pia, "Rambla stop $i", -34.90, -56.19)
            // Each round posts one plain leak and one leak with the explicit category id, which
            // the anchorer then anchors.
            val news = org.json.JSONObject(api.SendPostLeak(pia, "Rambla news $i", "Today", arrayListOf(), "5a33cac34d8a3f5a777580ec",
                    -34.90, -56.19, "24", "N", "N", "A").execute().body()!!.string()).getJSONObject("leak").getString("_id")
            api.CreateAnchors(ugo, news, "Rambla anchor $i").execute()
        }
        // The cast gives access to supportFragmentManager for the tab lookups below.
        val map = Accounts.logIn("ugo.pagingerr@example.com", lat = -34.90, lng = -56.19) as FragmentActivity

        // Each entry gives a pager page, its fragment class and its own spinner id: page 0 is
        // Leaks with progressBar, and page 4 is Anchors with progress_bar.
        for ((item, tab, progressId) in listOf(Triple(0, com.pritefen.leakit.Fragment.LeaksFragment::class.java, R.id.progressBar), Triple(4, com.pritefen.leakit.Fragment.AnchorsFragment::class.java, R.id.progress_bar))) {
            map.findViewById<ViewPager>(R.id.containerViewPager).currentItem = item
            // The tab fragments are children of MapFragment, so they are searched there, and only
            // one that has a view counts.
            val page = { map.supportFragmentManager.fragments.first { it is MapFragment }.childFragmentManager.fragments.firstOrNull { tab.isInstance(it) && it.view != null }?.view }
            // Each tab is expected to show ten rows on its first page.
            assertTrue(Host.until { page()?.findViewById<RecyclerView>(R.id.leaksRecycleView)?.adapter?.itemCount == 10 })
            val list = page()!!.findViewById<RecyclerView>(R.id.leaksRecycleView)
            val spinner = page()!!.findViewById<View>(progressId)
            // The failed request and the request sent by the next scroll must have the same body.
            val (failed, again) = Accounts.scrollTwiceThroughErrors(list, spinner)
            assertEquals(failed.body.readUtf8(), again.body.readUtf8()) // the same page again
        }
    }
}
