package com.pritefen.leakit

import android.view.View
import android.widget.Toast
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the user's hub check-in status from the server: the check-in badge shows while the user
 * is checked into a hub, and the stored check-in flag and hub id follow the server, as checkInOut
 * stores them after a check in or out.
 */
class CheckInOutStatusCallback(private val fragment: MapFragment) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        fragment.hideProgressDialog()
        // The dialog is hidden before this check, so a reply that arrives after the fragment has
        // lost its activity still clears it. Nothing else is touched then.
        val context = fragment.activity ?: return
        if (response.isSuccessful) {
            try {
                val jsonObject = JSONObject(response.body()!!.string())
                // Any other status, and any unsuccessful HTTP reply, leaves the stored flag, the
                // hub ids and the badge as they were.
                if (jsonObject.optString("status").equals("success")) {
                    val checkedIn = jsonObject.optBoolean("checkedIn")
                    // While checked out, the hub id is stored as empty, so an id from an earlier
                    // check-in does not stay in the preferences.
                    val hubId = if (checkedIn) jsonObject.optString("hubId") else ""
                    Constant.CHECK_IN_OUT_HUB_ID = hubId
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, checkedIn.toString())
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_POST, Constant.HUB_ID, hubId)
                    fragment.checkInOutCircleImageView?.visibility = if (checkedIn) View.VISIBLE else View.GONE
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        fragment.hideProgressDialog()
        fragment.activity?.let { Toast.makeText(it, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show() }
    }
}
