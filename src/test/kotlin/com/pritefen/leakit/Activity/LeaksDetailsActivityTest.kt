/*
 * Exercises the leak details screen through its UI. Each test creates a user and a leak on the
 * server, opens the leak as the first row of the logged-in map's Leaks list with openFirstLeak,
 * and acts on row 0 of the details list. The result is checked either on screen or through the
 * leak helper, which reads the leak as the server reports it. One test sends the comment to a
 * MockWebServer that answers 500, to check the loading dialog. The share test sets the static
 * TwitterAuthClient.account before the Twitter switch is used, then reads StatusesService.tweets
 * and ShareDialog.shared.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.share.widget.ShareDialog
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.services.StatusesService
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LeaksDetailsActivityTest {

    /** Opens the first leak of the map's Leaks list. */
    private fun openFirstLeak(map: Activity): Activity {
        // Tapping the body of the map's first leak row opens the details screen, which is returned
        // as the activity opened from the map.
        Accounts.row(map, R.id.leaksRecycleView, 0).findViewById<View>(R.id.leaksLinearLayout).performClick()
        return Host.follow(map, 2000)
    }

    /**
     * Reads a leak back from the server as the given user; callers look inside its "leak" object
     * for likeCount or shareCount.
     */
    private fun leak(email: String, id: String): JSONObject =
        JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetails(Accounts.token(email), id).execute().body()!!.string())

    @Test
    fun aCommentShowsUnderTheLeak() {
        Accounts.create("Cy Commenter", "cy.comment@example.com")
        Accounts.postLeak(Accounts.token("cy.comment@example.com"), "Street party")
        val details = openFirstLeak(Accounts.logIn("cy.comment@example.com"))
        // Row 0 of the details list holds the leak along with the comment box and its send icon.
        val top = Accounts.row(details, R.id.leaksDetailsRecyclerView, 0)
        top.findViewById<EditText>(R.id.addPublicCommentEditText).setText("Loud music all night")
        top.findViewById<View>(R.id.submitCmtImageView).performClick()
        // Sending the comment leads to another activity, and the rows are read from that activity.
        val again = Host.follow(details, 2000)
        Accounts.row(again, R.id.leaksDetailsRecyclerView, 1)
        // Matching on the ending allows the row's text to carry something before the comment
        // itself.
        assertTrue(Host.texts(again).any { it.endsWith("Loud music all night") })
    }

    @Test
    fun aCommentTheServerAnswersWithAnErrorHidesTheLoadingDialog() {
        Accounts.create("Eda Error", "eda.error@example.com")
        Accounts.postLeak(Accounts.token("eda.error@example.com"), "Broken lamp")
        val top = Accounts.row(openFirstLeak(Accounts.logIn("eda.error@example.com")), R.id.leaksDetailsRecyclerView, 0)
        top.findViewById<EditText>(R.id.addPublicCommentEditText).setText("Still dark")
        // One 500 is queued, and the server is started before the tap so that the comment can be
        // routed to it.
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        try {
            Accounts.throughMock(server) {
                top.findViewById<View>(R.id.submitCmtImageView).performClick()
                // The wait runs inside throughMock, so the comment is sent to the mock; exactly
                // one request must arrive and the latest dialog must be closed.
                assertTrue(Host.until { server.requestCount == 1 && !ShadowDialog.getLatestDialog().isShowing })
            }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aLikeThenAnUnlikeLeaveTheCount() {
        Accounts.create("Li Liker", "li.like@example.com")
        val id = Accounts.postLeak(Accounts.token("li.like@example.com"), "Free concert")
        val details = openFirstLeak(Accounts.logIn("li.like@example.com"))
        val like = { Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.likeParentLinearLayout).performClick() }
        // The like count is read from the server, not the screen, so only real like calls are
        // counted.
        val count = { leak("li.like@example.com", id).getJSONObject("leak").getInt("likeCount") }
        like(); like() // the second tap comes before the first one's answer: both like
        // The label reading "Unlike" marks the earlier taps as answered.
        Host.until { Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<TextView>(R.id.likeSendTextView).text == "Unlike" }
        // Two quick taps still leave exactly one like on the server.
        assertEquals(1, count())
        like()
        // The third tap unlikes, and the count returns to 0.
        Host.until { count() == 0 }
        assertEquals(0, count())
    }

    @Test
    fun aLeakWithAPhotoShowsItsImage() {
        Accounts.create("Pia Photo", "pia.photo@example.com")
        val token = Accounts.token("pia.photo@example.com")
        val id = Accounts.postLeak(token, "Broken bench")
        // The photo is sent as a multipart part named leakFiles, holding the PNG bytes from
        // Accounts.png.
        val photo = MultipartBody.Part.createFormData("leakFiles", "bench.png", RequestBody.create(MediaType.parse("image/png"), Accounts.png()))
        // The leak id is sent as a text/plain part next to the image, which ties the photo to that
        // leak.
        RetrofitUtil.retrofit(Constant.BASE_URL).PostLeakWithImg(photo, RequestBody.create(MediaType.parse("text/plain"), id), token).execute()
        val details = openFirstLeak(Accounts.logIn("pia.photo@example.com"))
        // Tapping the image area should open a dialog that contains user_image_view.
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.fullscreen_content).performClick()
        val image = ShadowDialog.getLatestDialog()
        assertTrue(image.isShowing && image.findViewById<View>(R.id.user_image_view) != null)
    }

    @Test
    fun aShareReachesTwitterAndFacebookWithTheLeaksLink() {
        Accounts.create("Sam Sharer", "sam.share@example.com")
        val id = Accounts.postLeak(Accounts.token("sam.share@example.com"), "Road works")
        val details = openFirstLeak(Accounts.logIn("sam.share@example.com"))
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.shareParentLinearLayout).performClick()
        val share = Host.follow(details, 1000)
        // The Twitter switch finds its session through this static field, so it is set before the
        // switch is checked.
        TwitterAuthClient.account = TwitterSession(TwitterAuthToken("token", "secret"), 7L, "samshares")
        share.findViewById<Switch>(R.id.twitterSwitch).isChecked = true
        share.findViewById<Switch>(R.id.facebookToggleButton).isChecked = true
        Host.follow(share, 500)
        share.findViewById<EditText>(R.id.shareEditText).setText("Avoid this road")
        share.findViewById<View>(R.id.shareButton).performClick()
        // The share count is polled on the server until it reaches 1.
        Host.until { leak("sam.share@example.com", id).getJSONObject("leak").getInt("shareCount") == 1 }
        TwitterAuthClient.account = null
        val link = "https://share-host.example/share/$id"
        // The tweet and the Facebook photo caption must each begin with the typed text, a newline
        // and the leak's share link built from its id.
        assertTrue(StatusesService.tweets.last().text.startsWith("Avoid this road\n$link"))
        assertTrue(ShareDialog.shared.last().photos[0].caption.startsWith("Avoid this road\n$link"))
        // Both shares together raise the server's count only once.
        assertEquals(1, leak("sam.share@example.com", id).getJSONObject("leak").getInt("shareCount"))
    }

    @Test
    fun anEditFromTheDetailsShowsThere() {
        Accounts.create("Eve Reviser", "eve.revise@example.com")
        Accounts.postLeak(Accounts.token("eve.revise@example.com"), "Pothole")
        val details = openFirstLeak(Accounts.logIn("eve.revise@example.com"))
        // The report area opens a dialog, and its edit entry opens the edit screen.
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.reportRelativeLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.editTextView).performClick()
        val edit = Host.follow(details, 2000)
        edit.findViewById<EditText>(R.id.editEditText).setText("Pothole filled")
        edit.findViewById<EditText>(R.id.descEditText).setText("Fixed overnight")
        // The edit also chooses the category in row 1 of the category strip.
        Accounts.row(edit, R.id.hlvRecycleView, 1).findViewById<View>(R.id.categoryLinearLayout).performClick()
        edit.findViewById<View>(R.id.postButton).performClick()
        Host.follow(edit, 2000)
        // Back on the details screen, row 0 must show the new title.
        assertEquals("Pothole filled", Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<TextView>(R.id.leaksTitleTextView).text.toString())
    }

    @Test
    fun anAnchoredLeakShowsInTheAnchorsList() {
        Accounts.create("Owen Owner", "owen.anchor@example.com")
        Accounts.postLeak(Accounts.token("owen.anchor@example.com"), "Lost dog")
        Accounts.create("Ada Anchor", "ada.anchor@example.com")
        val map = Accounts.logIn("ada.anchor@example.com")
        // The leak opened here belongs to another user, and the logged-in user anchors it.
        val details = openFirstLeak(map)
        Accounts.row(details, R.id.leaksDetailsRecyclerView, 0).findViewById<View>(R.id.anchorParentLinearLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the first EditText under a view, depth first, because the dialog's field is not
        // looked up by id.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("Dog watch")
        // The positive button submits the anchor's name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.follow(details, 1000)
        // Back returns to the map, whose Anchors list is checked next.
        details.onBackPressed()
        // The map's "ALL" category: with none picked, the Anchors tab asks for another default category than the Leaks tab.
        Accounts.row(map, R.id.hlvRecycleView, 0).findViewById<View>(R.id.categoryLinearLayout).performClick()
        // Tab 4 of the map's tab layout is the Anchors tab.
        map.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabsTabLayout).getTabAt(4)!!.select()
        Host.follow(map, 2000)
        // The anchors must include a row whose text ends with the name given to the anchor.
        assertTrue(Host.texts(map).any { it.endsWith("Dog watch") })
    }
}
