/*
 * Each edit of the search box resets the results and, when the keyword is not empty, calls
 * searchUsers(1); scrolling to the end of the list asks for the next page. The call field holds
 * the one request in flight. It blocks further page requests, lets a new keyword cancel the old
 * request, and lets replies from a replaced request be recognised and dropped. A successful reply
 * stores its page number and size in page and mPaperlength, which the scroll listener reads.
 * Tapping a row passes that user to LeakersDetailsActivity through shared preferences.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.pritefen.leakit.Adapter.GlobalUserSearchAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.GlobalUserSearchModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Searches all users by name as the user types, page by page; a row opens that leaker's details.
 */
class GlobalUserSearchActivity : BaseActivity() {
    /**
     * Holds every page for the current keyword, in order; the adapter reads this same list, and
     * afterTextChanged empties it.
     */
    private val usersList = ArrayList<GlobalUserSearchModel>()
    private lateinit var adapter: GlobalUserSearchAdapter
    private lateinit var messageTextView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * The trimmed text of the search box; every request of the current search sends it.
     */
    private var keyword = ""
    /**
     * The last page that came back successfully; only onResponse sets it, so a failed page is
     * requested again on the next scroll to the end.
     */
    private var page = 1
    /**
     * The number of users in the last page received. It is 0 both before the first reply and after
     * an empty page, and either way the scroll listener stops paging.
     */
    private var mPaperlength = 0
    /**
     * Not null while a request is in flight; it is cleared by that request's own reply or failure,
     * or by a new keyword.
     */
    private var call: Call<ResponseBody>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_user_search)
        val backTextView = findViewById<TextView>(R.id.backTextView)
        backTextView.text = if (intent.getStringExtra("GoBack") == "Map") "Map" else "Back"
        backTextView.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        messageTextView = findViewById(R.id.messageTextView)
        progressBar = findViewById(R.id.progressBar)

        adapter = GlobalUserSearchAdapter(this, usersList)
        val searchListView = findViewById<ListView>(R.id.searchListView)
        searchListView.adapter = adapter
        searchListView.setOnItemClickListener { _, _, position, _ -> openLeaker(adapter.getItem(position)) }
        searchListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The next page is asked for at the end of the list, while the last page was not empty.
                if (call == null && mPaperlength != 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    searchUsers(page + 1)
                }
            }
        })

        findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Runs on every change to the text, so each keystroke starts a new search: typing "ab"
            // searches for "a", then cancels that search and searches for "ab".
            override fun afterTextChanged(s: Editable) {
                keyword = s.toString().trim()
                // Retrofit reports a cancelled call to onFailure; because call is cleared on the
                // next line, that callback sees a different call and returns without a toast.
                call?.cancel()
                call = null
                usersList.clear()
                adapter.notifyDataSetChanged()
                // Zero blocks paging until page 1 for the new keyword has answered.
                mPaperlength = 0
                messageTextView.visibility = View.GONE
                // An empty box leaves the list empty and sends no request; the empty message stays
                // hidden.
                if (keyword.isNotEmpty()) searchUsers(1)
            }
        })
    }

    fun searchUsers(index: Int) {
        progressBar.visibility = View.VISIBLE
        // index goes out as a string; page changes only when the reply succeeds.
        val newCall = RetrofitUtil.retrofit(Constant.BASE_URL).GetGlobalSearchUser(accessToken(), keyword, index.toString())
        call = newCall
        newCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A reply to a search that a newer keyword replaced is dropped.
                if (call != this@GlobalUserSearchActivity.call) return
                this@GlobalUserSearchActivity.call = null
                progressBar.visibility = View.GONE
                // A non-2xx reply only clears call and the spinner. page and mPaperlength keep
                // their values, so the scroll listener can ask for the same next page again.
                if (response.isSuccessful) {
                    try {
                        val s = response.body()!!.string()
                        Log.e("Response", s)
                        val jsonObject = JSONObject(s)
                        if (jsonObject.optString("status").equals("success")) {
                            val users = jsonObject.optJSONArray("users")
                            val profilePicLink = jsonObject.optString("profilePicLink")
                            page = index
                            // A missing users array counts as an empty page. For example, page 2
                            // with 0 users sets mPaperlength to 0, and the end-of-list check then
                            // sends nothing more for this keyword.
                            mPaperlength = users?.length() ?: 0
                            for (i in 0 until mPaperlength) {
                                val user = users!!.optJSONObject(i)
                                val picture = user.optString("profilePicture")
                                // The text "null" is treated like a missing picture, so the model
                                // gets a null image rather than the link with "null" appended.
                                usersList.add(GlobalUserSearchModel(user.optString("_id"), user.optString("userFullName"),
                                        if (picture.isEmpty() || picture.equals("null", true)) null else profilePicLink + picture,
                                        user.optString("followStatus")))
                            }
                            adapter.notifyDataSetChanged()
                            // Because rows build up across pages, the message shows only when no
                            // page has returned any users.
                            messageTextView.visibility = if (usersList.isEmpty()) View.VISIBLE else View.GONE
                        } else if (jsonObject.optString("status").equals("fail")) {
                            val errors = jsonObject.optJSONArray("errors")
                            for (i in 0 until (errors?.length() ?: 0)) {
                                Toast.makeText(this@GlobalUserSearchActivity, errors!!.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (call != this@GlobalUserSearchActivity.call) return
                this@GlobalUserSearchActivity.call = null
                progressBar.visibility = View.GONE
                Toast.makeText(this@GlobalUserSearchActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The leaker details screen reads the chosen user from LEAKERS_DETAILS_SHARE.
     */
    private fun openLeaker(user: GlobalUserSearchModel) {
        // All four values are written before startActivity, so they are in place when the details
        // screen starts; a null image is stored as an empty string.
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, user.title)
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, user.image ?: "")
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, user.id)
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, user.followStatus)
        startActivity(Intent(this, LeakersDetailsActivity::class.java))
    }
}
