/*
 * Shows a paged list of anchors from the server in a RecyclerView and requests the next page as
 * the user scrolls down. onCreateView reads the access token, shows a blocking progress dialog,
 * wires the scroll listener and the adapter, then requests page 1 through getAllAnchors. Each
 * successful response turns the "anchors" array into LeaksModel entries, appends them to
 * myAnchorsList (the same list the adapter draws from) and notifies the adapter. The loading flag
 * and mPaperlength gate the scroll listener so that it starts at most one page request at a time,
 * and paging stops once a page comes back empty or a call fails.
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
import java.util.Date

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardAnchorsFragment : Fragment() {

    /**
     * Read from shared preferences in onCreateView and passed with every request; it must be
     * non-null by then, because the request calls use !!.
     */
    private var accessToken: String? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mProgressDialog: ProgressDialog? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    var mAdapter: TopLeaksAdapter? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Number of anchors in the most recent response. It starts at zero, so scrolling cannot
     * request page 2 before page 1 has arrived, and an empty page sets it back to zero.
     */
    private var mPaperlength: Int = 0
    /**
     * The adapter holds this same list object. Responses append to it, and the button callback
     * removes from it.
     */
    var myAnchorsList: MutableList<LeaksModel> = ArrayList()
    /**
     * True means the scroll listener may start another page request. It is cleared when a request
     * starts. It is set again after a non-empty page or an HTTP error status, and stays false
     * after an empty page, a "fail" status or a network failure.
     */
    private var loading = true
    /**
     * Page requested most recently, counted from 1.
     */
    private var pageNumber = 1

    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var limit: Int = 5
    private var isFirstTime: Boolean = true



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        val rootView: View = inflater.inflate(R.layout.fragment_dashboard_anchors, container, false)
        arguments?.getInt(PAGE_NUM)

        mRecyclerView = rootView.findViewById(R.id.anchorsRecycleView) as RecyclerView
        mProgressBar = rootView.findViewById(R.id.progressBar) as ProgressBar
        // activity!! throws if the fragment is not attached when the view is created.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        // Hidden again by the callbacks in getAllAnchors on a "success" or "fail" status, an HTTP
        // error or a network failure.
        showProgressDialog()

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(recylerViewLayoutManager)

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(mLayoutManager)

        // Runs on every downward scroll, not only at the end of the list. Example: page 1 returns
        // 5 anchors, so mPaperlength is 5 and loading is true; the next downward scroll clears
        // loading, moves pageNumber to 2 and requests page 2, and further scrolls do nothing until
        // that response sets loading again.
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    if (this@DashboardAnchorsFragment.loading) {
                        if (mPaperlength != 0) {
                            this@DashboardAnchorsFragment.loading = false
                            pageNumber = pageNumber.plus(1)
                            isFirstTime = false;
                            try {
                                // Small inline spinner for later pages; the dialog is used only
                                // for the first load.
                                mProgressBar.visibility = View.VISIBLE

                                getAllAnchors(accessToken!!, pageNumber)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        })


        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        // The adapter receives the shared list and a tag string, and reports a row's position
        // through the click listener below.
        mAdapter = TopLeaksAdapter(
            activity!!, myAnchorsList, "DashboardAnchorsFragment",
            object :
                TopLeaksAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                    // A no-argument Handler posts to the current thread's looper, so the removal
                    // runs after the click handling returns. The position must still be within the
                    // list then, or removeAt throws IndexOutOfBoundsException.
                    Handler().post {
                        myAnchorsList.removeAt(position)
                        mAdapter?.notifyItemRemoved(position)
                        // A full rebind follows the removal so the remaining rows are drawn with
                        // their shifted positions.
                        mAdapter?.notifyDataSetChanged()
                    }

                }
            })
        // Set TopLeaksAdapter as the adapter for RecyclerView.
        mRecyclerView.setAdapter(mAdapter)

        try
        {
            // The fragment instance and this list can outlive its view, so a re-created view
            // starts again from page 1 instead of appending page 1 to the entries it kept.
            myAnchorsList.clear()
            pageNumber=1
            getAllAnchors(accessToken!!, pageNumber)
        }
        catch (e: IOException)
        {
            e.printStackTrace()
        }

        return rootView

    }




    /**
     * Enqueues the request for one page; Retrofit on Android delivers the callbacks on the main
     * thread, so they may touch views. The pageNumber parameter shadows the field of the same
     * name, which is why the error branch qualifies the field with this@.
     */
    fun getAllAnchors(accessToken: String, pageNumber:Int) {

        val getAllAnchors: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL).GetAllAnchors(accessToken, pageNumber)
        getAllAnchors.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once; a null body makes !! throw, and the
                        // generic catch below handles it.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val responseObject = JSONObject(responseString)
                        // Only "success" and "fail" are handled. Any other status leaves the
                        // dialog, the spinner and the loading flag as they are.
                        if (responseObject.optString("status") == "success") {
                            mProgressBar.visibility = View.GONE
                            hideProgressDialog()
                            val anchorsArray = responseObject.optJSONArray("anchors")
                            // Base links that file names are appended to further down.
                            val categoryPicLink = responseObject.optString("categoryPicLink")
                            val leakFileLink = responseObject.optString("leakFileLink")
                            val thumbFileLink = responseObject.optString("leakFileThumbLink")
                            // An empty page sets this to zero, which stops scroll paging.
                            mPaperlength = anchorsArray.length();

                            if (anchorsArray != null && anchorsArray.length() > 0) {
                                for (i in 0 until anchorsArray.length()) {
                                    val anchors = anchorsArray.optJSONObject(i)
                                    // The leak the anchor points at. When it is missing, every
                                    // value read through it below becomes null by the safe calls.
                                    val leakId = anchors.optJSONObject("leakId")
                                    val anchorName = anchors.optString("name")
                                    val ownAnchor = anchors.optString("ownAnchor")
                                    val anchorId = anchors.optString("_id")

                                    val categoryJSONObject = anchors.optJSONObject("category")
                                    var anchorCategoryName = ""
                                    if (categoryJSONObject != null) {
                                        anchorCategoryName = categoryJSONObject.optString("name")
                                    }

                                    val locationArray = leakId?.optJSONArray("place")
                                    val categoryObject = leakId?.optJSONObject("category")
                                    val leakFilesArray = leakId?.optJSONArray("leakFiles")
                                    val userIdObject = leakId?.optJSONObject("userId")

                                    val mName = userIdObject?.optString("userFullName")
                                    val categoryImgName = categoryObject?.optString("image_name")
                                    val categoryName = categoryObject?.optString("name")

                                    // Plain concatenation: "/pics/" and "a.png" give
                                    // "/pics/a.png". A null image name is written into the string
                                    // as the text "null".
                                    val categoryImgLink = "$categoryPicLink$categoryImgName"
                                    val title = leakId?.optString("title")
                                    val details = leakId?.optString("details")
                                    val imgId = leakId?.optString("_id")
                                    val likeStatus = leakId?.optString("likeStatus")

                                    val createdAt = leakId?.optString("createdAt")

                                    var dateStr : String?= null
                                    if(createdAt !=null)
                                    {
                                        // Parses only the leading fields of the pattern and
                                        // ignores any trailing text such as fractions or a zone.
                                        // Parsing and formatting use the device's default locale
                                        // and time zone, and the output shows an abbreviated
                                        // month, an unpadded day and the year.
                                        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                        val date: Date = sdf.parse(createdAt)
                                        val dateFormat = SimpleDateFormat("MMM d, yyyy") // Set your date format

                                         dateStr = dateFormat.format(date)

                                    }

                                    // Empty defaults make a leak with no files take the text-only
                                    // branch below.
                                    var filePath: String?= ""
                                    var mimeType: String?= ""
                                    var videoThumb: String?= ""

                                    if(leakFilesArray!=null)
                                    {
                                        // The first image file wins and ends the loop. Each video
                                        // instead overwrites filePath with its thumbnail name, so
                                        // for [video A, video C] filePath ends as C's thumbnail,
                                        // and for [video A, image B] it ends as B. mimeType is
                                        // left as the type of the last file examined, and that
                                        // choice picks the branch below.
                                        for (j in 0 until leakFilesArray.length())
                                        {
                                            val image = leakFilesArray.optJSONObject(j)
                                            mimeType = image.optString("mimeType")
                                            if(mimeType!!.contains("image", true))
                                            {
                                                videoThumb = image.optString("thumbnail")
                                                filePath = image.optString("name")
                                                break;

                                            }
                                            else if(mimeType!!.contains("video", true))
                                            {
                                                // Videos are shown by their thumbnail
                                                videoThumb = image.optString("thumbnail")
                                                image.optString("name")
                                                filePath = videoThumb
                                            }
                                        }

                                    }


                                    // Set only for a non-empty thumbnail name, e.g. thumbFileLink
                                    // "/thumbs/" plus "t1.jpg" gives "/thumbs/t1.jpg".
                                    var finalThumbPic: String =  ""
                                    if(videoThumb!=null && videoThumb!!.isNotEmpty() && videoThumb!=""){
                                        finalThumbPic = thumbFileLink + videoThumb
                                    }



                                    if (locationArray != null)
                                    for (j in 0 until locationArray.length()) {
                                        val lat = locationArray
                                            .optJSONObject(j)
                                            .optJSONObject("loc")
                                            .optJSONArray("coordinates")

                                    }

                                    // Chooses the main file link. An image uses leakFileLink plus
                                    // the file name, a video uses thumbFileLink plus its thumbnail
                                    // name (so it equals finalThumbPic), and no file gives "".
                                    if(filePath!=null && filePath!="") {
                                        // mimeType is non-null here, because a non-empty filePath
                                        // is only set inside the loop after mimeType has been
                                        // assigned.
                                        if (filePath.length > 0 && !mimeType!!.contains("video", true)) { // Means it is just for Images
                                            myAnchorsList.add(
                                                LeaksModel(
                                                    imgId,anchorId, anchorName,
                                                    leakFileLink + filePath,
                                                    mName, details, dateStr, "", likeStatus, ownAnchor, finalThumbPic,categoryName ?: "",categoryImgLink
                                                )
                                            )
                                        }
                                        else if(filePath.length > 0 && mimeType!!.contains("video", true)) { // Videos use the thumbnail link
                                            myAnchorsList.add(
                                                LeaksModel(
                                                    imgId,anchorId, anchorName,
                                                    thumbFileLink + filePath,
                                                    mName, details, dateStr, "", likeStatus, ownAnchor, finalThumbPic, categoryName ?: "",categoryImgLink
                                                )
                                            )
                                        }
                                    }
                                    else //Means there is no images, only text is available for post
                                    {
                                        // Text-only leak: empty file link, with the other fields
                                        // filled the same way.
                                        myAnchorsList.add(
                                            LeaksModel(
                                                imgId,anchorId, anchorName,
                                                "",
                                                mName, details, dateStr, "", likeStatus, ownAnchor, finalThumbPic,categoryName ?: "",categoryImgLink
                                            )
                                        )
                                    }
                                }

                                // One refresh after the whole page is appended, then loading is
                                // set so the next downward scroll can request the following page.
                                mAdapter?.notifyDataSetChanged()
                                loading = true
                            }
                            else
                            {
                                // An empty page ends paging, and no later scroll sends another
                                // request.
                                loading = false
                            }

                        } else if (responseObject.optString("status") == "fail") {
                            // Shows each message from the "errors" array as its own long toast and
                            // ends paging.
                            try {
                                mProgressBar.visibility = View.GONE
                                hideProgressDialog()
                                loading =false
                                val errorsArray = responseObject.optJSONArray("errors")
                                for (i in 0 until errorsArray.length()) {
                                    val errors = errorsArray.optJSONObject(i)
                                    val msg = errors.optString("msg")
                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                                }
                                hideProgressDialog()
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
                    // HTTP error status: the spinner and dialog are hidden and paging stays
                    // enabled.
                    mProgressBar.visibility = View.GONE
                    hideProgressDialog()
                    loading = true
                    // Example: page 3 fails with an error status, so the field drops to 2 and
                    // loading is true. The next downward scroll moves it back to 3 and asks for
                    // page 3 again.
                    this@DashboardAnchorsFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                    activity?.let { Toast.makeText(it, response.message(), Toast.LENGTH_SHORT).show() }
                }
            }
            // A network or conversion failure ends scroll paging. The toast text comes from
            // RetrofitError, and any exception thrown while showing it is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try
                {
                    mProgressBar.visibility = View.GONE
                    hideProgressDialog()
                    loading =false

                    val errorMessage = RetrofitError.showErrorMessage(t)

                    Toast.makeText(activity, errorMessage.toString(), Toast.LENGTH_SHORT).show()
                }
                catch (e:Exception)
                {
                }

            }
        })
    }

    /**
     * Creates one indeterminate dialog on first use and reuses it for later calls.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.setIndeterminate(true)
        }
        mProgressDialog!!.show()
    }

    /**
     * Does nothing when the dialog was never created or is no longer showing, so calling it more
     * than once has no further effect.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    companion object {
        val PAGE_NUM = "PAGE_NUM"

        /**
         * Stores the page in the arguments bundle under PAGE_NUM. The framework keeps the
         * arguments when it re-creates the fragment, unlike a constructor argument.
         */
        fun newInstance(page: Int): DashboardAnchorsFragment {
            val fragment = DashboardAnchorsFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.setArguments(args)
            return fragment
        }
    }
}
