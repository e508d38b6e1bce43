package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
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
        assertTrue(Host.until { list.adapter.count == 1 })
        list.performItemClick(null, 0, 0)
        val details = Host.follow(search, 500)
        assertEquals(LeakersDetailsActivity::class.java, details.javaClass)
        details.findViewById<View>(R.id.followFollowingLinearLayout).performClick()
        val label = details.findViewById<TextView>(R.id.followUnfollowTextView)
        assertTrue(Host.until { label.text == "Following" })

        val followers = RetrofitUtil.retrofit(Constant.BASE_URL).GetFollowers(Accounts.token("otto@example.com"), 1).execute()
        assertTrue(followers.body()!!.string().contains("Fay Follower"))
    }
}
