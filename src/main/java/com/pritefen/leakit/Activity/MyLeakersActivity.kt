/*
 * Shows the users the signed-in user follows as a list that grows one page at a time from
 * GetMyLeakers. onCreate attaches MyLeakersAdapter to leakersList and asks for page 1. Each
 * successful response appends its users and re-arms the scroll listener, and the next downward
 * scroll then asks for the following page. pageNumber and loading are shared between the scroll
 * listener and the response callback.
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

import com.pritefen.leakit.Adapter.MyLeakersAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.LeakerLeakersModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The leakers the user follows (GetMyLeakers), page by page.
 */
class MyLeakersActivity : BaseActivity() {

    private val leakersList: MutableList<LeakerLeakersModel> = ArrayList()
    private lateinit var mAdapter: MyLeakersAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    /**
     * The last page requested; it is set when a request starts, not when it succeeds.
     */
    private var pageNumber = 1
    /**
     * True only after a page came back with at least one user. It means another page may be
     * fetched, not that a request is running.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_leakers)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)

        val recyclerView = findViewById<RecyclerView>(R.id.leakersRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyLeakersAdapter(this, "MyLeakersActivity", leakersList)
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Clearing the flag before the call stops later scroll events from sending the
                // same page again while it is in flight. Example: page 1 brings 10 users, so
                // loading becomes true and the first scroll down asks for page 2. If page 2 is
                // empty, loading stays false and no more pages are fetched.
                if (dy > 0 && loading) {
                    loading = false
                    getMyLeakers(pageNumber + 1)
                }
            }
        })

        getMyLeakers(1)
    }

    fun getMyLeakers(page: Int) {
        pageNumber = page
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).GetMyLeakers(accessToken(), page).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                try {
                    // A missing body, unparsable JSON or a missing users array throws here and is
                    // caught below, leaving the list unchanged.
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val users = json.optJSONArray("users")
                        val profilePicLink = json.optString("profilePicLink")
                        for (i in 0 until users.length()) {
                            val user = users.optJSONObject(i)
                            val picture = user.optString("profilePicture")
                            // Rows are only appended, never cleared, so the list holds every page
                            // received so far, in order.
                            leakersList.add(LeakerLeakersModel(user.optString("_id"), user.optString("userFullName"),
                                    if (picture.isEmpty()) "" else profilePicLink + picture, user.optString("followStatus")))
                        }
                        mAdapter.notifyDataSetChanged()
                        // loading stays false after a fail status or a network failure, so further
                        // scrolling fetches nothing more.
                        loading = users.length() > 0
                        // The empty message appears only when no page so far has brought any user.
                        messageTextView.visibility = if (leakersList.isEmpty()) View.VISIBLE else View.GONE
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@MyLeakersActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@MyLeakersActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
