/*
 * Loads the signed-in user's inbox chats of type "other" from a Retrofit endpoint, parses the JSON
 * reply by hand and shows each chat partner in a RecyclerView through InboxFriendsAdapter.
 * onCreateView caches the access token from shared preferences, then doMyStuff refreshes the user
 * id and calls getAllFriends, whose callback rebuilds myLeakersList and attaches a new adapter. An
 * error HTTP status, a "fail" status or a network failure posts mRunnable on mHandler with a five
 * second delay, and the runnable calls doMyStuff again. The token must be cached before the first
 * doMyStuff call, because every request, including retries, reuses that field.
 */
package com.pritefen.leakit.Fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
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

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxOthersFragment : Fragment() {

    companion object {
        /**
         * Bundle key under which newInstance stores the page number in the fragment arguments.
         */
        val PAGE_NUM = "PAGE_NUM"
        /**
         * Builds the fragment with the page number in its arguments bundle, so the value is
         * restored by the framework when the fragment is recreated.
         */
        fun newInstance(page: Int): InboxOthersFragment {
            val fragment = InboxOthersFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.arguments = args
            return fragment
        }
    }

    private var myLeaksList: ArrayList<LeaksModel>? = null
    private lateinit var friendsRecycleView: RecyclerView
    private var progressBar: ProgressBar? = null
    private var messageTextView: TextView? = null

    /**
     * Created lazily by showProgressDialog and reused on later calls.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Cleared and refilled on each successful response with a non-empty chats array, then passed
     * to the new adapter.
     */
    var myLeakersList: MutableList<InboxFriendsModel> = ArrayList<InboxFriendsModel>()

    /**
     * Set once in onCreateView; retries from mRunnable send this same cached token.
     */
    private var accessToken: String = ""
    /**
     * Re-read from shared preferences on every doMyStuff call and used in the response parser to
     * leave the logged-in user out of the list.
     */
    private var userId: String = ""
    var retryCount: Int = 0
    var call: Call<ResponseBody>? = null
    var mHandler = Handler()

    var mRunnable: Runnable = object : Runnable {
        // The isAdded check keeps a delayed retry from running after the fragment is detached,
        // since doMyStuff dereferences activity with a non-null assertion.
        override fun run() {
            // retryCount is never reset in this class, so across the fragment's lifetime at most
            // five delayed retries run, whether they come from "fail" responses, error statuses
            // or network failures.
            if (retryCount < 5 && isAdded) {
                retryCount++
                //Call api after waiting for 5 seconds
                doMyStuff()
            }
        }
    }

    /**
     * Always requests type "other" with index "1", so retries repeat the same first-page request.
     */
    private fun doMyStuff() {
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS,
                Constant.LOGIN_SHARE_USER_ID!!)

        //Call the API
        getAllFriends(accessToken, "other", "1")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_inbox_friends, container, false)
        arguments?.getInt(PAGE_NUM)

        friendsRecycleView = root.findViewById<View>(R.id.friendsRecycleView) as RecyclerView
        progressBar = root.findViewById<View>(R.id.progressBar) as ProgressBar
        messageTextView = root.findViewById<View>(R.id.messageTextView) as TextView

        //Get Access Token from shared preference
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS,
                Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        //Call Api's here
        doMyStuff()
        return root
    }

    /**
     * Removes any retry still waiting on the handler, so no retry runs after the view is torn
     * down.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacks(mRunnable)
        super.onDestroyView()
    }

    var intent: Intent? = null

    /**
     * Sends the request asynchronously; the results are applied only inside the callback, which
     * updates the views and the shared list.
     */
    fun getAllFriends(accessToken: String, type: String, index: String) {

        val apiCall = RetrofitUtil.retrofit(Constant.BASE_URL)
        apiCall.GetInboxFriends(accessToken, type, index).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx response schedules a retry and the progress bar stays visible.
                if (response.isSuccessful) {

                    try {
                        // The body stream can be read only once, so the whole reply is turned into
                        // a string before parsing.
                        val responseData: String = response.body()!!.string()
                        Log.e("Response", responseData)
                        val mainObject = JSONObject(responseData)
                        // Only "success" and "fail" are handled; any other status neither retries
                        // nor hides the progress bar.
                        if (mainObject.optString("status").equals("success")) {
                            progressBar?.visibility = View.GONE

                            val friendsArray: JSONArray? = mainObject.optJSONArray("chats")
                            val profilePicLink = mainObject.optString("profilePicLink")
                            // A missing or empty chats array goes to the else branch below, which
                            // shows the message text instead of the list.
                            if (friendsArray != null && friendsArray.length() > 0) {

                                myLeakersList.clear()
                                for (i in 0 until friendsArray.length()) {
                                    val obj = friendsArray.optJSONObject(i)
                                    // Each chat holds a users array, a messages array and an
                                    // unread count; one list entry is added per user of a chat,
                                    // excluding the logged-in user.
                                    val users = obj.optJSONArray("users")
                                    val messages = obj.optJSONArray("messages")
                                    // optInt returns 0 when "unread" is missing, so such a chat
                                    // shows a count of "0".
                                    val unReadMessageCount = obj.optInt("unread")
                                    if (users != null && users.length() > 0) {
                                        for (j in 0 until users.length()) {
                                            val user = users.optJSONObject(j)
                                            // The element at index 0 of messages supplies the
                                            // preview text, sender id, file type and timestamp for
                                            // every user of this chat.
                                            val lastMessage = messages?.optJSONObject(0)
                                            // An empty messages array shows the message text, but
                                            // the list itself stays visible.
                                            if (messages != null && messages.length() == 0)
                                                messageTextView?.visibility = View.VISIBLE

                                            // Without a message object, the text, timestamp and
                                            // sender id all fall back to empty strings, and
                                            // fileType stays empty unless a file object exists.
                                            val message = lastMessage?.optString("message") ?: ""
                                            val file = lastMessage?.optJSONObject("file")
                                            val lastMessageSender = lastMessage?.optJSONObject("sender")
                                            val lastMessageSenderId = lastMessageSender?.optString("_id") ?: ""
                                            var fileType =""
                                            if (file!=null)
                                                 fileType = file.optString("mimeType")
                                            val lastMessageSentAt = lastMessage?.optString("createdAt") ?: ""


                                            val userId = user.optString("_id")
                                            val userFullName = user.optString("userFullName")
                                            val profilePicture = user.optString("profilePicture")

                                            //Skip the logged-in user
                                            if (!userId.equals(this@InboxOthersFragment.userId, true)) {

                                                // A real picture name gets the server's link prefix,
                                                // for example "base/" plus "a.jpg" becomes
                                                // "base/a.jpg"; an empty value or "null" goes to the
                                                // else branch unchanged.
                                                if (!profilePicture.equals("")
                                                    && !profilePicture.equals("null", true)
                                                ) {
                                                    if (profilePicture!=null && profilePicture.count() > 0) {
                                                        myLeakersList.add(
                                                                InboxFriendsModel(userId!!,
                                                                        userFullName!!,
                                                                        profilePicLink + profilePicture,
                                                                        message!!,
                                                                        lastMessageSentAt!!,
                                                                        unReadMessageCount.toString(),
                                                                        fileType,
                                                                        lastMessageSenderId!!)
                                                        )
                                                    }
                                                } else {
                                                    // Here profilePicture is empty or the text "null" in
                                                    // any case, and it is stored as received without the
                                                    // link prefix.
                                                    myLeakersList.add(
                                                            InboxFriendsModel(
                                                                    userId!!,
                                                                    userFullName!!,
                                                                    profilePicture!!,
                                                                    message!!,
                                                                    lastMessageSentAt!!,
                                                                    unReadMessageCount.toString(),
                                                                    fileType,
                                                                    lastMessageSenderId!!)
                                                    )
                                                }
                                            }
                                        }

                                    }

                                }

                                // The layout manager and adapter are replaced on every successful
                                // load rather than reused.
                                friendsRecycleView?.setHasFixedSize(true)
                                friendsRecycleView?.layoutManager =
                                        LinearLayoutManager(activity)

                                // The string "MyLeakersFragment" is passed as the adapter's second
                                // argument together with the shared list.
                                val myLeaksAdapter =
                                        InboxFriendsAdapter(
                                            activity!!,
                                            "MyLeakersFragment",
                                            myLeakersList
                                        )
                                //Hide the progress bar
                                progressBar?.visibility = View.GONE

                                friendsRecycleView?.adapter = myLeaksAdapter
                            } else {
                                messageTextView?.visibility = View.VISIBLE
                                friendsRecycleView?.visibility = View.GONE

                                //Hide the progress bar
                                progressBar?.visibility = View.GONE

                            }
                        } else if (mainObject.optString("status").equals("fail")) {
                            try {
                                val errorsArray = mainObject.optJSONArray("errors")
                                // The retry is scheduled before the errors are read, so it still
                                // runs if the errors array is missing and the loop below throws.
                                mHandler.postDelayed(mRunnable, 5000L)

                                // A missing errors array makes this assertion throw, which the
                                // generic catch below swallows; otherwise every error's "msg" is
                                // shown as a long toast.
                                for (i in 0 until errorsArray!!.length()) {
                                    val eachObject: JSONObject = errorsArray.optJSONObject(i)
                                    val errorMessage = eachObject.optString("msg")
                                    Toast.makeText(
                                        activity,
                                        errorMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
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
                } else {
                    // A non-2xx reply leaves the progress bar visible and schedules another
                    // attempt in five seconds.
                    mHandler.postDelayed(mRunnable, 5000L)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    // If showErrorMessage throws, the retry on the next line is skipped and the
                    // exception is silently swallowed.
                    RetrofitError.showErrorMessage(t)
                    mHandler.postDelayed(mRunnable, 5000L)
                } catch (e: Exception) {

                }
            }
        })
    }
    /**
     * Creates the indeterminate loading dialog only on the first call and shows the same instance
     * each time.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.setIndeterminate(true)
        }

        mProgressDialog!!.show()
    }

    /**
     * Dismisses the dialog only when it exists and is currently showing, so calling this first or
     * twice does nothing.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }
}
