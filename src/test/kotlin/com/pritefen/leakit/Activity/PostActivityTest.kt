package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.PreviewPostActivity
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostActivityTest {

    @Test
    fun aPostedLeakIsOnTheServerNearTheDevice() {
        Accounts.create("Pat Poster", "pat.post@example.com")
        val map = Accounts.logIn("pat.post@example.com")
        map.findViewById<View>(R.id.postFloatingActionButton).performClick()
        val post = Host.follow(map, 1000)
        post.findViewById<EditText>(R.id.editEditText).setText("Burst pipe")
        post.findViewById<EditText>(R.id.descEditText).setText("Water all over Main St")
        post.findViewById<EditText>(R.id.hash).setText("#water #pipe")
        post.findViewById<View>(R.id.postLinearLayout).performClick()
        val place = Host.follow(post, 2000)
        val strip = place.findViewById<RecyclerView>(R.id.hlvRecycleView)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.categoryLinearLayout).performClick()
        place.findViewById<View>(R.id.submitLinearLayout).performClick()
        val preview = Host.follow(place, 3000)
        val token = (map as BaseActivity).accessToken()
        val body = RetrofitUtil.retrofit(Constant.BASE_URL).GetAllLeaks(token, "ALL", "10", "12.9716", "77.5946", "", 1).execute().body()!!.string()
        val leak = JSONObject(body).getJSONArray("leaks").getJSONObject(0)
        assertEquals(PreviewPostActivity::class.java, preview.javaClass)
        assertEquals("Burst pipe", leak.getString("title"))
        assertEquals("Water all over Main St", leak.getString("details"))
        assertEquals("News", leak.getJSONObject("category").getString("name"))
    }
}
