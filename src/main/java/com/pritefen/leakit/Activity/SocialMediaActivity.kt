/*
 * Links the user's social accounts and passes the resulting credentials on to ContactActivity. A
 * Twitter tap authorizes through TwitterAuthClient. Its session goes to handleTwitterSession,
 * which signs into Firebase with a Twitter credential and then opens ContactActivity with the
 * token and secret. A Facebook tap starts LoginManager. Its result comes back through
 * onActivityResult, which forwards to callbackManager and, on RESULT_OK with a current token,
 * opens ContactActivity with the Facebook token. InstagramApp reports its user info to a Handler
 * that fills userInfoHashmap for the profile dialog. getList chains into myNewGraphReq, and
 * getFacebookFriends fills importContactList from the server's response.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ParseException
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.TwitterAuthProvider
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.InstagramApi.ApplicationData
import com.pritefen.leakit.InstagramApi.ImageLoader
import com.pritefen.leakit.InstagramApi.InstagramApp
import com.pritefen.leakit.Model.ImportContactModel
import com.pritefen.leakit.R
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.identity.TwitterLoginButton

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own click listener, but onCreate registers it only on instaSocialLinkTextView.
 */
class SocialMediaActivity : BaseActivity(), View.OnClickListener {

    //------------------ Twitter Variables ------------------
    private var mLoginButton: TwitterLoginButton? = null
    /**
     * Assigned in onCreate and dereferenced with !! by handleTwitterSession and signOut, so
     * neither may run before onCreate.
     */
    private var mAuth: FirebaseAuth? = null

    //------------------ FacebookActivity Variables ------------------
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    /**
     * Passed unchanged to logInWithReadPermissions each time faceBookLogin runs.
     */
    private val permissionNeeds = Arrays.asList("user_about_me", "email", "user_birthday,user_friends,read_custom_friendlists")
    /**
     * Set only in onActivityResult after a RESULT_OK with a current token; the Graph request
     * helpers below all read this field.
     */
    private var accessToken: AccessToken? = null

    /**
     * Used as the log tag for both the Facebook and the Twitter flows.
     */
    private val facebookTag = "Facebook Login"
    private var fbUserName: String? = null
    private var fbEmail: String? = null
    private var fbPic: String? = null


    /**
     * Gates the Twitter link tap: while it is true, each tap starts a new authorization.
     */
    private var twitterFLag = true


    /***   + extras instagram   ***/

    private var importContactList: ArrayList<ImportContactModel>? = null
    private var instaSocialLinkTextView: TextView? = null
    private var llAfterLoginView: LinearLayout? = null
    private var btnViewInfo: Button? = null
    private var btnGetAllImages: Button? = null
    private var btnFollowers: Button? = null
    private var btnFollwing: Button? = null
    private var mApp: InstagramApp? = null
    /**
     * Replaced wholesale by the handler when InstagramApp posts WHAT_FINALIZE;
     * displayInfoDialogView reads it by InstagramApp's TAG_ keys.
     */
    private var userInfoHashmap = HashMap<String, String>()

    /**
     * Every branch shows the same "working on this section" toast, so any view routed here only
     * reports that the feature is pending.
     */
    override fun onClick(v: View) {
        if (v === instaSocialLinkTextView) {
            Toast.makeText(this, "Sorry! Currently we're working on this section.", Toast.LENGTH_LONG).show()

        } else if (v === btnViewInfo) {
            Toast.makeText(this, "Sorry! Currently we're working on this section.", Toast.LENGTH_LONG).show()
            Toast.makeText(this, "Sorry! Currently we're working on this section.", Toast.LENGTH_LONG).show()

        } else if (v === btnGetAllImages) {
            Toast.makeText(this, "Sorry! Currently we're working on this section.", Toast.LENGTH_LONG).show()

        }else{
            Toast.makeText(this, "Sorry! Currently we're working on this section.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Twitter is initialized before setContentView because the layout inflates a
        // TwitterLoginButton, which needs an initialized Twitter Kit.
        val config = TwitterAuthConfig(
                getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret))
        Twitter.initialize(TwitterConfig.Builder(this)
                .twitterAuthConfig(config)
                .build())

        //------------------ Set the View ------------------
        setContentView(R.layout.activity_social_media)
        mAuth = FirebaseAuth.getInstance()

        //------------------ Twitter Access ------------------
        mLoginButton = findViewById(R.id.button_twitter_login) as TwitterLoginButton?
        //------------------------------    Login Button
        val twSocialLinkButton = findViewById(R.id.twSocialLinkButton) as TextView
        // One client is kept for the activity; authorize hands it mLoginButton's callback, so the
        // custom link and the stock button both end in handleTwitterSession.
        val twLoginClient = TwitterAuthClient()
        twSocialLinkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (twitterFLag) {
                    twLoginClient.authorize(this@SocialMediaActivity, mLoginButton!!.callback)
                }
            }
        })
        //------------------------------

        mLoginButton!!.callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                Log.d(facebookTag, "twitterLogin:success" + result)
                handleTwitterSession(result.data)
            }

            override fun failure(exception: TwitterException) {
                Log.w(facebookTag, "twitterLogin:failure", exception)
            }
        }


        // FacebookActivity SDK initialise -----------------------------
        FacebookSdk.sdkInitialize(getApplicationContext())
        // The Facebook SDK must be initialized before LoginManager and CallbackManager are
        // obtained below.
        AppEventsLogger.activateApp(this)
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()

        val fbSocialLinkButton = findViewById(R.id.fbSocialLinkButton) as TextView
        fbSocialLinkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                faceBookLogin()
            }
        })

        // Back navigation here mirrors onBackPressed: it starts ProfileActivity and finishes this
        // activity.
        val backLinearLayout = findViewById(R.id.backLinearLayout) as LinearLayout
        backLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val mIntent = Intent(this@SocialMediaActivity, ProfileActivity::class.java)
                startActivity(mIntent)
                finish()
            }
        })


        /*-----------------  Instagram----------------------------  */
        instaSocialLinkTextView = findViewById(R.id.instaSocialLinkTextView) as TextView?
        instaSocialLinkTextView!!.setOnClickListener(this)

        // The client is built from the ApplicationData constants and can restore a stored access
        // token, which is checked at the end of onCreate.
        mApp = InstagramApp(this, ApplicationData.CLIENT_ID,
                ApplicationData.CLIENT_SECRET, ApplicationData.CALLBACK_URL)
        mApp!!.setListener(object : InstagramApp.OAuthAuthenticationListener {

            // A successful authorization marks the link as connected and asks for the user's
            // details; the result arrives later on the handler.
            override fun onSuccess() {
                instaSocialLinkTextView!!.text = "Disconnect"
                mApp!!.fetchUserName(handler)
            }

            override fun onFail(error: String) {
                Toast.makeText(this@SocialMediaActivity, error, Toast.LENGTH_SHORT).show()
            }
        })



        // A token kept from an earlier session puts the screen into the same connected state
        // without authorizing again.
        if (mApp!!.hasAccessToken()) {
            instaSocialLinkTextView!!.text = "Disconnect"
            mApp!!.fetchUserName(handler)
        }
    }

    private fun handleTwitterSession(session: TwitterSession) {
        Log.d(facebookTag, "handleTwitterSession:" + session)
        // Firebase's Twitter credential needs both the OAuth token and its secret from the
        // session.
        val credential = TwitterAuthProvider.getCredential(
                session.authToken.token,
                session.authToken.secret)

        // Passing the activity scopes the completion listener to its lifecycle, so the listener is
        // dropped once the activity stops.
        mAuth!!.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                Log.d(facebookTag, "signInWithCredential:success")
                val user = mAuth!!.currentUser
                val token = session.authToken.token
                val secret = session.authToken.secret
                // ContactActivity receives the extras "twToken", "twSecret" and "type"="twitter";
                // the Facebook path below sends "type"="facebook" instead.
                startActivity(Intent(this@SocialMediaActivity, ContactActivity::class.java).putExtra("twToken", token).putExtra("twSecret", secret).putExtra("type", "twitter"))
            } else {
                Log.w(facebookTag, "signInWithCredential:failure", task.exception)
                Toast.makeText(this@SocialMediaActivity, "Authentication failed.",
                        Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Connect or disconnect user from instagram
     */
    private fun connectOrDisconnectUser() {
        // Does nothing until onCreate has built the Instagram client.
        if (mApp == null)
            return
        // Toggles the connection. With a token, it clears the token and relabels the link
        // "Import"; without one, it starts authorization, whose success callback relabels it
        // "Disconnect".
        if (mApp!!.hasAccessToken()) {
            mApp!!.resetAccessToken()
            instaSocialLinkTextView!!.text = "Import"
        } else {
            mApp!!.authorize()
        }
    }

    /**
     * Display information about user
     */
    private fun displayInfoDialogView() {
        // Builds a one-off dialog from the fields last stored in userInfoHashmap, so it shows
        // fresh data only after the handler has received WHAT_FINALIZE.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Profile Info")

        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent, because the dialog builder attaches it.
        val profileView = inflater.inflate(R.layout.profile_view, null)
        builder.setView(profileView)

        val profileImage = profileView.findViewById(R.id.ivProfileImage) as ImageView
        val userNameView = profileView.findViewById(R.id.tvUserName) as TextView
        val noOfFollowers = profileView.findViewById(R.id.tvNoOfFollowers) as TextView
        val noOfFollowing = profileView.findViewById(R.id.tvNoOfFollowing) as TextView

        val imageLoader = ImageLoader(this)
        // ImageLoader fetches the profile picture URL and sets it into the ImageView.
        imageLoader.DisplayImage(userInfoHashmap[InstagramApp.TAG_PROFILE_PICTURE], profileImage)
        userNameView.text = userInfoHashmap[InstagramApp.TAG_USERNAME]
        noOfFollowing.text = userInfoHashmap[InstagramApp.TAG_FOLLOWS]
        noOfFollowers.text = userInfoHashmap[InstagramApp.TAG_FOLLOWED_BY]

        builder.create().show()

    }



    /**
     * Created while the activity is being constructed, so the Handler binds to the main looper and
     * its Toasts run on the UI thread.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            // WHAT_FINALIZE means InstagramApp has finished fetching, so its userInfo map replaces
            // the local one.
            if (message.what == InstagramApp.WHAT_FINALIZE) {
                userInfoHashmap = mApp!!.userInfo
                Toast.makeText(this@SocialMediaActivity, mApp!!.tOken, Toast.LENGTH_SHORT).show()
            } else if (message.what == InstagramApp.WHAT_FINALIZE) {
                Toast.makeText(this@SocialMediaActivity, "Check your network.", Toast.LENGTH_SHORT)
                        .show()
            }
            // Returning false lets Handler.handleMessage run after this callback as well.
            return false
        }
    })


    /*------------ Facebook ---------------------*/
    private fun faceBookLogin() {
        // The login result is delivered through onActivityResult into callbackManager, which calls
        // the callback registered next.
        loginManager!!.logInWithReadPermissions(this, permissionNeeds)
        // The callback is registered again on every tap. Only onError shows the user anything, as
        // a dialog with the exception text.
        loginManager!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
            }

            override fun onCancel() {
                Log.e(facebookTag, "onCancel: ")
            }

            override fun onError(e: FacebookException) {
                Log.e(facebookTag, "onError: " + e.toString())
                val strError = e.toString()
                alertDialogBox(strError, "Okay", "Cancel")
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // callbackManager must see the result first so that the Facebook SDK updates the current
        // access token before it is read below.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        val token = AccessToken.getCurrentAccessToken()
        // A Facebook token may still be current from an earlier login, so this block also runs for
        // results from other flows that return RESULT_OK.
        if (token != null) {
            Log.e(facebookTag, "UserID: " + token.userId)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    accessToken = AccessToken.getCurrentAccessToken()
                    val fbToken = AccessToken.getCurrentAccessToken()
                    if (fbToken != null) {
                        Log.e(facebookTag, "UserID: " + fbToken.userId)

                    }

                    // A result with requestCode 140 is excluded; any other RESULT_OK with a token
                    // opens ContactActivity with "fbToken", "fbUserID" and "type"="facebook".
                    if (requestCode != 140) {
                        val abc = Intent(this, ContactActivity::class.java)
                        abc.putExtra("fbToken", fbToken.token)
                        abc.putExtra("fbUserID", fbToken.userId)
                        abc.putExtra("type", "facebook")

                        startActivity(abc)
                    }

                } catch (e: JSONException) {
                } catch (e: ParseException) {
                    e.printStackTrace()
                }


            }
        }
        // Every result is also forwarded to the Twitter button so that its authorization callback
        // can complete.
        mLoginButton!!.onActivityResult(requestCode, resultCode, data)
    }

    //Twitter Sign out
    private fun signOut() {
        // Signs out of both Firebase and the Twitter SDK, so the next Twitter tap must authorize
        // again.
        mAuth!!.signOut()
        val twitterCore = TwitterCore.getInstance()
        twitterCore.sessionManager.clearActiveSession()
    }

    private fun getFBFriendsList() {
        // Asks the Graph API for "me/friends" with the stored token and only logs the response.
        val request = GraphRequest.newGraphPathRequest(accessToken, "me/friends", GraphRequest.Callback { response ->
            Log.d("Friends", response.toString())
        })
        request.executeAsync()
    }

    /**
     * Fetches the user's friend lists, takes the id of the first one and passes it to
     * myNewGraphReq. An empty "data" array or a missing "friendlists" object throws JSONException,
     * which is printed, and the chain stops.
     */
    fun getList() {
        val friendsList = GraphRequest.newMeRequest(accessToken) { _object, response ->
            try {
                val graphObject = _object.getJSONObject("friendlists")


                val friends = graphObject
                        .getJSONArray("data")

                val gid = friends.getJSONObject(0).getString("id")
                myNewGraphReq(gid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val params = Bundle()
        params.putString("fields", "friendlists{name}")
        friendsList.parameters = params
        friendsList.executeAsync()
    }

    private fun graphData() {

        // Makes the same friendlists{name} request as getList, but only logs the response.
        val friendsList = GraphRequest.newMeRequest(accessToken, GraphRequest.GraphJSONObjectCallback { jsonObject, response ->
            Log.d("Friend lists", response.toString())
        })
        val params = Bundle()
        params.putString("fields", "friendlists{name}")
        friendsList.parameters = params
        friendsList.executeAsync()
    }


    private fun myNewGraphReq(gid: String) {
        // For example, gid "123" gives the path "/123/members/". The request asks only for the
        // "name" field of each member.
        val graphPath = "/" + gid + "/members/"
        val token = AccessToken.getCurrentAccessToken()
        // Any exception while reading the response is swallowed, so a missing "data" array
        // silently logs nothing.
        val request = GraphRequest(accessToken, graphPath, null, HttpMethod.GET, GraphRequest.Callback { response ->
            try {
                //get the "data" array from the response
                val arr = response.jsonObject.getJSONArray("data")

                //iterate through the array
                for (i in 0 until arr.length()) {
                    val item = arr.getJSONObject(i)
                    val name = item.getString("name")
                    Log.d("Item : ", "name = $name")
                }
            } catch (e: Exception) {
            }
        })

        val parameters = Bundle()
        parameters.putString("fields", "name")
        request.parameters = parameters
        request.executeAsync()
    }


    companion object {
        private val TAG = "TwitterLogin"
    }

    /**
     * Back always returns to ProfileActivity and finishes this screen instead of popping the back
     * stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ProfileActivity::class.java))
        finish()
    }




    /*-------------------  Facebook API  -------------------------*/

    fun getFacebookFriends(accessToken : String, fbAccessToken: String, fbId: String) {
        // Sends the app's token, the Facebook token and the Facebook id to the server; the
        // response is handled on the Retrofit callback.
        val getfacebookFriends = RetrofitUtil.retrofit(Constant.BASE_URL).GetFacebookFriends(accessToken, fbAccessToken, fbId)
        getfacebookFriends!!.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // A non-2xx response is ignored without a message.
                if (response.isSuccessful) {
                    try {

                        val strResponse = response.body()!!.string()
                        Log.e("Response", strResponse)
                        val responseObject = JSONObject(strResponse)
                        // A "success" status replaces importContactList with a fresh list, so
                        // earlier results are dropped.
                        if (responseObject.optString("status") == "success") {
                            importContactList = ArrayList()

                            val result = responseObject.optJSONArray("socialFriends")
                            val profilePicLink = responseObject.optString("profilePicLink")

                            if (result != null && result.length() > 0) {
                                for (i in 0 until result.length()) {
                                    val responseFieldObj = result.getJSONObject(i)

                                    val friendID = responseFieldObj.optString("_id")
                                    val friendName = responseFieldObj.optString("userFullName")
                                    val profileImage = responseFieldObj.optString("profilePicture")
                                    val followStatus = responseFieldObj.optBoolean("followStatus")
                                    var imagePath = ""
                                    // A friend's image path is profilePicLink plus the friend's
                                    // file name. For example, "pics/" and "a.jpg" give
                                    // "pics/a.jpg", while an empty profilePicture leaves the path
                                    // "".
                                    if(profileImage != null && profileImage.isNotEmpty()){
                                        imagePath = profilePicLink+profileImage
                                    }

                                    importContactList?.add(ImportContactModel(friendID, friendName, imagePath, followStatus))
                                }
                            }

                            // The progress dialog is hidden only on this success branch.
                            hideProgressDialog()

                        } else if (responseObject.optString("status") == "fail") {
                            try {
                                val errorJson = responseObject.optJSONArray("errors")
                                for (j in 0 until errorJson.length()) {
                                    val errorMessage = errorJson.optJSONObject(j).optString("msg")
                                    Toast.makeText(this@SocialMediaActivity, errorMessage, Toast.LENGTH_LONG).show()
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
                try {
                    // The error text comes from RetrofitError and is shown in a toast; any
                    // exception while building it is swallowed.
                    val error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@SocialMediaActivity, error.toString(),Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            }
        })
    }


}
