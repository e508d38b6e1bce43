/*
 * Shows a paged list of trending leaks in a RecyclerView, fetched from the server with the stored
 * access token and the last saved latitude and longitude. onCreateView wires up the list, the
 * adapter and a scroll listener, then requests page 1. getTrending enqueues the Retrofit call, and
 * its callback parses the JSON reply into LeaksModel items that are appended to myAnchorsList,
 * which the adapter displays. The loading flag and mPaperlength are shared between the scroll
 * listener and the callback, and together they decide whether scrolling down requests the next
 * page. A progress dialog covers the first load and a progress bar covers later pages.
 */
package com.pritefen.leakit.Fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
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

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardTrendingFragment : Fragment() {

    companion object {
        val PAGE_NUM = "PAGE_NUM"
        /**
         * Stores the page number in the arguments bundle under the PAGE_NUM key.
         */
        fun newInstance(page: Int): DashboardTrendingFragment {
            val fragment = DashboardTrendingFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Backing list handed to TopLeaksAdapter itself. The callback appends each page to it and then
     * notifies the adapter, so it grows across pages until onCreateView clears it.
     */
    var myAnchorsList: MutableList<LeaksModel> = ArrayList()

    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private lateinit var mRecyclerView: RecyclerView
    private var accessToken: String? = null
    private var lastLat: String = ""
    private var lastLng: String = ""
    private var mProgressDialog: ProgressDialog? = null
    private var mAdapter: TopLeaksAdapter? = null
    /**
     * True while a new page may be requested. The scroll listener sets it false before each
     * request, and the response callback sets it back depending on the outcome.
     */
    private var loading = true
    /**
     * Item count of the most recent successful page. Zero means the server returned an empty page,
     * which stops further paging.
     */
    private var mPaperlength: Int = 0
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Page most recently requested, starting at 1. It goes up on each paging scroll and is stepped
     * back after a non-2xx reply.
     */
    private var pageNumber: Int = 1
    private var limit: Int = 5
    private var isFirstTime: Boolean = true
    private var myLeaksList: ArrayList<LeaksModel>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_dashboard_anchors, container, false)

        arguments?.getInt(PAGE_NUM)

        mRecyclerView = v.findViewById(R.id.anchorsRecycleView)
        mProgressBar = v.findViewById(R.id.progressBar)
        // Token and last location are read once per view creation and reused for every page
        // request; accessToken must be non-null by the time a request is made.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)

        showProgressDialog()

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls (positive dy) can trigger paging, and any downward scroll
                // qualifies, not only reaching the end of the list.
                if (dy > 0) {

                    // Load the next page once the previous one has arrived and was not empty
                    if (loading && (mPaperlength != 0)) {
                        // Cleared before the request so that further scroll events cannot fire
                        // duplicate requests while this page is in flight.
                        loading = false
                        pageNumber++
                        isFirstTime = false
                        try {
                            mProgressBar.visibility = View.VISIBLE
                            getTrending(accessToken!!, lastLat, lastLng, pageNumber)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)


        // The adapter receives myAnchorsList itself, so items added by the callback appear once
        // notifyDataSetChanged runs.
        mAdapter = TopLeaksAdapter(activity!!, myAnchorsList, "DashboardTrendingFragment",
                object : TopLeaksAdapter.BtnClickListener {
                    override fun onBtnClick(position: Int) {
                        Handler().post {
                        }
                    }
                })
        mRecyclerView.adapter = mAdapter
        try {
            // Clearing the list and resetting to page 1 keeps a recreated view from appending a
            // second copy of the items this fragment instance already holds.
            myAnchorsList.clear()
            pageNumber = 1
            getTrending(accessToken!!, lastLat, lastLng, pageNumber)
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        return v
    }

    fun getTrending(accessToken: String, lastLat: String, lastLng: String, pageNumber: Int) {

        // The request runs asynchronously and all UI and state updates happen in the callback. The
        // pageNumber argument is captured so the callback can roll the field back.
        RetrofitUtil.retrofit(Constant.BASE_URL).GetTrending(accessToken, lastLat, lastLng, pageNumber).enqueue(object : Callback<ResponseBody> {
            // Network or conversion failure: hides the progress UI and clears loading, so
            // scrolling stops requesting pages. The toast text comes from
            // RetrofitError.showErrorMessage.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    mProgressBar.visibility = View.GONE
                    hideProgressDialog()
                    loading = false
                    val postMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(activity, postMsg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Non-2xx responses hide the progress dialog and bar and re-enable paging.
                if (response.isSuccessful) {
                    try {
                        val string = response.body()!!.string()
                        Log.e("Response", string)

                        val obj = JSONObject(string)

                        // A status other than success or fail matches neither branch, so the
                        // progress UI is left as it was and loading stays false.
                        if (obj.optString("status").equals("success")) {
                            mProgressBar.visibility = View.GONE
                            hideProgressDialog()
                            // If leaks is absent, optJSONArray returns null and the length call
                            // below throws, which the generic catch at the end handles.
                            val mTrendingArr = obj.optJSONArray("leaks")
                            val leakFileLink = obj.optString("leakFileLink")
                            val categoryPicLink = obj.optString("categoryPicLink")
                            val leakFileThumbLink = obj.optString("leakFileThumbLink")
                            // Example: a page of 5 items sets mPaperlength to 5 and loading to
                            // true, so the next downward scroll asks for page 2. An empty page
                            // sets it to 0 and loading to false, which ends paging.
                            mPaperlength = mTrendingArr.length()
                            if (mTrendingArr.length() > 0) {
                                val anchorsLength = mTrendingArr.length()
                                for (i in 0 until anchorsLength) {
                                    var thumbnail = ""
                                    var videoName = ""

                                    val single_Anchors_Data = mTrendingArr.optJSONObject(i)
                                    val articleTitle = single_Anchors_Data.optString("title")
                                    val articleDetails = single_Anchors_Data.optString("details")
                                    val likedByMe = single_Anchors_Data.optString("likeStatus")
                                    val anchoerStatus = single_Anchors_Data.optString("anchorStatus")
                                    val paperId = single_Anchors_Data.optString("_id")

                                    val category = single_Anchors_Data.optJSONObject("category")
                                    val categoryName = category.optString("name")
                                    val categoryImage = categoryPicLink + category.optString("image_name")

                                    val ownLeak = single_Anchors_Data.optString("ownLeak")
                                    val paperPublishedDate = single_Anchors_Data.optString("createdAt")
                                    val userId = single_Anchors_Data.optJSONObject("userId")
                                    val articlePublisherId = userId.optString("_id")
                                    val articlePublisher = userId.optString("userFullName")
                                    val leakFiles: JSONArray? = single_Anchors_Data.optJSONArray("leakFiles")
                                    // Parses the server timestamp as yyyy-MM-dd'T'HH:mm:ss and
                                    // reformats it as MMM d, yyyy in the default locale. A
                                    // timestamp in another format throws, and the outer handler
                                    // keeps the items already added from this page.
                                    val myDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(paperPublishedDate)
                                    val articlePublishedDate = SimpleDateFormat("MMM d, yyyy").format(myDate)
                                    // The first image file supplies both the thumbnail and the
                                    // file name and ends the scan. A video file supplies only its
                                    // thumbnail and the scan continues, so a later file can
                                    // replace it.
                                    if (leakFiles != null) {
                                        for (j in 0 until leakFiles.length()) {
                                            val leakFileObj = leakFiles.optJSONObject(j)
                                            val mimeType = leakFileObj.optString("mimeType")
                                            if (mimeType.contains("image", true)) {
                                                thumbnail = leakFileObj.optString("thumbnail")
                                                videoName = leakFileObj.optString("name")
                                                break
                                            } else if (mimeType.contains("video", true)) {
                                                thumbnail = leakFileObj.optString("thumbnail")
                                                leakFileObj.optString("name")
                                            }
                                        }
                                    }
                                    // A non-empty thumbnail name becomes a full URL by prefixing
                                    // leakFileThumbLink; otherwise it stays empty.
                                    if (thumbnail != null && thumbnail.length != 0 && thumbnail != "") {
                                        thumbnail = leakFileThumbLink + thumbnail
                                    } else {
                                        thumbnail = ""
                                    }

                                    // With no file name the model gets an empty media URL;
                                    // otherwise it gets leakFileLink followed by the name.
                                    if (videoName.equals("", false)) {
                                        myAnchorsList.add(LeaksModel(paperId, articlePublisherId, articleTitle, "", articlePublisher, articleDetails, articlePublishedDate, ownLeak, likedByMe, anchoerStatus, thumbnail, categoryName, categoryImage))
                                    } else {
                                        val url: String
                                        url = leakFileLink + videoName
                                        myAnchorsList.add(LeaksModel(paperId, articlePublisherId, articleTitle, url, articlePublisher, articleDetails, articlePublishedDate, ownLeak, likedByMe, anchoerStatus, thumbnail, categoryName, categoryImage))
                                    }
                                }
                                if (mAdapter != null)
                                    mAdapter!!.notifyDataSetChanged()
                                // Paging is re-enabled only after a non-empty page, which together
                                // with a non-zero mPaperlength lets the next scroll fetch.
                                loading = true

                            } else {
                                loading = false

                            }

                        } else if (obj.optString("status").equals("fail")) {
                            // A fail reply stops paging and shows one long toast for each entry in
                            // errors, using that entry's msg field.
                            try {
                                mProgressBar.visibility = View.GONE
                                hideProgressDialog()
                                loading = false
                                val errorMsgJsonArr = obj.optJSONArray("errors")
                                for (i in 0 until errorMsgJsonArr.length()) {
                                    val postMsg = errorMsgJsonArr.optJSONObject(i)
                                    val errorMsg = postMsg.optString("msg")
                                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
                                }
                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: JSONException) {
                        // Items parsed before the exception stay in the list and are shown by the
                        // notify, and loading returns to true so scrolling can request again.
                        e.printStackTrace()
                        mAdapter?.notifyDataSetChanged()
                        loading = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mAdapter?.notifyDataSetChanged()
                        loading = true
                    }
                } else {
                    mProgressBar.visibility = View.GONE
                    hideProgressDialog()
                    loading = true
                    this@DashboardTrendingFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }
        })

    }

    /**
     * Creates the dialog on first use and reuses it afterwards; every call shows it again.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }
        mProgressDialog!!.show()
    }


    /**
     * Does nothing when the dialog was never created or is already dismissed, so the callbacks may
     * call it more than once for the same reply.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }
}
