/*
 * Posts a leak on the server, opens it for editing from the map's leak list, and changes its
 * title, description and category. After submitting, it reads the leak back from the server and
 * checks all three fields. Only the server's copy is asserted, not what the screen shows.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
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

@RunWith(RobolectricTestRunner::class)
class EditLeakActivityTest {

    @Test
    fun anEditedLeakIsUpdatedOnTheServer() {
        Accounts.create("Ed Editor", "ed.edit@example.com")
        val id = Accounts.postLeak(Accounts.token("ed.edit@example.com"), "Old title")
        val map = Accounts.logIn("ed.edit@example.com")
        // This account owns only the one leak, so row 0 is that leak, and its edit icon opens the
        // edit screen.
        Accounts.row(map, R.id.leaksRecycleView, 0).findViewById<View>(R.id.editImageView).performClick()
        val edit = Host.follow(map, 2000)
        edit.findViewById<EditText>(R.id.editEditText).setText("New title")
        edit.findViewById<EditText>(R.id.descEditText).setText("New details")
        // Row 1 of the category strip is tapped. The final assertion expects that category's name
        // to be "News".
        Accounts.row(edit, R.id.hlvRecycleView, 1).findViewById<View>(R.id.categoryLinearLayout).performClick()
        edit.findViewById<View>(R.id.postButton).performClick()
        // The test follows the edit screen after posting before it queries the server, and the
        // screen that comes next is not checked.
        Host.follow(edit, 2000)
        val leak = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetails(Accounts.token("ed.edit@example.com"), id).execute().body()!!.string())
        assertEquals("New title", leak.getJSONObject("leak").getString("title"))
        assertEquals("New details", leak.getJSONObject("leak").getString("details"))
        assertEquals("News", leak.getJSONObject("leak").getJSONObject("category").getString("name"))
    }
}
