/*
 * Shows the leaks anchored by one leaker as a paged, scrolling list, reading the access token and
 * leaker id from shared preferences when the view is created. onCreateView wires the views,
 * attaches a scroll listener and the adapter, then asks for page 1 through getAllLeakers. Each
 * response is parsed on the callback into LeaksModel rows that are appended to myAnchorsList, the
 * same list the adapter was given, then de-duplicated and redrawn. The loading flag and
 * mPaperlength together decide whether a downward scroll may ask for the next page, and a row
 * button removes its row from the shared list.
 */
package com.pritefen.leakit.Fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.pritefen.leakit.Adapter.LeakerLeaksAdapter
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.LAT
import com.pritefen.leakit.Constants.Constant.LEAKERS_DETAILS_SHARE
import com.pritefen.leakit.Constants.Constant.LEAKER_ID
import com.pritefen.leakit.Constants.Constant.LNG
import com.pritefen.leakit.Constants.Constant.LOGIN_SHARE_USER_ACCESS_TOKEN
import com.pritefen.leakit.Constants.Constant.RADIUS
import com.pritefen.leakit.Constants.Constant.SEARCH_KEYWORD
import com.pritefen.leakit.Constants.Constant.SELECTED_CATEGORY_ID
import com.pritefen.leakit.Constants.Constant.SHARE_LAST_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LEAKS_LIST_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LOGIN_DETAILS
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper.getStringFromSharedPrefernce
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the paging state (pageNumber, loading, mPaperlength) that the scroll listener and the
 * network callback both read and write, all on the main thread.
 */
class LeakerAnchorFragment : Fragment() {

    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null
    /**
     * Sent as the userId argument of every page request, so it must be assigned in onCreateView
     * before the first getAllLeakers call.
     */
    private lateinit var leakerId: String
    private var mAdapter: LeakerLeaksAdapter? = null
    private var accessToken: String? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    /**
     * Count of anchors in the most recent successful page; once a page comes back with none it
     * stays zero and the scroll listener stops asking for more.
     */
    private var mPaperlength: Int = 0
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var messageTextView: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Passed to the adapter as its row list, so every add, remove or clear here must be followed
     * by a notify call for the list on screen to match.
     */
    var myAnchorsList: MutableList<LeaksModel> = ArrayList()
    /**
     * Scratch set used only to strip duplicate rows; being a LinkedHashSet it keeps the first
     * occurrence of each row in its original order.
     */
    var hashSet: HashSet<LeaksModel> = LinkedHashSet<LeaksModel>()

    private var isFirstTime: Boolean = true
    /**
     * One-based number of the page last requested; the scroll listener increments it and a non-2xx
     * reply sets it back by one.
     */
    private var pageNumber: Int = 1
    private var limit = 5

    private lateinit var mLayoutManager: LinearLayoutManager

    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Gate for paging: set to false while a scroll-triggered request is in flight and back to true
     * only after a page with rows or a non-2xx reply, so scroll events during a request do not
     * fire duplicates.
     */
    private var loading = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.fragment_leakers, container, false)

        // Both request sites unwrap this token with !!, so a login token has to be stored before
        // this screen is shown.
        accessToken = getStringFromSharedPrefernce(
            activity!!.baseContext,
            SHARE_LOGIN_DETAILS,
            LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        lastLat = getStringFromSharedPrefernce(
            activity!!.baseContext,
            SHARE_LAST_LAT_LNG,
            LAT
        )
        lastLng = getStringFromSharedPrefernce(
            activity!!.baseContext,
            SHARE_LAST_LAT_LNG,
            LNG
        )
        leakerId = getStringFromSharedPrefernce(
            context, LEAKERS_DETAILS_SHARE,
            LEAKER_ID
        )

        selectedRadius =
            getStringFromSharedPrefernce(
                activity?.baseContext,
                SHARE_LEAKS_LIST_LAT_LNG,
                RADIUS
            )
        searchKeyword = getStringFromSharedPrefernce(
            activity?.baseContext,
            SHARE_LEAKS_LIST_LAT_LNG,
            SEARCH_KEYWORD
        )
        selectedCategoryId = getStringFromSharedPrefernce(
            activity?.baseContext,
            SHARE_LEAKS_LIST_LAT_LNG,
            SELECTED_CATEGORY_ID
        )

        mRecyclerView = view.findViewById(R.id.recylerLeakerslist) as RecyclerView
        messageTextView = view.findViewById(R.id.messageTextView) as TextView
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager

        // Fires on every scroll event; any downward movement, wherever the list is positioned,
        // counts as a request for the next page once the gate allows it.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Load the next page when scrolling down, if the last page was not empty
                if (dy > 0 && loading && mPaperlength != 0) {
                    // Closed before the request is sent so that the many onScrolled calls of one
                    // swipe produce a single page request; for example page 1 returns five
                    // anchors, the user scrolls, and only page 2 is fetched until its reply
                    // reopens the gate.
                    loading = false
                    pageNumber++
                    isFirstTime = false

                    try {
                        progressBar?.visibility = View.VISIBLE
                        getAllLeakers(accessToken!!, leakerId, pageNumber)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity as Context?)
        val activity = activity!!
        // The click listener handed to the adapter receives the row position and removes that row
        // from the shared list.
        mAdapter = LeakerLeaksAdapter(
            activity,
            myAnchorsList,
            "LeakerLeaksFragment",
            object : LeakerLeaksAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                    // Handler() binds to the current thread's looper, here the main thread, so the
                    // removal runs after the click dispatch has returned rather than inside it.
                    Handler().post(object : Runnable {
                        override fun run() {
                            myAnchorsList.removeAt(position)
                            mAdapter?.notifyItemRemoved(position)
                            // The full refresh after the single-item notice rebinds every
                            // remaining row, whose positions have shifted by one after the
                            // removal.
                            mAdapter?.notifyDataSetChanged()
                        }
                    })
                }
            }
        )
        mRecyclerView!!.adapter = mAdapter

        // A fragment can get a new view while the instance and its list survive, so the list and
        // page counter are reset before page 1 is requested again.
        try {
            myAnchorsList.clear()
            mAdapter?.notifyDataSetChanged()
            pageNumber = 1

            getAllLeakers(accessToken!!, leakerId, pageNumber)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return view
    }

    /**
     * Sends one page request asynchronously and returns at once; Retrofit on Android delivers the
     * callback on the main thread, where rows are parsed, appended to myAnchorsList and shown. The
     * pageNumber parameter shadows the field, which the callback reaches through
     * this@LeakerAnchorFragment.
     */
    fun getAllLeakers(accessToken: String, userId: String, pageNumber: Int) {
        val jsonCall =
            RetrofitUtil.retrofit(BASE_URL).ShowAnchorLeaks(accessToken, userId, pageNumber)

        jsonCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {

                // A non-2xx response hides the progress bar and re-enables paging.
                if (response.isSuccessful) {
                    try {

                        // The response body can be read only once, so its whole text is taken here
                        // and reused for logging and parsing.
                        val jsonresponse = response.body()!!.string()
                        Log.e("Response", jsonresponse)

                        val jsonObject = JSONObject(jsonresponse)
                        val status = jsonObject.optString("status")

                        // Any other status value in a 2xx reply leaves the list, the progress bar
                        // and the loading flag as they were.
                        if (status.equals("success")) {

                            if (isFirstTime) {
                                progressBar?.visibility = View.GONE
                            } else {
                                progressBar?.visibility = View.GONE
                            }

                            // The three link values are prefixes; file names from each anchor are
                            // appended to them to form image and thumbnail addresses.
                            val userAnchor = jsonObject.optJSONArray("userAnchors")
                            val categoryPicLink = jsonObject.optString("categoryPicLink")
                            val leakPicLink = jsonObject.optString("leakFileLink")
                            val leakFileThumbLink = jsonObject.optString("leakFileThumbLink")

                            // Recorded before the empty check so that an empty page sets it to
                            // zero and stops later scroll-triggered requests.
                            mPaperlength = userAnchor.length()

                            if (userAnchor != null && userAnchor.length() > 0) {
                                for (index in 0 until userAnchor.length()) {
                                    val `object` = userAnchor.optJSONObject(index)

                                    // The populated leak record carries the title, details,
                                    // creation time, files, places, category and owner used for
                                    // the row.
                                    val leakIdObject = `object`.optJSONObject("leakId")

                                    var anchorName = `object`.optString("name")

                                    val ownAnchorName = `object`.optString("ownAnchor")
                                    val anchorId = `object`.optString("_id")
                                    var latLngArray = leakIdObject?.optJSONArray("place")
                                    val categoryObject = leakIdObject?.optJSONObject("category")

                                    val leakPicJsonArray =
                                        leakIdObject?.optJSONArray("leakFiles")
                                    val userDetailObject =
                                        leakIdObject?.optJSONObject("userId")
                                    // These defaults stay in place when the leak record lacks the
                                    // matching nested object; title and description start empty,
                                    // the others null.
                                    var userFullName: String? = null
                                    var categoryImageName: String? = null
                                    var title: String? = ""
                                    var description: String? = ""
                                    var dateCreated: String? = null

                                    if (userDetailObject != null) {
                                        userFullName = userDetailObject.optString("userFullName")
                                    }

                                    if (categoryObject != null) {
                                        categoryImageName =
                                            categoryObject.optString("image_name")
                                    }

                                    if (leakIdObject != null) {
                                        title = leakIdObject.optString("title")
                                    }

                                    if (leakIdObject != null) {
                                        description = leakIdObject.optString("details")
                                    }

                                    if (leakIdObject != null) {
                                        dateCreated = leakIdObject.optString("createdAt")
                                    }

                                    // An anchor without its leak has no date and adds no row,
                                    // so it is skipped.
                                    if (leakIdObject == null) continue
                                    val date: Date

                                    // The server date is parsed without a time zone or fractional
                                    // seconds, so it is read in the device's default zone; an
                                    // unparseable createdAt throws and the catch below drops the
                                    // rest of the page.
                                    date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                        .parse(dateCreated)

                                    // Reformats the parsed time as an abbreviated month name, the
                                    // day without a leading zero and a four-digit year, using the
                                    // device's default locale for the month name.
                                    dateCreated = SimpleDateFormat("MMM d, yyyy").format(date)

                                    var leakId: String? = ""

                                    if (leakIdObject != null) {
                                        leakId = leakIdObject.optString("_id")
                                    }

                                    var imageName: String? = ""
                                    var thumbName: String? = ""
                                    var mimeType = ""

                                    // Every file overwrites imageName, thumbName and mimeType, so
                                    // the last image or video in the array wins; for files of
                                    // image then video, the row shows the video's thumbnail and is
                                    // treated as a video.
                                    if (leakPicJsonArray != null) {
                                        for (i in 0 until leakPicJsonArray.length()) {
                                            val picJsonObject = leakPicJsonArray.optJSONObject(i)
                                            mimeType = picJsonObject.optString("mimeType")
                                            if (mimeType.contains("image", true)) {
                                                imageName = picJsonObject.optString("name")
                                                thumbName = picJsonObject.optString("thumbnail")
                                            } else if (mimeType.contains("video", true)) {
                                                picJsonObject.optString("name")
                                                thumbName = picJsonObject.optString("thumbnail")
                                                // Videos are shown by their thumbnail
                                                imageName = thumbName
                                            }
                                        }
                                    }

                                    var thumbnailLink = ""
                                    // A thumbnail link is built only when a file supplied a
                                    // non-empty thumbnail name; otherwise the row gets an empty
                                    // link.
                                    if (thumbName != null && thumbName.isNotEmpty() && thumbName != "") {
                                        thumbnailLink = leakFileThumbLink + thumbName
                                    }

                                    // One row is added per entry in the place array, so a leak
                                    // with three places yields three rows with identical content
                                    // before de-duplication.
                                    if (latLngArray != null) {
                                        for (j in 0 until latLngArray.length()) {
                                            var latlngObject = latLngArray.optJSONObject(j)

                                            var locObject = latlngObject.optJSONObject("loc")
                                            var coordinateArray = locObject.optJSONArray("coordinates")

                                            // The row's image link is chosen from the last file:
                                            // no usable file gives an empty link, an image gives
                                            // leakPicLink plus its name, and a video gives
                                            // leakFileThumbLink plus its thumbnail name.
                                            if (imageName.equals("")) {
                                                myAnchorsList.add(
                                                    LeaksModel(
                                                        leakId,
                                                        "",
                                                        anchorName,
                                                        "",
                                                        userFullName,
                                                        description,
                                                        dateCreated,
                                                        "",
                                                        "",
                                                        "",
                                                        thumbnailLink,
                                                        categoryPicLink + categoryImageName,
                                                        ""
                                                    )
                                                )
                                            } else if (imageName != null && imageName.isNotEmpty() && !mimeType.contains(
                                                    "video",
                                                    true
                                                )
                                            ) {
                                                myAnchorsList.add(
                                                    LeaksModel(
                                                        leakId,
                                                        "",
                                                        anchorName,
                                                        leakPicLink + imageName,
                                                        userFullName,
                                                        description,
                                                        dateCreated,
                                                        "",
                                                        "",
                                                        "",
                                                        thumbnailLink,
                                                        categoryPicLink + categoryImageName,
                                                        ""
                                                    )
                                                )
                                            } else if (imageName != null && imageName.isNotEmpty() && mimeType.contains(
                                                    "video",
                                                    true
                                                )
                                            ) {
                                                myAnchorsList.add(
                                                    LeaksModel(
                                                        leakId,
                                                        "",
                                                        anchorName,
                                                        leakFileThumbLink + imageName,
                                                        userFullName,
                                                        description,
                                                        dateCreated,
                                                        "",
                                                        "",
                                                        "",
                                                        thumbnailLink,
                                                        categoryPicLink + categoryImageName,
                                                        ""
                                                    )
                                                )
                                            }
                                        }
                                    }

                                }

                                // Drop duplicate entries
                                hashSet.clear()
                                // De-duplication runs over the whole accumulated list, not just
                                // this page, so a row repeated across pages is kept once at its
                                // first position; equality is whatever LeaksModel's equals and
                                // hashCode define.
                                hashSet.addAll(myAnchorsList)
                                myAnchorsList.clear()
                                myAnchorsList.addAll(hashSet)

                                mAdapter?.notifyDataSetChanged()
                                // Reopens the gate only after rows were merged and shown, letting
                                // the next downward scroll fetch the following page.
                                loading = true
                            } else {
                                // An empty first page switches the screen to the message view; an
                                // empty later page only closes the gate, and with mPaperlength at
                                // zero no further pages are requested.
                                if (this@LeakerAnchorFragment.pageNumber == 1) {
                                    loading = false
                                    messageTextView?.visibility = View.VISIBLE
                                    mRecyclerView?.visibility = View.GONE
                                    progressBar?.visibility = View.GONE
                                } else {
                                    loading = false
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // A parse or date failure partway through the page keeps the rows already
                        // appended but skips the de-duplication, the adapter refresh and the
                        // reopening of the gate.
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Also runs for the first page, where a non-2xx reply sets the page counter to
                    // zero, so a later scroll would request page 1.
                    progressBar?.visibility = View.GONE
                    loading = true
                    this@LeakerAnchorFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }

            // A transport failure hides the progress bar and closes the gate, so scrolling no
            // longer requests pages after it; the error text is shown through RetrofitError, and
            // anything thrown while doing so is discarded.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()

                try {
                    if (isFirstTime) {
                        progressBar?.visibility = View.GONE
                    } else {
                        progressBar?.visibility = View.GONE
                    }
                    loading = false
                    RetrofitError.showErrorMessage(t)
                } catch (e: Exception) {

                }
            }
        })
    }

    // Rounds the value to two decimal places
    fun convertMetersToMiles(meters: Double?): String {
        // The argument must be non-null because of the !!; for example 1234.5678 becomes
        // 123456.78, rounds to 123457 and is returned as 1234.57.
        val round = Math.round(meters!! * 100.0).toDouble()

        return (round / 100.0).toString()
    }

    /**
     * Returns null when either point is missing; otherwise SphericalUtil gives the great-circle
     * distance between the two points in meters.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        if (point1 == null || point2 == null) {
            return null
        }
        return SphericalUtil.computeDistanceBetween(point1, point2)
    }
}
