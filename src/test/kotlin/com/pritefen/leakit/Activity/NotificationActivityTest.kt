/*
 * Checks that another user's like reaches the leak owner's notification list, and that tapping it
 * opens the leak and marks it read. Setup goes straight to the API: two accounts, a leak posted by
 * the owner, and a like sent with the liker's token. The owner then logs in, opens notifications
 * from the map, taps the single row and follows to LeaksDetailsActivity. A last API call confirms
 * the unread count is zero.
 */
package com.pritefen.leakit.Activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Accounts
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
class NotificationActivityTest {

    @Test
    fun anotherUsersLikeIsListedAndTappingItReadsItAndOpensTheLeak() {
        Accounts.create("Nina Noticed", "nina@example.com")
        Accounts.create("Leo Liker", "leo@example.com")
        val leakId = Accounts.postLeak(Accounts.token("nina@example.com"), "Street mural")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // The like must come from the other account so that the owner gets a notification.
        // execute() is synchronous, so the like is stored before the owner logs in.
        api.SendLike(Accounts.token("leo@example.com"), leakId, "true").execute()

        val map = Accounts.logIn("nina@example.com")
        map.findViewById<View>(R.id.notificationLinearLayout).performClick()
        val notifications = Host.follow(map, 500)
        assertEquals(NotificationActivity::class.java, notifications.javaClass)
        val list = notifications.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        // Waits until both the adapter count and the laid-out child count are one, so
        // getChildAt(0) below returns a row.
        assertTrue(Host.until { list.adapter!!.itemCount == 1 && list.childCount == 1 })
        assertTrue(Host.texts(notifications).any { it.contains("Leo Liker") })
        list.getChildAt(0).findViewById<View>(R.id.parentLinearLayout).performClick()
        val leak = Host.follow(notifications, 1500)
        assertEquals(LeaksDetailsActivity::class.java, leak.javaClass)
        assertTrue(Host.until { Host.texts(leak).any { it.contains("Street mural") } })

        // This query runs after the tap, so an unread count of 0 shows that opening the
        // notification marked it read.
        val unread = JSONObject(api.GetNotificationList(Accounts.token("nina@example.com"), 1).execute().body()!!.string())
        assertEquals(0, unread.getInt("unreadCount"))
    }
}
