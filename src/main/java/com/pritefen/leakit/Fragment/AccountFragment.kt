/*
 * Shows the signed-in user's account screen and its profile-photo, deactivation and post actions.
 * onCreateView reads the stored login details (token, name, gender, picture link, birth date,
 * location) from shared preferences, fills the header and sets a click listener on each row.
 * animateFAB toggles a small button menu that leads either to the image cropper or to a
 * confirmation dialog. The cropper's result returns through onActivityResult and is uploaded by
 * uploadProfilePhoto, while the dialogs call removeProfilePic or deactiveAccount; each of these
 * Retrofit calls shows the shared ProgressDialog first and hides it from its callback. A broadcast
 * receiver for GPS provider changes works with gpsOnOffFlag so that a post screen opens once GPS
 * is switched on after the post button found it off.
 */
package com.pritefen.leakit.Fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gun0912.tedpermission.PermissionListener
import com.pritefen.leakit.R
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Activity.FollowersActivity
import com.pritefen.leakit.Activity.HubPostActivity
import com.pritefen.leakit.Activity.HubsActivity
import com.pritefen.leakit.Activity.LeaksActivity
import com.pritefen.leakit.Activity.MyLeakersActivity
import com.pritefen.leakit.Activity.PostActivity
import com.pritefen.leakit.Activity.ProfilePreviewActivity
import com.pritefen.leakit.Activity.ShowAllAnchorsActivity
import com.pritefen.leakit.Activity.SocialMediaActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.LOGIN_SHARE_USER_PIC
import com.pritefen.leakit.Constants.Constant.SHARE_LOGIN_DETAILS
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SharedPreferenceHelper.getStringFromSharedPrefernce
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the EasyPermissions callbacks, but the storage permission needed before cropping is
 * requested with requestPermissions and resolved in onRequestPermissionsResult.
 */
class AccountFragment : Fragment(), EasyPermissions.PermissionCallbacks {
    private var act: Activity? = null
    private var profileCircleImageView: CircleImageView? = null

    private var editFloatingActionButton: FloatingActionButton? = null
    private var deleteFloatingActionButton: FloatingActionButton? = null
    private var chooseImageView: ImageView? = null
    /**
     * Created on first use by showProgressDialog and then reused; hideProgressDialog only
     * dismisses it, so the same instance is shown again for each later request.
     */
    var mProgressDialog: ProgressDialog? = null

    private var progressBar: ProgressBar? = null

    //Variables of Strings

    private var userPic: String? = null//user profile picture link
    private var userName: String? = null//user name
    private var userDob: String? = null//user date of birth
    private var userGender: String? = null//user gender value

    /**
     * Comma-separated location string read from preferences; onCreateView shows only its last
     * three parts when it has exactly five.
     */
    private var userLocation: String? = null

    //variable of Cropimage library
    private var mCropImageUri: Uri? = null

    /**
     * Local file of the last cropped image, built from the crop result URI and passed to
     * uploadProfilePhoto.
     */
    private var fileF: File? = null

    //access token sent with the api calls
    private var accessToken: String? = null

    private var postFAB: FloatingActionButton? = null
    /**
     * Set to true when the post button sends the user to the GPS screen; gpsReceiver clears it and
     * opens PostActivity once GPS is on, and onDestroy and onDestroyView reset it.
     */
    private var gpsOnOffFlag: Boolean = false
    //fab animation
    private var isFabOpen: Boolean = false

    /**
     * These animations are loaded in onCreateView and played by animateFAB, so the menu can only
     * animate after the view has been created.
     */
    private var fab_open: Animation? = null
    private var fab_close: Animation? = null

    private var rotate_forward: Animation? = null
    private var rotate_backward: Animation? = null

    private var deactiveLinearLayout: LinearLayout? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        act = activity
    }

    /**
     * The preference reads come before the address, birth date, picture and name setup below,
     * because all of those read the fields filled here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account, container, false)
        val linkSocialCardView = view.findViewById<CardView>(R.id.linkSocialCardView)
        val profilePreviewLayout = view.findViewById<LinearLayout>(R.id.profilePreviewLayout)
        val leaksLinearLayout = view.findViewById<LinearLayout>(R.id.leaksLinearLayout)
        val hubsLinearLayout = view.findViewById<LinearLayout>(R.id.hubsLinearLayout)
        val leakersLinearLayout = view.findViewById<LinearLayout>(R.id.leakersLinearLayout)
        val followersLinearLayout = view.findViewById<LinearLayout>(R.id.followersLinearLayout)
        val anchorsLinearLayout = view.findViewById<LinearLayout>(R.id.anchorsLinearLayout)
        deactiveLinearLayout = view.findViewById<LinearLayout>(R.id.deactiveLinearLayout)

        profileCircleImageView = view.findViewById<CircleImageView>(R.id.profileCircleImageView)
        postFAB = view.findViewById<FloatingActionButton>(R.id.postFAB)

        chooseImageView = view.findViewById<ImageView>(R.id.chooseImageView)

        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)

        val addressAppCompatTextView = view.findViewById<AppCompatTextView>(R.id.addressAppCompatTextView)

        val dobAppCompatTextView = view.findViewById<AppCompatTextView>(R.id.dobAppCompatTextView)

        editFloatingActionButton = view.findViewById<FloatingActionButton>(R.id.cameraFloatingActionButton)
        deleteFloatingActionButton = view.findViewById(R.id.deleteFloatingActionButton)

        val profileNameAppCompatTextView = view.findViewById<AppCompatTextView>(R.id.profileNameAppCompatTextView)

        // Each row listener starts its screen from the fragment; some also finish the host
        // activity, as marked below.
        anchorsLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //Intent to show all anchor activity
                val intent = Intent(activity, ShowAllAnchorsActivity::class.java)
                startActivity(intent)
            }
        })
        leakersLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, MyLeakersActivity::class.java)
                startActivity(intent)
            }
        })

        // The confirmation dialog opened here calls deactiveAccount with the stored token when the
        // user accepts.
        deactiveLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deactiveAlertDialogBoxMsg(activity?.getString(R.string.deactiveAccountAlertMsgStr)!!, activity?.getString(R.string.yesStr)!!, activity?.getString(R.string.noStr)!!)
            }

        })
        //animation for fab
        fab_open = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fab_open)
        fab_close = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fab_close)
        rotate_forward = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.rotate_forward)
        rotate_backward = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.rotate_backward)



        //	Here we are using sharedpreference to retrieve user data
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        // All user fields come from the same login preference file; removeProfilePic and
        // uploadProfilePhoto later rewrite the picture entry, and animateFAB reads it again.
        userName = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_NAME!!)
        userGender = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_GENDER!!)
        userPic = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_PIC!!)
        userDob = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_DOB!!)
        userLocation = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_LOCATION!!)

        //To split location
        val items = userLocation?.split(",")
        // Copies the split parts into a list; a null location leaves the list empty, so the else
        // branch below shows the raw value.
        val locationList = ArrayList<String>()
        //to add the elements of items to locationList
        if (items != null) {
            for (i in items.indices) {
                locationList.add(items[i])
            }
        }
        // With exactly five comma parts, only parts 2 to 4 are joined back: for example
        // "a,b,c,d,e" is shown as "c,d,e". Any other count shows the stored string unchanged.
        try {
            if (locationList.size == 5) {
                addressAppCompatTextView.setText(locationList.get(2) + "," + locationList.get(3) + "," + locationList.get(4))
            } else {
                addressAppCompatTextView.setText(userLocation)
            }
        } catch (e: Exception) {

        }
        // The stored birth date is read as dd/MM/yyyy: in an English locale "05/03/1990" is shown
        // as "Mar 5, 1990, Male" when the gender is "Male". Text in another format makes parse
        // throw ParseException, which is not caught here.
        if (userDob != null) {
            if (userDob!!.length > 0) {
                val fdate = SimpleDateFormat("dd/MM/yyyy").parse(userDob)
                dobAppCompatTextView.setText(SimpleDateFormat("MMM d, yyyy").format(fdate) + ", " + userGender)
            }
        }

        // Opens SocialMediaActivity and finishes the host activity as well.
        linkSocialCardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, SocialMediaActivity::class.java)
                startActivity(intent)
                activity!!.finish()
            }

        })

        // Opens LeaksActivity using the host activity's base context.
        leaksLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(activity!!.baseContext, LeaksActivity::class.java))
            }

        })

        hubsLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, HubsActivity::class.java)
                startActivity(intent)
            }

        })

        // Opens ProfilePreviewActivity and, like the social card, finishes the host activity.
        profilePreviewLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, ProfilePreviewActivity::class.java)
                startActivity(intent)
                activity!!.finish()
            }

        })
        //to show the user image by using glide
        if (userPic != null && userPic!!.length > 0) {
            // A stored picture link is loaded by Glide as a bitmap. Both listener methods only
            // hide the progress bar and return false, so Glide still handles the result itself: it
            // sets the image on success and applies its normal failure handling otherwise. Glide
            // setup errors of the two caught types are ignored.
            try {
                Glide.with(activity!!).asBitmap()
                        .load(userPic).placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                if (progressBar != null)
                                    progressBar!!.visibility = View.INVISIBLE
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (progressBar != null)
                                    progressBar!!.visibility = View.INVISIBLE
                                return false
                            }
                        }).into(profileCircleImageView!!)
            } catch (e: IllegalArgumentException) {

            } catch (e: NullPointerException) {

            }
        } else {
            // With no picture link, a default drawable is chosen by the exact gender strings
            // "Male" or "Female". Any other value leaves the image view and the progress bar as
            // they are.
            if (userGender == "Male") {
                Glide.with(activity!!)
                        .load(R.drawable.ic_user_men)
                        .placeholder(R.drawable.ic_user_men)
                        .into(profileCircleImageView!!)
                if (progressBar != null)
                    progressBar!!.visibility = View.INVISIBLE
            } else if (userGender == "Female") {
                Glide.with(activity!!)
                        .load(R.drawable.ic_user_women)
                        .placeholder(R.drawable.ic_user_women)
                        .into(profileCircleImageView!!)
                if (progressBar != null)
                    progressBar!!.visibility = View.INVISIBLE
            }
        }
        //Set the user name after geting value from sharedpreference
        profileNameAppCompatTextView.setText(userName)
        //camera fab toggles the fab menu and opens the image cropper
        editFloatingActionButton?.setOnClickListener(object : View.OnClickListener {
            // Toggles the menu first, then starts the cropper with this fragment as the caller, so
            // the crop result comes back to this fragment's onActivityResult.
            override fun onClick(p0: View?) {
                animateFAB()
                if (context != null) {
                    CropImage.activity().start(context!!, this@AccountFragment);
                }
            }
        })
        // The choose image only opens or closes the button menu.
        chooseImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                animateFAB()
            }

        })

        deleteFloatingActionButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                animateFAB()
                // Toggles the menu and asks for confirmation; removeProfilePic runs only from the
                // dialog's positive button.
                alertDialogBoxMsg(activity?.getString(R.string.deleteProfilePicAlertMsgStr)!!, activity?.getString(R.string.yesStr)!!, activity?.getString(R.string.noStr)!!)
            }

        })
        //to listen for gps provider changes
        activity?.registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        //post fab opens the post screen, or the gps screen when gps is off
        postFAB?.setOnClickListener(object : View.OnClickListener {
            // GPS state is checked at click time, not cached from the receiver.
            override fun onClick(p0: View?) {

                val manager = activity!!.baseContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsOnOffFlag = false
                    // The hub check-in flag counts as set only when it equals "true", ignoring
                    // case; null or any other value selects PostActivity.
                    val checkHubCheckInOut: Boolean = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT!!).equals("true", ignoreCase = true)
                    if (checkHubCheckInOut) {
                        val i = Intent(activity?.baseContext, HubPostActivity::class.java)
                        startActivity(i)
                    } else {
                        val i = Intent(activity?.baseContext, PostActivity::class.java)
                        startActivity(i)
                    }
                } else {
                    // With GPS off, the GPS screen opens and the flag is set. gpsReceiver later
                    // opens PostActivity without the hub check-in test.
                    startActivity(Intent(activity!!.baseContext, GpsOnOff::class.java))
                    gpsOnOffFlag = true
                }
            }
        })

        // Opens FollowersActivity using the host activity's base context.
        followersLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(activity!!.baseContext, FollowersActivity::class.java))
            }

        })
        return view
    }

    /**
     * Toggles the camera/delete menu. The choose image rotates, the camera button plays its open
     * or close animation, and both buttons become clickable only while the menu is open. The
     * delete button animates only when a picture link is stored; the link is read again from
     * preferences on each call, so an upload or removal made after onCreateView is taken into
     * account.
     */
    fun animateFAB() {
        //	Here we are retrieving user profile pic from shared preference
        userPic = getStringFromSharedPrefernce(activity, SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_PIC!!)
        if (isFabOpen) {

            chooseImageView?.startAnimation(rotate_backward)
            editFloatingActionButton?.startAnimation(fab_close)
            deleteFloatingActionButton?.isClickable = false
            editFloatingActionButton?.isClickable = false
            isFabOpen = false
            Log.d("Orin", "close")
            // With no stored picture link the delete button gets no close animation, matching the
            // open branch below, where it gets no open animation either.
            if (userPic != null && userPic!!.length > 0) {
                deleteFloatingActionButton?.startAnimation(fab_close)
            }

        } else {

            chooseImageView?.startAnimation(rotate_forward)
            editFloatingActionButton?.startAnimation(fab_open)
            deleteFloatingActionButton?.isClickable = true
            editFloatingActionButton?.isClickable = true
            isFabOpen = true
            Log.d("Orin", "open")

            if (userPic != null && userPic!!.length > 0) {
                deleteFloatingActionButton?.startAnimation(fab_open)
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, built from the custom dialog layout. The negative
     * button only closes it; the positive button shows the progress dialog and starts
     * removeProfilePic.
     */
    protected fun alertDialogBoxMsg(message: String, positiveMsg: String, negativeMsg: String) {
        val alertLayout = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val alert_message = alertLayout!!.findViewById<TextView>(R.id.messageTextView)
        alert_message.text = message
        // Without a context no dialog is built, so nothing happens on the click.
        if (context != null) {
            val alert = AlertDialog.Builder(context!!)
            alert.setView(alertLayout)
            alert.setCancelable(false)


            //creating a negative button to cancel
            alert.setNegativeButton(negativeMsg) { dialog, which ->

            }
            //making the alert to positive
            alert.setPositiveButton(positiveMsg) { dialog, which ->
                showProgressDialog()
                try {
                    // With a null token no request is sent.
                    if (accessToken != null)
                        removeProfilePic(accessToken!!)
                } catch (e: Exception) {

                }
            }
            val dialog = alert.create()
            //displaying the alert
            dialog.show()
        }
    }

    /**
     * Uses the same confirmation flow as alertDialogBoxMsg, but the positive button calls
     * deactiveAccount.
     */
    protected fun deactiveAlertDialogBoxMsg(message: String, positiveMsg: String, negativeMsg: String) {
        val alertLayout = layoutInflater?.inflate(R.layout.layout_custom_dialog, null)
        val alert_message = alertLayout!!.findViewById<TextView>(R.id.messageTextView)
        alert_message.text = message
        if (context != null) {
            val alert = AlertDialog.Builder(context!!)
            alert.setView(alertLayout)
            alert.setCancelable(false)

            //creating a negative button to cancel
            alert.setNegativeButton(negativeMsg) { dialog, which ->

            }
            //making the alert to positive
            alert.setPositiveButton(positiveMsg) { dialog, which ->
                showProgressDialog()
                try {
                    if (accessToken != null)
                        deactiveAccount(accessToken!!)
                } catch (e: Exception) {

                }
            }
            val dialog = alert.create()
            //displaying the alert
            dialog.show()
        }
    }

    //Removes the profile picture on the server and resets the stored picture link
    @Throws(NullPointerException::class, JSONException::class, Exception::class)
    fun removeProfilePic(accessToken: String) {
        // The result arrives asynchronously. The progress dialog is hidden as soon as any
        // response or failure arrives.
        val restInterface = RetrofitUtil.retrofit(BASE_URL)
        val call = restInterface.RemoveProfilePicture(accessToken)

        // Retrofit runs enqueue callbacks on the Android main thread, so the dialog, toast and
        // Glide calls inside them touch views directly.
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is dismissed before the response is inspected, so a non-2xx reply
                // ends here with no message.
                hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        // body()!! throws NullPointerException on an empty body; the outer handler
                        // catches it and only prints it.
                        val str = response.body()!!.string()
                        Log.e("Remove profile pic: ", str)
                        val `object` = JSONObject(str)
                        // Only the status strings "success" and "fail" are handled. Any other
                        // value does nothing.
                        val isStatus = `object`.optString("status") == "success"
                        // On success the stored link is cleared first, then other screens are
                        // notified, then the gender default image is shown as in onCreateView.
                        // Because the link is now empty, animateFAB stops animating the delete
                        // button.
                        if (isStatus) {
                            //	Here we are changing user profile pic to empty string in sharedpreference
                            SharedPreferenceHelper.addStringInSharedPreference(context, SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_PIC, "")
                            if (context != null) {
                                // Receivers registered with LocalBroadcastManager for the
                                // "local_profile_photo" action get this intent within the same
                                // process.
                                val photoIntent = Intent("local_profile_photo")
                                photoIntent.putExtra("profile_photo", "profile_photo")
                                LocalBroadcastManager.getInstance(context!!).sendBroadcast(photoIntent)
                            }
                            //Here we are checking the user gender
                            if (userGender == "Male") {
                                //Using Glide library to display the default user image
                                Glide.with(activity!!)
                                        .load(R.drawable.ic_user_men)
                                        .placeholder(R.drawable.ic_user_men)
                                        .into(profileCircleImageView!!)
                                if (progressBar != null)
                                    progressBar!!.visibility = View.INVISIBLE

                            } else if (userGender == "Female") {
                                //Using Glide library to display the default user image
                                Glide.with(activity!!)
                                        .load(R.drawable.ic_user_women)
                                        .placeholder(R.drawable.ic_user_women)
                                        .into(profileCircleImageView!!)
                                if (progressBar != null)
                                    progressBar!!.visibility = View.INVISIBLE
                            }
                            // The dialog was already dismissed at the top of onResponse; the
                            // isShowing check in hideProgressDialog makes this second call do
                            // nothing.
                            hideProgressDialog()
                        } else if (`object`.optString("status") == "fail") {
                            try {
                                // Each entry of "errors" is read as an object with a "msg" string,
                                // and each message gets its own long toast, so three errors queue
                                // three toasts. If "errors" is missing, optJSONArray returns null
                                // and length() throws NullPointerException, which the outer
                                // handler catches.
                                val coreJSONArray = `object`.optJSONArray("errors")
                                val jsonSize = coreJSONArray.length()
                                // For an empty array the range 0..-1 is empty and no toast is
                                // shown.
                                for (i in 0..jsonSize - 1) {
                                    val jsonmsg = coreJSONArray.optJSONObject(i)
                                    val msg = jsonmsg.optString("msg")
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The error text from RetrofitError.showErrorMessage is only logged here, while
            // uploadProfilePhoto shows the same text in a toast.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    //		   Here we handle the error
                    Log.d("failed", RetrofitError.showErrorMessage(t))
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    //Deactivates the account on the server and clears the stored preferences
    @Throws(NullPointerException::class, JSONException::class, Exception::class)
    fun deactiveAccount(accessToken: String) {
        val restInterface = RetrofitUtil.retrofit(BASE_URL)
        // The request carries only the access token; the server reply decides which branch below
        // runs.
        val call = restInterface.DeactiveAccount(accessToken)

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // As in removeProfilePic, the dialog is hidden before the status is read.
                hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        val str = response.body()!!.string()
                        Log.e("Deactive account: ", str)
                        val `object` = JSONObject(str)
                        val isStatus = `object`.optString("status") == "success"
                        // On success every activity in the task is finished, the login screen is
                        // started from this fragment, and the stored preferences are deleted
                        // afterwards, so the token and user fields are gone before the next login.
                        if (isStatus) {
                            activity?.finishAffinity()
                            val intent = Intent(activity, LoginActivity::class.java)
                            startActivity(intent)
                            activity?.finish()
                            //	Here we are clearing all data in sharedpreference
                            if (context != null)
                                // The preferences are cleared only while the fragment still has a
                                // context.
                                SharedPreferenceHelper.deleteAllSharedPreference(context!!)
                            hideProgressDialog()
                        } else if (`object`.optString("status") == "fail") {
                            try {

                                // Same error handling as in removeProfilePic: one long toast per
                                // "msg" entry.
                                val coreJSONArray = `object`.optJSONArray("errors")
                                val jsonSize = coreJSONArray.length()

                                for (i in 0..jsonSize - 1) {
                                    val jsonmsg = coreJSONArray.optJSONObject(i)
                                    val msg = jsonmsg.optString("msg")
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    //		   Here we handle the error
                    Log.d("failed", RetrofitError.showErrorMessage(t))
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Registered for LocationManager.PROVIDERS_CHANGED_ACTION. It acts only when GPS is on and
     * gpsOnOffFlag is set.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val locationManager = context.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
            //it will check gps is enable or not
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //if flag is true then it will go on post activity
                if (gpsOnOffFlag) {
                    // Clearing the flag before starting the activity means further provider
                    // broadcasts, which can arrive several times per switch, open PostActivity
                    // just once.
                    gpsOnOffFlag = false
                    val i = Intent(activity!!.baseContext, PostActivity::class.java)
                    startActivity(i)
                }
            }

        }

    }

    /**
     * Registers gpsReceiver with the host activity on each resume. The unregister calls in
     * onDestroyView and onDestroy are wrapped in try because Context.unregisterReceiver throws
     * IllegalArgumentException when the receiver is already removed.
     */
    override fun onResume() {
        super.onResume()
        activity?.registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onPause() {
        super.onPause()
    }

    //this function is used to set the user profile image using gallary and camera
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the picker chooser's result. If reading the picked URI needs storage permission,
        // the URI is kept in mCropImageUri and permission is requested with code 0;
        // onRequestPermissionsResult then resumes cropping. Otherwise cropping starts at once.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(activity!!, data);
            // For API >= 23 reading the picked URI may need the external storage permission
            if (CropImage.isReadExternalStoragePermissionsRequired(activity!!, imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;

                // The runtime permission request is made only on API level 23 and above.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0);
                }

            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }
        // Request code 203 is handled as the cropper's result; getActivityResult reads the
        // library's result object from the returned intent.
        if (requestCode == 203) {//result of image crop started form start activity of crop image
            val result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = CropImage.getPickImageResultUri(activity!!, data);
                val imagePath = result.uri
                // File(URI) accepts only a file: URI, so the cropper's output is read as a local
                // file here.
                fileF = File(URI(imagePath.toString()))
                // The upload starts before the local preview is set. The preview below shows the
                // cropped file at once, while the stored link changes only when the upload
                // succeeds.
                if (fileF != null) {
                    showProgressDialog()
                    uploadProfilePhoto(fileF!!, accessToken)
                }
                // The preview follows the same progress-bar pattern as setProfilePhoto; exceptions
                // from the Glide setup are ignored.
                try {
                    if (progressBar != null)
                        progressBar!!.visibility = View.VISIBLE
                    Glide.with(activity!!).asBitmap()
                            .load(fileF.toString()).placeholder(R.drawable.ic_placeholder)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    if (progressBar != null)
                                        progressBar!!.visibility = View.INVISIBLE
                                    return false
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    if (progressBar != null)
                                        progressBar!!.visibility = View.INVISIBLE
                                    return false
                                }
                            }).into(profileCircleImageView!!)
                } catch (e: Exception) {

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows the error from the result in a long toast; a cancelled crop
                // shows nothing.
                Toast.makeText(activity, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }

    }
    //this function is used to call imagecroping activity
    private fun startCropImageActivity(imageUri: Uri) {
        // Starts the cropper for an already picked URI, with guidelines and multi-touch. It is
        // started through the host activity, not the fragment, so the host activity's
        // onActivityResult receives its result.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(activity!!)
    }

    /**
     * Shows the progress bar and loads the given URL into the circle image; either listener
     * outcome hides the bar again. Exceptions from the setup, including the one from a null
     * activity, are swallowed.
     */
    fun setProfilePhoto(url: String) {

        try {
            if (progressBar != null)
                progressBar!!.visibility = View.VISIBLE
            Glide.with(activity!!).asBitmap()
                    .load(url).placeholder(R.drawable.ic_placeholder)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            if (progressBar != null)
                                progressBar!!.visibility = View.INVISIBLE
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            if (progressBar != null)
                                progressBar!!.visibility = View.INVISIBLE
                            return false
                        }
                    }).into(profileCircleImageView!!)
        } catch (e: Exception) {

        }

    }

    /**
     * Permission callback object: on denial it lists the denied permissions in a short toast, and
     * on grant it opens the cropper with this fragment as the result target.
     */
    val permissionlistener = object : PermissionListener {
        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(activity, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }

        override fun onPermissionGranted() {
            if (context != null) {
                CropImage.activity().start(context!!, this@AccountFragment);
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of its first row;
     * when the query returns no cursor, the URI's own path is returned.
     */
    private fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
        val cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.path;
        } else {
            cursor.moveToFirst();
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    //Starts cropping once the storage permission has been granted

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
        // Only a pending crop URI leads anywhere. A grant in the first result entry resumes
        // cropping with that URI; an empty or denied result shows a long toast instead.
        if (mCropImageUri != null) {
            if (mCropImageUri != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//permission granted crop image
                startCropImageActivity(mCropImageUri!!);
            } else {
                Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * EasyPermissions callback; it only queries whether the storage permission is held.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        EasyPermissions.hasPermissions(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("AccountFragment:", "User has denied requested permission");
    }

    /**
     * Uploads the cropped image and, on "success", stores the new picture link and notifies other
     * screens. On "fail" it toasts each error message.
     */
    fun uploadProfilePhoto(image: File, accessToken: String?) {
        val ri = RetrofitUtil.retrofit(BASE_URL)
        // The file is sent as the whole request body of one part, with content type
        // multipart/form-data.
        val file = RequestBody.create(MediaType.parse("multipart/form-data"), image)
        // The part is named "leakFiles[]" and uses the file's own name as its filename; the token
        // is passed as a separate argument.
        val call = ri.UploadProfilePhoto(MultipartBody.Part.createFormData("leakFiles[]", image.getName(), file), accessToken)
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Unlike the other two calls, this callback dismisses the dialog inside the status
                // branches rather than at the top of onResponse.
                if (response.isSuccessful) {
                    try {
                        val decodedResponse = response.body()!!.string()
                        Log.e("Response", decodedResponse)
                        val mainObj = JSONObject(decodedResponse);
                        val isStatus = mainObj.optString("status") == "success"
                        if (isStatus) {
                            val jsonObject = mainObj.optJSONObject("user")
                            val profilePicLink = mainObj.optString("profilePicLink")
                            // A missing "user" object makes optJSONObject return null and this
                            // line throw NullPointerException; the generic handler catches it, and
                            // no link is stored.
                            val photoLink = jsonObject.optString("profilePicture")
                            // The stored link is the response's profilePicLink followed by
                            // user.profilePicture, for example "base/" and "a.jpg" give
                            // "base/a.jpg". animateFAB and the next onCreateView read this value.
                            SharedPreferenceHelper.addStringInSharedPreference(activity, SHARE_LOGIN_DETAILS, LOGIN_SHARE_USER_PIC, profilePicLink+photoLink)
                            val photoIntent = Intent("local_profile_photo");
                            photoIntent.putExtra("profile_photo", "profile_photo");

                            if (activity != null)
                                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(photoIntent);

                            hideProgressDialog()
                        } else if (mainObj.optString("status") == "fail") {
                            try {
                                hideProgressDialog()
                                val coreJSONArray = mainObj.optJSONArray("errors")
                                val jsonSize = coreJSONArray.length()

                                for (i in 0..jsonSize - 1) {

                                    val jsonmsg = coreJSONArray.optJSONObject(i)
                                    val msg = jsonmsg.optString("msg")
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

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
                t.printStackTrace();
                hideProgressDialog()
                try {
                    // On a network failure the progress dialog is hidden and the error is shown.
                    val msg = RetrofitError.showErrorMessage(t);
                    Toast.makeText(activity, msg.toString(), Toast.LENGTH_SHORT).show();
                } catch (e: Exception) {

                }
            }
        })

    }

    /**
     * The dialog is built once on the activity that is current at first use, with the loading text
     * and indeterminate style; later calls only show it again.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.setIndeterminate(true)
        }

        mProgressDialog!!.show()
    }

    //function to hide the progress dialog
    fun hideProgressDialog() {
        // Dismisses only a dialog that is showing, so repeated calls from the same callback do
        // nothing.
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Unregisters the receiver from the host activity; if onDestroyView already removed it, the
     * exception is caught.
     */
    override fun onDestroy() {
        try {
            if (gpsReceiver != null && activity != null)
                activity!!.unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {

        }
        // With the flag reset, a provider change that still arrives cannot open PostActivity.
        gpsOnOffFlag = false
        super.onDestroy()
    }

    /**
     * Unregisters the GPS receiver when the view goes away, since the view's buttons set the flag
     * it acts on.
     */
    override fun onDestroyView() {
        try {
            if (gpsReceiver != null && activity != null)
                activity!!.unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {

        }
        gpsOnOffFlag = false
        super.onDestroyView()
    }
}
