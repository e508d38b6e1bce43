/*
 * Shows one hub's screen. It reads cached hub and leaker values from shared preferences, asks the
 * server for the hub's details, and fills a three-page tab pager of fragments. The check-in
 * button, the hamburger menu and the report and delete dialogs each start an enqueued Retrofit
 * call. Each callback parses a JSON body whose "status" is "success" or "fail", and on "fail" it
 * toasts the "msg" of each entry in an error array. Check-in state is kept in preferences
 * (HUB_MEMBER_STATUS, SHOW_HIDE_LEAKS, HUB_ID, HUB_ROLE). getHubDetails and checkInOut rewrite it
 * and then send local broadcasts, so handlers reread it when tapped instead of trusting the
 * fields.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Adapter.PageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.EditHubActivity
import com.pritefen.leakit.Fragment.HubDetailsLeakersFragment
import com.pritefen.leakit.Fragment.HubDetailsLeaksFragment
import com.pritefen.leakit.Fragment.HubDetailsPromotionFragment
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.HubDetailsInfoActivity
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.R

import kotlinx.android.synthetic.main.activity_hub_details.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hub fields start empty and the leaker fields start null. initView fills both from preferences,
 * and getHubDetails later overwrites hubName, hubLocName, hubPhone and, when the server sends an
 * image name, hubImage.
 */
class HubDetailsActivity : BaseActivity() {

    // Asks the user to turn GPS back on when the location providers change
    private val gpsReceiver = object : BroadcastReceiver() {
        // Runs on every providers-changed broadcast while registered, including when a provider is
        // switched on, so it checks the GPS provider again and opens GpsOnOff only when GPS is
        // off.
        override fun onReceive(context: Context, intent: Intent) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(context, GpsOnOff::class.java))
            }
        }
    }
    /**
     * Read from SHARE_HUB_DETAILS_DATA in initView. checkInOut may clear the stored HUB_ID, but
     * this field keeps its value, so a later check-in in the same screen still has the id. An
     * empty value makes the check-in button send nothing.
     */
    private var hubId = ""
    private var hubName = ""
    /**
     * Holds the stored image until getHubDetails replaces it with hub_files_link plus the image
     * name. With an empty name the stored value stays, and the menu's Edit copies whichever one is
     * current.
     */
    private var hubImage = ""
    private var hubLocName = ""

    /**
     * Compared case-insensitively with "true" and "false". Any other value, including empty, makes
     * the check-in button only hide its progress dialog, and makes the floating button show the
     * check-in toast.
     */
    private var hubMemberStatus = ""
    /**
     * getHubDetails writes "A", "C" or "M" under the same preference key this is read from. The
     * hamburger handler rereads the key before building the menu, so the menu matches the latest
     * server role.
     */
    private var hubRole = ""
    private var hubPhone = ""
    /**
     * Last stored coordinates, read once in initView. Both must be non-empty before check-in or
     * check-out sends a request, and they are sent exactly as stored.
     */
    private var latValue = ""
    private var lngValue = ""
    private var stringLocation: String? = null

    /**
     * Filled from LEAKERS_DETAILS_SHARE once in initView. When followUnfollow stores a new follow
     * status, leakerFollowStatus keeps the value read at start.
     */
    var leakersList: List<LeakersModel>? = null
    var leakerName: String? = null
    var leakerPic: String? = null
    var leakerId: String? = null
    var leakerFollowStatus: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_details)
        // initView touches synthetic layout views, so it has to run after setContentView has
        // inflated activity_hub_details.
        initView()

    }

    /**
     * Checks GPS each time the screen returns to the foreground and opens GpsOnOff when it is off.
     * Any exception from the location service is swallowed, so resume goes on without the check.
     */
    override fun onResume() {
        super.onResume()
        this.registerReceiverGPS()
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val intent = Intent(this, GpsOnOff::class.java)
                startActivity(intent)
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Shows the hub menu, and the role decides which of Report, Edit and Delete stay visible. "C"
     * hides only Report, so Edit and Delete keep their layout visibility. "A" shows Edit and hides
     * Delete, leaving Report as laid out. Any other role, such as "M" or empty, hides Edit and
     * Delete. The comparisons are case-sensitive, so "a" falls into the last branch.
     */
    fun reportAlert(accessToken: String?, contentType: String?, reportedId: String?, hubRole: String?) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.report_dialog_layout)
        dialog.setOnCancelListener { }

        dialog.setOnDismissListener { }

        dialog.setOnCancelListener { }

        dialog.setOnDismissListener { }


        val reportTextView = dialog.findViewById(R.id.reportTextView) as TextView
        val editTextView = dialog.findViewById(R.id.editTextView) as TextView
        val deleteTextView = dialog.findViewById(R.id.deleteTextView) as TextView

        reportTextView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
                // The menu is dismissed before the reason dialog opens, so only one dialog is on
                // screen at a time.
                childReportAlert(accessToken, contentType, reportedId)
            }
        })

        editTextView.setOnClickListener {
            dialog.dismiss()
            // Copies the current hub fields into SHARE_EDIT_HUB, where the edit screen reads them,
            // then finishes this screen so it is not left behind the editor on the back stack.
            SharedPreferenceHelper.editHubSharedPreference(this@HubDetailsActivity, Constant.SHARE_EDIT_HUB, hubId, hubName, hubImage, hubLocName, hubPhone, hubRole)
            val intent = Intent(this@HubDetailsActivity, EditHubActivity::class.java)
            startActivity(intent)
            finish()

        }
        deleteTextView.setOnClickListener {
            dialog.dismiss()
            // Delete goes through a confirmation dialog first. reportedId is the hub id that the
            // hamburger handler passes in.
            deleteLeakAlertDialogBox(accessToken, reportedId)
        }

        if (hubRole.equals("C", ignoreCase = false)) {
            reportTextView.visibility = View.GONE
        } else if (hubRole.equals("A", ignoreCase = false)) {
            editTextView.visibility = View.VISIBLE
            deleteTextView.visibility = View.GONE
        } else {
            editTextView.visibility = View.GONE
            deleteTextView.visibility = View.GONE
        }
        dialog.show()
    }

    /**
     * Sends the delete for the given id; the menu passes the hub id. On "success" it shows a
     * dialog whose buttons both finish the screen. A non-2xx response is ignored, and no progress
     * dialog is involved on any path.
     */
    fun deleteLeak(accessToken: String?, leakId: String?) {
        val friend = RetrofitUtil.retrofit(Constant.BASE_URL).DeleteHub(accessToken, leakId)

        friend.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var responseBody: String

                if (response.isSuccessful) {
                    try {

                        // string() reads the whole body and closes it, so the text is read once
                        // and reused for logging and parsing.
                        responseBody = response.body()!!.string()

                        Log.e("Response", responseBody)

                        val responseObject = JSONObject(responseBody)
                        // optString returns an empty string when "status" is missing, so such a
                        // body matches neither branch and nothing is shown.
                        if (responseObject.optString("status").equals("success")) {
                            alertDialogBoxMsg(getString(R.string.hubDeletedSuccessfullyMsgStr), getString(R.string.okayStr),
                                getString(R.string.cancelStr)
                            )

                        } else if (responseObject.optString("status").equals("fail")) {
                            try {
                                // optJSONArray returns null when "errors" is absent. length() then
                                // throws, the catch below takes the exception, and no toast
                                // appears.
                                val msgArray = responseObject.optJSONArray("errors")
                                for (i in 0 until msgArray.length()) {
                                    val msgString = msgArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@HubDetailsActivity, msgString, Toast.LENGTH_LONG)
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                val errorMessage: String?
                try {
                    // When showErrorMessage returns null, the !! inside makeText throws and the
                    // empty catch drops the toast.
                    errorMessage = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@HubDetailsActivity, errorMessage!!, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })
    }

    /**
     * The dialog can't be cancelled by back or outside taps, and both of its buttons finish the
     * activity. After a successful delete, the only way on is to leave the screen.
     */
    protected fun alertDialogBoxMsg(message: String, positiveMsg: String, negativeMsg: String) {
        val layout = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val messageTextView = layout.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(layout)
        builder.setCancelable(false)
        builder.setNegativeButton(negativeMsg) { dialog, which -> finish() }
        builder.setPositiveButton(positiveMsg) { dialog, which -> finish() }
        builder.create().show()
    }

    protected fun deleteLeakAlertDialogBox(accessToken: String?, leakId: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.hubDeleteAlertMsgStr)
            .setCancelable(true)
            .setPositiveButton(R.string.yesStr) { dialog, id ->
                deleteLeak(accessToken, leakId)
                dialog.cancel()
            }
            .setNegativeButton(R.string.noStr) { dialog, which -> }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Offers three report reasons. Each one shows the progress dialog, dismisses this dialog and
     * sends the same request, with content type "H" and the given id. The chosen reason is not
     * sent, and sendReport's callback hides the progress dialog.
     */
    fun childReportAlert(accessToken: String?, contentType: String?, reportedId: String?) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.hub_child_report_dialog_layout)

        dialog.setOnCancelListener { }

        dialog.setOnDismissListener { }

        dialog.setOnCancelListener { }

        dialog.setOnDismissListener { }


        val reportTextView = dialog.findViewById(R.id.reportTextView) as TextView
        val violatesTextView = dialog.findViewById(R.id.violatesTextView) as TextView
        val dangerTextView = dialog.findViewById(R.id.dangerTextView) as TextView

        reportTextView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "H", reportedId)
            }
        })

        violatesTextView.setOnClickListener {
            showProgressDialog()
            dialog.dismiss()
            sendReport(accessToken, "H", reportedId)
        }
        dangerTextView.setOnClickListener {
            showProgressDialog()
            dialog.dismiss()
            sendReport(accessToken, "H", reportedId)
        }
        dialog.show()
    }

    /**
     * Unlike alertDialogBoxMsg, the positive button only closes the dialog and the screen stays
     * open. Only the positive button is added.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val layout = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val messageTextView = layout.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(layout)
        builder.setCancelable(false)
        builder.setPositiveButton(positiveMsg) { dialog, which -> }
        builder.create().show()
    }

    /**
     * Posts the report and shows the server's "message" text in a dialog on "success", or toasts
     * each error "msg" on "fail". The progress dialog shown by childReportAlert is hidden on a
     * non-2xx response, on success and on fail.
     */
    fun sendReport(accessToken: String?, contentType: String?, reportedId: String?) {
        val friend = RetrofitUtil.retrofit(Constant.BASE_URL).SendReport(accessToken, contentType,
            reportedId
        )

        friend.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var responseBody: String
                // A non-2xx response is hidden here, because the parsing below runs only for
                // successful responses.
                if (!response.isSuccessful) hideProgressDialog()

                if (response.isSuccessful) {
                    try {
                        responseBody = response.body()!!.string()

                        Log.e("Response", responseBody)

                        val responseObject = JSONObject(responseBody)
                        if (responseObject.optString("status").equals("success")) {
                            hideProgressDialog()
                            alertDialogBoxMessage(responseObject.optString("message"), getString(R.string.okayStr),
                                getString(R.string.cancelStr)
                            )

                        } else if (responseObject.optString("status").equals("fail")) {
                            try {
                                val msgArray = responseObject.optJSONArray("errors")
                                hideProgressDialog()
                                for (i in 0 until msgArray.length()) {
                                    val msgString = msgArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@HubDetailsActivity, msgString, Toast.LENGTH_LONG)
                                        .show()

                                }
                                hideProgressDialog()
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
                val errorMessage: String?
                try {
                    errorMessage = RetrofitError.showErrorMessage(t)!!
                    Toast.makeText(this@HubDetailsActivity, errorMessage.toString(), Toast.LENGTH_SHORT).show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }

            }
        })
    }

    override fun onPause() {
        super.onPause()
        this.registerReceiverGPS()
    }


    override fun onRestart() {

        super.onRestart()

    }

    /**
     * Clears yourReceiver after unregistering, so a second onStop skips it. unregisterReceiver
     * throws for a receiver that is not registered.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null

        }
    }

    override fun onDestroy() {
        // gpsReceiver is registered in initView. The try swallows the exception that
        // unregisterReceiver throws if it is no longer registered.
        try {
            if (gpsReceiver != null)
                unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }


    /**
     * Wires the click listeners, registers the GPS receiver, loads the cached hub, leaker and
     * location values, starts the details request and builds the tabs. The request uses hubId
     * exactly as read here, so an empty stored id is still sent.
     */
    fun initView() {

        leakPostFloatingActionButton.setOnClickListener {
            // Reread on each tap, because checkInOut and getHubDetails rewrite the stored status
            // after initView has run.
            hubMemberStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS)
            if(hubMemberStatus.equals("true", ignoreCase = true)){
                val intent = Intent(this@HubDetailsActivity, HubGroupChatActivity::class.java)
                startActivity(intent)
            }else{
                Toast.makeText(this@HubDetailsActivity, R.string.checkIntoHubFirstStr, Toast.LENGTH_SHORT).show()
            }


        }

        promotionsLinearLayout.setOnClickListener {
            val intent = Intent(this@HubDetailsActivity, PromotionListActivity::class.java)
            startActivity(intent)
        }


        // Registered once per creation and unregistered in onDestroy.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))

        leakerName = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@HubDetailsActivity,
            Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME
        )
        leakerPic =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC)
        leakerId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)
        leakerFollowStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this@HubDetailsActivity, Constant.LEAKERS_DETAILS_SHARE,
            Constant.LEAKER_FOLLOW_STATUS
        )
        hubId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID)
        hubName =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME)
        hubImage =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE)
        hubLocName =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME)
        hubMemberStatus =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS)
        // getHubDetails stores the server's role under this same key once the response arrives.
        hubRole =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE)
        hubPhone =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_PHONE)
        latValue =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lngValue =
            SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                Constant.SHARE_LAST_LAT_LNG, Constant.LNG)

        // getHubDetails's callback hides this progress dialog on a non-2xx response, on failure
        // and after parsing a success or fail body.
        showProgressDialog()
        getHubDetails(accessToken(), hubId)


        // The title and the image both open the info screen with hubId as an extra.
        hubTitleTextView.setOnClickListener {
            val intent = Intent(this@HubDetailsActivity, HubDetailsInfoActivity::class.java)
            startActivity(intent.putExtra(Constant.HUB_ID, hubId))
        }
        hubSimpleDraweeView.setOnClickListener {
            val intent = Intent(this@HubDetailsActivity, HubDetailsInfoActivity::class.java)
            startActivity(intent.putExtra(Constant.HUB_ID, hubId))
        }

        checkInLinearLayout.setOnClickListener {
            showProgressDialog()

            // Reread here too, since a check-in or check-out finished earlier on this screen has
            // flipped the stored value.
            hubMemberStatus =
                SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubDetailsActivity,
                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS)


            if (accessToken().length > 0 && hubId.length > 0 && hubMemberStatus.equals("true", ignoreCase = true)) {
                // With no stored last latitude or longitude no request is made, and the progress
                // dialog shown above is hidden again on this path. The same applies when the
                // token, hub id or status does not match either branch.
                if (latValue.length > 0 && lngValue.length > 0) {
                    // Checked in ("true") sends "out". checkInOut receives the status read before
                    // the call and flips the stored value on success.
                    checkInOut(
                        accessToken(), hubId, "out",
                        leaveHubTextView, hubMemberStatus, latValue, lngValue
                    )
                } else {
                    hideProgressDialog()
                }

            } else if (accessToken().length > 0 && hubId.length > 0 && hubMemberStatus.equals("false", ignoreCase = true)) {
                if (latValue.length > 0 && lngValue.length > 0) {
                    // Checked out ("false") sends "in".
                    checkInOut(
                        accessToken(), hubId, "in",
                        leaveHubTextView, hubMemberStatus, latValue, lngValue
                    )
                } else {
                    hideProgressDialog()
                }

            } else {
                hideProgressDialog()
            }
        }


        // The order of add calls fixes the page indices: 0 Leaks, 1 Leakers, 2 Promotion. The icon
        // array and the tab-text checks below rely on that order.
        val adapter = PageAdapter(supportFragmentManager)

        adapter.add(HubDetailsLeaksFragment(), "Leaks")
        adapter.add(HubDetailsLeakersFragment(), "Leakers")
        adapter.add(HubDetailsPromotionFragment(), "Promotion")

        view_pager.adapter = adapter
        tabs.setupWithViewPager(view_pager)
        // Keeps one page on each side of the current one alive. With three pages, the middle tab
        // keeps all three in memory.
        view_pager.offscreenPageLimit = 1

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                i: Int,
                v: Float,
                i1: Int
            ) {
            }

            // Every page index from 0 to 2 leaves the floating button visible.
            override fun onPageSelected(i: Int) {
                if (i == 0) {
                    leakPostFloatingActionButton?.visibility = View.VISIBLE
                } else if (i == 1) {
                    leakPostFloatingActionButton?.visibility = View.VISIBLE
                } else if (i == 2) {
                    leakPostFloatingActionButton?.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })


        if (tabs != null) {
            tabs.setupWithViewPager(view_pager)
            // icons[i] is indexed by tab position, so the array needs one entry per adapter page.
            // A fourth page would read past its end.
            val icons = intArrayOf(
                R.drawable.ic_leaks_white, R.drawable.ic_leakers_white,
                R.drawable.ic_promotion_white
            )
            for (i in 0 until tabs.tabCount) {
                val tab = tabs.getTabAt(i)
                tab?.setIcon(icons[i])
            }
            for (i in 0 until tabs.tabCount) {
                // Walks TabLayout's own view tree. Child 0 is the strip holding the tab views, and
                // child 1 of each tab view is taken as its label; the casts fail if that structure
                // differs.
                val tabChild = tabs.getChildAt(0) as LinearLayout
                val tabViewChild = tabChild.getChildAt(i) as LinearLayout
                val tabTextView = tabViewChild.getChildAt(1) as TextView
                tabTextView.isAllCaps = false
            }
        }

        if (tabs != null) {
            // The super calls keep tab taps moving the pager. The icon swaps match on tab.text, so
            // they only apply while the titles stay "Leaks", "Leakers" and "Promotion".
            tabs.setOnTabSelectedListener(object :
                TabLayout.ViewPagerOnTabSelectedListener(view_pager) {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    super.onTabSelected(tab)
                    // Normal and selected text colours are both white, so selection does not
                    // change the label colour.
                    if (tabs != null) tabs.setTabTextColors(Color.WHITE, resources.getColor(
                        android.R.color.white))

                    if (tab.text == "Leaks") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_leaks_white)

                    } else if (tab.text == "Leakers") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_leakers_white)
                    } else if (tab.text == "Promotion") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_promotion_white)
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    super.onTabUnselected(tab)

                    if (tab.text == "Leaks") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_leaks_white)
                    } else if (tab.text == "Leakers") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_leakers_white)
                    } else if (tab.text == "Promotion") {
                        tab.icon =
                                this@HubDetailsActivity.getResources().getDrawable(R.drawable.ic_promotion_white)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    super.onTabReselected(tab)
                }
            })
        }

        // Both back controls finish the screen, the same as the system back key in onBackPressed.
        backImageView.setOnClickListener { finish() }

        backTextView.setOnClickListener { finish() }
        hamburgerImageView.setOnClickListener {
            // The role is reread at tap time because getHubDetails may have stored a new one after
            // initView. The menu then decides which items to show from it.
            hubRole = SharedPreferenceHelper.getStringFromSharedPrefernce(
                this@HubDetailsActivity,
                Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE
            )
            reportAlert(accessToken(), "H", hubId, hubRole)
        }
    }

    /**
     * Sends "in" or "out" with the stored coordinates. On "success" it flips state based on the
     * hubMemberStatus passed in, not on the reply. Passing "true" sets the check-in label, stores
     * status "false", HUB_ID "" and "hide", and hides promotions. Passing "false" stores "true",
     * "show" and this hub's id, and shows promotions only for role A or C.
     */
    fun checkInOut(
        accessToken: String?,
        hubId: String?,
        status: String?,
        checkInOutTextView: TextView,
        hubMemberStatus: String,
        latValue: String,
        lngValue: String
    ) {
        val friend =
            RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(accessToken, hubId, status, latValue, lngValue)

        friend.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var responseBody: String
                if (!response.isSuccessful) hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        responseBody = response.body()!!.string()

                        Log.e("Response", responseBody)

                        val responseObject = JSONObject(responseBody)
                        if (responseObject.optString("status").equals("success")) {
                            hideProgressDialog()
                            if (hubMemberStatus.equals("true", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkIntoHubStr)
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, "false"
                                )
                                // Only the stored HUB_ID is cleared here. The activity field keeps
                                // the id, so checking in again from this screen still works.
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, ""
                                )
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS, "hide")

                                // INVISIBLE keeps the layout space of the promotions row, so the
                                // views around it do not move.
                                promotionsLinearLayout.visibility = View.INVISIBLE

                            } else if (hubMemberStatus.equals("false", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkOutHubStr)
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, "true"
                                )
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS, "show")
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId
                                )
                                // Read from preferences at response time, as getHubDetails stored
                                // it. The match is case-insensitive here, unlike in reportAlert,
                                // and other roles leave the promotions visibility unchanged.
                                val hubRole = SharedPreferenceHelper.getStringFromSharedPrefernce(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE
                                )
                                if (hubRole.equals("A", ignoreCase = true)) {
                                    promotionsLinearLayout.visibility = View.VISIBLE
                                } else if (hubRole.equals("C", ignoreCase = true)) {
                                    promotionsLinearLayout.visibility = View.VISIBLE
                                }
                            }
                            // Both broadcasts are sent only after the preferences are written, so
                            // receivers that read them get the new values.
                            val intent = Intent("Share-Hub-leak-show")
                            intent.action = "Share-Hub-leak-show"
                            intent.putExtra("Share-Hub-leak-show", "Share-Hub-leak-show")
                            LocalBroadcastManager.getInstance(this@HubDetailsActivity)
                                .sendBroadcast(intent)
                            // The hub tabs and the map take the new check-in state from this one.
                            LocalBroadcastManager.getInstance(this@HubDetailsActivity).sendBroadcast(
                                Intent("Share-Hub-check-in-out").putExtra("Share-Hub-check-in-out", "Share-Hub-check-in-out"))
                        } else if (responseObject.optString("status").equals("fail")) {
                            try {
                                // This call reads its error list from a "message" array; the other
                                // calls here read "errors". The progress dialog is hidden only
                                // after every toast has been shown.
                                val msgArray = responseObject.optJSONArray("message")
                                for (i in 0 until msgArray.length()) {
                                    val msgString = msgArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@HubDetailsActivity, msgString, Toast.LENGTH_LONG)
                                        .show()

                                }
                                hideProgressDialog()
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
                val errorMessage: String?
                try {
                    errorMessage = RetrofitError.showErrorMessage(t)!!
                    hideProgressDialog()
                    Toast.makeText(this@HubDetailsActivity, errorMessage.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })

    }

    /**
     * Fetches the hub, derives the user's role, caches the hub details and check-in state in
     * preferences, fills the header, and then broadcasts Share-Hub-leak-show. The progress dialog
     * is hidden first on a successful response, so later parsing errors leave it closed.
     */
    fun getHubDetails(accessToken: String, hubId: String) {
        val friend = RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(accessToken, hubId)
        friend.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var responseBody: String
                if (!response.isSuccessful) hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        responseBody = response.body()!!.string()

                        Log.e("Response", responseBody)

                        val responseObject = JSONObject(responseBody)
                        if (responseObject.optString("status").equals("success")) {
                            hideProgressDialog()
                            // optJSONObject returns null when "hub" is missing. The optString
                            // calls on it then throw, and the outer catch skips the whole update.
                            val hubObject = responseObject.optJSONObject("hub")
                            val hubFilesLink = responseObject.optString("hub_files_link")
                            val hubThumbnailsLink = responseObject.optString("hub_thumbnails_link")
                            val id = hubObject.optString("_id")
                            val chatId = hubObject.optString("chatId")
                            val name = hubObject.optString("name")
                            val phoneNumber = hubObject.optString("phoneNumber")
                            val hubImageObject = hubObject.optJSONObject("hubImage")
                            val thumbnail = hubImageObject.optString("thumbnail")
                            val image = hubImageObject.optString("name")
                            val placeArray = hubObject.optJSONArray("place")
                            // Only the first place entry is used. An empty or missing "place"
                            // array throws at this point, before anything is cached or shown.
                            val placeObject = placeArray.optJSONObject(0)
                            val stringLocation = placeObject.optString("location")
                            // isAdmin wins over isOwner. With both "true" the role is "A", with
                            // only isOwner "true" it is "C", and with neither it is "M".
                            var role = "M"
                            if (hubObject.optString("isAdmin").equals("true", ignoreCase = true)) {
                                role = "A"
                            } else if (hubObject.optString("isOwner").equals("true", ignoreCase = true)) {
                                role = "C"
                            }
                            val checkedIn = hubObject.optString("checkedIn")
                            // Kept in Constant so that code outside this activity can read the
                            // chat id.
                            Constant.GROUP_CHAT_ID = chatId
                            // Caches the server's view of the hub under SHARE_EDIT_HUB, and in the
                            // fields that the menu's Edit writes there again.
                            SharedPreferenceHelper.editHubSharedPreference(
                                this@HubDetailsActivity,
                                Constant.SHARE_EDIT_HUB, id, name, image, stringLocation, phoneNumber, role
                            )
                            hubName = name
                            hubLocName = stringLocation
                            hubPhone = phoneNumber
                            // For example, a base of "files/" and a name of "a.jpg" give hubImage
                            // "files/a.jpg". An empty name leaves the earlier hubImage in place.
                            if (image.length > 0) hubImage = hubFilesLink + image
                            // The edit screen reads the hub's admins from these tags, as
                            // MyHubsAdapter writes them.
                            val admins = hubObject.optJSONArray("admins")
                            val editor = PreferenceManager.getDefaultSharedPreferences(this@HubDetailsActivity).edit()
                            // A missing admins array gives a count of 0, so no tags are written
                            // and tagssize becomes 0. Tags written for an earlier hub with more
                            // admins stay in the file beyond the new count.
                            for (i in 0 until (admins?.length() ?: 0)) {
                                editor.putString("tags" + i, admins.optJSONObject(i).optString("userFullName"))
                                editor.putString("tagsId" + i, admins.optJSONObject(i).optString("_id"))
                            }
                            // commit() writes synchronously, so the tags are saved before any
                            // screen opened after this reads them.
                            editor.putInt("tagssize", admins?.length() ?: 0).commit()

                            SharedPreferenceHelper.addStringInSharedPreference(
                                this@HubDetailsActivity,
                                Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, role
                            )

                            hubTitleTextView.text = name
                            hubLocationTextView.text = stringLocation

                            // Only "false" counts as checked out. A missing "checkedIn" gives an
                            // empty string and falls into the checked-in branch.
                            if (checkedIn.equals("false", ignoreCase = true)) {
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, "false"
                                )
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS, "hide")

                                leaveHubTextView.setText(R.string.checkIntoHubStr)
                                promotionsLinearLayout.visibility = View.INVISIBLE
                            } else {
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, "true"
                                )
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.SHARE_HUB_DETAILS_DATA, Constant.SHOW_HIDE_LEAKS, "show")
                                leaveHubTextView.setText(R.string.checkOutHubStr)
                                if (role.equals("A", ignoreCase = true)) {
                                    promotionsLinearLayout.visibility = View.VISIBLE
                                } else if (role.equals("C", ignoreCase = true)) {
                                    promotionsLinearLayout.visibility = View.VISIBLE
                                }
                            }
                            // CHAT_HUB_NAME and CHAT_HUB_IMAGE are set only when the hub has an
                            // image name, so a hub without one leaves the earlier values in
                            // Constant.
                            if (image != null && image.length > 0) {
                                try {
                                    val hubImgUri = Uri.parse(hubFilesLink + image)
                                    Constant.CHAT_HUB_NAME = name
                                    Constant.CHAT_HUB_IMAGE = hubFilesLink + image
                                    hubSimpleDraweeView.setImageURI(hubImgUri)
                                } catch (e: Exception) {
                                }

                            }

                            // Only the leak-show broadcast is sent here. checkInOut also sends
                            // Share-Hub-check-in-out.
                            val intent = Intent("Share-Hub-leak-show")
                            intent.action = "Share-Hub-leak-show"
                            intent.putExtra("Share-Hub-leak-show", "Share-Hub-leak-show")
                            LocalBroadcastManager.getInstance(this@HubDetailsActivity)
                                .sendBroadcast(intent)

                        } else if (responseObject.optString("status").equals("fail")) {
                            try {
                                val msgArray = responseObject.optJSONArray("errors")
                                for (i in 0 until msgArray.length()) {
                                    val msgString = msgArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@HubDetailsActivity, msgString, Toast.LENGTH_LONG)
                                        .show()

                                }
                                hideProgressDialog()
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
                val errorMessage: String?
                try {
                    errorMessage = RetrofitError.showErrorMessage(t)!!
                    hideProgressDialog()
                    Toast.makeText(this@HubDetailsActivity, errorMessage.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })
    }

    override fun onBackPressed() {
        // Finishes directly, without calling super.
        finish()

    }

    /**
     * Sets the given label and the stored LEAKER_FOLLOW_STATUS from followStatus as sent, not from
     * the reply. "true" (case-sensitive) means now following, and any other value, including null,
     * means unfollowed. It then broadcasts local-followUnfollow. The progress dialog is hidden on
     * success and on fail.
     */
    fun followUnfollow(accessToken: String?, followeeId: String?, followStatus: String?, followUnfollowTextView: TextView) {
        val friend =
            RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(accessToken, followeeId, followStatus)
        friend.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var responseBody: String
                if (response.isSuccessful) {
                    try {
                        responseBody = response.body()!!.string()

                        Log.e("Response", responseBody)

                        val responseObject = JSONObject(responseBody)
                        if (responseObject.optString("status").equals("success")) {
                            hideProgressDialog()
                            // Kotlin's nullable equals returns false for a null followStatus, so
                            // null takes the Follow branch.
                            if (followStatus.equals("true", ignoreCase = false)) {
                                if (followUnfollowTextView != null)
                                    followUnfollowTextView.setText("Following")
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, "true"
                                )
                            } else {
                                if (followUnfollowTextView != null)
                                    followUnfollowTextView.setText("Follow")
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@HubDetailsActivity,
                                    Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, "false"
                                )
                            }
                            // Sent after the preference write, so receivers see the new follow
                            // status when they read it.
                            val intent = Intent("local-followUnfollow")
                            intent.putExtra("followUnfollow", "followUnfollow")
                            LocalBroadcastManager.getInstance(this@HubDetailsActivity)
                                .sendBroadcast(intent)
                        } else if (responseObject.optString("status").equals("fail")) {
                            try {
                                val msgArray = responseObject.optJSONArray("errors")
                                for (i in 0 until msgArray.length()) {
                                    val msgString = msgArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@HubDetailsActivity, msgString, Toast.LENGTH_LONG)
                                        .show()

                                }
                                hideProgressDialog()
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
                val errorMessage: String?
                try {
                    // When showErrorMessage returns null, the !! throws and the empty catch drops
                    // the toast.
                    errorMessage = RetrofitError.showErrorMessage(t)!!
                    Toast.makeText(this@HubDetailsActivity, errorMessage.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })

    }
}
