/*
 * Loads one hub with GetHubDetails, using the id from the HUB_ID extra, and fills the screen's
 * text views and image from the reply. A progress dialog covers the request and is hidden in both
 * callbacks. A "fail" status shows each error's msg as a toast, and a network failure shows
 * RetrofitError's message.
 */
package com.pritefen.leakit

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The details of the hub it is opened from (the HUB_ID extra; GetHubDetails): name, image, place,
 * phone and admins.
 */
class HubDetailsInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_details_info)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }

        // Shown before the request goes out and hidden first thing in both callbacks.
        showProgressDialog()
        // Null when the starter passed no HUB_ID extra.
        val hubId = intent.getStringExtra(Constant.HUB_ID)
        RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(accessToken(), hubId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgressDialog()
                try {
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val hub = json.optJSONObject("hub")
                        val admins = hub.optJSONArray("admins")
                        val names = ArrayList<String>()
                        // A missing admins array leaves names empty, so the admins view shows an
                        // empty string.
                        for (i in 0 until (admins?.length() ?: 0)) names.add(admins.optJSONObject(i).optString("userFullName"))
                        findViewById<TextView>(R.id.hubNameTextView).text = hub.optString("name")
                        // Only the first place's location is shown. Without a place the text is
                        // null, which a TextView displays as empty.
                        findViewById<TextView>(R.id.hubLocationTextView).text = hub.optJSONArray("place")?.optJSONObject(0)?.optString("location")
                        findViewById<TextView>(R.id.hubPhoneTextView).text = hub.optString("phoneNumber")
                        findViewById<TextView>(R.id.hubAdminsTextView).text = names.joinToString(", ")
                        // The full image URL is the reply's hub_files_link followed by this name;
                        // for example, "L/" and "x.png" give "L/x.png". Without a name, the
                        // layout's image stays.
                        val image = hub.optJSONObject("hubImage")?.optString("name") ?: ""
                        if (image.isNotEmpty()) {
                            Glide.with(this@HubDetailsInfoActivity).load(json.optString("hub_files_link") + image)
                                    .placeholder(R.drawable.ic_placeholder).into(findViewById<ImageView>(R.id.hubImageView))
                        }
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@HubDetailsInfoActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // Parse errors are only logged; views not yet filled keep their layout
                    // defaults.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
                Toast.makeText(this@HubDetailsInfoActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
