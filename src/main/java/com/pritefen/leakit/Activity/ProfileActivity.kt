/*
 * Shows the account screen: an AccountFragment placed in the content frame, with navigation rows
 * in a drawer that opens from the right. Most drawer rows toggle the drawer and then start another
 * activity. The logout row opens a confirmation dialog that leads to sendLogoutDetails. The
 * notification badge is refreshed by getNotificationDetails on every resume and on each hamburger
 * tap, and its asynchronous callback writes to notiTextView. onResume and onPause call
 * registerReceiverGPS and onStop unregisters yourReceiver, so a receiver registered on resume is
 * released when the screen stops.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.navigation.NavigationView
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.AccountFragment
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.MapFragment
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks{
    private val PERIOD: Int = 2000
    /**
     * Set to this activity in onCreate, so other code holding the activity can reach it as a plain
     * Activity.
     */
    var accountActivity: Activity? = null
    private var lastPressedTime: Long = 0
    /**
     * Read once when the activity object is constructed; homeFragment and accountFragment both
     * start their transactions from it.
     */
    val manager: FragmentManager = supportFragmentManager
    var frameLayout: FrameLayout? = null
    private var fileF: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        val toolbarMain: Toolbar = findViewById(R.id.toolbarHome)

        setSupportActionBar(toolbarMain)

        accountActivity = this

        // Overwrites SEARCH_KEYWORD in the SHARE_LEAKS_LIST_LAT_LNG preferences with an empty
        // string each time the screen is created, resetting any stored search term.
        SharedPreferenceHelper.addStringInSharedPreference(this@ProfileActivity, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD, "")

        // The toggle ties drawer_layout to the toolbar so the drawer listener callbacks fire; the
        // drawer indicator is switched off below and the toolbar gets its own navigation click
        // listener.
        val actionBarDrawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
                this@ProfileActivity,
                findViewById(R.id.drawer_layout),
                findViewById(R.id.toolbarHome),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            override fun onDrawerClosed(v: View) {
                super.onDrawerClosed(v)
            }

            override fun onDrawerOpened(v: View) {
                super.onDrawerOpened(v)
            }

            // Toggles the right-hand drawer for the home item but returns false in every case, so
            // the event is never reported as consumed.
            override fun onOptionsItemSelected(item: MenuItem): Boolean {
                if (item.itemId == android.R.id.home) {
                    if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
                    } else {
                        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
                    }
                }
                return false
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()
        actionBarDrawerToggle.isDrawerIndicatorEnabled = false

        // The handlers below repeat one pattern: close the right-gravity drawer if it is open,
        // otherwise open it, then do the row's own action.
        findViewById<Toolbar>(R.id.toolbarHome).setNavigationOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }

        }

        findViewById<ImageView>(R.id.hamburgerImageView).setOnClickListener {
            // The badge refresh runs only when the token is non-empty and is not the literal text
            // "null", which is how a missing token is compared here.
            if (accessToken() != null && accessToken() != "null" && accessToken().isNotEmpty()) {
                getNotificationDetails(accessToken(), 1)
            }
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
        }

        frameLayout = findViewById<View>(R.id.content_frame) as FrameLayout
        // Loads AccountFragment into content_frame on every creation, pushing a back-stack entry.
        accountFragment()

        val profileLinearLayout: LinearLayout = findViewById(R.id.profileLinearLayout)
        // The profile header row, avatar and its companion view are hidden on this screen.
        profileLinearLayout.visibility = View.GONE

        val profileCircleImageView: CircleImageView = findViewById(R.id.profileCircleImageView)
        profileCircleImageView.visibility = View.GONE

        val profileCircleImageView1: View = findViewById(R.id.profileCircleImageViewView)
        profileCircleImageView1.visibility = View.GONE

        findViewById<CircleImageView>(R.id.profileCircleImageView).setOnClickListener {
            accountFragment()
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
        }

        findViewById<LinearLayout>(R.id.homeLinearLayout).setOnClickListener {
            // finish() returns to the activity underneath; no new activity is started for this
            // row.
            finish()
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
        }

        findViewById<LinearLayout>(R.id.logoutLinearLayout).setOnClickListener {
            logoutDialog()
        }

        findViewById<LinearLayout>(R.id.dashboardLinearLayout).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            // The dashboard and settings rows call finish() after starting their target, so this
            // screen does not stay under them. The policy, notification and contact rows leave it
            // in the stack.
            startActivity(Intent(this@ProfileActivity, DashboardActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.settingLinearLayout).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            startActivity(Intent(this@ProfileActivity, SettingActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.policyLinearLayout).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            startActivity(Intent(this@ProfileActivity, PolicyActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.notificationLinearLayout).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            startActivity(Intent(this@ProfileActivity, NotificationActivity::class.java))
        }

        if (!(userType().equals("F", true))){
        }

        findViewById<LinearLayout>(R.id.contactLinearLayout).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            val intent = Intent(this@ProfileActivity, ContactUsActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Requests one page of notifications and uses only the unread count. The call is enqueued, so
     * the callback runs later on Retrofit's callback thread (the main thread on Android by
     * default), after this method has returned. For example,
     * {"status":"success","unreadCount":"3"} shows "3" on notiTextView. A non-2xx response, a
     * status other than "success", or a parse error leaves the badge as it was.
     */
    fun getNotificationDetails(accessToken: String, pageNumber: Int) {
        // call!! throws a NullPointerException when RetrofitUtil.retrofit returns null, before
        // anything is enqueued.
        val call: Call<ResponseBody>? = RetrofitUtil.retrofit(Constant.BASE_URL)?.GetNotificationList(accessToken, pageNumber)

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val myResponse = response.body()!!
                        // string() consumes the response body, so it can be read only once; the
                        // JSON is parsed from this copy.
                        val stringResponse = myResponse.string()

                        Log.e("Response", stringResponse)
                        val jsonObject = JSONObject(stringResponse)
                        if (jsonObject.optString("status") == "success") {
                            // optString returns "" when the key is absent, so a missing count
                            // falls into the else branch and hides the badge.
                            val unreadCount = jsonObject.optString("unreadCount")
                            // The count is stored globally before it is checked, so "0", "" or
                            // "null" are also recorded in Constant.UNREAD_COUNT.
                            Constant.UNREAD_COUNT = unreadCount
                            if (unreadCount != "null" && unreadCount != "0" && unreadCount.isNotEmpty()) {
                                findViewById<TextView>(R.id.notiTextView).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.notiTextView).text = unreadCount.toString()

                            } else {
                                // INVISIBLE keeps the badge's layout space, unlike GONE.
                                findViewById<TextView>(R.id.notiTextView).visibility = View.INVISIBLE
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
     * Builds the logout confirmation from the logout_custom_dialog layout. "Yes" starts the logout
     * only when both deviceId() and accessToken() are non-null. "No" only dismisses the dialog.
     */
    fun logoutDialog() {
        val mBuilder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.logout_custom_dialog, null)
        mBuilder.setView(mView)

        val logOutTextView: TextView = mView.findViewById<View>(R.id.logoutTextView) as TextView

        mBuilder.setTitle("Are you sure to logout?")

        mBuilder.setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ ->
            if (deviceId() != null && accessToken() != null) {
                // The progress dialog is hidden once the logout call returns a response or fails.
                showProgressDialog()
                sendLogoutDetails(deviceId(), accessToken())
            }
        })
        mBuilder.setNegativeButton("No", DialogInterface.OnClickListener { _, _ ->
        })

        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /**
     * Same as accountFragment but with a MapFragment. Each call adds a new back-stack entry rather
     * than reusing an existing fragment.
     */
    fun homeFragment() {
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.replace(R.id.content_frame, MapFragment())
        // addToBackStack(null) records the replaced fragment so it can be restored, with an
        // unnamed entry.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun accountFragment() {
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.replace(R.id.content_frame, AccountFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    //Android back click method
    override fun onBackPressed() {
        // Checks and closes only a start-gravity drawer. Otherwise the activity finishes outright
        // without popping the fragment back stack.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            finish()
        }
    }

    //drawer side navigation component
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Closes the start-gravity drawer and returns true, marking every selected item as
        // handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    //activity destroy method
    override fun onDestroy() {
        super.onDestroy()
    }

    //Alert dialog for gps location

    private fun gpsAlertMessage() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Your GPS is disabled! Would you like to enable it?")
                    .setPositiveButton("Enable GPS", DialogInterface.OnClickListener() { d, id ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)); d.dismiss()
                    })
                    .setNegativeButton("Do nothing", DialogInterface.OnClickListener() { d, id ->
                        d.cancel()
                    })
            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Sends the logout request. The refreshToken parameter receives accessToken() from
     * logoutDialog. Both callbacks hide the progress dialog that logoutDialog showed. On status
     * "success", the task is cleared, the login screen is opened and every shared preference is
     * deleted. On status "fail", the server's "errors" value is logged. A non-2xx response shows a
     * "Logout failed" toast.
     */
    fun sendLogoutDetails(deviceId: String, refreshToken: String) {

        val call: Call<ResponseBody>? = RetrofitUtil.retrofit(Constant.BASE_URL)?.Logout(deviceId, refreshToken)

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hidden before the body is inspected, so the progress dialog closes on every HTTP
                // response, including failed ones.
                hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        val myResponse = response.body()!!
                        val stringResponse = myResponse.string()

                        Log.e("Response", stringResponse)
                        val jsonObject = JSONObject(stringResponse)
                        if (jsonObject.optString("status") == "success") {
                            // finishAffinity closes this activity and those below it in the same
                            // task, so pressing back from LoginActivity cannot return to signed-in
                            // screens.
                            finishAffinity()
                            val intent = Intent(this@ProfileActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                            // Preferences are deleted after the login activity is requested. That
                            // activity is launched asynchronously and is not yet running at this
                            // point.
                            SharedPreferenceHelper.deleteAllSharedPreference(this@ProfileActivity)

                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                // getString throws a JSONException when "errors" is missing; the
                                // inner catch logs it so the outer handler is not reached.
                                Log.d("Logout ", jsonObject.getString("errors"))
                            } catch (a: JSONException) {
                                a.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A non-2xx HTTP status reaches this toast. A 2xx reply whose status is
                    // neither "success" nor "fail" produces no message.
                    Toast.makeText(this@ProfileActivity, "Logout failed",
                            Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                // RetrofitError.showErrorMessage turns the throwable into a loggable message. The
                // progress dialog is then hidden, so a network failure does not leave it on
                // screen.
                Log.d("Logout", RetrofitError.showErrorMessage(t))
                hideProgressDialog()
            }
        })
    }

    public override fun onRestart() {
        super.onRestart()
    }

    public override fun onResume() {
        super.onResume()
        // Called here and in onPause; onStop is where the receiver held in yourReceiver is
        // unregistered.
        registerReceiverGPS()
        try {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (!manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this, GpsOnOff::class.java))
            }
        } catch (e: Exception) {

        }
        if (accessToken() != null && accessToken() != "null" && accessToken().isNotEmpty()){
            // Refreshes the unread badge on every return to the screen, using the same token check
            // as the hamburger tap.
            getNotificationDetails(accessToken(), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        EasyPermissions.hasPermissions(this@ProfileActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("AccountFragment:", "User has denied requested permission")
    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }

    override fun onStop() {
        super.onStop()
        // Clearing yourReceiver after unregistering stops a later onStop from unregistering it
        // again, which would throw an IllegalArgumentException.
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }
}
