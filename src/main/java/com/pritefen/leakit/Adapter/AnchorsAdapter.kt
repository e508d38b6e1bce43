/*
 * Binds a list of anchored leak posts into RecyclerView rows and runs three network actions from
 * each row: like or unlike, unanchor, and rename. onBindViewHolder fills a row from the
 * AnchorsModel at its position and chooses which action icons to show from ownAnchor. It also sets
 * click handlers that capture that position and the access token read during binding. Each action
 * queues a Retrofit call on Constant.BASE_URL and reads the body as JSON whose "status" is
 * "success" or "fail"; a fail shows each errors[i].msg as a toast. A successful like or rename
 * edits the model in leaksList and calls notifyDataSetChanged, while a successful unanchor reports
 * the position through the BtnClickListener kept in the companion object.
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

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.AnchorsModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * leaksList is the list the caller passes in, kept by reference; like and rename write their
 * results into its items, so the caller sees those edits. btnlistener is copied into the shared
 * mClickListener whenever a view holder is created.
 */
class AnchorsAdapter(
    var context: Activity,
    val leaksList: List<AnchorsModel>,
    val btnlistener: BtnClickListener
) : RecyclerView.Adapter<AnchorsAdapter.ViewHolder>() {
    /**
     * Filled from shared preferences on every bind; the click handlers read this field when they
     * fire, so they send the token from the latest bind, not from the bind of their own row.
     */
    private var accessToken: String? = null
    private var userId: String? = null

    /**
     * Looks up every child view once per inflated row. Each lookup is cast with a non-null `as`,
     * so a layout without one of these ids throws while the holder is built, not later during
     * binding.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * Shown in place of catSimpleDraweeView when the category name mentions "medical"; the two
         * are never visible together.
         */
        var medicalCircleImageView: CircleImageView? = itemLayoutView.findViewById<View>(R.id.medicalCircleImageView) as CircleImageView
        var catSimpleDraweeView: SimpleDraweeView? = itemLayoutView.findViewById<View>(R.id.catSimpleDraweeView) as SimpleDraweeView
        var anchorsSimpleDraweeView: SimpleDraweeView? = itemLayoutView.findViewById<View>(R.id.anchorsSimpleDraweeView) as SimpleDraweeView
        var unanchorImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.unanchorImageView) as ImageView
        var editImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
        var editImageView1: ImageView? = itemLayoutView.findViewById<View>(R.id.editImageView1) as ImageView
        var likeImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView
        var deleteImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
        var anchorTitleTextView: TextView? = itemLayoutView.findViewById<View>(R.id.anchorTitleTextView) as TextView
        var anchorDescTextView: TextView? = itemLayoutView.findViewById<View>(R.id.anchorDescTextView) as TextView
        var anchoredByNameTextView: TextView? = itemLayoutView.findViewById<View>(R.id.anchoredByNameTextView) as TextView
        var dateTextView: TextView? = itemLayoutView.findViewById<View>(R.id.dateTextView) as TextView
        var postImageRelativeLayout: RelativeLayout? = itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout
        var leaksLinearLayout: LinearLayout? = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout

    }

    /**
     * Inflates one anchors_adapter row with no parent and refreshes the companion listener from
     * this adapter's btnlistener before returning the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.anchors_adapter, null)
        // mClickListener is shared by every AnchorsAdapter instance, so this assignment points it
        // at the btnlistener of whichever adapter last created a holder.
        mClickListener = btnlistener
        return AnchorsAdapter.ViewHolder(view)

    }

    /**
     * Fills one row in a fixed order: text fields, category icon, post image, click handlers,
     * action icon visibility, and finally the like icon. The handlers capture `position` as it is
     * now, so they keep using that index even if the list changes before the click.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Read again on every bind instead of once, so a token saved after the adapter was built
        // is still picked up by handlers set later.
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


        // createdAt is shown as stored, with no date formatting.
        viewHolder.dateTextView?.text = leaksList[position].createdAt
        viewHolder.anchorTitleTextView?.text = leaksList[position].title
        viewHolder.anchorDescTextView?.text = leaksList[position].desc
        viewHolder.anchoredByNameTextView?.text =
            "Anchored By: ${leaksList[position].anchoredByName}"
        // Example: a categoryName of "Medical Leaks" contains "medical" when case is ignored, so
        // the round medical image is shown. Any other value, including null or empty, takes the
        // else branch and is loaded as an image URI.
        if (leaksList[position].categoryName != null && leaksList[position].categoryName!!.isNotEmpty() && leaksList[position].categoryName!!.contains("medical",true)){
            viewHolder.medicalCircleImageView?.visibility = View.VISIBLE
            viewHolder.catSimpleDraweeView?.visibility = View.GONE

        } else {

            // Any exception while parsing or loading is swallowed, and the drawee is made visible
            // below whether or not it got an image.
            try {
                val uri = Uri.parse(leaksList[position].categoryName)
                viewHolder.catSimpleDraweeView?.setImageURI(uri)
                val borderColor = context.resources.getColor(R.color.colorPrimaryDark)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, 3.0f)
                roundingParams.roundAsCircle = true
                viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (ex: Exception) {
            }

            viewHolder.medicalCircleImageView?.visibility = View.GONE
            viewHolder.catSimpleDraweeView?.visibility = View.VISIBLE
        }


        // Both thumbnailImage and image must be non-empty, yet only `image` is loaded; if either
        // is missing the bundled default drawable is used instead.
        if (leaksList[position].thumbnailImage != null && leaksList[position].thumbnailImage!!.isNotEmpty() && leaksList[position].image != null && leaksList[position].image!!.isNotEmpty()) {

            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            try {
                // Rounded as a circle with a 3px primary-dark border; the default image below uses
                // a 2px border.
                val uri = Uri.parse(leaksList[position].image)
                viewHolder.anchorsSimpleDraweeView?.setImageURI(uri)
                val borderColor = context.resources.getColor(R.color.colorPrimaryDark)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, 3.0f)
                roundingParams.roundAsCircle = true
                viewHolder.anchorsSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (ex: Exception) {
            }
        } else {

            // Builds an android.resource URI from the package name and drawable id so the same
            // SimpleDraweeView can show a local resource.
            viewHolder.anchorsSimpleDraweeView?.setImageURI(
                Uri.parse(
                    "android.resource://" + context.packageName + "/" + R.drawable.default_big_image_posts
                )
            )
            val borderColor = context.resources.getColor(R.color.colorPrimaryDark)

            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(borderColor, 2.0f)
            roundingParams.roundAsCircle = true
            viewHolder.anchorsSimpleDraweeView?.hierarchy?.roundingParams = roundingParams

            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
        }

        // The pencil opens the rename dialog and passes this row's title view so a successful
        // rename can update the text directly.
        viewHolder.editImageView1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                anchorsAlertDialogBox(position, viewHolder.anchorTitleTextView)
            }
        })

        // Tapping the row opens LeaksDetailsActivity for this post.
        viewHolder.leaksLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    // The post id goes through shared preferences, not intent extras; it is
                    // written before the activity is started.
                    SharedPreferenceHelper.addStringInSharedPreference(
                        context,
                        Constant.SHARE_LEAKS_POST_ID,
                        Constant.POST_ID,
                        leaksList[position].id
                    )

                    val intent =
                        Intent(
                            context,
                            LeaksDetailsActivity::class.java
                        )
                    // FLAG_ACTIVITY_NEW_TASK is added to the intent even though the context here
                    // is an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)

                } catch (e: IndexOutOfBoundsException) {
                }

            }
        })



        // Asks for confirmation before unanchoring. If the list shrank since this row was bound,
        // the index lookup throws and the tap does nothing.
        viewHolder.unanchorImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    deleteAnchorAlertDialogBox(
                        accessToken,
                        leaksList[position].id,
                        leaksList[position].anchorId,
                        position
                    )

                } catch (e: IndexOutOfBoundsException) {
                }

            }
        })

        // ownAnchor is compared to "true" ignoring case. Own anchors show edit and unanchor and
        // hide like; all other rows show only like. deleteImageView is INVISIBLE in both branches.
        if (leaksList[position].ownAnchor.equals("true", ignoreCase = true)) {

            viewHolder.likeImageView?.visibility = View.GONE
            viewHolder.editImageView1?.visibility = View.VISIBLE
            viewHolder.deleteImageView?.visibility = View.INVISIBLE
            viewHolder.unanchorImageView?.visibility = View.VISIBLE
        } else {
            viewHolder.likeImageView?.visibility = View.VISIBLE
            viewHolder.editImageView1?.visibility = View.INVISIBLE
            viewHolder.deleteImageView?.visibility = View.INVISIBLE
            viewHolder.unanchorImageView?.visibility = View.INVISIBLE
        }

        // Sends the opposite of the current state. Only the exact lowercase "false" sends "true";
        // "true", "False" or null all send "false".
        viewHolder.likeImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // String?.equals returns false for a null receiver, so a null likeStatus takes the
                // else branch.
                if (leaksList[position]?.likeStatus.equals("false", ignoreCase = false)) {
                    sendLike(
                        accessToken,
                        leaksList[position]?.id,
                        "true",
                        position,
                        leaksList,
                        viewHolder.likeImageView!!
                    )
                } else {
                    sendLike(
                        accessToken,
                        leaksList[position]?.id,
                        "false",
                        position,
                        leaksList,
                        viewHolder.likeImageView!!
                    )
                }

            }
        })

        // Here the check ignores case: likeStatus "true" or "TRUE" shows ic_unlike, and anything
        // else shows ic_likes_blue.
        if (leaksList[position].likeStatus.equals("true", ignoreCase = true)) {
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_unlike)
        } else {
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_likes_blue)
        }

    }

    /**
     * Sends likeStatus for leakId, and on success flips the model's likeStatus and icon. The
     * leaksList parameter is the same list the adapter holds, passed in from onBindViewHolder.
     */
    fun sendLike(
        accessToken: String?,
        leakId: String?,
        likeStatus: String?,
        position: Int,
        leaksList: List<AnchorsModel>,
        likeImageView: ImageView
    ) {

        val retrofit = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retrofit.SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Responses outside 2xx are ignored: no toast, no change to the model.
                if (response.isSuccessful()) {
                    try {
                        val l = response.body()!!.string()
                        Log.e("Response", l)
                        val jsonObject = JSONObject(l)
                        // The status is compared exactly, so only "success" and "fail" take a
                        // branch; any other value is dropped silently.
                        if (jsonObject.optString("status").equals("success")) {
                            // The flip is based on the model's current value, not on the status
                            // that was sent. Example: likeStatus "false" leads to a request with
                            // "true"; on success the model becomes "true" and the icon becomes
                            // ic_unlike.
                            if (leaksList[position]?.likeStatus.equals("false")) {
                                leaksList[position]?.likeStatus = "true"
                                likeImageView?.setImageResource(R.drawable.ic_unlike)
                            } else {
                                leaksList[position]?.likeStatus = "false"
                                likeImageView?.setImageResource(R.drawable.ic_likes_blue)
                            }

                            // Rebinding every row also sets this row's icon again from the updated
                            // model, matching the change made just above.
                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            // optJSONArray returns null when "errors" is missing, so length()
                            // throws; the exception is caught here and no toast is shown.
                            try {
                                val errorsArray = jsonObject.optJSONArray("errors")
                                var i = 0
                                val size = errorsArray.length()
                                while (i < size) {
                                    val message = errorsArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                    i++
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

            // Network or parse failures show the text from RetrofitError.showErrorMessage; a
            // failure while building that toast is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    var error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                }

            }
        })
    }


    /**
     * Shows a cancelable yes/no dialog. Only "yes" calls unAnchor; both buttons dismiss the
     * dialog.
     */
    protected fun deleteAnchorAlertDialogBox(
        accessToken: String?,
        leakId: String?,
        anchorsId: String?,
        position: Int
    ) {
        val builder: androidx.appcompat.app.AlertDialog.Builder
        builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setMessage(R.string.deleteAnchorAlertMsgStr)
        builder.setCancelable(true)

        // unAnchor only queues the request, so the dialog closes right away without waiting for
        // the server.
        builder.setPositiveButton(R.string.yesStr,
            DialogInterface.OnClickListener { dialog, id ->
                unAnchor(accessToken, leakId, anchorsId, position)
                dialog.cancel()
            })
        builder.setNegativeButton(R.string.noStr,
            DialogInterface.OnClickListener { dialog, id -> //  Action for 'NO' Button
                dialog.cancel()
            })

        val alert = builder.create()
        alert.show()
    }


    /**
     * Asks the server to remove anchorsId from leakId. The adapter does not change leaksList
     * itself; on success the position is handed to mClickListener.
     */
    fun unAnchor(accessToken: String?, leakId: String?, anchorsId: String?, position: Int) {

        val retrofit = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retrofit.UnAnchors(
            accessToken,
            leakId,
            anchorsId
        )

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful()) {
                    try {
                        val l = response.body()!!.string()
                        Log.e("Response", l)
                        val jsonObject = JSONObject(l)
                        // The listener is called before the message array is read, so it still
                        // fires if "message" is missing and the loop below throws.
                        if (jsonObject.optString("status").equals("success")) {

                            // Goes through the companion field, so it reaches the listener of
                            // whichever adapter last created a view holder, not necessarily this
                            // adapter's btnlistener.
                            if (mClickListener != null) {
                                mClickListener!!.onBtnClick(position)
                            }


                            // Each msg in the success "message" array opens its own alert dialog,
                            // so two messages stack two dialogs.
                            val messageArray = jsonObject.optJSONArray("message")
                            var i = 0
                            val size = messageArray.length()
                            while (i < size) {
                                val message = messageArray.optJSONObject(i).optString("msg")
                                alertDialogBox(
                                    message,
                                    context.getString(R.string.okayStr),
                                    context.getString(R.string.cancelStr)
                                )
                                i++
                            }
                        } else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                val errorsArray = jsonObject.optJSONArray("errors")
                                var i = 0
                                val size = errorsArray.length()
                                while (i < size) {
                                    val message = errorsArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                    i++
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    var error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                }

            }
        })
    }


    /**
     * Shows a cancelable dialog with the given text. Both buttons only dismiss it; nothing runs
     * after either choice.
     */
    protected fun alertDialogBox(
        message: String,
        positiveMsg: String,
        negativeMsg: String
    ) {
        val builder: androidx.appcompat.app.AlertDialog.Builder
        builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton(positiveMsg,
            DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        builder.setNegativeButton(negativeMsg,
            DialogInterface.OnClickListener { dialog, id -> //  Action for 'NO' Button
                dialog.cancel()
            })

        val alert = builder.create()
        alert.show()
    }

    /**
     * Reports the current size of the list passed in, so items added or removed by the owner show
     * up after the owner calls a notify method.
     */
    override fun getItemCount(): Int {
        return leaksList.size
    }

    /**
     * Callback the adapter's owner provides; unAnchor calls it with the row position after the
     * server confirms success.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }


    /**
     * Shows a dialog with a text field for a new anchor name and calls editAnchors when the
     * entered name is not blank.
     */
    fun anchorsAlertDialogBox(position: Int, anchorTitleTextView: TextView?) {

        // The dialog is skipped when the activity is finishing, and any exception while building
        // or showing it is swallowed.
        if (!context.isFinishing()) {

            try {

                val builder: androidx.appcompat.app.AlertDialog.Builder
                builder =
                    androidx.appcompat.app.AlertDialog.Builder(context)
                builder.setMessage(R.string.editAnchorNameStr)

                var input = EditText(context)
                input.setLayoutParams(
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                builder.setView(input)
                builder.setPositiveButton(R.string.updateStr) { di, which ->

                    var anchorsName: CharSequence = input.getText()

                    // The input is trimmed first, so an entry of "   " becomes "", fails the
                    // length check, and sends nothing.
                    anchorsName = anchorsName.trim()
                    val temp = "" + anchorsName

                    // The anchor id of the row is passed as editAnchors' leakId argument, together
                    // with the trimmed name and the access token field as it stands at this
                    // moment.
                    if (temp.length > 0) {

                        editAnchors(
                            accessToken,
                            leaksList[position].anchorId,
                            temp,
                            position,
                            anchorTitleTextView
                        )
                    }


                }
                builder.setNegativeButton(R.string.notnowStr,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()

                    })

                builder.show()
            } catch (ex: Exception) {

            }
        }
    }


    /**
     * Renames an anchor on the server. On success it shows the server messages, then updates both
     * the passed TextView and the model title so a rebind shows the new name.
     */
    fun editAnchors(
        accessToken: String?,
        leakId: String?,
        anchorsName: String?,
        position: Int,
        anchorTitleTextView: TextView?
    ) {

        val retrofit = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retrofit.EditAnchors(
            accessToken,
            leakId,
            anchorsName
        )

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful()) {
                    try {
                        val l = response.body()!!.string()
                        Log.e("Response", l)
                        val jsonObject = JSONObject(l)
                        if (jsonObject.optString("status").equals("success")) {


                            // The TextView and model updates come after this loop, so they run
                            // only if the loop finishes; a missing "message" array throws into the
                            // outer catch and leaves the title as it was.
                            val messageArray = jsonObject.optJSONArray("message")
                            var i = 0
                            val size = messageArray.length()
                            while (i < size) {
                                val message = messageArray.optJSONObject(i).optString("msg")
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()

                                i++
                            }

                            // Sets the text right away; the notifyDataSetChanged below rebinds
                            // from the model too, so both places must get the new name.
                            if (anchorTitleTextView != null) {
                                anchorTitleTextView?.text = anchorsName.toString()
                            }

                            // Writes into the shared list by the position captured when the dialog
                            // opened.
                            leaksList[position]?.title = anchorsName.toString()
                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                val errorsArray = jsonObject.optJSONArray("errors")
                                var i = 0
                                val size = errorsArray.length()
                                while (i < size) {
                                    val message = errorsArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                    i++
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    var error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                }

            }
        })
    }

    /**
     * Holds the listener in the companion object so that unAnchor can reach it.
     */
    companion object {

        /**
         * Null until the first onCreateViewHolder; unAnchor checks for null before calling it.
         */
        var mClickListener: BtnClickListener? = null
    }
}
