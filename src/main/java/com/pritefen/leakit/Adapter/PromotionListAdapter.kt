/*
 * Shows a list of promotions in a RecyclerView, one card per entry with its start time, title,
 * details and image, plus edit, open and delete actions. onBindViewHolder fills each row and
 * attaches click handlers. The edit icon copies the promotion's fields into shared preferences and
 * starts EditPromotionActivity, a tap on the row stores its id and starts
 * PromotionDetailsActivity, and the delete icon opens a confirmation dialog that calls
 * deletePromotion. On a "success" reply, deletePromotion sends a local broadcast, reports the row
 * position through the BtnClickListener kept in the companion object, and shows each server
 * message in a dialog. editAnchors uses the same request-and-parse pattern to rename an entry and
 * write the new name into a given TextView.
 */
package com.pritefen.leakit.Adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.siyamed.shapeimageview.RoundedImageView
import com.pritefen.leakit.Activity.EditPromotionActivity
import com.pritefen.leakit.Activity.PromotionDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PromotionListModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context is an Activity so the adapter can start activities, build dialogs and check isFinishing.
 * leaksList is read by position in every bind and click handler and is never changed here: after a
 * deletion the adapter only reports the position through btnlistener.
 */
class PromotionListAdapter(
    var context: Activity,
    val leaksList: List<PromotionListModel>,
    val btnlistener: BtnClickListener
) : RecyclerView.Adapter<PromotionListAdapter.ViewHolder>() {

    /**
     * Re-read from shared preferences on every bind. The delete click reads this field when tapped
     * rather than a copy taken at bind time, so it sends the value stored by the most recent bind.
     */
    private var accessToken: String? = null
    private var userId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionListAdapter.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_list_adapter, null)
        // Writes the shared companion listener each time a holder is created. deletePromotion
        // therefore reports to the listener of whichever adapter instance most recently created a
        // holder.
        mClickListener = btnlistener
        return ViewHolder(view)
    }


    /**
     * Receives the adapter position of a promotion once the server has confirmed its deletion.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PromotionListAdapter.ViewHolder, position: Int) {

        //Retrive value from shared preference
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ID!!
        )


        // Text fields are set on every bind because holders are recycled, and a row would
        // otherwise keep the previous promotion's values.
        if (viewHolder.dateTextView != null)
            viewHolder.dateTextView?.text = leaksList[position].startTime
        if (viewHolder.anchorTitleTextView != null)
            viewHolder.anchorTitleTextView?.text = leaksList[position].title
        if (viewHolder.anchorDescTextView != null)
            viewHolder.anchorDescTextView?.text = leaksList[position].details

        // The remote image is used only when both the thumbnail and the full image strings are
        // non-null and non-empty, although only promoImage is loaded. For example, a promotion
        // with an image URL but no thumbnail takes the default-icon branch.
        if (leaksList[position].promoThumbnails != null && leaksList[position].promoThumbnails!!.length > 0 && leaksList[position].promoImage != null && leaksList[position].promoImage!!.length > 0) {
            if (viewHolder.cardView != null)
                viewHolder.cardView?.visibility = View.VISIBLE

            // The spinner shows while Glide loads. Both listener callbacks set it to INVISIBLE,
            // which keeps its layout space, while the fallback branch uses GONE.
            if (viewHolder.progressBar != null)
                viewHolder.progressBar?.visibility = View.VISIBLE

            try {
                // asBitmap makes the request produce a Bitmap, which is why the listener is typed
                // RequestListener<Bitmap>. The placeholder stays visible until the load finishes
                // or fails.
                Glide.with(context)
                    .asBitmap()
                    .load(leaksList[position].promoImage)
                    .placeholder(R.drawable.ic_placeholder)
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false from this callback lets Glide go on and set the bitmap
                        // on the target. Returning true would tell Glide the listener consumed the
                        // result, and the image would not be drawn.
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (viewHolder.progressBar != null)
                                viewHolder.progressBar?.visibility = View.INVISIBLE

                            return false
                        }

                        // Hides the spinner on failure too, so a broken URL does not leave it
                        // spinning. Returning false keeps Glide's default failure handling.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (viewHolder.progressBar != null)
                                viewHolder.progressBar?.visibility = View.INVISIBLE

                            return false
                        }
                    }).into(viewHolder.roundedImageView!!)
            } catch (e: java.lang.Exception) {
            }
        } else {

            // A recycled holder still shows the previous row's image, so the default icon is
            // loaded explicitly. The card is made visible in both branches.
            Glide.with(context)
                .load(R.drawable.ic_leakit)
                .placeholder(R.drawable.ic_leakit)
                .into((viewHolder.roundedImageView!!))

            if (viewHolder.progressBar != null)
                viewHolder.progressBar?.visibility = View.GONE

            if (viewHolder.cardView != null)
                viewHolder.cardView?.visibility = View.VISIBLE

        }


        //Edit Promo
        if (viewHolder.editImageView != null) {
            // The handler captures the position from this bind. Every field of the promotion is
            // written under SHARE_PROMO_DETAILS, because the intent carries no extras and these
            // preference values are the only data passed to the edit screen.
            viewHolder.editImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // If the list no longer has an entry at the captured position when the icon is
                    // tapped, the IndexOutOfBoundsException is caught and the click does nothing.
                    try {
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_ID, leaksList[position].id)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_TITLE, leaksList[position].title)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_DETAILS, leaksList[position].details)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_HUB_ID, leaksList[position].hubId)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_USER_ID, leaksList[position].userId)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_START_TIME, leaksList[position].startTime)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_EXPIRY, leaksList[position].expiry)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_STATUS, leaksList[position].status)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_IMAGE, leaksList[position].promoImage)
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_IMAGE_THUM, leaksList[position].promoThumbnails)


                        val intent = Intent(context, EditPromotionActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: IndexOutOfBoundsException) {
                    }
                }
            })
        }

        if (viewHolder.leaksLinearLayout != null) {
            // A tap on the row stores only the promotion id. It goes under
            // SHARE_PROMOTION_DETAILS, a different preference group from the one the edit icon
            // uses, and then the details screen opens.
            viewHolder.leaksLinearLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        SharedPreferenceHelper.addStringInSharedPreference(
                            context,
                            Constant.SHARE_PROMOTION_DETAILS,
                            Constant.PROMO_ID,
                            leaksList[position].id
                        )

                        val intent = Intent(context, PromotionDetailsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: IndexOutOfBoundsException) {
                    }
                }
            })
        }


        //Delete Promo
        if (viewHolder.deleteImageView != null) {
            // Passes the current accessToken field and the id and hubId at the captured position.
            // An index that is no longer valid ends the click silently, as with edit.
            viewHolder.deleteImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        deletePromotionAlertDialogBox(
                            accessToken,
                            leaksList[position].id,
                            leaksList[position].hubId,
                            position
                        )
                    } catch (e: IndexOutOfBoundsException) {
                    }
                }
            })
        }

        // The edit and delete icons are made visible on every bind, for every row.
        if (viewHolder.editImageView != null)
            viewHolder.editImageView?.visibility = View.VISIBLE
        if (viewHolder.deleteImageView != null)
            viewHolder.deleteImageView?.visibility = View.VISIBLE
    }

    /**
     * Asks for confirmation before deleting. The dialog is cancelable, so back or an outside tap
     * closes it without sending anything. Only the positive button calls deletePromotion, after a
     * notifyDataSetChanged that rebinds rows from the still-unchanged list.
     */
    protected fun deletePromotionAlertDialogBox(accessToken: String?, promoId: String?, hubId: String?, position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.deletePromotionAlertMsgStr))
        builder.setCancelable(true)

        builder.setPositiveButton(
            context.getString(R.string.yesStr)
        ) { dialog, id ->
            this@PromotionListAdapter.notifyDataSetChanged()
            deletePromotion(accessToken, promoId, hubId, position)
            dialog.cancel()
        }

        builder.setNegativeButton(
            context.getString(R.string.noStr)
        ) { dialog, id -> dialog.cancel() }

        val alert11 = builder.create()
        alert11.show()
    }

    /**
     * Sends the delete request asynchronously with enqueue. On Android, Retrofit delivers both
     * callbacks on the main thread, so they can touch views and show toasts or dialogs directly. A
     * reply with a non-2xx code is ignored without any message.
     */
    fun deletePromotion(accessToken: String?, promoId: String?, hubId: String?, position: Int) {
        val apiService = RetrofitUtil.retrofit(Constant.BASE_URL)
        apiService.deletePromo(accessToken, promoId, hubId)
            .enqueue(
                object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            try {
                                // The body can be read only once, so it is kept as a string. A
                                // null body throws here and is caught by the generic catch below,
                                // which only prints the trace.
                                val json = response.body()!!.string()
                                Log.e("Response", json.toString())
                                val obj = JSONObject(json)

                                // Only the literal statuses "success" and "fail" are handled. A
                                // missing or any other status falls through and does nothing.
                                if (obj.optString("status").equals("success")) {

                                    //Announce the promo deletion
                                    val intent = Intent("Share-Hub-promo-delete")
                                    // The action and the extra use the same fixed string. Only
                                    // receivers registered with LocalBroadcastManager for this
                                    // action, in this process, get it.
                                    intent.action = "Share-Hub-promo-delete"
                                    intent.putExtra("Share-Hub-promo-delete", "Share-Hub-promo-delete")
                                    //send broadcast
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                                    // Reports the position captured when delete was tapped, not
                                    // the row's current position.
                                    if (mClickListener != null) {
                                        mClickListener!!.onBtnClick(position)
                                    }

                                    // Each entry's "msg" opens its own dialog, so two messages
                                    // give two stacked dialogs. If "message" is absent,
                                    // optJSONArray returns null and length() throws. The outer
                                    // catch absorbs this, after the broadcast and listener call
                                    // have already run.
                                    val jsonMsgArray = obj.optJSONArray("message")
                                    var lengthInfo = jsonMsgArray.length()
                                    for (j in 0 until lengthInfo) {
                                        val msg = jsonMsgArray.optJSONObject(j).optString("msg")
                                        alertDialogBox(msg, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
                                    }
                                } else if (obj.optString("status").equals("fail")) {
                                    try {
                                        // Failure messages appear as long toasts, one per entry. A
                                        // missing "errors" array throws inside this inner try and
                                        // is caught here, so nothing is shown.
                                        val jsonErrorArray = obj.optJSONArray("errors")
                                        var lengthInfo = jsonErrorArray.length()
                                        for (j in 0 until lengthInfo) {
                                            val msg = jsonErrorArray.optJSONObject(j).optString("msg")
                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace();
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace();
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Covers transport failures such as no connection, where no HTTP response
                    // exists. The text from RetrofitError.showErrorMessage is shown as a short
                    // toast, and any exception it raises is swallowed.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace();
                        try {
                            val resErr = RetrofitError.showErrorMessage(t)
                            Toast.makeText(context, resErr, Toast.LENGTH_SHORT).show()
                        } catch (ee: Exception) {
                        }
                    }
                }
            )
    }

    /**
     * A plain message dialog. Both buttons only dismiss it, and the caller supplies their labels.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(true)

        builder.setPositiveButton(
            positiveMsg
        ) { dialog, id -> dialog.cancel() }

        builder.setNegativeButton(
            negativeMsg
        ) { dialog, id -> dialog.cancel() }

        val alert11 = builder.create()
        alert11.show()
    }

    /**
     * The row count equals the list size, so every position passed to onBindViewHolder indexes
     * leaksList directly.
     */
    override fun getItemCount(): Int {
        return leaksList.size
    }

    /**
     * Does nothing if the activity is finishing, since showing a dialog on a finishing activity
     * can fail. Any other exception while building or showing the dialog is swallowed.
     */
    fun anchorsAlertDialogBox(position: Int, anchorTitleTextView: TextView) {
        if (!context.isFinishing) {
            try {

                val builder = AlertDialog.Builder(context)
                builder.setMessage("Edit anchor name")

                // The single EditText is the dialog's whole custom view and fills it in both
                // directions.
                val input = EditText(context)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                input.layoutParams = lp

                builder.setView(input)

                builder.setPositiveButton(
                    "Update"
                ) { dialog, which -> val anchorsName = input.text.trim().toString() }

                builder.setNegativeButton(
                    "Not Now"
                ) { dialog, which -> dialog.cancel() }

                builder.show()
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Mirrors deletePromotion. A successful reply shows each message as a long toast, writes
     * anchorsName into the given TextView and rebinds every row. A null anchorsName becomes the
     * text "null", because Kotlin's toString on a null value returns that string.
     */
    fun editAnchors(
        accessToken: String?,
        leakId: String?,
        anchorsName: String?,
        position: Int,
        anchorTitleTextView: TextView?
    ) {

        val apiService = RetrofitUtil.retrofit(Constant.BASE_URL)
        apiService.EditAnchors(accessToken, leakId, anchorsName)
            .enqueue(
                object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            try {
                                // As in deletePromotion, a null body or unparsable JSON ends in
                                // the catch blocks below, which only print a stack trace.
                                val json = response.body()!!.string()
                                Log.e("Response", json.toString())
                                val obj = JSONObject(json)


                                if (obj.optString("status").equals("success")) {

                                    val jsonMsgArray = obj.optJSONArray("message")
                                    var lengthInfo = jsonMsgArray.length()
                                    for (j in 0 until lengthInfo) {
                                        val msg = jsonMsgArray.optJSONObject(j).optString("msg")
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                    }
                                    anchorTitleTextView?.text = anchorsName.toString()
                                    this@PromotionListAdapter.notifyDataSetChanged()


                                } else if (obj.optString("status").equals("fail")) {
                                    try {
                                        // A "fail" reply shows each error's "msg" as a long toast.
                                        // A missing array is caught and nothing is shown.
                                        val jsonErrorArray = obj.optJSONArray("errors")
                                        var lengthInfo = jsonErrorArray.length()
                                        for (j in 0 until lengthInfo) {
                                            val msg = jsonErrorArray.optJSONObject(j).optString("msg")
                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace();
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace();
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Transport failures show the error text from RetrofitError.showErrorMessage
                    // as a short toast, and exceptions raised while doing so are swallowed.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace();
                        try {
                            val resErr = RetrofitError.showErrorMessage(t)
                            Toast.makeText(context, resErr.toString(), Toast.LENGTH_SHORT).show()
                        } catch (ee: Exception) {
                        }
                    }
                }
            )
    }

    /**
     * Looks up each child view once per holder. Each cast throws if its id is missing or belongs
     * to another view type, so a holder is created only from a layout that has all nine views.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var roundedImageView: RoundedImageView? = itemLayoutView.findViewById<View>(R.id.roundedImageView) as RoundedImageView
        var editImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
        var deleteImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
        var anchorTitleTextView: TextView? = itemLayoutView.findViewById<View>(R.id.anchorTitleTextView) as TextView
        var anchorDescTextView: TextView? = itemLayoutView.findViewById<View>(R.id.anchorDescTextView) as TextView
        var dateTextView: TextView? = itemLayoutView.findViewById<View>(R.id.dateTextView) as TextView
        var progressBar: ProgressBar? = itemLayoutView.findViewById<View>(R.id.progressBar) as ProgressBar
        var cardView: CardView? = itemLayoutView.findViewById<View>(R.id.cardView) as CardView
        var leaksLinearLayout: LinearLayout? = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
    }

    companion object {
        /**
         * A single listener shared by every instance of this adapter. onCreateViewHolder
         * overwrites it, and deletePromotion reads it.
         */
        var mClickListener: BtnClickListener? = null
    }
}
