/*
 * Shows the current user's friends from a social network, fetched from the app's backend, in a
 * checkable list. onCreate reads the intent extras and picks either the Facebook or the Twitter
 * request. Each request's callback parses the JSON reply into ImportContactModel items, wraps them
 * in a ContactAdapter and attaches it to the RecyclerView. If there are no friends or the reply
 * fails, it shows the error text view instead. importContactList and mAdapter are filled only
 * inside those callbacks, so the select-all checkbox and the show-selection button act on whatever
 * the last successful reply produced.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Adapter.ContactAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.ImportContactModel
import com.pritefen.leakit.Model.Student
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Relies on BaseActivity for accessToken() and for the progress dialog, which is shown before the
 * request and hidden in its callbacks.
 */
class ContactActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var btnSelection: Button? = null
    /**
     * The adapter in this class is built only from importContactList, so this list is changed by
     * the select-all handler but never shown.
     */
    private var studentList: MutableList<Student>? = null
    /**
     * Stays null until a "success" reply carries at least one friend; it is then rebuilt for each
     * such reply.
     */
    private var mAdapter: ContactAdapter? = null
    /**
     * Replaced with a new empty list on every "success" reply before the friends array is checked.
     * An empty reply therefore clears this list but leaves any earlier adapter attached.
     */
    private var importContactList: ArrayList<ImportContactModel>? = null
    private var mRecyclerView: RecyclerView? = null
    private var checkboxAll: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        btnSelection = findViewById<View>(R.id.btnShow) as Button
        checkboxAll = findViewById<View>(R.id.checkboxAll) as CheckBox
        // Fifteen placeholder entries named "Leak It 1" to "Leak It 15". The select-all checkbox
        // sets this list as well as the list the adapter shows.
        studentList = ArrayList<Student>()
        for (i in 1..15) {
            var student = Student("Leak It " + i, "contactuser" + i + "@mail.example", false)
            studentList!!.add(student)
        }

        if (null != toolbar) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        mRecyclerView = findViewById<View>(R.id.my_recycler_view) as RecyclerView
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.setLayoutManager(LinearLayoutManager(this))

        // Extras choose the network: "fbToken" and "fbUserID" for Facebook, "twToken" and
        // "twSecret" for Twitter, with "type" naming which one.
        if (intent != null) {
            val facebookToken = intent.getStringExtra("fbToken")
            val fbUserID = intent.getStringExtra("fbUserID")
            val twToken = intent.getStringExtra("twToken")
            val twSecret = intent.getStringExtra("twSecret")
            val type = intent.getStringExtra("type")

            showProgressDialog()

            // Needs both Facebook values to be non-empty and type to match "facebook" ignoring
            // case, so "Facebook" also matches. If type is null, equals returns false and this
            // branch is skipped.
            if (facebookToken != null && facebookToken.length > 0 && fbUserID != null && fbUserID.length > 0 && type.equals("facebook", true)) {
                getFacebookFriends(accessToken(), facebookToken, fbUserID)
            } else if (twToken != null && twToken.length > 0 && twSecret != null && twSecret.length > 0 && type.equals("twitter", true)) {
                // The cursor is passed to the service as the literal "-1". accessToken() comes
                // from the base class and goes with every request.
                getTwitterFriends(accessToken(), twToken, twSecret, "-1")
            }
        }

        // The toolbar's up arrow closes the screen rather than navigating to a parent activity.
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        checkboxAll?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Every placeholder entry and every shown contact gets the checkbox's new state,
                // then the adapter is told to redraw everything.
                if (checkboxAll!!.isChecked) {
                    for (student in studentList!!) {
                        student.isSelected = true
                    }
                } else {
                    for (student in studentList!!) {
                        student.isSelected = false
                    }
                }
                // followStatus is the flag the adapter's items carry. After a tick, every fetched
                // friend has followStatus true, and the button below will list them all.
                importContactList?.forEach { it.followStatus = checkboxAll!!.isChecked }
                mAdapter?.notifyDataSetChanged()
            }

        })

        // handle button click here
        btnSelection!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The cast throws if no adapter has been set yet, which is the case until a
                // successful reply with friends arrives.
                val studentist = (mAdapter as ContactAdapter).studentist
                run {
                    var i = 0
                    val l = studentist.size
                    var message = ""
                    // Builds the message by adding a newline and then the name for each entry
                    // whose followStatus is true. For example, with "A" and "B" selected the
                    // message is "\nA\nB".
                    while (i < l) {
                        val singleStudent = studentist[i]
                        if (singleStudent.followStatus)
                        {
                            message = message + "\n" + singleStudent.name
                        }
                        i = i + 1
                    }

                    Toast.makeText(this@ContactActivity, "Selected Students: \n" + message, Toast.LENGTH_LONG).show()
                }
            }
        })

        /*adding divider line between items*/
        val dividerItemDecoration = DividerItemDecoration(mRecyclerView!!.context,
                DividerItemDecoration.VERTICAL)
        // getDrawable may return null if the resource is missing, and the !! on the next line
        // would then throw.
        val dividerDrawable = ContextCompat.getDrawable(baseContext, com.pritefen.leakit.R.drawable.vertical_divider)
        dividerItemDecoration.setDrawable(dividerDrawable!!)
        mRecyclerView!!.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Sends the Twitter token, secret and cursor to the backend and handles the reply
     * asynchronously. On Android, Retrofit runs these callbacks on the main thread, so they may
     * touch views.
     */
    private fun getTwitterFriends(accessToken: String, twToken: String, twSecret: String, cursor: String) {

        val mCall = RetrofitUtil.retrofit(Constant.BASE_URL).GetTwitterFriends(accessToken, twToken, twSecret, cursor)

        mCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Runs for every HTTP reply. A non-successful status code only dismisses the
                // dialog and changes nothing else.
                hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        // A response body can be read only once, so the text is kept in result and
                        // used for both logging and parsing.
                        val result = response.body()!!.string()
                        Log.e("Response", result)

                        val obj = JSONObject(result)
                        // The comparison is case-sensitive. A status other than "success" or
                        // "fail" leaves the screen unchanged.
                        if (obj.optString("status").equals("success")) {

                            importContactList = ArrayList<ImportContactModel>()

                            val socialFriendArray = obj.optJSONArray("socialFriends")
                            // This is a prefix that is joined to each friend's profilePicture.
                            val profilePicLink = obj.optString("profilePicLink")

                            if (socialFriendArray != null && socialFriendArray.length() > 0) {
                                // The range 0..length()-1 visits each index once. This loop is
                                // reached only when the array is non-empty.
                                for (i in 0..socialFriendArray.length() - 1) {
                                    val memberObject = socialFriendArray.getJSONObject(i)

                                    val userId = memberObject.optString("_id")
                                    val userFullName = memberObject.optString("userFullName")
                                    val profilePicture = memberObject.optString("profilePicture")
                                    // optBoolean gives false when "followStatus" is missing or is
                                    // not a boolean, so such friends start unselected.
                                    val followingStatus = memberObject.optBoolean("followStatus")

                                    var picLink = ""
                                    if (profilePicture != null && profilePicture.length > 0) {
                                        // For example, a prefix of "P/" and a picture of "a.jpg"
                                        // give "P/a.jpg". An empty picture keeps picLink as "".
                                        picLink = profilePicLink + profilePicture
                                    }

                                    importContactList?.add(ImportContactModel(userId, userFullName, picLink, followingStatus))
                                }

                                // The adapter receives the same list object, so the select-all
                                // handler's changes to importContactList are what it redraws.
                                importContactList?.let { mAdapter = ContactAdapter(this@ContactActivity, it) }
                                mRecyclerView!!.setAdapter(mAdapter)
                            } else {
                                // The Twitter path sets its own empty-state text before revealing
                                // the view.
                                findViewById<TextView>(R.id.errorMsgTextView).setText("Currently you don't have any twitter friends.")
                                findViewById<TextView>(R.id.errorMsgTextView).setVisibility(View.VISIBLE)
                                mRecyclerView?.setVisibility(View.GONE)
                            }
                            // The dialog was already hidden at the start of onResponse, so this
                            // second call only matters if the base class needs it.
                            hideProgressDialog()

                        } else if (obj.optString("status").equals("fail")) {
                            // Each entry's "msg" is shown as its own toast. If "errors" is absent,
                            // optJSONArray returns null and length() throws. The Exception catch
                            // below then skips showing the error view.
                            try {
                                val jsonArray = obj.optJSONArray("errors")
                                for (i in 0..jsonArray.length() - 1) {
                                    val jObject = jsonArray.optJSONObject(i)
                                    val message = jObject.optString("msg")
                                    Toast.makeText(this@ContactActivity, message, Toast.LENGTH_LONG).show()
                                }
                                findViewById<TextView>(R.id.errorMsgTextView).setVisibility(View.VISIBLE)
                                mRecyclerView?.setVisibility(View.GONE)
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

            // Called for transport failures such as no network or a timeout, not for HTTP error
            // codes. RetrofitError.showErrorMessage turns the throwable into text, and any
            // exception it throws is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@ContactActivity, errorMsg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Follows the same flow as getTwitterFriends but sends the Facebook token and user id.
     */
    fun getFacebookFriends(accessToken: String, fbAccessToken: String, fbId: String) {
        val mCall = RetrofitUtil.retrofit(Constant.BASE_URL).GetFacebookFriends(accessToken, fbAccessToken, fbId)
        mCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    try {
                        val result = response.body()!!.string()
                        Log.e("Response", result)

                        val obj = JSONObject(result)
                        if (obj.optString("status").equals("success")) {

                            importContactList = ArrayList<ImportContactModel>()

                            val socialFriendArray = obj.optJSONArray("socialFriends")
                            val profilePicLink = obj.optString("profilePicLink")

                            if (socialFriendArray != null && socialFriendArray.length() > 0) {
                                for (i in 0..socialFriendArray.length() - 1) {
                                    val memberObject = socialFriendArray.getJSONObject(i)

                                    val userId = memberObject.optString("_id")
                                    val userFullName = memberObject.optString("userFullName")
                                    val profilePicture = memberObject.optString("profilePicture")
                                    val followingStatus = memberObject.optBoolean("followStatus")

                                    var picLink = ""
                                    if (profilePicture != null && profilePicture.length > 0)
                                        picLink = profilePicLink + profilePicture

                                    importContactList?.add(ImportContactModel(userId, userFullName, picLink, followingStatus))
                                }

                                importContactList?.let { mAdapter = ContactAdapter(this@ContactActivity, it) }
                                mRecyclerView!!.setAdapter(mAdapter)

                            } else {
                                // Unlike the Twitter path, no text is set here, so the view shows
                                // whatever text it already holds.
                                findViewById<TextView>(R.id.errorMsgTextView).setVisibility(View.VISIBLE)
                                mRecyclerView?.setVisibility(View.GONE)
                            }

                            hideProgressDialog()

                        } else if (obj.optString("status").equals("fail")) {
                            try {
                                val jsonArray = obj.optJSONArray("errors")
                                // The same per-message toasts as the Twitter path, with the same
                                // behaviour when "errors" is missing.
                                for (i in 0..jsonArray.length() - 1) {
                                    val jObject = jsonArray.optJSONObject(i)
                                    val message = jObject.optString("msg")
                                    Toast.makeText(this@ContactActivity, message, Toast.LENGTH_LONG).show()
                                }
                                findViewById<TextView>(R.id.errorMsgTextView).setVisibility(View.VISIBLE)
                                mRecyclerView?.setVisibility(View.GONE)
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

            // Handles failures the same way as the Twitter request: log, hide the dialog, then
            // show a short toast.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(this@ContactActivity, errorMsg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) { }
            }
        })

    }

    /**
     * Returning true makes the inflated contacts menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.contacts_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Closes this activity directly without calling the superclass implementation.
     */
    override fun onBackPressed() {
        finish()
    }

}
