/*
 * Deletes a leak from the map's list row and confirms that the server no longer serves it. The
 * leak is posted through the API before login, so it is row 0 of the leaks list when the map
 * opens. The delete icon opens an AlertDialog, and its positive button sends the request. A direct
 * details query must then return the "no longer available" error.
 */
package com.pritefen.leakit.Adapter

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LeaksAdapterTest {

    @Test
    fun aDeletedLeakIsGoneFromTheServer() {
        Accounts.create("Del Deleter", "del.delete@example.com")
        val id = Accounts.postLeak(Accounts.token("del.delete@example.com"), "Mistake")
        val map = Accounts.logIn("del.delete@example.com")
        Accounts.row(map, R.id.leaksRecycleView, 0).findViewById<View>(R.id.deleteImageView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.follow(map, 2000)
        // A deleted leak's details come back as an errors array instead of the leak. Only the
        // first error's msg is checked.
        val leak = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetails(Accounts.token("del.delete@example.com"), id).execute().body()!!.string())
        assertEquals("This leak is no longer available.", leak.getJSONArray("errors").getJSONObject(0).getString("msg"))
    }
}
