/*
 * Shows one leak followed by its comments in a single LeaksDetailsAdapter list. getPostDetails
 * loads the leak, builds a PostDetailsModel, creates a new adapter with the leak as the first row,
 * and adds the first comments. getMoreComments then loads further comment pages when the user
 * scrolls to the end, showing a loading footer meanwhile. Both replies go through parse, and
 * addComments turns each comment into a copy of the post model. The loading and isLastPage flags
 * keep at most one page request running and stop paging. A local broadcast reloads everything, and
 * leaving the screen clears the stored leak id if it still names this leak.
 */
package com.pritefen.leakit.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pritefen.leakit.Adapter.LeaksDetailsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One leak with its comments: the leak id comes from SHARE_LEAKS_POST_ID, the leak and the first
 * comments from GetPostDetails, the later comments page by page from GetPostDetailsMore.
 */
class LeaksDetailsActivity : BaseActivity() {
    /**
     * Read once in onCreate; every request sends it, and clearLeakId compares the stored id
     * against it.
     */
    private var leakId = ""
    /**
     * The leak's own row. addComments copies it for each comment, so getPostDetails sets it before
     * adding any comments.
     */
    private var post: PostDetailsModel? = null
    private var mAdapter: LeaksDetailsAdapter? = null
    private var pageNumber = 1
    /**
     * True while the details or a comments page is loading, so the scroll listener does not start
     * another request.
     */
    private var loading = false
    /**
     * Set when a comments page comes back empty or cannot be parsed; a reload of the details
     * resets it.
     */
    private var isLastPage = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var postFAB: FloatingActionButton

    // The edit screen and the upload service announce a changed leak; the screen loads it again.
    private val leakChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads the leak and its first comments into a new adapter, dropping the comment
            // pages loaded so far.
            getPostDetails()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaks_details)
        // Read once; a later change to the stored id does not move this screen to another leak.
        leakId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID)

        val backTextView = findViewById<TextView>(R.id.backTextView)
        backTextView.text = if (intent.getStringExtra("GoBack") == "Map") "Map" else "Back"
        backTextView.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        postFAB = findViewById(R.id.postFAB)
        // The same listener object serves every screen; it reads the hub check-in state at each
        // click.
        postFAB.setOnClickListener(FabClickListener)

        recyclerView = findViewById(R.id.leaksDetailsRecyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // No paging happens before the first details reply has created an adapter.
                val adapter = mAdapter ?: return
                // For example, with the leak row and 10 comments, itemCount is 11, and paging
                // starts once position 10 is visible.
                if (dy > 0 && !loading && !isLastPage && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    // Posted: the adapter must not change inside a scroll callback.
                    loading = true
                    recyclerView.post { getMoreComments() }
                }
            }
        })

        val filter = IntentFilter("edit-leak")
        filter.addAction("leak-update")
        filter.addAction("leak-file-update")
        // Registered before the first load so that no change announced during it is missed;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(leakChangedReceiver, filter)
        getPostDetails()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(leakChangedReceiver)
        // The stored id means "open this leak" to MapActivity and the login screens; once the
        // screen is left it is spent. A screen reopened for the same leak has read it already.
        if (isFinishing) clearLeakId()
        super.onDestroy()
    }

    private fun clearLeakId() {
        // Cleared only while it still equals this screen's id, so an id stored meanwhile for
        // another leak is kept.
        if (SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID) == leakId) {
            SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, "")
        }
    }

    /**
     * Every button the adapter reports closes this screen. "GotoHomePage" first clears the leak id
     * and starts MapActivity with CLEAR_TOP and SINGLE_TOP, which reuses the one already on the
     * stack and closes the screens above it.
     */
    private val listener = object : LeaksDetailsAdapter.BtnClickListener {
        override fun onBtnClick(position: Int, type: String) {
            if (type == "GotoHomePage") {
                clearLeakId()
                val intent = Intent(this@LeaksDetailsActivity, MapActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
            finish()
        }
    }

    /* The leak and its first page of comments; a new adapter each time, as it takes leakFilesStatus. */
    private fun getPostDetails() {
        showProgressDialog()
        // Blocks comment paging while the details load, including on reloads started by the
        // broadcast.
        loading = true
        RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetails(accessToken(), leakId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgressDialog()
                loading = false
                // When the reply cannot be used, the old adapter and its rows stay in place, and
                // loading is already false.
                val jsonObject = parse(response) ?: return
                val leak = jsonObject.optJSONObject("leak") ?: return
                val files = leak.optJSONArray("leakFiles") ?: JSONArray()
                var image = ""
                var imageThumb = ""
                var video = ""
                var videoThumb = ""
                for (i in 0 until files.length()) {
                    val file = files.optJSONObject(i)
                    // Only the first image and the first video are kept, each with its thumbnail:
                    // [image A, video V, image B] gives image A and video V.
                    if (file.optString("mimeType").contains("image", true) && image.isEmpty()) {
                        image = jsonObject.optString("leakFileLink") + file.optString("name")
                        imageThumb = jsonObject.optString("leakFileThumbLink") + file.optString("thumbnail")
                    } else if (file.optString("mimeType").contains("video", true) && video.isEmpty()) {
                        video = jsonObject.optString("leakFileLink") + file.optString("name")
                        videoThumb = jsonObject.optString("leakFileThumbLink") + file.optString("thumbnail")
                    }
                }
                val user = leak.optJSONObject("userId") ?: JSONObject()
                val tags = leak.optJSONArray("tags") ?: JSONArray()
                var distance = leak.optString("distance")
                // The distance is formatted to two decimals: "3.14159" becomes "Distance: 3.14
                // miles"; an empty value stays empty.
                if (distance.isNotEmpty()) distance = "Distance: " + DecimalFormat("0.00").format(distance.toDouble()) + " miles"
                var createdAt = leak.optString("createdAt")
                try {
                    // Locale.ENGLISH keeps month names in English; "2020-05-01T10:30:00.000Z"
                    // becomes "May 1, 2020", and on a parse error createdAt keeps the raw string.
                    createdAt = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(createdAt)!!)
                } catch (e: Exception) {
                }
                // Tags become a list of strings, and the category icon is categoryPicLink +
                // image_name, or the link alone when the category is missing.
                post = PostDetailsModel(leak.optString("_id"), leak.optString("details"), image, user.optString("userFullName"),
                    picture(jsonObject, user), (0 until tags.length()).map { tags.optString(it) }, "", "",
                    leak.optString("likeCount"), leak.optString("likeStatus"), leak.optString("shareCount"), leak.optString("title"),
                    leak.optString("commentCount"), "", "", "", "", "", "", createdAt, video, imageThumb,
                    leak.optString("ownLeak"), distance,
                    jsonObject.optString("categoryPicLink") + (leak.optJSONObject("category")?.optString("image_name") ?: ""),
                    user.optString("_id"), videoThumb, "", leak.optString("anchorStatus"), leak.optString("leakType"))
                // leakFilesStatus defaults to "N" when absent; because it is a constructor
                // argument, each reload needs a new adapter.
                mAdapter = LeaksDetailsAdapter(this@LeaksDetailsActivity, postFAB, leak.optString("leakFilesStatus", "N"), listener)
                recyclerView.adapter = mAdapter
                mAdapter?.add(post!!)
                // Page 1 of the comments comes with the details, so the next comments request
                // after this asks for page 2.
                pageNumber = 1
                isLastPage = false
                addComments(jsonObject)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
                loading = false
                Toast.makeText(this@LeaksDetailsActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /* The next page of comments, with the loading row at the end while it comes. */
    private fun getMoreComments() {
        // The footer shows until the reply or failure removes it.
        mAdapter?.addLoadingFooter()
        // Asks for pageNumber + 1; pageNumber advances only when the reply is usable.
        RetrofitUtil.retrofit(Constant.BASE_URL).GetPostDetailsMore(accessToken(), leakId, pageNumber + 1).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mAdapter?.removeLoadingFooter()
                loading = false
                val jsonObject = parse(response)
                if (jsonObject == null) {
                    // An unusable reply ends paging for this load. A network failure does not, so
                    // the next scroll to the end tries the same page again.
                    isLastPage = true
                    return
                }
                // Advanced before the rows are added, so the next request asks for the page after
                // this one.
                pageNumber++
                addComments(jsonObject)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mAdapter?.removeLoadingFooter()
                loading = false
                Toast.makeText(this@LeaksDetailsActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /* Each comment is a row repeating the leak's fields with its own cmt* fields. */
    private fun addComments(jsonObject: JSONObject) {
        val comments = jsonObject.optJSONArray("comments") ?: JSONArray()
        // An empty page ends paging even though it adds no rows.
        if (comments.length() == 0) isLastPage = true
        for (i in 0 until comments.length()) {
            val comment = comments.optJSONObject(i)
            val user = comment.optJSONObject("userId") ?: JSONObject()
            // Each row repeats the leak's fields with this comment's values filled in;
            // cmtShareCount is always "0", and the picture follows the same rule as the leak
            // author's.
            mAdapter?.add(post!!.copy(cmtLeakersName = user.optString("userFullName"), commentMsg = comment.optString("commentMsg"),
                cmtLikeCount = comment.optString("likeCount"), cmtShareCount = "0", cmtProfilePicture = picture(jsonObject, user),
                cmtId = comment.optString("_id"), cmtLikeStatus = comment.optString("likeStatus"),
                cmtCreatedAt = comment.optString("createdAt"), cmtLeakersId = user.optString("_id")))
        }
    }

    private fun picture(jsonObject: JSONObject, user: JSONObject): String {
        val name = user.optString("profilePicture")
        // Returns an empty string when the user has no picture; otherwise it returns the reply's
        // profilePicLink followed by the file name.
        return if (name.isEmpty()) "" else jsonObject.optString("profilePicLink") + name
    }

    /* The reply's JSON on "success"; on "fail" each error is shown and null is returned. */
    private fun parse(response: Response<ResponseBody>): JSONObject? {
        // A non-2xx reply returns null without any toast.
        if (!response.isSuccessful) return null
        try {
            val jsonObject = JSONObject(response.body()!!.string())
            // Any status other than "success", "fail" included, shows each error msg as a toast
            // and returns null; a body that is not JSON prints a stack trace and also returns
            // null.
            if (jsonObject.optString("status") == "success") return jsonObject
            val errors = jsonObject.optJSONArray("errors") ?: JSONArray()
            for (i in 0 until errors.length()) {
                Toast.makeText(this, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
