package com.pritefen.leakit.Activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LeaksDetailsActivityTest {

    /** Opens the first leak of the map's Leaks list. */
    private fun openFirstLeak(map: Activity): Activity {
        Accounts.row(map, R.id.leaksRecycleView, 0).findViewById<View>(R.id.leaksLinearLayout).performClick()
        return Host.follow(map, 2000)
    }

    private fun leak(email: String, id: String): JSONObject =
        JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetails(Accounts.token(email), id).execute().body()!!.string())

    @Test
    fun aCommentShowsUnderTheLeak() {
        Accounts.create("Cy Commenter", "cy.comment@example.com")
        Accounts.postLeak(Accounts.token("cy.comment@example.com"), "Street party")
        val details = openFirstLeak(Accounts.logIn("cy.comment@example.com"))
        val top = Accounts.row(details, R.id.leaksDetailsRecyclerView, 0)
        top.findViewById<EditText>(R.id.addPublicCommentEditText).setText("Loud music all night")
        top.findViewById<View>(R.id.submitCmtImageView).performClick()
        val again = Host.follow(details, 2000)
        Accounts.row(again, R.id.leaksDetailsRecyclerView, 1)
        assertTrue(Host.texts(again).any { it.endsWith("Loud music all night") })
    }

    @Test
    fun aLikeIsStored() {
        Accounts.create("Li Liker", "li.like@example.com")
        val id = Accounts.postLeak(Accounts.token("li.like@example.com"), "Free concert")
        val details = openFirstLeak(Accounts.logIn("li.like@example.com"))
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.likeParentLinearLayout).performClick()
        Host.until { leak("li.like@example.com", id).getJSONObject("leak").getInt("likeCount") == 1 }
        assertTrue(leak("li.like@example.com", id).getJSONObject("leak").getBoolean("likeStatus"))
    }

    @Test
    fun anAnchoredLeakShowsInTheAnchorsList() {
        Accounts.create("Owen Owner", "owen.anchor@example.com")
        Accounts.postLeak(Accounts.token("owen.anchor@example.com"), "Lost dog")
        Accounts.create("Ada Anchor", "ada.anchor@example.com")
        val map = Accounts.logIn("ada.anchor@example.com")
        val details = openFirstLeak(map)
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.anchorParentLinearLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("Dog watch")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.follow(details, 1000)
        details.onBackPressed()
        // The map's "ALL" category: with none picked, the Anchors tab asks for another default category than the Leaks tab.
        Accounts.row(map, R.id.hlvRecycleView, 0).findViewById<View>(R.id.categoryLinearLayout).performClick()
        map.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabsTabLayout).getTabAt(4)!!.select()
        Host.follow(map, 2000)
        assertTrue(Host.texts(map).any { it.endsWith("Dog watch") })
    }
}
