/*
 * Shows a paged list of the leaks posted by one leaker, fetched from a server. onCreateView reads
 * the access token and leaker id from shared preferences, binds LeakerLeaksAdapter to myLeaksList,
 * and asks getAllLeakers for page 1. getAllLeakers enqueues an asynchronous Retrofit call whose
 * callback parses the JSON into LeaksModel entries, appends them, removes duplicates and refreshes
 * the adapter. A scroll listener asks for the next page, and the shared loading and mPaperlength
 * fields keep scrolling from starting another request until the current page has been handled.
 */
package com.pritefen.leakit.Fragment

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
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.HashSet
import java.util.LinkedHashSet
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeakerLeaksFragment : Fragment() {
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null
    /**
     * Id of the leaker whose leaks are listed; it is sent to the server as the userId argument of
     * getAllLeakers.
     */
    lateinit private var leakerId: String
    private var accessToken: String? = null
    private var mRecyclerView: RecyclerView? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private lateinit var mLayoutManager: LinearLayoutManager
    private var messageTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var mAdapter: LeakerLeaksAdapter? = null
    /**
     * Number of leaks in the last parsed page; it stays 0 until a page arrives, so scrolling
     * cannot ask for page 2 before page 1 returns, and an empty page stops further paging.
     */
    private var mPaperlength: Int = 0
    /**
     * Backing list shared with the adapter, which is given this same list instance, so changes
     * made here are shown after a notify call.
     */
    var myLeaksList = mutableListOf<LeaksModel>()
    /**
     * Reused only as scratch space for removing duplicates from myLeaksList; being a
     * LinkedHashSet, it keeps insertion order.
     */
    var hashSet: HashSet<LeaksModel> = LinkedHashSet<LeaksModel>()
    /**
     * Gate for scroll paging: the scroll listener clears it before each request, and only a
     * non-empty successful page sets it back to true.
     */
    private var loading = true
    /**
     * Page last requested; it is 1-based and is increased by the scroll listener before each extra
     * request.
     */
    private var pageNumber = 1
    private var limit = 5
    private var isFirstTime = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_leakers, container, false)

        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)
        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)


        // The casts throw if the layout lacks these ids or they are of another view type.
        mRecyclerView = rootView.findViewById<View>(R.id.recylerLeakerslist) as RecyclerView
        messageTextView = rootView.findViewById<View>(R.id.messageTextView) as TextView
        progressBar = rootView.findViewById<View>(R.id.progressBar) as ProgressBar

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Load the next page when scrolling down and the last page was not empty
                if (dy > 0 && loading == true && mPaperlength != 0) {
                    // Clearing the flag first means further scroll events do nothing until the
                    // callback sets it back to true, so a fast fling sends one request, not one
                    // per event.
                    loading = false;
                    // The page is advanced before the request, so a failed request leaves
                    // pageNumber pointing at the page that failed.
                    pageNumber = pageNumber + 1
                    isFirstTime = false
                    try {
                        progressBar?.setVisibility(View.VISIBLE)
                        getAllLeakers(accessToken!!, leakerId, pageNumber)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        // The click callback gets an adapter position and removes that row from the shared list.
        mAdapter = LeakerLeaksAdapter(this.activity!!, myLeaksList, "LeakerLeaksFragment", object: LeakerLeaksAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                // Handler() binds to the looper of the thread running onCreateView, the main
                // thread, so the removal runs there on a later pass of the message loop, outside
                // the click dispatch.
                val handler = Handler()
                handler.post(object : Runnable {
                    override fun run() {
                        // removeAt throws if position is no longer valid, for example when the
                        // list was rebuilt between the click and this runnable.
                        myLeaksList.removeAt(position)
                        mAdapter?.notifyItemRemoved(position)
                        mAdapter?.notifyDataSetChanged()
                    }
                })
            }
        })

        mRecyclerView!!.adapter = mAdapter
        try {
            // The list is a field of the fragment and can outlive its view, so it is cleared
            // before page 1 is loaded again; otherwise re-created views would show old rows first.
            myLeaksList.clear()
            mAdapter?.notifyDataSetChanged()
            pageNumber = 1
            getAllLeakers(accessToken!!, leakerId, pageNumber)

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rootView
    }

    /**
     * Runs asynchronously: enqueue returns at once, and on Android Retrofit calls onResponse or
     * onFailure on the main thread, so the callbacks may change views and the list directly.
     */
    fun getAllLeakers(accessToken: String, userId: String, pageNumber: Int) {
        RetrofitUtil
                .retrofit(Constant.BASE_URL)
                .ShowOtherLeaks(accessToken, userId, pageNumber)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            try {
                                // The body can be read only once, so it is kept as a string and
                                // parsed from here; a null body throws, and the broad catch below
                                // absorbs that, dropping the page.
                                val responseData = response.body()!!.string()
                                Log.e("Response", responseData)

                                val jsonObject = JSONObject(responseData)

                                // Any status other than success leaves the list, the flags and the
                                // progress bar unchanged.
                                if (jsonObject.optString("status").equals("success")) {
                                    if (isFirstTime) {
                                        progressBar?.setVisibility(View.GONE)
                                    } else {
                                        progressBar?.setVisibility(View.GONE)
                                    }
                                    val leaksArray = jsonObject.optJSONArray("userLeaks")
                                    val categoryPicLink = jsonObject.optString("categoryPicLink")
                                    val leakFileLink = jsonObject.optString("leakFileLink")
                                    val leakFileThumbLink = jsonObject.optString("leakFileThumbLink")

                                    // Recorded before the items are parsed, so the scroll listener
                                    // knows whether the last page had any items even when some of
                                    // them are skipped.
                                    mPaperlength = leaksArray.length()
                                    if (leaksArray != null && leaksArray.length() > 0) {
                                        for (i in 0 until leaksArray.length()) {

                                            val dataObject = leaksArray.optJSONObject(i)
                                            val placeArray = dataObject.optJSONArray("place")
                                            val categoryObject = dataObject.optJSONObject("category")
                                            val leakFilesArray = dataObject.optJSONArray("leakFiles")
                                            val userObject = dataObject.optJSONObject("userId")
                                            val userNameTextView = userObject.optString("userFullName")
                                            val leakersId = userObject.optString("_id")
                                            val categoryPic = categoryObject.optString("image_name")
                                            val leakText = dataObject.optString("details")
                                            val leakHeader = dataObject.optString("title")
                                            val dateStringNew = dataObject.optString("createdAt")
                                            // The pattern reads only up to the seconds, and
                                            // SimpleDateFormat.parse(String) ignores any text
                                            // after that, such as milliseconds or a zone suffix;
                                            // the time is read in the device's default zone. A
                                            // createdAt that does not fit throws a ParseException,
                                            // which the broad catch absorbs, ending this page's
                                            // loop at that item and skipping the dedup and the
                                            // notify below.
                                            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                            val formatterDate = SimpleDateFormat("MMM d, yyyy")
                                            val date = parser.parse(dateStringNew)
                                            val dateString: String = formatterDate.format(date)

                                            val categoryPicLin: String
                                            // The category image URL is the server's base link
                                            // plus the file name, or empty when the leak's
                                            // category has no image name.
                                            categoryPicLin = if ((categoryPic != null && categoryPic.length > 0)) {
                                                categoryPicLink + categoryPic
                                            } else {
                                                ""
                                            }

                                            val leakId = dataObject.optString("_id")
                                            val ownLeak = dataObject.optString("ownLeak")
                                            val likeStatus = dataObject.optString("likeStatus")
                                            val anchorStatus = dataObject.optString("anchorStatus")

                                            var mimeType = ""
                                            var image = ""
                                            var finalImage = ""
                                            if (leakFilesArray != null) {
                                                val count = leakFilesArray.length()
                                                var imageOrVideoName = ""

                                                // Scans the leak's files: the first image wins and
                                                // stops the scan, while a video records its
                                                // thumbnail and the scan goes on. For files [video,
                                                // image] the image is used; for [videoA, videoB]
                                                // videoB's thumbnail is used.
                                                for (j in 0 until count) {
                                                    val leakDataObject = leakFilesArray.optJSONObject(j)
                                                    val mime = leakDataObject.optString("mimeType")
                                                    if (mime.contains("image", true)) {
                                                        image = leakDataObject.optString("thumbnail")
                                                        finalImage = leakDataObject.optString("name")
                                                        mimeType = mime
                                                        break
                                                    } else if (mime.contains("video", true)) {
                                                        image = leakDataObject.optString("thumbnail")
                                                        imageOrVideoName = leakDataObject.optString("name")
                                                        // For a video the displayed media is its thumbnail,
                                                        // so finalImage takes the thumbnail name, not the
                                                        // video file name.
                                                        finalImage = image
                                                    }
                                                    // Holds the mime type of the file whose media was
                                                    // chosen, or empty when no image or video was found.
                                                    if (mime.contains("video", true)) mimeType = mime
                                                }
                                            }

                                            // Thumbnail URL for the list row: the thumbnail base
                                            // link plus the chosen thumbnail name, or empty when
                                            // no image or video file was found.
                                            val imagePath: String = if (image != null && image.length != 0 && !image.equals("")) {
                                                leakFileThumbLink + image
                                            } else {
                                                ""
                                            }
                                            // One LeaksModel is added for each entry of place, so
                                            // a leak with no place array, or an empty one, is
                                            // never shown, and a leak with two places is added
                                            // twice before the dedup step.
                                            if (placeArray != null) {
                                                for (k in 0 until placeArray.length()) {
                                                    val dataObjectSec = placeArray.optJSONObject(k)
                                                    val locationArray = dataObjectSec.optJSONObject("loc").optJSONArray("coordinates")

                                                    // The fourth LeaksModel argument is the media URL:
                                                    // empty with no media, the full file under
                                                    // leakFileLink for an image, or the thumbnail under
                                                    // leakFileThumbLink for a video.
                                                    if (finalImage == "") {
                                                        myLeaksList.add(LeaksModel(leakId, leakersId, leakHeader, "", userNameTextView,
                                                                leakText, dateString, ownLeak, likeStatus, anchorStatus, imagePath, categoryPicLin, ""))
                                                    } else if (finalImage.length > 0 && !mimeType.contains("video", true)) {
                                                        myLeaksList.add(LeaksModel(leakId, leakersId, leakHeader, leakFileLink + finalImage, userNameTextView,
                                                                leakText, dateString, ownLeak, likeStatus, anchorStatus, imagePath, categoryPicLin, ""))
                                                    } else if (finalImage.length > 0 && mimeType.contains("video", true)) {
                                                        myLeaksList.add(LeaksModel(leakId, leakersId, leakHeader, leakFileThumbLink + finalImage, userNameTextView,
                                                                leakText, dateString, ownLeak, likeStatus, anchorStatus, imagePath, categoryPicLin, ""))
                                                    }

                                                }
                                            }
                                        }
                                        // Removes duplicates by rebuilding the list from a hash
                                        // set, so equal LeaksModel entries collapse to one; the
                                        // set keeps the order of first appearance, and the whole
                                        // list is rebuilt on every page.
                                        hashSet.clear()
                                        hashSet.addAll(myLeaksList)
                                        myLeaksList.clear()
                                        myLeaksList.addAll(hashSet)
                                        // A full refresh is needed because the rebuild may have
                                        // moved or dropped rows anywhere in the list, not just
                                        // appended at the end.
                                        mAdapter?.notifyDataSetChanged()
                                        // Paging is re-enabled only here, after a non-empty page
                                        // has been merged.
                                        loading = true
                                    } else {
                                        // An empty first page means the leaker has no leaks, so
                                        // the message view replaces the list; an empty later page
                                        // just ends paging, while mPaperlength, now 0, also blocks
                                        // the listener.
                                        if (pageNumber == 1) {
                                            loading = false
                                            messageTextView?.setVisibility(View.VISIBLE)
                                            mRecyclerView?.setVisibility(View.GONE)
                                            progressBar?.setVisibility(View.GONE)
                                        } else {
                                            loading = false
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                    // A network or conversion failure turns paging off for good; no retry is made,
                    // and pageNumber stays at the failed page.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()

                        try {
                            if (isFirstTime) {
                                progressBar?.setVisibility(View.GONE)
                            } else {
                                progressBar?.setVisibility(View.GONE)
                            }
                            // With loading false and nothing to reset it, later scrolls do not
                            // request more pages for this view.
                            loading = false
                            // Exceptions thrown while updating views or showing the error are
                            // swallowed, so a failure in this callback never reaches the caller.
                            RetrofitError.showErrorMessage(t)
                        } catch (e: Exception) {
                        }

                    }
                })
    }

    /**
     * Returns the great-circle distance in meters, as computed by SphericalUtil, or null if either
     * point is missing.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 != null && point2 != null) {
            SphericalUtil.computeDistanceBetween(point1, point2)
        } else null

    }

    /**
     * Rounds the given value to two decimal places and returns it as text, with no change of unit:
     * 1234.5678 becomes 123456.78, rounds to 123457, and is returned as "1234.57". A null argument
     * throws at the !! check.
     */
    fun convertMetersToMiles(meters: Double?): String {
        val distance = Math.round(meters!! * 100.0).toDouble()
        return (distance / 100.0).toString()
    }
}
