/*
 * Lists the promotions of the hub whose id is stored in SHARE_HUB_DETAILS_DATA, loaded with
 * AllPromotion, and links to AddPromotionActivity. onCreate reads hubId once, attaches
 * PromotionListAdapter to promotionList, registers a local broadcast receiver and loads the list.
 * Every create or delete broadcast reloads the whole list. The adapter's button callback, by
 * contrast, drops a single row without sending a request. The receiver stays registered from
 * onCreate to onDestroy.
 */
package com.pritefen.leakit.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.PromotionListAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PromotionListModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.SimpleDateFormat

/**
 * All promotions of the hub in SHARE_HUB_DETAILS_DATA (AllPromotion), with edit and delete, and
 * the way to add one. Reloads when a promotion is created, edited or deleted.
 */
class PromotionListActivity : BaseActivity() {

    private val promotionList: MutableList<PromotionListModel> = ArrayList()
    private lateinit var mAdapter: PromotionListAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    /**
     * Read once in onCreate. Every request uses this value, as does every model whose promo
     * carries no hub object.
     */
    private var hubId = ""

    /**
     * Runs getPromotions for either action in the filter below; the intent's contents are not
     * read.
     */
    private val promoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            getPromotions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_list)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.backTextView).setOnClickListener { finish() }
        findViewById<View>(R.id.addPromotionTextView).setOnClickListener {
            startActivity(Intent(this, AddPromotionActivity::class.java))
        }
        progressBar = findViewById(R.id.progressBar)
        messageTextView = findViewById(R.id.messageTextView)
        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID)

        val recyclerView = findViewById<RecyclerView>(R.id.promotionRecycleView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PromotionListAdapter(this, promotionList, object : PromotionListAdapter.BtnClickListener {
            // A deleted promotion leaves the list.
            override fun onBtnClick(position: Int) {
                // Removes by the adapter's position, so that position must still match
                // promotionList at the time of the call.
                promotionList.removeAt(position)
                mAdapter.notifyDataSetChanged()
                // The message is only shown here, never hidden; a later getPromotions with rows
                // hides it again.
                if (promotionList.isEmpty()) messageTextView.visibility = View.VISIBLE
            }
        })
        recyclerView.adapter = mAdapter

        // Only these two actions reach promoReceiver.
        val filter = IntentFilter("Share-Hub-promo-create")
        filter.addAction("Share-Hub-promo-delete")
        LocalBroadcastManager.getInstance(this).registerReceiver(promoReceiver, filter)
        getPromotions()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops the receiver from calling getPromotions on a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoReceiver)
        super.onDestroy()
    }

    fun getPromotions() {
        progressBar.visibility = View.VISIBLE
        RetrofitUtil.retrofit(Constant.BASE_URL).AllPromotion(accessToken(), hubId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                try {
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val promos = json.optJSONArray("promos")
                        val promoFileLink = json.optString("promo_files_link")
                        val promoThumbLink = json.optString("promo_thumbnails_link")
                        // Cleared only after a success status, so a failed reload leaves the
                        // previous rows showing.
                        promotionList.clear()
                        for (i in 0 until promos.length()) {
                            val promo = promos.optJSONObject(i)
                            // Only the first promo file is used. With no files, both its link and
                            // its thumbnail stay "".
                            val file = promo.optJSONArray("promoFiles")?.optJSONObject(0)
                            // parse reads from the start of startTime and ignores any trailing
                            // text after the seconds. A value that does not start in this form
                            // throws ParseException, which the catch below takes after the list
                            // was cleared, skipping notifyDataSetChanged and the message update.
                            // Both formats use the device's default locale, and the date is shown
                            // as a short month name, a day without a leading zero and the year.
                            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(promo.optString("startTime"))
                            promotionList.add(PromotionListModel(promo.optString("_id"), promo.optString("title"), promo.optString("details"),
                                    promo.optJSONObject("hubId")?.optString("_id") ?: hubId, promo.optJSONObject("userId")?.optString("_id"),
                                    SimpleDateFormat("MMM d, yyyy").format(date), promo.optString("expiry"), promo.optString("status"),
                                    if (file == null) "" else promoFileLink + file.optString("name"),
                                    if (file == null) "" else promoThumbLink + file.optString("thumbnail")))
                        }
                        mAdapter.notifyDataSetChanged()
                        messageTextView.visibility = if (promotionList.isEmpty()) View.VISIBLE else View.GONE
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@PromotionListActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@PromotionListActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
