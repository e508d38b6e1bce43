/*
 * Shows a list of leaks fetched from a remote API in a RecyclerView. onCreateView inflates the
 * layout, binds the RecyclerView and reads the stored access token from shared preferences.
 * getTopLeaks sends an asynchronous Retrofit request, parses the JSON body by hand into LeaksModel
 * objects in myAnchorsList, and attaches a new TopLeaksAdapter over that list. The progress dialog
 * helpers are public so a caller can show the dialog before a request, and a "success" or "fail"
 * response dismisses it. getTopLeaks uses hubLeaksRecyclerView, so it must run after onCreateView
 * has assigned it.
 */
package com.pritefen.leakit.Fragment

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import java.text.SimpleDateFormat

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HubLeaksFragment : Fragment() {
    /**
     * Created on the first showProgressDialog call and reused by later calls.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Read again from shared preferences each time the view is created.
     */
    private var accessToken: String? = null
    private var myLeaksList: ArrayList<LeaksModel>? = null
    /**
     * Backing list given to the adapter. It is cleared and refilled only when a successful
     * response has a non-empty "leaks" array, so an empty array leaves the previous items in
     * place.
     */
    var myAnchorsList: MutableList<LeaksModel> = ArrayList()


    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var hubLeaksRecyclerView: RecyclerView


    companion object {
        /**
         * Bundle key under which newInstance stores the page index.
         */
        val PAGE_NUM = "PAGE_NUM"

        /**
         * Stores the page in the arguments bundle, which the framework keeps when it recreates the
         * fragment, unlike constructor parameters.
         */
        fun newInstance(page: Int): HubLeaksFragment {
            val fragment = HubLeaksFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The apply block runs on the inflated root view, so findViewById searches that view.
     * activity!! requires the fragment to be attached when this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hub_leaks_dashboard,container,false).apply {
            val bundle = arguments
            if (bundle != null) {
                val page = bundle.getInt(PAGE_NUM)
            }
            hubLeaksRecyclerView = findViewById(R.id.hubLeaksRecyclerView)
            accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        }
    }


    /**
     * The request's final argument is always 1. The callback runs later, so the list and adapter
     * update after this method has returned.
     */
    fun getTopLeaks(accessToken: String, lastLat: String, lastLng: String) {
        val apiClient = RetrofitUtil.retrofit(Constant.BASE_URL)
        val topLeaksCall = apiClient.GetTopLeaks(accessToken, lastLat, lastLng, 1)
        topLeaksCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // string() consumes the response body, so it is read once and reused for
                        // logging and parsing.
                        val jsonRESULTS = response.body()!!.string()
                        Log.e("Response", jsonRESULTS)
                        val jsonObject = JSONObject(jsonRESULTS)
                        // The "status" field picks the branch. "success" rebuilds the list, "fail"
                        // shows each error message, and any other value changes nothing on screen.
                        if (jsonObject.optString("status") == "success") {
                            hideProgressDialog()
                            val leaksArray = jsonObject.optJSONArray("leaks")
                            val leakFileLink = jsonObject.optString("leakFileLink")
                            val leakFileThumbLink = jsonObject.optString("leakFileThumbLink")
                            // If "leaks" is missing, optJSONArray returns null and the length call
                            // throws, which the outer catch logs.
                            if (leaksArray.length() > 0) {
                                myAnchorsList.clear()
                                for (i in 0 until leaksArray.length()) {
                                    val leaksObj = leaksArray.optJSONObject(i)
                                    val title = leaksObj.optString("title")
                                    val details = leaksObj.optString("details")
                                    val likeStatus = leaksObj.optString("likeStatus")
                                    val anchorStatus = leaksObj.optString("anchorStatus")
                                    val leakID = leaksObj.optString("_id")
                                    val onLeak = leaksObj.optString("ownLeak")
                                    val createdAt = leaksObj.optString("createdAt")
                                    val userInfoObj = leaksObj.optJSONObject("userId")
                                    val userIDD = userInfoObj.optString("_id")
                                    val userFullName = userInfoObj.optString("userFullName")
                                    val userLeakArray = leaksObj.optJSONArray("leakFiles")
                                    var thumnailL = ""
                                    var path = ""
                                    // The pattern has no fraction or zone, and parse(String) needs
                                    // only a prefix match, so trailing text after the seconds is
                                    // ignored. An unparsable createdAt throws, and the outer catch
                                    // stops the loop for the remaining items.
                                    val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val d = f.parse(createdAt)
                                    val formattedDate = SimpleDateFormat("MMM d, yyyy").format(d)
                                    // Each image entry overwrites both thumbnail and name, so when
                                    // a leak has two image files the later one wins. Files whose
                                    // mimeType lacks "image" are ignored.
                                    if (userLeakArray != null) {
                                        for (j in 0 until userLeakArray.length()) {
                                            val userLeakObj = userLeakArray.optJSONObject(j)
                                            val mimeType = userLeakObj.optString("mimeType")
                                            if (mimeType.contains("image",ignoreCase = true)){
                                                thumnailL = userLeakObj.optString("thumbnail")
                                                path = userLeakObj.optString("name")
                                            }
                                        }
                                    }
                                    // A non-empty thumbnail is prefixed with leakFileThumbLink: a
                                    // base of "B/" and a thumbnail of "t.jpg" give "B/t.jpg". An
                                    // empty thumbnail stays empty.
                                    if (thumnailL.length == 0 || thumnailL == "") {
                                        thumnailL = ""
                                    } else {
                                        thumnailL = leakFileThumbLink + thumnailL
                                    }
                                    // Both branches add the same model. The only difference is
                                    // that a non-empty path is prefixed with leakFileLink.
                                    if (path == "") {
                                        path = ""
                                        myAnchorsList.add(LeaksModel(leakID, userIDD, title, path, userFullName, details, formattedDate, onLeak, likeStatus, anchorStatus,thumnailL,"",""))
                                    } else {
                                        path = leakFileLink + path
                                        myAnchorsList.add(LeaksModel(leakID, userIDD, title, path, userFullName, details, formattedDate, onLeak, likeStatus, anchorStatus,thumnailL,"",""))
                                    }
                                }
                                // A new layout manager and adapter are installed on every
                                // successful response, replacing the previous adapter rather than
                                // notifying it.
                                hubLeaksRecyclerView.setHasFixedSize(true)
                                hubLeaksRecyclerView.layoutManager= LinearLayoutManager(activity)
                                val adapter: TopLeaksAdapter? = TopLeaksAdapter(activity!! as Activity, myAnchorsList, "DashboardTopLeaksFragment",object : TopLeaksAdapter.BtnClickListener{
                                    override fun onBtnClick(position: Int) {
                                        Handler().post { }
                                    }
                                })

                               hubLeaksRecyclerView.adapter=adapter
                            }
                        } else if (jsonObject.optString("status") == "fail") {
                            // Shows one long toast per "errors" entry, then dismisses the dialog.
                            // If "errors" is missing, the exception is caught and the dialog stays
                            // up.
                            try {
                                val errorarray = jsonObject.optJSONArray("errors")
                                for (i in 0 until errorarray.length()) {
                                    val errormsg = errorarray.optJSONObject(i).optString("msg")
                                    Toast.makeText(activity, errormsg, Toast.LENGTH_LONG).show()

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
                }
            }

            // Runs when the request fails without an HTTP response. Any exception while building
            // or showing the message is ignored.
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                throwable.printStackTrace()
                try {
                    val error = RetrofitError.showErrorMessage(throwable)
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }


    /**
     * A repeated call reuses the same dialog, which keeps the activity it was created with.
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
     * Does nothing if the dialog was never created or is not showing.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

}
