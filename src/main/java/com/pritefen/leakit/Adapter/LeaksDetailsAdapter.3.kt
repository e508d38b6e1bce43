/*
 * Holds the popup menus, confirmation dialogs and network calls behind a leak details list,
 * sharing one lazily built progress dialog among them. Reporting runs reportAlert, then
 * childReportAlert, where each option shows the progress dialog and calls sendReport; the server's
 * success message then appears in alertDialogBoxMessage. sendComment and sendLike post with
 * Retrofit and read a JSON body whose "status" is either "success" or "fail". On "fail", each
 * entry of "errors" is shown as a toast. Every request path that shows the progress dialog relies
 * on its callback to call hideProgressDialog.
 */
package com.pritefen.leakit.Adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Activity.EditLeakActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passed in is used both as the context for dialogs and toasts and as the host that
 * starts and finishes screens, so it must still be alive when asynchronous callbacks arrive.
 */
class LeaksDetailsAdapter(val context: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Built on the first showProgressDialog call and then reused for every request, so at most one
     * loading spinner exists per adapter.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Both handlers are empty, and onLongClick returns false, which tells Android the long press
     * was not consumed.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        override fun onClick(view: View) {}
        override fun onLongClick(view: View): Boolean {
            return false
        }

    }


    /**
     * Top-level menu with two choices. "Report" opens the second-level report menu with the same
     * arguments. "Edit" stores reportedId in shared preferences and starts EditLeakActivity.
     */
    fun reportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(context)
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the custom layout's own background and shape show,
        // instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.report_dialog_layout)

        // Cancel and dismiss both close the dialog. A Dialog holds only one listener of each kind,
        // so each later set call replaces the earlier one.
        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The menu is closed before the next dialog opens, so the two are never stacked.
                dialog.dismiss()

                //Call Child Report Alert
                childReportAlert(accessToken, contentType, reportedId)
            }
        })

        val editTextView = dialog.findViewById<View>(R.id.editTextView) as TextView
        editTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

               // The post id goes only into shared preferences under SHARE_LEAKS_POST_ID /
               // POST_ID; the Intent below carries no extras.
               SharedPreferenceHelper.addStringInSharedPreference(
                    context,
                    Constant.SHARE_LEAKS_POST_ID,
                    Constant.POST_ID,
                    reportedId
                )

                context.startActivity(Intent(context, EditLeakActivity::class.java))
            }
        })
        dialog.show();
    }


    /**
     * Second-level report menu with three choices. Each one shows the progress dialog, closes this
     * menu and calls sendReport with the fixed content type "L" and reportedId.
     */
    fun childReportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.child_report_dialog_layout)

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        val violatesTextView = dialog.findViewById<View>(R.id.violatesTextView) as TextView
        val dangerTextView = dialog.findViewById<View>(R.id.dangerTextView) as TextView
        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The spinner is shown before the request starts; sendReport's callbacks are what
                // hide it again.
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })

        violatesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })

        dangerTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })
        dialog.show();
    }


    /**
     * Parses only the leading yyyy-MM-dd part of the string, as midnight UTC.
     * DateFormat.parse(String) ignores trailing text, so a value like yyyy-MM-ddTHH:mm:ssZ keeps
     * only its date. Unparseable text logs the ParseException and returns null.
     */
    fun fromISO8601UTC(dateStr: String?): Date? {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("yyyy-MM-dd")
        df.timeZone = tz
        try {
            return df.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return null
    }

    fun showProgressDialog() {
        // Creates the dialog only once, with an indeterminate spinner and the loading string.
        // Later calls simply show the same instance again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setMessage(context.getString(R.string.loading))
            mProgressDialog?.setIndeterminate(true)
        }
        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        // Safe to call when nothing was ever shown, or when the dialog is already hidden. The
        // instance is kept rather than cleared, so the next show reuses it.
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }


    /* Send Comment Data */
    fun sendComment(accessToken: String?, leakId: String?, commentMsg: String?) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendComment(accessToken, leakId, commentMsg)
        // Sends the comment asynchronously. On Android, Retrofit delivers onResponse and onFailure
        // on the main thread, so the UI calls inside them are allowed. Only 2xx responses are
        // parsed here.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {
                        // A response body can be read only once, so it is kept as a string for
                        // both the log and the JSON parse.
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        // optString returns an empty string when "status" is absent, so a body
                        // without it matches neither branch and nothing further happens.
                        if (jsonObject.optString("status").equals("success")) {
                            hideProgressDialog()

                            // The leak id is put in the shared constant before the details
                            // activity restarts. A null leakId throws at the !! operator, and the
                            // outer catch swallows it, so the screen is not reopened.
                            Constant.LEAK_ID = leakId!!
                            //Reopen the leak details screen and finish this one
                            context.startActivity(Intent(context, LeaksDetailsActivity::class.java))
                            // Finishing the current activity after starting the new one replaces
                            // it, rather than stacking a second details screen on top.
                            context.finish()

                        }
                        else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            // If "errors" is missing, optJSONArray yields null and length()
                            // throws. The generic catch below absorbs that, and no toast appears.
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    // Each error object contributes its "msg" field. Two entries
                                    // give two long toasts, shown one after another.
                                    val errorsMessage: String = errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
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

            // Called for transport failures such as no network or a timeout, not for HTTP error
            // codes. The message comes from RetrofitError.showErrorMessage.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }


    /** Send Like */
    fun sendLike(
        accessToken: String?,
        leakId: String?,
        likeStatus: String?,
        likeTextView: TextView?,
        position: Int,
        parentPostFeedArrayList: ArrayList<PostDetailsModel?>?,
        likeSendTextView: TextView,
        likeImageView: ImageView
   ) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendLike(accessToken, leakId, likeStatus)
        // Posts the like toggle and, on success, updates the passed views and the list item at
        // position from the server response. Example: an item with likeStatus "false" and a reply
        // likeCount "5" shows 5, stores likeCount "5" and likeStatus "true", and gets the "Unlike"
        // label with ic_unlike.
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        if (jsonObject.optString("status").equals("success")) {
                            // The count is taken as text straight from the server and is never
                            // computed locally.
                            val likeCount = jsonObject.optString("likeCount")
                            likeTextView?.text = likeCount

                            // If position is outside the list, get throws, and the outer catch
                            // ends the update with no further view changes.
                            parentPostFeedArrayList?.get(position)?.likeCount = likeCount
                            // The string "false" is the only value that flips an item to liked.
                            // Any other stored value, including null, flips it to "false" with the
                            // Like label.
                            if (parentPostFeedArrayList?.get(position)?.likeStatus.equals("false")) {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "true"
                                likeSendTextView?.text = "Unlike"
                                likeImageView?.setImageResource(R.drawable.ic_unlike)
                            }
                            else {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "false"
                                likeSendTextView?.text = "Like"
                                likeImageView?.setImageResource(R.drawable.ic_likes_blue)
                            }
                            // Rebinds every item so the list reflects the changed model, not just
                            // the views passed in.
                            notifyDataSetChanged();
                        }
                        else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    val errorsMessage: String = errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }


    /* Send Report */
    fun sendReport(accessToken: String?, contentType: String?, reportedId: String?) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendReport(accessToken, contentType, reportedId)
        // Sends the report. Non-2xx replies show "code message" in a toast, for example "404 Not
        // Found". Success shows the server's "message" in the common alert.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // The spinner is hidden here because the 2xx branch below never runs for this
                // response.
                if (!response.isSuccessful) {
                    hideProgressDialog()
                    Toast.makeText(context, "" + response.code() + " " + response.message(), Toast.LENGTH_SHORT).show()
                }
                if (response.isSuccessful) {
                    try {
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        if (jsonObject.optString("status").equals("success")) {
                            // The spinner is hidden before the result dialog opens, so the two
                            // never overlap.
                            hideProgressDialog()

                            //Alert Message Dialog For Okay
                            alertDialogBoxMessage(jsonObject.optString("message"), context.getString(R.string.okayStr),context.getString(R.string.cancelStr))
                        } else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    val errorsMessage: String =
                                        errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                // A second hide after the loop is harmless, because
                                // hideProgressDialog only acts while the dialog is showing.
                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }

    /** Report confirmation dialog */
    protected fun alertDialog(accessToken: String?, contentType: String?, reportedId: String?) {
        // Confirmation before reporting. It cannot be cancelled by back or an outside touch, so
        // only the two buttons close it. "Yes" shows the spinner and sends the report with content
        // type "L".
        val dialogView = context.layoutInflater.inflate(R.layout.layout_custom_dialog, null)

        //Dialog Message TextView
        val dialogMessage: TextView = dialogView.findViewById<View>(R.id.dialogMessage) as TextView
        // The message text is fixed from resources and does not depend on the arguments.
        dialogMessage.setText(context.getString(R.string.reportLeakAlertMsgStr))

        //Alert Dialog Builder Init
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        //Adding Negative Button to Dilaog Builder and set Click Listner to it
        alertDialog.setNegativeButton(context.getString(R.string.noStr), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })

        //Adding Positive Button to Dilaog Builder and set Click Listner to it
        alertDialog.setPositiveButton(context.getString(R.string.yesStr), object : DialogInterface.OnClickListener {
            // AlertDialog buttons dismiss the dialog themselves after their listener runs, so
            // neither listener needs to close it.
            override fun onClick(dialog: DialogInterface, which: Int) {
                showProgressDialog()
                sendReport(accessToken, "L", reportedId);
            }
        })
        val alertDialogCreate = alertDialog.create()
        alertDialogCreate.show()
    }

    /** Common Alert Dialog */
    protected fun alertDialogBoxMessage(
        message: String,
        positiveMsg: String,
        negativeMsg: String
    ) {
        // One-button message dialog. It cannot be cancelled, so the positive button is the only
        // way to close it. Only message and positiveMsg are used.
        val dialogView = context.layoutInflater.inflate(R.layout.layout_custom_dialog, null)

        //Dialog Message TextView
        val dialogMessage: TextView = dialogView.findViewById<View>(R.id.dialogMessage) as TextView
        dialogMessage.setText(message)

        //Alert Dialog Builder Init
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        //Adding Positive Button to Dilaog Builder and set Click Listner to it
        alertDialog.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            // The empty listener still closes the dialog, because AlertDialog dismisses itself
            // after any button click.
            override fun onClick(dialog: DialogInterface, which: Int) {}
        })
        val alertDialogCreate = alertDialog.create()
        alertDialogCreate.show()
    }

}
