/*
 * Runs the sign-up screen. The user either fills the form by hand or has it filled from their
 * Facebook profile, picks a place from Google Places autocomplete, and submits it to one of two
 * Retrofit registration calls. signupType chooses the path: false runs the full form check,
 * including the password rules, and then getRegistration; true skips the password fields and runs
 * getRegistrationViaFb. The chosen place's coordinates are kept in latlng as LatLng text and are
 * split into latitude and longitude only when Sign Up is tapped. When GPS is off, on create or on
 * resume, the user is sent to GpsOnOff.
 */
package com.pritefen.leakit.Activity.Activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.ParseException
import android.os.Bundle
import android.text.Html
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.places.PlaceBuffer
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Adapter.PlaceArrayAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_registration.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("PrivatePropertyName", "DEPRECATION")
class RegistrationActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private val TIME_DELAY = 2000
    /**
     * Time of the last back press in epoch milliseconds. It starts at 0, so the first press can
     * never fall inside the window and only shows the toast.
     */
    private var back_pressed: Long = 0
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    /**
     * Read permissions requested from Facebook in faceBookLogin.
     */
    private val permissionNeeds = Arrays.asList("user_about_me", "email", "user_birthday")
    internal var fbUserName: String? = null
    internal var fbEmail: String? = null
    internal var fbPic: String? = null
    internal var fbId: String? = null
    internal var accessToken: AccessToken? = null
    internal var birthday: String? = null
    internal var gender: String? = null
    internal var picture: JSONObject? = null
    internal var data: JSONObject? = null
    internal val TAG = "Facebook Login"
    /**
     * True once profile data came from Facebook, either through the launching intent's extras or
     * through a Graph response. It selects the shorter validation and the Facebook registration
     * call.
     */
    internal var signupType: Boolean = false
    /**
     * Text of the picked place's LatLng. It stays null until a Places lookup succeeds in
     * mUpdatePlaceDetailsCallback.
     */
    private var latlng: String? = null

    private var mGoogleApiClient: GoogleApiClient? = null

    private var mPlaceArrayAdapter: PlaceArrayAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        initView()
    }

    /**
     * Needs at least one lowercase letter, one uppercase letter, one digit and one listed special
     * character, with 8 or more characters in all. For example, "Abcdef1!" matches, while
     * "abcdef1!" fails because it has no uppercase letter.
     */
    var pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[!@#\\$%\\^&\\*\\[\\]\"\\';:_\\-<>\\., =\\+\\/\\\\]).{8,}$"

    /**
     * A null argument becomes the text "null", which has no uppercase letter or digit and so
     * fails.
     */
    private fun isValidPassword(password_string: String?): Boolean {
        val regex = Regex(pattern)
        return regex.matches(password_string.toString())
    }

    private fun initView() {
        // Before any setup, the GpsOnOff screen is opened on top when the GPS provider is off.
        if (!((getSystemService(Context.LOCATION_SERVICE)) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(Intent(this, GpsOnOff::class.java))
        }
        val intent = this.intent
        val extras = intent.extras
        // A caller that passes "fbId" in the extras starts the screen already in Facebook mode. A
        // non-null string extra implies the extras bundle exists, so the !! below cannot hit null.
        if (this.intent.getStringExtra("fbId") != null) {
            if (extras!!.getString("fbId") != null) {
                fbId = extras.getString("fbId")
                fbPic = extras.getString("fbPic")
                setFbProfileDate(extras.getString("userFullName"),
                        extras.getString("email"),
                        extras.getString("dob"),
                        extras.getString("gender"))
                signupType = true
            }
        }

        /*Facebook Login*/
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()
        /*Facebook Login*/

        fbLinearLayout.setOnClickListener { faceBookLogin() }

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // onConnected then hands the connected client to the adapter, so suggestions only work
        // after that callback.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build()

        // Suggestions are requested only once at least 3 characters are typed.
        autoCompleteTextView?.threshold = 3

        val loginFrameLayout = findViewById<View>(R.id.loginFrameLayout) as FrameLayout

        val dobTextView = findViewById<View>(R.id.dobTextView) as TextView

        autoCompleteTextView?.onItemClickListener = mAutocompleteClickListener

        // The adapter gets the fixed bounds from the companion object and a null filter. Its
        // client is set later, in onConnected.
        mPlaceArrayAdapter = PlaceArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW,
                null)
        autoCompleteTextView?.setAdapter<PlaceArrayAdapter>(mPlaceArrayAdapter)

        loginFrameLayout.setOnClickListener {
            val intent = Intent(this@RegistrationActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        signUpButton.setOnClickListener {
            // With no place picked, the default is "0.0, 0.0". It splits into lat "0.0" and lng
            // "0.0", with lng keeping the space that follows the comma.
            if (latlng.isNullOrEmpty()) {
                latlng = "0.0, 0.0"
            }
            // latlng has the form "lat/lng: (latitude,longitude)"
            val parts = latlng!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            val result = parts.toTypedArray()
            val lat = result[0].replace("lat/lng: (", "")
            val lng = result[1].replace(")", "")

            // The fields below are read only after validation passes. Validation guarantees a
            // gender radio button is checked, so checkedRadioButtonId finds a real view.
            if (checkEmptyValidation(signupType)) {
                showProgressDialog()
                /* REST_API_CALLING */
                val userFullName = fullNameTextInputEditText.text?.trim().toString()
                val email = emailIdTextInputEditText.text?.trim().toString()
                val password = passwordTextInputEditText.text?.trim().toString()
                val place = autoCompleteTextView.text.trim().toString()
                val dob = dobTextView.text.trim().toString()
                val gender = (findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton).text.toString()
                if (signupType) {
                    getRegistrationViaFb(fbId, userFullName, email, fbPic, lat, lng, dob, gender)
                } else {
                    getRegistration(userFullName, email, password, lat, lng, dob, gender)
                }
            }
        }

        dobTextView.setOnClickListener {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            // The picker's month is zero-based, but SimpleDateFormat prints it one-based. Picking
            // 5 March 2001 arrives as month 2 and is shown as "03/05/2001".
            val datePickerDialog = DatePickerDialog(this@RegistrationActivity, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->
                cal.set(Calendar.YEAR, selectedyear)
                cal.set(Calendar.MONTH, selectedmonth)
                cal.set(Calendar.DAY_OF_MONTH, selectedday)
                val myFormat = "MM/dd/yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                dobTextView.text = sdf.format(cal.time)
            }, year, month, day)

            // Dates after the current moment cannot be chosen.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
            datePickerDialog.show()
        }
    }

    private fun faceBookLogin() {
        // The login flow starts, and its outcome comes back through onActivityResult, which
        // forwards it to callbackManager. That in turn calls the FacebookCallback registered
        // below.
        loginManager?.logInWithReadPermissions(this@RegistrationActivity, permissionNeeds)

        if (loginManager != null) {
            loginManager!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // After a successful login, the profile is fetched with the token just
                    // granted. The fields it requests are set in the bundle before executeAsync.
                    val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, response ->
                        Log.d("RegistrationActivity", jsonObject.toString())
                        try {
                            fbUserName = jsonObject.optString("name")
                            // If reading the email throws, fbEmail is cleared and the rest of this
                            // callback is skipped, so the form is not filled.
                            try {
                                fbEmail = jsonObject.optString("email")
                                accessToken = AccessToken.getCurrentAccessToken()
                            } catch (e: Exception) {
                                Log.d("Exception", e.toString())
                                fbEmail = ""
                                return@newMeRequest
                            }

                            picture = jsonObject.optJSONObject("picture")
                            birthday = jsonObject.optString("birthday")
                            fbId = jsonObject.optString("id")
                            gender = jsonObject.optString("gender")

                            // The picture URL is nested as picture.data.url. A missing level
                            // leaves fbPic null instead of throwing, because of the safe calls.
                            data = picture?.optJSONObject("data")
                            fbPic = data?.optString("url")

                            Log.e("fbinfo", "fbUserName:$fbUserName:fbEmail:$fbEmail:fbPic:$fbPic")

                            // Fills and trims the form for Facebook mode. It then logs out of
                            // Facebook, so the next tap on the Facebook button starts a fresh
                            // login.
                            setFbProfileDate(fbUserName, fbEmail, birthday, gender)
                            signupType = true
                            LoginManager.getInstance().logOut()

                            val fullName = fbUserName!!
                            val wholeName = fullName.split("\\w+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (wholeName.size > 1 && fullName.lastIndexOf(' ') >= 0) {

                                // separate first and last name
                                val lastName = fullName.substring(fullName.lastIndexOf(" ") + 1)
                                val firstName = fullName.substring(0, fullName.lastIndexOf(' '))
                            }

                        } catch (e: JSONException) {
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }

                    // The fields parameter limits the Graph response to these six keys, which the
                    // callback above reads.
                    val bundle = Bundle()
                    bundle.putString("fields", "id,name,email,gender,birthday,picture")
                    request.parameters = bundle
                    request.executeAsync()
                }

                override fun onCancel() {
                    Log.e(TAG, "onCancel: ")
                }

                override fun onError(exception: FacebookException) {
                    Log.e(TAG, "onError: $exception")
                }
            })
        }
    }

    /**
     * Copies profile values into the form and hides both password layouts, because the Facebook
     * path never validates or sends a password. A gender other than male or female, in any letter
     * case, leaves the radio group as it was.
     */
    internal fun setFbProfileDate(fbUserName: String?, fbEmail: String?, birthday: String?, gender: String?) {
        fullNameTextInputEditText.setText(fbUserName)
        emailIdTextInputEditText.setText(fbEmail)
        passwordTextInputLayout.visibility = View.GONE
        confirmPasswordTextInputLayout.visibility = View.GONE
        dobTextView.text = birthday

        if (gender.equals("male", ignoreCase = true)) {
            radioMale.isChecked = true
        } else if (gender.equals("female", ignoreCase = true)) {
            radioFemale.isChecked = true
        }
    }

    /**
     * Plain sign-up. The response body is parsed as JSON, and its "status" field picks the branch.
     * A non-2xx HTTP reply shows the code and reason, for example "500 Internal Server Error".
     */
    private fun getRegistration(userFullName: String, email: String, password: String, lat: String, lng: String, dob: String, gender: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL)
                .getRegistration(userFullName, email, password, lat, lng, dob, gender)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            try {
                                val responseBody = response.body()!!.string()
                                Log.e("Response", responseBody)
                                val responseObject = JSONObject(responseBody)
                                val status = responseObject.optString("status")
                                // On success, each entry of the "message" array opens a dialog
                                // whose buttons both lead to LoginActivity. A missing array throws
                                // NullPointerException, which the outer Exception handler turns
                                // into an error dialog.
                                if (status == "success") {
                                    val info = responseObject.optJSONArray("message")
                                    val infoLen = info.length()
                                    for (i in 0 until infoLen) {
                                        val iObj = info.optJSONObject(i)
                                        val detailRegistration = iObj.optString("msg")
                                        alertDialog(detailRegistration, "Okay", "Cancel")
                                    }
                                    hideProgressDialog()
                                } else if (responseObject.optString("status") == "fail") {
                                    try {
                                        hideProgressDialog()
                                        val errors = responseObject.optJSONArray("errors")
                                        val errorsLen = errors.length()
                                        for (i in 0 until errorsLen) {

                                            val iObj = errors.optJSONObject(i)
                                            val errorUser = iObj.optString("msg")
                                            alertDialogBox(errorUser, "Okay", "Cancel")
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                                hideProgressDialog()
                                alertDialogBox(RetrofitError.showErrorMessage(e), "Okay", "Cancel")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                hideProgressDialog()
                                alertDialogBox(RetrofitError.showErrorMessage(e), "Okay", "Cancel")
                            }
                        } else {
                            hideProgressDialog()
                            alertDialogBox("${response.code()} ${response.message()}", "Okay", "Cancel")
                        }
                    }

                    // Network or conversion failures end up here. Any exception thrown while
                    // building or showing the message is swallowed.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            val errorMessage = RetrofitError.showErrorMessage(t)
                            hideProgressDialog()
                            alertDialogBox(errorMessage, "Okay", "Cancel")
                        } catch (e: Exception) {
                        }
                    }
                })
    }

    /**
     * Facebook sign-up. Besides the form values, it sends the Facebook id and picture URL, two
     * fixed codes, and the values of deviceId() and refreshToken(). On success, the returned user
     * is stored as the logged-in session and the app moves straight to the main screens.
     */
    private fun getRegistrationViaFb(fbId: String?, userFullName: String, email: String, fbPic: String?, lat: String, lng: String, dob: String, gender: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL)
                .getRegistrationViaFb(fbId, "F", userFullName, email, fbPic, lat, lng, dob, gender, deviceId(), "A", refreshToken())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            try {
                                val responseObject = JSONObject(response.body()!!.string())
                                val status = responseObject.optString("status")
                                if (status == "success") {
                                    val user = responseObject.optJSONObject("user")
                                    val link = responseObject.optString("img_link")
                                    val _id = user.optString("_id")
                                    val profilePicture = user.optString("profilePicture")
                                    val userFullNames = user.optString("userFullName")
                                    val dob = user.optString("dob")
                                    val email = user.optString("email")
                                    val gender = user.optString("gender")
                                    val userType = user.optString("userType")
                                    val loginType = user.optString("loginType")
                                    val userStatus = user.optString("status")
                                    val accessToken = responseObject.optString("accessToken")
                                    var location = ""
                                    // When "place" holds several entries, each loop pass
                                    // overwrites location, so only the last entry's "location" is
                                    // kept.
                                    val place = user.optJSONArray("place")
                                    val placeLen = place.length()
                                    for (i in 0 until placeLen) {

                                        val pObj = place.optJSONObject(i)
                                        location = pObj.optString("location")

                                    }

                                    var profilePicUrl = ""
                                    // The stored picture URL is img_link followed by the relative
                                    // profilePicture path. It stays empty when the server gives no
                                    // picture.
                                    if (profilePicture != null && profilePicture.isNotEmpty()) {
                                        profilePicUrl = link + profilePicture
                                    }

                                    // The date is reordered from year-month-day to day/month/year,
                                    // for example "1990-04-25T00:00:00" becomes "25/04/1990".
                                    // Fewer than 10 characters would make subSequence(8, 10)
                                    // throw, so such dates are stored as "".
                                    if (dob != null && dob.isNotEmpty() && dob.length > 9) {
                                        val yr = dob.subSequence(0, 4).toString() // first 4 numbers, the year
                                        val mo = dob.subSequence(5, 7).toString() // 5, 6 numbers, the month
                                        val day = dob.subSequence(8, 10).toString() // 8, 9 numbers, the day

                                        val convertedDate = "$day/$mo/$yr"
                                        SharedPreferenceHelper.loginSharedPreference(this@RegistrationActivity,
                                                Constant.SHARE_LOGIN_DETAILS,
                                                _id,
                                                userFullNames,
                                                convertedDate,
                                                email,
                                                gender,
                                                userType,
                                                loginType,
                                                userStatus,
                                                accessToken,
                                                "Y",
                                                profilePicUrl,
                                                location)
                                    } else {
                                        SharedPreferenceHelper.loginSharedPreference(this@RegistrationActivity,
                                                Constant.SHARE_LOGIN_DETAILS,
                                                _id,
                                                userFullNames,
                                                "",
                                                email,
                                                gender,
                                                userType,
                                                loginType,
                                                userStatus,
                                                accessToken,
                                                "Y",
                                                profilePicUrl,
                                                location)
                                    }
                                    hideProgressDialog()
                                    // A saved post id means a leak post was waiting, so that
                                    // post's detail screen opens. Otherwise the map opens as a new
                                    // task.
                                    val postId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@RegistrationActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID)
                                    if (postId != null && !postId.equals("", ignoreCase = true)) {
                                        val intent = Intent(this@RegistrationActivity, LeaksDetailsActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        val intent = Intent(this@RegistrationActivity, MapActivity::class.java)
                                        // NEW_TASK with CLEAR_TASK removes every activity below,
                                        // including this one, so Back from the map cannot return
                                        // here.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    }
                                } else if (responseObject.optString("status") == "fail") {
                                    try {
                                        hideProgressDialog()
                                        val errors = responseObject.optJSONArray("errors")
                                        val errorsLen = errors.length()
                                        for (i in 0 until errorsLen) {
                                            val iObj = errors.optJSONObject(i)
                                            val errorUser = iObj.optString("msg")
                                            alertDialogBox(errorUser, "Okay", "Cancel")
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                hideProgressDialog()
                                alertDialogBox(RetrofitError.showErrorMessage(e), "Okay", "Cancel")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                hideProgressDialog()
                                alertDialogBox(RetrofitError.showErrorMessage(e), "Okay", "Cancel")
                            }
                        } else {
                            hideProgressDialog()
                            alertDialogBox("${response.code()} ${response.message()}", "Okay", "Cancel")
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            val errorMessage = RetrofitError.showErrorMessage(t)
                            hideProgressDialog()
                            alertDialogBox(errorMessage, "Okay", "Cancel")
                        } catch (e: Exception) {
                        }

                    }
                })
    }

    /**
     * Runs every check rather than stopping at the first failure, so all bad fields show their
     * errors at once. When a field fails more than one check, the last error set on it is the one
     * shown. The true branch, for Facebook mode, leaves out the password checks.
     */
    private fun checkEmptyValidation(boolean: Boolean): Boolean {
        var checkStatus = true
        if (boolean == true) {

            if (fullNameTextInputEditText.text?.trim().isNullOrEmpty()) {
                fullNameTextInputEditText.error = getString(R.string.errorFullNameStr)
                checkStatus = false
            }
            if (emailIdTextInputEditText.text?.trim().isNullOrEmpty()) {
                emailIdTextInputEditText.error = getString(R.string.errorEmailAddressStr)
                checkStatus = false
            } else {
                if (!isEmailValid(emailIdTextInputEditText.text?.trim().toString())) {
                    emailIdTextInputEditText.error = getString(R.string.errorValidEmailStr)
                    checkStatus = false
                }
            }

            if (dobTextView.text.trim().isNullOrEmpty()) {
                dobTextView.error = getString(R.string.errorDobStr)
                checkStatus = false
            }

            if (radioMale.isChecked || radioFemale.isChecked) {
                genderErrorTextView.visibility = View.GONE
            } else {
                genderErrorTextView.visibility = View.VISIBLE
                genderErrorTextView.error = getString(R.string.errorGenderStr)
                checkStatus = false
            }

        } else {
            if (fullNameTextInputEditText.text?.trim().isNullOrEmpty()) {
                fullNameTextInputEditText.error = getString(R.string.errorFullNameStr)
                checkStatus = false
            }


            if (emailIdTextInputEditText.text?.trim().isNullOrEmpty()) {
                emailIdTextInputEditText.error = getString(R.string.errorEmailAddressStr)
                checkStatus = false
            } else {
                if (!isEmailValid(emailIdTextInputEditText.text?.trim().toString())) {
                    emailIdTextInputEditText.error = getString(R.string.errorValidEmailStr)
                    checkStatus = false
                }
            }

            // An empty password also fails isValidPassword. Its "empty" error is therefore
            // replaced by the "invalid" error, and by the "mismatch" error too when the
            // confirmation differs.
            if (passwordTextInputEditText.text?.trim().isNullOrEmpty()) {
                passwordTextInputEditText.error = getString(R.string.errorPasswordStr)
                checkStatus = false
            }

            if (!isValidPassword(passwordTextInputEditText.text?.trim().toString())) {
                passwordTextInputEditText.error = getString(R.string.errorValidPasswordStr)
                checkStatus = false
            }

            if (confirmPasswordTextInputEditText.text?.trim().isNullOrEmpty()) {
                confirmPasswordTextInputEditText.error = getString(R.string.errorConfirmPasswordStr)
                checkStatus = false
            }

            if (!isValidPassword(confirmPasswordTextInputEditText.text?.trim().toString())) {
                confirmPasswordTextInputEditText.error = getString(R.string.errorValidPasswordStr)
                checkStatus = false
            }

            if (passwordTextInputEditText.text?.trim().toString() != confirmPasswordTextInputEditText.text?.trim().toString()) {
                passwordTextInputEditText.error = getString(R.string.errorMatchPasswordStr)
                confirmPasswordTextInputEditText.error = getString(R.string.errorMatchPasswordStr)
                checkStatus = false
            }

            if (dobTextView.text.trim().isNullOrEmpty()) {
                dobTextView.error = getString(R.string.errorDobStr)
                checkStatus = false
            }

            if (radioMale.isChecked || radioFemale.isChecked) {
                genderErrorTextView.visibility = View.GONE
            } else {
                genderErrorTextView.visibility = View.VISIBLE
                genderErrorTextView.error = getString(R.string.errorGenderStr)
                checkStatus = false
            }
        }

        return checkStatus


    }

    fun isEmailValid(email: String): Boolean {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()
    }

    /**
     * Autocomplete queries start only after this call gives the adapter a connected client.
     */
    override fun onConnected(bundle: Bundle?) {
        if (mPlaceArrayAdapter != null) {
            mPlaceArrayAdapter!!.setGoogleApiClient(mGoogleApiClient)
        }
        Log.i(LOG_TAG, "Google Places API connected.")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e(LOG_TAG, "Google Places API connection failed with error code: "
                + connectionResult.errorCode)
        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        connectionResult.errorCode,
                Toast.LENGTH_LONG).show()
    }

    /**
     * The adapter's client is cleared while the connection is suspended. onConnected sets it again
     * once the connection returns.
     */
    override fun onConnectionSuspended(i: Int) {
        if (mPlaceArrayAdapter != null) {
            mPlaceArrayAdapter!!.setGoogleApiClient(null)
        }
        Log.e(LOG_TAG, "Google Places API connection suspended.")
    }

    /**
     * Picking a suggestion starts an asynchronous lookup of the place by its id. The coordinates
     * arrive later in mUpdatePlaceDetailsCallback, so latlng is still unset right after the tap.
     */
    private val mAutocompleteClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val item = mPlaceArrayAdapter?.getItem(position)
        val placeId = item?.placeId.toString()
        Log.i(LOG_TAG, "Selected: " + item?.description)
        val placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient!!, placeId)
        placeResult.setResultCallback(mUpdatePlaceDetailsCallback)
        Log.i(LOG_TAG, "Fetching details for ID: " + item?.placeId)
    }

    /**
     * On success, the first place in the buffer supplies latlng. When attributions are present,
     * the autocomplete text is replaced with them, rendered from HTML.
     */
    private val mUpdatePlaceDetailsCallback = ResultCallback<PlaceBuffer> { places ->
        if (!places.status.isSuccess) {
            Log.e(LOG_TAG, "Place query did not complete. Error: " +
                    places.status.toString())
            return@ResultCallback
        }
        val place = places.get(0)

        val attributions = places.attributions
        latlng = "" + place.latLng.toString()

        Log.e(LOG_TAG, "Latitude and Longitude: $latlng")
        if (attributions != null) {
            (findViewById<View>(R.id.autoCompleteTextView) as AutoCompleteTextView?)?.text = Html.fromHtml(attributions.toString()) as Editable
        }
    }

    /**
     * Forwarding to callbackManager is what triggers the FacebookCallback's onSuccess, onCancel or
     * onError after the login activity returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            Log.e(TAG, "UserID: " + accessToken.userId)
        }
    }

    /**
     * Needs two presses within TIME_DELAY. For example, a press at 10000 ms shows the toast, and a
     * second at 11500 ms exits because 12000 is greater than 11500, but a second at 12500 ms only
     * shows the toast again. Each press resets the timer.
     */
    override fun onBackPressed() {
        if (back_pressed + TIME_DELAY > System.currentTimeMillis())
            super.onBackPressed()
        else
            Toast.makeText(baseContext, R.string.tapToExitStr, Toast.LENGTH_SHORT).show()

        back_pressed = System.currentTimeMillis()
    }

    /**
     * The GPS check is repeated every time the screen returns, so turning GPS off while away
     * brings GpsOnOff back.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()
        try {
            if (!(getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this, GpsOnOff::class.java))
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

    /**
     * The receiver is nulled after unregistering so a later onStop does not unregister it twice.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * A dialog that cannot be cancelled and whose two buttons do the same thing, opening
     * LoginActivity and closing this screen. The user therefore cannot stay on the form once
     * registration succeeds.
     */
    protected fun alertDialog(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_custom_dialog, null)

        val messageTextView = dialogView.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton(negativeMsg, DialogInterface.OnClickListener { dialog, which ->
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        })
        dialogBuilder.setPositiveButton(positiveMsg, DialogInterface.OnClickListener { dialog, which ->
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        })
        val b = dialogBuilder.create()
        b.show()
    }

    companion object {

        /**
         * The id given to enableAutoManage for the Places client.
         */
        private val GOOGLE_API_CLIENT_ID = 0
        private var LOG_TAG = "RegistrationActivity"
        /**
         * The fixed bounds passed to PlaceArrayAdapter when it is created.
         */
        private val BOUNDS_MOUNTAIN_VIEW = LatLngBounds(
                LatLng(37.398160, -122.180831), LatLng(37.430610, -121.972090))
    }

}
