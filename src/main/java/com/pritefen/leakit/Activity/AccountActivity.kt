/*
 * Hosts the main signed-in screen: a toolbar, a navigation drawer that opens on the right, and a
 * content frame that starts with a MapFragment. On creation it shows a progress dialog and fetches
 * the category list, caching the raw JSON and broadcasting "get-category" for other screens. The
 * unread notification count is fetched in onResume and whenever the hamburger icon is tapped, then
 * stored in Constant.UNREAD_COUNT and shown on notiTextView. Local broadcast receivers for
 * log-out, profile photo and leak-file updates are registered in onCreate and unregistered in
 * onDestroy, which also disconnects the application's socket. Logging out goes through a
 * confirmation dialog and a server call before LoginActivity opens and shared preferences are
 * wiped.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.CAT
import com.pritefen.leakit.Constants.Constant.LOGIN_SHARE_USER_PIC
import com.pritefen.leakit.Constants.Constant.SEARCH_KEYWORD
import com.pritefen.leakit.Constants.Constant.SHARE_CATEGORY_LIST
import com.pritefen.leakit.Constants.Constant.SHARE_LEAKS_LIST_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LOGIN_DETAILS
import com.pritefen.leakit.Fragment.AccountFragment
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SocketApplication
import com.pritefen.leakit.MapFragment
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.R

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutionException

import kotlinx.android.synthetic.main.activity_account.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Drawer-based home screen; every drawer entry toggles the right-side drawer before acting, so it
 * closes if open and opens if closed.
 */
@Suppress("DEPRECATION")
open class AccountActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to this instance in onCreate.
     */
    var accountActivity: Activity? = null
    /**
     * Window in milliseconds within which a second back press exits the screen instead of showing
     * the tap-to-exit toast.
     */
    private val PERIOD: Int = 2000
    /**
     * Event time of the last back press that showed the toast; it starts at 0, so the first press
     * is compared against zero.
     */
    private var lastPressedTime: Long = 0
    private var fileF: File? = null
    /**
     * Fragment manager used by homeFragment and accountFragment to swap the content of
     * content_frame.
     */
    val manager = supportFragmentManager
    /**
     * Replaced with a new empty list each time a 2xx category response arrives; the cached JSON,
     * not this list, is what other screens read.
     */
    private var categoryList: ArrayList<Category>? = null
    /**
     * Counts transport failures of getAllCategory; it is never reset, so the limit applies to the
     * whole life of this activity instance.
     */
    private var retryCount = 0
    var frameLayout: FrameLayout? = null
    /**
     * Every receiver added through registerLocalReceiver, kept so that onDestroy can unregister
     * each one.
     */
    private val localReceivers = ArrayList<BroadcastReceiver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        val toolbar = findViewById<Toolbar>(R.id.toolbarHome)
        setSupportActionBar(toolbar)


        // The log-out receiver is registered directly, not through registerLocalReceiver, so
        // onDestroy unregisters it separately.
        LocalBroadcastManager.getInstance(this)?.registerReceiver(receiver, IntentFilter("logOut"))
        accountActivity = this
        // The dialog stays up until getAllCategory reaches one of its outcomes that calls
        // hideProgressDialog.
        showProgressDialog()
        getAllCategory()
        // Clears any stored search keyword each time this screen is created.
        SharedPreferenceHelper.addStringInSharedPreference(
            this,
            SHARE_LEAKS_LIST_LAT_LNG,
            SEARCH_KEYWORD,
            ""
        )


        // The drawer opens at Gravity.RIGHT; the toggle's own indicator is disabled below, so taps
        // on the toolbar icon are handled by the listener set after it.
        val toggle = object : ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            findViewById(R.id.toolbarHome),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }

            // Toggles the right drawer for the home item and returns false in every case, leaving
            // the event unconsumed.
            override fun onOptionsItemSelected(item: MenuItem): Boolean {
                if (item.itemId == android.R.id.home) {
                    if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                        drawer_layout.closeDrawer(Gravity.RIGHT)
                    } else {
                        drawer_layout.openDrawer(Gravity.RIGHT)
                    }
                }
                return false
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }
        // Registering the toggle as a listener lets it follow the slide state; syncState aligns it
        // with the current state before the indicator is turned off.
        drawer_layout!!.addDrawerListener(toggle)
        toggle.syncState()
        toggle.isDrawerIndicatorEnabled = false

        toolbarHome.setNavigationOnClickListener {
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
        }

        // The unread count is refreshed only when the token is non-empty and is not the literal
        // text "null", then the drawer is toggled.
        hamburgerImageView!!.setOnClickListener {
            if (accessToken() != null && accessToken() != "null" && accessToken().length > 0) {

                getNotificationDetails(accessToken(), 1)
            }
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
        }
        // homeFragment must run after setContentView, because it replaces the content of this same
        // content_frame.
        frameLayout = findViewById<View>(R.id.content_frame) as FrameLayout
        homeFragment()

        // Toggles the drawer and then starts ProfileActivity; the drawer change happens behind the
        // new screen.
        profileLinearLayout!!.setOnClickListener { view: View? ->
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            startActivity(Intent(this@AccountActivity, ProfileActivity::class.java))
        }


        // The home entry and both circle images are hidden and only the profile entry is shown,
        // whatever the user type.
        homeCircleImageView!!.visibility = View.GONE
        homeLinearLayout!!.visibility = View.GONE
        profileCircleImageViewView!!.visibility = View.GONE
        profileLinearLayout!!.visibility = View.VISIBLE


        // Reacts only when the "profile_photo" extra equals "profile_photo", ignoring case; a
        // missing extra makes the nullable equals return false. When no stored picture exists, a
        // default image is picked by gender, and any other gender value leaves the image
        // unchanged.
        registerLocalReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra("profile_photo").equals("profile_photo", true)) {
                    try {
                        if (SharedPreferenceHelper.getStringFromSharedPrefernce(
                                this@AccountActivity,
                                SHARE_LOGIN_DETAILS,
                                LOGIN_SHARE_USER_PIC!!
                            ) == ""
                        ) {

                            try {
                                // Glide.with throws IllegalArgumentException for a destroyed
                                // activity, so loads are skipped while finishing and that
                                // exception is caught below.
                                if (!this@AccountActivity.isFinishing) {
                                    if (this@AccountActivity.userGender() == "Male") {
                                        run {
                                            Glide.with(this@AccountActivity)
                                                .load(R.drawable.ic_user_men)
                                                .placeholder(R.drawable.ic_user_men)
                                                .into(profileCircleImageView!!)
                                        }
                                    } else if (this@AccountActivity.userGender() == "Female") {
                                        run {
                                            Glide.with(this@AccountActivity)
                                                .load(R.drawable.ic_user_women)
                                                .placeholder(R.drawable.ic_user_women)
                                                .into(profileCircleImageView!!)
                                        }
                                    }
                                }

                            } catch (e: IllegalArgumentException) {
                                e.printStackTrace()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: NullPointerException) {
                    } finally {
                    }
                }
            }
        }, IntentFilter("local_profile_photo"))

        // Each tap builds a new MapFragment and adds another back-stack entry, even when the map
        // is already showing.
        homeLinearLayout!!.setOnClickListener { view: View? ->
            homeFragment()
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
        }

        logoutLinearLayout!!.setOnClickListener { view: View? ->
            logoutDialog()
        }

        contactLinearLayout!!.setOnClickListener { view: View? ->
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            // The "GoBack" extra carries "Map" so the contact screen knows where it was opened
            // from.
            val intent = Intent(this, ContactUsActivity::class.java)
            intent.putExtra("GoBack", "Map")
            startActivity(intent)
        }

        dashboardLinearLayout!!.setOnClickListener { view: View? ->
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra("GoBack", "Map")
            // Unlike the other entries, the dashboard is started with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        settingLinearLayout!!.setOnClickListener {
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }


        policyLinearLayout!!.setOnClickListener {
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            val intent = Intent(this, PolicyActivity::class.java)
            startActivity(intent)
        }

        notificationLinearLayout!!.setOnClickListener {
            if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                drawer_layout.closeDrawer(Gravity.RIGHT)
            } else {
                drawer_layout.openDrawer(Gravity.RIGHT)
            }
            val intent = Intent(this, NotificationActivity::class.java)
            startActivity(intent)
        }

        if (userType().equals("F", true)) {
        }

        // Hides the uploading bar when the "update-leak-file" extra matches, ignoring case;
        // onResume shows or hides the same bar from Constant.LEAK_UPLOADING_FLAG.
        registerLocalReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra("update-leak-file").equals("update-leak-file", true)) {
                    try {
                        uploadingAppBarLayout!!.visibility = View.GONE
                    } catch (e: NullPointerException) {
                    } finally {
                    }
                }
            }
        }, IntentFilter("leak-file-update"))

    }

    /**
     * Asynchronous; the callback updates both the shared Constant.UNREAD_COUNT and the badge only
     * when the status is "success". Example: "3" shows a badge reading 3, while "0", an empty
     * value or "null" makes it INVISIBLE and keeps its layout space. Other statuses, non-2xx
     * responses and failures change nothing.
     */
    fun getNotificationDetails(accessToken: String, pageNumber: Int) {
        RetrofitUtil.retrofit(BASE_URL).GetNotificationList(accessToken, pageNumber)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            // A null body or malformed JSON ends in one of the catch blocks below
                            // and leaves the badge as it was.
                            val serverResponse = response.body()!!.string()
                            Log.e("Response", serverResponse)
                            val jsonObject = JSONObject(serverResponse)
                            if (jsonObject.optString("status") == "success") {
                                val unreadCount = jsonObject.optString("unreadCount")
                                Constant.UNREAD_COUNT = unreadCount

                                if (unreadCount != "null" && unreadCount != "0" && unreadCount.length > 0) {
                                    notiTextView.visibility = View.VISIBLE
                                    notiTextView.setText(unreadCount)
                                } else {
                                    notiTextView.visibility = View.INVISIBLE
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
                }
            })
    }

    /**
     * Builds the confirmation dialog: "yes" sends the logout request when both deviceId() and
     * accessToken() are non-null, and "no" only closes the dialog.
     */
    fun logoutDialog() {
        val mDialog: AlertDialog.Builder
        mDialog = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.logout_custom_dialog, null)
        mDialog.setView(dialogView)
        val logoutTextView = dialogView.findViewById<View>(R.id.logoutTextView) as TextView
        mDialog.setTitle(R.string.logoutAlertMsgStr)
        mDialog.setPositiveButton(
            R.string.yesStr,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    if (deviceId() != null && accessToken() != null) {
                        // The progress dialog is shown before the request; sendLogoutDetails hides
                        // it on success, on a non-2xx response and on transport failure.
                        showProgressDialog()
                        sendLogoutDetails(deviceId(), accessToken())
                    }
                }
            })
        mDialog.setNegativeButton(
            R.string.noStr,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                }
            })

        val b = mDialog.create()
        b.show()
    }

    /**
     * Replaces whatever is in content_frame with a fresh MapFragment and records the transaction
     * on the back stack.
     */
    fun homeFragment() {
        val transaction = this.manager.beginTransaction()
        val mFragment = MapFragment()
        transaction.replace(R.id.content_frame, mFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Same transaction pattern as homeFragment, with an AccountFragment in the frame.
     */
    fun accountFragment() {
        val transaction = this.manager.beginTransaction()
        val mFragment = AccountFragment()
        transaction.replace(R.id.content_frame, mFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Checks the START-side drawer, while the rest of this class opens the right side. Back key
     * presses are consumed on ACTION_DOWN, and all other keys and actions return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if (event?.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: a toast shown at event time 10,000 stores 10,000; a press at 11,500
                // gives 1,500 < 2,000 and finishes, while a press at 12,500 gives 2,500, shows the
                // toast again and stores 12,500.
                if (event.getDownTime() - lastPressedTime < PERIOD) {
                    finish()
                } else {
                    Toast.makeText(
                        applicationContext,
                        R.string.tapToExitStr,
                        Toast.LENGTH_SHORT
                    ).show()
                    lastPressedTime = event.eventTime
                }
                return true
            }
        }
        return false
    }

    /**
     * Closes the START-side drawer and returns true so that the item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Registers a receiver and tracks it so it is unregistered in onDestroy; receivers registered
     * any other way are not tracked.
     */
    private fun registerLocalReceiver(r: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(r, filter)
        localReceivers.add(r)
    }

    /**
     * Unregisters the log-out receiver and then every tracked receiver; clearing the list means a
     * second pass would unregister nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        val lbm = LocalBroadcastManager.getInstance(this)
        lbm.unregisterReceiver(receiver)
        for (r in localReceivers) lbm.unregisterReceiver(r)
        localReceivers.clear()
        // The running application's map socket is disconnected.
        val mSocket = (application as SocketApplication).socket
        mSocket?.disconnect()
    }


    private fun gpsAlertMessage() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Your GPS is disabled! Would you like to enable it?")
                .setPositiveButton("Enable GPS",
                    DialogInterface.OnClickListener { dialog, which ->
                        val callGPSSettingIntent =
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(callGPSSettingIntent)
                        dialog.dismiss()
                    }
                ).setNegativeButton("Do nothing",
                    DialogInterface.OnClickListener { dialog, id -> dialog.cancel() }
                )
            builder.create().show()
        } catch (e: Exception) {
        }
    }


    override fun onRequestPermissionsResult(
        permsRequestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

    }


    override fun onPause() {
        super.onPause()
    }

    /**
     * The second argument is what the dialog passes from accessToken(). On a "success" status the
     * progress dialog is hidden, every activity in this affinity is finished, LoginActivity is
     * started and all shared preferences are deleted. On a "fail" status only the "errors" string
     * is logged.
     */
    fun sendLogoutDetails(deviceId: String, refreshToken: String) {
        RetrofitUtil.retrofit(BASE_URL).Logout(deviceId, refreshToken)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            val serverResponse = response.body()!!.string()
                            Log.e("Response", serverResponse)
                            val jsonObject = JSONObject(serverResponse)
                            if (jsonObject.optString("status") == "success") {
                                hideProgressDialog()
                                // finishAffinity finishes this activity and the ones below it in
                                // the task; starting LoginActivity afterwards still works from the
                                // finishing context.
                                finishAffinity()
                                val intent = Intent(this@AccountActivity, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                                SharedPreferenceHelper.deleteAllSharedPreference(this@AccountActivity)
                            } else if (jsonObject.optString("status") == "fail") {
                                try {
                                    val reason = jsonObject.getString("errors")
                                    Log.d("Logout ", reason)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A non-2xx response shows a toast and hides the progress dialog.
                        hideProgressDialog()
                        Toast.makeText(
                            this@AccountActivity,
                            R.string.logoutFailedStr,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Transport errors hide the dialog and log a readable message from RetrofitError,
                // with no toast.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    hideProgressDialog()
                    Log.d("Logout", RetrofitError.showErrorMessage(t))
                }
            })
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Runs on every return to the screen, including the first start, so the upload bar and the
     * unread badge are refreshed after other screens change them.
     */
    override fun onResume() {
        super.onResume()
        if (Constant.LEAK_UPLOADING_FLAG) {
            uploadingAppBarLayout!!.visibility = View.VISIBLE
        } else {
            uploadingAppBarLayout!!.visibility = View.GONE
        }

        if (accessToken() != null && accessToken() != "null" && accessToken().length > 0) {
            getNotificationDetails(accessToken(), 1)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }

    /**
     * Fetches categories, caches the raw JSON under SHARE_CATEGORY_LIST/CAT, and then broadcasts
     * "get-category" so listeners can reread the cache. The progress dialog shown in onCreate is
     * hidden on the success and fail paths and on a non-2xx response.
     */
    fun getAllCategory() {
        RetrofitUtil.retrofit(BASE_URL).GetAllCategory()
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            val serverResponse = response.body()!!.string()
                            Log.e("Category list: ", serverResponse)
                            val jsonObject =
                                JSONObject(serverResponse)
                            // Reset before the status check, so it is emptied on both "success"
                            // and "fail" responses.
                            categoryList = ArrayList()
                            if (jsonObject.optString("status") == "success") {
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@AccountActivity,
                                    SHARE_CATEGORY_LIST,
                                    CAT,
                                    serverResponse
                                )
                                // The extra "category" lets receivers of "get-category" confirm
                                // the sender before rereading the cache.
                                val intent = Intent("get-category")
                                intent.putExtra("category", "category")
                                LocalBroadcastManager.getInstance(this@AccountActivity)
                                    .sendBroadcast(intent)
                                hideProgressDialog()
                            } else if (jsonObject.optString("status") == "fail") {
                                hideProgressDialog()
                                try {
                                    val errorsArray =
                                        jsonObject.optJSONArray("errors")
                                    // A missing "errors" array makes optJSONArray return null; the
                                    // resulting exception is caught by the outer Exception catch,
                                    // not by the inner JSONException catch.
                                    val size = errorsArray.length()
                                    // An empty errors array issues no new request, and retries
                                    // from this path never change retryCount.
                                    for (i in 0 until size) {
                                        val name =
                                            errorsArray.optJSONObject(i).optString("msg")
                                        // Only one new request is issued per "fail" response,
                                        // whatever the number of error entries.
                                        getAllCategory()
                                        break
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
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val reason = RetrofitError.showErrorMessage(t)
                        // A transport failure retries immediately, at most 5 times while the
                        // screen lives; then the loading dialog closes.
                        if (retryCount++ < 5) getAllCategory() else hideProgressDialog()
                        Log.d("failed", reason)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

    }


    /**
     * Registered in onCreate for the "logOut" action; it acts only when the "logOut-leak" extra
     * matches, ignoring case. It finishes the affinity, opens LoginActivity and finishes, but
     * unlike sendLogoutDetails it does not clear shared preferences.
     */
    var receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.getStringExtra("logOut-leak").equals("logOut-leak", true)) {
                @Suppress("DEPRECATION")
                finishAffinity();

                // This local intent shadows the received one, so intent below refers to the
                // LoginActivity intent.
                val intent = Intent(context, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
