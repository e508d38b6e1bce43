/*
 * Shows a list of promotions in a RecyclerView and offers a confirm-then-delete flow that calls
 * the server through Retrofit. Each row shows the item's text fields and an image, or the app icon
 * when there is no thumbnail. Tapping a row stores the promotion id in shared preferences and then
 * starts PromotionDetailsActivity, so the id travels through preferences rather than intent
 * extras. A delete runs from deleteLeakAlertDialogBox to deleteLeak, then to the server. On a
 * "success" status it reports the position through the listener held in the companion object,
 * which onCreateViewHolder must have set before any result arrives.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.PromotionDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubPromoListModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * promoList is only read here, so any change to the rows has to come from outside through the
 * BtnClickListener.
 */
class HubPromoAdapter(var context: Activity, val promoList: List<HubPromoListModel>,val btnlistener: BtnClickListener) : RecyclerView.Adapter<HubPromoAdapter.ViewHolder>() {
    /**
     * Re-read from shared preferences on every bind, so it always holds the most recently stored
     * token.
     */
    private lateinit var accessToken: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HubPromoAdapter.ViewHolder {
        // With a null parent, the root's layout_width and layout_height are not resolved against
        // the RecyclerView.
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.hub_promo_adapter, null)
        // Writes to the shared companion field, so the listener of whichever adapter last created
        // a holder is the one deleteLeak calls.
        HubPromoAdapter.mClickListener = btnlistener
        // create a new view
        val vh = HubPromoAdapter.ViewHolder(rowView)
        return vh
    }

    override fun onBindViewHolder(viewHolder: HubPromoAdapter.ViewHolder, position: Int) {

        // Read on every bind rather than once, so a token stored after the adapter was built is
        // still picked up.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        viewHolder.leakTitleTextView?.setText(promoList[position].title)
        viewHolder.leakDescTextView?.setText(promoList[position].details)
        // The label text is hard-coded here rather than taken from string resources.
        viewHolder.leaksDateTextView?.setText("Expires On: "+promoList[position].dateStartTime)
        viewHolder.leakersNameTextView?.setText("Leaker : "+promoList[position].userName)
        // A non-empty thumbnail shows the image area and loads promoImage into it. For example, a
        // thumbnail of "" goes to the else branch, which shows the ic_leakit drawable instead.
        if(promoList[position].thumbnailImage != null && promoList[position].thumbnailImage.length > 0) {
            viewHolder.postImageRelativeLayout?.setVisibility(View.VISIBLE)
            viewHolder.progressBar?.setVisibility(View.GONE)
            // Any exception from parsing or loading the URI is swallowed, so the rest of the row
            // still binds.
            try {
                if(promoList[position].thumbnailImage!!.length > 0){
                    val video_url = promoList[position].promoImage
                    val uri = Uri.parse(video_url)
                    viewHolder.promoSimpleDraweeView?.setImageURI(uri)
                }else if(promoList[position].promoImage!=null && promoList[position].promoImage.length > 0){

                    val video_url = promoList[position].promoImage
                    val uri = Uri.parse(video_url)
                    viewHolder.promoSimpleDraweeView?.setImageURI(uri)

                }
            }catch (e:Exception){

            }
        }else{
            viewHolder.promoSimpleDraweeView?.setActualImageResource(R.drawable.ic_leakit)
            viewHolder.progressBar?.setVisibility(View.GONE)
            viewHolder.postImageRelativeLayout?.setVisibility(View.VISIBLE)
        }


        // The lambda captures position from this bind. If the list has become shorter when the row
        // is tapped, the lookup throws IndexOutOfBoundsException, which is caught, and the tap
        // does nothing.
        viewHolder.leaksLinearLayout?.setOnClickListener(View.OnClickListener {
            try {
                SharedPreferenceHelper.addStringInSharedPreference(context,Constant.SHARE_PROMOTION_DETAILS,Constant.PROMO_ID,promoList[position].id)
                val intent = Intent(context, PromotionDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }catch (e:IndexOutOfBoundsException){

            }

        })


    }

    /**
     * Runs the request asynchronously with enqueue, and Retrofit on Android delivers both
     * callbacks on the main thread, so the Toast and dialog calls are made from the UI thread. A
     * non-2xx response shows nothing.
     */
    fun deleteLeak(accessToken: String, leakId: String, position: Int) {
        RetrofitUtil.retrofit(Constant.BASE_URL).DeleteLeak(accessToken, leakId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful) {
                    try {
                        // The body can be read only once. A null body makes !! throw, and the
                        // outer Exception catch handles it.
                        val jsonresponse = response.body()!!.string()
                        Log.e("Response", jsonresponse)
                        val json_contact = JSONObject(jsonresponse)

                        // Only the exact strings "success" and "fail" are handled; any other
                        // status, or none, produces no feedback.
                        if (json_contact.optString("status").equals("success")) {
                            // The safe call skips notification if no holder has been created yet,
                            // since the field is still null then.
                            HubPromoAdapter.mClickListener?.onBtnClick(position)

                            alertDialogBox(context.getString(R.string.leakDeletedSuccessfullyStr),
                                context.getString(R.string.okayStr),
                                context.getString(R.string.cancelStr))

                        } else if(json_contact.optString("status").equals("fail")) {
                            try {
                                val errorsArray = json_contact.optJSONArray("errors")
                                // A "fail" reply without an errors array throws here, and the
                                // inner Exception catch stops it from reaching the outer catch.
                                // Each error object's msg gets its own long Toast.
                                val length = errorsArray!!.length()
                                for (j in 0 until length) {
                                    val msg = errorsArray.optJSONObject(j)!!.optString("msg")
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            }catch (e: JSONException) {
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

            // Covers network or conversion failures, not HTTP error codes. Any exception while
            // building or showing the message is dropped.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val msg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return promoList.size
    }
    /**
     * Reports the adapter position of an item the server confirmed as deleted.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }


    /**
     * Every view is looked up once, when the holder is created, so binding does no view searches.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var leaksImageView: CircleImageView? = null
        var promoSimpleDraweeView: SimpleDraweeView? = null
        var leakTitleTextView: TextView? = null
        var leakDescTextView: TextView? = null
        var leaksDateTextView: TextView? = null
        var leakersNameTextView:TextView?=null
        var leaksLinearLayout: LinearLayout? = null
        var postImageRelativeLayout: RelativeLayout? = null
        var progressBar:ProgressBar?=null
        var anchorsImageView: ImageView? = null
        var editImageView:ImageView?=null
        var likeImageView:ImageView?=null
        var deleteImageView:ImageView?=null




        /**
         * Each cast throws if an id is missing or the view has another type, so the row layout
         * must contain all thirteen ids with matching view classes.
         */
        init {
            leaksImageView = itemLayoutView.findViewById<View>(R.id.leaksImageView) as CircleImageView
            promoSimpleDraweeView = itemLayoutView.findViewById<View>(R.id.promoSimpleDraweeView) as SimpleDraweeView
            leakTitleTextView = itemLayoutView.findViewById<View>(R.id.leakTitleTextView) as TextView
            leakDescTextView = itemLayoutView.findViewById<View>(R.id.leakDescTextView) as TextView
            leaksDateTextView = itemLayoutView.findViewById<View>(R.id.leaksDateTextView) as TextView
            leakersNameTextView = itemLayoutView.findViewById<View>(R.id.leakersNameTextView) as TextView
            leaksLinearLayout = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
            postImageRelativeLayout = itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout
            progressBar = itemLayoutView.findViewById<View>(R.id.progressBar) as ProgressBar
            anchorsImageView=itemLayoutView.findViewById<View>(R.id.anchorsImageView) as ImageView
            editImageView=itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
            likeImageView=itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView
            deleteImageView=itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
        }

    }




    /**
     * "Yes" enqueues the delete before dismissing, so closing the dialog does not cancel the
     * request. "No" or a back press does nothing else.
     */
    protected fun deleteLeakAlertDialogBox(accessToken: String,leakId:String,position:Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure you want to delete this leak?")
            .setCancelable(true)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->
                deleteLeak(accessToken, leakId, position)
                dialog.cancel()

            })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()

    }

    /**
     * Both buttons only dismiss, so the two labels give the user no real choice.
     */
    protected fun alertDialogBox(message:String,positiveMsg:String,negativeMsg:String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message).setCancelable(true).setPositiveButton(positiveMsg,object:DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
            }
        }).
            setNegativeButton(negativeMsg,object :DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                }
            })
        val alert = builder.create()
        alert.show()
    }

    /**
     * Uses layout_custom_dialog for the message text. Because it is not cancelable, it can be
     * closed only with a button. The button handlers are empty and rely on AlertDialog's own
     * dismiss-on-click.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = context.layoutInflater
        val view = inflater.inflate(R.layout.layout_custom_dialog, null)
        val title = view.findViewById<View>(R.id.messageTextView) as TextView
        title.text = message
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(false).setNegativeButton(negativeMsg,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                }
            })
            .setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                }
            })
        val alert = builder.create()
        alert.show()

    }

    /**
     * A single static slot shared by every HubPromoAdapter instance, replaced on each
     * onCreateViewHolder call.
     */
    companion object {

        var mClickListener: BtnClickListener? = null

    }

}
