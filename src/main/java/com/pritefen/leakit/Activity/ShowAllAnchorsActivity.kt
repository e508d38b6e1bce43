/*
 * Lists the user's anchored leaks page by page. onCreate wires the list and adapter, then
 * getAnchors(1) loads the first page, and each answer is appended to anchorsList. loading acts as
 * a gate between scrolling and loading. A page that returned anchors sets it, and the next
 * downward scroll clears it and requests pageNumber + 1, so only one request goes out per returned
 * page. The adapter's button callback removes an unanchored entry and shows the empty message once
 * the list runs out.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.AnchorsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.AnchorsModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.SimpleDateFormat

/**
 * The user's anchors (GetAnchors), page by page, each with rename and unanchor.
 */
class ShowAllAnchorsActivity : BaseActivity() {

    /**
     * The same list object is handed to AnchorsAdapter, so adding to or removing from it here
     * changes what the adapter shows.
     */
    private val anchorsList: MutableList<AnchorsModel> = ArrayList()
    private lateinit var mAdapter: AnchorsAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    /**
     * The page last requested. It is set before the answer arrives, and the next scroll asks for
     * the page after it.
     */
    private var pageNumber = 1
    /**
     * Starts false, so no scroll loads anything before the first page answers. It is true only
     * after a page with at least one anchor arrives.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_anchors)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)

        val recyclerView = findViewById<RecyclerView>(R.id.anchorsRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = AnchorsAdapter(this, anchorsList, object : AnchorsAdapter.BtnClickListener {
            // An unanchored leak leaves the list.
            override fun onBtnClick(position: Int) {
                // notifyDataSetChanged redraws the whole list after the removal.
                anchorsList.removeAt(position)
                mAdapter.notifyDataSetChanged()
                if (anchorsList.isEmpty()) messageTextView.visibility = View.VISIBLE
            }
        })
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any downward scroll, not only reaching the bottom, triggers the next page once
                // loading is set. Clearing the flag first stops repeated scroll events from
                // sending duplicate requests.
                if (dy > 0 && loading) {
                    loading = false
                    getAnchors(pageNumber + 1)
                }
            }
        })
        getAnchors(1)
    }

    fun getAnchors(page: Int) {
        pageNumber = page
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).GetAnchors(accessToken(), page).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                try {
                    // A null body throws here and is caught below, which leaves the list and
                    // loading unchanged.
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val anchors = json.optJSONArray("userAnchors")
                        val leakFileLink = json.optString("leakFileLink")
                        val leakFileThumbLink = json.optString("leakFileThumbLink")
                        val categoryPicLink = json.optString("categoryPicLink")
                        for (i in 0 until anchors.length()) {
                            val anchor = anchors.optJSONObject(i)
                            val leak = anchor.optJSONObject("leakId")
                            // The last image or video of the leak is shown; a video shows its thumbnail.
                            var image = ""
                            var thumbnail = ""
                            val files = leak.optJSONArray("leakFiles")
                            for (j in 0 until (files?.length() ?: 0)) {
                                val file = files.optJSONObject(j)
                                // Each file overwrites both values, so the last file wins. For
                                // example, files [image a.jpg, video b.mp4 with thumbnail b.png]
                                // give image and thumbnail both equal to leakFileThumbLink +
                                // b.png.
                                thumbnail = leakFileThumbLink + file.optString("thumbnail")
                                image = if (file.optString("mimeType").contains("image", true)) leakFileLink + file.optString("name") else thumbnail
                            }
                            // createdAt is parsed in yyyy-MM-dd'T'HH:mm:ss form, then shown as MMM
                            // d, yyyy. A value that fails to parse throws, and the catch drops the
                            // rest of that page.
                            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(leak.optString("createdAt"))
                            // The fourth argument is always empty. With no category object, the
                            // category picture becomes categoryPicLink followed by the text null.
                            anchorsList.add(AnchorsModel(leak.optString("_id"), anchor.optString("name"), leak.optString("details"), "",
                                    image, SimpleDateFormat("MMM d, yyyy").format(date), anchor.optString("_id"), anchor.optString("ownAnchor"),
                                    thumbnail, anchor.optJSONObject("user")?.optString("userFullName"),
                                    categoryPicLink + leak.optJSONObject("category")?.optString("image_name"), leak.optString("likeStatus")))
                        }
                        mAdapter.notifyDataSetChanged()
                        // An empty page leaves loading false, which ends paging for good.
                        loading = anchors.length() > 0
                        // The empty message shows only when nothing is loaded at all.
                        messageTextView.visibility = if (anchorsList.isEmpty()) View.VISIBLE else View.GONE
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@ShowAllAnchorsActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                // The page is not added and loading stays false, so further scrolling requests
                // nothing more.
                Toast.makeText(this@ShowAllAnchorsActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
