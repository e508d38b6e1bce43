/*
 * Shows another user's profile and lets the viewer follow or unfollow and report them. On create,
 * the name, picture, id and cached follow state are read from shared preferences, the header and a
 * four-page tab pager are built, and `otherUserDetails` fetches the live follow state. A follow
 * tap reads the cached state back from preferences and asks `followUnfollow` for the opposite; on
 * success that call rewrites preferences, rebuilds the pager through `refreshFragment` and
 * announces the change with a local broadcast. Reporting runs `reportAlert` → `childReportAlert` →
 * `sendReport`. Every server call parses a JSON envelope whose `status` is "success" or "fail",
 * with failures listing `errors[i].msg`, and GPS being off sends the user to `GpsOnOff`.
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
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Adapter.PageAdapter
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.LEAKERS_DETAILS_SHARE
import com.pritefen.leakit.Constants.Constant.LEAKER_FOLLOW_STATUS
import com.pritefen.leakit.Constants.Constant.LEAKER_ID
import com.pritefen.leakit.Constants.Constant.LEAKER_NAME
import com.pritefen.leakit.Constants.Constant.LEAKER_PIC
import com.pritefen.leakit.Constants.Constant.LOGIN_SHARE_USER_ID
import com.pritefen.leakit.Constants.Constant.SHARE_LOGIN_DETAILS
import com.pritefen.leakit.Fragment.LeakerAnchorFragment
import com.pritefen.leakit.Fragment.LeakerFollowersFragment
import com.pritefen.leakit.Fragment.LeakerLeakersFragment
import com.pritefen.leakit.Fragment.LeakerLeaksFragment
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The screen's state lives in the fields below. They are filled in `initView` and the Retrofit
 * callbacks, and all of it is touched only on the main thread.
 */
@Suppress("UNCHECKED_CAST")
class LeakersDetailsActivity : BaseActivity() {
    var leakersList: List<LeakersModel>? = null
    /**
     * Display name from `LEAKERS_DETAILS_SHARE`, copied into the header once in `initView`.
     */
    var leakerName: String? = null
    var leakerPic: String? = null
    /**
     * Id of the profile being shown. It is sent with the details, report and follow requests, and
     * is compared with `userId` to decide whether the follow controls are shown.
     */
    var leakerId: String? = null
    /**
     * Id of the signed-in user, read from `SHARE_LOGIN_DETAILS`.
     */
    var userId: String? = null
    /**
     * Cached follow state as the text "true" or "false". The follow click reloads it from
     * preferences because `followUnfollow` and `otherUserDetails` write only the preference, not
     * this field.
     */
    var leakerFollowStatus: String? = null

    // Sends the user to the GPS settings screen when the GPS provider gets switched off
    private val gpsReceiver = object : BroadcastReceiver() {
        // Runs on every location-provider change while registered. Only a change that leaves the
        // GPS provider off opens `GpsOnOff`; turning network location on or off with GPS still on
        // does nothing.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    context.startActivity(Intent(context, GpsOnOff::class.java))
            }
        }
    }
    private var stringLocation: String? = null
    /**
     * Title of the last tab reported by the tab listener, or null until the user touches a tab.
     * `refreshFragment` uses it to pick the page to return to after rebuilding the pager.
     */
    private var tabSelectedFlag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before `initView`, which looks up every view by id and casts
        // it without null checks.
        setContentView(R.layout.activity_leakers_details)
        initView()

    }

    /**
     * The receiver reacts only to changes, so GPS is checked here as well. A user who returns with
     * GPS already off is sent to `GpsOnOff` straight away; any exception from the lookup is
     * ignored.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()

        try {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                startActivity(Intent(this@LeakersDetailsActivity, GpsOnOff::class.java))
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()

    }

    override fun onRestart() {
        super.onRestart()

    }

    /**
     * `yourReceiver` is nulled after unregistering, so a later `onStop` skips it instead of
     * unregistering it a second time.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    override fun onDestroy() {
        // `gpsReceiver` is registered once in `initView`. Unregistering it here throws if it is no
        // longer registered, and that exception is swallowed so `super.onDestroy` still runs.
        try {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver)
            }
        } catch (ex: Exception) {
        }

        super.onDestroy()
    }

    /**
     * Second step of the report flow, where the user picks a reason. Each of the three options
     * shows the progress dialog, closes this dialog and sends the same request with content type
     * "U"; the `contentType` argument is not forwarded.
     */
    fun childReportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(this@LeakersDetailsActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // `window` is non-null for a `Dialog` created on an activity. A transparent background
        // lets the layout draw its own shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.user_child_report_dialog_layout)

        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialogInterface: DialogInterface) {
            }
        })

        // These lookups depend on `setContentView` above. A layout without one of these ids fails
        // the cast and throws when the dialog opens.
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        val violatesTextView = dialog.findViewById<View>(R.id.violatesTextView) as TextView
        val dangerTextView = dialog.findViewById<View>(R.id.dangerTextView) as TextView

        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Progress is shown before the request starts, and the callbacks in `sendReport`
                // hide it when a result arrives.
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "U", reportedId)
            }
        })


        violatesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "U", reportedId)
            }
        })


        dangerTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "U", reportedId)
            }
        })

        dialog.show()

    }

    /**
     * Shows a server message in a custom layout. Because the dialog is not cancelable and only a
     * positive button is added, that button is the only way to close it. Passing null as the
     * inflate root is fine because `AlertDialog` supplies the parent.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = layoutInflater
        val dialoglayout = inflater.inflate(R.layout.layout_custom_dialog, null)

        val logout_title = dialoglayout.findViewById<View>(R.id.messageTextView) as TextView
        logout_title.text = message
        val builder = AlertDialog.Builder(this@LeakersDetailsActivity)
        builder.setView(dialoglayout)
        builder.setCancelable(false)
        builder.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                dialogInterface.dismiss()
            }
        })
        builder.create().show()

    }

    /**
     * Posts the report asynchronously. Retrofit on Android delivers these callbacks on the main
     * thread, which is why they can touch views and show toasts directly.
     */
    fun sendReport(accessToken: String?, contentType: String?, reportedId: String?) {

        RetrofitUtil.retrofit(BASE_URL).SendReport(accessToken, contentType, reportedId)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {

                            try {
                                // `ResponseBody.string()` can be read only once, so the text is
                                // kept in `body` for both the log and the JSON parse. A null body
                                // makes `!!` throw, and the generic catch below absorbs it.
                                val body = response.body()!!.string()

                                Log.e("Response", body)
                                val `object` = JSONObject(body)

                                // `optString` returns an empty string when `status` is missing, so
                                // a body with neither "success" nor "fail" matches no branch and
                                // shows nothing.
                                if (`object`.optString("status") == "success") {

                                    hideProgressDialog()


                                    alertDialogBoxMessage(`object`.optString("message"), getString(R.string.okayStr), getString(R.string.cancelStr))

                                } else if (`object`.optString("status") == "fail") {


                                    try {

                                        val errors = `object`.optJSONArray("errors")
                                        hideProgressDialog()

                                        // Each error becomes its own long toast. For example,
                                        // `errors` of `[{"msg":"a"},{"msg":"b"}]` shows "a" and
                                        // then "b". A missing `errors` array makes
                                        // `errors.length()` throw, which the inner catch absorbs
                                        // after progress was already hidden.
                                        for (i in 0 until errors.length()) {

                                            val msg = errors.optJSONObject(i).optString("msg")

                                            Toast.makeText(this@LeakersDetailsActivity, msg, Toast.LENGTH_LONG).show()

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


                        } else {
                            // A non-2xx reply is shown as its code and reason, for example "404
                            // Not Found".
                            hideProgressDialog()
                            Toast.makeText(this@LeakersDetailsActivity, response.code().toString() + " " + response.message(), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Handles transport failures such as no connection or a timeout. Whatever
                    // `RetrofitError.showErrorMessage` returns is shown through `toString()`, and
                    // any exception while doing so is ignored.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        t.printStackTrace()
                        try {
                            val error = RetrofitError.showErrorMessage(t)

                            Toast.makeText(this@LeakersDetailsActivity, error.toString(), Toast.LENGTH_SHORT).show()
                            hideProgressDialog()

                        } catch (ex: Exception) {

                        }
                    }
                })

    }

    /**
     * First step of the report flow. The shared report layout also has edit and delete rows, which
     * are hidden so that only "report" is offered. Choosing it closes this dialog and opens
     * `childReportAlert` with the same arguments.
     */
    fun reportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(this@LeakersDetailsActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.report_dialog_layout)

        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface) {
            }
        })

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialogInterface: DialogInterface) {
            }
        })

        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        val editTextView = dialog.findViewById<View>(R.id.editTextView) as TextView
        val deleteTextView = dialog.findViewById<View>(R.id.deleteTextView) as TextView

        editTextView.visibility = View.GONE

        deleteTextView.visibility = View.GONE

        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                dialog.dismiss()

                childReportAlert(accessToken, contentType, reportedId)

            }
        })



        dialog.show()

    }

    fun initView() {
        // This is the activity's only registration of `gpsReceiver`, and `onDestroy` undoes it.
        // The filter string is the value of `LocationManager.PROVIDERS_CHANGED_ACTION`, which
        // `onReceive` checks.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))

        leakerName = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_NAME)
        leakerPic = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_PIC)
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_ID)
        // The `!!` asserts that the nullable key constant is set. It throws here if it is not.
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_ID!!)
        leakerFollowStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_FOLLOW_STATUS)

        // Progress is shown first because `otherUserDetails` hides it in its callbacks. The
        // request is asynchronous, so the label set later in this method from the cached state
        // appears first and is overwritten when the reply arrives.
        showProgressDialog()
        otherUserDetails(accessToken(), leakerId)

        val messageLinearLayout = findViewById<View>(R.id.messageLinearLayout) as LinearLayout
        messageLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@LeakersDetailsActivity, ChatLoginActivity::class.java))
            }
        })

        val hamburgerImageView = findViewById<View>(R.id.hamburgerImageView) as ImageView
        hamburgerImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The report flow needs a target id, so a null or empty `leakerId` shows a toast
                // instead of the dialog.
                if (leakerId != null && leakerId!!.isNotEmpty()) {


                    reportAlert(accessToken(), "U", leakerId)


                } else {

                    Toast.makeText(this@LeakersDetailsActivity, "User Id not found.", Toast.LENGTH_LONG).show()
                }

            }
        })


        // Uses Kotlin's null-tolerant, case-insensitive `equals`. "AB12" and "ab12" match, and two
        // null ids also match, so in both cases the follow section is hidden. `INVISIBLE` keeps
        // the section's space in the layout.
        if (leakerId.equals(userId, true)) {

            val followLinearLayout = findViewById<View>(R.id.followLinearLayout) as LinearLayout
            followLinearLayout.visibility = View.INVISIBLE

        }

        val leakerNameAppCompatTextView = findViewById<View>(R.id.leakerNameAppCompatTextView) as AppCompatTextView
        leakerNameAppCompatTextView.text = leakerName


        val profileCircleImageView = findViewById<View>(R.id.profileCircleImageView) as CircleImageView
        // A picture is loaded only when a URL is stored, with a placeholder shown until Glide
        // finishes. Any exception from the load is ignored, leaving the view as laid out.
        if (leakerPic != null && leakerPic!!.isNotEmpty()) {
            try {
                Glide.with(this@LeakersDetailsActivity)
                        .load(leakerPic)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(profileCircleImageView)
            } catch (ex: Exception) {
            }

        }


        // The order in which pages are added fixes positions 0–3 (Leaks, Leakers, Followers,
        // Anchors). `tabIcons`, `setFragment` and the `getTabAt` indexes in `refreshFragment` all
        // rely on this order. The titles must also match the strings compared in the tab listener.
        val adapter = PageAdapter(supportFragmentManager)
        adapter.add(LeakerLeaksFragment(), "Leaks")
        adapter.add(LeakerLeakersFragment(), "Leakers")
        adapter.add(LeakerFollowersFragment(), "Followers")
        adapter.add(LeakerAnchorFragment(), "Anchors")
        val viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        viewPager.adapter = adapter
        val tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        // `setupWithViewPager` creates one tab per adapter page, titled from the adapter. Calling
        // it again below rebuilds the tabs, which is why the icons are set only after the last
        // call.
        tabLayout.setupWithViewPager(findViewById<View>(R.id.view_pager) as ViewPager)
        (findViewById<View>(R.id.view_pager) as ViewPager).offscreenPageLimit = 1

        (findViewById<View>(R.id.view_pager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


        val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
        if (tabLayout2 != null) {
            tabLayout2.setupWithViewPager(findViewById<View>(R.id.view_pager) as ViewPager)
        }


        // Icons are matched to tabs by index. With four pages, `tabIcons[i]` stays in range; a
        // fifth page without a fifth icon would throw `ArrayIndexOutOfBoundsException`.
        val tabIcons = intArrayOf(R.drawable.ic_leaks_white, R.drawable.ic_leakers_white, R.drawable.ic_followers_white,
                R.drawable.ic_anchors_white)


        val tabLayout1 = findViewById<TabLayout>(R.id.tabs)
        if (tabLayout1 != null) {
            for (i in 0 until tabLayout1.tabCount) {
                tabLayout1.getTabAt(i)?.setIcon(tabIcons[i])
            }

            for (i in 0 until tabLayout1.tabCount) {
                // This walks the view tree `TabLayout` builds: child 0 is the strip holding the
                // tab views, and in each tab view child 1 is the title text, after the icon. A
                // different tree makes these casts throw.
                val tabL = tabLayout1.getChildAt(0) as LinearLayout
                val tabLayoutChild = tabL.getChildAt(i) as LinearLayout
                val tabTextView = tabLayoutChild.getChildAt(1) as TextView
                tabTextView.isAllCaps = false
            }

        }

        val tabLayout5 = findViewById<TabLayout>(R.id.tabs)
        if (tabLayout5 != null) {
            val pager = findViewById<ViewPager>(R.id.view_pager)
            // Extending `ViewPagerOnTabSelectedListener` and calling `super` keeps tab taps moving
            // the pager; the overrides add icon and flag handling on top.
            tabLayout5.setOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(pager) {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    super.onTabSelected(tab)
                    val tabLayout = findViewById<TabLayout>(R.id.tabs)
                    if (tabLayout != null) {
                        // Both text colours are white, so selected and unselected titles look the
                        // same.
                        tabLayout.setTabTextColors(Color.WHITE, resources.getColor(android.R.color.white))
                    }
                    // Tabs are identified by their title text from the adapter. Each branch sets
                    // the same white icon and records the title in `tabSelectedFlag`.
                    if (tab.text == "Leaks") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
                        tabSelectedFlag = "Leaks"
                    } else if (tab.text == "Leakers") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                        tabSelectedFlag = "Leakers"
                    } else if (tab.text == "Followers") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                        tabSelectedFlag = "Followers"
                    } else if (tab.text == "Anchors") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
                        tabSelectedFlag = "Anchors"
                    }
                }

                // `TabLayout` reports the tab being left before the tab being chosen, so the flag
                // ends on the new tab. For example, moving from Leaks to Followers first sets
                // "Leaks", then `onTabSelected` sets "Followers".
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    super.onTabUnselected(tab)
                    if (tab.text == "Leaks") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
                        tabSelectedFlag = "Leaks"
                    } else if (tab.text == "Leakers") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                        tabSelectedFlag = "Leakers"
                    } else if (tab.text == "Followers") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                        tabSelectedFlag = "Followers"
                    } else if (tab.text == "Anchors") {
                        tab.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
                        tabSelectedFlag = "Anchors"
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    super.onTabReselected(tab)
                }
            })
        }

        val backImageView = findViewById<View>(R.id.backImageView) as ImageView
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        val backTextView = findViewById<View>(R.id.backTextView) as TextView
        backTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // The label starts from the cached state. Any value other than "true" or "false" (case
        // ignored), including null, leaves the label as laid out.
        if (leakerFollowStatus.equals("true", true)) {
            var followUnfollowTextView = findViewById<TextView>(R.id.followUnfollowTextView)
            if (followUnfollowTextView != null) {
                followUnfollowTextView.text = "Following"
            }
        } else if (leakerFollowStatus.equals("false", true)) {
            var followUnfollowTextView = findViewById<TextView>(R.id.followUnfollowTextView)
            if (followUnfollowTextView != null) {
                followUnfollowTextView.text = "Follow"
            }
        }

        val followFollowingLinearLayout = findViewById<View>(R.id.followFollowingLinearLayout) as LinearLayout
        followFollowingLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The preference is re-read on each tap because it holds the latest value written
                // by `followUnfollow` or `otherUserDetails`.
                leakerFollowStatus = SharedPreferenceHelper.getStringFromSharedPrefernce(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_FOLLOW_STATUS)

                showProgressDialog()

                // The request asks for the opposite of the cached state: stored "true" sends
                // "false" (unfollow), and stored "false" sends "true". For any other stored value,
                // no request is sent.
                if (leakerFollowStatus.equals("true", true)) {

                    followUnfollow(accessToken(), leakerId, "false", findViewById<View>(R.id.followUnfollowTextView) as TextView)

                } else if (leakerFollowStatus.equals("false", true)) {

                    followUnfollow(accessToken(), leakerId, "true", findViewById<View>(R.id.followUnfollowTextView) as TextView)

                }
            }
        })
    }

    /**
     * Puts a new adapter with new fragment instances on the pager, re-links the tabs and sets the
     * off-screen limit. The pager is looked up again by id. An `IllegalStateException` raised here
     * is swallowed; other exceptions propagate to the caller.
     */
    fun setupViewPager(viewPager: ViewPager) {

        try {
            val adapter = PageAdapter(supportFragmentManager)


            adapter.add(LeakerLeaksFragment(), "Leaks")

            adapter.add(LeakerLeakersFragment(), "Leakers")

            adapter.add(LeakerFollowersFragment(), "Followers")

            adapter.add(LeakerAnchorFragment(), "Anchors")

            val viewPager = findViewById<View>(R.id.view_pager) as ViewPager
            viewPager.adapter = adapter


            val tabLayout = findViewById<View>(R.id.tabs) as TabLayout
            tabLayout.setupWithViewPager(findViewById<View>(R.id.view_pager) as ViewPager)
            (findViewById<View>(R.id.view_pager) as ViewPager).offscreenPageLimit = 1

            (findViewById<View>(R.id.view_pager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        } catch (ex: java.lang.IllegalStateException) {

        } finally {

        }
    }

    /**
     * Called after a follow change succeeds. When a tab has been recorded, it rebuilds the pager
     * with new fragments and moves back to that tab. Because `setupWithViewPager` recreates the
     * tabs without icons, icons are set again after each rebuild.
     */
    fun refreshFragment() {
        try {
            val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
            if (tabLayout2 != null) {
                tabLayout2.setupWithViewPager(findViewById<View>(R.id.view_pager) as ViewPager)
            }

            val tabIcons = intArrayOf(R.drawable.ic_leaks_white, R.drawable.ic_leakers_white, R.drawable.ic_followers_white,
                    R.drawable.ic_anchors_white)

            val tabLayout1 = findViewById<TabLayout>(R.id.tabs)
            if (tabLayout1 != null) {
                for (i in 0 until tabLayout1.tabCount) {
                    tabLayout1.getTabAt(i)?.setIcon(tabIcons[i])
                }

                for (i in 0 until tabLayout1.tabCount) {
                    val tabL = tabLayout1.getChildAt(0) as LinearLayout
                    val tabLayoutChild = tabL.getChildAt(i) as LinearLayout
                    val tabTextView = tabLayoutChild.getChildAt(1) as TextView
                    tabTextView.isAllCaps = false
                }

            }



            // A null flag means no tab has been touched, so the pager is rebuilt, left on its
            // first page, and only tab 0 gets its icon back.
            if (tabSelectedFlag == null) {

                setupViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout = findViewById<TabLayout>(R.id.tabs)
                tabLayout?.setupWithViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
                tabLayout2?.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))


            } else if (tabSelectedFlag.equals("Leaks", false)) {

                setupViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
                tabLayout2?.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))

                setFragment("Leaks")

                val tabLayout21 = findViewById<TabLayout>(R.id.tabs)
                tabLayout21?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))

                val tabLayout22 = findViewById<TabLayout>(R.id.tabs)
                tabLayout22?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))

                val tabLayout23 = findViewById<TabLayout>(R.id.tabs)
                tabLayout23?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))

            } else if (tabSelectedFlag.equals("Leakers", false)) {

                setupViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
                tabLayout2?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))

                setFragment("Leakers")

                val tabLayout21 = findViewById<TabLayout>(R.id.tabs)
                tabLayout21?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))

                val tabLayout22 = findViewById<TabLayout>(R.id.tabs)
                tabLayout22?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))


            } else if (tabSelectedFlag.equals("Followers", false)) {

                setupViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
                tabLayout2?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))

                setFragment("Followers")

                val tabLayout21 = findViewById<TabLayout>(R.id.tabs)
                tabLayout21?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))

                val tabLayout22 = findViewById<TabLayout>(R.id.tabs)
                tabLayout22?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))


            } else if (tabSelectedFlag.equals("Anchors", false)) {

                setupViewPager(findViewById<View>(R.id.view_pager) as ViewPager)

                val tabLayout2 = findViewById<TabLayout>(R.id.tabs)
                tabLayout2?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))

                setFragment("Anchors")

                val tabLayout21 = findViewById<TabLayout>(R.id.tabs)
                tabLayout21?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))

                val tabLayout22 = findViewById<TabLayout>(R.id.tabs)
                tabLayout22?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))


            }

        } catch (ex: java.lang.IllegalStateException) {

        } finally {

        }
    }

    /**
     * Maps a tab title to its pager position: Leaks 0, Leakers 1, Followers 2, Anchors 3. The
     * titles are matched case-sensitively, and an unknown name leaves the current page unchanged.
     */
    fun setFragment(fragmenName: String) {


        if (fragmenName.equals("Leaks")) {

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager?.currentItem = 0

        } else if (fragmenName.equals("Leakers")) {

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager?.currentItem = 1

        } else if (fragmenName.equals("Followers")) {

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager?.currentItem = 2

        } else if (fragmenName.equals("Anchors")) {

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager?.currentItem = 3

        }
    }

    override fun onBackPressed() {
        // Closes the screen directly instead of calling `super.onBackPressed`.
        finish()
    }

    /**
     * Sends the requested follow state ("true" to follow, "false" to unfollow) for `followeeId`.
     * On success, the label and the cached preference are set from the requested value rather than
     * from anything in the reply. Then the pager is rebuilt and the change is broadcast.
     */
    fun followUnfollow(accessToken: String?, followeeId: String?, followStatus: String?, followUnfollowTextView: TextView) {
        RetrofitUtil.retrofit(BASE_URL).FollowUnfollow(accessToken, followeeId, followStatus)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {

                            try {
                                val body = response.body()!!.string()

                                Log.e("Response", body)
                                val `object` = JSONObject(body)

                                if (`object`.optString("status") == "success") {

                                    hideProgressDialog()

                                    // The comparison is case-sensitive, so only exactly "true"
                                    // shows "Following". Any other value, such as "TRUE", takes
                                    // the else branch and stores "false".
                                    if (followStatus.equals("true", false)) {
                                        if (followUnfollowTextView != null) {
                                            followUnfollowTextView.text = "Following"
                                        }
                                        SharedPreferenceHelper.addStringInSharedPreference(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_FOLLOW_STATUS, "true")

                                    } else {

                                        if (followUnfollowTextView != null) {
                                            followUnfollowTextView.text = "Follow"
                                        }
                                        SharedPreferenceHelper.addStringInSharedPreference(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_FOLLOW_STATUS, "false")
                                    }


                                    // The preference is already written at this point, so the next
                                    // follow tap reads the new state.
                                    refreshFragment()


                                    // Announces the change through `LocalBroadcastManager`. Only
                                    // receivers registered locally for the
                                    // "follow-unfollow-action" action get it.
                                    val intent = Intent("follow-unfollow-action")
                                    intent.action = "follow-unfollow-action"
                                    intent.putExtra("follow-unfollow", "follow-unfollow")
                                    LocalBroadcastManager.getInstance(this@LeakersDetailsActivity).sendBroadcast(intent)

                                } else if (`object`.optString("status") == "fail") {


                                    try {

                                        val errors = `object`.optJSONArray("errors")

                                        // A missing `errors` array makes `errors.length()` throw,
                                        // which the inner catch absorbs.
                                        for (i in 0 until errors.length()) {

                                            val msg = errors.optJSONObject(i).optString("msg")

                                            Toast.makeText(this@LeakersDetailsActivity, msg, Toast.LENGTH_LONG).show()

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


                        } else {
                            hideProgressDialog()
                            Toast.makeText(this@LeakersDetailsActivity, response.code().toString() + " " + response.message(), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            val error = RetrofitError.showErrorMessage(t)

                            Toast.makeText(this@LeakersDetailsActivity, error.toString(), Toast.LENGTH_SHORT).show()
                            hideProgressDialog()


                        } catch (ex: Exception) {

                        }
                    }
                })

    }

    /**
     * Fetches the profile with this id; the `userId` parameter hides the field of the same name.
     * On "success", the reply's `user.followingStatus` sets the label and becomes the cached state
     * that the follow click reads.
     */
    fun otherUserDetails(accessToken: String?, userId: String?) {

        RetrofitUtil.retrofit(BASE_URL).OtherUserDetails(accessToken, userId)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                        if (response.isSuccessful) {

                            try {
                                val body = response.body()!!.string()

                                Log.e("Response", body)
                                val `object` = JSONObject(body)

                                if (`object`.optString("status") == "success") {

                                    hideProgressDialog()
                                    // A reply without a `user` object makes `optJSONObject` return
                                    // null and this call throw. The outer catch absorbs it after
                                    // progress was already hidden.
                                    var followStatus = `object`.optJSONObject("user").optString("followingStatus")


                                    // Case is ignored here. For example, "False" shows "Follow",
                                    // and a value other than true or false leaves the label
                                    // unchanged.
                                    if (followStatus.equals("true", true)) {
                                        var followUnfollowTextView = findViewById<TextView>(R.id.followUnfollowTextView)
                                        if (followUnfollowTextView != null) {
                                            followUnfollowTextView.text = "Following"
                                        }
                                    } else if (followStatus.equals("false", true)) {
                                        var followUnfollowTextView = findViewById<TextView>(R.id.followUnfollowTextView)
                                        if (followUnfollowTextView != null) {
                                            followUnfollowTextView.text = "Follow"
                                        }
                                    }
                                    // The server's value is stored as it came, even when it is
                                    // neither "true" nor "false". In that case the next follow tap
                                    // sends no request.
                                    SharedPreferenceHelper.addStringInSharedPreference(this@LeakersDetailsActivity, LEAKERS_DETAILS_SHARE, LEAKER_FOLLOW_STATUS, followStatus)



                                } else if (`object`.optString("status") == "fail") {

                                    try {


                                        hideProgressDialog()
                                        // A missing `errors` array makes the loop throw, and the
                                        // inner catch absorbs it after progress was already hidden
                                        // above.
                                        val errors = `object`.optJSONArray("errors")

                                        for (i in 0 until errors.length()) {

                                            val msg = errors.optJSONObject(i).optString("msg")

                                            Toast.makeText(this@LeakersDetailsActivity, msg, Toast.LENGTH_LONG).show()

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


                        } else {
                            hideProgressDialog()
                            Toast.makeText(this@LeakersDetailsActivity, response.code().toString() + " " + response.message(), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        // Transport failures land here. Progress is hidden before the toast, and
                        // any exception while building the message is ignored.
                        t.printStackTrace()
                        try {
                            val error = RetrofitError.showErrorMessage(t)

                            hideProgressDialog()
                            Toast.makeText(this@LeakersDetailsActivity, error.toString(), Toast.LENGTH_SHORT).show()


                        } catch (ex: Exception) {

                        }
                    }
                })

    }
}
