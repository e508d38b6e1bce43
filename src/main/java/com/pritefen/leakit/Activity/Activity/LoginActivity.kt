/*
 * Runs the sign-in screen, with email and password login against the app's server plus a Facebook
 * login whose profile is then registered or looked up on the same server. A tap on the login
 * button checks the two fields, shows a full-screen dialog and posts the credentials through
 * getLoginDetails. The Facebook button starts the SDK login. Its result comes back through
 * onActivityResult, which fetches the profile with a Graph request and hands it to getRegViaFb.
 * Both server paths read a JSON status, save the user through SharedPreferenceHelper, then open
 * LeaksDetailsActivity when a stored leak post id is waiting or MapActivity otherwise. The screen
 * also opens GpsOnOff whenever the GPS provider is off, both on creation and on every resume.
 */
package com.pritefen.leakit.Activity.Activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.location.LocationManager
import android.net.ParseException
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.ForgotPasswordActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Adapter.PlaceArrayAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.util.Arrays
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Besides the Facebook and server work, it implements the GoogleApiClient callbacks and leans on
 * BaseActivity helpers (showFullScreenDialog, hideFullScreenDialog, hideProgressDialog,
 * alertDialogBox, deviceId, refreshToken, registerReceiverGPS, yourReceiver) that it calls but
 * does not define.
 */
class LoginActivity : BaseActivity(),
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks {

    /**
     * Event time of the last back press that only showed the exit toast; it starts at zero, so a
     * first press normally falls outside PERIOD and just shows the toast.
     */
    private var lastPressedTime: Long = 0
    /**
     * Window in milliseconds for the confirming second back press, the same unit as KeyEvent
     * times.
     */
    private val PERIOD = 2000

    private var extras: Bundle? = null
    /**
     * Read from shared preferences after a successful login; a non-empty value sends the user to
     * LeaksDetailsActivity instead of MapActivity.
     */
    private var leakPostId: String? = null
    private var latlng: String? = null
    private var loginManager: LoginManager? = null
    /**
     * Created in initView and fed every activity result in onActivityResult, which is how the
     * Facebook SDK delivers its login outcome to the registered callback.
     */
    private var callbackManager: CallbackManager? = null
    private val TAG = "Facebook Login"

    private var data: JSONObject? = null
    private var picture: JSONObject? = null
    private var accessToken: AccessToken? = null

    /**
     * The fields from here to fbPic are copied from the Graph response in onActivityResult and
     * then passed on to getRegViaFb.
     */
    private var fbUserName: String? = null
    private var fbEmail: String? = null
    private var birthday: String? = null
    private var fbId: String? = null
    private var gender: String? = null
    private var fbPic: String? = null
    /**
     * Read permissions asked for in faceBookLogin; email and birthday correspond to fields
     * requested by the Graph call in onActivityResult.
     */
    private val permissionNeeds: List<String> =
        Arrays.asList("user_about_me", "email", "user_birthday")

    /**
     * Client and adapter are touched only through safe calls in the GoogleApiClient callbacks, so
     * while they are null those callbacks just log.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mPlaceArrayAdapter: PlaceArrayAdapter? = null

    companion object {
        private var LOG_TAG = "LoginActivity"
    }

    /**
     * The layout must be set before initView, because initView looks up every view by id.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    /**
     * Two-press exit: a back press shows a toast and stores its time, and a second press whose
     * down time is under PERIOD later finishes the activity. Example: first press at 10000 ms
     * stores 10000; a press at 11500 ms gives 1500 < 2000 and finishes; a press at 12500 ms gives
     * 2500, so the toast shows again and 12500 becomes the new reference.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // back button
        var triggerBack = false
        // Only a back key-down is handled here; every other key makes the method return false
        // without calling super.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action
            == KeyEvent.ACTION_DOWN) {
            // If back Button Pressed Within Expire Time Then Only Exit.
            if (event.downTime - lastPressedTime < PERIOD) {
                // Finishing ends only this activity.
                finish()
            } else {
                // toast
                Toast.makeText(
                    applicationContext,
                    getString(R.string.tapToExitStr),
                    Toast.LENGTH_SHORT
                ).show()
                // For a key-down event the event time is the press time, so the next press is
                // measured from this press.
                lastPressedTime = event.eventTime
            }
            // The back key-down is consumed in both branches, so the default back handling never
            // runs for it.
            triggerBack = true
        }
        return triggerBack
    }

    @SuppressLint("HardwareIds")
    private fun initView() {

        extras = intent.extras
        // If the GPS provider is off the user is sent to GpsOnOff; onResume repeats this check
        // each time the screen comes back.
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            val gpsIntent = Intent(this@LoginActivity, GpsOnOff::class.java)
            startActivity(gpsIntent)
        }

        // The Facebook SDK is initialised before the CallbackManager and LoginManager below are
        // obtained and used.
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()
        // The whole Facebook row is the touch target for starting Facebook login.
        findViewById<LinearLayout>(R.id.fbLinearLayout).setOnClickListener { faceBookLogin() }

        val forgotPasswordTextView =
            findViewById<TextView>(R.id.forgotPasswordTextView)
        val emailTextInputEditText =
            findViewById<TextInputEditText>(R.id.emailTextInputEditText)
        val passwordTextInputEditText =
            findViewById<TextInputEditText>(R.id.passwordTextInputEditText)
        val textInputLayout =
            findViewById<TextInputLayout>(R.id.passwordTextInputLayout)
        val createAccountFrameLayout =
            findViewById<FrameLayout>(R.id.createAccountFrameLayout)
        val loginBtn =
            findViewById<Button>(R.id.loginButton)
        val loginCardView =
            findViewById<CardView>(R.id.loginCardView)

        // Forgot Password code block
        forgotPasswordTextView.paintFlags =
            forgotPasswordTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // go to Registration activity
        createAccountFrameLayout.setOnClickListener {
            // The variable name aside, this intent opens RegistrationActivity.
            val forgotPasswordActivity = Intent(
                this@LoginActivity,
                RegistrationActivity::class.java
            )
            startActivity(forgotPasswordActivity)
            // Finishing here removes the login screen from the back stack, so back from
            // registration does not return to it.
            finish()
        }
        forgotPasswordTextView.setOnClickListener {
            // Same pattern as the registration link: open ForgotPasswordActivity and finish this
            // screen.
            val forgotPasswordActivity = Intent(
                this@LoginActivity,
                ForgotPasswordActivity::class.java
            )
            startActivity(forgotPasswordActivity)
            finish()
        }

        loginBtn.setOnClickListener {
            // The request is sent only when askAppointment reports the form valid; otherwise the
            // field errors it set stay visible and nothing is posted.
            if (askAppointment()) {
                showFullScreenDialog()
                // Device type is the fixed "A"; email and password are trimmed before sending, and
                // the full-screen dialog shown just before is hidden by the response handlers on
                // their error paths.
                getLoginDetails(
                    deviceId(), "A", refreshToken(),
                    emailTextInputEditText.text?.trim().toString(),
                    passwordTextInputEditText.text?.trim().toString()
                )
            }
        }
    }

    /**
     * Swaps the start icon of the email and password fields between a blue version when focused
     * and a gray one when not. It does the same job as setOnFocusChangeListener, with both fields
     * hard-wired.
     */
    private fun removeAutoFocus() {
        findViewById<TextInputEditText>(R.id.emailTextInputEditText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(
                view: View, b: Boolean
            ) {
                if (b) {
                    findViewById<TextInputEditText>(R.id.emailTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_user_blue,
                        0, 0, 0
                    )
                } else {
                    findViewById<TextInputEditText>(R.id.emailTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_user_gray,
                        0, 0, 0
                    )
                }
            }
        }

        findViewById<TextInputEditText>(R.id.passwordTextInputEditText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(
                view: View, b: Boolean
            ) {
                if (b) {
                    findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_password_blue,
                        0, 0, 0
                    )
                } else {
                    findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_password_gray,
                        0, 0, 0
                    )
                }
            }
        }
    }

    /**
     * Shows the full-screen dialog and starts the SDK login with permissionNeeds. The outcome
     * arrives later through onActivityResult, which forwards it to callbackManager and fetches the
     * profile itself.
     */
    private fun faceBookLogin() {
        showFullScreenDialog()
        loginManager?.logInWithReadPermissions(this, permissionNeeds)
        // Registering after starting login still works, because the result is delivered only
        // later, when onActivityResult passes it to callbackManager.
        loginManager?.registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // the profile is fetched in onActivityResult
                }

                // Cancel and error are only logged; the dialog is hidden by onActivityResult when
                // the result code is not RESULT_OK.
                override fun onCancel() {
                    Log.e(TAG, "onCancel: ")
                }

                override fun onError(e: FacebookException) {
                    Log.e(TAG, "onError: $e")
                }
            })
    }
    /**
     * Sets one field's focus listener to switch its start icon blue on focus and gray on blur. The
     * key must be "email" or "password" to pick the icon pair; any other key leaves the icon
     * unchanged.
     */
    private fun setOnFocusChangeListener(
        editText: TextInputEditText,
        text: String
    ) {
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(
                view: View, b: Boolean
            ) {
                if (b) {
                    // focused: show the blue start icon
                    if (text == "email") {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_user_blue, 0, 0, 0
                        )
                    } else if (text == "password") {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_password_blue, 0, 0, 0
                        )
                    }
                } else {
                    // focus lost: show the gray start icon
                    if (text == "email") {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_user_gray, 0, 0, 0
                        )
                    } else if (text == "password") {
                        editText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_password_gray, 0, 0, 0
                        )
                    }
                }
            }
        }
    }

    // this method is all field are validate or not
    private fun askAppointment(): Boolean {
        // Every check runs even after an earlier one fails, so both empty-field errors can show at
        // once. Each failing check sets an error on a field and clears the flag, and the result is
        // true only if none did.
        var isFormValid = true

        // false condition
        if (findViewById<TextInputEditText>(R.id.emailTextInputEditText)?.text
                .isNullOrEmpty()
        ) {
            // The message appears as the field's own inline error and stays until the field's text
            // changes or the error is reset.
            findViewById<TextInputEditText>(R.id.emailTextInputEditText)?.error = getString(R.string.emailCanntEmptyStr)
            isFormValid = false
        }

        // false condition
        if (findViewById<TextInputEditText>(R.id.passwordTextInputEditText)?.text
                .isNullOrEmpty()
        ) {
            findViewById<TextInputEditText>(R.id.passwordTextInputEditText)?.error =
                getString(R.string.passwordCanntEmptyStr)
            isFormValid = false
        }

        // false condition
        if (isEmailValid(
                findViewById<TextInputEditText>(R.id.emailTextInputEditText)?.text
                    .isNullOrEmpty().toString()
            )
        ) {
            findViewById<TextInputEditText>(R.id.passwordTextInputEditText)?.error =
                getString(R.string.invalidEmailStr)
            isFormValid = false
        }
        return isFormValid
    }

    fun isEmailValid(
        email: String
    ): Boolean {
        return Pattern.compile(
            "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
            Pattern.CASE_INSENSITIVE
        ).matcher(email).matches()
    }

    /**
     * Sends the Facebook profile to the server. On a "success" status the returned user is saved
     * and the app moves on; on "fail" the user is sent to RegistrationActivity with the Facebook
     * values prefilled as extras.
     */
    private fun getRegViaFb(
        fbId: String?,
        loginType: String?,
        userFullName: String?,
        email: String?,
        fbPic: String?,
        location: String?,
        lat: String?,
        lng: String?,
        dob: String?,
        gender: String?,
        deviceId: String?,
        deviceType: String?,
        token: String?
    ) {
        // The call is enqueued asynchronously; Retrofit on Android runs these callbacks on the
        // main thread, so the dialogs and activity starts below can be called directly.
        RetrofitUtil.retrofit(Constant.BASE_URL)
            .RegViaFb(
                fbId,
                loginType,
                userFullName,
                email,
                fbPic,
                location,
                lat,
                lng,
                dob,
                gender,
                deviceId,
                deviceType,
                token
            ).enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        try {
                            // The body is read once into a string; the non-null assertion is
                            // reached only for a 2xx response, and any exception from it falls to
                            // the catch blocks below.
                            val dataResponse = response.body()!!.string()
                            val dataObj = JSONObject(dataResponse)
                            val status = dataObj.optString("status")
                            if (status == "success") {
                                // Despite its name, msg holds the server's accessToken, which is
                                // stored with the login details.
                                val msg = dataObj.optString("accessToken")
                                val userObj = dataObj.optJSONObject("user")
                                val picBaseUrl = dataObj.optString("img_link")
                                val placeArray = userObj.optJSONArray("place")
                                val userId = userObj.optString("_id")
                                val dob = userObj.optString("dob")
                                val email = userObj.optString("email")
                                val profileGender = userObj.optString("gender")
                                val profileName = userObj.optString("userFullName")
                                val profileimage = userObj.optString("profilePicture")
                                var latlong = ""
                                // Each pass overwrites latlong, so only the last place's location
                                // is kept. Example: places A then B store B's location; an empty
                                // array keeps "".
                                for (i in 0 until placeArray.length()) {
                                    latlong = placeArray.optJSONObject(i).optString("location")
                                }
                                var date = ""
                                // Dates of at least ten characters are read as year-month-day by
                                // position and rewritten as day/month/year. Example:
                                // "1990-04-23T00:00:00.000Z" becomes "23/04/1990"; a shorter or
                                // empty value stores "".
                                if (dob.length > 9) {
                                    val year = dob.subSequence(0, 4).toString()
                                    val month = dob.subSequence(5, 7).toString()
                                    val day = dob.subSequence(8, 10).toString()
                                    date = "$day/$month/$year"
                                }
                                // A non-empty picture name is stored prefixed with the server's
                                // img_link base; otherwise an empty picture is stored.
                                if (profileimage != null && profileimage.isNotEmpty()) {
                                    // The Facebook path stores fixed values "U", "F", "Y" and "Y"
                                    // where getLoginDetails stores the server's userType,
                                    // loginType, status and "Y".
                                    SharedPreferenceHelper.loginSharedPreference(
                                        this@LoginActivity,
                                        Constant.SHARE_LOGIN_DETAILS,
                                        userId,
                                        profileName,
                                        date,
                                        email,
                                        profileGender,
                                        "U",
                                        "F",
                                        "Y",
                                        msg,
                                        "Y",
                                        picBaseUrl + profileimage,
                                        latlong
                                    )
                                } else {
                                    SharedPreferenceHelper.loginSharedPreference(
                                        this@LoginActivity,
                                        Constant.SHARE_LOGIN_DETAILS,
                                        userId,
                                        profileName,
                                        date,
                                        email,
                                        profileGender,
                                        "U",
                                        "F",
                                        "Y",
                                        msg,
                                        "Y",
                                        "",
                                        latlong
                                    )
                                }
                                // A post id saved earlier decides the destination: with one the
                                // user goes to LeaksDetailsActivity, without one to MapActivity.
                                leakPostId =
                                    SharedPreferenceHelper
                                        .getStringFromSharedPrefernce(
                                            this@LoginActivity,
                                            Constant.SHARE_LEAKS_POST_ID,
                                            Constant.POST_ID
                                        )
                                if (!leakPostId.isNullOrEmpty()) {
                                    val intent =
                                        Intent(
                                            this@LoginActivity,
                                            LeaksDetailsActivity::class.java
                                        )
                                    startActivity(intent)
                                    // Finishing keeps the login screen out of the back stack
                                    // behind the leak details.
                                    finish()
                                } else {
                                    val intent =
                                        Intent(this@LoginActivity, MapActivity::class.java)
                                    // NEW_TASK with CLEAR_TASK replaces the whole task with the
                                    // map, so this activity is dropped without a finish call.
                                    intent.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    )
                                    startActivity(intent)
                                    // Zero animation ids switch to the map without a transition.
                                    overridePendingTransition(0, 0)
                                }
                            } else if (dataObj.optString("status") == "fail") {
                                try {
                                    // The server does not know this Facebook account. Here dob and
                                    // email are the function's own parameters, because the locals
                                    // of the same name live only in the success branch.
                                    val registration_view = Intent(
                                        this@LoginActivity,
                                        RegistrationActivity::class.java
                                    )
                                    registration_view.putExtra("fbId", fbId)
                                    registration_view.putExtra("userFullName", userFullName)
                                    registration_view.putExtra("email", email)
                                    registration_view.putExtra("fbPic", fbPic)
                                    registration_view.putExtra("dob", dob)
                                    registration_view.putExtra("gender", gender)
                                    startActivity(registration_view)
                                    finish()
                                    // The activity is already finishing when the progress dialog
                                    // is hidden; the dialog still has to be dismissed.
                                    hideProgressDialog()
                                    val errorJsonArray =
                                        dataObj.optJSONArray("errors")
                                    for (i in 0 until errorJsonArray.length()) {
                                        val errormsg =
                                            errorJsonArray.optJSONObject(i).optString("msg")
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            // Any parse problem ends here and is only printed, including a missing
                            // user object or place array that leaves a null receiver.
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // For a non-2xx response both dialogs are hidden and the HTTP reason
                        // phrase is shown in an alert.
                        hideProgressDialog()
                        hideFullScreenDialog()
                        alertDialogBox(
                            response.message(),
                            getString(R.string.okayStr),
                            getString(R.string.cancelStr)
                        )
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    try {
                        // RetrofitError turns the network or conversion failure into a message for
                        // the alert. Any exception while hiding the dialogs or showing the alert
                        // is ignored by the empty catch.
                        val errMsg = RetrofitError.showErrorMessage(t)
                        hideProgressDialog()
                        hideFullScreenDialog()
                        alertDialogBox(
                            errMsg,
                            getString(R.string.okayStr),
                            getString(R.string.cancelStr)
                        )
                    } catch (ex: Exception) {
                    }
                }
            })
    }

    /**
     * Posts email and password with device details. On "success" the server's user is stored, the
     * fields are cleared and the next screen opens. On "fail" each server error message is shown;
     * on a non-2xx response or a network failure one alert is shown.
     */
    fun getLoginDetails(
        deviceId: String,
        deviceType: String,
        refreshToken: String,
        email: String,
        password: String
    ) {
        RetrofitUtil.retrofit(Constant.BASE_URL)
            .Login(
                deviceId, deviceType, refreshToken,
                email, password
            ).enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        try {
                            val dataResponse = response.body()!!.string()
                            val dataObj = JSONObject(dataResponse)
                            val status = dataObj.optString("status")
                            if (status == "success") {
                                val userObj = dataObj.optJSONObject("user")
                                val picBaseUrl = dataObj.optString("img_link")
                                val userId = userObj.optString("_id")
                                val profileimage = userObj.optString("profilePicture")
                                val profileName = userObj.optString("userFullName")
                                val dob = userObj.optString("dob")
                                val email = userObj.optString("email")
                                val profileGender = userObj.optString("gender")
                                // Unlike getRegViaFb, user type, login type and status come from
                                // the server response instead of fixed values.
                                val userType = userObj.optString("userType")
                                val loginType = userObj.optString("loginType")
                                val status1 = userObj.optString("status")
                                // The access token sits at the top level of the response, beside
                                // "user", not inside it.
                                val token1 = dataObj.optString("accessToken")
                                val placeArray = userObj.optJSONArray("place")
                                var latLong = ""
                                // Same last-place-wins rule as getRegViaFb: only the final entry's
                                // location is kept.
                                for (i in 0 until placeArray.length()) {
                                    latLong = placeArray.optJSONObject(i).optString("location")
                                }
                                var profileImage = ""
                                if (profileimage != null && profileimage.isNotEmpty()) {
                                    profileImage = picBaseUrl + profileimage
                                }
                                // Same date rewrite as getRegViaFb, for example "1985-11-02" to
                                // "02/11/1985"; shorter values store an empty date in the branch
                                // below.
                                if (dob != null && dob.length > 9) {
                                    val year = dob.subSequence(0, 4).toString()
                                    val month = dob.subSequence(5, 7).toString()
                                    val day = dob.subSequence(8, 10).toString()
                                    val date = "$day/$month/$year"
                                    SharedPreferenceHelper
                                        .loginSharedPreference(
                                            this@LoginActivity,
                                            Constant.SHARE_LOGIN_DETAILS,
                                            userId,
                                            profileName,
                                            date,
                                            email,
                                            profileGender,
                                            userType,
                                            loginType,
                                            status1,
                                            token1,
                                            "Y",
                                            profileImage,
                                            latLong
                                        )
                                } else {
                                    SharedPreferenceHelper
                                        .loginSharedPreference(
                                            this@LoginActivity,
                                            Constant.SHARE_LOGIN_DETAILS,
                                            userId,
                                            profileName,
                                            "",
                                            email,
                                            profileGender,
                                            userType,
                                            loginType,
                                            status1,
                                            token1,
                                            "Y",
                                            profileImage,
                                            latLong
                                        )
                                }
                                hideProgressDialog()
                                // Both fields are emptied so the credentials are not left on
                                // screen.
                                findViewById<TextInputEditText>(R.id.emailTextInputEditText).setText("")
                                findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setText("")
                                leakPostId =
                                    SharedPreferenceHelper
                                        .getStringFromSharedPrefernce(
                                            this@LoginActivity,
                                            Constant.SHARE_LEAKS_POST_ID,
                                            Constant.POST_ID
                                        )
                                if (!leakPostId.isNullOrEmpty()) {
                                    val intent =
                                        Intent(
                                            this@LoginActivity,
                                            LeaksDetailsActivity::class.java
                                        )
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent = Intent(this@LoginActivity, MapActivity::class.java)
                                    intent.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    )
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                }
                            } else if (dataObj.optString("status") == "fail") {
                                try {
                                    hideProgressDialog()
                                    // One alert is opened per error entry. Example: errors
                                    // [{"msg":"Wrong password"}] gives one alert, and two entries
                                    // give two stacked alerts. An empty array shows nothing after
                                    // the progress dialog is hidden.
                                    val errorJsonArray =
                                        dataObj.optJSONArray("errors")
                                    for (i in 0 until errorJsonArray.length()) {
                                        val msg =
                                            errorJsonArray.optJSONObject(i).optString("msg")

                                        hideFullScreenDialog()
                                        alertDialogBox(
                                            msg,
                                            getString(R.string.okayStr),
                                            getString(R.string.cancelStr)
                                        )
                                    }
                                } catch (e: JSONException) {
                                    // Only JSONException is caught here; other exceptions reach
                                    // the outer catch blocks.
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Non-2xx responses hide both dialogs and show the HTTP reason phrase.
                        hideProgressDialog()
                        hideFullScreenDialog()
                        alertDialogBox(
                            response.message(),
                            getString(R.string.okayStr),
                            getString(R.string.cancelStr)
                        )
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    try {
                        // Network and conversion failures get a message from RetrofitError; any
                        // exception while showing it is ignored.
                        val msg = RetrofitError.showErrorMessage(t)
                        hideProgressDialog()
                        hideFullScreenDialog()
                        alertDialogBox(
                            msg,
                            getString(R.string.okayStr),
                            getString(R.string.cancelStr)
                        )
                    } catch (ex: Exception) {
                    }
                }
            })
    }

    override fun onConnected(bundle: Bundle?) {
        // Hands the connected client to the place adapter; onConnectionSuspended clears it again.
        mPlaceArrayAdapter?.setGoogleApiClient(mGoogleApiClient)
        Log.i(LOG_TAG, "Google Places API connected.")
    }

    override fun onConnectionFailed(
        connectionResult: ConnectionResult
    ) {
        // The error code is both logged and shown in a long toast.
        Log.e(
            LOG_TAG, "Google Places API connection failed with error code: "
                    + connectionResult.errorCode
        )
        Toast.makeText(
            this, "Google Places API connection failed with error code:" +
                    connectionResult.errorCode, Toast.LENGTH_LONG
        )
            .show()
    }

    override fun onConnectionSuspended(arg: Int) {
        // Passing null detaches the client from the adapter while the connection is suspended.
        mPlaceArrayAdapter?.setGoogleApiClient(null)
        Log.e(LOG_TAG, "Google Places API connection suspended.")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The SDK callback registered in faceBookLogin fires only when the result is forwarded
        // here.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any RESULT_OK result while a Facebook token is
        // current starts the profile request. A non-OK result just hides the full-screen dialog.
        if (resultCode == Activity.RESULT_OK) {
            try {
                val currentAccessToken = AccessToken.getCurrentAccessToken()
                if (currentAccessToken != null) {
                    Log.e(TAG, "UserID: " + currentAccessToken.userId)
                    // Asks the Graph "me" endpoint for the profile with the current token; the
                    // fields requested are set on the request before it is sent.
                    val request = GraphRequest.newMeRequest(
                        currentAccessToken,
                        object : GraphRequest.GraphJSONObjectCallback {
                            override fun onCompleted(
                                `object`: JSONObject?,
                                response: GraphResponse
                            ) {
                                // Logged before the null check; a null object logs the text
                                // "null".
                                Log.d("LoginActivity", `object`.toString())
                                if (`object` != null) {
                                    try {
                                        fbUserName = `object`.optString("name")
                                        try {
                                            fbEmail = `object`.optString("email")
                                            accessToken = AccessToken.getCurrentAccessToken()
                                        } catch (e: Exception) {
                                            Log.d("Exception", e.toString())
                                            fbEmail = ""
                                            return
                                        }
                                        picture = `object`.optJSONObject("picture")
                                        birthday = `object`.optString("birthday")
                                        fbId = `object`.optString("id")
                                        gender = `object`.optString("gender")
                                        // The picture URL sits at picture.data.url; it stays null
                                        // when either level is absent.
                                        fbPic = picture?.optJSONObject("data")?.optString("url")
                                        Log.e(
                                            "fbinfo",
                                            "fbUserName:" + fbUserName + ":fbEmail:"
                                                    + fbEmail + ":fbPic:" + fbPic
                                        )
                                        // Login type is "F" and device type "A"; location,
                                        // latitude and longitude are sent empty because the
                                        // Facebook profile supplies none.
                                        getRegViaFb(
                                            fbId,
                                            "F",
                                            fbUserName.toString(),
                                            fbEmail.toString(),
                                            fbPic,
                                            "",
                                            "",
                                            "",
                                            birthday.toString(),
                                            gender.toString(),
                                            deviceId(),
                                            "A",
                                            refreshToken()
                                        )
                                        // Logging out of Facebook after the hand-off makes the
                                        // next tap on the Facebook row start a fresh login.
                                        // getRegViaFb already received the values it needs.
                                        LoginManager.getInstance().logOut()
                                        val name =
                                            fbUserName!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                                                .toTypedArray()
                                        if (name.size > 1) {
                                            val upperCase =
                                                fbUserName!!.substring(fbUserName!!.lastIndexOf(" ") + 1)
                                            val lowerCase =
                                                fbUserName!!.substring(0, fbUserName!!.lastIndexOf(' '))
                                        }
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    } catch (e: JSONException) {
                                    }
                                }
                            }
                        })
                    val parameters = Bundle()
                    // Must match the keys read in onCompleted: id, name, email, gender, birthday
                    // and picture.
                    parameters.putString("fields", "id,name,email,gender,birthday,picture")
                    request.parameters = parameters
                    // Runs off the main thread; onCompleted receives the result later.
                    request.executeAsync()
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            } catch (e: JSONException) {
            }
        } else {
            hideFullScreenDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers BaseActivity's GPS receiver each time the screen resumes.
        registerReceiverGPS()

        try {
            val manager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Re-checking on every resume means returning from GpsOnOff with GPS still off opens
            // it again. Any exception from the lookup is ignored.
            if (!manager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                val gpsIntent = Intent(
                    this@LoginActivity,
                    GpsOnOff::class.java
                )
                startActivity(gpsIntent)
            }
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

    override fun onStop() {
        super.onStop()
        // yourReceiver is reset to null after unregistering, so a later onStop skips it instead of
        // unregistering a receiver that is no longer registered, which Android rejects with an
        // exception.
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }
}
