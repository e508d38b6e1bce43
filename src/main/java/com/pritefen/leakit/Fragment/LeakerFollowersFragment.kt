/*
 * Shows a paged list of users for one leaker in a RecyclerView, fetched from the server with type
 * "F". onCreateView reads the token and leaker id from shared preferences, wires the list, adapter
 * and scroll listener, then loads page 1. Each further downward scroll asks for the next page
 * while paging is allowed. getAllLeakers appends each page to myLeakersList, removes duplicates
 * and refreshes the adapter. The loading, pageNumber and mPaperlength fields are shared by the
 * scroll listener and the network callbacks, and together they decide whether another page may be
 * requested.
 */
package com.pritefen.leakit.Fragment

import android.app.Activity
import android.app.ProgressDialog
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

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.pritefen.leakit.Adapter.LeakerLeakersAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakerLeakersModel
import com.pritefen.leakit.R

import java.io.IOException
import java.util.LinkedHashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeakerFollowersFragment : Fragment() {

    private var mRecyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mAdapter: LeakerLeakersAdapter? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * The adapter is built over this same list object, so it must only be changed in place
     * (clear/add) and then followed by notifyDataSetChanged, never reassigned.
     */
    var myLeakersList: MutableList<LeakerLeakersModel> = ArrayList<LeakerLeakersModel>()
    /**
     * Scratch buffer for getAllLeakers; it is cleared before each use, so it carries nothing
     * between responses.
     */
    var hashSet: HashSet<LeakerLeakersModel> = LinkedHashSet<LeakerLeakersModel>()
    private var messageTextView: TextView? = null
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null
    /**
     * Paging gate: true means a scroll may request another page. The scroll listener clears it
     * before requesting and a non-empty success sets it again. An empty page, a "fail" status or a
     * network failure leaves it false, which stops further paging for this view.
     */
    private var loading = true
    /**
     * One-based page index sent to the server; the scroll listener increments it before each
     * request.
     */
    private var pageNumber = 1
    private var limit = 5
    private lateinit var mLayoutManager: LinearLayoutManager

    private var lastLat: String? = null
    private var lastLng: String? = null
    private var selectedRadius: String? = null
    private var accessToken: String? = null
    private lateinit var leakerId: String
    /**
     * Size of the latest page; zero stops the scroll listener from asking for more. It starts at
     * 0, so no scroll can send a request before the first response arrives.
     */
    private var mPaperlength: Int = 0
    /**
     * Set false once the first scroll-triggered page is requested; both branches that read it hide
     * the progress bar the same way.
     */
    private var isFirstTime = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_leakers, container, false)

        // The later accessToken!! calls throw if this lookup yields null, so a stored token is
        // needed before the view is created.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        lastLat =SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng=SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        // Identifies whose users are requested in every getAllLeakers call.
        leakerId=SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)
        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)

        mRecyclerView = view.findViewById<View>(R.id.recylerLeakerslist) as RecyclerView
        messageTextView= view.findViewById<View>(R.id.messageTextView) as TextView
        progressBar= view.findViewById<View>(R.id.progressBar) as ProgressBar

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(recylerViewLayoutManager)

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)
        // Only the scroll direction and the two flags are checked, not the last visible position,
        // so any downward scroll after a non-empty page triggers the next request. For example,
        // after page 1 returns 5 users, mPaperlength is 5 and loading is true. The first dy > 0
        // then sets loading false and pageNumber to 2 and requests page 2. Later scrolls are
        // ignored until that response sets loading back to true.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                if (dy > 0) //check for scroll down
                {
                    if (loading && mPaperlength != 0) {
                        // Cleared before the request so the many onScrolled calls in one fling
                        // cannot send duplicate requests for the same page.
                        loading = false;
                        pageNumber += 1;
                        isFirstTime = false
                        try {

                            if (progressBar != null)
                                progressBar?.setVisibility(View.VISIBLE)
                            getAllLeakers(accessToken!!,leakerId,"F",pageNumber)

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        // This layout manager replaces the two set above, so it is the one the RecyclerView uses.
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        mAdapter = LeakerLeakersAdapter(activity!! as Activity, "LeakersFragment", myLeakersList)
        mRecyclerView!!.adapter = mAdapter

        try {

            // Clearing here means a view recreated for the same fragment instance starts again at
            // page 1 instead of appending to the earlier list.
            myLeakersList.clear()
            if (mAdapter != null)
                mAdapter?.notifyDataSetChanged()
            pageNumber = 1
            getAllLeakers(accessToken!!,leakerId,"F",pageNumber)

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return view
    }

    // Loads one page of the leaker's followers
    fun getAllLeakers(accessToken: String,leakerId: String,type: String,pageNumber: Int) {
        RetrofitUtil.retrofit(Constant.BASE_URL)
            .ShowOtherLeaker(accessToken,leakerId,type,pageNumber).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read as a string only once, so the text is kept in
                            // res and parsed from there.
                            val res = response.body()!!.string()
                            Log.e("Response", res)
                            val jsonObject = JSONObject(res)
                            if (jsonObject.optString("status").equals("success")) {
                                if (isFirstTime){
                                    if (progressBar != null)
                                        progressBar?.setVisibility(View.GONE)
                                }
                                else{
                                    if (progressBar != null)
                                        progressBar?.setVisibility(View.GONE)
                                }
                                val leaks_details_array = jsonObject.optJSONArray("users")
                                val profilePicLink=jsonObject.optString("profilePicLink")
                                // Recorded before the loop so the scroll listener sees zero after
                                // an empty page and stops paging.
                                mPaperlength = leaks_details_array.length()

                                if (leaks_details_array != null && leaks_details_array.length() > 0) {
                                    for (i in 0 until leaks_details_array.length()) {
                                        val jsonObject_j = leaks_details_array.optJSONObject(i)

                                        val id_id=jsonObject_j.optString("_id")
                                        val userFullName=jsonObject_j.optString("userFullName")
                                        val profilePictureLink=jsonObject_j.optString("profilePicture")
                                        val followStatus=jsonObject_j.optString("followStatus")

                                        // Empty or "null" picture links are stored unchanged. Any
                                        // other value is prefixed with the response-level
                                        // profilePicLink, so "base/" plus "a.jpg" becomes
                                        // "base/a.jpg".
                                        if (profilePictureLink.equals("") || profilePictureLink.equals("null", ignoreCase = true)) {
                                            // This page's users follow the users already in the list.
                                            myLeakersList.add(LeakerLeakersModel(id_id,userFullName,profilePictureLink,followStatus))
                                        }
                                        else if (profilePictureLink.length > 0) {
                                            myLeakersList.add(LeakerLeakersModel(id_id,userFullName,profilePicLink + profilePictureLink,followStatus))
                                        }

                                    }
                                    // The list is rebuilt from a linked set, which drops entries
                                    // that LeakerLeakersModel.equals treats as the same and keeps
                                    // the order the server sent.
                                    hashSet.clear()
                                    hashSet.addAll(myLeakersList)
                                    myLeakersList.clear()
                                    myLeakersList.addAll(hashSet)
                                    if (mAdapter != null)
                                        mAdapter?.notifyDataSetChanged()
                                    // Paging is re-enabled only after the merged list has been
                                    // handed to the adapter.
                                    loading = true;

                                } else {
                                    // An empty first page swaps the list for the message view. An
                                    // empty later page only stops paging and keeps the users
                                    // already shown.
                                    if (pageNumber == 1) {
                                        loading = false;
                                        if (messageTextView != null)
                                            messageTextView?.setVisibility(View.VISIBLE)
                                        if (mRecyclerView != null)
                                            mRecyclerView?.setVisibility(View.GONE)
                                        if (progressBar != null)
                                            progressBar?.setVisibility(View.GONE)
                                    } else {
                                        loading = false;
                                    }
                                }
                            } else {
                                // Statuses other than "success" and "fail" are ignored, which
                                // leaves loading as it was; after a scroll-triggered request it
                                // stays false.
                                if (jsonObject.optString("status").equals("fail")) {
                                    try {
                                        if (isFirstTime){
                                            if (progressBar != null)
                                                progressBar?.setVisibility(View.GONE)
                                        }
                                        else{
                                            if (progressBar != null)
                                                progressBar?.setVisibility(View.GONE)
                                        }
                                        loading = false;
                                        val errors = jsonObject.optJSONArray("errors")
                                        // optJSONArray gives null when "errors" is absent, so
                                        // errors.length() then throws and the exception is caught
                                        // below without any toast.
                                        for (i in 0 until errors.length()) {
                                            val jsonObject1 = errors.optJSONObject(i)
                                            val msg = jsonObject1.optString("msg")
                                            if (progressBar != null)
                                                progressBar?.setVisibility(View.GONE)
                                            Toast.makeText(activity!!.baseContext, msg, Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // On an HTTP error, paging stays enabled and the page counter is rolled
                        // back. For example, if page 3 gets a 500, the field becomes 2, and the
                        // next scroll increments it to 3 and retries.
                        progressBar?.setVisibility(View.GONE)
                        loading = true
                        this@LeakerFollowersFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                        Toast.makeText(activity!!.baseContext, "" + response.code() + " " + response.message(), Toast.LENGTH_LONG).show()
                    }

                }

                // Unlike an HTTP error, a network failure stops paging (loading false) and leaves
                // pageNumber at the failed page.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        if (isFirstTime){
                            if (progressBar != null)
                                progressBar?.setVisibility(View.GONE)
                        }
                        else{
                            if (progressBar != null)
                                progressBar?.setVisibility(View.GONE)
                        }
                        loading = false;
                        RetrofitError.showErrorMessage(t)
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Returns null when either point is missing; otherwise gives the distance in meters along the
     * sphere.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {

        if (point1 == null || point2 == null) {
            return null
        }

        return SphericalUtil.computeDistanceBetween(point1, point2)
    }

    /**
     * Rounds the given value to two decimal places.
     *
     * @param meters
     * @return
     */
    fun convertMetersToMiles(meters: Double?): String {
        // meters!! throws on null. The value is scaled by 100, rounded and scaled back, so
        // 1234.5678 becomes round(123456.78) = 123457, then "1234.57".
        return (Math.round(meters!! * 100.0).toDouble() / 100.0).toString()
    }

}
