/*
 * Builds the main map screen inside the frame supplied by AccountActivity, starts the socket
 * service for the logged-in user, resets stored post and search state, and shows the user's
 * profile picture. A local broadcast receiver is registered in onCreate and removed in onDestroy;
 * it reloads that picture when a "local_profile_photo" broadcast arrives. Launch extras or a
 * stored post id can send the user straight on to the leak details, chat login or notification
 * screen. The back key closes the drawer first, and otherwise needs two presses within PERIOD to
 * exit. Two category fetchers save the server's category JSON in shared preferences and dismiss a
 * dialog.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.R
import com.pritefen.leakit.Service.SocketConnectionService
import de.hdodenhof.circleimageview.CircleImageView
import java.util.concurrent.ExecutionException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapActivity : AccountActivity() {
    /**
     * Event time of the last back press that showed the exit toast; onKeyDown compares the next
     * press against it.
     */
    private var lastPressedTime: Long = 0
    /**
     * Double-back exit window in milliseconds, compared with the difference between two key event
     * times.
     */
    private val PERIOD = 2000
    /**
     * Replaced by a fresh empty list each time a successful category response arrives.
     */
    private var categoryList: ArrayList<Category>? = null
    /**
     * Public handle to this instance, assigned in onCreate.
     */
    var mapActivity: Activity? = null
    /**
     * Kept in a field so onDestroy can unregister the same receiver object that was registered.
     */
    private var profilePhotoReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_map into the inherited frameLayout; any exception is swallowed so the
        // rest of setup still runs.
        try {
            layoutInflater.inflate(R.layout.activity_map, frameLayout as ViewGroup?)
        } catch (e: Exception) {
        }

        mapActivity = this@MapActivity
        // The stored login user id is passed to the socket service as "UserID". Calling
        // startService again on a running service delivers this new intent to it rather than
        // creating a second instance.
        val stringFromSharedPrefernce = SharedPreferenceHelper.getStringFromSharedPrefernce(this@MapActivity,
                Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
        val socketConnectionService = Intent(this@MapActivity,
                SocketConnectionService::class.java)
        socketConnectionService.putExtra("UserID", stringFromSharedPrefernce)
        startService(socketConnectionService)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this@MapActivity)

        // The "size" key in the default preferences is dropped each time this screen is created;
        // commit() writes synchronously before setup continues.
        preferences.getInt("size", 0)
        val editor = preferences.edit()
        editor.remove("size")
        editor.commit()

        // Being offline only produces a toast, and the rest of setup still runs.
        if (!isNetworkAvailable()) {

            Toast.makeText(this@MapActivity, R.string.noInternetConnectionStr, Toast.LENGTH_LONG).show()
        }

        // Clears the stored post file and empties the saved search keyword, so the map starts
        // without a filter.
        SharedPreferenceHelper.erasePostFile(this@MapActivity)
        SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                Constant.SHARE_LEAKS_LIST_LAT_LNG,
                Constant.SEARCH_KEYWORD, "")

        // A non-empty stored image URL wins. Otherwise a default avatar is picked from the gender,
        // and any value other than "Male" or "Female" leaves the view as the layout defines it.
        if(userImage()!=null && userImage().length>0) {
            try {
                Glide.with(this).load(userImage())
                        .placeholder(R.drawable.ic_placeholder)
                        .dontAnimate().into(findViewById<CircleImageView>(R.id.profileCircleImageView))
            }catch (e:Exception){}
        }else{
            if(userGender() == "Male") {
                Glide.with(this).load(R.drawable.ic_user_men).placeholder(R.drawable.ic_user_men).into(findViewById<CircleImageView>(R.id.profileCircleImageView))
            }else if(userGender() == "Female") {
                Glide.with(this).load(R.drawable.ic_user_women).placeholder(R.drawable.ic_user_women).into(findViewById<CircleImageView>(R.id.profileCircleImageView))
            }
        }

        // From here on, frameLayout refers to the inflated flContent container.
        frameLayout = findViewById<View>(R.id.flContent) as FrameLayout
        /*********broadcast receiver value**************/
        val bManager = LocalBroadcastManager.getInstance(this@MapActivity)
        // The receiver is registered here and unregistered in onDestroy.
        profilePhotoReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val intentAction = intent.getStringExtra("profile_photo")
                // intentAction is nullable, and Kotlin's String?.equals returns false for a null
                // receiver, so a broadcast without the extra is ignored.
                if (intentAction.equals("profile_photo", ignoreCase = true)) {
                    try{
                        // The picture path is read again from the login preferences rather than
                        // taken from the broadcast, so the sender must save it there before
                        // broadcasting; a null or empty path keeps the current image.
                        val profile_pic = SharedPreferenceHelper.getStringFromSharedPrefernce(this@MapActivity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_PIC!!)
                        if (profile_pic != null && profile_pic.isNotEmpty()) {
                            try {
                                Glide.with(this@MapActivity).load(profile_pic)
                                        .placeholder(R.drawable.ic_placeholder)
                                        .into(findViewById<CircleImageView>(R.id.profileCircleImageView))
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            }
                        }
                    }catch (e:NullPointerException){}
                }
            }
        }
        // The receiver hears only the "local_profile_photo" action, and it acts only when its
        // "profile_photo" extra also equals "profile_photo".
        bManager?.registerReceiver(profilePhotoReceiver!!, IntentFilter("local_profile_photo"))

        title = "Leak It"
        // Read before the extras check, but used only when the launch intent carries no extras.
        val shareLeaksPostId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@MapActivity, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID)
        // Routing by the "goto" extra: "LeakDetailsPage" stores "id" as the current post id and
        // opens the details screen. "ChatLoginPage" stores the leaker's name, picture and id
        // before opening chat login. "NotificationActivity" opens notifications. Any other value
        // leaves the map showing.
        if (intent != null && intent!!.extras != null) {
            val transfer = intent?.extras?.getString("goto").toString()
            val extraString = intent?.extras?.getString("id").toString()
            if (transfer == "LeakDetailsPage" && extraString.isNotEmpty()) {
                SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                        Constant.SHARE_LEAKS_POST_ID,
                        Constant.POST_ID, extraString)
                this@MapActivity.startActivity(Intent(this@MapActivity, LeaksDetailsActivity::class.java))
                return
            } else if (transfer == "ChatLoginPage" && extraString.isNotEmpty()) {
                val chatUserNameStr = intent?.extras?.getString("chatUserNameStr").toString()
                val chatUserProfilePicStr = intent?.extras?.getString("chatUserProfilePicStr").toString()
                SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_NAME, chatUserNameStr)
                SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_PIC, chatUserProfilePicStr)
                SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                        Constant.LEAKERS_DETAILS_SHARE,
                        Constant.LEAKER_ID, extraString)
                this@MapActivity.startActivity(Intent(this@MapActivity, ChatLoginActivity::class.java))
                return
            } else if (transfer == "NotificationActivity") {
                this@MapActivity.startActivity(Intent(this@MapActivity, NotificationActivity::class.java))
            }
        } else if (shareLeaksPostId != null && !shareLeaksPostId.isEmpty()) {
            this@MapActivity.startActivity(Intent(this@MapActivity, LeaksDetailsActivity::class.java))
            return
        }

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy(); nulling the field makes a repeated call do
        // nothing.
        profilePhotoReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        profilePhotoReceiver = null
        super.onDestroy()
    }

    /**
     * Example with PERIOD 2000: a back press at 10000 shows the toast and sets lastPressedTime to
     * 10000. A second press going down at 11500 is 1500 ms later, which is under 2000, so the
     * screen finishes. A press at 13000 is 3000 ms later, so the toast shows again and the stored
     * time moves to 13000. Only back key-downs return true; closing the drawer and every other key
     * return eventHandled, which stays false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        var eventHandled = false
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (event.downTime - lastPressedTime < PERIOD) {
                    finish()
                } else {
                    Toast.makeText(applicationContext, R.string.tapToExitStr, Toast.LENGTH_SHORT).show()
                    lastPressedTime = event.eventTime
                }
                return true
            }
        }
        return eventHandled

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Fetches categories asynchronously with enqueue, and Retrofit on Android delivers the
     * callbacks on the main thread. On status "success" the raw JSON is saved under
     * SHARE_CATEGORY_LIST/CAT and the progress dialog is hidden. On "fail", each "msg" in the
     * "errors" array is toasted. Any other status or an unsuccessful HTTP response leaves the
     * dialog as it is.
     */
    fun getAllCategoryDuplicate() {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).GetAllCategory()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once, so the string is kept and reused both
                        // for parsing and for storage.
                        val responseStr = response.body()!!.string()
                        Log.e("Category list: ", responseStr)
                        val jsonObject = JSONObject(responseStr)
                        categoryList = ArrayList()

                        if (jsonObject.optString("status") == "success") {
                            SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                                    Constant.SHARE_CATEGORY_LIST,
                                    Constant.CAT, responseStr)

                            hideProgressDialog()
                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                val json_error = jsonObject.optJSONArray("errors")
                                val count = json_error.length()
                                // Example: with 3 errors, i runs 0..2, so three toasts are shown
                                // and hideProgressDialog is called three times.
                                for (i in 0..count - 1) {
                                    val message = json_error.optJSONObject(i).optString("msg")
                                    Toast.makeText(this@MapActivity, message, Toast.LENGTH_LONG).show()
                                    hideProgressDialog()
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
                }
            }

            override
            // On a transport failure, the error text is logged and the progress dialog is hidden;
            // an exception from either step is dropped.
            fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    Log.d("failed", RetrofitError.showErrorMessage(t))
                    hideProgressDialog()
                } catch (e: Exception) {

                }

            }
        })
    }

    /**
     * Same request and storage as getAllCategoryDuplicate, but success dismisses the full-screen
     * dialog instead. On "fail" no toast is shown and the dialog is not dismissed, and a transport
     * failure is only logged.
     */
    fun getAllCategoryOne() {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).GetAllCategory()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responseStr = response.body()!!.string()
                        Log.e("Category list: ", responseStr)
                        val jsonObject = JSONObject(responseStr)
                        categoryList = ArrayList()

                        if (jsonObject.optString("status") == "success") {
                            SharedPreferenceHelper.addStringInSharedPreference(this@MapActivity,
                                    Constant.SHARE_CATEGORY_LIST,
                                    Constant.CAT, responseStr)

                            hideFullScreenDialog()
                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                val json_error = jsonObject.optJSONArray("errors")
                                val count = json_error.length()
                                for (i in 0..count - 1) {
                                    val message = json_error.optJSONObject(i).optString("msg")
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
                }
            }

            override
            fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    Log.d("failed", RetrofitError.showErrorMessage(t))

                } catch (e: Exception) {

                }

            }
        })
    }

}
