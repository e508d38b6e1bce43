/*
 * Shows a paged list of hubs around the user's last saved location, fetched from the server with
 * the saved access token, radius, coordinates and search keyword. onCreateView reads those values
 * from shared preferences, sets up the RecyclerView, adapter and scroll listener, then asks
 * getAllHubs for page 1. Each successful response is flattened into LeaksModel rows, appended to
 * myLeaksList, de-duplicated through hashSet and shown by notifying the adapter. The scroll
 * listener and the network callbacks share the fields loading, pageNumber and mPaperlength. A
 * downward scroll asks for the next page only while loading is true and the last page was not
 * empty, and the callbacks decide whether paging may go on.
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

import com.pritefen.leakit.Adapter.HubsAdapter
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.LAT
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
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HubsFragment : Fragment() {
    private var mRecyclerView: RecyclerView? = null
    private var messageTextView: TextView? = null
    var mAdapter: HubsAdapter? = null
    /**
     * Rows shown by the adapter. Each page's rows are appended here, and the list is then rebuilt
     * in place from hashSet after every non-empty page.
     */
    var myLeaksList: MutableList<LeaksModel> = ArrayList()
    var hashSet: HashSet<LeaksModel> = LinkedHashSet()

    private var accessToken: String? = null
    /**
     * Gate for the scroll listener. True lets the next downward scroll send one more page request.
     * Each callback sets it again once that request ends.
     */
    private var loading = true
    /**
     * Page sent with each request. It starts at 1, goes up by one per scroll-triggered load, and
     * goes back down by one after an HTTP error.
     */
    private var pageNumber = 1
    private var limit = 5
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var progressBar: ProgressBar? = null
    private var isFirstTime = true
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    /**
     * Number of hubs in the last successful response. While it is 0, which includes before the
     * first reply, scrolling never triggers a load.
     */
    private var mPaperlength = 0
    /**
     * Null here means no stored coordinate, and the request sites then send "0.0" in its place.
     */
    private var lastLat: String? = null
    private var lastLng: String? = null
    private lateinit var selectedRadius: String
    private  var selectedCategoryId: String? = null
    private  var searchKeyword: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hubs, container, false)
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, SHARE_LAST_LAT_LNG, LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, SHARE_LAST_LAT_LNG, LNG)

        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, SHARE_LEAKS_LIST_LAT_LNG, RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, SHARE_LEAKS_LIST_LAT_LNG, SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, SHARE_LEAKS_LIST_LAT_LNG, SELECTED_CATEGORY_ID)

        // An empty stored radius is replaced by 0.5 before any request is built, so every request
        // carries a non-empty radius.
        if (selectedRadius == "") {
            selectedRadius = "0.5"
        }
        // Empty stored coordinates are turned into null. For example, an empty saved LAT leaves
        // lastLat null, and the request then goes out with lat "0.0".
        if (lastLat!! == "") {
            lastLat = null
        }
        if (lastLng!! == "") {
            lastLng = null
        }
        if (selectedCategoryId!! == "") {
            selectedCategoryId = null
        }
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        progressBar?.visibility = View.VISIBLE
        mRecyclerView = view.findViewById<View>(R.id.hubsRecycleView) as RecyclerView
        messageTextView = view.findViewById<View>(R.id.messageTextView) as TextView
        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(recylerViewLayoutManager)
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.setLayoutManager(mLayoutManager)
        // Infinite scrolling. Each qualifying scroll event sends at most one page request, and the
        // loading flag holds back further ones until the callback answers.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positive dy means the list moved toward its end. Upward scrolls and layout
                // passes with dy 0 never load anything.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // A zero count means the previous page came back empty or has not arrived
                        // yet, so there is nothing further to fetch.
                        if (mPaperlength != 0) {
                                // Cleared before the call so that the burst of scroll events
                                // during the request cannot send the same page twice.
                                loading = false
                                // pageNumber is advanced and sent with the request; it also
                                // tells the first load apart when the server returns no hubs.
                                pageNumber++
                                isFirstTime = false
                                try {
                                    progressBar?.visibility = View.VISIBLE
                                    // Same argument fallbacks as the first load, but pageNumber is
                                    // now one higher. For example, after page 1 the first downward
                                    // scroll requests page 2.
                                    getAllHubs(accessToken!!, selectedRadius?:"25", lastLat?:"0.0", lastLng?:"0.0", searchKeyword!!)

                                } catch (ie: IOException) {
                                    ie.printStackTrace()
                                }
                        }
                    }
                }
            }
        })
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        // Handles the adapter's button press for a row by removing that row from the list.
        val listener: HubsAdapter.BtnClickListener = object : HubsAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                val handler = Handler()
                // The removal is posted to the current thread's looper, so it runs after the click
                // handling returns. The position is the one the adapter passed at click time.
                handler.post(Runnable {
                    myLeaksList.removeAt(position)
                    mAdapter?.notifyItemRemoved(position)
                    // A full refresh follows the single-item removal so the positions held by the
                    // remaining rows are rebound.
                    mAdapter?.notifyDataSetChanged()
                })
            }
        }
        // The adapter is given myLeaksList and the remove listener. Later changes to the list
        // reach the screen only through the notify calls made in this class.
        mAdapter = HubsAdapter(activity!!, myLeaksList, "LeaksFragment", listener)
        mRecyclerView!!.setAdapter(mAdapter)

       // First load: the list is emptied and the page reset to 1 before page 1 is requested. This
       // sequence runs each time the view is created.
       try {
           myLeaksList.clear()
           mAdapter?.notifyDataSetChanged()
           pageNumber = 1
           getAllHubs(accessToken!!, selectedRadius?:"25", lastLat?:"0.0", lastLng?:"0.0", searchKeyword!!)

       } catch (e: IOException) {
           e.printStackTrace()
       }
        return view
    }

    /**
     * Callbacks run on the main thread, so list and view updates below touch UI state directly.
     * Every path resets the progress bar; success with rows and an HTTP error re-enable paging,
     * while empty, "fail" and network failure disable it.
     */
    fun getAllHubs(accessToken: String,radius:String,lat:String,lng:String,searchKeyword:String) {
        val myApi = RetrofitUtil.retrofit(BASE_URL)
        val call: Call<ResponseBody> = myApi.GetAllHubs(accessToken,radius,lat,lng,searchKeyword,pageNumber)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response != null) {
                    if (response.isSuccessful) {
                        try {
                            // The body stream can be read once, so it is turned into a string a
                            // single time and parsed from that string.
                            val responseString = response.body()!!.string()
                            Log.e("Response", responseString)
                            val mainJObject = JSONObject(responseString)
                            // The JSON "status" field chooses the branch. For "success" the hubs
                            // are read, for "fail" the errors are shown, and any other value falls
                            // through with no branch run.
                            if (mainJObject.optString("status") == "success") {
                                if (isFirstTime) {
                                    progressBar?.visibility = View.GONE
                                } else {
                                    progressBar?.visibility = View.GONE
                                }
                                // The link prefixes below come from the top level of the response
                                // and are joined onto per-hub file names further down.
                                val dataArray = mainJObject.optJSONArray("hubs")
                                val categoryPicLink = mainJObject.optString("categoryPicLink")
                                val leakFilesLink = mainJObject.optString("leakFileLink")
                                val leakFileThumbLink = mainJObject.optString("leakFileThumbLink")
                                val hubFilesLink = mainJObject.optString("hub_files_link")
                                val thumbLink = mainJObject.optString("hub_thumbnails_link")
                                // Recorded before rows are built, so the scroll listener knows
                                // whether this page held any hubs.
                                mPaperlength = dataArray.length()
                                if (dataArray != null && dataArray.length() > 0) {
                                    val iterator: Int = dataArray.length()
                                    for (i in 0 until iterator) {
                                        val object1 = dataArray.optJSONObject(i)
                                        val placeLocationArray =object1.optJSONArray("place")
                                        val hubImageObject = object1.optJSONObject("hubImage")
                                        val leakFileArray =object1.optJSONArray("leakFiles")
                                        // The creator's full name comes from the nested creatorId
                                        // object and is stored on every row built for this hub.
                                        val creatorId = object1.optJSONObject("creatorId")
                                        val userName = creatorId.optString("userFullName")
                                        val details = object1.optString("details")
                                        val hubId = object1.optString("_id")
                                        val hubName = object1.optString("name")
                                        val isOwner = object1.optString("owner")
                                        val isAdmin = object1.optString("admin")
                                        val isMember = object1.optString("member")


                                        // Role code for the row: "C" for owner, "M" for member,
                                        // "A" for admin, and empty when none is "true". The checks
                                        // run in that order, so owner wins. For example, owner
                                        // "false" with member "true" and admin "true" gives "M".
                                        var type=""

                                        if(isOwner.equals("true", ignoreCase = true)){
                                            type="C"
                                        }else  if(isMember.equals("true", ignoreCase = true)){
                                            type="M"
                                        }else  if(isAdmin.equals("true", ignoreCase = true)){
                                            type="A"
                                        }
                                        // optString gives an empty string when the key is absent,
                                        // so a hub with no thumbnail keeps convertedThumb empty.
                                        val thumbnail = hubImageObject.optString("thumbnail")
                                        val hubImageName = hubImageObject.optString("name")
                                        var convertedThumb = ""
                                        if (thumbnail == null || thumbnail.length == 0 || thumbnail == "" ) {
                                        } else {
                                            // A full thumbnail address is made by plain
                                            // concatenation. For example, a link "t/" and a
                                            // thumbnail "x.png" give "t/x.png".
                                            convertedThumb = thumbLink + thumbnail
                                        }

                                        // One row is added for each entry in the hub's place
                                        // array. A hub with three places yields three rows with
                                        // the same hubId, and a hub with no place array adds none.
                                        if (placeLocationArray != null) {
                                            val jArrayLength: Int = placeLocationArray.length()
                                            for (j in 0 until jArrayLength) {
                                                val obj = placeLocationArray.optJSONObject(j)
                                                val loc = obj.optJSONObject("loc")
                                                val location = obj.optString("location")
                                                // The coordinates array is read but not stored on
                                                // the row. Only the location text is kept.
                                                val cArray = loc.optJSONArray("coordinates")
                                                var hubFilePath=""
                                                // An empty image name gives an empty file path. A
                                                // non-empty name is joined onto hub_files_link to
                                                // build the path passed to LeaksModel.
                                                if (hubImageName == "") {
                                                    myLeaksList.add(LeaksModel(hubId, hubName, details, "", userName, details, "", type, isMember, "", convertedThumb, location,""))
                                                }else if(hubImageName!=null && hubImageName.length>0){
                                                    hubFilePath = hubFilesLink + hubImageName
                                                    myLeaksList.add(LeaksModel(hubId, hubName, details, hubFilePath, userName, details, "", type, isMember, "", convertedThumb, location,""))
                                                }

                                            }
                                        }
                                    }

                                    // Duplicates are removed through LeaksModel equality and
                                    // hashing; the linked set keeps the server order, so each
                                    // page follows the rows already shown.
                                    hashSet.clear()
                                    hashSet.addAll(myLeaksList)
                                    myLeaksList.clear()
                                    myLeaksList.addAll(hashSet)
                                    mAdapter?.notifyDataSetChanged()
                                    // A non-empty page re-opens paging, so the next downward
                                    // scroll may fetch the following page.
                                    loading = true
                                }else{
                                    // An empty page ends paging. On the first page, the list is
                                    // also swapped for the message view and the spinner is hidden.
                                    if(pageNumber==1){
                                        loading=false
                                        messageTextView?.visibility=View.VISIBLE
                                        mRecyclerView?.visibility=View.GONE
                                        progressBar?.visibility=View.GONE
                                    }else{
                                        // On later pages, the rows already shown stay on screen
                                        // and only further loads are stopped.
                                        loading=false
                                    }

                                }
                            } else if (mainJObject.optString("status") == "fail") {
                                try {
                                    if (isFirstTime) {
                                        progressBar?.visibility = View.GONE
                                    } else {
                                        progressBar?.visibility = View.GONE
                                    }
                                    loading=false
                                    val errors = mainJObject.optJSONArray("errors")
                                    // With two error objects, two toasts are queued one after the
                                    // other.
                                    val logArrayLength: Int = errors.length()
                                    for (loglen in 0 until logArrayLength) {
                                        val errorObject = errors.optJSONObject(loglen)
                                        val msg = errorObject.optString("msg")
                                        progressBar?.visibility = View.GONE
                                        Toast.makeText(activity!!.baseContext, msg, Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A non-2xx reply hides the spinner and turns paging back on, so a later
                        // scroll can try again. The toast shows the HTTP code and message, such as
                        // "500 Internal Server Error".
                        progressBar?.visibility = View.GONE
                        loading = true
                        pageNumber-- // the next scroll asks for this page again
                        Toast.makeText(activity!!.baseContext, "" + response.code() + " " + response.message(), Toast.LENGTH_LONG).show()
                    }
                }
            }
            // A transport-level failure, such as no connection or a timeout, hides the spinner and
            // stops paging. RetrofitError then reports the throwable.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                try {
                    if (isFirstTime) {
                        progressBar?.visibility = View.GONE
                    } else {
                        progressBar?.visibility = View.GONE
                    }
                    // With loading false, no scroll can send another request while this view
                    // lives; only a new first load resets the page.
                    loading=false
                    RetrofitError.showErrorMessage(t)
                    progressBar?.setVisibility(View.GONE)
                } catch (ie: Exception) {
                }
            }
        })
    }
}
