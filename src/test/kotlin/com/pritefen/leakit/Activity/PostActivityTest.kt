/*
 * Posts leaks through the app's UI and checks on the server what was stored. Each test logs in and
 * opens the post screen from the map's floating button. It fills the title and description, moves
 * on to the place screen, picks the category at adapter position 1 and submits, which leads to a
 * preview. The first test then lists leaks through the API and checks the title, details, category
 * and the preview's single marker. The second test attaches a video picked from the gallery and
 * polls the API until the leak carries that video as its only file.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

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
        // The post row leads to the screen where the category is chosen and the leak is submitted.
        val place = Host.follow(post, 2000)
        val strip = place.findViewById<RecyclerView>(R.id.hlvRecycleView)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // !!. Position 1 is expected to be saved as the "News" category.
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.categoryLinearLayout).performClick()
        place.findViewById<View>(R.id.submitLinearLayout).performClick()
        val preview = Host.follow(place, 3000)
        // Uses the token held by the logged-in map activity, so the query runs as the poster.
        val token = (map as BaseActivity).accessToken()
        val body = RetrofitUtil.retrofit(Constant.BASE_URL).GetAllLeaks(token, "ALL", "10", "12.9716", "77.5946", "", 1).execute().body()!!.string()
        // The first element of leaks is taken to be the leak just posted.
        val leak = JSONObject(body).getJSONArray("leaks").getJSONObject(0)
        assertEquals(PreviewPostActivity::class.java, preview.javaClass)
        // Exactly one marker must be on the preview's map.
        assertEquals(1, (preview as PreviewPostActivity).mGoogleMap!!.markers.size)
        assertEquals("Burst pipe", leak.getString("title"))
        assertEquals("Water all over Main St", leak.getString("details"))
        assertEquals("News", leak.getJSONObject("category").getString("name"))
    }

    @Test
    fun aLeakPostedWithAGalleryVideoReachesTheServerWithIt() {
        // A place of its own (Hobart).
        Accounts.create("Val Video", "val.video@example.com")
        // These coordinates are repeated in the API query at the end, so that query finds this
        // leak.
        val map = Accounts.logIn("val.video@example.com", lat = -42.88, lng = 147.33)
        map.findViewById<View>(R.id.postFloatingActionButton).performClick()
        val post = Host.follow(map, 1000)
        post.findViewById<EditText>(R.id.editEditText).setText("Flooded road")
        post.findViewById<EditText>(R.id.descEditText).setText("Water over the bridge")

        // The video: the user allows storage and camera, opens the gallery and picks a clip the phone's media store lists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        post.findViewById<View>(R.id.videoLinearLayout).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(post).nextStartedActivityForResult
        // The same start is also queued on the application. Reading it there removes it, so it is
        // not later taken as the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Inserting into the media store gives a content URI. Through the DATA column it also
        // gives the file path behind it.
        val clip = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4"); put(MediaStore.Video.Media.MIME_TYPE, "video/mp4") })!!
        val path = resolver.query(clip, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // The file at the reported path does not exist yet. Writing 4096 bytes there gives the app
        // a clip it can read.
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(4096) { it.toByte() })
        // Delivers the pick as the gallery would, with the clip's URI as the data.
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(clip))

        assertTrue(Host.until { !ShadowDialog.getLatestDialog().isShowing }) // the "Loading" dialog while the clip is compressed

        post.findViewById<View>(R.id.postLinearLayout).performClick()
        val place = Host.follow(post, 2000)
        place.findViewById<RecyclerView>(R.id.hlvRecycleView).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.categoryLinearLayout).performClick()
        place.findViewById<View>(R.id.submitLinearLayout).performClick()
        Host.follow(place, 3000)
        // Runs the services the submit started. The leak's files are checked only after this step.
        Accounts.runStartedServices()
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        // files() fetches the leak again on each call, so the polling below always sees current
        // server data.
        fun files() = JSONObject(api.GetAllLeaks(Accounts.token(map), "ALL", "1", "-42.88", "147.33", "", 1).execute().body()!!.string())
                .getJSONArray("leaks").getJSONObject(0).getJSONArray("leakFiles")
        // Passes only when exactly one file is attached and its mime type is video/mp4.
        assertTrue(Host.until { files().length() == 1 && files().getJSONObject(0).getString("mimeType") == "video/mp4" })
    }
}
