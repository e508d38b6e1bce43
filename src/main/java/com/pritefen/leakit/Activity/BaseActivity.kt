/*
 * Provides a base Activity for other screens to extend. It offers stored login and session values,
 * a loading dialog and a full-screen overlay, slide transitions, a connectivity check, a simple
 * alert and a GPS-provider watcher. Each user or session getter reads SharedPreferences again
 * through SharedPreferenceHelper on every call and passes the result through a private field
 * before returning it. The progress dialog and the overlay are built lazily and kept in fields for
 * reuse. startActivity and finish are overridden so navigation through them gets the enter or exit
 * slide. The GPS watcher runs only after a subclass calls registerReceiverGPS.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class BaseActivity : AppCompatActivity() {
    /**
     * Stays null until the first showProgressDialog, then holds one instance that later calls
     * reuse.
     */
    var mProgressDialog: ProgressDialog? = null
    /**
     * Holds the full-screen overlay between showFullScreenDialog and hideFullScreenDialog; null
     * means no overlay is built, which lets the next show build one.
     */
    private var dialog: Dialog? = null
    private var accessToken: String? = null
    private var deviceId: String? = null
    private var refreshToken: String? = null
    private var userName: String? = null
    private var userEmail: String? = null
    private var userDOB: String? = null
    private var userLocation: String? = null
    private var userId: String? = null
    private var userGender: String? = null
    private var userPic: String? = null
    private var userType: String? = null
    /**
     * Broadcast action the system sends when location providers are switched on or off; the
     * receiver both filters on it and rechecks it.
     */
    private val ACTION_GPS = "android.location.PROVIDERS_CHANGED"
    /**
     * Null until registerReceiverGPS runs; once set, it blocks a second registration.
     */
    protected var yourReceiver: BroadcastReceiver? = null

    // Get MimeType
    fun getMimeType(url: String?): String {
        // Empty string is the result when the URL has no extension or the extension has no known
        // mapping. For example, "photo.jpg" yields "image/jpeg" and "notes" yields "".
        var type = ""
        try {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: type
            }
        } catch (e: IllegalStateException) {

        }
        return type
    }

    fun deviceId(): String {
        deviceId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_DEVICE_ID, Constant.DEVICE_ID)
        // The `as String` cast throws if the helper returns null, so callers get either a non-null
        // value or an exception; the getters below behave the same way.
        return deviceId as String
    }

    fun refreshToken(): String {
        refreshToken = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_REFRESH_TOKEN, Constant.REFRESH_TOKEN)
        return refreshToken as String
    }

    fun accessToken(): String {
        // The `!!` on the Constant key throws NullPointerException before any read if that key is
        // null; every login getter below does this.
        accessToken =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        return accessToken as String
    }

    fun userEmail(): String {
        userEmail =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_EMAIL!!)
        return userEmail as String
    }

    fun userName(): String {
        userName =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_NAME!!)
        return userName as String
    }

    fun userLocation(): String {
        userLocation =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_LOCATION!!)
        return userLocation as String
    }

    fun userDOB(): String {
        userDOB =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_DOB!!)
        return userDOB as String
    }

    fun userId(): String {
        userId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
        return userId as String
    }

    fun userGender(): String {
        userGender =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_GENDER!!)
        return userGender as String
    }

    fun userImage(): String {
        userPic =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_PIC!!)
        return userPic as String
    }

    fun userType(): String {
        userType =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_LOGIN_TYPE!!)
        return userType as String
    }

    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog?.isIndeterminate = true
            mProgressDialog?.setCancelable(false)
        }
        // show() runs on every call, including reuse, so repeated calls reshow the same dialog
        // rather than stacking new ones.
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        // Hiding is a no-op when the dialog was never created or is already dismissed, which lets
        // onStop call it unconditionally.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * The JVM name keeps this member apart from the extension below, which would otherwise compile
     * to the same getDateWithServerTimeStamp(String) signature.
     */
    @JvmName("dateWithServerTimeStamp") fun getDateWithServerTimeStamp(date: String): Date? = date.getDateWithServerTimeStamp()

    fun String.getDateWithServerTimeStamp(): Date? {
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        // The Z is quoted as literal text, so it carries no zone; setting GMT here makes the parse
        // treat the time as UTC instead of device time.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        try {
            return simpleDateFormat.parse(this)
        } catch (e: ParseException) {
        }
        // Null is returned whenever the text does not match the pattern.
        return null
    }

    fun showFullScreenDialog() {
        if (dialog == null) {
            try {
                // The translucent, no-title theme lets the activity show through around the
                // overlay's content.
                dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
                if (dialog != null) {
                    dialog!!.getWindow()!!
                        .setBackgroundDrawableResource(android.R.color.transparent)
                    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog!!.setContentView(R.layout.activity_full_screen)
                    dialog!!.setCancelable(false)
                    val view =
                        View.inflate(this, R.layout.activity_full_screen, null)
                    dialog!!.getWindow()!!.let {
                        val lp = it.getAttributes()
                        lp.gravity = Gravity.CENTER
                        // ANDing with the flag's complement clears only the blur bit and leaves
                        // every other window flag as it was.
                        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
                        it.setAttributes(lp)
                        // FILL_PARENT has the same value as MATCH_PARENT, so the overlay window
                        // spans the whole screen.
                        dialog!!.getWindow()!!.setLayout(
                            WindowManager.LayoutParams.FILL_PARENT,
                            WindowManager.LayoutParams.FILL_PARENT
                        )
                        dialog!!.show()
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    fun hideFullScreenDialog() {
        if (dialog != null) {
            // The field is cleared only after dismissing a showing dialog; showFullScreenDialog
            // then builds a fresh one on its next call.
            if (dialog!!.isShowing) {
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the loading dialog whenever the activity leaves the foreground.
        hideProgressDialog()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the exit slide replaces the default closing transition.
        overridePendingTransitionExit()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Each startActivity(Intent) made through this class gets the enter slide, including the
        // launch from the GPS receiver.
        overridePendingTransitionEnter()
    }

    /**
     * Overrides the pending Activity transition by performing the "Enter" animation.
     */
    protected fun overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * Overrides the pending Activity transition by performing the "Exit" animation.
     */
    fun overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    protected fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which yields false;
        // otherwise the result is true only when that network is connected.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_custom_dialog, null)
        val title = alertLayout.findViewById<View>(R.id.messageTextView) as TextView
        title.text = message
        val builder = AlertDialog.Builder(this)
        // this is set the view from XML inside AlertDialog
        builder.setView(alertLayout)
        // Not cancelable, so Back and outside taps don't close it; only the two buttons do, since
        // AlertDialog dismisses itself on a button click even with empty listeners.
        builder.setCancelable(false)
        builder.setNegativeButton(negativeMsg) { dialog: DialogInterface, which: Int -> }
        builder.setPositiveButton(positiveMsg) { dialog: DialogInterface, which: Int -> }
        val dialog = builder.create()
        dialog.show()
    }

    protected fun registerReceiverGPS() {
        // The null check turns repeat calls into no-ops, so one receiver at most is registered per
        // activity instance.
        if (yourReceiver == null) {
            val filter = IntentFilter()
            filter.addAction(ACTION_GPS)
            yourReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (action != null) {
                        if (action == ACTION_GPS) {
                            val locationManager =
                                getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // The provider is checked on each change: switching GPS off opens
                            // GpsOnOff, while switching it on, or changing another provider,
                            // launches nothing.
                            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            if (!isGpsEnabled) {
                                val intent = Intent(this@BaseActivity, GpsOnOff::class.java)
                                // The receiver has no startActivity of its own, so this resolves
                                // to the activity's override and carries the enter slide.
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
            // Registered on the activity's own context with the single-action filter built above.
            registerReceiver(yourReceiver, filter)
        }
    }

}
