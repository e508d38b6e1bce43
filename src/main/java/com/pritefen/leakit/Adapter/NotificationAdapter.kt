/*
 * Shows a list of NotificationModel entries as rows with a round picture, an HTML message, a
 * relative time and an unread highlight, and opens a detail screen when a row is tapped.
 * onCreateViewHolder inflates each row and stores the listener in the companion, and
 * onBindViewHolder fills the ViewHolder's cached views and attaches the tap handler. On tap,
 * notificationReadStatus reports the notification as read, then ids are written to shared
 * preferences and a detail activity starts. The category string picks both the picture source and
 * the target screen: values containing "L" go to the leak, and "FU" goes to the leaker.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.NotificationModel
import com.pritefen.leakit.R

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Activity is used for resources, shared preferences, toasts and starting the detail
 * activities, so rows must only be bound while it is alive.
 */
class NotificationAdapter(var context: Activity, val leaksList:List<NotificationModel>,val btnlistener: BtnClickListener) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * A single slot shared by every adapter instance, overwritten on each onCreateViewHolder with
     * the most recent btnlistener.
     */
    companion object {
        var mClickListener: BtnClickListener? = null
    }
    /**
     * Re-read from shared preferences on every bind and read later by the tap handlers, so a tap
     * uses the token from the latest bind.
     */
    private var accessToken: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without a parent, so the row root's layout attributes are not resolved against
        // the RecyclerView.
        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.notification_adapter, null)
        mClickListener = btnlistener
        return ViewHolder(itemLayoutView)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        // A category counts only when it is non-null, non-empty, not the literal text "null" and
        // contains "L"; for example "L" or "LC" takes the leak branch, while "FU" or null falls to
        // the imageUrl branch.
        if (leaksList[position].category!=null && leaksList[position].category!!.isNotEmpty() && !leaksList[position].category.equals("null", ignoreCase = true)
            && leaksList[position].category!!.contains("L") ) {
            // The literal "null" is treated the same as a missing URL and gets the placeholder.
            if (leaksList[position].leakImg != null && leaksList[position].leakImg!!.isNotEmpty() && !leaksList[position].leakImg.equals(
                    "null",
                    ignoreCase = true
                )
            ) {
                viewHolder.simpleDraweeView?.visibility = View.VISIBLE
                // Any parse or image error is swallowed, leaving the view with whatever it showed
                // before.
                try {
                    val uri = Uri.parse(leaksList[position].leakImg)
                    viewHolder.simpleDraweeView?.setImageURI(uri)
                    val color = context.resources.getColor(android.R.color.white)
                    val roundingParams = RoundingParams.fromCornersRadius(5f)
                    roundingParams.setBorder(color, 2.0f)
                    // roundAsCircle makes the picture a circle, overriding the 5f corner radius,
                    // with a 2px white border.
                    roundingParams.roundAsCircle = true
                    viewHolder.simpleDraweeView?.hierarchy?.roundingParams = roundingParams
                } catch (e: Exception) {
                }

            }else{
                // The bundled placeholder is loaded through an android.resource URI so it goes
                // through the same SimpleDraweeView path as remote images, with a dark border
                // instead of a white one.
                viewHolder.simpleDraweeView?.setImageURI(Uri.parse("android.resource://${context.packageName}/${R.drawable.no_img_3}"))

                val color = context.resources.getColor(R.color.colorPrimaryDark)
                val rp = RoundingParams.fromCornersRadius(5f)
                rp.setBorder(color, 2.0f)
                rp.roundAsCircle = true
                viewHolder.simpleDraweeView?.hierarchy?.roundingParams = rp
            }
        } else {
            // Rows without an "L" category show imageUrl instead of leakImg, with the same null
            // and "null" checks.
            if (leaksList[position].imageUrl != null && leaksList[position].imageUrl!!.isNotEmpty() && !leaksList[position].imageUrl.equals(
                    "null",
                    ignoreCase = true
                )
            ) {
                viewHolder.simpleDraweeView?.visibility = View.VISIBLE
                try {
                    val uri = Uri.parse(leaksList[position].imageUrl)
                    viewHolder.simpleDraweeView?.setImageURI(uri)
                    val color = context.resources.getColor(android.R.color.white)
                    val roundingParams = RoundingParams.fromCornersRadius(5f)
                    roundingParams.setBorder(color, 2.0f)
                    roundingParams.roundAsCircle = true
                    viewHolder.simpleDraweeView?.hierarchy?.roundingParams = roundingParams
                } catch (e: Exception) {
                }

            } else {
                viewHolder.simpleDraweeView?.setImageURI(Uri.parse("android.resource://${context.packageName}/${R.drawable.no_img_3}"))

                val color = context.resources.getColor(R.color.colorPrimaryDark)
                val rp = RoundingParams.fromCornersRadius(5f)
                rp.setBorder(color, 2.0f)
                rp.roundAsCircle = true
                viewHolder.simpleDraweeView?.hierarchy?.roundingParams = rp
            }
        }
        try {
            // The name is bolded in the brand colour and every occurrence of it is removed from
            // msg so it is not repeated; for example, name "Ann" and msg "Ann liked your leak"
            // give a bold "Ann" followed by " liked your leak". A null name makes the !! throw,
            // which is caught, so the text view keeps its previous text.
            val notificaion = "<font color=\"#35186a\"><b>" + leaksList[position].userFullName + "</b></font> " + leaksList[position].msg.replace(leaksList[position].userFullName!!, "")
            // The two-argument Html.fromHtml exists only from API 24, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.msgTextView?.text = Html.fromHtml(notificaion, Html.FROM_HTML_MODE_LEGACY)
            } else {
                viewHolder.msgTextView?.text = Html.fromHtml(notificaion)
            }
        } catch (e: NullPointerException) {
        }
        if (leaksList[position].dateStr != null) {
            // Only strings longer than 9 characters are parsed; the pattern expects a
            // yyyy-MM-dd'T'HH:mm:ss timestamp with no zone, which is read as UTC and then shown by
            // TimeAgo relative to now.
            if (leaksList[position].dateStr!!.length > 9) {
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                val notification_date = formatter.parse(leaksList[position].dateStr)
                formatter.timeZone = TimeZone.getDefault()
                val timeAgo = TimeAgo.using(notification_date.time)
                viewHolder.timeTextView?.text = timeAgo
            }
        }
        // "U" marks an unread notification and gets the unread background; any other value,
        // including null, gets white.
        if (leaksList[position].readStatus == "U") {
            viewHolder.linearLayout?.setBackgroundColor(context.getColor(R.color.colorUnread))
        } else {
            viewHolder.linearLayout?.setBackgroundColor(context.getColor(android.R.color.white))
        }
        // The handler captures the position from this bind rather than reading it again when
        // tapped.
        viewHolder.parentLinearLayout?.setOnClickListener {
            try {
                // The read-status call is asynchronous and is not awaited, so navigation starts
                // before the server replies.
                if (accessToken != null) {
                    notificationReadStatus(accessToken!!, leaksList[position].notiId)
                }
                if (leaksList[position].category!!.contains("L")) {
                    // The leak id reaches the next screen through shared preferences rather than
                    // intent extras.
                    SharedPreferenceHelper.addStringInSharedPreference(
                        context,
                        Constant.SHARE_LEAKS_POST_ID,
                        Constant.POST_ID,
                        leaksList[position].leakId
                    )
                    val intent = Intent(context, LeaksDetailsActivity::class.java)
                    // NEW_TASK is set on the intent before startActivity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else if (leaksList[position].category.equals("FU", ignoreCase = true)) {
                    // Leaker id, name and picture URL are written to the same preference file
                    // before LeakersDetailsActivity starts.
                    SharedPreferenceHelper.addStringInSharedPreference(
                        context,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_ID,
                        leaksList[position].leakerId
                    )
                    SharedPreferenceHelper.addStringInSharedPreference(
                        context,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_NAME,
                        leaksList[position].userFullName
                    )
                    SharedPreferenceHelper.addStringInSharedPreference(
                        context,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_PIC,
                        leaksList[position].imageUrl
                    )
                    val intent = Intent(context, LeakersDetailsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            } catch (e: IndexOutOfBoundsException) {
            }

        }
    }


    /**
     * Sends the read flag asynchronously through Retrofit. A successful response is parsed as
     * JSON: "success" needs no action, and "fail" shows one long toast per entry in its errors
     * array.
     */
    fun notificationReadStatus(accessToken:String,notiId:String){
        val call = RetrofitUtil.retrofit(Constant.BASE_URL!!).NotificationReadStatus(
            accessToken,notiId
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response!!.isSuccessful) {
                    try {
                        // The body stream can be consumed only once, so it is read into a string
                        // before logging and parsing.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)
                        if (jsonObject.optString("status").equals("success")) {
                        } else if (jsonObject.optString("status").equals("fail")) {
                            try {
                                // optJSONArray returns null when "errors" is absent, and the
                                // resulting exception is caught by the inner handlers below.
                                val jsonArray = jsonObject.optJSONArray("errors")
                                val size = jsonArray.length()
                                for (i in 0 until size) {
                                    val errorJsonObject = jsonArray.optJSONObject(i)
                                    val msg = errorJsonObject.optString("msg")
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (er: Exception) {
                                er.printStackTrace()
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (er: Exception) {
                        er.printStackTrace()
                    }

                }
            }

            // Transport failures are turned into a message by RetrofitError.showErrorMessage and
            // shown as a short toast; exceptions while doing so are swallowed.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                try {
                    val error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })
    }

    /**
     * The row count follows the list passed to the constructor, so that list decides what is
     * shown.
     */
    override fun getItemCount(): Int {
        return leaksList.size
    }



    /**
     * Looks up each row's views once at creation so rebinding avoids repeated findViewById; the
     * casts throw if the layout lacks these ids or uses other view types.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var simpleDraweeView: SimpleDraweeView?
        var msgTextView: TextView?
        var timeTextView: TextView?
        var parentLinearLayout: LinearLayout?
        var linearLayout: LinearLayout?

        init {
            simpleDraweeView = itemLayoutView.findViewById<View>(R.id.simpleDraweeView) as SimpleDraweeView
            msgTextView = itemLayoutView.findViewById<View>(R.id.msgTextView) as TextView
            timeTextView = itemLayoutView.findViewById<View>(R.id.timeTextView) as TextView
            parentLinearLayout=itemLayoutView.findViewById<View>(R.id.parentLinearLayout) as LinearLayout
            linearLayout=itemLayoutView.findViewById<View>(R.id.linearLayout) as LinearLayout
        }
    }

    /**
     * Callback type for row actions by position; the adapter keeps it in the companion field.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }
}
