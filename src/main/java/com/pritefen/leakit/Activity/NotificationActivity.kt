/*
 * Shows the user's notifications in a list filled page by page from GetNotificationList. onCreate
 * builds the list over notificationList and requests page 1. The scroll listener asks for
 * pageNumber + 1 once the last row is visible, and onRestart asks for page 1 again. Three fields
 * gate the scroll listener: loading blocks a second request while one runs, isLastPage stops
 * paging after an empty page, and pageNumber moves forward only on a successful response. Page 1
 * replaces the whole list, while any other page appends to it.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.NotificationAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.NotificationModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's notifications, newest first, page by page from GetNotificationList. A tap (in
 * NotificationAdapter) marks the row read and opens the leak or the leaker.
 */
class NotificationActivity : BaseActivity() {
    private val notificationList = ArrayList<NotificationModel>()
    private var mAdapter: NotificationAdapter? = null
    /**
     * The last page that loaded successfully. A failed request leaves it unchanged, so the same
     * page is asked for again on the next scroll.
     */
    private var pageNumber = 1
    private var loading = false
    private var isLastPage = false
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.backTextView).setOnClickListener { finish() }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)

        val recyclerView = findViewById<RecyclerView>(R.id.notificationRecyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        mAdapter = NotificationAdapter(this, notificationList, object : NotificationAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
            }
        })
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 20 rows, the next page is requested once position 19 is visible
                // during a downward scroll, provided no request is running and no empty page has
                // been seen.
                if (dy > 0 && !loading && !isLastPage && layoutManager.findLastVisibleItemPosition() >= notificationList.size - 1) {
                    getNotifications(pageNumber + 1)
                }
            }
        })
        getNotifications(1)
    }

    // Back from a leak or a leaker: the rows read meanwhile lose their unread colour.
    override fun onRestart() {
        super.onRestart()
        getNotifications(1)
    }

    private fun getNotifications(index: Int) {
        // Set before the request so that scroll events during it send nothing; both callbacks
        // clear it.
        loading = true
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).GetNotificationList(accessToken(), index).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                loading = false
                // A non-2xx response only hides the spinner; the list, pageNumber and isLastPage
                // stay as they were.
                if (!response.isSuccessful) return
                try {
                    val jsonObject = JSONObject(response.body()!!.string())
                    if (jsonObject.optString("status") == "fail") {
                        val errors = jsonObject.optJSONArray("errors") ?: JSONArray()
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@NotificationActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                        return
                    }
                    // Clearing only here, after a usable response, keeps the old rows on screen if
                    // the reload fails.
                    if (index == 1) notificationList.clear()
                    pageNumber = index
                    val notifications = jsonObject.optJSONArray("notifications") ?: JSONArray()
                    // Any empty page stops paging until a page-1 reload brings rows again.
                    isLastPage = notifications.length() == 0
                    for (i in 0 until notifications.length()) {
                        val notification = notifications.optJSONObject(i)
                        val sender = notification.optJSONObject("sender") ?: JSONObject()
                        val picture = sender.optString("profilePicture")
                        var leakImg = ""
                        // The row picture is the first leak file's thumbnail prefixed with
                        // leakFileThumbLink. With no leak, no files or an empty thumbnail, it
                        // stays "".
                        val files = notification.optJSONObject("leak")?.optJSONArray("leakFiles") ?: JSONArray()
                        if (files.length() > 0 && files.optJSONObject(0).optString("thumbnail").isNotEmpty()) {
                            leakImg = jsonObject.optString("leakFileThumbLink") + files.optJSONObject(0).optString("thumbnail")
                        }
                        // The sender's picture gets the profilePicLink prefix only when the file
                        // name is non-empty, so rows without a photo carry "" rather than the bare
                        // prefix.
                        notificationList.add(NotificationModel(notification.optString("_id"), notification.optString("category"),
                            notification.optString("leakId"), sender.optString("_id"),
                            if (picture.isEmpty()) "" else jsonObject.optString("profilePicLink") + picture,
                            notification.optString("createdAt"), notification.optString("msg"), sender.optString("userFullName"),
                            leakImg, notification.optString("readStatus")))
                    }
                    mAdapter?.notifyDataSetChanged()
                    messageTextView.visibility = if (notificationList.isEmpty()) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                loading = false
                Toast.makeText(this@NotificationActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
