package com.pritefen.leakit.Fragment

import android.app.Activity
import android.view.View
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.LeaksActivity
import com.pritefen.leakit.Activity.MyLeakersActivity
import com.pritefen.leakit.Activity.ShowAllAnchorsActivity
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

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {

    @Test
    fun theAccountScreenOpensMyLeaksLeakersAndAnchors() {
        Accounts.create("Max Mylists", "max@example.com")
        Accounts.create("Uma Followed", "uma@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val max = Accounts.token("max@example.com")
        Accounts.postLeak(max, "My garden")
        val umasLeak = Accounts.postLeak(Accounts.token("uma@example.com"), "Bridge view")
        val uma = JSONObject(api.GetGlobalSearchUser(max, "Uma Followed", "1").execute().body()!!.string())
                .getJSONArray("users").getJSONObject(0).getString("_id")
        api.FollowUnfollow(max, uma, "true").execute()
        api.CreateAnchors(max, umasLeak, "Favourite").execute()

        val map = Accounts.logIn("max@example.com")
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        fun open(id: Int, type: Class<out Activity>, text: String) {
            profile.findViewById<View>(id).performClick()
            val list = Host.follow(profile, 500)
            assertEquals(type, list.javaClass)
            assertTrue(text, Host.until { Host.texts(list).any { it.contains(text) } })
        }
        open(R.id.leaksLinearLayout, LeaksActivity::class.java, "My garden")
        open(R.id.leakersLinearLayout, MyLeakersActivity::class.java, "Uma Followed")
        open(R.id.anchorsLinearLayout, ShowAllAnchorsActivity::class.java, "Bridge view")
    }
}
