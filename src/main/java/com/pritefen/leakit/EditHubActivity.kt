/*
 * Lets the user change a hub's name, phone, picture and admin list. The form is prefilled from
 * SHARE_EDIT_HUB, and the admin rows come from the default preferences. Admins are kept in
 * `admins`, and showAdmins redraws the rows after every add or remove. Each change of the typed
 * text asks GetAdminName for matching users; the reply fills `suggestions`, and picking a name
 * from the drop-down looks that name up there. The update button calls editHub, which sends the
 * picked image only if one was copied. On success it returns through backToHub, as the back key
 * and back views do.
 */
package com.pritefen.leakit

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.AdminModel

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

/**
 * Edits the name, phone, image and admins of the hub in SHARE_EDIT_HUB, starting from the admins
 * stored as tags{i}/tagsId{i}/tagssize in the default preferences. Its starters close themselves,
 * so both saving and going back reopen the hub.
 */
class EditHubActivity : BaseActivity() {

    /**
     * Request code for the image picker, matched in onActivityResult so that other results are
     * ignored.
     */
    private val PICK_IMAGE = 1
    /**
     * Read once in onCreate. It is sent in both edit calls and written back to
     * SHARE_HUB_DETAILS_DATA by backToHub.
     */
    private var hubId = ""
    /**
     * Null until a picked image has been copied to the cache. When it is non-null, editHub uses
     * EditHub with the file part instead of EditHubWithOutFile.
     */
    private var imageFile: File? = null
    /**
     * The current admin selection. Item clicks add only ids not already present, and editHub sends
     * one form part per entry.
     */
    private val admins = ArrayList<AdminModel>()
    /**
     * Replaced by each successful GetAdminName reply. Item clicks search it by display name, so
     * when two users share a name the first one is taken.
     */
    private var suggestions = ArrayList<AdminModel>()
    private lateinit var adminsLinearLayout: LinearLayout
    private lateinit var adminAutoCompleteTextView: AutoCompleteTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_hub)
        findViewById<View>(R.id.backImageView).setOnClickListener { backToHub() }
        findViewById<View>(R.id.backTextView).setOnClickListener { backToHub() }

        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_ID)
        val nameEditText = findViewById<EditText>(R.id.nameEditText)
        val phoneEditText = findViewById<EditText>(R.id.phoneEditText)
        nameEditText.setText(SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_NAME))
        phoneEditText.setText(SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_PHONE))
        findViewById<TextView>(R.id.locationTextView).text = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_LOC)
        val image = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_EDIT_HUB, Constant.EDIT_HUB_IMAGE)
        val hubImageView = findViewById<ImageView>(R.id.hubImageView)
        // With an empty stored image, the layout's own drawable stays in place.
        if (image.isNotEmpty()) Glide.with(this).load(image).placeholder(R.drawable.ic_placeholder).into(hubImageView)
        hubImageView.setOnClickListener {
            // Any app offering images can answer; the chosen URI comes back to onActivityResult
            // under PICK_IMAGE.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // With tagssize 3, this reads tagsId0..tagsId2 and tags0..tags2; a missing tagssize gives
        // 0 and an empty list. A missing id falls back to the empty default.
        for (i in 0 until prefs.getInt("tagssize", 0)) {
            admins.add(AdminModel(prefs.getString("tagsId" + i, "")!!, prefs.getString("tags" + i, "")))
        }
        adminsLinearLayout = findViewById(R.id.adminsLinearLayout)
        // Runs after adminsLinearLayout is assigned, because showAdmins reads that lateinit field.
        showAdmins()

        adminAutoCompleteTextView = findViewById(R.id.adminAutoCompleteTextView)
        adminAutoCompleteTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Filling the field from a chosen suggestion also fires this watcher; returning
                // here keeps that from starting another search.
                if (adminAutoCompleteTextView.isPerformingCompletion) return
                // Each non-blank change sends its own request, and replies may arrive out of
                // order, which is why getAdminName compares the keyword with the current text.
                if (s.toString().trim().isNotEmpty()) getAdminName(s.toString().trim())
            }
        })
        // The clicked item is a name string, because the adapter is built from suggestions.map {
        // it.name }.
        adminAutoCompleteTextView.setOnItemClickListener { parent, _, position, _ ->
            val admin = suggestions.firstOrNull { it.name == parent.getItemAtPosition(position) }
            // Null when no suggestion carries that name. An id already in admins is not added
            // twice.
            if (admin != null && admins.none { it.id == admin.id }) admins.add(admin)
            // The watcher sees blank text after this and sends no query.
            adminAutoCompleteTextView.setText("")
            showAdmins()
        }

        findViewById<View>(R.id.updateButton).setOnClickListener {
            // Both values are trimmed before sending. Validation is left to the server, whose
            // "fail" errors editHub shows as toasts.
            editHub(nameEditText.text.toString().trim(), phoneEditText.text.toString().trim())
        }
    }

    override fun onBackPressed() {
        // The hardware back key follows the same path as the two back views.
        backToHub()
    }

    /** The hub screen reads its hub from SHARE_HUB_DETAILS_DATA and reloads it from the server. */
    private fun backToHub() {
        // The id must be stored before HubDetailsActivity starts, so that the new screen finds it.
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId)
        startActivity(Intent(this, HubDetailsActivity::class.java))
        // Finishing keeps this form from staying under the reopened hub.
        finish()
    }

    /** One row per admin; a tap removes that admin. */
    private fun showAdmins() {
        // Rebuilds every row on each call, so the rows always mirror admins in order.
        adminsLinearLayout.removeAllViews()
        for (admin in admins) {
            val textView = TextView(this)
            textView.text = admin.name + "  ✕"
            textView.setPadding(0, 12, 0, 12)
            textView.setOnClickListener {
                // Removes the exact object this row was built for, then redraws so the remaining
                // rows get fresh listeners.
                admins.remove(admin)
                showAdmins()
            }
            adminsLinearLayout.addView(textView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without a URI leaves imageFile and the preview as they
        // were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            try {
                // The picked image is copied to a file so it can go as a multipart part.
                val file = File(cacheDir, "hub_image.jpg")
                // A null stream throws here and lands in the catch block. imageFile is assigned
                // only after the copy finishes, so a failed copy keeps the earlier value.
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                imageFile = file
                Glide.with(this).load(file).placeholder(R.drawable.ic_placeholder).into(findViewById<ImageView>(R.id.hubImageView))
            } catch (e: Exception) {
                Toast.makeText(this, "This is invalid file, please choose another file. ", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Users whose names match the keyword, offered as admins. */
    fun getAdminName(keyword: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).GetAdminName(accessToken(), keyword).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A missing body throws here, is caught below and leaves the suggestions
                    // unchanged.
                    val json = JSONObject(response.body()!!.string())
                    if (json.optString("status").equals("success")) {
                        val users = json.optJSONArray("users")
                        // A new list is made rather than the old one cleared; the adapter built
                        // below holds only the names.
                        suggestions = ArrayList()
                        for (i in 0 until users.length()) {
                            suggestions.add(AdminModel(users.optJSONObject(i).optString("_id"), users.optJSONObject(i).optString("userFullName")))
                        }
                        adminAutoCompleteTextView.setAdapter(ArrayAdapter(this@EditHubActivity,
                                android.R.layout.simple_dropdown_item_1line, suggestions.map { it.name }))
                        // A late reply for an older keyword still swaps the adapter but opens no
                        // drop-down. For example, with "ann" typed, a late reply for "an" shows
                        // nothing.
                        if (adminAutoCompleteTextView.text.toString().trim() == keyword && suggestions.isNotEmpty()) {
                            adminAutoCompleteTextView.showDropDown()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Failures are only logged; the field simply offers no new suggestions.
                t.printStackTrace()
            }
        })
    }

    /** EditHub with a newly picked image, EditHubWithOutFile otherwise; then back to the hub. */
    fun editHub(name: String, phone: String) {
        // Hidden again in both onResponse and onFailure.
        showProgressDialog()
        val type = MediaType.parse("multipart/form-data")
        // An empty admins list sends an empty list of parts.
        val adminParts = admins.map { RequestBody.create(type, it.id) }
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val file = imageFile
        val call = if (file != null) {
            // The form field is "hubImage", and the filename is the cache file's name,
            // hub_image.jpg.
            val imagePart = MultipartBody.Part.createFormData("hubImage", file.name, RequestBody.create(type, file))
            api.EditHub(accessToken(), imagePart, RequestBody.create(type, hubId), RequestBody.create(type, name), RequestBody.create(type, phone), adminParts)
        } else {
            api.EditHubWithOutFile(accessToken(), RequestBody.create(type, hubId), RequestBody.create(type, name), RequestBody.create(type, phone), adminParts)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hidden before parsing, so a parse error cannot leave the dialog on screen.
                hideProgressDialog()
                try {
                    val responseData = response.body()!!.string()
                    Log.e("Response", responseData)
                    val json = JSONObject(responseData)
                    if (json.optString("status").equals("success")) {
                        val message = json.optJSONArray("message")
                        // An absent "message" array gives zero toasts but still leads back to the
                        // hub.
                        for (i in 0 until (message?.length() ?: 0)) {
                            Toast.makeText(this@EditHubActivity, message.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                        // Only "success" leaves the screen. After a "fail", the entered values
                        // stay so the user can correct them and retry.
                        backToHub()
                    } else if (json.optString("status").equals("fail")) {
                        val errors = json.optJSONArray("errors")
                        for (i in 0 until errors.length()) {
                            Toast.makeText(this@EditHubActivity, errors.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
                // RetrofitError turns the throwable into a user-facing sentence, such as a timeout
                // or no-network message.
                Toast.makeText(this@EditHubActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
