/*
 * Shows a paged list of hubs from the server in a RecyclerView and asks for more pages as the user
 * scrolls down. onCreateView calls initView, which reads the access token and the last latitude
 * and longitude from shared preferences, adds the scroll listener and binds the adapter to
 * hubList. onResume clears hubList, goes back to page 1 and calls getTopHubs. The scroll listener
 * asks for the next page only when `loading` is true and the last page had hubs. getTopHubs parses
 * each reply into DashboadHubModel entries, appends them to hubList, notifies the adapter and sets
 * `loading` and the progress indicators again.
 */
package com.pritefen.leakit.Fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.DashboardHubsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.DashboadHubModel
import com.pritefen.leakit.Model.HubLeaksModel
import com.pritefen.leakit.Model.HubPromoModel
import com.pritefen.leakit.Model.HubUserModel
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

class DashboardHubsFragment : Fragment() {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    var myAnchorsList: List<LeaksModel> = ArrayList()
    private lateinit var recylerViewLayoutManager: LinearLayoutManager
    private lateinit var mProgressBar: ProgressBar
    private var mProgressDialog: ProgressDialog? = null
    private var mAdapter: DashboardHubsAdapter? = null
    private var accessToken: String? = null
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Number of hubs in the last parsed page, set in getTopHubs. It starts at 0 and becomes 0
     * again after an empty "hubs" array, and the scroll listener requests no page while it is 0.
     */
    private var mPaperlength = 0
    /**
     * Read once in initView and sent as strings with every page request, together with lastLng.
     */
    private var lastLat: String = ""
    private var lastLng: String = ""
    /**
     * Paging gate. The scroll listener requests a page only while this is true and clears it at
     * once, so a burst of scroll events sends one request. getTopHubs sets it true again only
     * after a page with hubs, and false after an empty page, a "fail" status or a network failure.
     */
    private var loading: Boolean = true
    /**
     * Page numbers start at 1. onResume resets this to 1, and the scroll listener increments it
     * before each request, so the second request asks for page 2.
     */
    private var pageNumber: Int = 1
    private var limit: Int = 5
    private var isFirstTime: Boolean = true
    /**
     * Each of the three lists below is rebuilt for every hub inside getTopHubs and passed into
     * that hub's model, so no two hubs share a list.
     */
    private var promoHubList: ArrayList<HubPromoModel>? = null
    private var hubUserList: ArrayList<HubUserModel>? = null
    private var hubLeaksList: ArrayList<HubLeaksModel>? = null
    private var myLeaksList: ArrayList<LeaksModel>? = null
    /**
     * The adapter is given this same instance in initView; the cast works because it is created as
     * an ArrayList. onResume and getTopHubs change it in place, so the adapter only needs
     * notifyDataSetChanged.
     */
    var hubList: MutableList<DashboadHubModel> = ArrayList<DashboadHubModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.dashboard_hubs_fragment, container, false)

        val args = arguments
        args?.getInt(PAGE_NUM)

        // initView needs the inflated view to find the RecyclerView and the progress bar, so it
        // runs before the view is returned.
        initView(view)

        return view

    }

    /**
     * `activity!!` needs the fragment to be attached and throws otherwise; onCreateView meets
     * this. The token and coordinates read here are what onResume and the scroll listener later
     * send.
     */
    private fun initView(view: View) {
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG, Constant.LAT)

        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG, Constant.LNG)

        this.mRecyclerView = view.findViewById(R.id.hubsRecycleView)

        mProgressBar = view.findViewById(R.id.progress_bar)

        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        recylerViewLayoutManager = LinearLayoutManager(getContext())
        mRecyclerView.setLayoutManager(recylerViewLayoutManager)

        mLayoutManager = LinearLayoutManager(getContext())
        mRecyclerView.setLayoutManager(mLayoutManager)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls count. The position in the list is not checked, so the
                // first downward scroll while loading is true asks for the next page. For example,
                // after page 1 returns 5 hubs, a scroll with dy = 3 requests page 2.
                if (dy > 0) { //check for scroll down

                    // mPaperlength is 0 until the first reply is parsed, so scrolling during the
                    // first load requests nothing.
                    if (loading && mPaperlength != 0) {
                        // Cleared before the request so that later scroll events wait until the
                        // reply sets it again.
                        loading = false
                        pageNumber++
                        isFirstTime = false
                        try {
                            mProgressBar.setVisibility(View.VISIBLE)
                            // With no stored token no request is sent, and loading stays false, so
                            // the scroll listener requests nothing more.
                            accessToken?.let {
                                getTopHubs(it, lastLat, lastLng, pageNumber)
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        })

        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setLayoutManager(LinearLayoutManager(activity))

        // The adapter keeps a reference to hubList, which is how rows added in getTopHubs reach
        // it.
        mAdapter =
            DashboardHubsAdapter(activity!!, hubList as ArrayList<DashboadHubModel>, object : DashboardHubsAdapter.BtnClickListener{
                override fun onBtnClick(position: Int) {
                }
            })

        mRecyclerView.setAdapter(mAdapter)

    }


    companion object{
        val PAGE_NUM = "PAGE_NUM"
        /**
         * Stores the page number under PAGE_NUM in the fragment's arguments, which onCreateView
         * reads back.
         */
        public fun newInstance(page_num: Int): DashboardHubsFragment {
            val myFragment = DashboardHubsFragment()
            val bundle = Bundle()
            bundle.putInt(PAGE_NUM, page_num)
            myFragment.setArguments(bundle)
            return myFragment
        }
    }


    /**
     * Runs every time the fragment comes to the foreground, so the list is reloaded from page 1.
     * The adapter learns that hubList was cleared only when a later page with hubs calls
     * notifyDataSetChanged.
     */
    override fun onResume() {
        try {
            showProgressDialog()
            hubList.clear()
            pageNumber = 1
            accessToken?.let {
                getTopHubs(it, lastLat, lastLng, pageNumber)
            }
            }
        catch (e: IOException) {
            e.printStackTrace()
        }
        super.onResume()
    }

    /** Method used to show Progress bar */
    fun showProgressDialog() {
        // The dialog is created on the first call and reused after that; it is indeterminate
        // because the number of hubs is not known in advance.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.setIndeterminate(true)
        }
        if (mProgressDialog != null) {
            mProgressDialog!!.show()
        }
    }

    /** Method used to hide Progress bar */
    fun hideProgressDialog() {
        // Dismisses only a dialog that is showing, so the response handlers can call this more
        // than once with no further effect.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }


    /**
     * Builds the Retrofit service on each call and enqueues the request, so it returns before the
     * reply arrives; Retrofit delivers the callbacks on Android's main thread. The parameters
     * shadow the fields of the same names.
     */
    fun getTopHubs(accessToken: String, lastLat: String, lastLng: String, pageNumber: Int) {
        // Create Retrofit
        val service = RetrofitUtil.retrofit(Constant.BASE_URL)

        // Create Service
        service.GetTopHubs(accessToken, lastLat, lastLng, pageNumber)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A non-2xx reply only hides the indicators; loading keeps its value, which
                    // after a scroll request is false.
                    if (response.isSuccessful) {
                        try {
                            // string() consumes the body, so it is read once here and parsed from
                            // that string.
                            val userListJsonString = response.body()!!.string()
                            Log.e("Response", "" + userListJsonString)
                            val jObject = JSONObject(userListJsonString)
                            // Only "success" and "fail" are handled. Both branches hide the
                            // progress bar and dialog.
                            if (jObject.optString("status").equals("success")) {
                                mProgressBar.setVisibility(View.GONE)
                                hideProgressDialog()

                                // The base links read below are put in front of the file names of
                                // each hub, promotion, user and leak, so the models hold full
                                // links.
                                val jArrayHub = jObject.optJSONArray("hubs")
                                val promoThumbnailsLink = jObject.optString("promo_thumbnails_link")
                                val promoFileLink = jObject.optString("promo_files_link")
                                val hubThumbnailsLink = jObject.optString("hub_thumbnails_link")
                                val hubFileLink = jObject.optString("hub_files_link")
                                val catergoryPicLink = jObject.optString("categoryPicLink")

                                val leakUserProfilePicLink = jObject.optString("profilePicLink")
                                val leakFileLink = jObject.optString("leakFileLink")
                                val myLeaksThmbPicLink = jObject.optString("leakFileThumbLink")

                                // An empty "hubs" array sets this to 0, which stops paging
                                // together with loading = false below.
                                mPaperlength = jArrayHub.length()
                                if (jArrayHub != null && jArrayHub.length() > 0) {
                                    // One DashboadHubModel is built per hub. If any line in this
                                    // loop throws, the outer catch takes over, so the remaining
                                    // hubs of the page, notifyDataSetChanged and loading = true
                                    // are all skipped.
                                    for (i in 0..jArrayHub.length() - 1) {
                                        val hubObj: JSONObject? = jArrayHub.optJSONObject(i)
                                        val _id = hubObj?.optString("_id") as String
                                        val hubName = hubObj?.optString("name") as String

                                        val creatorIdObj: JSONObject? = hubObj?.optJSONObject("creatorId")
                                        // creatorId must be an object; if it is missing, `!!`
                                        // throws and the rest of the page is dropped as described
                                        // above.
                                        val creator_id = creatorIdObj!!.optString("_id") as String
                                        val userFullName = creatorIdObj.optString("userFullName") as String
                                        val profilePicture = creatorIdObj.optString("profilePicture") as String


                                        //..........promotion.............. ///
                                        val jArrayPromotion = hubObj?.optJSONArray("promotions")
                                        // A new list for each hub; a hub with no "promotions"
                                        // array keeps an empty list.
                                        promoHubList = ArrayList<HubPromoModel>()
                                        if (jArrayPromotion != null && jArrayPromotion.length() > 0) {
                                            for (j in 0..jArrayPromotion.length() - 1) {
                                                val promoObj: JSONObject? = jArrayPromotion.optJSONObject(j)
                                                val promoId = promoObj?.optString("_id") as String
                                                val promoName = promoObj?.optString("title") as String
                                                //........promotions>promoFiles....... ///
                                                val jArrayPromoFiles = promoObj?.optJSONArray("promoFiles")
                                                var obj: JSONObject? = null
                                                if (jArrayPromoFiles != null) {
                                                    obj = jArrayPromoFiles.optJSONObject(0)
                                                }
                                                var promoImageThumLink: String = "";
                                                var promoImageLink = "";

                                                // Only the first promo file is looked at; a
                                                // promotion with no "promoFiles" array, or an empty
                                                // one, leaves obj null and keeps empty image links.
                                                var mime: String = obj?.optString("mimeType") ?: ""
                                                // Image links are filled in only when the mime type
                                                // contains "image", ignoring case, so other media
                                                // keep empty links.
                                                if (mime.contains("image", true)) {
                                                    promoImageThumLink = obj!!.optString("thumbnail")
                                                    promoImageLink = obj.optString("name")
                                                }
                                                // The base link is added only to a non-empty name.
                                                // For example, thumbnail "t1.jpg" becomes
                                                // promoThumbnailsLink + "t1.jpg", while "" stays ""
                                                // and never becomes a bare base link.
                                                if (promoImageThumLink.length > 0) promoImageThumLink =
                                                    promoThumbnailsLink + promoImageThumLink
                                                if (promoImageLink.length > 0) promoImageLink =
                                                    promoFileLink + promoImageLink

                                                // Each loop pass adds exactly one item, so index j
                                                // always equals the current size and the add acts as
                                                // an append.
                                                if(promoHubList != null)promoHubList?.add(j, HubPromoModel(promoId,promoName,promoImageThumLink,promoImageLink))
                                            }
                                        }
                                        //....users......... ///
                                        val jArrayHubsUser = hubObj?.optJSONArray("users")
                                        hubUserList = ArrayList<HubUserModel>()
                                        if (jArrayHubsUser != null && jArrayHubsUser.length() > 0) {
                                            for (j in 0..jArrayHubsUser.length() - 1) {
                                                val hubUserObj: JSONObject? = jArrayHubsUser.optJSONObject(j)
                                                val user_id = hubUserObj?.optString("_id") as String
                                                val hubUserName = hubUserObj?.optString("userFullName") as String
                                                var hubUserImage = hubUserObj?.optString("profilePicture") as String

                                                // User pictures get the same profilePicLink base as
                                                // leak users; an empty picture stays empty.
                                                if (hubUserImage != null && hubUserImage.length > 0) hubUserImage =
                                                    leakUserProfilePicLink + hubUserImage

                                                // As with promotions, index j equals the list size,
                                                // so users stay in reply order.
                                                if(hubUserList != null)hubUserList?.add(j, HubUserModel(user_id,hubUserName,hubUserImage))
                                            }
                                        }


                                        //....LeakId.........//
                                        val jArrayLeakID = hubObj?.optJSONArray("leakId")
                                        hubLeaksList = ArrayList<HubLeaksModel>()
                                        if (jArrayLeakID != null && jArrayLeakID.length() > 0) {
                                            for (j in 0..jArrayLeakID.length() - 1) {
                                                val leakIDObj: JSONObject? = jArrayLeakID.optJSONObject(j)
                                                val leekId = leakIDObj?.optString("_id") as String
                                                val leakTitle = leakIDObj?.optString("title") as String

                                                val jArrayLeakFiles = leakIDObj?.optJSONArray("leakFiles")
                                                var leakImageThumLink: String = "";
                                                var leakImageLink = "";
                                                // Every leak file is checked, and the last
                                                // image-typed file decides the links. For example,
                                                // files [image A, video, image B] give B's thumbnail
                                                // and name. Promotions look only at their first
                                                // file.
                                                if (jArrayLeakFiles != null && jArrayLeakFiles.length() > 0) {
                                                    for (k in 0..jArrayLeakFiles.length() - 1) {
                                                        val leakFileObj = jArrayLeakFiles.optJSONObject(k)
                                                        var mime: String = leakFileObj.optString("mimeType")
                                                        if (mime.contains("image", true)) {
                                                            leakImageThumLink = leakFileObj.optString("thumbnail")
                                                            leakImageLink = leakFileObj.optString("name")
                                                        }
                                                    }
                                                }

                                                if (leakImageThumLink.length > 0) leakImageThumLink =
                                                    myLeaksThmbPicLink + leakImageThumLink
                                                if (leakImageLink.length > 0) leakImageLink =
                                                    leakFileLink + leakImageLink

                                                // One HubLeaksModel per entry of "leakId", kept in
                                                // reply order; a leak with no image files keeps
                                                // empty links.
                                                if(hubLeaksList != null)hubLeaksList?.add(j, HubLeaksModel(leekId,leakTitle,leakImageThumLink,leakImageLink))
                                                }
                                            }

                                        //hub Image.........//
                                        val hubImageObj: JSONObject? = hubObj?.optJSONObject("hubImage")
                                        var hubImageLink = ""
                                        var hubImageThumLink = ""
                                        // hubImage must be present; without it `!!` throws and the
                                        // page is dropped from this hub on.
                                        var mime: String = hubImageObj!!.optString("mimeType")
                                        if (mime.contains("image", true)) {
                                            hubImageLink = hubImageObj.optString("name")
                                            hubImageThumLink = hubImageObj.optString("thumbnail")
                                        }
                                        if (hubImageThumLink.length > 0) hubImageThumLink =
                                            hubThumbnailsLink + hubImageThumLink
                                        if (hubImageLink.length > 0) hubImageLink =
                                            hubFileLink + hubImageLink

                                        //..........placesArray............... ///
                                        val jArrayPlaces = hubObj?.optJSONArray("place")
                                        // Only the first place's "location" is used; a missing
                                        // "place" array throws at `!!`.
                                        val placeObj: JSONObject? = jArrayPlaces!!.optJSONObject(0)
                                        val hublocation: String = placeObj?.optString("location") as String

                                    // The counts are kept as the strings the server sends and are
                                    // not parsed into numbers.
                                    val promotionCount = hubObj?.optString("promotionCount") as String
                                    val leakCount = hubObj?.optString("leakCount") as String
                                    val leakerCount = hubObj?.optString("leakerCount") as String

                                    // Hubs are appended, so every page after the first puts its
                                    // hubs after the hubs already loaded.
                                    hubList?.add(
                                        DashboadHubModel(
                                            hubId = _id,
                                            hubName = hubName,
                                            hubCreatorId = creator_id,
                                            hubCreatoruserFullName = userFullName,
                                            hubCreatoruserProfilePicture = profilePicture,
                                            promoHubList = promoHubList!!,
                                            hubUserList = hubUserList!!,
                                            hubLeaksList = hubLeaksList!!,
                                            hubImage = hubImageLink,
                                            hubThumbnail = hubImageThumLink,
                                            placeName = hublocation,
                                            promotionCount = promotionCount,
                                            leakCount = leakCount,
                                            leakerCount = leakerCount,
                                        )
                                        )


                                    }
                                    // The adapter is refreshed once, after all hubs of the page
                                    // are appended, and then the scroll listener may ask for the
                                    // next page.
                                    mAdapter?.notifyDataSetChanged()
                                    loading = true

                                } else {
                                    // A missing or empty "hubs" array ends paging; onResume
                                    // restarts from page 1 but does not set loading again.
                                    loading = false
                                }

                            } else if (jObject.optString("status").equals("fail")) {
                                try {
                                    mProgressBar.setVisibility(View.GONE)
                                    hideProgressDialog()
                                    loading = false

                                    val errorArray = jObject.optJSONArray("errors")
                                    for (i in 0..errorArray.length() - 1) {
                                        val data = errorArray.optJSONObject(i)
                                        val msg = data.optString("msg")
                                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()

                                    }
                                    // The dialog is already hidden here, so this call has no
                                    // effect.
                                    hideProgressDialog()
                                } catch (je: JSONException) {
                                    je.printStackTrace()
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
                        // Indicators are hidden but no message is shown for an unsuccessful HTTP
                        // status.
                        mProgressBar.setVisibility(View.GONE)
                        hideProgressDialog()
                    }
                }

                // Called for transport errors such as no connection. The text shown comes from
                // RetrofitError.showErrorMessage, and paging stops until a later page with hubs
                // sets loading again.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()

                    // Any exception while hiding the indicators or showing the Toast is caught and
                    // dropped, so onFailure itself never throws.
                    try {
                    mProgressBar.setVisibility(View.GONE)
                    hideProgressDialog()
                    loading = false

                    var errorString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(activity, errorString.toString(), Toast.LENGTH_SHORT).show()
                    hideProgressDialog()

                } catch (e: Exception) {
                }
                }
            })
    }

}
