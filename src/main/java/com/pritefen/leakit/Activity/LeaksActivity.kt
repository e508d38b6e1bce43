/*
 * Lists the user's own leaks by appending each UserLeaks page to leaksList, the list LeaksAdapter
 * also holds. The loading flag controls paging: a non-empty page sets it, and the next downward
 * scroll clears it and asks for pageNumber + 1. A local broadcast of "leak-update", "edit-leak" or
 * "local_leak" empties the list and reloads from page 1; the receiver is registered in onCreate
 * and unregistered in onDestroy. Each leak's image, thumbnail, date and category icon are built
 * from the base links in the reply.
 */
package com.pritefen.leakit.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.LeaksAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.SimpleDateFormat

/**
 * The user's own leaks (UserLeaks), page by page, each with edit and delete. Reloads when a leak
 * is edited or deleted elsewhere.
 */
class LeaksActivity : BaseActivity() {

    /**
     * The adapter holds this same list. getLeaks fills it, the reload receiver empties it, and the
     * delete callback removes from it.
     */
    private val leaksList: MutableList<LeaksModel> = ArrayList()
    private lateinit var mAdapter: LeaksAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    private var pageNumber = 1
    /**
     * True only after a page with at least one leak, and reset before the next request, so one
     * scroll gesture sends one request.
     */
    private var loading = false

    /**
     * All three registered actions lead to the same full reload.
     */
    private val leakReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Clearing before getLeaks(1) keeps page 1 from being added after the rows already
            // shown.
            leaksList.clear()
            mAdapter.notifyDataSetChanged()
            getLeaks(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaks)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)

        val recyclerView = findViewById<RecyclerView>(R.id.leaksRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = LeaksAdapter(this, leaksList, "LeaksActivity", object : LeaksAdapter.BtnClickListener {
            // A deleted leak leaves the list.
            override fun onBtnClick(position: Int) {
                // position indexes the same list the adapter shows, so removing it here keeps the
                // two in step.
                leaksList.removeAt(position)
                mAdapter.notifyDataSetChanged()
                if (leaksList.isEmpty()) messageTextView.visibility = View.VISIBLE
            }
        })
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any downward scroll qualifies, not only reaching the bottom of the list.
                if (dy > 0 && loading) {
                    loading = false
                    getLeaks(pageNumber + 1)
                }
            }
        })

        val filter = IntentFilter("leak-update")
        filter.addAction("edit-leak")
        filter.addAction("local_leak")
        // Registered only after mAdapter is assigned, because the receiver uses it; the unregister
        // in onDestroy keeps it from outliving the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(leakReceiver, filter)
        getLeaks(1)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(leakReceiver)
        super.onDestroy()
    }

    fun getLeaks(page: Int) {
        // Stored when the request is sent, so the next scroll requests the page after this one.
        pageNumber = page
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).UserLeaks(accessToken(), page).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                try {
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val leaks = json.optJSONArray("userLeaks")
                        val leakFileLink = json.optString("leakFileLink")
                        val leakFileThumbLink = json.optString("leakFileThumbLink")
                        val categoryPicLink = json.optString("categoryPicLink")
                        for (i in 0 until leaks.length()) {
                            val leak = leaks.optJSONObject(i)
                            // The first image is shown; a video shows its thumbnail.
                            var image = ""
                            var thumbnail = ""
                            val files = leak.optJSONArray("leakFiles")
                            for (j in 0 until (files?.length() ?: 0)) {
                                val file = files.optJSONObject(j)
                                // Each file sets thumbnail, so it ends as the thumbnail of the
                                // image chosen, or of the last file when none is an image. For
                                // files [video, image], image first takes the video's thumbnail,
                                // then the image's full link, and the loop breaks.
                                thumbnail = leakFileThumbLink + file.optString("thumbnail")
                                if (file.optString("mimeType").contains("image", true)) {
                                    image = leakFileLink + file.optString("name")
                                    break
                                }
                                // A file that is not an image leaves image at its thumbnail until
                                // a later image file replaces it.
                                image = thumbnail
                            }
                            // DateFormat.parse reads from the start and ignores trailing text, so
                            // "2020-05-01T10:30:00.000Z" parses and shows as "May 1, 2020". A
                            // value it cannot read throws, which ends this reply's handling in the
                            // catch below.
                            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(leak.optString("createdAt"))
                            // The empty strings are passed as they stand, and the category icon is
                            // categoryPicLink followed by the category's image_name.
                            leaksList.add(LeaksModel(leak.optString("_id"), "", leak.optString("title"), image,
                                    leak.optJSONObject("userId")?.optString("userFullName"), leak.optString("details"),
                                    SimpleDateFormat("MMM d, yyyy").format(date), leak.optString("ownLeak"),
                                    leak.optString("likeStatus"), leak.optString("anchorStatus"), thumbnail,
                                    categoryPicLink + leak.optJSONObject("category")?.optString("image_name"), ""))
                        }
                        mAdapter.notifyDataSetChanged()
                        // An empty page ends paging: loading stays false, so later scrolls send
                        // nothing.
                        loading = leaks.length() > 0
                        messageTextView.visibility = if (leaksList.isEmpty()) View.VISIBLE else View.GONE
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@LeaksActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // A parse error only prints a stack trace; the spinner is already hidden.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@LeaksActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
