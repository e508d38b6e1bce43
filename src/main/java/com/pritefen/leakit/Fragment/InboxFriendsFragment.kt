/*
 * Loads the signed-in user's chat inbox from the server and shows one row per chat partner in a
 * RecyclerView. onCreateView binds the views and reads the access token, then doMyStuff reads the
 * user id and calls getAllFriends for the "inbox" type at index "1". The asynchronous callback
 * parses the JSON into myLeakersList and attaches an InboxFriendsAdapter over it. On a network
 * failure or a "fail" status, mHandler posts mRunnable after five seconds, and mRunnable calls
 * doMyStuff again while retryCount allows.
 */
package com.pritefen.leakit.Fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.InboxFriendsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.InboxFriendsModel
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxFriendsFragment : Fragment() {
    private lateinit var friendsRecycleView: RecyclerView
    private var mProgressDialog: ProgressDialog? = null
    private var progressBar: ProgressBar? = null
    private var messageTextView: TextView? = null
    private var myLeaksList: ArrayList<LeaksModel>? = null
    private var accessToken: String = ""
    private var userId: String = ""
    var intent: Intent? = null
    var retryCount = 0
    /**
     * Holds the rows shown by the adapter. It is cleared and refilled on every successful response
     * that has chats.
     */
    var myLeakersList: MutableList<InboxFriendsModel> = ArrayList()

    var call: Call<ResponseBody>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_inbox_friends, container, false)
        arguments?.getInt(PAGE_NUM)
        friendsRecycleView = view.findViewById(R.id.friendsRecycleView) as RecyclerView
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar
        messageTextView = view.findViewById(R.id.messageTextView) as TextView
        // The token is read once per view creation, so every retry started from doMyStuff sends
        // this same token.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!
                .baseContext,
                Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        // This must run after the views above are bound, because the response callback writes to
        // friendsRecycleView, which is lateinit.
        doMyStuff()
        return view
    }

    private fun doMyStuff() {
        // The user id is reread on each call, including retries, and is used later to leave the
        // user's own entry out of each chat.
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,
                Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
        getAllFriends(accessToken, "inbox", "1")
    }

    /**
     * The request is enqueued, so this returns at once. Retrofit on Android delivers onFailure and
     * onResponse on the main thread, which lets them touch the views directly.
     */
    fun getAllFriends(accessToken: String, type: String, index: String) {

        RetrofitUtil.retrofit(Constant.BASE_URL)
                .GetInboxFriends(accessToken, type, index)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            RetrofitError.showErrorMessage(t)
                            // Schedules a retry in five seconds. Exceptions thrown here, for
                            // example by showing the error, are swallowed so the callback never
                            // crashes.
                            mHandler.postDelayed(mRunnable, 5000)
                        } catch (e: Exception) {

                        }
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // A non-2xx HTTP response falls through with no UI change and no retry
                        // scheduled.
                        if (response.isSuccessful) {
                            try {
                                // The body stream can be read only once, so the text is kept in
                                // result for both logging and parsing.
                                val result = response.body()!!.string()
                                Log.e("Response", result)
                                val jsonObject = JSONObject(result)
                                if (jsonObject.optString("status").equals("success")) {
                                    progressBar?.visibility = View.GONE
                                    val categoryArray = jsonObject.optJSONArray("chats")
                                    val profileLink = jsonObject.optString("profilePicLink")
                                    // A missing or empty "chats" array goes to the else branch,
                                    // which shows messageTextView and hides the list.
                                    if (categoryArray != null && categoryArray.length() > 0) {
                                        // Clearing before the loop keeps a repeated load from
                                        // appending duplicate rows.
                                        myLeakersList.clear()
                                        for (catArray in 0 until categoryArray.length()) {
                                            val inbox = categoryArray.optJSONObject(catArray)
                                            // The chat-level unread value is copied into every row
                                            // built from this chat.
                                            val unread = inbox.optString("unread")
                                            val usersArray = inbox.optJSONArray("users")
                                            val messagesArray = inbox.optJSONArray("messages")
                                            if (usersArray != null && usersArray.length() > 0) {
                                                // Each user in a chat becomes a row. Every row takes
                                                // its text, time, file type and sender from the
                                                // chat's first message, index 0. For example, a chat
                                                // with users [self, A] yields one row for A, because
                                                // the current user is skipped below.
                                                for (catarray in 0 until usersArray.length()) {
                                                    val mybands = usersArray.optJSONObject(catarray)
                                                    val messagesarray = messagesArray.optJSONObject(0)
                                                    val fileobjectObject:JSONObject? = messagesarray.optJSONObject("file")
                                                    val senderobjectObject:JSONObject? = messagesarray.optJSONObject("sender")
                                                    // Sender of the latest message
                                                    val senderId = senderobjectObject?.optString("_id")!!
                                                    // MIME type of the attached file, if any
                                                    val fileMimeType = if (fileobjectObject != null){fileobjectObject.optString("mimeType")} else {""}
                                                    val message = messagesarray.optString("message")
                                                    val createdAt = messagesarray.optString("createdAt")
                                                    val id = mybands.optString("_id")
                                                    val userFullName = mybands.optString("userFullName")
                                                    val profilePicture = mybands.optString("profilePicture")
                                                    // The id comparison ignores case.
                                                    if (!id.equals(userId, true)) {
                                                        // An empty picture, or the literal text "null" in
                                                        // any case, is stored as is. Any other value is
                                                        // prefixed with profileLink; for example, "pics/"
                                                        // plus "a.jpg" gives "pics/a.jpg".
                                                        if (profilePicture.equals("") || profilePicture.equals("null", true)) {
                                                            myLeakersList.add(InboxFriendsModel(id, userFullName, profilePicture,
                                                                    message, createdAt,unread,fileMimeType,senderId))
                                                        } else if (profilePicture != null && profilePicture.isNotEmpty()) {
                                                            myLeakersList.add(InboxFriendsModel(id, userFullName, "$profileLink$profilePicture",
                                                                    message, createdAt,unread,fileMimeType,senderId))
                                                        }


                                                    }
                                                }
                                            }
                                        }
                                        // The layout manager and a new adapter are set again on
                                        // every successful load with chats.
                                        friendsRecycleView.setHasFixedSize(true)
                                        friendsRecycleView.layoutManager = LinearLayoutManager(activity)
                                        val adapter = InboxFriendsAdapter(activity!!, "MyLeakersFragment",
                                                myLeakersList)
                                        progressBar?.visibility = View.GONE
                                        friendsRecycleView.adapter = adapter
                                    } else {
                                        if (messageTextView != null) {
                                            messageTextView?.visibility = View.VISIBLE
                                        }
                                        friendsRecycleView.visibility = View.GONE
                                        progressBar?.visibility = View.GONE
                                    }
                                } else if (jsonObject.optString("status").equals("fail")) {
                                    try {
                                        val category_json_array = jsonObject.optJSONArray("errors")
                                        // The retry is posted before the error loop. A missing
                                        // "errors" array, which throws inside the loop, is caught
                                        // below without cancelling the already scheduled retry.
                                        mHandler.postDelayed(mRunnable, 5000)
                                        for (i in 0 until category_json_array.length()) {
                                            val errors_object = category_json_array.optJSONObject(i)
                                            val id = errors_object.optString("msg")
                                            // Shows one long toast for each error's "msg" field.
                                            Toast.makeText(activity, id, Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                })
    }

    /**
     * Creates the dialog on first use and reuses it after that, so the message and indeterminate
     * flag are set only once.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }
        mProgressDialog!!.show()
    }

    /**
     * Does nothing if the dialog was never created or is already dismissed.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so mRunnable runs
     * on that thread.
     */
    var mHandler = android.os.Handler()
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            // Retries loading the friends list, at most 5 times
            if (retryCount < 5 && activity != null) {
                retryCount++
                doMyStuff()
            }
        }
    }

    companion object {
        val PAGE_NUM = "PAGE_NUM"

        /**
         * Stores the page number in the arguments Bundle under PAGE_NUM. Arguments survive
         * fragment re-creation, unlike constructor parameters.
         */
        fun newInstance(page: Int): InboxFriendsFragment {
            val fragment = InboxFriendsFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.setArguments(args)
            return fragment
        }

    }

}
