/*
 * Shows a scroll-loaded, paged list of users that the server returns for a leaker id read from
 * shared preferences, with "L" as the type. onCreateView reads the token, ids and filters, wires
 * the RecyclerView and its scroll listener, clears the list and asks for page 1. getAllLeakers
 * enqueues the call; on success its callback appends the users to myLeakersList, drops duplicates
 * through hashSet and refreshes the adapter. The scroll listener and the callback share loading,
 * pageNumber and mPaperlength: the listener asks for the next page only while loading is true and
 * the last page was non-empty, and the callback then decides whether loading is reopened.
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

class LeakerLeakersFragment : Fragment() {

    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private lateinit var mLayoutManager: LinearLayoutManager
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Number of users in the last page received; it is zero before any response and after an empty
     * page, and zero keeps the scroll listener from asking for more.
     */
    private var mPaperlength = 0

    private var messageTextView: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: LeakerLeakersAdapter? = null
    /**
     * Given to the adapter when the view is created; the code only changes it in place and then
     * calls notifyDataSetChanged.
     */
    var myLeakersList: MutableList<LeakerLeakersModel> = ArrayList()
    private var lastLat: String? = null
    private var lastLng: String? = null
    /**
     * Scratch space for the success callback, which refills it from myLeakersList on every page.
     */
    var hashSet: HashSet<LeakerLeakersModel> = LinkedHashSet<LeakerLeakersModel>()
    private lateinit var leakerId: String
    private var accessToken: String? = null
    /**
     * Gate for the scroll listener: a scroll request sets it false, as do empty pages, fail
     * statuses and network failures; a non-empty page, a non-2xx response or an unknown status
     * sets it true again.
     */
    private var loading = true
    private var progressBar: ProgressBar? = null
    /**
     * One-based page counter; a non-2xx response or an unknown status steps it back by one.
     */
    private var pageNumber = 1
    private var limit = 5
    private var isFirstTime = true
    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_leakers, container, false)

        // activity!! throws if the fragment is not attached to an activity when the view is
        // created.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        // This lateinit field must be set before any request, because both the first load and the
        // scroll listener pass it to getAllLeakers.
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)

        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)

        mRecyclerView = view.findViewById<View>(R.id.recylerLeakerslist) as RecyclerView
        messageTextView = view.findViewById<View>(R.id.messageTextView) as TextView
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls (positive dy) can start a page load; upward scrolls are
                // ignored.
                if (dy > 0)
                //check for scroll down
                {
                    if (loading) {
                        // Example: page 2 returned 5 users, so mPaperlength is 5, and a downward
                        // scroll closes the gate and requests page 3.
                        if (mPaperlength != 0) {
                            // Cleared before the call so that later scroll events start no second
                            // request until the callback sets it back.
                            loading = false
                            pageNumber += 1
                            isFirstTime = false
                            try {
                                progressBar?.visibility = View.VISIBLE
                                // The incremented page goes in as an argument, so the callback
                                // steps back from the page this request asked for.
                                getAllLeakers(accessToken!!, leakerId, "L", pageNumber)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    }

                }
            }
        })


        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the same myLeakersList instance that getAllLeakers later fills.
        mAdapter = LeakerLeakersAdapter(activity!!, "LeakersFragment", myLeakersList)
        mRecyclerView!!.adapter = mAdapter

        try {
            // Reset before the first request so each new view starts from an empty list at page 1,
            // because the fragment's fields can outlive its view.
            myLeakersList.clear()
            mAdapter?.notifyDataSetChanged()
            pageNumber = 1
            getAllLeakers(accessToken!!, leakerId, "L", pageNumber)
        } catch (e: IOException) {
            e.printStackTrace()
        }



        return view
    }

    /**
     * Returns at once because the call is enqueued; the callback runs later on the main thread, as
     * Retrofit does on Android, and updates views and shared fields.
     */
    fun getAllLeakers(accessToken: String, leakerId: String, type: String, pageNumber: Int) {

        val apiService = RetrofitUtil.retrofit(Constant.BASE_URL).ShowOtherLeaker(accessToken, leakerId, type, pageNumber)
        apiService.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    val output: String
                    try {
                        // The body is read once as text and parsed by hand; parse errors and null
                        // errors fall to the outer catches, which only print the stack trace.
                        output = response.body()!!.string()
                        Log.e("Response", output)
                        val jObject = JSONObject(output)
                        // Three outcomes: "success" appends a page, "fail" shows each server error
                        // and closes the gate, and any other status steps the page back so it can
                        // be asked for again.
                        if (jObject.optString("status").equals("success")) {
                            if (isFirstTime)
                                progressBar?.visibility = View.GONE
                            else
                                progressBar?.visibility = View.GONE

                            val arrJson = jObject.optJSONArray("users")
                            val profileImageBaseUrl = jObject.optString("profilePicLink")
                            mPaperlength = arrJson.length()
                            if (arrJson != null && arrJson.length() > 0) {
                                val length = arrJson.length()
                                for (i in 0 until length) {
                                    val eventObject = arrJson.optJSONObject(i)
                                    val userId = eventObject.optString("_id")
                                    val userFullName = eventObject.optString("userFullName")
                                    val profilePicture = eventObject.optString("profilePicture")
                                    val followStatus = eventObject.optString("followStatus")

                                    // Empty or literal "null" picture names are stored as they
                                    // are; any other name gets profilePicLink in front of it, so
                                    // base B and name a.jpg give Ba.jpg.
                                    if (profilePicture.equals("") || profilePicture.equals("null", ignoreCase = true)) {
                                        // This page follows the rows already in the list.
                                        myLeakersList.add(LeakerLeakersModel(userId, userFullName, profilePicture, followStatus))
                                    } else {
                                        if (profilePicture != null && profilePicture.isNotEmpty()) {
                                            val profilePicUrl = "$profileImageBaseUrl$profilePicture"
                                            myLeakersList.add(LeakerLeakersModel(userId, userFullName, profilePicUrl, followStatus))
                                        }
                                    }
                                }

                                // Passing through the set drops rows the model counts as equal.
                                // The linked set keeps the server order.
                                hashSet.clear()
                                hashSet.addAll(myLeakersList)
                                myLeakersList.clear()
                                // Rebuilding from the set keeps the earlier pages first and
                                // appends only new distinct rows, so rows already shown keep their
                                // positions.
                                myLeakersList.addAll(hashSet)
                                mAdapter?.notifyDataSetChanged()



                                // The gate reopens only after a non-empty page.
                                loading = true
                            } else {
                                // An empty first page means there are no users, so the message
                                // replaces the list; an empty later page only stops paging.
                                if (pageNumber == 1) {
                                    loading = false
                                    messageTextView?.visibility = View.VISIBLE
                                    mRecyclerView?.visibility = View.GONE
                                    progressBar?.visibility = View.GONE
                                }
                                else
                                    loading = false
                            }
                        } else if (jObject.optString("status").equals("fail")) {
                            try {
                                if (isFirstTime)
                                    progressBar?.visibility = View.GONE
                                else
                                    progressBar?.visibility = View.GONE
                                loading = false
                                // Each entry in errors gets its own toast, taken from its msg
                                // field.
                                val jsonArray = jObject.optJSONArray("errors")

                                for (k in 0 until jsonArray.length()) {
                                    val errormessage = jsonArray.optJSONObject(k)
                                    val error_message = errormessage.optString("msg")
                                    progressBar?.visibility = View.GONE
                                    Toast.makeText(activity!!.baseContext, error_message, Toast.LENGTH_LONG).show()

                                }
                            } catch (je: JSONException) {
                                je.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            // Writing the field needs this@LeakerLeakersFragment because the
                            // parameter pageNumber hides it. Example: a scroll asked for page 3,
                            // so the field becomes 2 and the next scroll asks for 3 again.
                            progressBar?.visibility = View.GONE
                            loading = true
                            this@LeakerLeakersFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A non-2xx HTTP response is handled like an unknown status: the gate reopens
                    // and the counter steps back.
                    progressBar?.visibility = View.GONE
                    loading = true
                    this@LeakerLeakersFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }

            // Network and conversion failures close the gate and pass the throwable to
            // RetrofitError for display; the page counter is not stepped back here.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    if (isFirstTime)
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

    /**
     * Returns null when either point is missing; otherwise it returns the spherical distance in
     * meters from the maps utility library.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }

    fun convertMetersToMiles(inMeters: Double?): String {
        // Rounds to two decimals: 1234.567 times 100 rounds to 123457, divided by 100 gives
        // 1234.57, returned as "1234.57". A null argument throws at !!.
        var finalValue = Math.round(inMeters!! * 100).toDouble()
        finalValue /= 100
        return java.lang.Double.toString(finalValue)

    }

}
