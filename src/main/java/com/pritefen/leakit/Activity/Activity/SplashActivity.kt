/*
 * Routes the app's launch. After the location permission and a network check, it reads the saved
 * login status and device id. It then opens the map, the login screen or a leak details screen,
 * chosen by notification extras or by the link that started the activity. onCreate gates on
 * permission and connectivity, onRequestPermissionsResult resumes the same path, and childView
 * does the routing; if GPS is off at that moment, gpsReceiver repeats the routing once the
 * provider comes on. Activation links go to the server through getActivationAccount, whose
 * callback opens the next screen or shows the server's errors.
 */
package com.pritefen.leakit.Activity.Activity

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.io.File

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity() {

    /**
     * Saved login flag, read from shared preferences just before each routing pass. Only the exact
     * value "Y" counts as logged in; null or any other value sends the user to LoginActivity.
     */
    private var loginStatus: String? = null
    /**
     * Full data string of the link that launched this activity, kept so the token or post id can
     * be cut out of it.
     */
    private var dataActivation: String? = null
    /**
     * Lets gpsReceiver route only on the first GPS-enabled broadcast, because provider-change
     * broadcasts can arrive more than once. onDestroy clears it as well.
     */
    private var gpsOnOffFlag = true

    /**
     * This receiver is registered in childView for the case where GPS was off at startup. When the
     * user turns GPS on, it repeats the startup routing from childView. It does not handle
     * notification extras; links other than activation links are routed through childView again.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        // Runs on every provider change but acts only when the GPS provider is now on and the flag
        // is still set. Clearing the flag first keeps a second broadcast from starting a second
        // screen.
        override fun onReceive(context: Context, receivedIntent: Intent) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (gpsOnOffFlag) {
                    gpsOnOffFlag = false
                    // Same preparation as childView: clears listing data, reloads the login status
                    // and stores the device id before any screen is chosen.
                    SharedPreferenceHelper.eraseListingData(this@SplashActivity)
                    loginStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(this@SplashActivity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_LOGIN_STATUS)

                    val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                    Log.d("Device Id", "deviceId: $deviceId")
                    SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_DEVICE_ID, Constant.DEVICE_ID, deviceId)


                    /**-------------------Link Activation Code Start---------------------**/
                    if (intent.data != null && !intent.dataString.toString().contains("activation", true)) {
                        childView()
                    } else if (intent.data != null) {
                        dataActivation = intent.dataString

                        // "activation?token=" is 17 characters, so i points just past it. For a
                        // link ending in activation?token=abc, the token taken is abc.
                        val i = dataActivation!!.indexOf("activation?token=") + 17
                        val extractAbcString = dataActivation!!.substring(i)


                        // The progress dialog stays up until getActivationAccount's callback hides
                        // it.
                        showProgressDialog()
                        getActivationAccount(extractAbcString)

                    } else {
                        if (loginStatus == "Y") {
                            showFullScreenDialog()
                            // With no link, a logged-in user goes to MapActivity and any other
                            // user to LoginActivity. finish keeps the splash off the back stack.
                            val intent = Intent(this@SplashActivity, MapActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                    /**-------------------Link Activation Code End---------------------**/
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // On API 23 and above, fine location is granted at run time and must be checked. Below
        // that it was granted at install, so only connectivity is checked before childView.
        if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (isNetworkAvailable()) {
                    childView()
                } else {
                    val msg = getString(R.string.noInternetConnectionAvlStr)
                    val positiveMsg = getString(R.string.tryAgainStr)
                    val negativeMsg = getString(R.string.cancelStr)
                    // With no connection, the dialog lets the user restart the splash or quit;
                    // childView is not reached until a connection exists.
                    alertDialogBoxCheckInternetConnection(msg, positiveMsg, negativeMsg)
                }

            } else {
                // The answer arrives in onRequestPermissionsResult, which continues with the same
                // connectivity check.
                checkLocationPermission()
            }

        } else {
            if (isNetworkAvailable()) {
                childView()
            } else {
                val msg = getString(R.string.noInternetConnectionAvlStr)
                val positiveMsg = getString(R.string.tryAgainStr)
                val negativeMsg = getString(R.string.cancelStr)
                alertDialogBoxCheckInternetConnection(msg, positiveMsg, negativeMsg)
            }

        }
    }

    /**
     * Throws unconditionally, ending whatever call chain invokes it.
     */
    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    /**
     * Non-cancellable dialog for a missing connection. The negative button closes the activity.
     * The positive one starts a new SplashActivity and finishes this one, so the permission and
     * connectivity checks run again from onCreate.
     */
    protected fun alertDialogBoxCheckInternetConnection(message: String, positiveMsg: String, negativeMsg: String) {
        val dialogView: View
        val inflater = layoutInflater
        dialogView = inflater.inflate(R.layout.layout_custom_dialog, null)
        val mMsg = dialogView.findViewById<TextView>(R.id.messageTextView)
        mMsg.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setNegativeButton(negativeMsg
        ) { dialog, which ->
            finish()
        }

        builder.setPositiveButton(positiveMsg
        ) { dialog, which ->

            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request; the rationale case shows no explanation of its
            // own before asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {



                // Uses MY_PERMISSIONS_REQUEST_LOCATION, which equals REQUEST_CODE_FOR_PERMISSIONS,
                // so the result lands in the matching branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION)


            } else {

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION)
            }
        }


    }

    /**
     * Continues startup after the location permission prompt. A grant leads to the connectivity
     * check and childView. A denial, or a cancelled prompt with empty result arrays, finishes the
     * activity, so startup does not continue without the permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_FOR_PERMISSIONS -> {
                run {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                            if (isNetworkAvailable()) {
                                childView()
                            } else {
                                val msg = getString(R.string.noInternetConnectionAvlStr)
                                val positiveMsg = getString(R.string.tryAgainStr)
                                val negativeMsg = getString(R.string.cancelStr)
                                alertDialogBoxCheckInternetConnection(msg, positiveMsg, negativeMsg)
                            }

                        } else {
                            if (isNetworkAvailable()) {
                                childView()
                            } else {
                                val msg = getString(R.string.noInternetConnectionAvlStr)
                                val positiveMsg = getString(R.string.tryAgainStr)
                                val negativeMsg = getString(R.string.cancelStr)
                                alertDialogBoxCheckInternetConnection(msg, positiveMsg, negativeMsg)
                            }
                        }
                    } else {

                        finish()
                    }
                    return
                }
            }
        }
    }

    /**
     * Chooses the first screen, and needs the GPS provider on to do so. With GPS off it only
     * starts GpsOnOff and leaves routing to gpsReceiver. With GPS on it routes by a notification's
     * "goto" extra, otherwise by the launching link, otherwise by login status.
     */
    fun childView() {
        // Registered before the GPS check so that a later switch-on is caught; onDestroy
        // unregisters it.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))

        // The stored post id is reset to an empty string first, so an id left by an earlier launch
        // is not reused. A notification or link below may set it again.
        SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, "")
        val locationManager = baseContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager


        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            SharedPreferenceHelper.eraseListingData(this@SplashActivity)
            loginStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(this@SplashActivity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_LOGIN_STATUS)

            // ANDROID_ID is saved under DEVICE_ID so other screens can read the same id from
            // preferences.
            val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            Log.d("Device Id", "deviceId: $deviceId")
            SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_DEVICE_ID, Constant.DEVICE_ID, deviceId)

            // Get Leaks Details from Notification
            val bundle = intent.extras
            var idStr = ""

            // A notification launch carries a "goto" extra naming the target, and its "id" extra
            // must be present because of the !! below. A goto value matching none of the three
            // names below schedules no navigation and leaves the splash on screen.
            if (intent.getStringExtra("goto") != null) {

                val gotoLeaksDetailsPage = bundle!!.getString("goto")
                idStr = bundle!!.getString("id")!!

                // For a leak detail, the post id is both saved in preferences and passed as an
                // extra, so MapActivity can open the detail page.
                if (gotoLeaksDetailsPage != null && gotoLeaksDetailsPage.isNotEmpty() && gotoLeaksDetailsPage == "LeakDetailsPage") {

                    SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, idStr)

                    // Navigation is posted 100 ms later on this thread's looper rather than run at
                    // once. finishAffinity closes this activity and those below it in the task
                    // with the same affinity, so MapActivity starts without them behind it.
                    Handler().postDelayed({
                        if (loginStatus == "Y") {
                            showFullScreenDialog()
                            finishAffinity()
                            val intent = Intent(this@SplashActivity, MapActivity::class.java)
                            intent.putExtra("goto", "LeakDetailsPage")
                            intent.putExtra("id", idStr)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 100)

                } else if (gotoLeaksDetailsPage != null && gotoLeaksDetailsPage.isNotEmpty() && gotoLeaksDetailsPage == "NotificationActivity") {

                    // Same flow as the leak-detail case, but only the target name is forwarded and
                    // no post id is stored.
                    Handler().postDelayed({
                        if (loginStatus == "Y") {
                            showFullScreenDialog()
                            finishAffinity()
                            val intent = Intent(this@SplashActivity, MapActivity::class.java)
                            intent.putExtra("goto", "NotificationActivity")
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 100)

                } else if (gotoLeaksDetailsPage != null && gotoLeaksDetailsPage.isNotEmpty() && gotoLeaksDetailsPage == "ChatLoginPage") {

                    // Chat launches forward the id, the chat user name and the picture extras, all
                    // read from the notification bundle when the delayed block runs.
                    Handler().postDelayed({
                        if (loginStatus == "Y") {
                            showFullScreenDialog()

                            val chatUserNameStr = bundle.getString("chatUserNameStr")
                            val chatUserProfilePicStr = bundle.getString("chatUserProfilePicStr")

                            finishAffinity()
                            val intent = Intent(this@SplashActivity, MapActivity::class.java)
                            intent.putExtra("goto", "ChatLoginPage")
                            intent.putExtra("id", idStr)
                            intent.putExtra("chatUserNameStr", chatUserNameStr)
                            intent.putExtra("chatUserProfilePicStr", chatUserProfilePicStr)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 100)

                }

            } else {
                /**-------------------Link Activation Code Start---------------------**/
                if (intent.data != null) {
                    // The link is matched in the order activation, share, NewLeak, ignoring case.
                    // A link containing more than one of these words is handled by the first that
                    // matches.
                    dataActivation = intent.dataString

                    var extractAbcString = ""
                    var extractShareStr = ""
                    var NewLeakStr: String? = ""

                    if (dataActivation.toString().contains("activation", true)) {

                        val i = dataActivation!!.indexOf("activation?token=") + 17
                        extractAbcString = dataActivation!!.substring(i)
                    } else if (dataActivation.toString().contains("share", true)) {

                        // "share/" is 6 characters, so for a link ending in share/42 the post id
                        // taken is 42. Everything after that slash is kept, including any further
                        // path or query.
                        val i = dataActivation!!.indexOf("share/") + 6
                        extractShareStr = dataActivation!!.substring(i)
                    } else if (dataActivation.toString().contains("NewLeak", true)) {


                        // For NewLeak links the post id comes from the intent's NewLeak extra, not
                        // from the link text.
                        val extras = intent.extras

                        if (extras != null) {
                            NewLeakStr = extras.getString("NewLeak")
                        }

                    }

                    // When none of the three link forms yields a non-empty value, the default
                    // start screen is opened.
                    if (extractAbcString != null && extractAbcString.isNotEmpty()) {
                        showProgressDialog()
                        getActivationAccount(extractAbcString)

                    } else if (extractShareStr != null && extractShareStr.isNotEmpty()) {

                        // Share and NewLeak links both store the post id, then open
                        // LeaksDetailsActivity after 100 ms for a logged-in user. That intent
                        // carries no extras, so the id reaches the screen only through
                        // preferences.
                        SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, extractShareStr)
                        Handler().postDelayed({
                            if (loginStatus == "Y") {
                                finishAffinity()
                                val intent = Intent(this@SplashActivity, LeaksDetailsActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }, 100)

                    } else if (NewLeakStr != null && NewLeakStr.isNotEmpty()) {

                        SharedPreferenceHelper.addStringInSharedPreference(this@SplashActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, NewLeakStr)
                        Handler().postDelayed({
                            if (loginStatus == "Y") {
                                finishAffinity()
                                val intent = Intent(this@SplashActivity, LeaksDetailsActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }, 100)


                    } else {
                        openStartScreen()
                    }

                } else {

                    // Plain launch: after 100 ms, a logged-in user goes to MapActivity and any
                    // other user to LoginActivity.
                    Handler().postDelayed({
                        if (loginStatus == "Y") {
                            finishAffinity()
                            showFullScreenDialog()
                            val intent = Intent(this@SplashActivity, MapActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 100)


                }
                /**-------------------Link Activation Code End---------------------**/
            }

        } else {
            // No routing happens here. GpsOnOff is started while this activity stays alive, so
            // gpsReceiver can route once the provider is enabled.
            val intent = Intent(this, GpsOnOff::class.java)
            startActivity(intent)
        }
    }

    /**
     * Asks the user to turn location on. The positive button opens the system location settings
     * without finishing this activity; Cancel closes it.
     */
    private fun showAlert() {
        val builder = android.app.AlertDialog.Builder(this@SplashActivity)
        builder.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " + "use this app")
                .setPositiveButton("Location Settings") { paramDialogInterface, paramInt ->
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(myIntent)
                }
                .setNegativeButton("Cancel") { paramDialogInterface, paramInt -> this@SplashActivity.finish() }
        builder.show()
    }

    /**
     * Fallback exit, used when a link yields nothing and after a non-2xx activation reply. It
     * makes the same login-based choice as the plain launch, but without the 100 ms delay.
     */
    private fun openStartScreen() {
        if (loginStatus == "Y") {
            showFullScreenDialog()
            startActivity(Intent(this@SplashActivity, MapActivity::class.java))
        } else {
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
        }
        finish()
    }

    /**
     * True when either the GPS or the network provider is on, whereas childView and onResume check
     * the GPS provider alone.
     */
    private fun isLocationEnabled(): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Creates the target folder under external storage if it is missing, then hands the URL to
     * DownloadManager. The download runs in the background over Wi-Fi or mobile data but not while
     * roaming, and every call writes the same file name in the same folder.
     */
    fun downloadFile(uRl: String) {

        Log.e("Directory: ", "" + Environment.getExternalStorageDirectory().toString())
        val my_dir = File(Environment.getExternalStorageDirectory().toString() + "/Android/Data/com.pritefen.leakit/" + "categoryImages")
        if (!my_dir.exists()) {
            my_dir.mkdirs()
        }
        val downloadManager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val uri = Uri.parse(uRl)
        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir("/Android/Data/com.pritefen.leakit/categoryImages", "fileName.jpg")
        // enqueue returns at once with a download id, which is not kept, so completion is not
        // followed here.
        downloadManager.enqueue(request)


    }


    /**------------------------Account Activation code Start----------------------**/
    private fun getActivationAccount(accessToken: String) {
        // Sends the token from the activation link to the server asynchronously. Retrofit on
        // Android runs these callbacks on the main thread, so they may touch views and start
        // activities. The progress dialog is hidden on success, on fail, on a non-2xx reply and on
        // failure.
        RetrofitUtil.retrofit(Constant.BASE_URL)
                .AccActivation(accessToken)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                        // A non-2xx response hides the progress dialog and opens the start screen.
                        if (response.isSuccessful) {
                            try {
                                // string() reads the whole body once; the body cannot be read a
                                // second time.
                                val res = response.body()!!.string()
                                Log.e("Activation Response: ", res)

                                val jsonObj = JSONObject(res)

                                // A missing or other status matches neither branch, so neither
                                // navigation nor toasts follow.
                                if (jsonObj.optString("status") == ("success")) {

                                    hideProgressDialog()

                                    // A logged-in user goes straight to the map. Others see a
                                    // confirmation dialog whose two buttons both lead to
                                    // LoginActivity.
                                    if (loginStatus == "Y") {
                                        showFullScreenDialog()
                                        val intent = Intent(this@SplashActivity, MapActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        val msg = getString(R.string.accSuccessfullyVerifiedStr)
                                        val positiveMsg = getString(R.string.okayStr)
                                        val negativeMsg = getString(R.string.cancelStr)
                                        alertDialog(msg, positiveMsg, negativeMsg);
                                    }


                                } else if (jsonObj.optString("status") == ("fail")) {
                                    try {
                                        hideProgressDialog()

                                        // Each element of errors is an object whose msg is shown
                                        // as its own long toast, so three errors give three toasts
                                        // in turn. A missing array or element throws
                                        // NullPointerException, which skips this catch and reaches
                                        // the outer Exception catch.
                                        val results = jsonObj.optJSONArray("errors")!!
                                        var i = 0
                                        while (i < results.length()) {
                                            val errorMsg = (results.optJSONObject(i)!!.optString("msg"))
                                            Toast.makeText(this@SplashActivity, errorMsg, Toast.LENGTH_LONG).show()
                                            i++
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }

                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()

                            } catch (e: Exception) {
                                e.printStackTrace()

                            }

                        } else {
                            hideProgressDialog()
                            openStartScreen()
                        }
                    }


                    // On a network or conversion failure, the text from RetrofitError is shown as
                    // a toast and the activity stays on the splash. Any exception while building
                    // that message is swallowed.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            val s = RetrofitError.showErrorMessage(t)
                            hideProgressDialog()
                            Toast.makeText(this@SplashActivity, s.toString(), Toast.LENGTH_LONG).show()
                        } catch (ex: Exception) {
                        }
                    }
                })


    }

    /**
     * Shown after a successful activation for a user who is not logged in. It cannot be cancelled,
     * and both buttons open LoginActivity and finish this activity.
     */
    protected fun alertDialog(message: String, positiveMsg: String, negativeMsg: String) {
        val dialogView: View
        val inflater = layoutInflater
        dialogView = inflater.inflate(R.layout.layout_custom_dialog, null)
        val mMsg = dialogView.findViewById<TextView>(R.id.messageTextView)
        mMsg.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setNegativeButton(negativeMsg
        ) { dialog, which ->

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        builder.setPositiveButton(positiveMsg
        ) { dialog, which ->

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()

        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Each time the activity comes to the front, GpsOnOff is started again if the GPS provider is
     * still off. Exceptions from the check are ignored.
     */
    override fun onResume() {
        super.onResume()

        registerReceiverGPS()

        try {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this, GpsOnOff::class.java))
            }

        } catch (ex: Exception) {
        }


    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Left empty without calling super, so the back key does nothing on the splash.
     */
    override fun onBackPressed() {

    }

    /**
     * Makes the same registerReceiverGPS call that onResume makes.
     */
    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }

    /**
     * Unregisters yourReceiver once and nulls the field, so a later onStop skips it.
     */
    override fun onStop() {
        super.onStop()

        if (null != yourReceiver) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when childView never ran; the catch absorbs that.
     */
    override fun onDestroy() {

        try {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver)
            }
        } catch (ex: Exception) {

        }
        gpsOnOffFlag = false

        super.onDestroy()
    }

    /**
     * Both request codes are 99, so a permission request made with either one is matched by either
     * in onRequestPermissionsResult.
     */
    companion object {
        val REQUEST_CODE_FOR_PERMISSIONS = 99
        val MY_PERMISSIONS_REQUEST_LOCATION = 99
    }

}
