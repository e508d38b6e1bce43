/*
 * Shows a paged, scrolling list of leakers fetched from the server with Retrofit. onCreateView
 * reads the access token, last location, radius, keyword and category from shared preferences,
 * sets up the RecyclerView and adapter over myLeakersList, and requests page 1. A scroll listener
 * then requests later pages. getAllLeakers parses each JSON reply into LeakersModel rows, appends
 * them, removes duplicates and refreshes the adapter. The fields loading, mPaperlength, pageNumber
 * and isFirstTime are shared between the listener and the callbacks, and together they decide
 * whether another page may be requested.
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
import com.pritefen.leakit.Adapter.LeakersAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeakersFragment : Fragment() {
    private lateinit var selectedRadius: String
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mAdapter: LeakersAdapter?=null
    private var mRecyclerView: RecyclerView?=null
    private var messageTextView: TextView?=null
    private var searchKeyword: String?=null
    private var selectedCategoryId: String?=null
    private var lastLat: String? =null
    private var lastLng: String? =null
    private var progressBar: ProgressBar? =null
    /**
     * Backing list handed to the adapter; this class clears and refills it in place rather than
     * reassigning it.
     */
    var myLeakersList:MutableList<LeakersModel> = ArrayList<LeakersModel>()
    /**
     * Scratch set, refilled on each non-empty page to deduplicate myLeakersList.
     */
    var hashSet: HashSet<LeakersModel> = LinkedHashSet<LeakersModel>()
    private var visibleItemCount : Int= 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    /**
     * True when no page request is in flight and the last page had rows; the scroll listener sets
     * it false before a request, and getAllLeakers sets it true again only after a non-empty page
     * or after a rolled-back HTTP error.
     */
    private var loading = true
    private var pageNumber=1
    /**
     * Row count of the most recent successful page; zero blocks further scroll-triggered requests.
     */
    private var mPaperlength: Int = 0
    private var limit: Int = 5
    /**
     * Stays true until the first scroll-triggered request; after that, a non-successful HTTP
     * response rolls back pageNumber.
     */
    private var isFirstTime: Boolean =true
    private var accessToken:String?=null
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView= inflater.inflate(R.layout.fragment_leakers, container, false)
        accessToken=SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat=SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LAST_LAT_LNG,Constant.LAT)
        lastLng=SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LAST_LAT_LNG,Constant.LNG)
        selectedRadius=SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.RADIUS)
        searchKeyword=SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.SEARCH_KEYWORD)
        selectedCategoryId=SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.SELECTED_CATEGORY_ID)
        mRecyclerView = rootView.findViewById(R.id.recylerLeakerslist) as RecyclerView
        messageTextView = rootView.findViewById(R.id.messageTextView) as TextView
        progressBar = rootView.findViewById(R.id.progressBar) as ProgressBar
        // Empty preferences mean unset: radius falls back to "25", and lat, lng and category
        // become null so the elvis defaults in each request apply, e.g. a stored lat of "" is sent
        // as "0.0".
        if (selectedRadius == ""){
            selectedRadius = "25"
        }
        if (lastLat!! == ""){
            lastLat = null
        }
        if (lastLng!! == ""){
            lastLng = null
        }
        if (selectedCategoryId!! == ""){
            selectedCategoryId = null
        }

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager


        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager

        // Loads the next page once the list is scrolled down and the previous page had results
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)

                // Only downward scrolls can load more.
                if (dy > 0) {
                    if (loading) {
                        if (mPaperlength != 0){
                            // Cleared before the request so further scroll events cannot start a
                            // second request for the same page; e.g. after page 1 returns 5 rows,
                            // the first downward scroll asks for page 2 and later scrolls wait for
                            // its reply.
                            loading = false
                            pageNumber += 1
                            isFirstTime = false
                            try {
                                progressBar?.setVisibility(View.VISIBLE)
                                // Same defaults as the initial load: an unset category uses a
                                // fixed id and an unset location becomes "0.0".
                                getAllLeakers(accessToken!!, selectedCategoryId?:"5ae319fde68aefa529df740f", selectedRadius?:"25", lastLat?:"0.0", lastLng?:"0.0", searchKeyword!!, pageNumber)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            }
        })

        // The LinearLayoutManager assigned here replaces the ones set above, so it is the one that
        // lays out the list.
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        mAdapter = LeakersAdapter(activity!!.baseContext,"LeakersFragment",myLeakersList)
        mRecyclerView!!.setAdapter(mAdapter)
        try {
            // Each time the view is created, the list is emptied and loading restarts from page 1.
            myLeakersList.clear()
            mAdapter?.notifyDataSetChanged()
            pageNumber = 1
            getAllLeakers(accessToken!!, selectedCategoryId?:"5ae319fde68aefa529df740f", selectedRadius?:"25", lastLat?:"0.0", lastLng?:"0.0", searchKeyword!!, pageNumber)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return rootView
    }
    /**
     * Requests one page asynchronously and handles the reply in the callback. Checks against
     * pageNumber inside onResponse use this parameter, the page that was asked for, except where
     * the field is named through this@LeakersFragment.
     */
    fun getAllLeakers(accessToken: String, categoryId: String, radius:String, lat: String, lng: String, searchKeyword: String, pageNumber: Int) {
        val call=RetrofitUtil.retrofit(Constant.BASE_URL).ShowLeaker(accessToken,categoryId,radius,lat,lng, searchKeyword,pageNumber)
        call.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful){
                    try {
                        // The body is read once as a string; the outer catches swallow parse and
                        // conversion errors, so a malformed body leaves the paging flags as they
                        // were.
                        val responseBody = response.body()!!.string()
                        Log.e("Response",responseBody)
                        val jsonObject= JSONObject(responseBody)
                        val status=jsonObject.optString("status")
                        if (status == "success") {
                            if (isFirstTime) {
                                progressBar?.setVisibility(View.GONE)
                            } else {
                                progressBar?.setVisibility(View.GONE)
                            }
                            val array = jsonObject.optJSONArray("leakers")
                            val profilePicLink = jsonObject.optString("profilePicLink")
                            mPaperlength = array.length()
                            if (array != null && array.length() > 0) {
                                for (i in 0 until array.length()) {
                                    val iJsonObject=array.optJSONObject(i)
                                    val leakerAddress=iJsonObject.optJSONArray("leakerAddress")
                                    val leakCount=iJsonObject.optString("leakCount")
                                    val distance=iJsonObject.optString("leaksDistance")
                                    val followStatus=iJsonObject.optString("followStatus")
                                    val leakerId=iJsonObject.optString("leakerId")
                                    val leakerName=iJsonObject.optString("leakerName")
                                    val leakerPic=iJsonObject.optString("leakerPic")
                                    val leakerBlocked=iJsonObject.optString("leakerBlocked")
                                    val leaksCoords=iJsonObject.optJSONArray("leaksCoords")
                                    // Ends up holding the last address entry's location; a leaker
                                    // without an address array keeps the empty string.
                                    var location=""
                                    if (leakerAddress != null) {
                                        for (j in 0 until leakerAddress.length()) {
                                            val jJsonObject=leakerAddress.optJSONObject(j)
                                            val loc=jJsonObject.optJSONObject("loc")
                                            val coordinates=loc.optJSONArray("coordinates")
                                            val lat=coordinates.get(1).toString()
                                            val lng=coordinates.get(0).toString()
                                            location = jJsonObject.optString("location")

                                        }
                                    }

                                    val coords = ArrayList<LatLng>()
                                    var distances = "0.00"
                                    // leaksDistance is parsed as a double and rounded to at most
                                    // two decimals, e.g. "3.14159" becomes "3.14". A missing value
                                    // stays "0.00", and a non-numeric one throws and is caught by
                                    // the outer catch, which drops the whole page.
                                    if (distance!=null && distance.length>0){
                                        distances = DecimalFormat("##.##").format(distance.toDouble())
                                    }
                                    // An empty pic, or the text "null" in any case, gives an empty
                                    // picture path; otherwise the server's profilePicLink prefix
                                    // is joined to the file name, e.g. "P/" and "a.jpg" give
                                    // "P/a.jpg".
                                    if (leakerPic == "" || leakerPic.equals("null",true)){
                                        // Appending places this page's items after rows from
                                        // earlier pages, in server order.
                                        myLeakersList.add(LeakersModel(leakCount,leakerId,leakerName,"",leakerBlocked,location, followStatus,distances))

                                    }
                                    else {
                                        if (leakerPic != null && leakerPic.length > 0) {
                                            val profilePic = profilePicLink + leakerPic
                                            myLeakersList.add(LeakersModel(leakCount,leakerId,leakerName,profilePic,leakerBlocked,location, followStatus,distances))
                                        }
                                    }

                                }
                                // Drop duplicate entries
                                hashSet.clear()
                                // Duplicate removal depends on LeakersModel equality. The set
                                // keeps insertion order, so the list keeps page and server order.
                                hashSet.addAll(myLeakersList)
                                // For example, page 1 giving A, B and page 2 giving B, C leaves A,
                                // B, C; the list is refilled in place rather than replaced.
                                myLeakersList.clear()
                                myLeakersList.addAll(hashSet)
                                mAdapter?.notifyDataSetChanged()
                                // Paging is re-enabled only after rows were added.
                                loading = true
                            }
                            else {
                                // An empty first page shows the message instead of the list; an
                                // empty later page just stops paging, and an mPaperlength of zero
                                // also keeps the listener from asking again.
                                if (pageNumber == 1) {
                                    loading = false
                                    messageTextView?.setVisibility(View.VISIBLE)
                                    mRecyclerView?.setVisibility(View.GONE)
                                    progressBar?.setVisibility(View.GONE)
                                } else
                                    loading = false
                            }
                        }
                        else if (status == "fail") {
                            try {
                                if (isFirstTime) {
                                    progressBar?.setVisibility(View.GONE)
                                } else {
                                    progressBar?.setVisibility(View.GONE)
                                }
                                loading = false
                                val jsonArray = jsonObject.optJSONArray("errors")
                                // Each error object's msg is shown as its own toast; loading stays
                                // false, so scrolling does not request more.
                                for (i in 0 until jsonArray!!.length()) {
                                    val jsonObject1: JSONObject = jsonArray.optJSONObject(i)
                                    val msg: String = jsonObject1.optString("msg")
                                    Toast.makeText(activity!!.baseContext, msg, Toast.LENGTH_LONG).show()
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
                    progressBar?.setVisibility(View.GONE)
                    // For a scroll-triggered page, the page counter is stepped back and paging
                    // re-enabled, so the next scroll retries the same page; e.g. a failed page 3
                    // resets to 2, and the next scroll asks for 3 again.
                    if (!isFirstTime) {
                        this@LeakersFragment.pageNumber -= 1
                        loading = true
                    }
                    activity?.let { Toast.makeText(it.baseContext, response.message(), Toast.LENGTH_LONG).show() }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    if (isFirstTime) {
                        progressBar?.setVisibility(View.GONE)
                    } else {
                        progressBar?.setVisibility(View.GONE)
                    }
                    // A transport failure stops paging; any exception while showing the message is
                    // ignored.
                    loading = false
                    RetrofitError.showErrorMessage(t)
                } catch (e: Exception) {
                }
            }
        })
    }
    /**
     * Great-circle distance in meters between two points via SphericalUtil; null when either point
     * is null.
     */
    private fun distanceBetween(latLngStart: LatLng?, latLngFinish: LatLng?): Double? {
        return if (latLngStart != null && latLngFinish != null) {
            SphericalUtil.computeDistanceBetween(latLngStart, latLngFinish)
        } else null
    }

    // Rounds the value to two decimal places
    fun convertMetersToMiles(meterDistance: Double?): String {
        // Multiplies by 100, rounds to a long and divides back, e.g. 1234.5678 gives 123457 and
        // then "1234.57"; a null argument throws.
        return ((Math.round(meterDistance!! * 100)) / 100.0).toString()
    }

}
