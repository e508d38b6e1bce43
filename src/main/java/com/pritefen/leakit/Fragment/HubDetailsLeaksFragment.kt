/*
 * Shows the leaks of one hub in a paged, vertically scrolling list. The access token, hub id and a
 * show/hide flag come from shared preferences. onResume and three local broadcasts reset paging to
 * page 1, clear the list and call getHubLeaks, while each downward scroll may ask for the next
 * page. getHubLeaks sends an asynchronous Retrofit request, turns every leak and each of its
 * places into a LeaksModel, merges the page into the shared list and notifies the adapter. The
 * loading flag and mPaperlength, both written by the response handler, decide whether a scroll may
 * request another page; receivers registered in onCreateView are unregistered in onDestroyView.
 */
package com.pritefen.leakit.Fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the list, paging and filter state in fields, so the scroll listener, the broadcast
 * receivers and the network callback all read and write the same values.
 */
class HubDetailsLeaksFragment : Fragment() {

    private var mRecyclerView: RecyclerView? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private var mAdapter: LeakerLeaksAdapter? = null
    /**
     * Handed to LeakerLeaksAdapter when it is created; every reload clears and refills this same
     * object instead of replacing it, then notifies the adapter.
     */
    var myLeaksList: MutableList<LeaksModel> = ArrayList()
    /**
     * Scratch LinkedHashSet used only to drop duplicate entries from myLeaksList after each page;
     * it is cleared before each use.
     */
    var hashSet: HashSet<LeaksModel> = LinkedHashSet<LeaksModel>()
    private var accessToken: String? = null
    private var hubId: String = ""
    private var showLeaks: String = ""
    private var progressBar: ProgressBar? = null
    /**
     * Paging gate: true lets the next downward scroll request a page. The scroll listener sets it
     * to false before requesting. A non-empty page or an unsuccessful HTTP response sets it back
     * to true. An empty page or a network failure leaves it false.
     */
    private var loading = true
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * The page last requested. It starts at 1 and is reset to 1 by onResume and by every
     * broadcast.
     */
    private var pageNumber = 1
    private var limit = 5
    /**
     * Number of leaks in the last successful page. Zero, whether from an empty page or before any
     * response, stops the scroll listener from asking for more.
     */
    private var mPaperlength: Int = 0
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var messageTextView: TextView? = null
    /**
     * Set to false once the first scroll-triggered load starts. Both branches that read it hide
     * the progress bar in the same way.
     */
    private var isFirstTime: Boolean = true
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null
    private var leakerId: String? = null
    /**
     * Every receiver registered through track, kept so that onDestroyView can unregister each one.
     */
    private val receivers = ArrayList<BroadcastReceiver>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hubs_details, container, false)

        // These reads use activity!!, which requires the fragment to be attached. The values are
        // read once per view creation; only the leak-show receiver reads hubId and showLeaks
        // again.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LAT
        )
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LNG
        )
        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_HUB_DETAILS_DATA,
            Constant.HUB_ID
        )
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context,
            Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_ID
        )

        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.RADIUS
        )
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,

            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.SEARCH_KEYWORD
        )
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.SELECTED_CATEGORY_ID
        )


        mRecyclerView = view.findViewById(R.id.leaksRecycleView)
        messageTextView = view.findViewById(R.id.messageTextView)
        progressBar = view.findViewById(R.id.progressBar)

        // The bar stays visible until the first response or failure hides it.
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }

        // Compared case-insensitively with "show" by onResume and by the leak-show receiver. Any
        // other value shows the message view instead of the list.
        showLeaks = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,
            Constant.SHARE_HUB_DETAILS_DATA,
            Constant.SHOW_HIDE_LEAKS
        )

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(recylerViewLayoutManager)

        mLayoutManager = LinearLayoutManager(context)


        mRecyclerView?.setLayoutManager(mLayoutManager)
        // Reacts only to downward scrolls (dy > 0). It needs loading to be true and the previous
        // page to be non-empty. For example, page 1 returns 5 leaks, so a scroll requests page 2.
        // If page 2 returns 3, loading is re-armed and the next scroll asks for page 3. An empty
        // page 3 sets mPaperlength to 0 and loading to false, so no further request is made.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dy > 0) {
                    if (loading) {
                        if (mPaperlength != 0) {
                            // Cleared before the request goes out, so the many onScrolled calls
                            // during one fling start only a single load.
                            loading = false

                            pageNumber += 1
                            isFirstTime = false
                            try {
                                if (progressBar != null) {
                                    progressBar!!.visibility = View.VISIBLE
                                }
                                // Requires a non-null accessToken; the IOException catch does not
                                // cover a null token.
                                getHubLeaks(accessToken!!, hubId, pageNumber)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        // Each setLayoutManager call replaces the one before, so this plain LinearLayoutManager is
        // the one the RecyclerView ends up using.
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity as Context?))
        mAdapter =
            LeakerLeaksAdapter(activity!! as Activity, myLeaksList, "LeaksFragment", object : LeakerLeaksAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                    // Posting defers the removal until the adapter's click callback has returned,
                    // so the list is not changed while the adapter is still handling the click.
                    // The position must still be valid when the posted block runs.
                    Handler().post {
                        myLeaksList.removeAt(position)
                        mAdapter?.notifyItemRemoved(position)
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            })
        mRecyclerView!!.setAdapter(mAdapter)

        if (context != null) {
            // For each of the three receivers, the intent extra must equal the action name,
            // ignoring case. Kotlin's String?.equals returns false for a missing (null) extra, so
            // such intents are ignored. A NullPointerException inside a handler is swallowed,
            // while any other Throwable is rethrown.
            LocalBroadcastManager.getInstance(context!!).registerReceiver(track(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val str = intent.getStringExtra("Share-Hub-leak-show")
                    try {
                        if (str.equals("Share-Hub-leak-show", ignoreCase = true)) {
                            // Resets paging and the list and re-reads the hub id and show flag,
                            // since the shared settings may have changed since onCreateView.
                            pageNumber = 1
                            myLeaksList.clear()
                            if (mAdapter != null) {
                                mAdapter!!.notifyDataSetChanged()
                            }
                            // activity?.baseContext may pass null here while the next line uses
                            // activity!!. The receiver is registered with the view and removed in
                            // onDestroyView.
                            showLeaks = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS)
                            hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID)
                            if (accessToken != null) {
                                if (showLeaks.equals("show", ignoreCase = true)) {
                                    // Only the "show" case refetches. Otherwise the list stays
                                    // empty behind the message view.
                                    getHubLeaks(accessToken!!, hubId, pageNumber)
                                } else {
                                    if (messageTextView != null) {
                                        messageTextView!!.setVisibility(View.VISIBLE)
                                    }
                                    if (mRecyclerView != null) {
                                        mRecyclerView!!.setVisibility(View.GONE)
                                    }
                                    if (progressBar != null) {
                                        progressBar!!.setVisibility(View.GONE)
                                    }
                                }
                            }
                        }
                    } catch (e: NullPointerException) {
                    } catch (e: Throwable) {
                        throw e
                    }
                }
            }), IntentFilter("Share-Hub-leak-show"))
        }


        if (context != null) {
            LocalBroadcastManager.getInstance(context!!).registerReceiver(track(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val str = intent.getStringExtra("Share-Hub-check-in-out")
                    try {
                        if (str.equals("Share-Hub-check-in-out", ignoreCase = true)) {
                            // Uses the hubId held since onCreateView or the last leak-show
                            // broadcast; only the leak-show receiver reloads it from preferences.
                            pageNumber = 1
                            myLeaksList.clear()
                            if (mAdapter != null) {
                                mAdapter!!.notifyDataSetChanged()
                            }
                            if (accessToken != null) {
                                // Page 1 results replace the cleared list.
                                getHubLeaks(accessToken!!, hubId, pageNumber)
                            }
                        }
                    } catch (e: NullPointerException) {
                    } catch (e: Throwable) {
                        throw e
                    }
                }
            }), IntentFilter("Share-Hub-check-in-out"))
        }


        if (context != null) {
            LocalBroadcastManager.getInstance(context!!).registerReceiver(track(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val str = intent.getStringExtra("Share-Hub-leak-post")
                    try {
                        // Same reset and reload as the check-in/out receiver, fired after a leak
                        // is posted so the new leak appears in page 1.
                        if (str.equals("Share-Hub-leak-post", ignoreCase = true)) {
                            pageNumber = 1
                            myLeaksList.clear()
                            if (mAdapter != null) {
                                mAdapter!!.notifyDataSetChanged()
                            }
                            if (accessToken != null) {
                                getHubLeaks(accessToken!!, hubId, pageNumber)
                            }
                        }
                    } catch (e: NullPointerException) {
                    } catch (e: Throwable) {
                        throw e
                    }
                }
            }), IntentFilter("Share-Hub-leak-post"))
        }

        return view
    }

    /**
     * Returns its argument unchanged, so registration can wrap the receiver inline while also
     * recording it for onDestroyView.
     */
    private fun track(receiver: BroadcastReceiver): BroadcastReceiver {
        receivers.add(receiver)
        return receiver
    }

    override fun onDestroyView() {
        // Unregistering needs a context. The list is cleared either way, so the next onCreateView
        // starts with a fresh list.
        val ctx = context
        if (ctx != null) {
            for (receiver in receivers) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
            }
        }
        receivers.clear()
        super.onDestroyView()
    }

    override fun onResume() {

        // Runs on every resume, including the first one after onCreateView, so the visible list is
        // always rebuilt from page 1. Rebuilding clears the adapter first, which avoids showing
        // stale rows beside fresh ones.
        if (showLeaks.equals("show", ignoreCase = true)) {
            try {
                myLeaksList.clear()
                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
                pageNumber = 1
                // Requires a non-null accessToken; only IOException is caught here.
                getHubLeaks(accessToken!!, hubId, pageNumber)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            if (messageTextView != null) {
                messageTextView!!.setVisibility(View.VISIBLE)
            }
            if (mRecyclerView != null) {
                mRecyclerView!!.setVisibility(View.GONE)
            }
            if (progressBar != null) {
                progressBar!!.setVisibility(View.GONE)
            }
        }
        super.onResume()
    }

    /**
     * The pageNumber parameter shadows the field. Inside the callback, pageNumber means the page
     * this call requested, and the field is reached through this@HubDetailsLeaksFragment.
     * Retrofit's enqueue returns at once, and on Android its callbacks run on the main thread, so
     * they can touch views and the list directly.
     */
    fun getHubLeaks(accessToken: String, hubId: String, pageNumber: Int) {

        val call = RetrofitUtil.retrofit(Constant.BASE_URL).GetHubLeaks(accessToken, hubId, pageNumber)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // An unsuccessful HTTP response hides the progress bar and re-arms paging.
                if (response.isSuccessful) {
                    try {
                        // body()!! and the JSON parsing below may throw. Every exception lands in
                        // the catches at the end, which only print it, so the views and the
                        // loading flag stay as they were when parsing stopped.
                        val responses = response.body()!!.string()
                        Log.e("Response", responses)
                        val jsonObject = JSONObject(responses)
                        // Only the exact lowercase "success" counts. Any other status, including a
                        // missing one, falls to the else branch that shows the message view.
                        if (jsonObject.optString("status").equals("success")) {
                            if (isFirstTime) {
                                if (progressBar != null) {
                                    progressBar!!.visibility = View.GONE
                                }
                            } else {
                                if (progressBar != null) {
                                    progressBar!!.visibility = View.GONE
                                }
                            }
                            val resultJsonArray = jsonObject.optJSONArray("leaks")
                            val categoryPicLink = jsonObject.optString("categoryPicLink")
                            val leakFileLink = jsonObject.optString("leakFileLink")
                            val leakFileThumbLink = jsonObject.optString("leakFileThumbLink")
                            // A missing "leaks" array counts as zero, which stops further paging
                            // through the scroll listener.
                            mPaperlength = resultJsonArray?.length() ?: 0
                            if (resultJsonArray != null && resultJsonArray.length() > 0) {
                                for (i in 0 until resultJsonArray.length()) {
                                    val resultJSONObject = resultJsonArray.optJSONObject(i)

                                    val placeJSONArray = resultJSONObject.optJSONArray("place")
                                    val categoryJSONObject = resultJSONObject.optJSONObject("category")
                                    val leakFiles = resultJSONObject.optJSONArray("leakFiles")
                                    // A leak without a userId or category object throws here,
                                    // which aborts the rest of the page.
                                    val userFullName = resultJSONObject.optJSONObject("userId").optString("userFullName")
                                    val categoryName = categoryJSONObject.optString("image_name")
                                    val leakDetails = resultJSONObject.optString("details")
                                    val leakTitle = resultJSONObject.optString("title")
                                    val sourceFormat = "yyyy-MM-dd'T'HH:mm:ss"
                                    val createdDate = resultJSONObject.optString("createdAt")
                                    // parse(String) reads from the start of the text and ignores
                                    // anything after the seconds, such as a fractional part or
                                    // zone suffix. It uses the default time zone, and text that
                                    // cannot be parsed throws ParseException.
                                    val date = SimpleDateFormat(sourceFormat).parse(createdDate)
                                    val format = SimpleDateFormat("MMM d, yyyy")
                                    val getCreatedDate = format.format(date)
                                    val id = resultJSONObject.optString("_id")
                                    val ownLeak = resultJSONObject.optString("ownLeak")
                                    val likeStatus = resultJSONObject.optString("likeStatus")
                                    val anchorStatus = resultJSONObject.optString("anchorStatus")

                                    var categoryPicLinkStr = ""
                                        // The category image URL is the base link plus image_name;
                                        // it stays empty when no image name is given.
                                        if (categoryName != null && categoryName.length > 0) {
                                            categoryPicLinkStr = categoryPicLink + categoryName
                                        }

                                    var mysqlFileName = ""
                                    var fileNameTrim = ""
                                    if (leakFiles != null) {
                                        // The first image wins; a video only supplies its thumbnail
                                        leakImages@ for (k in 0 until leakFiles.length()) {
                                            val leakImagesJsonObject = leakFiles.optJSONObject(k)
                                            val mimeType = leakImagesJsonObject.optString("mimeType")
                                            if (mimeType.contains("image", true)) {
                                                mysqlFileName = leakImagesJsonObject.optString("thumbnail")
                                                fileNameTrim = leakImagesJsonObject.optString("name")
                                                break@leakImages
                                            }else if (mimeType.contains("video", true)){
                                                fileNameTrim = leakImagesJsonObject.optString("thumbnail")
                                                leakImagesJsonObject.optString("name")
                                                mysqlFileName = fileNameTrim
                                            }
                                        }
                                    }

                                    var leakFilesLinks = ""
                                    // The thumbnail link is built only when a file supplied a
                                    // thumbnail name; otherwise leakFilesLinks stays empty.
                                    if (mysqlFileName != null && mysqlFileName.length != 0 && !mysqlFileName.equals("")) {
                                        leakFilesLinks = leakFileThumbLink + mysqlFileName
                                    }

                                    // One LeaksModel is added per place entry. A leak with no
                                    // place array, or an empty one, adds nothing. A leak with two
                                    // places adds two entries unless LeaksModel equality merges
                                    // them.
                                    if (placeJSONArray != null) {
                                        for (j in 0 until placeJSONArray.length()) {
                                            val placeJsonObject = placeJSONArray.optJSONObject(j)

                                            val locationJsonObject = placeJsonObject.optJSONObject("loc")
                                            // A place without loc throws here and aborts the page,
                                            // even though the coordinates are not used afterwards.
                                            val coordinatesArray = locationJsonObject.optJSONArray("coordinates")

                                            // Without a file name, the image URL argument is
                                            // empty. Otherwise it is leakFileLink plus the chosen
                                            // name, for example a video-only leak gets
                                            // leakFileLink + v.jpg.
                                            if (fileNameTrim.equals("", ignoreCase = false)) {
                                                myLeaksList.add(
                                                    LeaksModel(
                                                        id,
                                                        "",
                                                        leakTitle,
                                                        "",
                                                        userFullName,
                                                        leakDetails,
                                                        getCreatedDate,
                                                        ownLeak,
                                                        likeStatus,
                                                        anchorStatus,
                                                        leakFilesLinks,
                                                        categoryPicLinkStr,
                                                        ""
                                                    )
                                                )
                                            } else if (fileNameTrim != null && fileNameTrim.length > 0) {
                                                val imgUrl = leakFileLink + fileNameTrim
                                                myLeaksList.add(
                                                    LeaksModel(
                                                        id,
                                                        "",
                                                        leakTitle,
                                                        imgUrl,
                                                        userFullName,
                                                        leakDetails,
                                                        getCreatedDate,
                                                        ownLeak,
                                                        likeStatus,
                                                        anchorStatus,
                                                        leakFilesLinks,
                                                        categoryPicLinkStr,
                                                        ""
                                                    )
                                                )
                                            }

                                        }
                                    }

                                }

                                // The page is merged through a HashSet, so entries count as
                                // duplicates only as far as LeaksModel equality says. The set
                                // keeps insertion order, so the list order stays as received.
                                hashSet.clear()
                                hashSet.addAll(myLeaksList)
                                myLeaksList.clear()
                                // Writes back the entries from earlier pages as well as this page,
                                // so later pages append after them.
                                myLeaksList.addAll(hashSet)
                                if (mAdapter != null) {
                                    mAdapter!!.notifyDataSetChanged()
                                }
                                // Re-arms the scroll listener only after a non-empty page has been
                                // merged.
                                loading = true
                                if (mRecyclerView != null) {
                                    mRecyclerView!!.setVisibility(View.VISIBLE)
                                }
                            } else {
                                // This is the requested page, not the field. An empty first page
                                // shows the message view. An empty later page only stops paging
                                // and keeps the rows already shown.
                                if (pageNumber == 1) {
                                    loading = false
                                    if (messageTextView != null) {
                                        messageTextView!!.setVisibility(View.VISIBLE)
                                    }
                                    if (mRecyclerView != null) {
                                        mRecyclerView!!.setVisibility(View.GONE)
                                    }
                                    if (progressBar != null) {
                                        progressBar!!.visibility = View.GONE
                                    }
                                } else {
                                    loading = false
                                }
                            }
                        } else {
                            // A non-success status hides the list but leaves loading unchanged.
                            if (messageTextView != null) {
                                messageTextView!!.setVisibility(View.VISIBLE)
                            }
                            if (mRecyclerView != null) {
                                mRecyclerView!!.setVisibility(View.GONE)
                            }
                            if (progressBar != null) {
                                progressBar!!.visibility = View.GONE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    if (progressBar != null) {
                        progressBar!!.visibility = View.GONE
                    }
                    loading = true
                    // Example: a request for page 3 gets an HTTP 500, so the field becomes 2 and
                    // loading becomes true. The next downward scroll raises it to 3 again,
                    // provided mPaperlength from the last good page is non-zero.
                    this@HubDetailsLeaksFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    // Both branches hide the bar. After a network failure, paging stays off until
                    // the loading flag is set back to true.
                    if (isFirstTime) {
                        if (progressBar != null) {
                            progressBar!!.visibility = View.GONE
                        }
                    } else {
                        if (progressBar != null) {
                            progressBar!!.visibility = View.GONE
                        }
                    }
                    loading = false
                    if (messageTextView != null) {
                        messageTextView!!.visibility = View.VISIBLE
                    }
                    if (mRecyclerView != null) {
                        mRecyclerView!!.visibility = View.GONE

                    }
                    if (progressBar != null) {
                        progressBar!!.visibility = View.GONE
                    }
                    // Passes the failure to the app's RetrofitError helper. Any exception from
                    // this block is swallowed.
                    RetrofitError.showErrorMessage(t)
                } catch (e: Exception) {
                }

            }
        })
    }


    /**
     * Returns the great-circle distance in metres from SphericalUtil, or null when either point is
     * missing.
     */
    private fun distanceBetween(soucreLatLng: LatLng?, destinationLatLng: LatLng?): Double? {
        return if (soucreLatLng != null && destinationLatLng != null) {
            SphericalUtil.computeDistanceBetween(soucreLatLng, destinationLatLng)
        } else null
    }

    /**
     * Throws on a null argument. The result is the argument rounded to two decimals, with no
     * change of unit: for 1234.5678, 123456.78 rounds to 123457, which divides back to "1234.57".
     */
    fun convertMetersToMiles(meters: Double?): String {
        val distance = meters!! * 100
        return (Math.round(distance) / 100.00).toString()
    }

}
