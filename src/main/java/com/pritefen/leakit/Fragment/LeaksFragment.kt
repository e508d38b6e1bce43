/*
 * Shows a paged list of leaks fetched from a server. It loads page 1 when the view is created and
 * one more page on a downward scroll after a non-empty page has arrived. onCreateView reads the
 * token, last location, radius, keyword and category from shared preferences, wires the
 * RecyclerView, adapter and scroll listener, calls getAllLeaks, and registers two local broadcast
 * receivers that reload from page 1; onDestroyView unregisters them. getAllLeaks enqueues a
 * Retrofit call whose callback parses the JSON, appends a LeaksModel per leak to myLeaksList and
 * notifies the adapter. The scroll listener and the callback share loading, pageNumber and
 * mPaperlength, which decide whether another page is asked for.
 */
package com.pritefen.leakit.Fragment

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
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.pritefen.leakit.Adapter.LeaksAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashSet

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list, adapter and receivers created in onCreateView live on this fragment, so a new view
 * rebuilds them from the saved preferences.
 */
class LeaksFragment : Fragment() {


    /**
     * Gate for the next page request: the scroll listener clears it before each request, and the
     * callback sets it again only after a non-empty page or a non-2xx HTTP response.
     */
    private var loading = true
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Page to request; reset to 1 by every full reload and raised by one per scroll-triggered
     * request.
     */
    private var pageNumber = 1
    private var limit = 5
    private var accessToken : String?=null
    private var lastLat : String?=null
    private var lastLng : String?=null
    private var progressBar: ProgressBar? = null
    /**
     * Cleared by the first scroll-triggered request; the callback hides the progress bar whichever
     * value it holds.
     */
    private var isFirstTime = true

    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private var mRecyclerView: RecyclerView? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    var mAdapter: LeaksAdapter? = null
    /**
     * Size of the leaks array in the last successful response; zero stops the scroll listener from
     * asking for more pages.
     */
    private var mPaperlength: Int = 0


    /**
     * Backing list handed to the adapter, so every change here must be followed by an adapter
     * notification.
     */
    var myLeaksList: MutableList<LeaksModel> = ArrayList<LeaksModel>()
    var hashSet = HashSet<LeaksModel>()
    private var messageTextView : TextView?= null
    /**
     * Set from preferences in onCreateView before any request reads it.
     */
    private lateinit var selectedRadius : String
    private var searchKeyword : String?=null
    private var selectedCategoryId : String?=null
    /**
     * Receiver references are kept only so onDestroyView can unregister the same instances.
     */
    private var deleteLeakReceiver: BroadcastReceiver? = null
    private var updateLeakReceiver: BroadcastReceiver? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_leaks, container, false)
        accessToken= SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat= SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LAST_LAT_LNG,Constant.LAT)
        lastLng= SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_LAST_LAT_LNG,Constant.LNG)
        // Radius, keyword and category come from a different preference file than the location.
        selectedRadius= SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.RADIUS)
        searchKeyword=SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.SEARCH_KEYWORD)
        selectedCategoryId=SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext,Constant.SHARE_LEAKS_LIST_LAT_LNG,Constant.SELECTED_CATEGORY_ID)

        // An empty stored value means "not set". The radius becomes "0.5", while empty lat, lng
        // and category become null so the ?: fallbacks in each getAllLeaks call apply; for
        // example, a stored lat of "" is sent as "0.0". The !! here require the helper to return a
        // non-null string for these keys.
        if(selectedRadius!=null&&selectedRadius=="") selectedRadius="0.5"
        if(lastLat!! == "") lastLat=null
        if(lastLng!! == "") lastLng=null
        if(selectedCategoryId!! == "") selectedCategoryId=null

        // The bar stays visible until the first response or failure hides it.
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }


        mRecyclerView = view.findViewById<View>(R.id.leaksRecycleView) as RecyclerView
        messageTextView= view.findViewById<View>(R.id.messageTextView) as TextView
        // This manager is replaced twice below; the view uses the LinearLayoutManager(activity)
        // assigned just before the adapter.
        recylerViewLayoutManager = LinearLayoutManager(context)
        if (mRecyclerView != null) {
            mRecyclerView!!.layoutManager = recylerViewLayoutManager
        }

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls (positive dy) can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    // A request is sent only when the previous one has finished and its page was
                    // non-empty. Clearing loading first stops the many onScrolled events of one
                    // gesture from sending duplicate requests. Example: page 1 returns 5 leaks, so
                    // mPaperlength is 5 and loading is true; the next downward scroll sets loading
                    // false and pageNumber to 2, and further events are ignored until the callback
                    // runs.
                    if (loading && mPaperlength != 0) {
                        loading = false
                        ++pageNumber
                        isFirstTime = false
                        try {
                            if (progressBar != null) {
                                progressBar!!.visibility = View.VISIBLE
                            }
                            // Null settings fall back to fixed defaults (radius "25", lat and lng
                            // "0.0"); accessToken and searchKeyword must be non-null here.
                            getAllLeaks(accessToken!!,selectedCategoryId?:"5ae319fde68aefa529df740f",selectedRadius?:"25",lastLat?:"0.0",lastLng?:"0.0",searchKeyword!!,pageNumber)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        })
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The click callback removes the row itself, so the adapter and this fragment share one
        // list instance.
        mAdapter = LeaksAdapter(activity!!, myLeaksList, "LeaksFragment", object: LeaksAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                // Posting through a Handler on the current looper runs the removal after the click
                // dispatch returns rather than during it.
                Handler().post {
                    myLeaksList.removeAt(position)
                    mAdapter?.notifyItemRemoved(position)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })
        mRecyclerView!!.adapter = mAdapter

        // Initial load: the list is emptied and paging restarts at page 1.
        try {
            myLeaksList.clear()
            pageNumber=1
            getAllLeaks(accessToken!!,selectedCategoryId?:"5ae319fde68aefa529df740f",selectedRadius?:"25",lastLat?:"0.0",lastLng?:"0.0",searchKeyword!!,pageNumber)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Kotlin's String?.equals returns false for a missing extra, so only an intent on
        // "local_leak" whose "delete_leak" extra equals that word (any case) reloads.
        val localBroadcastManager = context?.let { LocalBroadcastManager.getInstance(it) }
        localBroadcastManager?.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra("delete_leak").equals("delete_leak",true)) {
                    try {
                        // The reload needs a token; a NullPointerException from searchKeyword!! is
                        // caught and ignored, leaving the list empty.
                        accessToken?.let {
                            myLeaksList.clear()
                            pageNumber=1
                            getAllLeaks(it,selectedCategoryId?:"5ae319fde68aefa529df740f",selectedRadius?:"25",lastLat?:"0.0",lastLng?:"0.0",searchKeyword!!,pageNumber)

                        }
                    } catch (e: NullPointerException) {
                    } finally {
                    }
                }
            }
        }.also { deleteLeakReceiver = it }, IntentFilter("local_leak"))

        // Same reload as the delete receiver, triggered by "leak-update" intents whose
        // "update-leak" extra matches ignoring case.
        val localBroadcast = context?.let { LocalBroadcastManager.getInstance(it) }
        localBroadcast?.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra("update-leak").equals("update-leak",true)) {
                    try {
                        accessToken?.let {
                            myLeaksList.clear()
                            pageNumber=1
                            getAllLeaks(it,selectedCategoryId?:"5ae319fde68aefa529df740f",selectedRadius?:"25",lastLat?:"0.0",lastLng?:"0.0",searchKeyword!!,pageNumber)

                        }
                    } catch (e: NullPointerException) {
                    } finally {
                    }
                }
            }
        }.also { updateLeakReceiver = it }, IntentFilter("leak-update"))
        return view
    }

    /**
     * Unregistering the exact instances registered in onCreateView stops them from firing after
     * the view is gone; with no context, only the references are dropped.
     */
    override fun onDestroyView() {
        context?.let { ctx ->
            val manager = LocalBroadcastManager.getInstance(ctx)
            deleteLeakReceiver?.let { manager.unregisterReceiver(it) }
            updateLeakReceiver?.let { manager.unregisterReceiver(it) }
        }
        deleteLeakReceiver = null
        updateLeakReceiver = null
        super.onDestroyView()
    }

    /**
     * Returns the great-circle distance in metres from SphericalUtil, or null when either point is
     * missing.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2);
    }

    /**
     * The pageNumber parameter shadows the field, so inside the callback pageNumber is the page
     * this request asked for. Retrofit delivers the callback on the main thread, where views and
     * myLeaksList are touched.
     */
    fun getAllLeaks(accessToken: String,categoryId:String,radius:String,lat:String,lng:String,searchKeyword:String,pageNumber:Int){
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        api.GetAllLeaks(accessToken,categoryId,radius,lat,lng,searchKeyword,pageNumber).enqueue(object:Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once, so it is kept as a string for both
                        // logging and parsing; a successful response is assumed to have one.
                        val responseBody = response.body()!!.string()
                        Log.e("Response",responseBody)
                        val jsonObject = JSONObject(responseBody)
                        // Only "success" and "fail" are handled; any other status changes nothing,
                        // leaving loading as the caller set it.
                        if(jsonObject.optString("status").equals("success")){
                            if(isFirstTime){
                                progressBar?.visibility = View.GONE
                            }else {
                                progressBar?.visibility = View.GONE
                            }
                            // Page 1 replaces the list, which covers reloads whose caller did not
                            // clear it.
                            if (pageNumber == 1) {
                                myLeaksList.clear()
                            }
                            val leaksJsonArray=jsonObject.optJSONArray("leaks")
                            val categoryPicLink=jsonObject.optString("categoryPicLink")
                            val leakFileLink=jsonObject.optString("leakFileLink")
                            val leakFileThumbLink=jsonObject.optString("leakFileThumbLink")

                            // Taken before the null check, so a missing "leaks" array throws here
                            // and the outer catch logs it.
                            mPaperlength = leaksJsonArray.length()


                            if (leaksJsonArray != null && leaksJsonArray.length() > 0) {
                                for (i in 0 until leaksJsonArray.length()) {
                                    val leakJsonObject = leaksJsonArray.optJSONObject(i)
                                    val placeJsonArray=leakJsonObject.optJSONArray("place")
                                    val leakCategoryJsonObject=leakJsonObject.optJSONObject("category")
                                    val leakFileJsonArray=leakJsonObject.optJSONArray("leakFiles")
                                    val userObject = leakJsonObject.optJSONObject("userId")
                                    // The userId and category objects are required; a leak without
                                    // them throws and the outer catch stops the rest of the page,
                                    // including the adapter notification.
                                    val userName=userObject.optString("userFullName")
                                    val categoryImage=leakCategoryJsonObject.optString("image_name")
                                    val details=leakJsonObject.optString("details")
                                    val title=leakJsonObject.optString("title")
                                    var leakTime=leakJsonObject.optString("createdAt")
                                    var distance=leakJsonObject.optString("distance")

                                    // parse reads from the start of createdAt and ignores trailing
                                    // text; a value that does not match throws ParseException,
                                    // which the outer catch swallows, ending the page as above.
                                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val displayFormat = SimpleDateFormat("MMM d, yyyy")

                                    val formattedDate = formatter.parse(leakTime)
                                    leakTime=displayFormat.format(formattedDate)

                                    val id=leakJsonObject.optString("_id")
                                    val ownLeak=leakJsonObject.optString("ownLeak")
                                    val likeStatus=leakJsonObject.optString("likeStatus")
                                    val anchorStatus=leakJsonObject.optString("anchorStatus")
                                    var leakmimeType=""
                                    var leakThumb=""
                                    var leakName=""

                                    // The first image file wins and ends the loop. A video file
                                    // puts its thumbnail in both leakThumb and leakName, and the
                                    // loop keeps looking. Example: a single video file gives
                                    // leakmimeType containing "video", so the third branch below
                                    // builds the link from leakFileThumbLink and the thumbnail.
                                    if(leakFileJsonArray!=null&&leakFileJsonArray.length()>0){
                                        for(j in 0 until leakFileJsonArray.length()){
                                            var leakFileObject=leakFileJsonArray.optJSONObject(j)
                                            val mimeType=leakFileObject.optString("mimeType")
                                            if(mimeType.contains("image",true)){
                                                leakThumb=leakFileObject.optString("thumbnail")
                                                leakName=leakFileObject.optString("name")
                                                break
                                            }else if(mimeType.contains("video",true)){
                                                leakThumb=leakFileObject.optString("thumbnail")
                                                leakFileObject.optString("name")
                                                leakName=leakThumb
                                            }
                                            // the mime type of an image that ends the search is not kept
                                            leakmimeType=mimeType
                                        }
                                    }
                                    // Only a non-empty thumbnail gets the thumbnail base link;
                                    // otherwise the model gets an empty string.
                                    if(leakThumb!=null&&leakThumb.length!=0&&!leakThumb.equals("")){
                                        leakThumb=leakFileThumbLink+leakThumb
                                    }else{
                                        leakThumb=""
                                    }
                                    if(distance!=null&&distance.length>0) {
                                        val df = DecimalFormat("##.##")
                                        distance="Distance: "+ df.format(distance.toDouble())+" miles"
                                    }else{
                                        distance=""
                                    }

                                    // "##.##" renders zero (or a value such as 0.001) as "0", so
                                    // this rewrites it to "0.00" for a uniform look.
                                    if(distance.equals("Distance: "+"0"+" miles",true)){
                                        distance="Distance: "+"0.00"+" miles"
                                    }
                                        // The media link depends on the file found: none gives an
                                        // empty link, an image uses leakFileLink plus its name,
                                        // and a video uses leakFileThumbLink plus its thumbnail. A
                                        // leak whose mime type has neither word leaves leakName
                                        // empty and takes the first branch.
                                        if (leakName.equals("")) {
                                            myLeaksList.add(LeaksModel(id, distance,title,"", userName,details, leakTime,ownLeak,likeStatus,anchorStatus,leakThumb,categoryPicLink+categoryImage,""))
                                        } else if (leakName!!.length > 0&&!leakmimeType.contains("video", true)) {
                                            myLeaksList.add(LeaksModel(id, distance,title,leakFileLink+leakName,userName, details,leakTime,ownLeak,likeStatus,anchorStatus,leakThumb,categoryPicLink+categoryImage,""))
                                        } else if (leakName!!.length > 0&&leakmimeType!!.contains("video", true)) {
                                            myLeaksList.add(LeaksModel(id, distance,title,leakFileThumbLink+leakName!!,userName,details, leakTime,ownLeak,likeStatus,anchorStatus,leakThumb,categoryPicLink+categoryImage,""))
                                        }

                                }

                                // One notification after the whole page is added, rather than one
                                // per row.
                                if (mAdapter != null) {
                                    mAdapter?.notifyDataSetChanged()
                                }
                                // Re-enables the scroll listener for the next page.
                                loading = true

                            } else{
                                // An empty page stops paging; only on page 1 does it show the
                                // message view.
                                if (pageNumber == 1) {
                                    loading = false
                                    if(messageTextView!=null)
                                        messageTextView!!.visibility = View.VISIBLE

                                } else {
                                    loading = false
                                }
                            }



                        }else if(jsonObject.optString("status").equals("fail")){
                            // A "fail" status stops paging and shows each error's "msg" as a long
                            // toast.
                            try{
                                if (isFirstTime){
                                    progressBar?.visibility = View.GONE
                                }else {
                                    progressBar?.visibility = View.GONE
                                }
                                loading = false
                                val errors= jsonObject.optJSONArray("errors")
                                for(i in 0 until errors.length()){
                                    val message=errors.optJSONObject(i).optString("msg")
                                    if (progressBar != null) {
                                        progressBar!!.visibility = View.GONE
                                    }
                                    Toast.makeText(activity!!.baseContext,message, Toast.LENGTH_LONG).show()
                                }
                            }catch (e:JSONException){
                                e.printStackTrace()
                            }catch (e:java.lang.Exception){
                                e.printStackTrace()
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                } else {
                    // A non-2xx response keeps paging enabled and rolls the page back so the same
                    // page is requested again.
                    progressBar?.visibility = View.GONE
                    loading = true
                    this@LeaksFragment.pageNumber = pageNumber - 1 // the next scroll asks for this page again
                }
            }

            // Network or conversion failures stop paging until a reload resets it; pageNumber is
            // not rolled back here, unlike the non-2xx case.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try{
                    // Any exception from showing the error is swallowed, so loading is then left
                    // true.
                    RetrofitError.showErrorMessage(t)
                    if (isFirstTime){
                        progressBar?.visibility = View.GONE
                    }else {
                        progressBar?.visibility = View.GONE
                    }
                    loading = false
                }catch (e:java.lang.Exception){

                }

            }

        })
    }
}
