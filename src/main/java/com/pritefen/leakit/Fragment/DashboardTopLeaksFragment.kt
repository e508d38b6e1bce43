/*
 * Shows a scrolling list of top leaks fetched page by page from the server, and reloads it from
 * page one when a local broadcast reports that a leak was updated or deleted. onCreateView reads
 * the access token and last saved latitude and longitude from shared preferences. It then wires
 * the RecyclerView, its adapter and a scroll listener, requests page one, and registers two
 * LocalBroadcastManager receivers that onDestroyView unregisters. Every request goes through
 * getTopLeaks, whose asynchronous callback parses the JSON reply into LeaksModel rows, appends
 * them to myAnchorsList and tells the adapter to redraw. The fields pageNumber, loading and
 * mPaperlength are shared between the scroll listener and that callback, and together decide
 * whether scrolling down may fetch another page.
 */
package com.pritefen.leakit.Fragment

import android.app.ProgressDialog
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
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.TopLeaksAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardTopLeaksFragment : Fragment() {

    private var mProgressDialog: ProgressDialog? = null
    /**
     * Rows gathered across every loaded page, in server order. It is the list handed to the
     * adapter, and a reload clears it before page one is fetched again.
     */
    var myAnchorsList = mutableListOf<LeaksModel>()
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: TopLeaksAdapter? = null
    private var accessToken: String? = null
    /**
     * One-based page index sent to the server as index. The scroll listener raises it by one per
     * request, and every reload resets it to 1.
     */
    private var pageNumber = 1
    private var limit = 5
    /**
     * Number of leaks in the last page that arrived with status success. It is zero after an empty
     * page, which keeps the scroll listener from asking for more.
     */
    private var mPaperlength: Int = 0
    private var isFirstTime = true
    private lateinit var mLayoutManager: LinearLayoutManager
    private var pastVisiblesItems: Int = 0
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Gate for scroll paging. The listener clears it before requesting a page, and the callback
     * sets it back to true only when a page brings at least one leak, so no second page request
     * starts while one is pending.
     */
    private var loading = true
    private var myLeaksList: ArrayList<LeaksModel>? = null
    /**
     * Saved location strings, read in onCreateView and sent unchanged with every page request.
     */
    private var lastLat = ""
    private var lastLng = ""
    private lateinit var mProgressBar: ProgressBar
    /**
     * Kept so that onDestroyView can unregister the same receiver objects that were registered.
     */
    private var updateLeakReceiver: BroadcastReceiver? = null
    private var deleteLeakReceiver: BroadcastReceiver? = null

    companion object {
        val PAGE_NUM = "PAGE_NUM"

        /**
         * Builds the fragment with the given page number stored in its arguments under PAGE_NUM,
         * which onCreateView reads back.
         */
        fun newInstance(page: Int): DashboardTopLeaksFragment {
            val fragment = DashboardTopLeaksFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard_anchors, container, false)
        val pageNum = arguments?.getInt(PAGE_NUM)
        mRecyclerView = view.findViewById(R.id.anchorsRecycleView) as RecyclerView
        mProgressBar = view.findViewById(R.id.progressBar) as ProgressBar
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(getActivity()!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(getActivity()!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(getActivity()!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        // The dialog shown here is dismissed through hideProgressDialog in the callback of the
        // request made below.
        showProgressDialog()

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(recylerViewLayoutManager)
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls (positive dy) can trigger a fetch, and only while loading
                // is true and the last page was not empty. Example: page 1 returns 5 leaks, so
                // mPaperlength is 5 and loading is true. The next downward scroll clears loading
                // and asks for page 2, and further scroll events do nothing until that reply sets
                // loading again. If page 2 is empty, loading stays false and paging stops until a
                // reload.
                if (dy > 0 && loading == true) {
                    if (mPaperlength != 0) {
                        loading = false
                        pageNumber += 1
                        isFirstTime = false
                        try {
                            mProgressBar.setVisibility(View.VISIBLE)
                            getTopLeaks(accessToken!!, lastLat, lastLng, pageNumber)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        // A RecyclerView keeps only the last layout manager set on it, so the one created from the
        // activity here is the one that lays out the list.
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(getActivity()))
        val btnClick = object : TopLeaksAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                Handler().post(Runnable {
                })
            }
        }

        // The adapter receives myAnchorsList; the callback appends to this same list and then
        // calls notifyDataSetChanged.
        mAdapter = TopLeaksAdapter(getActivity()!!, myAnchorsList, "DashboardTopLeaksFragment", btnClick)
        mRecyclerView!!.setAdapter(mAdapter)

        // Initial load: empties the list and fetches page 1. The catch handles only IOException.
        try {
            myAnchorsList?.clear()
            pageNumber = 1
            getTopLeaks(accessToken!!, lastLat, lastLng, pageNumber)
        } catch (e: IOException) {
            e.printStackTrace();
        }

        updateLeakReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // getStringExtra returns null when the extra is missing, and Kotlin's null-aware
                // equals with ignoreCase then gives false. Only an intent whose update-leak extra
                // reads update-leak, in any letter case, triggers the reload.
                if (intent.getStringExtra("update-leak").equals("update-leak", ignoreCase = true)) {
                    try {
                        // Copies the field into a local so that the null check lets it be passed
                        // as a non-null String.
                        val accessToken = accessToken
                        if(accessToken != null){
                            myAnchorsList?.clear()
                            pageNumber = 1
                            getTopLeaks(accessToken , lastLat, lastLng, pageNumber)
                        }
                    } catch (e: NullPointerException) {
                    }
                }

            }
        }
        // Listens for the leak-update action on the app-local broadcast bus. If the fragment has
        // no context, nothing is registered.
        context?.let { LocalBroadcastManager.getInstance(it) }?.registerReceiver(updateLeakReceiver!!, IntentFilter("leak-update"))

        deleteLeakReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Same reload as the update receiver: empties the list and fetches page 1,
                // triggered only when the delete_leak extra reads delete_leak, in any letter case.
                if (intent.getStringExtra("delete_leak").equals("delete_leak", ignoreCase = true)) {
                    try {
                        val accessToken = accessToken
                        if(accessToken != null){
                            myAnchorsList?.clear()
                            pageNumber = 1
                            getTopLeaks(accessToken , lastLat, lastLng, pageNumber)
                        }
                    } catch (e: NullPointerException) {
                    }
                }

            }
        }
        // Listens for the local_leak action; the handler above acts only when its delete_leak
        // extra matches.
        context?.let { LocalBroadcastManager.getInstance(it) }?.registerReceiver(deleteLeakReceiver!!, IntentFilter("local_leak"))

        return view
    }

    override fun onDestroyView() {
        // Unregisters both receivers from the same local manager, then clears the fields so that a
        // later onCreateView starts with fresh receivers.
        context?.let { LocalBroadcastManager.getInstance(it) }?.let { manager ->
            updateLeakReceiver?.let { manager.unregisterReceiver(it) }
            deleteLeakReceiver?.let { manager.unregisterReceiver(it) }
        }
        updateLeakReceiver = null
        deleteLeakReceiver = null
        super.onDestroyView()
    }


    /**
     * Starts one asynchronous page request with the token, location and page index, and returns at
     * once; all list, gate and progress updates happen in the callback. Callers set pageNumber,
     * and clear the list for a reload, before calling, because the callback only appends.
     */
    fun getTopLeaks(accessToken: String, lastLat: String, lastLng: String, index: Int) {

        val service = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = service.GetTopLeaks(accessToken, lastLat, lastLng, index)

        call!!.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A response that is not successful hides the dialog and progress bar, and
                // loading stays false.
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is kept as a string, logged, and
                        // then parsed as a JSON object. A body that is not JSON throws
                        // JSONException, which is caught below and leaves the progress views as
                        // they are.
                        val strResponse = response.body()!!.string()
                        Log.e("Response", strResponse)
                        val jsonRootObject = JSONObject(strResponse)
                        val status = jsonRootObject.optString("status")

                        // Only status success fills the list, and fail shows the server's errors.
                        // Any other status value leaves the dialog and progress bar as they are.
                        if (status == "success") {

                            mProgressBar.setVisibility(View.GONE);
                            hideProgressDialog()


                            val mLeaksArray = jsonRootObject.optJSONArray("leaks")
                            val mLeakFileLink = jsonRootObject.optString("leakFileLink")
                            val mCategoryPicLink = jsonRootObject.optString("categoryPicLink")
                            val mLeakFileThumbLink = jsonRootObject.optString("leakFileThumbLink")
                            // optJSONArray returns null when leaks is missing, and the length call
                            // then throws. The outer catch absorbs that after the progress views
                            // are already hidden.
                            mPaperlength = mLeaksArray.length()

                            if (mLeaksArray.length() > 0) {
                                for (i in 0 until mLeaksArray.length()) {

                                    val mTopLeaksArray = mLeaksArray.optJSONObject(i)
                                    val mTitle = mTopLeaksArray.optString("title")
                                    val mDetails = mTopLeaksArray.optString("details")
                                    val mLikeStatus = mTopLeaksArray.optString("likeStatus")
                                    val mAnchorStatus = mTopLeaksArray.optString("anchorStatus")
                                    val mId = mTopLeaksArray.optString("_id")
                                    var mCategoryName: String = ""
                                    var mPicUrl: String = ""
                                    // The category is optional. Without it, the name and picture
                                    // URL stay empty; with it, the picture URL is categoryPicLink
                                    // joined directly with image_name.
                                    val mCategoryObject = mTopLeaksArray.optJSONObject("category")
                                    if (mCategoryObject != null) {
                                        val mCategory = mCategoryObject.optString("name")
                                        val mCategoryPic = mCategoryObject.optString("image_name")
                                        mCategoryName = mCategory!!
                                        mPicUrl = mCategoryPicLink + mCategoryPic
                                    }
                                    val mOwnLeak = mTopLeaksArray.optString("ownLeak")
                                    val mCreatedAt = mTopLeaksArray.optString("createdAt")
                                    // userId must be an object. If it is absent, the next line
                                    // throws and the outer catch abandons the rest of this page,
                                    // so rows already added stay in the list but are not redrawn
                                    // yet.
                                    val mLeaksUserId = mTopLeaksArray.optJSONObject("userId")
                                    val mLeaksUserDetailsId = mLeaksUserId.optString("_id")
                                    val mLeaksUserFullName = mLeaksUserId.optString("userFullName")
                                    val mLeakFileArray = mTopLeaksArray.optJSONArray("leakFiles")


                                    // Convert Date
                                    val dateInput = "yyyy-MM-dd" + "'T'" + "HH:mm:ss"
                                    val dateOutput = "MMM d, yyyy"
                                    // The input pattern matches the timestamp up to seconds, and
                                    // parse(String) stops there, so trailing milliseconds or zone
                                    // text are ignored. Parsing and formatting use the device's
                                    // default time zone and locale, and the output shows a short
                                    // month name, the day and a four-digit year. A timestamp that
                                    // does not match throws ParseException, which is caught by the
                                    // outer catch.
                                    val simpleDateFormat = SimpleDateFormat(dateInput)
                                    val date = simpleDateFormat.parse(mCreatedAt)
                                    val mDifferentCreatedAt = SimpleDateFormat(dateOutput).format(date)


                                    var type: String = ""
                                    var leakImagesFile: String? = ""
                                    var leakVideosFile: String? = ""

                                    // the first image file supplies thumbnail and file name; a video only its thumbnail
                                    if (mLeakFileArray != null) {
                                        // Example: files [video, image] give the image's thumbnail
                                        // and name. A single video gives only its thumbnail, so
                                        // leakVideosFile stays empty. No files, or no array, leave
                                        // both empty.
                                        for (j in 0 until mLeakFileArray.length()) {
                                            val mLeakFileJsonObject = mLeakFileArray.optJSONObject(j)
                                            type = mLeakFileJsonObject.optString("mimeType")

                                            if (type.contains("image", ignoreCase = true)) {
                                                leakImagesFile = mLeakFileJsonObject.optString("thumbnail")
                                                leakVideosFile = mLeakFileJsonObject.optString("name")
                                                break
                                            } else if (type.contains("video", ignoreCase = true)) {
                                                leakImagesFile = mLeakFileJsonObject.optString("thumbnail")
                                                mLeakFileJsonObject.optString("name")
                                            }
                                        }
                                    }

                                    var finalPicIconUrl:String = ""
                                    // optString yields an empty string rather than null for a
                                    // missing key, so this amounts to a non-empty thumbnail check.
                                    // The icon URL is mLeakFileThumbLink with the thumbnail
                                    // appended.
                                    if (!leakImagesFile.isNullOrEmpty() && !leakImagesFile.equals("") && !leakImagesFile!!.isEmpty()) {
                                        finalPicIconUrl = mLeakFileThumbLink + leakImagesFile
                                    }

                                    // An image entry without a name also lands here, since
                                    // optString gives an empty string for a missing key.
                                    if (leakVideosFile == "") {
                                        // no image file found: no file link
                                        val myAnchorsLeaksModel = LeaksModel(mId!!, mLeaksUserDetailsId!!, mTitle!!,
                                                "", mLeaksUserFullName!!, mDetails!!,
                                                mDifferentCreatedAt!!, mOwnLeak!!, mLikeStatus!!, mAnchorStatus!!, finalPicIconUrl, mCategoryName, mPicUrl)

                                        myAnchorsList.add(myAnchorsLeaksModel)

                                    } else {
                                        var finalPicFileUrl:String = ""
                                        if (leakVideosFile != null ) {
                                            // The file link is mLeakFileLink joined directly with
                                            // the image file's name.
                                            finalPicFileUrl = mLeakFileLink + leakVideosFile
                                        }
                                        val myAnchorsLeaksModel = LeaksModel(mId!!, mLeaksUserDetailsId!!, mTitle!!,
                                                finalPicFileUrl, mLeaksUserFullName!!, mDetails!!,
                                                mDifferentCreatedAt!!, mOwnLeak!!, mLikeStatus!!, mAnchorStatus!!, finalPicIconUrl, mCategoryName, mPicUrl)

                                        myAnchorsList.add(myAnchorsLeaksModel)
                                    }

                                }

                                // One full redraw per page, after all its rows are appended.
                                if (mAdapter != null) {
                                    mAdapter!!.notifyDataSetChanged()
                                }

                                // Re-opens the gate only after a non-empty page; an empty page
                                // closes it, which ends scroll paging.
                                loading = true
                            }else{
                                loading = false
                            }

                        } else if (status.equals("fail") == true) {

                            try {

                                mProgressBar.setVisibility(View.GONE);
                                hideProgressDialog()
                                loading = false

                                // Each entry of errors is shown as its own long toast with its msg
                                // text. A missing errors array throws and is caught here, after
                                // the gate and progress views have already been reset.
                                val mErrorArray = jsonRootObject.optJSONArray("errors")


                                for (j in 0 until mErrorArray.length()) {
                                    val mErrorMessageArray = mErrorArray.optJSONObject(j)


                                    val msg = mErrorMessageArray.optString("msg")
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show()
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
                    mProgressBar.setVisibility(View.GONE)
                    hideProgressDialog()
                }
            }

            // Called when the request could not complete. It prints the throwable, hides both
            // progress views, closes the paging gate and shows RetrofitError's message for t as a
            // short toast; any exception raised while doing so is discarded.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                t.printStackTrace()

                try {

                    mProgressBar.setVisibility(View.GONE);
                    hideProgressDialog()
                    loading = false
                    val errorMessage = RetrofitError.showErrorMessage(t)
                    Toast.makeText(getActivity(), errorMessage.toString(), Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {

                }

            }
        })

    }

    /**
     * Creates the dialog once, with an indeterminate loading message, and reuses it; each call
     * shows it again.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true

        }

        if (mProgressDialog != null) {
            mProgressDialog!!.show()
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it twice, or before
     * showProgressDialog, does nothing.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                if (mProgressDialog != null) {
                    mProgressDialog!!.dismiss()
                }
            }
        }
    }
}
