/*
 * Shows a paged list of anchors that comes from a search request built from values saved in shared
 * preferences. onCreateView reads the saved token, location, radius, keyword and category, wires
 * the RecyclerView and adapter, and requests page 1. A scroll listener requests the next page.
 * Each response is handled in searchAnchors' callback, which turns the JSON into AnchorsModel rows
 * appended to myAnchorsList. The loading, pageNumber and mPaperlength fields are shared by the
 * listener and the callback, and they decide whether another page may be requested.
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
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.AnchorsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.AnchorsModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment whose rows live in myAnchorsList; the adapter is built on that list, so every change to
 * the list is followed by a notify call on mAdapter.
 */
class AnchorsFragment : Fragment(){

    private var mRecyclerView: RecyclerView? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private var progressBar: ProgressBar? = null
    private var messageTextView: TextView? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mAdapter: AnchorsAdapter? = null
    /**
     * Grows page by page as responses arrive; it is cleared only before the first request in
     * onCreateView, and rows are removed one by one through the adapter's button callback.
     */
    var myAnchorsList: MutableList<AnchorsModel> = ArrayList()
    var hashSet:HashSet<AnchorsModel> = HashSet()
    /**
     * Gate for the scroll listener: true means another page may be requested. The listener clears
     * it before each request; a successful non-empty page or an HTTP error sets it again; an empty
     * page, a network failure or a "fail" status leaves it false, which stops further paging.
     */
    private var loading = true

    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int= 0
    private var totalItemCount: Int = 0
    /**
     * The page most recently requested, starting at 1; the scroll listener increments it before
     * each request.
     */
    private var pageNumber = 1
    private var limit = 5
    private var accessToken: String ?= null
    private var selectedCategoryId:String ?= null
    private lateinit var selectedRadius: String
    private var lastLat: String ?= null
    private var lastLng: String?= null
    /**
     * Number of anchors in the last successful page; while it is 0 the scroll listener sends no
     * request, so paging only starts after a non-empty page.
     */
    private var mPaperlength: Int = 0
    /**
     * Starts true and is set false by the first scroll-triggered request; the response handlers
     * read it before hiding the progress bar.
     */
    private var isFirstTime: Boolean=true
    private var searchKeyword: String?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_anchors, container, false)

        // All six values come from shared preferences; the !! on the activity throws if the
        // fragment is not attached when the view is created.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)

        // A blank saved radius falls back to "25" before any request is built.
        if(selectedRadius == ""){
            selectedRadius = "25"
        }
        // Blank latitude, longitude and category are turned to null so that the ?: fallbacks in
        // the searchAnchors calls apply; the !! throws if the stored value is null rather than
        // blank.
        if(lastLat!! == "") {
            lastLat = null
        }

        if(lastLng!! == "") {
            lastLng = null
        }

        if(selectedCategoryId!! == "") {
            selectedCategoryId = null
        }

        mRecyclerView = v.findViewById(R.id.leaksRecycleView) as RecyclerView
        messageTextView = v.findViewById(R.id.text_view_message) as TextView
        progressBar = v.findViewById(R.id.progress_bar) as ProgressBar
        // Visible until a response or failure hides it.
        progressBar?.visibility = View.VISIBLE

        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = recylerViewLayoutManager

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager

        // Any downward scroll can trigger the next page. The loading and mPaperlength checks keep
        // a single request in flight at a time. Example: page 1 returns 5 anchors, so mPaperlength
        // is 5 and loading is true; a scroll sets loading false and asks for page 2.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if(dy > 0) { //check for scroll down
                    if (loading && mPaperlength != 0) {
                        loading = false
                        pageNumber += 1
                        isFirstTime = false
                        try {

                            progressBar?.visibility = View.VISIBLE

                            // Same arguments as the first request, with the next page number.
                            // Missing location falls back to "0.0" for both coordinates and a
                            // missing category falls back to a fixed id; searchKeyword!! throws if
                            // no keyword was stored.
                            searchAnchors(
                                accessToken!!,
                                selectedCategoryId ?: "5a33cac34d8a3f5a777580ec",
                                selectedRadius ?: "25",
                                lastLat ?: "0.0",
                                lastLng ?: "0.0",
                                searchKeyword!!,
                                pageNumber
                            )
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)

        // The callback receives the adapter position of the row whose button was pressed.
        mAdapter = AnchorsAdapter(activity!!, myAnchorsList, object : AnchorsAdapter.BtnClickListener{
            override fun onBtnClick(position: Int) {
                val handler = Handler()

                // The removal is posted to the current thread's looper, so it runs after the click
                // handling returns; the list removal and notifyItemRemoved use the same position,
                // which keeps the adapter in step with the list.
                handler.post {
                    myAnchorsList.removeAt(position)
                    mAdapter?.notifyItemRemoved(position)
                }
            }

        })


        mRecyclerView!!.adapter = mAdapter

        // Initial load: the list is emptied and the adapter told before page 1 is requested, so
        // rows left from an earlier view do not remain.
        try {
            myAnchorsList.clear()
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
            pageNumber = 1
            searchAnchors(
                accessToken!!,
                selectedCategoryId ?: "5a33cac34d8a3f5a777580ec",
                selectedRadius ?: "25",
                lastLat ?: "0.0",
                lastLng ?: "0.0",
                searchKeyword!!,
                pageNumber
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return v
    }

    /**
     * Sends the search for one page and handles the reply asynchronously; the parameters shadow
     * the fields of the same name, which is why the callback writes the field through
     * this@AnchorsFragment.
     */
    fun searchAnchors(accessToken: String,categoryId: String,radius: String,
                      lat: String,lng: String,searchKeyword :String,  pageNumber: Int){

        // Retrofit's enqueue returns immediately; on Android the callbacks run on the main thread,
        // so they may touch the views and the list directly.
        RetrofitUtil.retrofit(Constant.BASE_URL).SearchAnchors(accessToken,categoryId,radius,lat,lng,searchKeyword,pageNumber).enqueue(object :
            Callback<ResponseBody> {
            // On a network failure the bar is hidden, an error is shown and loading stays false,
            // so scrolling requests no further pages; pageNumber keeps the value it was increased
            // to.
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

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {

                    try {

                        // The body can be read only once, so the text is kept in responseString
                        // and parsed from there.
                        var responseString: String = response.body()!!.string()
                        Log.e("Response", responseString)

                        var jsonObject: JSONObject = JSONObject(responseString)
                        // Only "success" and "fail" are handled; any other status changes no view
                        // and leaves loading as it was.
                        if (jsonObject.optString("status") == "success") {

                            if (isFirstTime) {
                                progressBar?.visibility = View.GONE
                            } else {
                                progressBar?.visibility = View.GONE
                            }

                            // The three link fields are URL prefixes: categoryPicLink for the
                            // category icon, leakFileLink for image files, and thumb_img_link for
                            // thumbnails and video previews.
                            var anchorsList: JSONArray = jsonObject.optJSONArray("anchors")
                            val categoryImageLink: String = jsonObject.optString("categoryPicLink")
                            val thumbImageLink: String = jsonObject.optString("leakFileLink")
                            val thumbImageLink2: String = jsonObject.optString("thumb_img_link")

                            // Recorded before the rows are built, so an empty page sets it to 0
                            // and blocks the scroll listener.
                            mPaperlength = anchorsList.length()

                            if (anchorsList != null) {
                                if (anchorsList.length() > 0) {

                                    for (i in 0 until anchorsList.length()) {


                                        var jsonObject: JSONObject = anchorsList.optJSONObject(i)

                                        // The anchor's own fields sit on the outer object, while
                                        // the leak details sit under "leakId"; when "leakId" is
                                        // absent, every value read through leakIdObj is null.
                                        var userObject: JSONObject ?= jsonObject.optJSONObject("user")
                                        var userName: String ?= userObject?.optString("userFullName")

                                        val leakIdObj: JSONObject ?= jsonObject.optJSONObject("leakId")
                                        val anchorTitle: String = jsonObject.optString("name")
                                        val ownAnchor: String = jsonObject.optString("ownAnchor")
                                        val likeStatus: String ?= leakIdObj?.optString("likeStatus")
                                        val anchorId:String = jsonObject.optString("_id")

                                        var placeArray: JSONArray ?= leakIdObj?.optJSONArray("place")
                                        var categpryObject: JSONObject ?= leakIdObj?.optJSONObject("category")
                                        var leakFilesArray: JSONArray ?= leakIdObj?.optJSONArray("leakFiles")
                                        val userObject2: JSONObject ?= leakIdObj?.optJSONObject("userId")
                                        val userName2: String ?= userObject2?.optString("userFullName")

                                        val categoryImage: String ?= categpryObject?.optString("image_name")
                                        val title: String ?= leakIdObj?.optString("title")
                                        val caption: String ?= leakIdObj?.optString("details")
                                        val createdAt: String ?= leakIdObj?.optString("createdAt")
                                        val leakId: String ?= leakIdObj?.optString("_id")



                                        // Empty when the category has no image name, so the row
                                        // gets no category link rather than a bare prefix.
                                        val catPicLink: String = if (categoryImage!= null && categoryImage.length > 0) {
                                            categoryImageLink + categoryImage
                                        } else {
                                            ""
                                        }

                                        var leakImage = ""
                                        var leakImage2 = ""
                                        var thumbnail = ""
                                        var mimeType = ""

                                        // Only the last image or video entry in leakFiles survives
                                        // the loop, and mimeType ends up holding the last entry's
                                        // type. Example: entries [image, video] leave leakImage
                                        // set to the video name, leakImage2 and thumbnail set to
                                        // the video thumbnail, and mimeType set to video.
                                        if (leakFilesArray != null) {
                                            for (j in 0 until leakFilesArray?.length()!!) {
                                                val leakJsonObject: JSONObject = leakFilesArray!!.optJSONObject(j)
                                                mimeType = leakJsonObject.optString("mimeType");

                                                // For an image, leakImage2 is the file itself; for a
                                                // video, it is the video's thumbnail. That is why
                                                // the row-building branches below choose different
                                                // prefixes based on mimeType.
                                                if (mimeType.contains("image", true)) {
                                                    leakImage = leakJsonObject.optString("name")
                                                    leakImage2 = leakImage
                                                    thumbnail = leakJsonObject.optString("thumbnail")
                                                } else if (mimeType.contains("video", true)) {
                                                    leakImage = leakJsonObject.optString("name")
                                                    leakImage2 = leakJsonObject.optString("thumbnail")
                                                    thumbnail = leakImage2
                                                }
                                            }
                                        }

                                        var thumbnailLink = ""

                                        // Left empty when no file supplied a thumbnail, so the row
                                        // never gets a bare prefix.
                                        if(thumbnail.isNotEmpty()) {
                                            thumbnailLink = thumbImageLink2 + thumbnail
                                        }

                                        // One row is added for each entry in "place", so a leak
                                        // with no place entries yields no row at all.
                                        if (placeArray != null) {
                                            for (k in 0 until placeArray?.length()!!) {

                                                var placeJsonObject: JSONObject = placeArray!!.optJSONObject(k)
                                                var locObj: JSONObject = placeJsonObject.optJSONObject("loc")
                                                var coordinatesArray: JSONArray = locObj.optJSONArray("coordinates")


                                                // The three branches differ only in the image link.
                                                // No file gives an empty link; a non-video file
                                                // gives leakFileLink plus the name; a video gives
                                                // thumb_img_link plus its thumbnail.
                                                if (leakImage2 == "") {
                                                    // The first ten characters of createdAt are the
                                                    // yyyy-MM-dd part; a null createdAt becomes the text
                                                    // "null", which parseDate cannot parse, so the row's
                                                    // date is null.
                                                    var m_date: String = createdAt?.subSequence(0, 10).toString()
                                                    val date: String? = parseDate(m_date)

                                                    val myAnchorsModel = AnchorsModel(
                                                        leakId,
                                                        anchorTitle,
                                                        caption,
                                                        "",
                                                        "",
                                                        date,
                                                        anchorId,
                                                        ownAnchor,
                                                        thumbnailLink,
                                                        userName,
                                                        catPicLink,
                                                        likeStatus
                                                    )

                                                    myAnchorsList.add(myAnchorsModel)

                                                } else if (leakImage2.length > 0 && !mimeType!!.contains("video", true)) {

                                                    var imageLink: String = "$thumbImageLink$leakImage2"

                                                    var m_date: String = createdAt?.subSequence(0, 10).toString()
                                                    val date: String? = parseDate(m_date)
                                                    val myAnchorsModel = AnchorsModel(
                                                        leakId,
                                                        anchorTitle,
                                                        caption,
                                                        "",
                                                        imageLink,
                                                        date,
                                                        anchorId,
                                                        ownAnchor,
                                                        thumbnailLink,
                                                        userName,
                                                        catPicLink,
                                                        likeStatus
                                                    )
                                                    myAnchorsList.add(myAnchorsModel)

                                                } else if (leakImage2.length > 0 && mimeType!!.contains("video", true)) {


                                                    var imageLink: String =
                                                        thumbImageLink2 + leakImage2

                                                    var m_date: String = createdAt?.subSequence(0, 10).toString()
                                                    val date: String? = parseDate(m_date)

                                                    val myAnchorsModel = AnchorsModel(
                                                        leakId,
                                                        anchorTitle,
                                                        caption,
                                                        "",
                                                        imageLink,
                                                        date,
                                                        anchorId,
                                                        ownAnchor,
                                                        thumbnailLink,
                                                        userName,
                                                        catPicLink,
                                                        likeStatus
                                                    )

                                                    myAnchorsList.add(myAnchorsModel)
                                                }


                                            }
                                        }
                                    }

                                    // The page's rows are merged into the set and written back, so
                                    // a row already listed is kept only once; this relies on
                                    // AnchorsModel equality, and the list keeps the order in
                                    // which rows first arrived.
                                    hashSet!!.clear()
                                    hashSet!!.addAll(myAnchorsList)
                                    val orderedAnchors = myAnchorsList.distinct()
                                    myAnchorsList.clear()
                                    myAnchorsList.addAll(orderedAnchors)

                                    if (mAdapter != null) {
                                        mAdapter!!.notifyDataSetChanged()
                                    }

                                    // Re-opens paging only after the page's rows are in the list
                                    // and the adapter has been told.
                                    loading = true

                                } else {
                                    // An empty first page replaces the list with the message view;
                                    // an empty later page just stops paging and leaves the rows
                                    // already shown.
                                    if (this@AnchorsFragment.pageNumber == 1) {
                                        loading = false
                                        messageTextView?.visibility = View.VISIBLE
                                        mRecyclerView?.visibility = View.GONE
                                        progressBar?.visibility = View.GONE
                                    } else {
                                        loading = false
                                    }
                                }
                            }

                        } else if (jsonObject.optString("status") == "fail") {
                            try {

                                if (isFirstTime) {
                                    progressBar?.visibility = View.GONE
                                } else {
                                    progressBar?.visibility = View.GONE
                                }
                                // Paging stops, and each entry in "errors" is shown as its own
                                // long toast using its "msg" text.
                                loading = false
                                val array: JSONArray = jsonObject.optJSONArray("errors")
                                for (i in 0 until array.length()) {
                                    val errorObj: JSONObject = array.optJSONObject(i)
                                    val msg: String = errorObj.optString("msg")
                                    Toast.makeText(activity!!.baseContext, msg, Toast.LENGTH_LONG)
                                        .show()
                                }
                            } catch (ex: JSONException) {
                                ex.printStackTrace()
                            } catch (ex: java.lang.Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // HTTP error status: paging is re-opened and the field is set to one less than
                    // the page that was asked for. Example: page 3 fails, the field becomes 2, and
                    // the next scroll increments it back to 3.
                    progressBar?.visibility = View.GONE
                    loading = true
                    this@AnchorsFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }
        })
    }

    /**
     * Converts a yyyy-MM-dd string to a long month-name form such as "MMMM dd, yyyy". Both formats
     * use the default locale, so the month name follows the device language; input that does not
     * parse returns null.
     */
    fun parseDate(time: String): String? {
        var date: String? = null
        val inputPattern = "yyyy-MM-dd"
        val outputPattern = "MMMM dd, yyyy"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)

        var dateTime: Date? = null
        try {
            dateTime = inputFormat.parse(time)
            date = outputFormat.format(dateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }
}
