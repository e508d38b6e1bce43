/*
 * Loads the hubs the user owns or administers page by page into hubsList, which MyHubsAdapter
 * shares; each page is appended and followed by notifyDataSetChanged. The loading flag controls
 * paging: a non-empty page sets it, and the next downward scroll clears it and requests pageNumber
 * + 1. The adapter's button callback removes a hub by position from the same list, so later pages
 * append after whatever rows remain. Each hub in the reply becomes a MyHubsModel built from the
 * reply's file link, the hub's role flags and its admins.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.MyHubsAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.AdminModel
import com.pritefen.leakit.Model.MyHubsModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The hubs the user owns or administers (GetUserHubs), page by page, with open, edit and delete.
 */
class HubsActivity : BaseActivity() {

    /**
     * The adapter holds this same list; getUserHubs appends to it, and the delete callback removes
     * from it.
     */
    private val hubsList: MutableList<MyHubsModel> = ArrayList()
    private lateinit var mAdapter: MyHubsAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    private var pageNumber = 1
    /**
     * True only after a page with at least one hub, and cleared before the next request, so one
     * scroll gesture sends at most one page request.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hubs)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)

        val recyclerView = findViewById<RecyclerView>(R.id.hubsRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyHubsAdapter(this, hubsList, object : MyHubsAdapter.BtnClickListener {
            // A deleted hub leaves the list.
            override fun onBtnClick(position: Int) {
                // position is the adapter's index into this same list, so removing it here keeps
                // the rows and the list in step.
                hubsList.removeAt(position)
                mAdapter.notifyDataSetChanged()
                if (hubsList.isEmpty()) messageTextView.visibility = View.VISIBLE
            }
        })
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any downward scroll qualifies, not only reaching the bottom of the list.
                if (dy > 0 && loading) {
                    loading = false
                    getUserHubs(pageNumber + 1)
                }
            }
        })
        getUserHubs(1)
    }

    fun getUserHubs(page: Int) {
        // Stored when the request is sent, so the next scroll asks for the page after this one.
        pageNumber = page
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).GetUserHubs(accessToken(), page).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                try {
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val hubs = json.optJSONArray("hubs")
                        val hubFilesLink = json.optString("hub_files_link")
                        for (i in 0 until hubs.length()) {
                            val hub = hubs.optJSONObject(i)
                            // The image comes as a file name; the row gets hub_files_link + name,
                            // or an empty string when hubImage or its name is missing.
                            val image = hub.optJSONObject("hubImage")?.optString("name") ?: ""
                            // Role codes as on the hub screen: "A" admin, "C" creator, "M" member.
                            val role = if (hub.optString("isAdmin").equals("true", true)) "A"
                                    else if (hub.optString("isOwner").equals("true", true)) "C" else "M"
                            // Admins become id and full-name pairs; a missing admins array gives
                            // an empty list.
                            val admins = ArrayList<AdminModel>()
                            val adminArray = hub.optJSONArray("admins")
                            for (j in 0 until (adminArray?.length() ?: 0)) {
                                admins.add(AdminModel(adminArray.optJSONObject(j).optString("_id"), adminArray.optJSONObject(j).optString("userFullName")))
                            }
                            // Unlike the image, a missing place leaves the location null. The
                            // counts and the phone number go through as the strings the reply
                            // holds.
                            hubsList.add(MyHubsModel(hub.optString("_id"), hub.optString("name"), if (image.isEmpty()) "" else hubFilesLink + image,
                                    hub.optJSONArray("place")?.optJSONObject(0)?.optString("location"), hub.optString("phoneNumber"), role,
                                    hub.optString("leakCount"), hub.optString("leakerCount"), hub.optString("promotionCount"), admins))
                        }
                        mAdapter.notifyDataSetChanged()
                        // An empty page ends paging: loading stays false, so later scrolls send
                        // nothing.
                        loading = hubs.length() > 0
                        messageTextView.visibility = if (hubsList.isEmpty()) View.VISIBLE else View.GONE
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@HubsActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // Any parse error, a null body included, only prints a stack trace; the
                    // spinner is already hidden.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@HubsActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
