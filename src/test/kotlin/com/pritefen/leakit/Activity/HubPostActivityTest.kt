/*
 * Checks that a post made from the map by a checked-in user goes into the hub. After creating,
 * opening and checking in to a hub, the test closes the hub screen and waits for the stored
 * check-in flag to read "true". The map's post button must then open HubPostActivity. A category,
 * title and description are submitted, and the hub's leaks, read from the server, must contain
 * exactly that one post.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HubPostActivityTest {

    @Test
    fun aCheckedInUserPostsALeakIntoTheHubFromTheMap() {
        Accounts.create("Hugo Poster", "hugo.hubpost@example.com")
        val map = Accounts.logIn("hugo.hubpost@example.com")
        val hubId = Accounts.createHub(map, "Station Square")
        val hub = Accounts.openHub(map, hubId)
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })

        // The hub screen is finished so the map is the screen in front again.
        hub.finish()
        // The check-in status is stored as a string and compared to "true". The wait makes sure it
        // is stored before the post button is pressed.
        assertTrue(Host.until { SharedPreferenceHelper.getStringFromSharedPrefernce(map, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT) == "true" })
        map.findViewById<View>(R.id.postFloatingActionButton).performClick()
        val post = Host.follow(map)
        assertEquals(HubPostActivity::class.java, post.javaClass)

        // The first category in the strip is selected before the text fields are filled in.
        Accounts.row(post, R.id.hlvRecycleView, 0).findViewById<View>(R.id.categoryLinearLayout).performClick()
        post.findViewById<EditText>(R.id.editEditText).setText("Platform 2 is closed")
        post.findViewById<EditText>(R.id.descEditText).setText("Trains leave from platform 3 today.")
        post.findViewById<View>(R.id.submitLinearLayout).performClick()
        assertTrue(Host.until { post.isFinishing })

        // Page 1 of the hub's leaks is read with the user's token. Exactly one entry is expected
        // because nothing else was posted to this hub.
        val leaks = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubLeaks(Accounts.token(map), hubId, 1).execute().body()!!.string())
                .getJSONArray("leaks")
        assertEquals(1, leaks.length())
        assertEquals("Platform 2 is closed", leaks.getJSONObject(0).getString("title"))
    }
}
