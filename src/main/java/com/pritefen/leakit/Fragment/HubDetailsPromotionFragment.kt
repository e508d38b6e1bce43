/*
 * Shows a hub's promotions as a paged list in a RecyclerView. When the view is created it reads
 * the access token, hub id and a show flag from shared preferences, and if the flag is "show" it
 * requests page 1 through Retrofit. Each downward scroll asks for the next page for as long as the
 * last page was not empty. The loading, pageNumber and mPaperlength fields link the scroll
 * listener to the response callback, which turns the JSON into HubPromoListModel items, removes
 * duplicates and notifies the adapter. Three local broadcast receivers reload from page 1; track
 * records them so onDestroyView can unregister them.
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
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Adapter.HubPromoAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubPromoListModel
import com.pritefen.leakit.R
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HubDetailsPromotionFragment:Fragment() {
    /**
     * The one list object shown by the adapter (handed over when the adapter is built); it is
     * changed in place with add, removeAt, clear and addAll and never reassigned.
     */
    var promoList:MutableList<HubPromoListModel> = ArrayList<HubPromoListModel>()
    /**
     * Scratch set used only to remove duplicates from promoList; a LinkedHashSet keeps items in
     * the order they were added.
     */
    var hashSet: HashSet<HubPromoListModel> = LinkedHashSet<HubPromoListModel>()
    private var mAdapter: HubPromoAdapter? = null
    private var hubId: String = ""
    private var accessToken: String? = null
    /**
     * True when the next downward scroll may request another page; the scroll listener sets it to
     * false before a request, and only a non-empty successful page sets it back to true.
     */
    private var loading: Boolean = true
    /**
     * The page number sent to GetHubPromo; it starts at 1, every reload resets it to 1 and it goes
     * up by one for each scroll-triggered request.
     */
    private var pageNumber: Int = 1
    private var limit: Int = 5
    private var progressBar: ProgressBar? = null
    private var isFirstTime = true
    private var messageTextView: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var leakerId:String? = ""
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var selectedCategoryId: String? = null
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    /**
     * The number of items in the latest successful page; 0 stops the scroll listener from asking
     * for more pages.
     */
    private var mPaperlength: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Receivers registered in onCreateView, kept so that onDestroyView can unregister exactly
     * these.
     */
    private val receivers = ArrayList<BroadcastReceiver>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_hubs_details,container,false)
        // Each request uses the stored token; if it is null, none of the accessToken?.let blocks
        // below sends a request.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_HUB_DETAILS_DATA,Constant.HUB_ID)
        leakerId= SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)
        selectedRadius = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)
        mRecyclerView = view.findViewById(R.id.leaksRecycleView)
        messageTextView = view.findViewById(R.id.messageTextView)
        progressBar=view.findViewById(R.id.progressBar)
        progressBar?.setVisibility(View.VISIBLE)
        mRecyclerView?.setVisibility(View.VISIBLE)
        messageTextView?.setVisibility(View.GONE)
        messageTextView?.setText(activity?.getText(R.string.noPromotionFoundStr))
        val showLeaks= SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS)
        recylerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager=recylerViewLayoutManager
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = mLayoutManager
        mRecyclerView?.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Only downward scrolls count, and the scroll position is not checked, so
                        // any downward scroll while loading is true triggers the next page.
                        // Example: page 1 returns 5 items, so mPaperlength is 5 and loading is
                        // true; the first downward scroll sets loading to false and requests page
                        // 2. If page 2 is empty, loading stays false and paging stops.
                        if (dy > 0) {

                            if (loading && mPaperlength != 0) {
                                loading = false
                                pageNumber += 1
                                isFirstTime = false


                                try {
                                    progressBar?.setVisibility(View.VISIBLE)
                                    accessToken?.let { getPromotionDetails(it,hubId,pageNumber) }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                })
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))

        val btnClickListener=object : HubPromoAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                val handler = Handler()
                // The removal is posted to the looper of the calling thread, so it runs after the
                // current click dispatch has returned rather than inside it.
                handler.post {
                    promoList.removeAt(position)
                    mAdapter?.notifyItemRemoved(position)
                    mAdapter?.notifyDataSetChanged()

                }            }


        }

        mAdapter= HubPromoAdapter(activity!!, promoList as List<HubPromoListModel>,btnClickListener )
        mRecyclerView!!.setAdapter(mAdapter)

        // Any value other than "show" (case ignored) sends no request and shows the no-promotions
        // message straight away.
        if(showLeaks.equals("show",ignoreCase = true)) {
            try {
                // Clears the old items and starts again from page 1, so a reload does not add to a
                // list from an earlier hub.
                promoList.clear()
                mAdapter?.notifyDataSetChanged()
                pageNumber = 1
                accessToken?.let {          getPromotionDetails(it,hubId,pageNumber)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        else{
                messageTextView?.visibility=View.VISIBLE
                mRecyclerView?.visibility=View.GONE
                progressBar?.visibility=View.GONE
            }
        // Reloads the promotions after a hub check-in or check-out
        context?.let { LocalBroadcastManager.getInstance(it) }?.registerReceiver(track(object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {

                // The receiver acts only when the intent's extra of the same name carries the
                // action name itself as its value (case ignored).
                val checkInOutCheck = intent.getStringExtra("Share-Hub-check-in-out")
                if ((checkInOutCheck).equals("Share-Hub-check-in-out", ignoreCase = true)) {
                    try {
                        pageNumber=1
                      // The hub id is read again so the reload targets whichever hub is stored
                      // now, not the one from when the view was created.
                      hubId  = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_HUB_DETAILS_DATA,Constant.HUB_ID)

                        // showLeaks is the value read when the view was created; a later change to
                        // that preference does not reach this check.
                        if(showLeaks.equals("show",ignoreCase = true)) {
                            try {
                               promoList.clear()
                                mAdapter?.notifyDataSetChanged()
                                pageNumber = 1
                                accessToken?.let {      getPromotionDetails(it,hubId,pageNumber)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                        else{
                            messageTextView?.visibility=View.VISIBLE
                            mRecyclerView?.visibility=View.GONE
                            progressBar?.visibility=View.GONE
                        }

                    }

                    catch (e:NullPointerException){


                    }

                }


            }

        }), IntentFilter("Share-Hub-check-in-out"))

        // Reloads the promotions after a promotion was created
        context?.let { LocalBroadcastManager.getInstance(it) }?.registerReceiver(track(object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {

                val checkInOutCheck = intent.getStringExtra("Share-Hub-promo-create")
                if ((checkInOutCheck).equals("Share-Hub-promo-create", ignoreCase = true)) {
                    try {
                        pageNumber=1
                        // Unlike the check-in receiver, this reload neither clears promoList nor
                        // checks showLeaks before requesting page 1.
                        hubId  = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_HUB_DETAILS_DATA,Constant.HUB_ID)
                      accessToken?.let {      getPromotionDetails(it,hubId,pageNumber)
                        }

                    }

                    catch (e:NullPointerException){


                    }

                }


            }

        }), IntentFilter("Share-Hub-promo-create"))

        // Reloads the promotions after a promotion was deleted
        context?.let { LocalBroadcastManager.getInstance(it) }?.registerReceiver(track(object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {

                val checkInOutCheck = intent.getStringExtra("Share-Hub-promo-delete")
                if ((checkInOutCheck).equals("Share-Hub-promo-delete", ignoreCase = true)) {
                    try {
                        pageNumber=1
                       hubId  = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext,Constant.SHARE_HUB_DETAILS_DATA,Constant.HUB_ID)
                        accessToken?.let {      getPromotionDetails(it,hubId,pageNumber)
                        }

                    }

                    catch (e:NullPointerException){


                    }

                }


            }

        }), IntentFilter("Share-Hub-promo-delete"))


        return view
    }
    /**
     * Sends one page request and handles the reply asynchronously. Both callbacks update the
     * shared paging fields and the views, so the result of a request is only visible through
     * promoList, loading and mPaperlength.
     */
    fun getPromotionDetails(accessToken:String,hubId:String,pageNumber:Int){

        val retrofit = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retrofit.GetHubPromo(accessToken,hubId,pageNumber)
         call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx response hides the progress bar and shows the empty message; loading
                // stays as it was.
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once, so it is kept in data and used for both
                        // the log and the JSON parse.
                        val data = response.body()!!.string()
                        Log.e("Response", data)
                        val jsonObject = JSONObject(data)
                        val status = jsonObject.optString("status")
                        // The status must be exactly "success" (case matters); optString gives an
                        // empty string when the key is missing, and that goes to the else branch
                        // that shows the empty message.
                        if (status.equals("success")) {
                            if(isFirstTime){
                                progressBar?.visibility=View.GONE
                            }
                            else{
                                progressBar?.visibility=View.GONE
                            }

                            val promos = jsonObject.optJSONArray("promos")
                            jsonObject.optString("hub_files_link")
                            jsonObject.optString("hub_thumbnails_link")
                            // These are base paths; the per-item picture and file names are added
                            // to them further down, but only when the name is not empty.
                            val promoFileLink=jsonObject.optString("promoFileLink")
                            val profilePicLink=jsonObject.optString("profilePicLink")
                            val promoFileLinkThumb=jsonObject.optString("promoFileThumbLink")

                             mPaperlength = promos.length()
                            if(promos!=null&&promos.length()>0){
                                for (i in 0 until promos.length()) {
                                     val jsonObjectPromo=promos.optJSONObject(i)

                                     var promoId=jsonObjectPromo.optString("_id")
                                     var promoTitle=jsonObjectPromo.optString("title")
                                     var promoDetails=jsonObjectPromo.optString("details")
                                     var promoExpiry=jsonObjectPromo.optString("expiryDate")
                                    // The time part comes from this UTC parse ("Z" suffix with
                                    // milliseconds) and is shown in the device zone. The date part
                                    // comes from the parse below, which reads the first
                                    // 19 characters as UTC and shows them in the device zone, so
                                    // both parts show the same day.
                                    var localDate:Date?=( promoExpiry.getDateWithServerTimeStamp())
                                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    formatter.timeZone = TimeZone.getTimeZone("GMT")
                                     var date:Date? = formatter.parse(promoExpiry)
                                    var fromFormat_1 = SimpleDateFormat("MMM d, yyyy")
                                    var fromFormatTime = SimpleDateFormat("hh:mm a")
                                    val dateForExpirpromo = fromFormat_1.format(date)
                                    val timeForExpirpromo=fromFormatTime.format(localDate)

                                    var promoDate=dateForExpirpromo+" at "+timeForExpirpromo

                                     var promoExpired=jsonObjectPromo.optString("expiry")
                                     var promoEditable=jsonObjectPromo.optString("editable")
                                     var userObject=jsonObjectPromo.optJSONObject("userId")
                                     var userName=userObject.optString("userFullName")
                                     var profilePic=userObject.optString("profilePicture")
                                     var promoFiles=jsonObjectPromo.optJSONArray("promoFiles")
                                    var promoFileName: String = ""
                                    var promoFileThumbnail: String = ""

                                    if(promoFiles!=null){

                                        // If a promotion has several image files, each one
                                        // overwrites the last, so the last image in the array is
                                        // used; files whose mimeType does not contain "image" are
                                        // ignored.
                                        for(i in 0 until promoFiles.length()){
                                            val promoObject=promoFiles.optJSONObject(i)

                                            val promoFileType=promoObject.optString("mimeType")
                                            if(promoFileType.contains("image",ignoreCase =true)){
                                                promoFileThumbnail=promoObject.optString("thumbnail")
                                                promoFileName=promoObject.optString("name")
                                            }

                                        }
                                    }
                                    if(profilePic!=null&&profilePic.length>0){
                                        profilePic=profilePicLink+profilePic
                                    }
                                    if(promoFileThumbnail!=null&&promoFileThumbnail.length>0){
                                        promoFileThumbnail=promoFileLinkThumb+promoFileThumbnail
                                    }
                                    if(promoFileName!=null&&promoFileName.length>0){
                                        promoFileName=promoFileLink+promoFileName
                                    }
                                    // Each item is inserted at index i, the item's position within
                                    // this page.
                                    promoList.add(i,HubPromoListModel(promoId,promoTitle,promoDetails,promoDate,promoExpired,promoEditable,userName,profilePic,promoFileName,promoFileThumbnail))

                                }
                                // Duplicates are dropped through the HashSet, which relies on the
                                // equals and hashCode of HubPromoListModel. After the copy back,
                                // the list keeps the order it had before.
                                hashSet.clear()
                                hashSet.addAll(promoList)
                                promoList.clear()
                                promoList.addAll(hashSet)
                                mAdapter?.notifyDataSetChanged()
                                // Turns paging back on only after a non-empty page has been
                                // merged, so the next downward scroll can request pageNumber + 1.
                                loading = true
                                mRecyclerView?.visibility=View.VISIBLE
                            }else {
                                // An empty page 1 means the hub has no promotions, so the message
                                // replaces the list. An empty later page only stops paging and
                                // leaves the items already shown.
                                if (pageNumber == 1) {
                                    loading = false
                                    messageTextView?.visibility=View.VISIBLE
                                    mRecyclerView?.visibility=View.GONE
                                    progressBar?.visibility=View.GONE

                                } else {
                                    loading = false
                                }
                            }

                        }else{
                            messageTextView?.visibility=View.VISIBLE
                            mRecyclerView?.visibility=View.GONE
                            progressBar?.visibility=View.GONE
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    messageTextView?.visibility=View.VISIBLE
                    mRecyclerView?.visibility=View.GONE
                    progressBar?.visibility=View.GONE
                }
            }

            // On a network or conversion failure, paging stops (loading set to false) and the list
            // is swapped for the message view until a reload brings back a successful page.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {

                    if(isFirstTime){
                        progressBar?.visibility=View.GONE
                    }
                    else{
                        progressBar?.visibility=View.GONE
                    }
                    loading = false
                    RetrofitError.showErrorMessage(t)
                    messageTextView?.visibility=View.VISIBLE
                    mRecyclerView?.visibility=View.GONE
                    progressBar?.visibility=View.GONE

                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Records a receiver and returns it unchanged, so registration and recording happen in a
     * single expression.
     */
    private fun track(receiver: BroadcastReceiver): BroadcastReceiver {
        receivers.add(receiver)
        return receiver
    }

    override fun onDestroyView() {
        // Unregisters every receiver recorded by track, and then empties the list so that the next
        // onCreateView registers a fresh set instead of adding to the old one.
        context?.let { LocalBroadcastManager.getInstance(it) }?.let { manager ->
            receivers.forEach { manager.unregisterReceiver(it) }
        }
        receivers.clear()
        super.onDestroyView()
    }

    /**
     * Parses the receiver string with millisecond precision and a literal Z, as GMT. A string that
     * does not match raises ParseException, and the function returns null instead.
     */
    fun String.getDateWithServerTimeStamp(): Date? {
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

        return   try {  dateFormatter.parse(this)
        }catch (e:ParseException){
            null
        }
    }
}
