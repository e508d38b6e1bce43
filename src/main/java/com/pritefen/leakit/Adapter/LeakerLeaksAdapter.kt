/*
 * Shows a list of LeaksModel items as RecyclerView rows, and also holds the network actions a row
 * can start: deleting a leak, liking or unliking, and creating an anchor. onBindViewHolder fills
 * each row's text, picks either a medical icon or a category image, shows the post image or a
 * bundled default, and on tap stores the item id in shared preferences before opening
 * LeaksDetailsActivity. Each network method builds a Retrofit client, enqueues a call, reads the
 * body as JSON and branches on its "status" field. On "success" the code updates the model and
 * views or tells the listener; on "fail" it shows each error "msg" as a toast. The accessToken
 * field is filled only by onBindViewHolder, so anchorsAlertDialogBox passes null until a row has
 * been bound.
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
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be an Activity because the dialogs need a window and alertDialogBoxMessage uses
 * its layoutInflater. leaksList is a read-only List, but the methods below change fields on its
 * items in place. btnlistener is the listener that deleteLeak reports the deleted position to.
 */
class LeakerLeaksAdapter(
        var context: Activity,
        val leaksList: List<LeaksModel>,
        val type: String,
        val btnlistener: BtnClickListener
) :
    RecyclerView.Adapter<LeakerLeaksAdapter.ViewHolder>() {

    /**
     * The listener is kept in a companion object, so it is shared by every instance of this
     * adapter. It holds the listener of whichever adapter last created a view holder.
     */
    companion object {
        /**
         * Reassigned in onCreateViewHolder each time a row view is made. deleteLeak calls
         * btnlistener directly and does not read this field.
         */
        var mClickListener: BtnClickListener? = null
    }

    /**
     * Reread from shared preferences on every bind. Only anchorsAlertDialogBox reads it, when it
     * passes it on to createAnchors.
     */
    private var accessToken: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing null as the root means the row's layout params come from the RecyclerView's
        // layout manager and not from the XML root's layout_ attributes.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.leaker_leak_adapter, null)
        mClickListener = btnlistener

        return ViewHolder(view)
    }

    /**
     * The count comes straight from the list that was passed in. The list is not copied, so later
     * changes to it show up here, but rows only redraw after a notify call.
     */
    override fun getItemCount(): Int {
        return leaksList.size
    }

    /**
     * Every bind rewrites all of the row's text, visibility and images, and it replaces the click
     * listener, so a recycled row keeps nothing from the item it showed before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // The !! throws if the key constant is null. The stored token can still be null, and that
        // null reaches createAnchors unchanged.
        accessToken =
            SharedPreferenceHelper.getStringFromSharedPrefernce(context,
                Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
            )

        viewHolder.leakTitleTextView?.setText(leaksList.get(position).title)
        viewHolder.leakDescTextView?.setText(leaksList.get(position).details)
        viewHolder.leaksDateTextView?.setText(leaksList.get(position).dateStr)
        viewHolder.leakersNameTextView?.setText("Leaker : " + leaksList.get(position).leakersName)

        // The match ignores case and looks for a substring. For example, "Medical Records" shows
        // the medical icon, while "Sports" or a null or empty name goes to the image branch.
        if (leaksList.get(position).categoryName != null && leaksList.get(position).categoryName.length > 0 && leaksList.get(
                position
            ).categoryName.contains("medical", true)
        ) {
            viewHolder.medicalCircleImageView?.visibility = View.VISIBLE
            viewHolder.catSimpleDraweeView?.visibility = View.GONE
        } else {
            // In this branch the category name itself is parsed as an image URI. Any exception is
            // swallowed, so the visibility changes after the try still run when loading fails.
            try {
                val catImage: Uri =
                    Uri.parse(leaksList.get(position).categoryName)
                viewHolder.catSimpleDraweeView?.setImageURI(catImage)
                val color =
                    context.resources.getColor(R.color.colorPrimaryDark)
                // Fresco ignores the corner radius when roundAsCircle is true, so the image is
                // drawn as a circle with a 3-pixel colorPrimaryDark border.
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 3.0f)
                roundingParams.roundAsCircle = true
                viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (e: Exception) {
            } finally {
            }

            // Set after the try block, so the category image view is shown even when its load
            // threw.
            viewHolder.medicalCircleImageView?.visibility = View.GONE
            viewHolder.catSimpleDraweeView?.visibility = View.VISIBLE
        }

        // A non-empty postImage is loaded from its URI. Otherwise the bundled default image is
        // used, so the image container is visible in both cases.
        if (leaksList.get(position).postImage != null && leaksList.get(position).postImage.length > 0) {
            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            try {
                val catImage: Uri =
                    Uri.parse(leaksList.get(position).postImage)
                viewHolder.leaksSimpleDraweeView?.setImageURI(catImage)
                val color =
                    context.resources.getColor(android.R.color.white)
                // Same rounding as the category image: a circle with a 2-pixel white border.
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.roundAsCircle = true
                viewHolder.leaksSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (e: Exception) {
            } finally {
            }
        } else {
            // Builds an android.resource URI from the package name and the drawable's resource id,
            // so Fresco loads the bundled default image through the same setImageURI path as a
            // remote one.
            viewHolder.leaksSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.default_leak_img))
            val color =
                context.resources.getColor(android.R.color.white)
            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(color, 2.0f)
            roundingParams.roundAsCircle = true
            viewHolder.leaksSimpleDraweeView?.hierarchy?.roundingParams = roundingParams

            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
        }

        // The listener captures the position from this bind and looks up the item's id only when
        // the row is tapped.
        viewHolder.leaksLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // The intent below carries no extras, so this preference entry is the only way the
                // chosen post id is handed to LeaksDetailsActivity.
                SharedPreferenceHelper.addStringInSharedPreference(
                    context,
                    Constant.SHARE_LEAKS_POST_ID,
                    Constant.POST_ID,
                    leaksList.get(position).id
                )

                var leaksDetailsIntent = Intent(context, LeaksDetailsActivity::class.java)
                leaksDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(leaksDetailsIntent)
            }
        })
    }

    /**
     * Looks up every child view once, when the holder is created. Each `as` cast throws if its id
     * is missing from the layout, so after init all of these fields are non-null.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var medicalCircleImageView: CircleImageView? = null
        var catSimpleDraweeView: SimpleDraweeView? = null
        var leaksSimpleDraweeView: SimpleDraweeView? = null
        var leakTitleTextView: TextView? = null
        var leakDescTextView: TextView? = null
        var leaksDateTextView: TextView? = null
        var leakersNameTextView: TextView? = null
        var leaksLinearLayout: LinearLayout? = null
        var postImageRelativeLayout: RelativeLayout? = null
        var anchorsImageView: ImageView? = null

        var editImageView: ImageView? = null
        var likeImageView: ImageView? = null
        var deleteImageView: ImageView? = null

        init {

            medicalCircleImageView = itemLayoutView.findViewById(R.id.medicalCircleImageView) as CircleImageView
            catSimpleDraweeView = itemLayoutView.findViewById(R.id.catSimpleDraweeView) as SimpleDraweeView
            leaksSimpleDraweeView = itemLayoutView.findViewById(R.id.leaksSimpleDraweeView) as SimpleDraweeView
            leakTitleTextView = itemLayoutView.findViewById(R.id.leakTitleTextView) as TextView
            leakDescTextView = itemLayoutView.findViewById(R.id.leakDescTextView) as TextView
            leaksDateTextView = itemLayoutView.findViewById(R.id.leaksDateTextView) as TextView
            leakersNameTextView = itemLayoutView.findViewById(R.id.leakersNameTextView) as TextView

            leaksLinearLayout = itemLayoutView.findViewById(R.id.leaksLinearLayout) as LinearLayout
            postImageRelativeLayout = itemLayoutView.findViewById(R.id.postImageRelativeLayout) as RelativeLayout

            anchorsImageView = itemLayoutView.findViewById(R.id.anchorsImageView) as ImageView

            editImageView = itemLayoutView.findViewById(R.id.editImageView) as ImageView
            likeImageView = itemLayoutView.findViewById(R.id.likeImageView) as ImageView
            deleteImageView = itemLayoutView.findViewById(R.id.deleteImageView) as ImageView
        }
    }

    /**
     * Asks for confirmation before deleting. Only "Yes" calls deleteLeak. Because the request is
     * asynchronous, the dialog closes before the server answers.
     */
    protected fun deleteLeakAlertDialogBox(accessToken: String?, leakId: String?, position: Int) {
        var builder: AlertDialog.Builder = AlertDialog.Builder(context)

        var alert = "Are you sure you want to delete this leak?"

        builder.setMessage(alert)
        // When cancelable, the dialog can also be closed with back or an outside touch, and then
        // no request is sent.
        builder.setCancelable(true)

        var positiveBtn = "Yes"
        var negativeBtn = "No"

        builder.setPositiveButton(positiveBtn, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                deleteLeak(accessToken, leakId, position)

                dialog.cancel()
            }
        })

        builder.setNegativeButton(negativeBtn, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {

                dialog.cancel()
            }
        })

        var alertdialog: AlertDialog = builder.create()

        alertdialog.show()
    }

    /**
     * Sends a delete request for leakId. When status is "success", it reports position to this
     * adapter's listener and shows a confirmation. When status is "fail", it shows each error
     * "msg" as a toast.
     */
    fun deleteLeak(accessToken: String?, leakId: String?, position: Int) {

        // A new Retrofit client is built for every call, using Constant.BASE_URL.
        val apiInterface = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call: Call<ResponseBody> = apiInterface.DeleteLeak(accessToken, leakId)

        // On Android, Retrofit runs these callbacks on the main thread, so they can change views,
        // show toasts and open dialogs directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // Only 2xx responses are parsed. Any other status code reaches neither branch, and
                // nothing is shown to the user.
                if (response.isSuccessful)
                    try {

                        // string() reads the whole body once. A null body makes !! throw, and the
                        // outer catch prints the stack trace.
                        var responseString: String? = response.body()!!.string()

                        Log.e("Response", responseString)

                        var jsonObject = JSONObject(responseString)

                        // optString returns "" when "status" is missing, so a reply with any
                        // status other than "success" or "fail" does nothing.
                        if (jsonObject.optString("status").equals("success")) {

                            // This method neither removes the item from leaksList nor calls
                            // notify. Updating the list is left to the listener, which receives
                            // the position.
                            btnlistener.onBtnClick(position)

                            // The confirmation has two buttons, and both just close it.
                            alertDialogBox(
                                context.getString(R.string.leakDeletedSuccessfullyStr),
                                context.getString(R.string.okayStr),
                                context.getString(R.string.cancelStr)
                            )

                        } else if (jsonObject.optString("status").equals("fail")) {

                            try {

                                // If "errors" is missing, assigning null to this non-null type
                                // throws. The catch below then prints it, and no toast is shown.
                                var errorArray: JSONArray = jsonObject.optJSONArray("errors")

                                if (errorArray != null && errorArray.length() > 0) {
                                    // Each error object gets its own long toast. For example, two
                                    // entries show two toasts one after the other.
                                    for (errors: Int in 0 until errorArray.length()) {
                                        var error: String? =
                                            errorArray.optJSONObject(errors).optString("msg")

                                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                    }
                                }

                                return

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                    }
            }

            // Called for transport failures such as no connection or a timeout. The text comes
            // from RetrofitError.showErrorMessage, and any exception while building or showing the
            // toast is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()

                try {
                    var msg: String? = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * A plain two-button message dialog. Both buttons only close it, so the choice has no other
     * effect.
     */
    protected fun alertDialogBox(
        message: String,
        positiveMsg: String,
        negativeMsg: String
    ) {
        var builder: AlertDialog.Builder = AlertDialog.Builder(context)

        builder.setMessage(message)
        builder.setCancelable(true)

        builder.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {

                dialog.cancel()
            }
        })

        builder.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {

                dialog.cancel()
            }
        })

        var alertdialog: AlertDialog = builder.create()

        alertdialog.show()
    }

    /**
     * Shows message in layout_custom_dialog rather than the builder's own message area. The button
     * handlers are empty, but AlertDialog buttons still close the dialog after they are clicked.
     */
    protected fun alertDialogBoxMessage(
        message: String,
        positiveMsg: String,
        negativeMsg: String
    ) {
        var inflater: LayoutInflater? = null

        inflater = context.layoutInflater
        var dialogView: View = inflater.inflate(R.layout.layout_custom_dialog, null)
        var messageTextView = dialogView.findViewById(R.id.messageTextView) as TextView
        messageTextView.text = message

        var builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        // Not cancelable, so back presses and outside touches are ignored. Only the two buttons
        // can close this dialog.
        builder.setCancelable(false)

        builder.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {

            }
        })
        builder.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {

            }
        })

        var alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * This like call is for the post feed: it takes a list of PostDetailsModel and text views that
     * belong to the caller, not to this adapter's rows.
     */
    fun sendLike(
        accessToken: String?,
        leakId: String?,
        likeStatus: String?,
        likeTextView: TextView?,
        position: Int,
        parentPostFeedArrayList: ArrayList<PostDetailsModel>?,
        likeSendTextView: TextView
    ) {

        val apiInterface = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call: Call<ResponseBody> = apiInterface.SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful)
                    try {

                        var responseString: String? = response.body()!!.string()

                        Log.e("Response", responseString)

                        var jsonObject = JSONObject(responseString)

                        if (jsonObject.optString("status").equals("success")) {

                            // likeCount is shown exactly as the server sends it. If the field is
                            // missing, optString returns "" and the label becomes empty.
                            var likeCount = jsonObject.optString("likeCount")

                            likeTextView?.text = likeCount

                            // An out-of-range position throws here, after likeTextView has already
                            // changed. The outer catch prints it, and the status toggle below is
                            // skipped.
                            parentPostFeedArrayList?.get(position)?.likeCount = likeCount

                            // The status only toggles. For example, "false" becomes "true" and the
                            // label reads "Unlike". Any other value, including null or a null
                            // list, becomes "false" and the label reads "Like".
                            if (parentPostFeedArrayList?.get(position)?.likeStatus.equals("false")) {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "true"

                                likeSendTextView?.text = "Unlike"
                            } else {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "false"

                                likeSendTextView?.text = "Like"
                            }

                            // This rebinds this adapter's rows, not the adapter that shows
                            // parentPostFeedArrayList.
                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status").equals("fail")) {

                            try {

                                var errorArray: JSONArray = jsonObject.optJSONArray("errors")

                                if (errorArray != null && errorArray.length() > 0) {
                                    for (errors: Int in 0 until errorArray.length()) {
                                        var error: String? =
                                            errorArray.optJSONObject(errors).optString("msg")

                                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                    }
                                }

                                return

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                    }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()

                try {
                    var msg: String? = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Asks for an anchor name for the item at position. It uses the accessToken field from the
     * last bind and the item's id.
     */
    fun anchorsAlertDialogBox(position: Int, anchorsImageView: ImageView) {

        // Nothing is shown while the activity is finishing, because adding a dialog window to a
        // closing activity can throw. Any other exception while building the dialog is swallowed.
        if (context.isFinishing == false) {
            try {
                var builder: AlertDialog.Builder = AlertDialog.Builder(context)

                val alert = "Enter anchors name"

                builder.setMessage(alert)

                // Set up the input
                val input = EditText(context)

                input.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

                builder.setView(input)

                val positiveMsg = "Create"
                val negativeMsg = "Not Now"

                builder.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, whichButton: Int) {

                        // The input is trimmed before the check. For example, "  notes  " is sent
                        // as "notes", while an all-space entry sends nothing and the dialog simply
                        // closes.
                        var anchorsValue = input.text.toString()
                        var anchorsName = anchorsValue.trim()
                        if (anchorsName.length > 0) {
                            createAnchors(
                                accessToken,
                                leaksList.get(position).id,
                                anchorsName,
                                position,
                                anchorsImageView
                            )
                        }

                    }
                })

                builder.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {

                        dialog.cancel()
                    }
                })

                // show() creates and displays the dialog in one step.
                builder.show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Creates an anchor named anchorsName for leakId. On success it toasts each server message,
     * marks the item's anchorStatus as "true" and hides the anchor icon that was passed in.
     */
    fun createAnchors(
        accessToken: String?,
        leakId: String?,
        anchorsName: String?,
        position: Int,
        anchorsImageView: ImageView
    ) {

        val apiInterface = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call: Call<ResponseBody> =
            apiInterface.CreateAnchors(accessToken, leakId, anchorsName)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful)
                    try {

                        var responseString: String? = response.body()!!.string()

                        Log.e("Response", responseString)

                        var jsonObject = JSONObject(responseString)

                        if (jsonObject.optString("status").equals("success")) {

                            // If "message" is missing, this non-null assignment throws. The catch
                            // then skips the status update and the icon change below, even though
                            // the server reported success.
                            var messageJsonArray: JSONArray = jsonObject.optJSONArray("message")

                            if (messageJsonArray != null && messageJsonArray.length() > 0) {
                                // This range is the same as 0 until length(). For example, with 3
                                // messages i runs 0, 1, 2.
                                for (i in 0..messageJsonArray.length() - 1) {
                                    var message: String =
                                        messageJsonArray.optJSONObject(i).optString("msg")

                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            }

                            // The List is read-only, but the item's fields can still change. The
                            // new status is seen the next time the row is bound.
                            leaksList.get(position)?.anchorStatus = "true"

                            // INVISIBLE keeps the icon's space in the layout, so the row does not
                            // shift when the icon disappears.
                            anchorsImageView?.visibility = View.INVISIBLE

                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status").equals("fail")) {

                            try {

                                var errorArray: JSONArray = jsonObject.optJSONArray("errors")

                                if (errorArray != null && errorArray.length() > 0) {
                                    for (errors: Int in 0 until errorArray.length()) {
                                        var error: String? =
                                            errorArray.optJSONObject(errors).optString("msg")

                                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                    }
                                }

                                return

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                    }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()

                try {
                    var msg: String? = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * This like overload works on leak rows: it flips likeStatus on an item of the list it is
     * given and swaps the like icon. Unlike the other overload, it does not read likeCount.
     */
    fun sendLike(
        accessToken: String?,
        leakId: String?,
        likeStatus: String?,
        position: Int,
        leaksList: List<LeaksModel>,
        likeImageView: ImageView
    ) {

        val apiInterface = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call: Call<ResponseBody> = apiInterface.SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful)
                    try {

                        var responseString: String? = response.body()!!.string()

                        Log.e("Response", responseString)

                        var jsonObject = JSONObject(responseString)

                        if (jsonObject.optString("status").equals("success")) {

                            // Here leaksList is the parameter, which hides the adapter's property
                            // of the same name. "false" becomes "true" with the ic_unlike icon;
                            // any other value becomes "false" with ic_likes_blue.
                            if (leaksList?.get(position)?.likeStatus.equals("false")) {
                                leaksList?.get(position)?.likeStatus = "true"

                                likeImageView?.setImageResource(R.drawable.ic_unlike)
                            } else {
                                leaksList?.get(position)?.likeStatus = "false"

                                likeImageView?.setImageResource(R.drawable.ic_likes_blue)
                            }

                            // Rebinds every row. onBindViewHolder does not set the like icon, so
                            // the icon set above stays on its view.
                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status").equals("fail")) {

                            try {

                                var errorArray: JSONArray = jsonObject.optJSONArray("errors")

                                if (errorArray != null && errorArray.length() > 0) {
                                    for (errors: Int in 0 until errorArray.length()) {
                                        var error: String? =
                                            errorArray.optJSONObject(errors).optString("msg")

                                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                    }
                                }

                                return

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                    }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()

                try {
                    var msg: String? = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Callback that deleteLeak uses to report the adapter position of a leak the server confirmed
     * as deleted.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }
}
