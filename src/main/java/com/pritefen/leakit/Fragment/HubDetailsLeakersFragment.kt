/*
 * Loads a hub's users page by page from the server through Retrofit and shows them as rows of id,
 * full name, picture and follow status in a RecyclerView. onCreateView reads the access token, hub
 * id and a show/hide flag from SharedPreferences, and requests page 1 when the flag is "show". It
 * also attaches a scroll listener that asks for the next page on a downward scroll, and registers
 * two local broadcast receivers that clear the list and reload from page 1. The getHubLeakers
 * callback appends each page, drops duplicates, and updates the shared loading gate, pageNumber
 * and the visibility of list, message and progress bar. The receivers are kept in a list so that
 * onDestroyView can unregister them.
 */
package com.pritefen.leakit.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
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
import com.pritefen.leakit.Adapter.LeakerLeakersAdapter
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.HUB_ID
import com.pritefen.leakit.Constants.Constant.LAT
import com.pritefen.leakit.Constants.Constant.LEAKERS_DETAILS_SHARE
import com.pritefen.leakit.Constants.Constant.LEAKER_ID
import com.pritefen.leakit.Constants.Constant.LNG
import com.pritefen.leakit.Constants.Constant.LOGIN_SHARE_USER_ACCESS_TOKEN
import com.pritefen.leakit.Constants.Constant.RADIUS
import com.pritefen.leakit.Constants.Constant.SEARCH_KEYWORD
import com.pritefen.leakit.Constants.Constant.SELECTED_CATEGORY_ID
import com.pritefen.leakit.Constants.Constant.SHARE_HUB_DETAILS_DATA
import com.pritefen.leakit.Constants.Constant.SHARE_LAST_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LEAKS_LIST_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LOGIN_DETAILS
import com.pritefen.leakit.Constants.Constant.SHOW_HIDE_LEAKS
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

/**
 * The fields below are state shared by onCreateView, the scroll listener, both receivers and the
 * Retrofit callback.
 */
class HubDetailsLeakersFragment : Fragment() {

    /**
     * Holds the row count of the latest non-empty page. It starts at 0, so scrolling requests
     * nothing until a first page has arrived, and no code here sets it back to 0.
     */
    private var mPaperlength: Int = 0
    private var accessToken: String? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mRecyclerView: RecyclerView? = null
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var leakerId: String? = null
    private var messageTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var mAdapter: LeakerLeakersAdapter? = null
    /**
     * Holds the rows handed to LeakerLeakersAdapter. getHubLeakers appends to it and the receivers
     * clear it, and each change is followed by notifyDataSetChanged.
     */
    var myLeakersList = mutableListOf<LeakerLeakersModel>()
    /**
     * This scratch set is reused by getHubLeakers to rebuild myLeakersList without duplicates
     * after each page.
     */
    var hashSet: HashSet<LeakerLeakersModel> = LinkedHashSet<LeakerLeakersModel>()
    private var hubId: String? = ""
    /**
     * Gates paging. The scroll listener fetches only while this is true and sets it false before a
     * request. A non-empty page or a non-2xx reply sets it true again, while an empty page or a
     * network failure leaves it false, so no further page is asked for by scrolling.
     */
    private var loading = true
private var limit:Int=5
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null

    /**
     * The first scroll-triggered request clears this flag. The callbacks branch on it but hide the
     * progress bar in both branches.
     */
    private var isFirstTime = true

    private lateinit var mLayoutManager: LinearLayoutManager
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Holds the page most recently requested. The scroll listener increments it before each
     * request, the receivers reset it to 1, and a non-2xx reply steps it back.
     */
    private var pageNumber = 1
    private var selectedRadius: String? = null
    /**
     * Holds every receiver registered through track, so that onDestroyView can unregister the same
     * objects.
     */
    private val receivers = ArrayList<BroadcastReceiver>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_hubs_details, container, false)
        // The !! on activity means the fragment must be attached when its view is created.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext, SHARE_LAST_LAT_LNG, LAT
        )
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext, SHARE_LAST_LAT_LNG, LNG
        )
        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            SHARE_HUB_DETAILS_DATA, HUB_ID
        )
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context,
            LEAKERS_DETAILS_SHARE, LEAKER_ID
        )
        selectedRadius =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,
                SHARE_LEAKS_LIST_LAT_LNG,RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,
            SHARE_LEAKS_LIST_LAT_LNG,
            SEARCH_KEYWORD
        )
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext, SHARE_LEAKS_LIST_LAT_LNG,
            SELECTED_CATEGORY_ID
        )

        mRecyclerView = view.findViewById(R.id.leaksRecycleView)
        messageTextView = view.findViewById(R.id.messageTextView)
        messageTextView?.setText(getString(R.string.leakersNoDataFoundStr))
        progressBar = view.findViewById(R.id.progressBar)

        progressBar?.setVisibility(View.VISIBLE)
        var leaksShowStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity?.baseContext,
            SHARE_HUB_DETAILS_DATA, SHOW_HIDE_LEAKS
        )

        // The comparison ignores case, so "Show" also loads. A null or any other value shows the
        // empty message instead.
        if (leaksShowStatus.equals("show", true)) {
            try {

                // The list is a fragment field, so rows from an earlier view of the same fragment
                // would otherwise remain. On a first creation mAdapter is still null, so only the
                // clear has an effect.
                myLeakersList.clear()
                mAdapter?.notifyDataSetChanged()

                pageNumber = 1
                // The request is only enqueued here. Its rows are added later, in the callback of
                // getHubLeakers.
                accessToken?.let {
                    hubId?.let { it1 ->
                        getHubLeakers(
                            it, it1,pageNumber
                        )
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        else
        {
            messageTextView?.setVisibility(View.VISIBLE)
            mRecyclerView?.setVisibility(View.GONE)
            progressBar?.setVisibility(View.GONE)
        }
        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(recylerViewLayoutManager)
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Any downward scroll triggers the next page while loading is true and a page has
                // arrived, whatever the position in the list. For example, after a first page of 5
                // rows, one scroll down sets pageNumber to 2 and requests it. Further scrolls do
                // nothing until that reply sets loading again.
                if (dy > 0) //check for scroll down
                {
                    if (loading)
                    {
                        if (mPaperlength != 0) {
                            loading = false
                            pageNumber=pageNumber+1
                            isFirstTime = false

                            //Do pagination.. i.e. fetch new data
                            try {

                                progressBar?.setVisibility(View.VISIBLE)

                                accessToken?.let { hubId?.let { it1 ->
                                    getHubLeakers(it,
                                        it1,pageNumber)
                                } }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }


        })

        mRecyclerView!!.setHasFixedSize(true)
        // This LinearLayoutManager replaces the two set above and is the one the list uses.
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        mAdapter = LeakerLeakersAdapter(activity!!, "LeakersFragment", myLeakersList)
        mRecyclerView!!.setAdapter(mAdapter)



        context?.let {
            // The receiver is registered through track so that onDestroyView can remove it.
            LocalBroadcastManager.getInstance(it)?.registerReceiver(track(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver is registered under the action "Share-Hub-check-in-out". It
                    // also requires the intent's extra of that same name to hold that same text,
                    // ignoring case, so an intent carrying only the action does nothing.
                    if(intent.getStringExtra("Share-Hub-check-in-out").equals("Share-Hub-check-in-out",true))
                    {
                        try {
                            // The page is reset to 1 and the list is cleared, so the new first
                            // page replaces the rows of the earlier load.
                            pageNumber = 1
                            myLeakersList.clear()
                            mAdapter?.notifyDataSetChanged()
                            // hubId is read again from preferences, so the reload uses the hub
                            // stored now. The loading and isFirstTime flags are left as they were.
                            hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(
                                activity!!.baseContext,
                                SHARE_HUB_DETAILS_DATA, HUB_ID
                            )
                            accessToken?.let {
                                hubId?.let { it1 ->
                                    getHubLeakers(
                                        it, it1,pageNumber
                                    )
                                }
                            }
                        } catch (e: NullPointerException) {
                        }
                    }

                }
            }), IntentFilter("Share-Hub-check-in-out"))
        }

        context?.let {
            LocalBroadcastManager.getInstance(it)?.registerReceiver(track(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The second receiver makes the same extra check, this time under
                    // "Share-Hub-leak-show". Besides reloading, it reads SHOW_HIDE_LEAKS again, so
                    // the list can be shown or hidden without recreating the view.
                    if(intent.getStringExtra("Share-Hub-leak-show").equals("Share-Hub-leak-show",true))
                    {
                        try {
                            pageNumber = 1
                            myLeakersList.clear()
                            mAdapter?.notifyDataSetChanged()
                            hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(
                                activity!!.baseContext,
                                SHARE_HUB_DETAILS_DATA, HUB_ID
                            )
                               var   leaksShowStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(
                                activity?.baseContext,
                                SHARE_HUB_DETAILS_DATA, SHOW_HIDE_LEAKS
                            )
                            // With no token nothing more happens: the list stays cleared and the
                            // visibility of the views is left as it was.
                            if (accessToken != null)
                            {


                        // If the status is not "show", the emptied list is hidden.
                        if(leaksShowStatus.equals("show",true))
                        {
                            try {


                                accessToken?.let {  hubId?.let { it1 ->
                                    getHubLeakers(
                                        it,
                                        it1,pageNumber
                                    )
                                } }

                            }
                            catch (e:NullPointerException)
                            {}
                        }
                        else
                        {
                            messageTextView?.setVisibility(View.VISIBLE)
                            mRecyclerView?.setVisibility(View.GONE)
                            progressBar?.setVisibility(View.GONE)
                        }

                            }

                        } catch (e: NullPointerException) {
                        }

                    }

                }
            }), IntentFilter("Share-Hub-leak-show"))
        }
        return view
    }

    /**
     * Adds the receiver to receivers and returns it unchanged, so registration and bookkeeping
     * happen in one expression.
     */
    private fun track(receiver: BroadcastReceiver): BroadcastReceiver {
        receivers.add(receiver)
        return receiver
    }

    /**
     * Unregisters every tracked receiver before the view goes away, so broadcasts no longer reach
     * code that touches the old views. If context is null, nothing is unregistered, but the list
     * is still cleared.
     */
    override fun onDestroyView() {
        context?.let { LocalBroadcastManager.getInstance(it) }?.let { manager ->
            receivers.forEach { manager.unregisterReceiver(it) }
        }
        receivers.clear()
        super.onDestroyView()
    }

    /**
     * Enqueues a request for one page of the hub's users. In the callback it merges that page into
     * myLeakersList and updates loading, mPaperlength and the visibility of the list, the message
     * and the progress bar. Inside the callback, pageNumber means this parameter, which shadows
     * the field, so the page checks use the page that was requested.
     */
    fun getHubLeakers(accessToken: String, hubId: String,pageNumber:Int) {

            RetrofitUtil.retrofit(BASE_URL).GetHubLeakers(
                accessToken,
                hubId, pageNumber
            )
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // A non-2xx response hides the progress bar and re-enables paging.
                        if (response.isSuccessful()) {
                            try {
                                // A null body or unparsable JSON ends in the catch blocks below.
                                // These only print the trace, leaving loading and the views as
                                // they were.
                                val resp = response.body()!!.string()
                                Log.e("Response", resp)
                                val jsonObject = JSONObject(resp)
                                // Only the exact text "success" counts, with case kept. Any other
                                // status shows the empty message.
                                if (jsonObject.optString("status").equals("success")) {

                                    if (isFirstTime) {
                                        progressBar?.setVisibility(View.GONE)
                                    } else {
                                        progressBar?.setVisibility(View.GONE)
                                    }
                                    // A missing or non-array "leakers" field gives null, which is
                                    // handled like an empty page.
                                    val friendRequestsArray = jsonObject.optJSONArray("leakers")
                                    // This prefix is joined to each non-empty picture name. For
                                    // example, a link "L/" with the picture "a.jpg" gives
                                    // "L/a.jpg".
                                    val profilePicLink=jsonObject.optString("profilePicLink")

                                    if (friendRequestsArray != null && friendRequestsArray.length() > 0)
                                    {
                                        mPaperlength=friendRequestsArray.length()
                                        for (i in 0 until (friendRequestsArray.length())) {
                                            val friendRequest = friendRequestsArray.optJSONObject(i)
                                            val userId = friendRequest.optString("_id")
                                            val userFullName = friendRequest.optString("userFullName")
                                            val profilePictureResult =
                                                friendRequest.optString("profilePicture")
                                            val followStatus = friendRequest.optString("followStatus")
                                            // An empty or "null" (in any case) picture value is
                                            // stored as it is, without the prefix. Every other
                                            // value takes the else branch, so each object in the
                                            // array adds one row.
                                            if (profilePictureResult.equals("") || profilePictureResult.equals(
                                                    "null",
                                                    true
                                                )
                                            )
                                            {
                                                // Each page is appended after the rows already
                                                // shown.
                                                myLeakersList.add(
                                                    LeakerLeakersModel(
                                                        userId,
                                                        userFullName,
                                                        profilePictureResult,
                                                        followStatus

                                                    )
                                                )
                                            }
                                            else {
                                                if (profilePictureResult != null && profilePictureResult.length > 0) {
                                                    myLeakersList.add(
                                                        LeakerLeakersModel(
                                                            userId,
                                                            userFullName,
                                                            profilePicLink+profilePictureResult,
                                                            followStatus

                                                        )
                                                    )
                                                }
                                            }

                                        }
                                        // Duplicates collapse only as far as LeakerLeakersModel
                                        // equality allows. The linked set keeps the server's
                                        // order.
                                        hashSet.clear()
                                        // For example, if page 2 repeats a user already listed
                                        // from page 1 with an equal model, the list loses that
                                        // repeat and keeps the earlier position.
                                        hashSet.addAll(myLeakersList)
                                        myLeakersList.clear()
                                        myLeakersList.addAll(hashSet)
                                        mAdapter?.notifyDataSetChanged()
                                        // Opening the gate again lets the next downward scroll ask
                                        // for the following page.
                                        loading=true
                                        mRecyclerView?.setVisibility(View.VISIBLE)
                                    }
                                    else {
                                        // An empty first page shows the empty message. An empty
                                        // later page only stops paging and keeps the rows already
                                        // shown.
                                        if (pageNumber == 1) {
                                            loading = false
                                            messageTextView?.setVisibility(View.VISIBLE)
                                            mRecyclerView?.setVisibility(View.GONE)
                                            progressBar?.setVisibility(View.GONE)

                                        } else {
                                            loading = false
                                        }

                                    }
                                } else {

                                    messageTextView?.setVisibility(View.VISIBLE)
                                    mRecyclerView?.setVisibility(View.GONE)
                                    progressBar?.setVisibility(View.GONE)

                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // For example, if page 3 gets a non-2xx reply, the field becomes 2,
                            // and the next scroll raises it back to 3.
                            progressBar?.setVisibility(View.GONE)
                            loading = true
                            this@HubDetailsLeakersFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                        }
                    }

                    // A network or conversion failure stops paging and reports the error through
                    // RetrofitError. It then shows the message in place of the list, even when
                    // earlier pages had rows. Any exception thrown here is swallowed.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        if (isFirstTime) {
                            progressBar?.setVisibility(View.GONE)
                        } else {
                            progressBar?.setVisibility(View.GONE)
                        }
                        loading = false
                        RetrofitError.showErrorMessage(t)
                        messageTextView?.setVisibility(View.VISIBLE)
                        mRecyclerView?.setVisibility(View.GONE)
                        progressBar?.setVisibility(View.GONE)
                    } catch (e: Exception) {
                    }

                }


            })


    }

    /**
     * Returns null if either point is null. Otherwise it returns the spherical distance between
     * the two points in meters, as computed by SphericalUtil from the Maps utility library.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }

    /**
     * Rounds to two decimal places and returns the value as text. For example, 1234.567 gives
     * 123456.7, which rounds to 123457, then 1234.57 and "1234.57".
     */
    fun convertMetersToMiles(metres:Double?):String
    {
        // A null argument throws NullPointerException here.
        val v = metres!!
        val meters = Math.round (v * 100.0).toDouble() / 100.0
        var miles=meters

        return miles.toString()
    }


}
