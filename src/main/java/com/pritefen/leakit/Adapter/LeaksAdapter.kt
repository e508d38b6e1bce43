/*
 * Binds a list of LeaksModel items into RecyclerView rows and wires each row's buttons to dialogs
 * and Retrofit calls that open, edit, delete, like, anchor and unanchor a leak. onBindViewHolder
 * loads the access token from shared preferences into a field, fills the row, and picks which
 * buttons show from the item's flags and the adapter's type string. Click handlers read that field
 * and the row position, open a confirmation or input dialog where one is needed, and then enqueue
 * the matching request. On a "success" status the like and anchor handlers change the LeaksModel
 * flags in place, swap the icon and call notifyDataSetChanged, so the next bind redraws from the
 * model. Deletion is reported outward through the shared BtnClickListener, and a "fail" status
 * shows each errors[].msg in a Toast.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.EditLeakActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An Activity is required, not a plain Context, because every dialog is built on it and
 * anchorsAlertDialogBox checks isFinishing. type selects the row mode: "LeaksActivity" (any case)
 * shows details, edit and delete, and any other value shows the description, like and anchor
 * buttons; exactly "LeaksFragment" also makes the details screen go back to "Map". leaksList is
 * read-only as a List, but the like and anchor handlers change its items in place.
 */
class LeaksAdapter(var context: Activity, val leaksList: List<LeaksModel>, val type: String, val btnlistener: BtnClickListener) : RecyclerView.Adapter<LeaksAdapter.ViewHolder>() {

    /**
     * Refreshed from shared preferences on every bind. Click handlers read this field when they
     * are tapped, so they use the token loaded by the most recent bind, not a value captured for
     * their own row.
     */
    private var accessToken: String? = null

    companion object {
        /**
         * Lives in the companion object, so one listener is shared by every LeaksAdapter instance.
         * It is overwritten with btnlistener each time any adapter creates a view holder, and
         * deleteLeak reads it after a successful delete.
         */
        var mClickListener: BtnClickListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without a parent; ViewHolder then looks up each child view once, so binds only
        // set values.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.leaks_adapter, null)
        mClickListener = this.btnlistener
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Read on every bind; the !! means a null key constant throws here before anything in the
        // row is set.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        viewHolder.leakTitleTextView?.text = leaksList[position].title
        // The description slot shows anchorsId. It is visible only when type is not LeaksActivity;
        // in that mode leakDetailsTextView is shown instead.
        viewHolder.leakDescTextView?.text = leaksList[position].anchorsId
        viewHolder.leakDateTextView?.text = leaksList[position].dateStr
        viewHolder.leakDetailsTextView?.text = leaksList[position].details

        // toString() on a null leakersName yields the text "null", so the label reads "Leaker :
        // null" rather than failing.
        viewHolder.leakersNameTextView?.text = "Leaker : ${leaksList[position].leakersName.toString()}"


        // Any categoryName containing "medical" in any case, e.g. "Medical Aid", shows the fixed
        // medical icon. Otherwise categoryName itself is treated as an image URI for the category
        // view.
        if (leaksList[position].categoryName != null && leaksList[position].categoryName!!.isNotEmpty() && leaksList[position].categoryName!!.contains("medical", ignoreCase = true)) {

            viewHolder.medicalCircleImageView?.visibility = View.VISIBLE
            viewHolder.catSimpleDraweeView?.visibility = View.GONE
        } else {

            // Any exception while loading or styling the category image is dropped; the visibility
            // switch below runs either way.
            try {
                val image = Uri.parse(leaksList[position].categoryName)
                viewHolder.catSimpleDraweeView?.setImageURI(image)

                val borderColor = context.resources.getColor(R.color.colorPrimaryDark)
                // roundAsCircle overrides the 5f corner radius, so the category image is drawn as
                // a circle with a 3-pixel colorPrimaryDark border.
                val roundingParams: RoundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, 3.0f)
                roundingParams.roundAsCircle = true
                viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (Ex: Exception) {

            } finally {

            }

            viewHolder.medicalCircleImageView?.visibility = View.GONE
            viewHolder.catSimpleDraweeView?.visibility = View.VISIBLE
        }

        // A non-empty postImage is loaded as a URI; a null or empty one falls to the placeholder
        // branch. The image container is made visible in both branches, so a recycled row always
        // shows it.
        if (leaksList[position].postImage != null && leaksList[position].postImage!!.isNotEmpty()) {
            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            try {
                val image = Uri.parse(leaksList[position].postImage)
                viewHolder.leaksSimpleDraweeView?.setImageURI(image)

                // Post images use a white 2-pixel border, thinner than the 3-pixel border on the
                // category image.
                val borderColor = context.resources.getColor(android.R.color.white)
                val roundingParams: RoundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, 2.0f)
                roundingParams.roundAsCircle = true
                viewHolder.leaksSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (Ex: Exception) {

            } finally {

            }
        } else {

            viewHolder.leaksSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + context?.packageName + "/" + R.drawable.ic_placeholder_image))

            // The placeholder gets the same circular crop, but with a colorPrimaryDark border, so
            // rows without a post image keep the same shape.
            val borderColor = context.resources.getColor(R.color.colorPrimaryDark)
            val roundingParams: RoundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(borderColor, 2.0f)
            roundingParams.roundAsCircle = true
            viewHolder.leaksSimpleDraweeView?.hierarchy?.roundingParams = roundingParams

            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE

        }

        // anchorStatus "false" (any case) means the leak is not anchored yet, so the anchor icon
        // is shown; any other value shows the unanchor icon. The anchor click handler uses the
        // same test to choose between creating and removing an anchor.
        if (leaksList[position].anchorStatus.equals("false", ignoreCase = true)) {
            viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
        } else {
            viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_unanchor)
        }



        // Only the GoBack flag travels in the Intent; the leak id is written to shared preferences
        // under Constant.POST_ID before the details screen starts.
        viewHolder.leaksLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id)

                val newActivityIntent = Intent(context, LeaksDetailsActivity::class.java)

                // This equals is case-sensitive, unlike the type checks further down: only exactly
                // "LeaksFragment" gives "Map", and every other value gives "Back".
                if (type.equals("LeaksFragment")) {
                    newActivityIntent.putExtra("GoBack", "Map")
                } else {
                    newActivityIntent.putExtra("GoBack", "Back")
                }

                newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newActivityIntent)

            }
        })


        // The action follows the icon's test. A leak that is not anchored opens the name-input
        // dialog, and an anchored one asks to confirm unanchoring. The !! on anchorsId throws if
        // the item has none.
        viewHolder.anchorsImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (leaksList[position].anchorStatus.equals("false", ignoreCase = true)) {

                    anchorsAlertDialogBox(position, viewHolder.anchorsImageView!!)

                } else {

                    alertDialogBoxMessage(context.getString(R.string.unanchorAlertMsgStr), context.getString(R.string.yesStr), context.getString(R.string.noStr), accessToken, leaksList.get(position).id, leaksList.get(position).anchorsId!!, position, viewHolder.anchorsImageView, leaksList)

                }
            }
        })


        // The listener set on editImageView at the end of onBindViewHolder replaces this one,
        // because a view keeps only its last OnClickListener, so a tap never shows this Toast.
        viewHolder.editImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                Toast.makeText(context, "Work in progress...", Toast.LENGTH_LONG).show()

            }
        })


        // Deletion goes through a confirmation first; deleteLeak runs only from the dialog's
        // positive button.
        viewHolder.deleteImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteLeakAlertDialogBox(accessToken, leaksList[position].id, position)
            }
        })


        viewHolder.likeImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Sends the opposite of the current state. Only an exact "false" sends "true"; any
                // other value, including "FALSE", sends "false". The stored likeStatus changes
                // only after the server answers success.
                if (leaksList[position].likeStatus.equals("false")) {

                    sendLike(accessToken, leaksList[position].id, "true", position, leaksList, viewHolder.likeImageView!!)
                } else {
                    sendLike(accessToken, leaksList[position].id, "false", position, leaksList, viewHolder.likeImageView!!)

                }
            }
        })

        // Outside LeaksActivity mode, for leaks that are not the user's own, this is the only
        // place editImageView's visibility is set (INVISIBLE). The type block below overrides the
        // like and anchor visibility in every case.
        if (leaksList[position].ownLeak.equals("true", ignoreCase = true)) {
            viewHolder.editImageView?.visibility = View.VISIBLE
            viewHolder.likeImageView?.visibility = View.INVISIBLE
        } else {

            viewHolder.editImageView?.visibility = View.INVISIBLE
            viewHolder.likeImageView?.visibility = View.VISIBLE
            viewHolder.anchorsImageView?.visibility = View.VISIBLE
        }


        // The icon shows the action a tap performs: a leak that is already liked shows the unlike
        // icon.
        if (leaksList[position].likeStatus.equals("true", ignoreCase = true)) {
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_unlike)
        } else {
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_likes_blue)
        }



        // LeaksActivity mode (any case) hides like and anchor and shows details, edit and delete.
        // Other modes show the description, like and anchor, and switch to edit and delete only
        // when ownLeak is "true" in any case.
        if (type.equals("LeaksActivity", ignoreCase = true)) {
            viewHolder.likeImageView?.visibility = View.GONE
            viewHolder.anchorsImageView?.visibility = View.GONE
            viewHolder.editImageView?.visibility = View.VISIBLE
            viewHolder.deleteImageView?.visibility = View.VISIBLE

            viewHolder.leakDetailsTextView?.visibility = View.VISIBLE
            viewHolder.leakDescTextView?.visibility = View.GONE
            viewHolder.descLinearLayout?.visibility = View.VISIBLE

            // In LeaksActivity mode a likeStatus of "M" (any case) shows hubCatCircleImageView,
            // and every other value hides it.
            if (leaksList[position].likeStatus.equals("M", ignoreCase = true)) {
                viewHolder.hubCatCircleImageView?.visibility = View.VISIBLE
            } else {
                viewHolder.hubCatCircleImageView?.visibility = View.GONE
            }
        } else {

            viewHolder.leakDescTextView?.visibility = View.VISIBLE
            viewHolder.likeImageView?.visibility = View.VISIBLE
            viewHolder.anchorsImageView?.visibility = View.VISIBLE
            viewHolder.leakDetailsTextView?.visibility = View.GONE
            viewHolder.deleteImageView?.visibility = View.GONE

            if (leaksList[position].ownLeak.equals("true", ignoreCase = true)) {
                viewHolder.likeImageView?.visibility = View.GONE
                viewHolder.anchorsImageView?.visibility = View.GONE
                viewHolder.editImageView?.visibility = View.VISIBLE
                viewHolder.deleteImageView?.visibility = View.VISIBLE
            }
        }

        // Only the LeaksActivity and LeaksFragment modes open the editor; for any other type a tap
        // does nothing. The leak id goes to shared preferences under Constant.POST_ID, and
        // EDIT_LEAK_PULL_UP_FLAG is set before EditLeakActivity starts.
        viewHolder.editImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (type.equals("LeaksActivity", ignoreCase = true) || type.equals("LeaksFragment", ignoreCase = true)) {

                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id)

                    Constant.EDIT_LEAK_PULL_UP_FLAG = true

                    val newActivityIntent = Intent(context, EditLeakActivity::class.java)
                    context.startActivity(newActivityIntent)
                }

            }
        })
    }


    /* *
      * Delete Leak Confirmation Dialog
      */
    protected fun deleteLeakAlertDialogBox(accessToken: String?, leakId: String?, position: Int) {
        // The dialog is cancelable. Only the Yes button calls deleteLeak, passing the token and id
        // that were read when the delete icon was tapped.
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context?.getString(R.string.deleteLeaksAlertMsgStr))
        builder.setCancelable(true)
        builder.setPositiveButton(
            context?.getString(R.string.yesStr)
        ) { dialog, id ->
            deleteLeak(accessToken, leakId, position)
            dialog.cancel()
        }

        builder.setNegativeButton(
            context?.getString(R.string.noStr)
        ) { dialog, id -> dialog.cancel() }

        val alert11 = builder.create()
        alert11.show()
    }

    /**
     * **********        Delete Leak Api Calling         *********
     */
    fun deleteLeak(accessToken: String?, leakId: String?, position: Int) {
        // enqueue returns at once, and nothing in the adapter changes until the server answers.
        val call: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL)
            .DeleteLeak(accessToken, leakId)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // A non-2xx response falls through with no message and no change.
                if (response.isSuccessful) {
                    try {

                        // body()!! throws on an empty body. That exception, like any parse error,
                        // is caught by the outer catches and only printed.
                        val responeString = response.body()!!.string()
                        Log.e("Response", responeString)


                        val lMainJObject = JSONObject(responeString)
                        // On "success", mClickListener receives the position first and then the
                        // confirmation dialog shows; the adapter does not change leaksList itself.
                        // A missing status makes optString return "", so neither branch runs.
                        if (lMainJObject.optString("status").equals("success")) {

                            if (mClickListener != null) {
                                mClickListener!!.onBtnClick(position)
                            }
                            alertDialogBox(context.getString(R.string.leakDeletedSuccessfullyStr), context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
                        } else if (lMainJObject.optString("status").equals("fail")) {
                            try {
                                // optJSONArray returns null when "errors" is absent. The length()
                                // call then throws, the exception is caught below, and no Toast
                                // appears.
                                val lJsonArray = lMainJObject.optJSONArray("errors")
                                val size = lJsonArray.length()
                                for (index in 0 until size) {
                                    val lPostJObject = lJsonArray.optJSONObject(index)
                                    // Shows one Toast per error object; two errors give two
                                    // Toasts, queued one after the other.
                                    Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG)
                                        .show()
                                }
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

            // For network or conversion failures, RetrofitError turns the throwable into text for
            // a short Toast, and any exception from that step is dropped.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {

                    val errorMessageString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMessageString, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /* *
     * Alert Dialog Custom Message
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        // Both buttons only close the dialog; the two labels are simply text chosen by the caller.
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
     * Custom Popup dialog
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String, accessToken: String?, id: String?, anchorsId: String, position: Int, anchorsImageView: ImageView?, leaksList: List<LeaksModel>) {

        // The custom layout must contain messageTextView, because the cast throws if the lookup
        // returns null.
        val dialogView = context?.layoutInflater?.inflate(R.layout.layout_custom_dialog, null)
        val messageTextView = dialogView?.findViewById(R.id.messageTextView) as TextView
        messageTextView?.setText(message)

        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)

        // The dialog is not cancelable, so the user must pick a button. The negative button does
        // nothing beyond the default dismissal, and the positive one starts unAnchor with the
        // values passed in.
        builder.setCancelable(false)
        builder.setNegativeButton(negativeMsg
        ) { dialog, which -> }
        builder.setPositiveButton(positiveMsg
        ) { dialog, which -> unAnchor(accessToken, id, anchorsImageView, position, leaksList) }
        builder.create().show()

    }

    /**
     * UnAnchor Api Calling
     */
    fun unAnchor(accessToken: String?, leakId: String?, anchorsImageView: ImageView?, position: Int, leaksList: List<LeaksModel>) {

        // Response handling matches deleteLeak, except that on success this method updates the
        // model and the icon itself.
        val call: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL)
            .UnAnchorsLeak(accessToken, leakId)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {

                        val responeString = response.body()!!.string()
                        Log.e("Response", responeString)


                        val lMainJObject = JSONObject(responeString)
                        if (lMainJObject.optString("status").equals("success")) {

                            // The icon and anchorStatus "false" are set before the message loop.
                            // If "message" is missing, the loop throws and notifyDataSetChanged is
                            // skipped, but the row already shows the leak as not anchored.
                            anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                            leaksList[position].anchorStatus = "false"

                            var lPostJObject: JSONObject
                            val lJsonArray = lMainJObject.optJSONArray("message")
                            val size = lJsonArray.length()
                            for (index in 0 until size) {
                                lPostJObject = lJsonArray.optJSONObject(index)
                                // Shows one dialog per message entry, so several entries stack
                                // several dialogs.
                                alertDialogBox(lPostJObject.optString("msg"), context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
                            }

                            // Rebinds every row so the icon and the click action follow the
                            // updated anchorStatus.
                            notifyDataSetChanged()
                        } else if (lMainJObject.optString("status").equals("fail")) {
                            try {
                                var lPostJObject: JSONObject
                                val lJsonArray = lMainJObject.optJSONArray("errors")
                                val size = lJsonArray.length()
                                for (index in 0 until size) {
                                    lPostJObject = lJsonArray.optJSONObject(index)
                                    Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG).show()
                                }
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

            // Failures only show a Toast; the model and the icon stay as they were.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {

                    val errorMessageString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMessageString, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Like Api Sending
     */
    fun sendLike(accessToken: String?, leakId: String?, likeStatus: String?, likeTextView: TextView?, position: Int, parentPostFeedArrayList: ArrayList<PostDetailsModel>?, likeSendTextView: TextView) {

        // This overload works on PostDetailsModel items and TextViews. It shows the server's
        // likeCount and relabels likeSendTextView between "Like" and "Unlike".
        val call: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL)
            .SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {

                        val responeString = response.body()!!.string()
                        Log.e("Response", responeString)


                        val lMainJObject = JSONObject(responeString)
                        if (lMainJObject.optString("status").equals("success")) {

                            // likeCount is read as a string, e.g. "12", and written both to the
                            // view and to the model; a missing key gives an empty string.
                            val lLocationIdString = lMainJObject.optString("likeCount")

                            likeTextView?.setText(lLocationIdString)
                            parentPostFeedArrayList?.get(position)?.likeCount = lLocationIdString

                            // The toggle is based on the model's stored likeStatus, not on the
                            // likeStatus argument that was sent. An exact "false" becomes "true"
                            // with the label "Unlike", and anything else becomes "false" with
                            // "Like". With a null list the else branch runs, so only the label
                            // changes, to "Like".
                            if (parentPostFeedArrayList?.get(position)?.likeStatus.equals("false")) {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "true"
                                likeSendTextView?.setText("Unlike")
                            } else {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "false"
                                likeSendTextView?.setText("Like")
                            }

                            notifyDataSetChanged()
                        } else if (lMainJObject.optString("status").equals("fail")) {
                            try {
                                var lPostJObject: JSONObject
                                val lJsonArray = lMainJObject.optJSONArray("errors")
                                val size = lJsonArray.length()
                                for (index in 0 until size) {
                                    lPostJObject = lJsonArray.optJSONObject(index)
                                    Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG).show()
                                }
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

            // Failures only show a Toast; the counts and labels stay unchanged.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {

                    val errorMessageString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMessageString.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Anchors Alert Dialog Custom
     * edit Text
     */
    fun anchorsAlertDialogBox(position: Int, anchorsImageView: ImageView) {

        // No dialog is built once the Activity is finishing; any exception while building or
        // showing the dialog is dropped.
        if (!context!!.isFinishing) {
            try {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context?.getString(R.string.enterAnchorNameStr))
                // The EditText is created in code and fills the dialog's content area.
                val input = EditText(context)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                input.layoutParams = lp

                builder.setView(input)
                builder.setPositiveButton(context?.getString(R.string.createStr)) { di, which ->

                    val anchorsName = input.getText().trim().toString()
                    // The input is trimmed first, so "  Home " becomes "Home". A blank entry
                    // closes the dialog without sending a request.
                    if (anchorsName.isNotEmpty()) {
                        // Uses the accessToken field as it stands when Create is tapped.
                        createAnchors(accessToken, leaksList.get(position).id, anchorsName, position, anchorsImageView)
                    }
                }
                builder.setNegativeButton(context?.getString(R.string.notnowStr)) { dialog, which -> dialog.cancel() }
                builder.show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Send Anchors Api Calling
     */
    fun createAnchors(accessToken: String?, leakId: String?, anchorsName: String?, position: Int, anchorsImageView: ImageView) {

        // On success the model's anchorStatus becomes "true" and the icon switches to unanchor, so
        // the next tap opens the unanchor confirmation.
        val call: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL)
            .CreateAnchors(accessToken, leakId, anchorsName)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {

                        val responeString = response.body()!!.string()
                        Log.e("Response", responeString)


                        val lMainJObject = JSONObject(responeString)
                        if (lMainJObject.optString("status").equals("success")) {

                            // The Toasts run before the model update. If "message" is absent, the
                            // loop throws and the catch below skips both the update and the
                            // rebind, leaving anchorStatus unchanged.
                            val lJsonArray = lMainJObject.optJSONArray("message")
                            val size = lJsonArray.length()
                            for (index in 0 until size) {
                                val lPostJObject = lJsonArray.optJSONObject(index)
                                Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG).show()
                            }

                            leaksList[position].anchorStatus = "true"
                            anchorsImageView?.setImageResource(R.drawable.ic_unanchor)

                            notifyDataSetChanged()
                        } else if (lMainJObject.optString("status").equals("fail")) {
                            try {
                                val lJsonArray = lMainJObject.optJSONArray("errors")
                                val size = lJsonArray.length()
                                for (index in 0 until size) {
                                    val lPostJObject = lJsonArray.optJSONObject(index)
                                    Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG).show()
                                }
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

            // Failures only show a Toast; the anchor state is not touched.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {

                    val errorMessageString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMessageString.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // Reads the size from leaksList on each call, so the row count follows the list passed to
        // the constructor.
        return leaksList.size
    }

    /**
     * Looks up every row view once, when the holder is created. Each cast throws if leaks_adapter
     * lacks that id or has a view of another type there, so once construction succeeds every field
     * is non-null.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var leaksSimpleDraweeView: SimpleDraweeView? = null
        var catSimpleDraweeView: SimpleDraweeView? = null
        var medicalCircleImageView: CircleImageView? = null
        var hubCatCircleImageView: CircleImageView? = null
        var leakTitleTextView: TextView? = null
        var leakersNameTextView: TextView? = null
        var leakDateTextView: TextView? = null
        var leakDescTextView: TextView? = null
        var leakDetailsTextView: TextView? = null
        var leaksLinearLayout: LinearLayout? = null
        var descLinearLayout: LinearLayout? = null
        var postImageRelativeLayout: RelativeLayout? = null
        var anchorsImageView: ImageView? = null
        var editImageView: ImageView? = null
        var likeImageView: ImageView? = null
        var deleteImageView: ImageView? = null

        init {
            leaksSimpleDraweeView = itemLayoutView.findViewById<View>(R.id.leaksSimpleDraweeView) as SimpleDraweeView
            catSimpleDraweeView = itemLayoutView.findViewById<View>(R.id.catSimpleDraweeView) as SimpleDraweeView
            medicalCircleImageView = itemLayoutView.findViewById<View>(R.id.medicalCircleImageView) as CircleImageView
            hubCatCircleImageView = itemLayoutView.findViewById<View>(R.id.hubCatCircleImageView) as CircleImageView
            leakTitleTextView = itemLayoutView.findViewById<View>(R.id.leakTitleTextView) as TextView
            leakersNameTextView = itemLayoutView.findViewById<View>(R.id.leakersNameTextView) as TextView
            leakDateTextView = itemLayoutView.findViewById<View>(R.id.leakDateTextView) as TextView
            leakDescTextView = itemLayoutView.findViewById<View>(R.id.leakDescTextView) as TextView
            leakDetailsTextView = itemLayoutView.findViewById<View>(R.id.leakDetailsTextView) as TextView
            leaksLinearLayout = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
            descLinearLayout = itemLayoutView.findViewById<View>(R.id.descLinearLayout) as LinearLayout
            postImageRelativeLayout = itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout
            anchorsImageView = itemLayoutView.findViewById<View>(R.id.anchorsImageView) as ImageView
            editImageView = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
            likeImageView = itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView
            deleteImageView = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
        }
    }

    /**
     * Like Api Sending
     */
    fun sendLike(accessToken: String?, leakId: String?, likeStatus: String?, position: Int, leaksList: List<LeaksModel>, likeImageView: ImageView) {

        // The like button uses this overload. On success it toggles the row's LeaksModel
        // likeStatus and icon, then rebinds all rows.
        val call: Call<ResponseBody> = RetrofitUtil.retrofit(Constant.BASE_URL)
            .SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {

                        val responeString = response.body()!!.string()
                        Log.e("Response", responeString)


                        val lMainJObject = JSONObject(responeString)
                        if (lMainJObject.optString("status").equals("success")) {


                            // Toggles from the stored state, mirroring the click handler. An exact
                            // "false" becomes "true" with the unlike icon, and anything else
                            // becomes "false" with the like icon.
                            if (leaksList?.get(position)?.likeStatus.equals("false")) {
                                leaksList?.get(position)?.likeStatus = "true"
                                likeImageView?.setImageResource(R.drawable.ic_unlike)
                            } else {
                                leaksList?.get(position)?.likeStatus = "false"
                                likeImageView?.setImageResource(R.drawable.ic_likes_blue)
                            }

                            notifyDataSetChanged()
                        } else if (lMainJObject.optString("status").equals("fail")) {
                            try {
                                var lPostJObject: JSONObject
                                val lJsonArray = lMainJObject.optJSONArray("errors")
                                val size = lJsonArray.length()
                                for (index in 0 until size) {
                                    lPostJObject = lJsonArray.optJSONObject(index)
                                    Toast.makeText(context, lPostJObject.optString("msg"), Toast.LENGTH_LONG).show()
                                }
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

            // Failures only show a Toast; likeStatus and the icon stay as they were.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {

                    val errorMessageString = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMessageString.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Interface For Button Click
     */
    interface BtnClickListener {
        /**
         * deleteLeak calls this after a server "success", passing the adapter position that was
         * bound when the delete icon was tapped.
         */
        fun onBtnClick(position: Int)
    }
}
