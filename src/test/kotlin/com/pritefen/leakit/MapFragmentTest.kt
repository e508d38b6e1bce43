package com.pritefen.leakit

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        val tia = org.json.JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetGlobalSearchUser(ted, "Tia Tabs", "1").execute()
                .body()!!.string()).getJSONArray("users").getJSONObject(0).getString("_id")
        RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(ted, tia, "true").execute()
        fun texts(view: android.view.View): List<String> = when (view) {
            is android.widget.TextView -> listOf(view.text.toString())
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> listOf()
        }

        fun shows(id: Int, text: String) = Host.until {
            val list = map.findViewById<RecyclerView>(id)
            list != null && (0 until list.childCount).any { row -> texts(list.getChildAt(row)).any { it == text } }
        }
        assertTrue(shows(R.id.leaksRecycleView, "Park concert"))
        pager.currentItem = 1
        assertTrue(shows(R.id.recylerLeakerslist, "Ted Nearby"))
        pager.currentItem = 2
        assertTrue(shows(R.id.followersRecycleView, "Ted Nearby"))
    }

    @Test
    fun leaksNearTheDeviceAreMarkersOnTheMap() {
        // A place of its own (Lyon), so that other tests' leaks are not in the 50 miles the map asks for.
        Accounts.create("Mo Marker", "mo.marker@example.com")
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(Accounts.token("mo.marker@example.com"), "Traffic jam", "On the bridge",
                arrayListOf(), "5a60a0a20d48294202d381c2", 45.77, 4.84, "24", "N", "N", "A").execute()
        Accounts.create("Vi Viewer", "vi.viewer@example.com")
        val login = Host.launch(45.76, 4.83)
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText("vi.viewer@example.com")
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Secret#12")
        login.findViewById<View>(R.id.loginButton).performClick()
        val map = Host.follow(login, 3000) as FragmentActivity
        val fragment = map.supportFragmentManager.fragments.first { it is MapFragment }
        var googleMap: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        assertTrue(Host.until { googleMap?.markers?.any { abs(it.position.latitude - 45.77) < 1e-3 && abs(it.position.longitude - 4.84) < 1e-3 } == true })
    }
}
