/*
 * Lets the user edit their profile: name, date of birth, gender, a location picked through Places
 * autocomplete, and the profile photo. A new photo goes through the image cropper. Its result
 * arrives in onActivityResult, where it is uploaded by uploadProfilePhoto and previewed at once
 * with Glide; the delete button leads through a confirmation dialog to removeProfilePic. Saving
 * the form reads the views, and the latlng field decides between updatedProfile and
 * updatedProfileWithOutLoc; latlng is filled only after a place suggestion has been resolved. Each
 * network callback parses a JSON body whose "status" is "success" or "fail", writes accepted
 * values to the login shared preferences and sends a local broadcast so other screens can refresh.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.places.PlaceBuffer
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.gun0912.tedpermission.PermissionListener
import com.pritefen.leakit.Adapter.PlaceArrayAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import pl.aprilapps.easyphotopicker.EasyImage

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the Google API client callbacks so the Places adapter receives a connected client. It
 * also implements the EasyPermissions callbacks, because onRequestPermissionsResult forwards every
 * result to EasyPermissions with this activity as the receiver.
 */
class EditProfileActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, EasyPermissions.PermissionCallbacks {

    /**
     * True while the edit and delete buttons are shown; animateFAB picks the open or close
     * animations from its current value and then flips it.
     */
    private var isFabOpen: Boolean = false
    /**
     * The four animations are loaded once in initView and reused by animateFAB; they stay null
     * until initView has run.
     */
    private var rotate_forward: Animation? = null
    private var rotate_backward: Animation? = null
    private var fab_open: Animation? = null
    private var fab_close: Animation? = null
    /**
     * Created in initView and given every activity result before onActivityResult checks its own
     * request codes.
     */
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    /**
     * Holds the picked image while the read storage permission is being asked for, so
     * onRequestPermissionsResult can start cropping it once the permission is granted.
     */
    private var mCropImageUri: Uri? = null
    /**
     * The cropped image file last produced by the cropper; the same file is both uploaded and
     * loaded into the profile image view.
     */
    private var fileF: File? = null
    /**
     * Labels for the photo source dialog in selectImage; the click handler compares the chosen
     * label against these same strings, so renaming a label means changing both places.
     */
    private var options: Array<CharSequence>? = null


    /**
     * GEO DATA API
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Suggestion adapter for the location field; it gets the Google API client only when
     * onConnected runs and loses it again in onConnectionSuspended.
     */
    private var mPlaceArrayAdapter: PlaceArrayAdapter? = null
    /**
     * Null until a suggestion has been picked and its details resolved, after which it holds
     * LatLng text such as "lat/lng: (37.4,-122.1)". The save handler sends location fields only
     * when this is non-null.
     */
    private var latlng: String? = null

    /**
     * Sends the user to the GPS settings screen when location gets switched off
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        // Runs on every provider change broadcast registered in initView, not only when GPS goes
        // off, so it asks LocationManager itself and acts only when the GPS provider is disabled.
        override fun onReceive(context: Context, intent: Intent) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                context.startActivity(Intent(context, GpsOnOff::class.java))
        }
    }
    /**
     * Request code for the gallery chooser started in selectImage.
     */
    private val PICK_IMAGE_GALLERY = 2

    /**
     * TedPermission listener: once the requested permissions are granted it opens the cropper with
     * its default source picker; on denial it shows a toast listing the denied permissions.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {

        override fun onPermissionGranted() {
            CropImage.activity()
                    .start(this@EditProfileActivity)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(applicationContext, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT)
                    .show()
        }
    }


    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }


    /**
     * Each return to the foreground checks GPS again, so the user is sent to GpsOnOff even if the
     * provider was switched off while this screen was in the background. Any exception from the
     * check is ignored.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                startActivity(Intent(this, GpsOnOff::class.java))

        } catch (e: Exception) {

        }

    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * yourReceiver is unregistered only when it is set, and is then cleared, so a later onStop
     * does not try to unregister it a second time.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * Offers camera or gallery as the photo source, but only when the camera permission is already
     * granted. Otherwise, and on any exception while building the dialog, it only shows the camera
     * permission error toast.
     */
    private fun selectImage() {
        try {
            if (packageManager.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED) {
                options = arrayOf<CharSequence>("Take photo", "Photo from gallery", "Cancel")
                val builder = AlertDialog.Builder(this)
                builder.setItems(options) { dialog, item ->
                    val choices = options
                    if (choices != null) {
                        if (choices[item] == "Take photo") {
                            dialog.dismiss()
                            // 7459 is the request code handed to EasyImage for the camera capture.
                            EasyImage.openCamera(this, 7459)
                        } else if (choices[item] == "Photo from gallery") {
                            dialog.dismiss()
                            val intent = Intent()
                            intent.type = "image/*"
                            intent.action = Intent.ACTION_GET_CONTENT
                            startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_GALLERY)
                        } else if (choices[item] == "Cancel") {
                            dialog.dismiss()
                        } else {
                            dialog.dismiss()
                        }
                    }
                }
                builder.show()
            } else {
                Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // initView does all view wiring, the GPS receiver registration and the Google API client
        // build, so the layout must be set before it runs.
        initView()


    }

    /**
     * The GPS receiver was registered in initView. Unregistering is wrapped so that a receiver
     * which is no longer registered does not break teardown, and super.onDestroy runs afterwards
     * either way.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {

        }
        super.onDestroy()
    }

    /**
     * Wires the whole screen once. It registers the GPS receiver, loads the animations, builds the
     * Places client and adapter, fills the image and form fields from the stored user values and
     * attaches every click handler; the save handler attached here is what later calls the update
     * requests.
     */
    private fun initView() {
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
        fab_open = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_backward);
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()

        /**
         * GEO DATA API
         */
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this as FragmentActivity, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build()
        // With a threshold of 3, suggestions are requested only after at least three characters
        // have been typed.
        autoCompleteTextView?.threshold = 3
        // Picking a suggestion starts the place detail request that fills latlng.
        autoCompleteTextView?.onItemClickListener = mAutocompleteClickListener
        // Set up the adapter that will retrieve suggestions from the Places Geo Data API.
        mPlaceArrayAdapter = PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, BOUNDS_MOUNTAIN_VIEW, null)
        // The adapter is built with BOUNDS_MOUNTAIN_VIEW as its bounds and a null last argument;
        // it gets its API client later, in onConnected.
        autoCompleteTextView?.setAdapter(mPlaceArrayAdapter)

        /**
         * CHECK IF USER PROFILE IMAGE IS AVAILABLE OR NOT
         */
        if (userImage() != null && userImage()!!.isNotEmpty()) {

            // A stored image URL is loaded as a bitmap over a placeholder, and the progress bar is
            // hidden from the listener once the bitmap is ready. Exceptions thrown while building
            // the request are only logged.
            try {
                Glide.with(this as FragmentActivity)
                        .asBitmap()
                        .load(userImage())
                        .placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            // Returning false lets Glide go on to put the bitmap into the view
                            // itself; this hook only hides the progress bar.
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar.visibility = View.INVISIBLE
                                return false
                            }


                            // Returning false leaves the failure to Glide's default handling; the
                            // progress bar is not hidden on this path.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                        })
                        .into(profileCircleImageView)


            } catch (e: Exception) {
                Log.d("Excepion", e.message.toString())
            }

        } else {
            // Without a stored image, a default drawable is picked by gender, matched only on the
            // exact values "Male" and "Female". Any other value loads nothing and leaves the view
            // as it was. The progress bar is hidden in every case of this branch.
            if (userGender() == "Male")
                Glide.with(this as FragmentActivity)
                        .load(R.drawable.ic_user_men)
                        .placeholder(R.drawable.ic_user_men)
                        .into(profileCircleImageView)

            else if (userGender() == "Female")

                Glide.with(this as FragmentActivity)
                        .load(R.drawable.ic_user_women)
                        .placeholder(R.drawable.ic_user_women)
                        .into(profileCircleImageView)

            progressBar.visibility = View.INVISIBLE
        }




        /**
         * ADD PROFILE PHOTO
         */
        editFloatingActionButton.setOnClickListener {
            // Both photo buttons first call animateFAB, which closes the open menu. The edit
            // button then opens the cropper, whose result arrives in onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            animateFAB()
            CropImage.activity()
                    .start(this);

        }

        /**
         * DELETE PROFILE PHOTO
         */
        deleteFloatingActionButton.setOnClickListener {
            // Deletion is not sent at once: the dialog asks for confirmation, and only its
            // positive button calls removeProfilePic.
            animateFAB()
            alertDialogBoxMsg(getString(R.string.profilePhotoDeleteAlertMsgStr), getString(R.string.yesStr), getString(R.string.noStr))
        }


        // Tapping the main image button only toggles the edit and delete buttons open or closed.
        chooseImageView.setOnClickListener() {
            animateFAB()
        }
        fullNameTextInputEditText.setText(userName())
        autoCompleteTextView.setText(userLocation())
        // The phone field is always cleared, since no stored phone value is read here.
        phoneNumberTextInputEditText.setText("")
        val dob = userDOB()

        // The stored date is rebuilt from fixed positions: day at 0–2, month at 3–5 and year at
        // 6–10. It must therefore be at least ten characters long and in dd/MM/yyyy order; for
        // example "25/12/1990 " gives "25/12/1990". A shorter or null value leaves the field
        // empty, which then fails checkEmptyValidation.
        if (dob != null && dob.length > 9) {
            val year = dob.subSequence(6, 10)
            val day = dob.subSequence(0, 2)
            val month = dob.subSequence(3, 5)
            dobTextView.setText("$day/$month/$year")
        }

        // Gender is matched in both lower case and capitalised form; any other value leaves both
        // radio buttons unchecked.
        if (userGender() == "male" || userGender() == "Male") {
            val radio: RadioButton = findViewById(R.id.radioMale)
            radio.isChecked = true
        } else if (userGender() == "female" || userGender() == "Female") {
            val radio: RadioButton = findViewById(R.id.radioFemale)
            radio.isChecked = true
        }


        // Back navigation opens the profile preview and finishes this screen rather than returning
        // to the previous one. The back image, the back text and onBackPressed all behave the same
        // way.
        backImageView.setOnClickListener() {
            val intent = Intent(this, ProfilePreviewActivity::class.java)
            startActivity(intent)
            finish()
        }

        backTextView.setOnClickListener {
            val intent = Intent(this, ProfilePreviewActivity::class.java)
            startActivity(intent)
            finish()
        }


        /**
         * DOB
         */
        dobTextView.setOnClickListener(DobClickListener(this@EditProfileActivity))

        // The save handler reads the gender from the checked radio button and chooses the request
        // by latlng. Null means no place has been resolved since the screen opened, so the profile
        // is sent without location fields. A KotlinNullPointerException anywhere in the handler is
        // caught and leaves the screen unchanged.
        updateProfileLinearLayout.setOnClickListener {
            /**
             * UPDATE PROFILE
             */
            try {
                val selectedId = radioGroup.checkedRadioButtonId
                // If no radio button is checked, selectedId is -1, findViewById returns null and
                // the gender is sent empty.
                val radioButton = findViewById<View>(selectedId) as? RadioButton
                val gender: String = radioButton?.text?.toString() ?: ""

                if (latlng == null) {

                    //Update Profile
                    if (checkEmptyValidation()) {
                        showProgressDialog()
                        // The email sent is the stored one, since this screen has no email field.
                        // The date is sent as displayed, trimmed of the trailing space the picker
                        // adds.
                        updatedProfileWithOutLoc(accessToken(), fullNameTextInputEditText.text?.trim().toString(), userEmail(), dobTextView.text.trim().toString(), gender)

                    }
                } else {
                    // An empty latlng is replaced by "0.0, 0.0" so the split below still yields
                    // two parts; the longitude then keeps a leading space.
                    if (latlng.isNullOrEmpty()) {
                        latlng = "0.0, 0.0"
                    }

                    // LatLng.toString gives text like "lat/lng: (37.4,-122.1)". Splitting on the
                    // comma gives "lat/lng: (37.4" and "-122.1)", and the two replace calls strip
                    // the prefix and the closing bracket to leave "37.4" and "-122.1".
                    val langlatArray: Array<String> = latlng!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val latitude: String = langlatArray[0].replace("lat/lng: (", "")
                    val longitude: String = langlatArray[1].replace(")", "")
                    //Update Profile
                    if (checkEmptyValidation()) {
                        showProgressDialog()
                        // The location sent is whatever text the autocomplete field holds when
                        // save is tapped, together with the coordinates parsed above.
                        updatedProfile(accessToken(), fullNameTextInputEditText.text?.trim().toString(), userEmail(), autoCompleteTextView.text.trim().toString(), latitude, longitude, dobTextView.text.trim().toString(), gender)
                    }
                }

            } catch (e: KotlinNullPointerException) {

            }

        }
    }

    /**
     * Toggles the photo menu. Opening rotates the image button forward and shows and enables the
     * small buttons; closing does the reverse. The delete button is animated only when a stored
     * image exists.
     */
    fun animateFAB() {
        if (isFabOpen) {
            chooseImageView?.startAnimation(rotate_backward);
            editFloatingActionButton?.startAnimation(fab_close);
            deleteFloatingActionButton?.isClickable = false;
            editFloatingActionButton?.isClickable = false;

            isFabOpen = false;
            Log.d("Robin", "close");
            if (userImage() != null && userImage()!!.length > 0) {
                deleteFloatingActionButton?.startAnimation(fab_close);
            }
        } else {
            chooseImageView?.startAnimation(rotate_forward);
            editFloatingActionButton?.startAnimation(fab_open);
            deleteFloatingActionButton?.isClickable = true;
            editFloatingActionButton?.isClickable = true;
            isFabOpen = true;
            Log.d("Robin", "open");
            if (userImage() != null && userImage()!!.length > 0) {

                deleteFloatingActionButton?.startAnimation(fab_open);
            }
        }
    }


    /**
     * Dob Select
     */
    private inner class DobClickListener(context: Context) : View.OnClickListener {
        /**
         * The context the picker dialog is built with; it is nullable, and onClick unwraps it with
         * !!.
         */
        var context: Context? = context
        var showAsDropDown: Boolean = false
        //DoB
        val currentDate = Calendar.getInstance()
        /**
         * mYear, mMonth and mDay are refreshed from currentDate on every click. currentDate is
         * updated whenever a date is set, so the picker reopens at the date last chosen rather
         * than at today.
         */
        private var mYear: Int = 0
        private var mMonth: Int = 0
        private var mDay: Int = 0

        /**
         * Builds a spinner date picker that starts at the last chosen date and is bounded from
         * 1920 to now. It writes the chosen date into the date field as dd/MM/yyyy followed by a
         * space.
         */
        override fun onClick(view: View) {

            mYear = currentDate.get(Calendar.YEAR)
            mMonth = currentDate.get(Calendar.MONTH)
            mDay = currentDate.get(Calendar.DAY_OF_MONTH)

            val dpg = DatePickerDialog(this.context!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                view.updateDate(mYear, mMonth, mDay)
                // Storing the picked date in currentDate is what makes the next click open on it.
                currentDate.set(Calendar.YEAR, year)
                currentDate.set(Calendar.MONTH, monthOfYear)
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                //Date
                var year = year
                // DatePicker months are zero based, so 0 for January becomes 1.
                var month = monthOfYear + 1
                var day = ""
                // now check whether date is valid, by validating
                year = if (year > 2017) {
                    // Years after 2017 are written as 2016 and years before 1920 as 1920. For
                    // example, a pick in 2020 is shown as 2016 in the field, while currentDate
                    // keeps 2020.
                    2016
                } else if (year < 1920) {
                    1920
                } else {
                    year
                }

                // The month is clamped to the range 1..12 before it selects a case below.
                month = if (month > 12) {
                    12
                } else if (month < 1) {
                    1
                } else {
                    month
                }

                // A day above the month's length is replaced by that length as text; in February,
                // 30 becomes "29" and 31 becomes "28". When no case applies, day stays empty and
                // the picker's dayOfMonth is used below.
                when (month) {
                    1 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    2 -> if (dayOfMonth in 30..31) {

                        //you can check leap year if you want here

                        day = if (dayOfMonth == 30) {
                            "29"
                        } else {
                            "28"
                        }
                    }

                    3 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    4 -> if (dayOfMonth > 30) {
                        day = "30"
                    }

                    5 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    6 -> if (dayOfMonth > 30) {
                        day = "30"
                    }

                    7 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    8 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    9 -> if (dayOfMonth > 30) {
                        day = "30"
                    }

                    10 -> if (dayOfMonth > 31) {
                        day = "31"
                    }

                    11 -> if (dayOfMonth > 30) {
                        day = "30"
                    }

                    12 -> if (dayOfMonth > 31) {
                        day = "31"
                    }
                }

                var m = "" + month
                day = if (day.isEmpty())
                    "" + dayOfMonth
                else
                    day
                // A single-digit month or day gets a leading zero, so 3 May 1990 is written
                // "03/05/1990 ". This is the form the parser in initView reads back by position.
                m = if (m.length == 1) "0$m" else m
                day = if (day.length == 1) "0$day" else day

                //set date
                dobTextView.text = StringBuilder()
                        .append(day).append("/").append(m).append("/")
                        .append(year).append(" ")
            }, mYear, mMonth, mDay)

            // The lower bound is a Calendar date in 1920 and the upper bound is the current time,
            // so future dates cannot be picked.
            val calendar = Calendar.getInstance()
            calendar.set(1920, 1, 1)
            dpg.datePicker.minDate = calendar.timeInMillis
            dpg.datePicker.maxDate = System.currentTimeMillis()


            // Shows the spinners only, without the calendar view.
            dpg.datePicker.spinnersShown = true
            dpg.datePicker.calendarViewShown = false
            dpg.show()


        }


    }


    /**
     * Confirmation dialog for deleting the photo, built from the custom dialog layout. It cannot
     * be dismissed by back or by touching outside, so one of its buttons must be chosen; the
     * negative button only closes it.
     */
    protected fun alertDialogBoxMsg(message: String, positiveMsg: String, negativeMsg: String) {
        val alertDialogView = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val alertTitite = alertDialogView.findViewById<View>(R.id.messageTextView) as TextView
        alertTitite.text = message
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setView(alertDialogView)
        alertDialog.setCancelable(false)

        alertDialog.setNegativeButton(negativeMsg) { dialog, which ->
            dialog.dismiss()
        }
        // Shows progress before the remove call; the screen closes from the response handler
        // only on success.
        alertDialog.setPositiveButton(positiveMsg) { dialog, which ->
            showProgressDialog()
            removeProfilePic(accessToken())
        }

        alertDialog.create().show()
    }

    /**
     * Checks both fields without stopping at the first failure, so both error marks can show at
     * once. Returns true only when the name and the date text are both non-blank.
     */
    private fun checkEmptyValidation(): Boolean {
        var isValid = true
        if (fullNameTextInputEditText.getText()?.trim().isNullOrEmpty()) {
            fullNameTextInputEditText.setError(getString(R.string.errorFullNameStr))
            isValid = false
        }
        if (dobTextView.text.trim().isEmpty()) {
            dobTextView.setError(getString(R.string.errorDobStr))
            isValid = false
        }
        return isValid
    }


    override fun onBackPressed() {
        val intent = Intent(this@EditProfileActivity, ProfilePreviewActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Sends the remove request with the access token. On "success" it clears the stored picture
     * URL, broadcasts "local_profile_photo" and closes the screen; on "fail" it shows each error
     * message as a toast.
     */
    fun removeProfilePic(accessToken: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).RemoveProfilePicture(accessToken).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    try {
                        // A response body can be read only once, so it is read into a string
                        // first; that string is both logged and parsed.
                        val stringData = response.body()!!.string()
                        Log.e("Remove profile pic: ", stringData)
                        val mainObject = JSONObject(stringData)
                        // optString returns an empty string when "status" is missing, so such a
                        // body matches neither branch.
                        if (mainObject.optString("status") == "success") {
                            SharedPreferenceHelper
                                    .addStringInSharedPreference(
                                            this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                            Constant.LOGIN_SHARE_USER_PIC, "")
                            val retrievedIntent = Intent("local_profile_photo");
                            retrievedIntent.putExtra("profile_photo", "profile_photo");
                            LocalBroadcastManager.getInstance(this@EditProfileActivity).sendBroadcast(retrievedIntent);
                            hideProgressDialog()
                            // Finishing closes the editor straight after a successful removal,
                            // with no dialog.
                            finish()

                        } else if (mainObject.optString("status") == "fail") {
                            hideProgressDialog()
                            try {
                                // Each entry's "msg" is shown as its own long toast, in array
                                // order.
                                val errors = mainObject.optJSONArray("errors")
                                for (i in 0 until errors.length()) {
                                    val obj = errors.optJSONObject(i)
                                    val msg = obj.optString("msg")
                                    Toast.makeText(this@EditProfileActivity, msg, Toast.LENGTH_LONG).show()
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

            // On a network failure the progress dialog is hidden and the message built by
            // RetrofitError is only logged; nothing is shown to the user here.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    val error = RetrofitError.showErrorMessage(t)
                    Log.d("failed", error)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Handles two results: the pick result with request code 200, which may first need the read
     * storage permission, and the cropper's result, which is uploaded and previewed. Every result
     * also goes to the Facebook callback manager first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /**
         * CROP IMAGE
         */
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        AccessToken.getCurrentAccessToken()

        // When reading the picked URI needs a permission, the URI is kept in mCropImageUri and
        // cropping waits for onRequestPermissionsResult; otherwise cropping starts at once.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(this, data)

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri
                // requestPermissions exists only from API 23, hence the version check. The request
                // code 0 used here is not compared in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                }
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri)
            }
        }


        // After a successful crop, the result URI is turned into a File, which is uploaded in the
        // background and shown locally without waiting for the upload.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                CropImage.getPickImageResultUri(this, data)
                val resultUri = result.uri
                // java.io.File(URI) accepts only an absolute, hierarchical file: URI and throws
                // IllegalArgumentException for any other form, so the cropper's output must be a
                // local file.
                fileF = File(URI("$resultUri"))


                if (fileF != null) {
                    showProgressDialog()
                    uploadProfilePhoto(fileF as File, accessToken())
                }

                // The preview loads from the file path. The progress bar is made visible and is
                // hidden again once the bitmap is ready.
                try {
                    progressBar?.visibility = View.VISIBLE

                    Glide.with(this as FragmentActivity)
                            .asBitmap()
                            .load(fileF.toString())
                            .placeholder(R.drawable.ic_placeholder)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    progressBar.visibility = View.INVISIBLE
                                    return false
                                }


                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    return false
                                }

                            })
                            .into(profileCircleImageView)
                } catch (e: Exception) {

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the library's error is shown. A cancelled crop matches neither
                // branch and does nothing.
                Toast.makeText(this, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Turns a content or file URI into a filesystem path. Document URIs are resolved by provider
     * authority, other content URIs go through getDataColumn, file URIs return their own path, and
     * anything else gives null.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids look like "primary:DCIM/a.jpg". Splitting on ":" gives the volume
                // and the relative path, so this example becomes the external storage directory
                // plus "/DCIM/a.jpg". Other volumes fall through to the null return.
                val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

                // TODO handle non-primary volumes
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                // The downloads document id is parsed as a long and appended to the public
                // downloads URI; a non-numeric id throws NumberFormatException.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))

                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                // A media id such as "image:42" gives the type "image" and the row id "42", which
                // is then queried by _id in the matching media table. An unknown type leaves the
                // table URI null.
                val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // MediaStore (and general)
            return getDataColumn(context, uri, null, null)

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // File
            return uri.path
        }

        return null
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String? {

        // Only the "_data" column is requested, and the first row's value is returned. Null comes
        // back when the query gives no cursor or no rows. The finally block closes the cursor on
        // every path, including the early return.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } finally {
            if (cursor != null)
                cursor.close()
        }
        return null
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * Every result is forwarded to EasyPermissions first. The crop check runs whenever
     * mCropImageUri is set, whatever the request code, and looks only at the first grant result.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (mCropImageUri != null) {
            if (mCropImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri!!)
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Start crop image activity for the given image.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        // Opens the cropper on the given image with guidelines shown and multi-touch enabled. Its
        // result returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this)
    }


    // EasyPermissions
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        EasyPermissions.hasPermissions(this@EditProfileActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)

    }

    /**
     * A denial is only logged; the user sees no message from this callback.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("EditProfile:", "User has denied requested permission")
    }

    /**
     * Reads the DATA column of the first row. When the resolver returns no cursor, the URI's own
     * path is used instead.
     */
    private fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
        val cursor = activity.contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
    }


    /**
     * WITHOUT LOCATION
     * UPDATE PROFILE
     */
    fun updatedProfileWithOutLoc(accessToken: String?, userFullName: String?, email: String?, dob: String?, gender: String?) {
        // Sends name, email, date and gender without location. On "success" it stores those
        // values, clears the stored location, shows the success dialog and broadcasts
        // "leak-update"; on "fail" each error message opens its own dialog.
        RetrofitUtil
                .retrofit(Constant.BASE_URL)
                .UpdatedProfileWithOutLoc(accessToken, userFullName, email, dob, gender)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                        if (response.isSuccessful) {
                            try {
                                val stringData = response.body()!!.string()
                                Log.e("Response", stringData)
                                val mainObject = JSONObject(stringData)
                                if (mainObject.optString("status") == "success") {
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_NAME, userFullName)

                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_DOB, dob)
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_GENDER, gender)

                                    // Saving without a place clears any stored location, so the
                                    // next visit shows an empty location field.
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_LOCATION!!, "")

                                    // Both buttons of this dialog open the profile preview and
                                    // finish this screen.
                                    alertDialogMessage(getString(R.string.profilePhotoSuccessfullyUpdatedStr), getString(R.string.okayStr), getString(R.string.cancelStr))
                                    val retrievedIntent = Intent("leak-update");
                                    retrievedIntent.putExtra("update-leak", "update-leak");
                                    LocalBroadcastManager.getInstance(this@EditProfileActivity).sendBroadcast(retrievedIntent);
                                    hideProgressDialog()

                                } else if (mainObject.optString("status") == "fail") {
                                    try {
                                        hideProgressDialog()
                                        val errors = mainObject.optJSONArray("errors")
                                        for (i in 0 until errors.length()) {
                                            val obj = errors.optJSONObject(i)
                                            val msg = obj.optString("msg")
                                            // alertDialogBox comes from the base activity; one
                                            // dialog is opened for each error entry.
                                            alertDialogBox(msg, "Okay", "Cancel")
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

                    // On a failure the progress dialog is hidden and the message from
                    // RetrofitError is shown as a toast; an exception while building that message
                    // is ignored.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        hideProgressDialog()
                        try {
                            val error = RetrofitError.showErrorMessage(t)
                            Toast.makeText(this@EditProfileActivity, error.toString(), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }
                    }


                })
    }


    /**
     * UPDATE PROFILE
     */
    fun updatedProfile(accessToken: String?, userFullName: String?, email: String?, location: String?, lat: String?, lng: String?, dob: String?, gender: String?) {
        // Works like updatedProfileWithOutLoc but also sends the location text, latitude and
        // longitude, and stores the location on success.
        RetrofitUtil
                .retrofit(Constant.BASE_URL)
                .UpdateProfile(accessToken, userFullName, email, location, lat, lng, dob, gender)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                        if (response.isSuccessful) {
                            try {
                                val stringData = response.body()!!.string()
                                Log.e("Response", stringData)
                                val mainObject = JSONObject(stringData)
                                if (mainObject.optString("status") == "success") {
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_NAME, userFullName)
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_LOCATION, location)

                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_DOB, dob)
                                    SharedPreferenceHelper
                                            .addStringInSharedPreference(
                                                    this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                                    Constant.LOGIN_SHARE_USER_GENDER, gender)


                                    alertDialogMessage(getString(R.string.profilePhotoSuccessfullyUpdatedStr), getString(R.string.okayStr), getString(R.string.cancelStr))
                                    val retrievedIntent = Intent("leak-update");
                                    retrievedIntent.putExtra("update-leak", "update-leak");
                                    LocalBroadcastManager.getInstance(this@EditProfileActivity).sendBroadcast(retrievedIntent);
                                    hideProgressDialog()

                                } else if (mainObject.optString("status") == "fail") {
                                    try {
                                        hideProgressDialog()
                                        val errors = mainObject.optJSONArray("errors")
                                        for (i in 0 until errors.length()) {
                                            val obj = errors.optJSONObject(i)
                                            val msg = obj.optString("msg")
                                            alertDialogBox(msg, "Okay", "Cancel")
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
                        } else {
                            // An HTTP error status hides the progress dialog and toasts the
                            // response's status message; the body is not parsed on this path.
                            hideProgressDialog()
                            Toast.makeText(this@EditProfileActivity, response.message(), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        hideProgressDialog()
                        try {
                            val error = RetrofitError.showErrorMessage(t)
                            Toast.makeText(this@EditProfileActivity, error.toString(), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }
                    }


                })
    }

    /**
     * Result dialog shown after a profile update. It cannot be cancelled, and either button opens
     * the profile preview and finishes this screen, so the user always leaves once the update
     * succeeds.
     */
    protected fun alertDialogMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val alertDialogView = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val alertTitite = alertDialogView.findViewById<View>(R.id.messageTextView) as TextView
        alertTitite.text = message
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setView(alertDialogView)
        alertDialog.setCancelable(false)

        alertDialog.setNegativeButton(negativeMsg) { dialog, which ->
            val intent = Intent(this@EditProfileActivity, ProfilePreviewActivity::class.java)
            startActivity(intent)
            finish()
        }
        alertDialog.setPositiveButton(positiveMsg) { dialog, which ->
            val intent = Intent(this@EditProfileActivity, ProfilePreviewActivity::class.java)
            startActivity(intent)
            finish()
        }

        alertDialog.create().show()
    }

    /**
     * Upload profile photo
     */
    fun uploadProfilePhoto(image: File, accessToken: String?) {
        // Uploads the file as one multipart part named "leakFiles[]", carrying the file name and
        // the "multipart/form-data" media type, together with the access token.
        val ri = RetrofitUtil.retrofit(Constant.BASE_URL)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image)
        val call = ri.UploadProfilePhoto(MultipartBody.Part.createFormData("leakFiles[]", image.name, requestFile), accessToken)


        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    try {
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val mainObject = JSONObject(responseString)
                        if (mainObject.optString("status") == "success") {
                            val userObj = mainObject.optJSONObject("user")
                            // The stored picture URL is the response's "profilePicLink" joined
                            // directly to the user's "profilePicture"; for example "pics/" and
                            // "a.jpg" give "pics/a.jpg". The link must therefore carry its own
                            // trailing separator.
                            val profilePicLink = mainObject.optString("profilePicLink")
                            val profilePicture = userObj.optString("profilePicture")


                            SharedPreferenceHelper.addStringInSharedPreference(this@EditProfileActivity, Constant.SHARE_LOGIN_DETAILS,
                                    Constant.LOGIN_SHARE_USER_PIC, "${profilePicLink}${profilePicture}")


                            // Screens listening for "local_profile_photo" can reload the photo.
                            // Unlike removeProfilePic, this path keeps the editor open.
                            val retrievedIntent = Intent("local_profile_photo");
                            retrievedIntent.putExtra("profile_photo", "profile_photo");
                            LocalBroadcastManager.getInstance(this@EditProfileActivity).sendBroadcast(retrievedIntent);
                            hideProgressDialog()

                        } else if (mainObject.optString("status") == "fail") {
                            try {
                                hideProgressDialog()
                                val errors = mainObject.optJSONArray("errors")
                                for (i in 0 until errors.length()) {
                                    val obj = errors.optJSONObject(i)
                                    val msg = obj.optString("msg")
                                    alertDialogBox(msg, "Okay", "Cancel")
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

            // On an upload failure the progress dialog is hidden and RetrofitError's message is
            // toasted. The local preview already shown stays in place.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    val error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@EditProfileActivity, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {


                }
            }
        })


    }


    /**
     * GET LAT, LONG, ALSO FILL AUTOCOMPLETE WITH SUGGESTION
     */

    /**
     * Callback for Places API.
     */
    private val mUpdatePlaceDetailsCallback = ResultCallback<PlaceBuffer> { places ->

        if (!places.status.isSuccess) {
            // Handles the place details for a picked suggestion. On failure it logs and leaves
            // latlng unchanged. On success it stores the first place's LatLng text in latlng,
            // which switches saving to updatedProfile; attributions, when present, replace the
            // autocomplete text.
            Log.e(LOG_TAG, "Place query did not complete. Error: " + places.status.toString())
            return@ResultCallback
        }
        // Selecting the first object buffer.
        val place = places.get(0)
        val attributions = places.attributions
        latlng = place.latLng.toString() + ""
        Log.e(LOG_TAG, "Latitude and Longitude: $latlng")


        attributions?.let { autoCompleteTextView?.setText(Html.fromHtml(it.toString())) }
    }


    /**
     * Called when the auto-managed client cannot connect; the error code is both logged and shown
     * as a long toast.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

        Log.e(LOG_TAG, "Google Places API connection failed with error code: " + connectionResult.errorCode)

        Toast.makeText(this,
                "Google Places API connection failed with error code:" + connectionResult.errorCode,
                Toast.LENGTH_LONG).show()
    }

    /**
     * Gives the adapter the connected client so it can query suggestions.
     */
    override fun onConnected(bundle: Bundle?) {
        mPlaceArrayAdapter?.setGoogleApiClient(mGoogleApiClient)
        Log.i(LOG_TAG, "Google Places API connected.")

    }

    /**
     * Takes the client away from the adapter while the connection is suspended.
     */
    override fun onConnectionSuspended(i: Int) {
        mPlaceArrayAdapter?.setGoogleApiClient(null)
        Log.e(LOG_TAG, "Google Places API connection suspended.")
    }

    /**
     * Looks up the picked suggestion and asks the Geo Data API for its details by place id; the
     * answer goes to mUpdatePlaceDetailsCallback. A null item gives the place id "null".
     */
    private val mAutocompleteClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        /*
                         Retrieve the place ID of the selected item from the Adapter.
                         The adapter stores each Place suggestion in a PlaceAutocomplete object from which we
                         read the place ID.
                          */
        val item: PlaceArrayAdapter.PlaceAutocomplete? = mPlaceArrayAdapter?.getItem(position)
        val placeId: String = item?.placeId.toString()
        Log.i(LOG_TAG, "Selected: ${item?.description}")

        /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
              details about the place.
              */
        val placeResult: PendingResult<PlaceBuffer> = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient!!, placeId)
        // The callback runs only when the details arrive, so latlng is set only then. A save
        // tapped before that still takes the path without location.
        placeResult.setResultCallback(mUpdatePlaceDetailsCallback)

        Log.i(LOG_TAG, "Fetching details for ID: ${item?.placeId}")
    }

    companion object {

        /**
         * Id passed to enableAutoManage; each auto-managed client within one activity needs its
         * own id.
         */
        private const val GOOGLE_API_CLIENT_ID = 0
        private var LOG_TAG = "EditProfileActivity"
        /**
         * The LatLngBounds constructor takes the southwest corner first and then the northeast
         * corner; these bounds are handed to the place adapter in initView.
         */
        private val BOUNDS_MOUNTAIN_VIEW = LatLngBounds(
                LatLng(37.39816, -122.180831), LatLng(37.43061, -121.97209))

    }


}
