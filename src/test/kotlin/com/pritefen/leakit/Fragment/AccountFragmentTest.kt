/*
 * Covers the profile screen reached from the map. The first test sets up relations through the
 * API: a leak from each account, a follow in each direction, an anchor on the other account's
 * leak, and a hub. It then opens each list from the profile and waits for the expected text. The
 * other tests cover failure and account paths: deleting a hub already removed on the server,
 * uploading and removing a cropped photo and then deactivating, and removing the picture after the
 * session ended elsewhere. Their dialog checks make sure no progress dialog stays open.
 */
package com.pritefen.leakit.Fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Activity.FollowersActivity
import com.pritefen.leakit.Activity.HubsActivity
import com.pritefen.leakit.Activity.LeaksActivity
import com.pritefen.leakit.Activity.MyLeakersActivity
import com.pritefen.leakit.Activity.ShowAllAnchorsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {

    @Test
    fun theAccountScreenOpensMyLeaksLeakersAnchorsFollowersAndHubs() {
        Accounts.create("Max Mylists", "max@example.com")
        Accounts.create("Uma Followed", "uma@example.com")
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val max = Accounts.token("max@example.com")
        Accounts.postLeak(max, "My garden")
        val umasLeak = Accounts.postLeak(Accounts.token("uma@example.com"), "Bridge view")
        // The second account follows the first, using the first account's user id from its
        // session, so it appears in the first account's followers.
        api.FollowUnfollow(Accounts.token("uma@example.com"), Accounts.session("max@example.com").getJSONObject("user").getString("_id"), "true").execute()
        // The second account's id is found by a user search on its name, made with the first
        // account's token.
        val uma = JSONObject(api.GetGlobalSearchUser(max, "Uma Followed", "1").execute().body()!!.string())
                .getJSONArray("users").getJSONObject(0).getString("_id")
        // The first account follows back, so the leakers list shows the second account with a
        // Following button.
        api.FollowUnfollow(max, uma, "true").execute()
        // Anchors the other account's leak, so its title must appear in the anchors list.
        api.CreateAnchors(max, umasLeak, "Favourite").execute()

        val map = Accounts.logIn("max@example.com")
        Accounts.createHub(map, "Max Garden Club")
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        // Opens one list from the profile and checks the activity class. It waits until some text
        // contains the expected string, then returns all texts for further checks.
        fun open(id: Int, type: Class<out Activity>, text: String): List<String> {
            profile.findViewById<View>(id).performClick()
            val list = Host.follow(profile, 500)
            assertEquals(type, list.javaClass)
            assertTrue(text, Host.until { Host.texts(list).any { it.contains(text) } })
            return Host.texts(list)
        }
        open(R.id.leaksLinearLayout, LeaksActivity::class.java, "My garden")
        val leakers = open(R.id.leakersLinearLayout, MyLeakersActivity::class.java, "Uma Followed")
        // contains compares whole list entries, so the Follow check does not match the Following
        // entry.
        assertTrue(leakers.contains("MaterialTextView: Following") && !leakers.contains("MaterialTextView: Follow"))
        open(R.id.anchorsLinearLayout, ShowAllAnchorsActivity::class.java, "Bridge view")
        open(R.id.followersLinearLayout, FollowersActivity::class.java, "Uma Followed")
        open(R.id.hubsLinearLayout, HubsActivity::class.java, "Max Garden Club")
    }

    @Test
    fun deletingAHubThatIsAlreadyGoneHidesTheLoadingDialog() {
        Accounts.create("Hal Hubs", "hal.hubs@example.com")
        val map = Accounts.logIn("hal.hubs@example.com")
        val hub = Accounts.createHub(map, "Hal Corner Club")
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        profile.findViewById<View>(R.id.hubsLinearLayout).performClick()
        val row = Accounts.row(Host.follow(profile, 500), R.id.hubsRecycleView, 0)
        // The hub is deleted on the server first, so the app's own delete fails afterwards.
        RetrofitUtil.retrofit(Constant.BASE_URL).DeleteHub(Accounts.token("hal.hubs@example.com"), hub).execute() // from another device
        row.findViewById<View>(R.id.deleteImageView).performClick()
        Accounts.dialogOk()
        // The latest dialog here is the one shown for the delete. It must close even though the
        // delete failed.
        assertTrue(Host.until { !ShadowDialog.getLatestDialog().isShowing })
    }

    @Test
    fun aCroppedPhotoIsUploadedThenRemovedAndTheDeactivatedAccountCannotLogIn() {
        val email = "pia.photo@example.com"
        Accounts.create("Pia Photo", email)
        val map = Accounts.logIn(email)
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        // Each call reads the picture from a fresh server login, so the polling sees the stored
        // value.
        val picture = { Accounts.serverLogin(email, "Secret#12").getJSONObject("user").optString("profilePicture") }

        // The cropper lets the user pick a photo from the gallery and crop it; its result returns to the profile.
        profile.findViewById<View>(R.id.cameraFloatingActionButton).performClick()
        // The camera button starts the cropper for a result. The request is taken here and also
        // removed from the application's queue on the next line.
        val cropping = shadowOf(profile).nextStartedActivityForResult
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The cropper is built separately with the intent the profile sent, because Robolectric
        // does not run started activities by itself.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropping.intent).setup().get()
        // The cropper in turn asks for a gallery pick. It is answered below with a PNG written
        // into the cropper's cache directory.
        val gallery = shadowOf(cropper).nextStartedActivityForResult
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val photo = File(cropper.cacheDir, "gallery.png").apply { writeBytes(Accounts.png()) }
        shadowOf(cropper).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Clicks the first view whose text is "Crop". The cropper's resultCode and resultIntent
        // are read on the next line.
        ArrayList<View>().apply { cropper.window.decorView.findViewsWithText(this, "Crop", View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        // Returns the cropper's result code and intent to the profile as the answer to its
        // request.
        shadowOf(profile).receiveResult(cropping.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertTrue(Host.until { picture().isNotEmpty() })

        profile.findViewById<View>(R.id.deleteFloatingActionButton).performClick()
        Accounts.dialogOk()
        assertTrue(Host.until { picture().isEmpty() })

        profile.findViewById<View>(R.id.deactiveLinearLayout).performClick()
        Accounts.dialogOk()
        // Deactivation leads back to login. A new login must then stay on LoginActivity and show
        // the deactivation message.
        assertEquals(LoginActivity::class.java, Host.follow(profile, 1000).javaClass)
        assertEquals(LoginActivity::class.java, Accounts.logIn(email).javaClass)
        assertEquals("This account has been deactivated.", Accounts.dialogText())
    }

    @Test
    fun removingThePictureAfterTheSessionEndedHidesTheProgressDialog() {
        Accounts.create("Rex Removal", "rex.removal@example.com")
        val map = Accounts.logIn("rex.removal@example.com")
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        // The session ends elsewhere, so the server answers the removal with a "fail" status.
        RetrofitUtil.retrofit(Constant.BASE_URL).Logout("", Accounts.token(profile)).execute()

        profile.findViewById<View>(R.id.deleteFloatingActionButton).performClick()
        Accounts.dialogOk()
        // Taken right after the confirmation, so this is the dialog shown for the removal request.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "Your session has expired. Please log in again." })
        // The dialog must be closed by the time the expiry toast appears.
        assertFalse(progress.isShowing)
    }
}
