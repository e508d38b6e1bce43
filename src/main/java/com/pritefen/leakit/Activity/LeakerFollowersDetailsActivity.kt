/*
 * Shows one leaker's header (name, distance and a round profile picture) and, under it, a paged
 * list of that leaker's leaks fetched from the server. initView reads the stored access token,
 * last location, leaker details, radius and filters from shared preferences, binds the header,
 * sets up the list and requests page 1. Each callback of getAllLeakers parses a JSON page into
 * LeaksModel rows, appends them to myLeaksList (the same list the adapter shows) and notifies the
 * adapter. The scroll listener and the callback share loading, pageNumber, isFirstTime and
 * mPaperlength, so a further page is requested only after the previous one came back with rows.
 * GPS is checked on resume and by a broadcast receiver, and GpsOnOff opens whenever the GPS
 * provider is off.
 */
package com.pritefen.leakit.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.pritefen.leakit.Adapter.LeaksAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_leaker_followers_details.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import java.io.IOException

class LeakerFollowersDetailsActivity : BaseActivity() {

    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: LeaksAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * The adapter is built with this exact list instance and rows are only appended to it here, so
     * assigning a new list to this field would leave the adapter showing the old one.
     */
    var myLeaksList: MutableList<LeaksModel> = ArrayList()
    var myLeakersList: MutableList<LeakersModel> = ArrayList()

    private var accessToken: String? = null
    private var lastLat: String? = null
    private var lastLng: String? = null

    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Gate for scroll paging. The scroll listener sets it to false before each request, a page
     * with rows sets it back to true, and an empty page or a failed call leaves it false, which
     * stops all further paging.
     */
    private var loading: Boolean = true

    /**
     * Starts at 1 and is incremented before each scroll-triggered request, so pages go 1, 2, 3 and
     * so on; nothing here decrements it.
     */
    private var pageNumber: Int = 1
    private var limit: Int = 5
    /**
     * Stays true until the first scroll-triggered request. While it is true, callbacks hide the
     * modal progress dialog shown for the first load; afterwards they only hide the inline
     * progressBar.
     */
    private var isFirstTime: Boolean = true
    /**
     * Row count of the last page received. While it is 0, scrolling requests nothing, so page 2
     * cannot be requested before page 1 has arrived with at least one row.
     */
    private var mPaperlength: Int = 0
    private var selectedCategoryId: String? = ""
    private var searchKeyword: String? = ""

    /**
     * Assigned in initView with a non-null assertion, so a null preference value throws there
     * during onCreate.
     */
    private lateinit var leakerId: String
    private var leakerName: String = ""
    private var leakerPic: String = ""
    private var leakerDistance: String = ""

    /**
     * Unregistered in onDestroy inside a try block, which swallows the exception Android throws
     * when a receiver that was never registered is unregistered.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Ask the user to turn GPS back on when it gets switched off
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this@LeakerFollowersDetailsActivity, GpsOnOff::class.java))
            }
        }
    }
    /**
     * Sent to the server as a string; initView replaces an empty stored value with "25" before the
     * first request.
     */
    private lateinit var selectedRadius: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaker_followers_details)
        initView()
    }

    /**
     * The preference reads must come before the scroll listener and the first request, because
     * both dereference accessToken, lastLat and lastLng with non-null assertions.
     */
    private fun initView() {

        try {
            // When "type" is absent, Kotlin's null-safe equals on String? returns false, so the
            // title from the layout stays and no exception is thrown.
            val extra = intent.extras
            if (extra != null) {



                val type = extra.getString("type")
                if (type.equals("followers")) {
                    titleTextView.text = "Followers"

                }


            }
        } catch (e: IllegalStateException) {
        }

        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        // Latitude and longitude are kept as strings and passed to the server unchanged.
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LAT
        )

        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LNG
        )

        // These four reads assert non-null, so a null value from the helper for any leaker field
        // throws a NullPointerException here, before the header is bound.
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_ID
        )!!

        leakerName = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_NAME
        )!!
        leakerPic = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_PIC
        )!!
        leakerDistance = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_DISTANCE
        )!!

        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.RADIUS
        )!!

        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.SEARCH_KEYWORD
        )

        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@LeakerFollowersDetailsActivity,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.SELECTED_CATEGORY_ID
        )

        // Tapping the header opens LeakersDetailsActivity, and no extras are attached to the
        // intent.
        leakerLinearLayout?.setOnClickListener {

            val leakerDetail = Intent(
                this@LeakerFollowersDetailsActivity,
                LeakersDetailsActivity::class.java
            )
            startActivity(leakerDetail)

        }

        leaksDistanceTextView.text = leakerDistance
        nameTextView.text = leakerName

        if (leakerPic.length > 0) {
            var uri = Uri.parse(leakerPic)


            // Any exception while loading or styling the picture is swallowed, so a bad URI leaves
            // the view's default image.
            try {
                if (profileSimpleDraweeView != null) {

                    profileSimpleDraweeView!!.setImageURI(uri)

                }
                val borderColor = resources.getColor(R.color.colorPrimaryDark)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, 3f)
                // With roundAsCircle set, the view is drawn as a circle and the 5f corner radius
                // passed above no longer shapes it.
                roundingParams.roundAsCircle = true
                if (profileSimpleDraweeView != null) {
                    val hierarchy2 = profileSimpleDraweeView!!.hierarchy
                    hierarchy2?.roundingParams = roundingParams

                }

            } catch (e: Exception) {
            }
        } else {

            if (profileSimpleDraweeView != null) {

                profileSimpleDraweeView!!.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.ic_followers_selected))
            }
            val borderColor = resources.getColor(R.color.colorPrimaryDark)
            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(borderColor, 2f)
            roundingParams.roundAsCircle = true
            if (profileSimpleDraweeView != null) {
                val hierarchy2 = profileSimpleDraweeView!!.hierarchy
                hierarchy2?.roundingParams = roundingParams

            }
        }

        backImageView.setOnClickListener {
            finish()
        }
        backTextView.setOnClickListener {
            finish()
        }

        if (selectedRadius.length == 0) {
            selectedRadius = "25"

        }

        recylerViewLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        // Any downward scroll (dy > 0) can trigger a request, whatever the scroll position; only
        // loading and mPaperlength limit how often.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) { //check for scroll down


                    // Example: page 1 returns 5 rows, so mPaperlength = 5 and loading = true. The
                    // next downward scroll sets loading = false and pageNumber = 2, and later
                    // scrolls are ignored until that page's callback sets loading again.
                    if (loading && mPaperlength != 0) {

                        loading = false
                        pageNumber++
                        isFirstTime = false

                        try {
                            progressBar.visibility = View.VISIBLE
                            getAllLeakers(
                                accessToken!!,
                                leakerId,
                                lastLat!!,
                                lastLng!!,
                                selectedRadius,
                                pageNumber
                            )


                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this@LeakerFollowersDetailsActivity)
        // Button clicks from the adapter rows are received here and ignored.
        val listener = object : LeaksAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
            }
        }
        // The adapter gets the shared row list and the fixed tag string "LeakerFollowersActivity".
        mAdapter = LeaksAdapter(
            this@LeakerFollowersDetailsActivity,
            myLeaksList,
            "LeakerFollowersActivity",
            listener
        )
        mRecyclerView.adapter = mAdapter


        try {
            // The modal dialog shown for the first load is hidden in the callback, because
            // isFirstTime is still true at that point.
            showProgressDialog()
            getAllLeakers(accessToken!!, leakerId, lastLat!!, lastLng!!, selectedRadius, pageNumber)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The request is asynchronous: this returns at once, and the callback later appends the parsed
     * rows and updates the paging fields. It sends its parameters rather than the fields, though
     * the callback reads the pageNumber field to tell whether page 1 was empty.
     */
    fun getAllLeakers(
        accessToken: String,
        userId: String,
        lat: String,
        lng: String,
        radius: String,
        pageNumber: Int
    ) {

        val call = RetrofitUtil.retrofit(Constant.BASE_URL)
            .ShowOtherLeaksLeaksFollowers(accessToken, userId, lat, lng, radius, pageNumber)
        call.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Non-2xx responses hide the progress indicator and leave the loading flag as it is.
                if (response.isSuccessful) {

                    val responseBody = response.body()

                    try {
                        // The body stream can be read only once, so the text is kept in
                        // jsonResponse and the whole response is logged at error level.
                        val jsonResponse = responseBody!!.string()
                        Log.e("Response", jsonResponse)
                        val jsonObject1 = JSONObject(jsonResponse)
                        val status = jsonObject1.optString("status")

                        // A status other than "success" only hides the progress indicators and
                        // leaves loading unchanged; after a scroll request it is already false, so
                        // paging stops.
                        if (status.equals("success")) {
                            if (isFirstTime == true) {
                                hideProgressDialog()
                                progressBar.visibility = View.GONE
                            } else {
                                progressBar.visibility = View.GONE
                            }
                            val data = jsonObject1.optJSONArray("userLeaks")
                            val categoryPicLink = jsonObject1.optString("categoryPicLink")
                            val leakFileLink = jsonObject1.optString("leakFileLink")
                            val leakFileThumbLink = jsonObject1.optString("leakFileThumbLink")

                            // Stored before the rows are parsed, because the scroll listener reads
                            // it as the size of the last page.
                            mPaperlength = data.length()

                            if (data != null && data.length() > 0) {

                                for (i in 0..(data.length() - 1)) {

                                    val leakImage = data.optJSONObject(i)
                                    val leakPlaceArray = leakImage.optJSONArray("place")
                                    val distance = leakImage.optString("distance")
                                    val categoryObject = leakImage.optJSONObject("category")
                                    val leakFileArray = leakImage.optJSONArray("leakFiles")
                                    val userObject = leakImage.optJSONObject("userId")
                                    val userFullName = userObject.optString("userFullName")

                                    val categoryPic = categoryObject.optString("image_name")
                                    val leakDialog = leakImage.optString("details")
                                    val leakTitle = leakImage.optString("title")
                                    val leakCreatedAt = leakImage.optString("createdAt")

                                    // SimpleDateFormat.parse reads the pattern from the start of
                                    // the text and ignores any trailing characters such as
                                    // fractional seconds or a zone suffix, then the value is
                                    // reformatted as an abbreviated month, day and year in the
                                    // device's default locale and zone.
                                    val sdf =
                                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val mDate = sdf.parse(leakCreatedAt)
                                    val createdTimestamp =
                                        SimpleDateFormat("MMM d, yyyy").format(
                                            mDate
                                        )

                                    var leakId = leakImage.optString("_id")
                                    val ownLeak = leakImage.optString("ownLeak")
                                    val likeStatus = leakImage.optString("likeStatus")
                                    val anchorStatus = leakImage.optString("anchorStatus")

                                    // Chooses the row's media: the first image file wins and stops
                                    // the scan, while a video sets both URLs to its thumbnail and
                                    // the scan goes on. Example: files [video A, image B] give B's
                                    // thumbnail and name; files [video A, video C] give C's
                                    // thumbnail for both.
                                    var filePicUrl2 = ""
                                    var filePicUrl1 = ""
                                    var leakFileArrayLength: Int? = 0
                                    if (leakFileArray != null) {
                                        leakFileArrayLength = leakFileArray.length()
                                        for (i in 0..(leakFileArrayLength - 1)) {
                                            val leakFileObject = leakFileArray.optJSONObject(i)
                                            val mimeType = leakFileObject.optString("mimeType")
                                            if (mimeType.contains("image", true)) {
                                                filePicUrl2 = leakFileObject.optString("thumbnail")
                                                filePicUrl1 = leakFileObject.optString("name")
                                                break
                                            } else if (mimeType.contains("video", true)) {
                                                filePicUrl2 =
                                                    leakFileObject.optString("thumbnail")
                                                filePicUrl1 = leakFileObject.optString("name")
                                                // For videos the main image becomes the thumbnail
                                                // file name, and below it is prefixed with
                                                // leakFileLink rather than leakFileThumbLink.
                                                filePicUrl1 = filePicUrl2
                                            }
                                        }

                                    }

                                    // Only a non-empty thumbnail gets the thumbnail base link, so
                                    // a leak without files keeps an empty thumbnail URL.
                                    if (filePicUrl2.length != 0) {
                                        if (!filePicUrl2.equals("")) {
                                            filePicUrl2 =
                                                leakFileThumbLink + filePicUrl2
                                        }
                                    }


                                    // The "##.##" pattern keeps at most two decimals and drops
                                    // trailing zeros: "3.14159" becomes "Distance: 3.14 miles" and
                                    // "2.50" becomes "Distance: 2.5 miles". A non-numeric value
                                    // throws NumberFormatException, which the generic catch
                                    // handles.
                                    var newDistance = ""
                                    if (distance.length > 0) {
                                        val d = distance.toDouble()
                                        val numberFormat = DecimalFormat("##.##")
                                        newDistance =
                                            "Distance: " + numberFormat.format(d).toString() + " miles"
                                    }
                                    // The two branches cover every case: with no file the row gets
                                    // an empty main image, otherwise the file name is prefixed
                                    // with leakFileLink.
                                    if (filePicUrl1.equals("", false)) {

                                        myLeaksList.add(
                                            LeaksModel(
                                                leakId,
                                                newDistance,
                                                leakTitle,
                                                "",
                                                userFullName,
                                                leakDialog,
                                                createdTimestamp,
                                                ownLeak,
                                                likeStatus,
                                                anchorStatus,
                                                filePicUrl2,
                                                categoryPicLink + categoryPic,
                                                "")
                                        )
                                    } else if (filePicUrl1.length > 0) {
                                        myLeaksList.add(
                                            LeaksModel(
                                                leakId,
                                                newDistance,
                                                leakTitle,
                                                leakFileLink + filePicUrl1,
                                                userFullName,
                                                leakDialog,
                                                createdTimestamp,
                                                ownLeak,
                                                likeStatus,
                                                anchorStatus,
                                                filePicUrl2,
                                                categoryPicLink + categoryPic,
                                                "")
                                        )
                                    }
                                }

                                // The adapter is notified once per page, after all rows are
                                // appended, and loading is re-enabled so the next scroll can fetch
                                // the following page.
                                mAdapter.notifyDataSetChanged()
                                loading = true

                            } else {
                                // The this@ qualifier reads the field, because the parameter
                                // pageNumber shadows it. An empty first page shows
                                // messageTextView; an empty later page just stops paging.
                                if (this@LeakerFollowersDetailsActivity.pageNumber == 1) {

                                    loading = false
                                    messageTextView.visibility = View.VISIBLE
                                } else {
                                    loading = false

                                }
                            }
                        } else {
                            if (isFirstTime == true) {
                                hideProgressDialog()
                            }
                            progressBar.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    if (isFirstTime == true) {
                        hideProgressDialog()
                    }
                    progressBar.visibility = View.GONE
                }
            }

            // Network or conversion failures set loading to false, so no further page is requested
            // for the rest of this activity's life, and the error is shown through
            // RetrofitError.showErrorMessage.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    if (isFirstTime == true) {
                        hideProgressDialog()
                        progressBar.visibility = View.GONE
                    } else {
                        progressBar.visibility = View.GONE
                    }
                    loading = false
                    RetrofitError.showErrorMessage(t)


                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Returns the great-circle distance in meters computed by SphericalUtil, or null when either
     * point is null.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }

    /**
     * The receiver is registered and the GPS provider is checked each time the screen resumes; if
     * it is off, GpsOnOff is started over this activity.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()
        try {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val gpsMap = Intent(this, GpsOnOff::class.java)
                startActivity(gpsMap)
            }
        } catch (e: Exception) {

        }
    }

    override fun onRestart() {
        super.onRestart()

    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }

    /**
     * yourReceiver is set to null after being unregistered, so a later onStop does not unregister
     * it a second time.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * The try block swallows any exception from unregistering, and super.onDestroy runs after it
     * in every case.
     */
    override fun onDestroy() {
        try {
            if (gpsReceiver != null)
                unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
