package com.pritefen.leakit

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {

    @Test
    fun theTabsListTheLeaksLeakersAndFollowersNearTheDevice() {
        Accounts.create("Tia Tabs", "tia@example.com")
        Accounts.create("Ted Nearby", "ted@example.com")
        val ted = Accounts.token("ted@example.com")
        Accounts.postLeak(ted, "Park concert")
        val map = Accounts.logIn("tia@example.com")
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
}
