/*
 * Shows one promotion, fetched by an id read from shared preferences, and gives the owner edit and
 * delete actions while others get a report action. initView reads the id, starts
 * getPromotionDetails, registers a local receiver that fetches again when a
 * "Share-Hub-promo-create" broadcast arrives, and wires the back and menu buttons.
 * getPromotionDetails fills the views and sets the editable and hubId fields, and the menu click
 * reads them to decide what reportAlert offers. Deleting goes through a confirmation dialog, then
 * deletePromo, which sends the same local broadcast and shows a non-cancelable dialog whose
 * buttons finish the activity. Every server reply is parsed as JSON with a "status" of "success"
 * or "fail", and failures carry messages under "errors".
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.text.SimpleDateFormat

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PromotionDetailsActivity : BaseActivity() {

    /**
     * Id read from shared preferences in initView and again by promoReceiver. It is nullable
     * because the helper's result is assigned directly, and the menu passes it on unchanged to
     * reportAlert.
     */
    private var promoId: String? = ""
    /**
     * Set from the reply's "editable" field after a successful fetch. Until then it is "", and
     * while it is neither "true" nor "false" (ignoring case) the menu button does nothing.
     */
    private var editable: String = ""
    /**
     * Set to the "_id" of the promotion's hubId object after a successful fetch. Report and delete
     * use it, and it is also stored in preferences.
     */
    private var hubId: String = ""
    /**
     * Assigned only when a LocalBroadcastManager is obtained, so onDestroy unregisters it only
     * when it is non-null.
     */
    private var promoReceiver: BroadcastReceiver? = null

    /**
     * Registered in initView and unregistered in onDestroy. Its onReceive body is empty, so a
     * provider change reaches it but triggers no work.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    /**
     * The layout must be set before initView, because every findViewById in initView and in the
     * callbacks resolves against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_details)
        initView()
    }

    /**
     * This method used for initialization
     */
    private fun initView() {
        // PROVIDERS_CHANGED_ACTION is the system broadcast sent when a location provider is
        // enabled or disabled.
        registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        promoId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_PROMOTION_DETAILS, Constant.PROMO_ID)
        // With a null or empty id, no request is made and no progress dialog is shown, so the
        // views keep their layout defaults.
        if (promoId != null && promoId!!.length > 0) {
            // getPromotionDetails hides this dialog in its success branch, its non-2xx branch and
            // its onFailure callback.
            showProgressDialog()
            getPromotionDetails(accessToken(), promoId!!)
        }

        // This registration uses the local broadcast manager and is unregistered in onDestroy.
        val localBroadcastManager: LocalBroadcastManager? = LocalBroadcastManager.getInstance(this)
        if (localBroadcastManager != null) {
            promoReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The extra may be null. Kotlin's String?.equals with ignoreCase returns false
                    // for a null receiver compared with a non-null string, so a broadcast without
                    // the extra is ignored.
                    var tem = intent.getStringExtra("Share-Hub-promo-create")
                    if ((tem.equals("Share-Hub-promo-create", true))) {
                        try {
                            // The id is read from preferences again, not taken from the field, so
                            // a value written there before the broadcast is picked up. A new id
                            // therefore loads a different promotion.
                            promoId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@PromotionDetailsActivity, Constant.SHARE_PROMOTION_DETAILS, Constant.PROMO_ID)
                            if (promoId != null && promoId!!.length > 0) {
                                // Unlike initView, this path shows no progress dialog before
                                // fetching.
                                getPromotionDetails(accessToken(), promoId!!)
                            }
                        } catch (e: NullPointerException) {
                        } catch (e: Throwable) {
                            // Only NullPointerException is swallowed here; every other throwable
                            // is rethrown from onReceive.
                            throw e
                        }
                    }
                }
            }
            // The filter matches the action that deletePromo sends, so a successful delete on this
            // screen also triggers a fetch here.
            localBroadcastManager.registerReceiver(promoReceiver!!, IntentFilter("Share-Hub-promo-create"))
        }


        /* Back Button */
        var backImageView: ImageView = findViewById(R.id.backImageView)
        // Both the back image and the back text only finish the activity.
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        /* Back Text */
        var backTextView: TextView = findViewById(R.id.backTextView)
        backTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        /* Dialog Button---- */
        var hamburgerImageView: ImageView = findViewById(R.id.hamburgerImageView)
        hamburgerImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The comparison ignores case, so "TRUE" also counts as the owner. Any other
                // value, including "" before the fetch completes, opens no dialog.
                if ((editable.equals("true", true))) {
                    reportAlert(accessToken(), "P", hubId, promoId, true)
                } else if ((editable.equals("false", true))) {
                    reportAlert(accessToken(), "P", hubId, promoId, false)
                }
            }
        })
    }

    /**
     * This method used for report
     */
    fun reportAlert(accessToken: String?, contentType: String?, hubId: String?, promoId: String?, ownLeakFlag: Boolean?) {
        // The dialog has no title and a transparent window background, so only the drawn content
        // of report_dialog_layout is visible.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.report_dialog_layout)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
            }
        })
        // These views come from the dialog's own layout, not the activity's, so the lookups must
        // go through dialog.findViewById.
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        val editTextView = dialog.findViewById<View>(R.id.editTextView) as TextView
        val deleteTextView = dialog.findViewById<View>(R.id.deleteTextView) as TextView
        // Click Listener
        reportTextView.setOnClickListener(object : View.OnClickListener {
            // Report only dismisses the dialog and shows a toast; no request is sent from this
            // entry.
            override fun onClick(v: View?) {
                dialog.dismiss()
                val toast = Toast.makeText(this@PromotionDetailsActivity, "Work in progress...", Toast.LENGTH_LONG)
                toast.show()
            }
        })

        editTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // No extras are attached. getPromotionDetails has already stored the promotion's
                // fields under SHARE_PROMO_DETAILS before this menu can be used with editable set.
                val intent = Intent(this@PromotionDetailsActivity, EditPromotionActivity::class.java)
                startActivity(intent)

            }
        })

        deleteTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // The menu is dismissed before the confirmation appears, so only one dialog is on
                // screen.
                deleteLeakAlertDialogBox(accessToken, hubId, promoId)
            }
        })
        // A value of true leaves only edit and delete visible. False or null falls to the else
        // branch and leaves only report visible.
        if (ownLeakFlag == true) {
            reportTextView.visibility = View.GONE
        } else {
            editTextView.visibility = View.GONE
            deleteTextView.visibility = View.GONE
        }

        dialog.show()
    }

    /**
     * This method used for delete dialog
     */
    protected fun deleteLeakAlertDialogBox(accessToken: String?, hubId: String?, promoId: String?) {

        // The dialog can be canceled by back or an outside touch. "Yes" starts deletePromo and
        // then cancels the dialog; "no" only cancels it.
        val alert = AlertDialog.Builder(this)
        alert.setMessage(R.string.deletePromotionAlertMsgStr)
        alert.setCancelable(true)
        alert.setPositiveButton(R.string.yesStr, DialogInterface.OnClickListener { dialog, id ->
            deletePromo(accessToken, hubId, promoId)
            dialog.cancel()
        })
        alert.setNegativeButton(R.string.noStr, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
            }
        })
        val alert11 = alert.create()
        alert11.show()
    }

    /**
     * This method used for delete promo
     */
    fun deletePromo(accessToken: String?, hubId: String?, promoId: String?) {
        // Arguments go to the service in the order access token, promo id, hub id. Retrofit on
        // Android delivers enqueue callbacks on the main thread, so they can touch views and show
        // dialogs directly.
        RetrofitUtil.retrofit(Constant.BASE_URL).deletePromo(accessToken, promoId, hubId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx response falls through with no toast or dialog.
                if (response.isSuccessful) {
                    try {
                        // body() can be null; the resulting exception is caught by the outer
                        // Exception handler. string() reads the body once and closes it.
                        val responsedData = response.body()!!.string()
                        Log.e("Response", responsedData)
                        val jObjError = JSONObject(responsedData)

                        // The match is case-sensitive: "Success" is treated as neither success nor
                        // fail, and nothing is shown.
                        if ((jObjError.optString("status").equals("success"))) {

                            // The same string serves as action, filter and extra value. Any
                            // receiver registered with this action, including promoReceiver above,
                            // then passes its extra check and fetches again.
                            val intent = Intent("Share-Hub-promo-create")
                            intent.action = "Share-Hub-promo-create"
                            intent.putExtra("Share-Hub-promo-create", "Share-Hub-promo-create")
                            LocalBroadcastManager.getInstance(this@PromotionDetailsActivity).sendBroadcast(intent)

                            // Both buttons of this dialog finish the activity, whatever their
                            // labels say.
                            alertDialogBoxMsg(getString(R.string.promotionDeleteSuccessfullyAlertMsgStr), getString(R.string.deleteStr), getString(R.string.cancelStr))
                        } else if ((jObjError.optString("status").equals("fail"))) {
                            try {
                                // optJSONArray returns null when "errors" is missing. The call to
                                // length then throws, the inner Exception handler catches it, and
                                // no toast appears.
                                val errors = jObjError.optJSONArray("errors");
                                val len = errors.length();
                                for (i in 0 until len) {
                                    val json = errors.optJSONObject(i);
                                    var message = json.optString("msg");
                                    // One toast is queued per error entry; for example, two
                                    // entries give two long toasts shown one after another.
                                    Toast.makeText(this@PromotionDetailsActivity, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace();
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                }
            }

            // Called for network errors or when the request cannot be made. RetrofitError turns
            // the throwable into the toast text, and any exception while showing it is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val message = RetrofitError.showErrorMessage(t)
                    val toast = Toast.makeText(this@PromotionDetailsActivity, message, Toast.LENGTH_SHORT)
                    toast.show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * This method used for alert dialog box message
     *
     */
    protected fun alertDialogBoxMsg(message: String, positiveMsg: String, negativeMsg: String) {

        // The view is inflated with a null parent because AlertDialog becomes its container
        // through setView.
        val factory = layoutInflater
        val view1 = factory.inflate(R.layout.layout_custom_dialog, null)
        val messageTextView = view1.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = message

        val alert = AlertDialog.Builder(this)
        alert.setView(view1)
        // The dialog cannot be canceled, so the user must press a button, and both buttons finish
        // the activity.
        alert.setCancelable(false)
        alert.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
            }

        })
        alert.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
            }
        })

        val alert11 = alert.create()
        alert11.show()
    }

    /**
     * This method used for child report
     */
    fun childReportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        // Builds the same kind of titleless, transparent dialog as reportAlert, but from
        // child_report_dialog_layout.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.child_report_dialog_layout)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
            }
        })
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
            }
        })
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView

        val violatesTextView = dialog.findViewById<View>(R.id.violatesTextView) as TextView
        val dangerTextView = dialog.findViewById<View>(R.id.dangerTextView) as TextView

        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each of the three entries shows progress, dismisses the dialog and calls
                // sendReport with type "P" and the same reportedId, so the entry chosen does not
                // change the request.
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "P", reportedId)
            }
        })
        violatesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "P", reportedId)
            }
        })
        dangerTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "P", reportedId)
            }
        })

        dialog.show()
    }

    /**
     * This method used for alert dialog box message
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {

        val factory = layoutInflater
        val view1 = factory.inflate(R.layout.layout_custom_dialog, null)
        val messageTextView = view1.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = message
        val alert = AlertDialog.Builder(this)
        alert.setView(view1)
        alert.setCancelable(false)
        alert.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })

        val alert11 = alert.create()
        alert11.show()
    }

    /**
     * This method used for report
     */
    fun sendReport(accessToken: String?, contentType: String?, reportedId: String?) {
        // sendReport hides the progress dialog shown by childReportAlert on success, on fail, on a
        // non-2xx response and in onFailure.
        RetrofitUtil.retrofit(Constant.BASE_URL).SendReport(accessToken, contentType, reportedId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responsedData = response.body()!!.string()
                        Log.e("Response", responsedData)
                        val jObjError = JSONObject(responsedData)

                        // The server's "message" text becomes the dialog body, and the okay label
                        // becomes its only button.
                        if ((jObjError.optString("status").equals("success"))) {
                            hideProgressDialog()
                            alertDialogBoxMessage(jObjError.optString("message"), getString(R.string.okayStr), getString(R.string.cancelStr))
                        } else if ((jObjError.optString("status").equals("fail"))) {
                            try {
                                val errors = jObjError.optJSONArray("errors");
                                hideProgressDialog()
                                val len = errors.length();
                                for (i in 0 until len) {
                                    val json = errors.optJSONObject(i);
                                    var message = json.optString("msg");
                                    Toast.makeText(this@PromotionDetailsActivity, message, Toast.LENGTH_LONG).show()
                                }
                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace();
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                } else {
                    hideProgressDialog()
                }
            }

            // The error text is converted with toString before the toast. The progress dialog is
            // hidden only if building the toast did not throw first.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val errorMessage = RetrofitError.showErrorMessage(t)
                    val toast = Toast.makeText(this@PromotionDetailsActivity, errorMessage.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * This method used for promotion details
     */
    fun getPromotionDetails(accessToken: String, promoId: String) {
        // On success this callback fills the views, sets editable and hubId, and writes the
        // promotion to preferences.
        RetrofitUtil.retrofit(Constant.BASE_URL).GetHubPromoDetails(accessToken, promoId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responsedData = response.body()!!.string()
                        // Each local starts as "", so a piece missing from the reply leaves that
                        // text empty or skips that image.
                        var promoImage: String? = ""
                        var promoImagesThumb: String? = ""
                        var promoDetails: String? = ""
                        var promoDesc: String? = ""
                        var hubImagesThumb: String? = ""
                        var hubImages: String? = ""
                        var hubName: String? = ""
                        var hubFilesLink: String? = ""
                        var promoFileLInk: String? = ""
                        var userId: String? = ""
                        var promoThumbnailsLInk: String? = ""
                        var promoExpiry: String? = ""
                        Log.e("Response", responsedData)
                        val jObjError = JSONObject(responsedData)

                        if ((jObjError.optString("status").equals("success"))) {

                            val promotion = jObjError.optJSONObject("promotion")
                            // Stored in the field rather than locally because the menu click reads
                            // it later.
                            editable = jObjError.optString("editable")
                            hubFilesLink = jObjError.optString("hub_files_link")
                            promoFileLInk = jObjError.optString("promo_files_link")
                            promoThumbnailsLInk = jObjError.optString("promo_thumbnails_link")
                            promoDesc = promotion.optString("title")
                            promoDetails = promotion.optString("details")
                            promoExpiry = promotion.optString("expiry")
                            var jsonPromoDetails = promotion.optString("expiryDate")
                            var startTime = promotion.optString("startTime")
                            var hubIdOBJ = promotion.optJSONObject("hubId")
                            // A reply without a hubId object makes optJSONObject return null. The
                            // call chained on it then throws, the outer catch takes it, and no
                            // views are updated.
                            userId = promotion.optJSONObject("hubId").optString("_id").toString()
                            hubId = hubIdOBJ.optString("_id").toString()
                            hubName = hubIdOBJ.optString("name").toString()
                            var hubImgOBJ = hubIdOBJ.optJSONObject("hubImage")
                            // A hub without hubImage makes optJSONObject return null, and the hub
                            // image is then skipped.
                            if (hubImgOBJ != null && hubImgOBJ.optString("mimeType").contains("image", true)) {
                                hubImages = hubImgOBJ.optString("thumbnail")
                                hubImagesThumb = hubImgOBJ.optString("name")
                            }
                            val promoFileArray = promotion.optJSONArray("promoFiles")
                            if (jsonPromoDetails != null) {
                                // The parse expects the server's format of date, literal T and
                                // 24-hour time, such as year-month-day T hour:minute:second. Text
                                // in another shape throws ParseException; the outer catch takes it
                                // and nothing is displayed.
                                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                val readdate = formatter.parse(jsonPromoDetails)
                                // Output is abbreviated month, day, comma, year, a dash, then
                                // 12-hour time with an AM/PM marker.
                                val expiryDate = SimpleDateFormat("MMM d, yyyy - hh:mm a").format(getDateWithServerTimeStamp(jsonPromoDetails));
                                jsonPromoDetails = expiryDate
                            } else {
                                jsonPromoDetails = ""
                            }

                            // The loop keeps the last image entry. For files [image A, video B,
                            // image C], promoImage and promoImagesThumb end up holding C's name
                            // and thumbnail.
                            if (promoFileArray != null && promoFileArray.length() > 0) {
                                val len = promoFileArray.length();
                                for (i in 0 until len) {
                                    val json = promoFileArray.optJSONObject(i);
                                    val mineType = json.optString("mimeType");
                                    if (mineType.contains("image", true)) {
                                        promoImagesThumb = json.optString("thumbnail")
                                        promoImage = json.optString("name")
                                    }
                                }
                            } else {
                                promoImage = ""
                                promoImagesThumb = ""
                            }

                            var promoTitleTV: TextView = findViewById(R.id.promoTitleTextView)
                            var promoDescTV: TextView = findViewById(R.id.promoDescTextView)
                            var promoDetailsTV: TextView = findViewById(R.id.detailsTextView)
                            var promoExpiryTV: TextView = findViewById(R.id.expiryTextView)
                            // The title view receives the hub name, and the description view
                            // receives the promotion's "title".
                            promoTitleTV.text = hubName
                            promoDescTV.text = promoDesc
                            promoDetailsTV.text = promoDetails
                            promoExpiryTV.text = jsonPromoDetails
                            // IMAGE LOADER

                            try {
                                // The URL is the files link followed directly by the file name
                                // with no separator added. The promo image only loads when both
                                // parts are non-empty.
                                if (promoImage!!.isNotEmpty() && (promoImage.length).toInt() > 0) {
                                    if (promoFileLInk!!.isNotEmpty() && (promoFileLInk.length).toInt() > 0) {
                                        // The thumbnail is prefixed too, but only the full image
                                        // URL goes to the view. The prefixed thumbnail is used
                                        // when saving to preferences.
                                        promoImagesThumb = promoThumbnailsLInk + promoImagesThumb
                                        promoImage = promoFileLInk + promoImage
                                        val uri: Uri = Uri.parse(promoImage)
                                        var imageView: SimpleDraweeView = findViewById(R.id.promoSimpleDraweeView)
                                        imageView.setImageURI(uri)
                                    }
                                }
                                if (hubImagesThumb!!.isNotEmpty() && (hubImagesThumb.length).toInt() > 0) {
                                    if (hubFilesLink!!.isNotEmpty() && (hubFilesLink.length).toInt() > 0) {
                                        // The hub view loads hubFilesLink followed by
                                        // hubImagesThumb, which holds the hub image's "name"
                                        // value.
                                        val uri: Uri = Uri.parse(hubFilesLink + hubImagesThumb)
                                        var imageView: SimpleDraweeView = findViewById(R.id.my_image_view)
                                        imageView.setImageURI(uri)
                                    }
                                }
                            } catch (e: Exception) {

                            }

                            try {
                                hideProgressDialog()
                                // The values go to the SHARE_PROMO_DETAILS group, with image
                                // fields holding full URLs when they were built above. The key
                                // PROMO_START_TIME receives the formatted expiry text.
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_ID, promoId);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_TITLE, promoDesc);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_DETAILS, promoDetails);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_HUB_ID, hubId);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_USER_ID, userId);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_START_TIME, jsonPromoDetails);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_EXPIRY, promoExpiry);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_IMAGE, promoImage);
                                SharedPreferenceHelper.addStringInSharedPreference(this@PromotionDetailsActivity, Constant.SHARE_PROMO_DETAILS, Constant.PROMO_IMAGE_THUM, promoImagesThumb)
                                return
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace();
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                } else {
                    // HTTP errors only hide progress and leave the screen as it was.
                    hideProgressDialog()
                }
            }

            // The error message is computed but not displayed; only the progress dialog is hidden.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // registerReceiverGPS is inherited. Here it is called on every resume, before the GPS
        // check.
        registerReceiverGPS()
        try {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // This check runs on every resume, so coming back with GPS still off opens GpsOnOff
            // again. A missing location service or any other exception is swallowed.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val i = Intent(this@PromotionDetailsActivity, GpsOnOff::class.java)
                startActivity(i)
            }
        } catch (e: Exception) {
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        // Unregisters the local receiver so no broadcast reaches this activity after it is
        // destroyed.
        promoReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped and the error ignored.
            if (gpsReceiver != null) unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // registerReceiverGPS is called again as the activity pauses.
        registerReceiverGPS()
    }

    override fun onStop() {
        super.onStop()
        // Setting yourReceiver to null after unregistering it keeps a later onStop from
        // unregistering the same receiver a second time.
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }
}
