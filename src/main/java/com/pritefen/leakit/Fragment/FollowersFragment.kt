/*
 * Shows a paged list of followers in a RecyclerView, loaded from the server through Retrofit.
 * onCreateView reads the access token, last location and saved search settings from shared
 * preferences, wires up the views and a scroll listener, and requests page 1. getAllFollowers
 * parses each JSON response, appends FollowersModel entries to myFollowersList and refreshes the
 * adapter. The scroll listener and the response callbacks share the fields loading, pageNumber and
 * mPaperlength, and together these decide whether the next page may be requested.
 */
package com.pritefen.leakit.Fragment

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

import com.pritefen.leakit.Adapter.FollowersAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.FollowersModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.DecimalFormat
import java.util.HashSet
import java.util.LinkedHashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowersFragment : Fragment() {

    private var mRecyclerView: RecyclerView? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    private var messageTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Number of followers in the latest successful response, taken from the followers array
     * length. While it is zero, scrolling requests nothing more.
     */
    private var mPaperlength: Int = 0
    private var pastVisiblesItems: Int = 0
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var accessToken: String? = null
    private var selectedCategoryId: String? = null
    private var lastLat: String? = null
    private var lastLng: String? = null
    /**
     * Assigned in onCreateView before any request is made. An empty stored value becomes "25".
     */
    private lateinit var selectedRadius: String
    /**
     * Passed on with !!, so a null value here throws a NullPointerException when a request is
     * built.
     */
    private var searchKeyword: String? = null


    /**
     * Wraps myFollowersList itself, so a change to that list shows on screen only after a
     * notifyDataSetChanged call.
     */
    private var mAdapter: FollowersAdapter? = null
    var myFollowersList = mutableListOf<FollowersModel>()
    /**
     * Scratch set used only to rebuild myFollowersList without duplicates after each page.
     */
    var hashSet: HashSet<FollowersModel> = LinkedHashSet<FollowersModel>()
    /**
     * Gate for paging. It is cleared as a request is sent and set again only when a non-empty page
     * arrives or the HTTP call fails with an error code. An empty page, a "fail" status or a
     * network failure leaves it false, which stops further paging.
     */
    private var loading: Boolean = true
    /**
     * One-based page index. getAllFollowers reads it from this field when it builds the call,
     * rather than taking it as a parameter.
     */
    private var pageNumber: Int = 1
    private var limit: Int = 5

    /**
     * Cleared by the first request that scrolling triggers. Both branches that test it hide the
     * progress bar.
     */
    private var isFirstTime: Boolean = true


    /**
     * Reads the stored parameters, sets up the list and scroll paging, then clears the list and
     * fetches page 1. The !! on activity means the fragment must be attached when this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_followers, container, false)

        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)

        // using shared preference for percist search parameter.
        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)


        // Empty stored values are normalised here. Radius gets a default, while lat, lng and
        // category become null so the ?: fallbacks at request time apply, for example "0.0" for
        // each coordinate.
        if (("").equals(selectedRadius))
            selectedRadius = "25"

        if (("").equals(lastLat)) { lastLat = null }
        if (("").equals(lastLng)) { lastLng = null }

        if (("").equals(selectedCategoryId))
            selectedCategoryId = null


        // The casts throw if the layout lacks these ids or they are of another view type.
        mRecyclerView       = view.findViewById<View>(R.id.followersRecycleView) as RecyclerView
        messageTextView     = view.findViewById<View>(R.id.followerMessage) as TextView
        progressBar         = view.findViewById<View>(R.id.followerProgressBar) as ProgressBar

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)
        // Handles paging on scroll. No scroll position is checked, so any downward scroll while
        // the gate is open requests the next page.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls (dy > 0) can page. Upward or horizontal movement is
                // ignored.
                if (dy > 0) {
                    if (loading == true && mPaperlength != 0) {

                        // Closing the gate before the asynchronous call stops the stream of
                        // onScrolled events during the request from sending the same page twice.
                        loading = false
                        // For example, after page 1 loads, the first downward scroll sends page 2.
                        pageNumber++
                        isFirstTime = false

                        try {
                            progressBar?.visibility = View.VISIBLE
                            getAllFollowers(accessToken!!, selectedCategoryId ?: "5ae319fde68aefa529df740f", selectedRadius ?: "25", lastLat ?: "0.0", lastLng ?: "0.0", searchKeyword!!)

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The adapter receives the same list instance that the callbacks later fill.
        mAdapter = FollowersAdapter(activity!!, myFollowersList)
        mRecyclerView!!.adapter = mAdapter

        try {
            // Resetting the list and page here means each new view starts from page 1 with no
            // stale rows.
            myFollowersList.clear()
            mAdapter?.notifyDataSetChanged()

            pageNumber = 1
            getAllFollowers(accessToken!!, selectedCategoryId ?: "5ae319fde68aefa529df740f", selectedRadius ?: "25", lastLat ?: "0.0", lastLng ?: "0.0", searchKeyword!!)

        } catch (e: IOException) {
            e.printStackTrace()

        }

        return view
    }

    /**
     * Builds the request with the current pageNumber and enqueues it asynchronously. All list,
     * flag and view updates happen in the callbacks below, not before this method returns.
     */
    fun getAllFollowers(accessToken: String, categoryId: String, radius: String, lat: String, lng: String, searchKeyword: String) {

        val retrofit = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retrofit.GetAllFollowers(accessToken, categoryId, radius, lat, lng, searchKeyword, pageNumber)


        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // Covers 2xx responses only. Other HTTP codes go to the else branch that ends this
                // method.
                if (response.isSuccessful) {

                    try {
                        // The body can be read only once, so it is kept as a string for logging
                        // and parsing.
                        val jsonData = response.body()!!.string()
                        Log.e("Response", jsonData)

                        val jsonObject = JSONObject(jsonData)
                        // Success is decided by the JSON "status" field, not by the HTTP code
                        // alone.
                        var status = jsonObject.optString("status").equals("success")

                        if (status == true) {

                            if (isFirstTime == true)
                                progressBar?.visibility = View.GONE
                            else
                                progressBar?.visibility = View.GONE


                            var followersArray = jsonObject.optJSONArray("followers")
                            var profilePicLink = jsonObject.optString("profilePicLink")
                            // Recorded before the loop, so an empty array sets it to zero and the
                            // scroll listener stops paging.
                            mPaperlength = followersArray.length()

                            if (followersArray != null && followersArray.length() > 0) {

                                var len = followersArray.length()

                                for (i in 0 until len) {

                                    var obj = followersArray.optJSONObject(i)

                                    var folowerUserId = obj.optString("_id")
                                    var followersLeakCount = obj.optString("leakCount")
                                    var followersDistance = obj.optString("leaksDistance")
                                    var followersUserName = obj.optString("userFullName")
                                    var followerLastLocation = obj.optJSONArray("place")
                                    var followerProfilePictureName = obj.optString("profilePicture")
                                    var followingStatus = obj.optString("followingStatus")


                                    // Formats the distance to at most two decimals. For example,
                                    // "3.14159" becomes "Distance: 3.14 miles" and "12.5" becomes
                                    // "Distance: 12.5 miles". A missing value becomes an empty
                                    // string.
                                    if (followersDistance != null && followersDistance.length > 0)
                                        followersDistance = "Distance: " + DecimalFormat("##.##").format(followersDistance.toDouble()) + " miles"
                                    else
                                        followersDistance = ""

                                    // DecimalFormat("##.##") prints zero as "0", so a zero
                                    // distance is rewritten to show two decimals.
                                    if (followersDistance.equals("Distance: 0 miles", ignoreCase = true))
                                        followersDistance = "Distance: 0.00 miles"


                                    // The picture URL is the response-wide profilePicLink prefix
                                    // followed by the follower's file name. Followers without a
                                    // picture get an empty URL.
                                    if (followerProfilePictureName != null && followerProfilePictureName.length > 0 && !followerProfilePictureName.equals("")) {
                                        var url = profilePicLink + followerProfilePictureName

                                        // Rows are appended, so each page adds to earlier pages
                                        // rather than replacing them.
                                        myFollowersList.add(FollowersModel(folowerUserId, followersUserName, url, followingStatus, followersDistance,followersLeakCount))
                                    }else{
                                        myFollowersList.add(FollowersModel(folowerUserId, followersUserName, "", followingStatus, followersDistance,followersLeakCount))
                                    }

                                }

                                // The set removes duplicates by FollowersModel equality. The
                                // linked set keeps insertion order, so the rebuilt list follows
                                // the server's order.
                                hashSet.clear()
                                hashSet.addAll(myFollowersList)
                                myFollowersList.clear()
                                myFollowersList.addAll(hashSet)

                                // Redraws the whole list and reopens the gate so the next downward
                                // scroll fetches the following page.
                                mAdapter?.notifyDataSetChanged()
                                loading = true

                            } else {

                                // An empty first page means there are no followers at all, so the
                                // message is shown in place of the list. An empty later page only
                                // closes the gate.
                                if (pageNumber == 1) {
                                    loading = false
                                    messageTextView?.visibility = View.VISIBLE
                                    mRecyclerView?.visibility = View.GONE
                                    progressBar?.visibility = View.GONE

                                } else {
                                    loading = false
                                }
                            }

                        } else if (jsonObject.optString("status").equals("fail")) {

                            try {
                                if (isFirstTime == true)
                                    progressBar?.visibility = View.GONE
                                else
                                    progressBar?.visibility = View.GONE

                                // A "fail" status closes the gate, so scrolling sends no further
                                // requests after the error.
                                loading = false
                                var temp_ErrorArray = jsonObject.optJSONArray("errors")
                                var len = temp_ErrorArray.length()

                                for (i in 0 until len) {
                                    // Each entry in "errors" gets its own long toast with its
                                    // "msg" text.
                                    val errorMsg = temp_ErrorArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(activity!!.baseContext, errorMsg, Toast.LENGTH_LONG).show()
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
                    // An HTTP error reopens the gate, unlike the "fail" and network-failure paths.
                    progressBar?.visibility = View.GONE
                    loading = true
                    pageNumber-- // the next scroll asks for this page again
                    Toast.makeText(activity!!.baseContext, "" + response.code() + " " + response.message(), Toast.LENGTH_LONG).show()
                }

            }

            // Runs on network or conversion failures where no HTTP response was parsed. It hides
            // the progress bar, closes the gate and leaves the message to
            // RetrofitError.showErrorMessage.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                t.printStackTrace()
                try {

                    if (isFirstTime == true)
                        progressBar?.visibility = View.GONE
                    else
                        progressBar?.visibility = View.GONE

                    loading = false
                    RetrofitError.showErrorMessage(t)
                } catch (e: Exception) {

                }
            }
        })

    }


}
