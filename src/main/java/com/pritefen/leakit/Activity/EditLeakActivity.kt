/*
 * Lets the signed-in user edit an existing leak post. It reads the post id and the cached title,
 * details, location and lifetime from shared preferences, asks the server for the leak's own id,
 * and sends the edited text, hashtags and category back with UpdateLeak. Panel rows switch the
 * screen between text, photo and video editing by toggling view visibility in setVisibleGone.
 * Photo and video paths chosen here are written under SHARE_IMG_VIDEO; videos are first compressed
 * on a background AsyncTask. After a successful update, any non-empty media path starts
 * UploadService; otherwise a local "leak-update" broadcast is sent. Posting and deleting server
 * files both need the leak id that getPostDetailsLeaks fills in.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AnalogClock
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.apradanas.simplelinkabletext.Link
import com.apradanas.simplelinkabletext.LinkableEditText
import com.bumptech.glide.Glide
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Adapter.HLVAdapter
import com.pritefen.leakit.Constants.Constant.BASE_URL
import com.pritefen.leakit.Constants.Constant.CAT
import com.pritefen.leakit.Constants.Constant.IMG
import com.pritefen.leakit.Constants.Constant.LAT_LNG
import com.pritefen.leakit.Constants.Constant.LEAKS_POST_ID
import com.pritefen.leakit.Constants.Constant.POST_DETAILS
import com.pritefen.leakit.Constants.Constant.POST_ID
import com.pritefen.leakit.Constants.Constant.POST_TIME
import com.pritefen.leakit.Constants.Constant.POST_TITLE
import com.pritefen.leakit.Constants.Constant.SELECTED_CATEGORY_ID
import com.pritefen.leakit.Constants.Constant.SEL_CATEGORY_ID
import com.pritefen.leakit.Constants.Constant.SHARE_CATEGORY_LIST
import com.pritefen.leakit.Constants.Constant.SHARE_IMG_VIDEO
import com.pritefen.leakit.Constants.Constant.SHARE_LAT_LNG
import com.pritefen.leakit.Constants.Constant.SHARE_LEAKS_CAT
import com.pritefen.leakit.Constants.Constant.SHARE_LEAKS_POST_ID
import com.pritefen.leakit.Constants.Constant.VIDEO
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.VideoUtility
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import com.pritefen.leakit.Service.UploadService
import com.yovenny.videocompress.MediaController

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_edit_leak.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Silences the Kotlin warning raised where an if/else expression mixes branch types and is
 * inferred as Any.
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
class EditLeakActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Log tag used by the hour picker and the permission-denied callback.
     */
    private val TAG = "Edit Leak Activity"
    private val REQUEST_VIDEO_CAPTURE = 300
    /**
     * File returned by the latest EasyImage camera capture. While it is non-null, imageDialogBox
     * offers "Replace" and "Remove" for the local photo. "Remove Photo" sets it back to null.
     */
    private var destination: File? = null
    private lateinit var fileF: File
    private lateinit var videoFile: File
    /**
     * Content uri of the last video picked or recorded. A non-null value makes videoDialogBox
     * offer a local "Remove Video", and onPermissionsGranted replays it in the player.
     */
    private var uri: Uri? = null
    /**
     * Request code given to EasyPermissions when read-storage permission is missing while a chosen
     * video is being loaded.
     */
    private val READ_REQUEST_CODE = 200
    private val SERVER_PATH = ""
    /**
     * Hashtag styles applied to the hash field. initView clears and refills it, and getLinks hands
     * out this same list.
     */
    private val links = ArrayList<Link>()
    /**
     * File of a photo picked from the gallery. Together with destination, it decides whether
     * imageDialogBox offers to remove a local photo.
     */
    private var imageZipperFile: File? = null
    /**
     * Request code that onRequestPermissionsResult compares against. It starts at 0, and only this
     * class can change it because the setter is private.
     */
    var MY_PERMISSIONS_REQUEST_CAMERA = 0
        private set
    var myPostDetailsList: List<PostDetailsModel> = ArrayList()
    private var pathToStoredVideo: String? = null
    /**
     * Output path of the latest compression, rebuilt by compress as a timestamped .mp4 under
     * Pictures/LeakIt/Videos.
     */
    private var afterCompressVideoPath: String = ""
    /**
     * Categories parsed from the cached JSON in getAllCategory. It stays null until that method
     * has run.
     */
    private var categoryList: ArrayList<Category>? =null

    /**
     * Server id of the leak being edited, and it is set only by a successful getPostDetailsLeaks.
     * It starts empty, so checkEmptyValidation rejects a post until that response has arrived.
     */
    private var leakId: String? = ""

    /**
     * While true, switching to the photo panel shows the image delete button.
     */
    private var deleteCameraFlag: Boolean = true
    /**
     * While true, switching to the video panel hides the video delete button. While false, that
     * button keeps whatever visibility it had.
     */
    private var deleteVideoFlag: Boolean = true
    /**
     * Server id of the leak's image file. A non-empty value sends imageDialogBox to the
     * server-side menu, and deleteLeakFile uses it as the file id to delete.
     */
    var leakPostImageId: String? = ""
    /**
     * Server id of the leak's video file. It plays the same role for videoDialogBox and
     * deleteLeakFile that leakPostImageId plays for images.
     */
    var leakPostVideoId: String? = ""

    /**
     * Bound in initView with findViewById. Every use is a safe call, so playback steps are skipped
     * while it is null.
     */
    private var displayRecordedVideo: VideoView? = null

    /**
     * The layout must be set before initView, because initView reaches the synthetic view
     * properties of activity_edit_leak right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_leak)
        overridePendingTransitionEnter()
        initView()
    }

    /**
     * Hides the soft keyboard for the focused view. When nothing has focus, neither branch hides
     * anything.
     */
    private fun hideKeyboard() {
        val view: View? = this.currentFocus
        // On API 26 and later, the hide calls are posted to the focused view so that they run on a
        // later pass of the main loop. The token is read from currentFocus again when the runnable
        // runs, so the window focused at that moment is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val imm: InputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                view.post(Runnable {
                    // force hide the keyboard on OREO
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    imm.hideSoftInputFromInputMethod(currentFocus!!.windowToken, 0)

                })
            }

        } else if (view != null) {
            // Before API 26 the keyboard is hidden at once, using the token of the view captured
            // above.
            val imm: InputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            imm.hideSoftInputFromInputMethod(view.windowToken, 0)

        }
    }

    /**
     * Wires the whole screen. It registers the GPS receiver, resets the stored media paths, loads
     * categories, starts the leak-id request, attaches click handlers, and then fills the fields
     * from preferences.
     */
    private fun initView() {

        // Listens for location-provider changes for as long as the activity lives. onDestroy
        // unregisters this receiver.
        registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

        var postId = ""
        // Post id stored by the screen that opened this one. It is sent to GetPostDetails to
        // obtain leakId.
        postId = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this, SHARE_LEAKS_POST_ID, POST_ID
        )

        // Both media paths are emptied on entry, so only a photo or video chosen during this visit
        // can make sendPostLeak start UploadService.
        SharedPreferenceHelper.addStringInSharedPreference(
            this, SHARE_IMG_VIDEO, IMG, ""
        )
        SharedPreferenceHelper.addStringInSharedPreference(
            this, SHARE_IMG_VIDEO, VIDEO, ""
        )

        // Reads categories from cached JSON on the main thread, with no network call.
        getAllCategory()

        hlvRecycleView.setHasFixedSize(true)
        // set layoutManager
        hlvRecycleView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))

        // The dialog stays up until either callback of getPostDetailsLeaks hides it.
        showProgressDialog()
        getPostDetailsLeaks(accessToken(), postId)

        // Both back controls play the exit transition and finish. Unlike onBackPressed, they do
        // not call SharedPreferenceHelper.erasePostFile.
        backImageView.setOnClickListener {
            overridePendingTransitionExit()
            finish()
        }

        backTextView.setOnClickListener {
            overridePendingTransitionExit()
            finish()
        }

        displayRecordedVideo = findViewById(R.id.displayRecordedVideo)

        photoLinearLayout.setOnClickListener {
            setVisibleGone("photo")
        }
        // Asks for camera and storage permissions through TedPermission. When they are granted,
        // permissionlistener opens imageDialogBox with the photo state at that moment.
        cameraImageView.setOnClickListener {
            TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check()
        }
        videoLinearLayout.setOnClickListener {
            setVisibleGone("video")
        }
        // Same permission request as the photo button, but on grant permissionlistenerVideo opens
        // videoDialogBox.
        cameraVideoImageView.setOnClickListener {
            TedPermission.with(this)
                .setPermissionListener(permissionlistenerVideo)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check()
        }

        // Switches to the text panel, which holds both text fields, the hours row and hashtags.
        editRelativeLayout.setOnClickListener {
            setVisibleGone("edit")
        }

        // setVisibleGone has no "location" branch, so this tap leaves every view as it is.
        locationRelativeLayout.setOnClickListener {
            setVisibleGone("location")
        }

        nameTextView.text = userName()

        // The gender string, compared ignoring case, picks the placeholder shown while the profile
        // image loads. Any other value leaves circleImageView untouched, and a null image skips
        // loading.
        if (userGender().equals("male", true)) {
            userImage()?.let {
                Glide.with(this).load(userImage())
                    .placeholder(R.drawable.ic_user_men)
                    .into(circleImageView)
            }
        } else if (userGender().equals("female", true)) {
            if (userImage() != null) {
                Glide.with(this).load(userImage())
                    .placeholder(R.drawable.ic_user_women)
                    .into(circleImageView)
            }
        }

        // Styles every "#" followed by word characters in the hash field. For example,
        // "#pipe_leak" is drawn bold in red and not underlined. The click listener is empty, so
        // tapping a tag does nothing.
        val linkUsername = Link(Pattern.compile("(#\\w+)"))
            .setUnderlined(false)
            .setTextColor(Color.parseColor("#D00000"))
            .setTextStyle(Link.TextStyle.BOLD)
            .setClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                }
            })

        // Clearing first keeps exactly one style in links, even if initView were to run again.
        links.clear()
        links.add(linkUsername)

        // The hint shows the expected tag form that checkEmptyValidation later enforces.
        hash.hint = "#AddTag"
        hash.addLinks(links)

        var locationAddress = ""
        // The location address is read from the SHARE_LAT_LNG preference file and shown as plain
        // text.
        locationAddress =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_LAT_LNG,
                LAT_LNG
            )

        locationTextView.text = locationAddress

        var postDetails = ""
        var postTitle = ""
        var postTime = ""

        // Details and title are both read from the SHARE_LAT_LNG file, the same file that holds
        // the location and lifetime.
        postDetails =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_LAT_LNG,
                POST_DETAILS
            )

        postTitle =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_LAT_LNG,
                POST_TITLE
            )

        // descEditText receives the stored title, but only when the stored details are non-empty.
        // A title saved with empty details is not shown.
        if (postDetails.isNullOrEmpty()) {

        } else {

            descEditText.setText(postTitle)
        }

        postTime =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_LAT_LNG,
                POST_TIME
            )

        // With no stored lifetime, the labels show 24 hours and "24" is written back. That way
        // showHours later opens its picker at 24.
        if (postTime.isNullOrEmpty() || postTime == "") {
            hoursTextView.text = "24 Hours"
            SharedPreferenceHelper.addStringInSharedPreference(
                this,
                SHARE_LAT_LNG,
                POST_TIME,
                "24"
            )
            hrsTextView.text = "Your post will disappear after " + "24" + " hours"
        } else {
            // A stored value such as "48" shows "48 Hours" and "Your post will disappear after 48
            // hours".
            hoursTextView.text = postTime + " Hours"
            hrsTextView.text = "Your post will disappear after " + postTime + " hours"
        }

        if (postDetails.isNullOrEmpty()) {
        } else {
            // The stored details go into the main text field that checkEmptyValidation requires.
            editEditText.setText(postDetails)
        }

        var postImage = ""
        // Reads the image path from SHARE_IMG_VIDEO and hands it to Glide, which shows the
        // placeholder while loading.
        postImage =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_IMG_VIDEO,
                IMG
            )

        if (postImage == null) {
        } else {
            Glide.with(this).load(postImage)
                .placeholder(R.drawable.ic_placeholder)
                .into(postImageView)
        }

        var postVideo = ""
        postVideo =
            SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_IMG_VIDEO,
                VIDEO
            )

        // A post goes out only when every check passes. The keyboard is hidden and the progress
        // dialog shown before the tags are collected and UpdateLeak is sent.
        postButton.setOnClickListener {
            if (checkEmptyValidation()) {
                hideKeyboard()
                showProgressDialog()
                val arrayHashTag = getHashTagList(hash)

                // SEL_CATEGORY_ID is an imported constant. When it is null, the elvis supplies the
                // fixed category id written here.
                if (leakId != null) {
                    sendPostLeak(
                        accessToken(), editEditText.text.trim().toString(),
                        descEditText.text.trim().toString(),
                        arrayHashTag, SEL_CATEGORY_ID
                            ?: "5a33cac34d8a3f5a777580ec", leakId!!
                    )
                }
            }
        }
        // Opens the 24 to 72 hour lifetime picker.
        hoursLinearLayout.setOnClickListener {
            showHours()
        }

        // The confirmation opens only when both leakId and leakPostImageId are non-empty.
        // Otherwise the tap does nothing.
        if (cameraDeleteImageView != null) {
            cameraDeleteImageView?.setOnClickListener {
                if (leakId != null && leakId!!.length > 0 && leakPostImageId != null && leakPostImageId!!.length > 0) {
                    alertDialogBoxMessage(
                        "Are you sure you want to delete this image?",
                        "Yes",
                        "No", "Image"
                    )
                }
            }
        }
        // Same guard as the image delete button, but it checks leakPostVideoId and asks about the
        // video.
        if (cameraDeleteVideoImageView != null) {
            cameraDeleteVideoImageView?.setOnClickListener {
                if (leakId != null && leakId!!.length > 0 && leakPostVideoId != null && leakPostVideoId!!.length > 0) {
                    alertDialogBoxMessage(
                        "Are you sure you want to delete this video?",
                        "Yes",
                        "No", "Video"
                    )
                }
            }
        }

        // Edit-photo button in the photo panel. It runs the same permission flow as
        // cameraImageView.
        editMediaImageView.setOnClickListener {
            TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check()
        }
        // Edit-video button in the video panel. It runs the same permission flow as
        // cameraVideoImageView.
        editMediaVideoImageView.setOnClickListener {
            TedPermission.with(this)
                .setPermissionListener(permissionlistenerVideo)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check()
        }
    }

    /**
     * Shared by both photo buttons. The granted branch passes the current destination and
     * imageZipperFile, so the menu matches whichever local photo exists at tap time.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            imageDialogBox(destination, imageZipperFile)
        }

        // The toast lists the names of the permissions that were refused.
        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(
                applicationContext,
                "Permission Denied" + "\n" + deniedPermissions.toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shared by both video buttons. On grant it opens videoDialogBox, which reads leakPostVideoId
     * and uri itself.
     */
    val permissionlistenerVideo: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            videoDialogBox()
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(
                applicationContext,
                "Permission Denied" + "\n" + deniedPermissions.toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Asks the server to delete one file of the leak. The caller has already shown the progress
     * dialog. On "success" it resets the preview, sends two local broadcasts and finishes the
     * screen; on "fail" it shows a toast.
     */
    fun deleteLeakFile(accessToken: String, leakId: String, fileId: String, type: String) {

        RetrofitUtil
            .retrofit(BASE_URL)
            .DeleteLeakFiles(accessToken, leakId, fileId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Only a 2xx response is parsed. For any other code this callback does nothing
                    // further.
                    if (response.isSuccessful) {
                        try {
                            // The body stream can be read only once, so it is read into a string
                            // and then parsed.
                            val responseString: String? = response.body()!!.string()

                            Log.e("Response", responseString)
                            val jsonObject = JSONObject(responseString)

                            // optString returns "" when "status" is absent. Anything other than
                            // "success" or "fail" changes no UI.
                            val status = jsonObject.optString("status").toString()

                            if (status == "success") {
                                hideProgressDialog()
                                // type is the string that alertDialogBoxMessage received, compared
                                // ignoring case. The image preview goes back to the placeholder,
                                // while a deleted video's player is made invisible.
                                if (type.equals("Image", true)) {
                                    Glide.with(this@EditLeakActivity)
                                        .load(R.drawable.ic_placeholder)
                                        .into(postImageView)
                                } else if (type.equals("Video", true)) {
                                    displayRecordedVideo?.visibility = View.INVISIBLE
                                }
                                // LocalBroadcastManager delivers these intents only to receivers
                                // registered with it in this app's process for the actions
                                // "leak-file-update" and "edit-leak".
                                val intent = Intent("leak-file-update")
                                intent.putExtra("update-leak-file", "update-leak-file")
                                LocalBroadcastManager.getInstance(baseContext)
                                    .sendBroadcast(intent)

                                val intentEdit = Intent("edit-leak")
                                intentEdit.putExtra("edit-leak", "edit-leak")
                                LocalBroadcastManager.getInstance(baseContext)
                                    .sendBroadcast(intentEdit)

                                // The screen finishes first, and the toast is still shown
                                // afterwards.
                                finish()
                                Toast.makeText(
                                    this@EditLeakActivity,
                                    "Successfully file is deleted.",
                                    Toast.LENGTH_SHORT
                                ).show()

                            } else if (status == "fail") {
                                hideProgressDialog()
                                Toast.makeText(
                                    this@EditLeakActivity,
                                    "Fail to delete this file.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Network or conversion failures end here. The try swallows any exception from the
                // error helper or from hiding the dialog.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        RetrofitError.showErrorMessage(t)
                        hideProgressDialog()
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Builds a non-cancelable confirmation from layout_custom_dialog, so the user must press one
     * of the two buttons. The type string chooses which file id is deleted.
     */
    protected fun alertDialogBoxMessage(
        message: String,
        positiveMsg: String,
        negativeMsg: String, type: String
    ) {
        val layoutInflater = this.layoutInflater
        val promptView = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = promptView.findViewById(R.id.messageTextView) as TextView
        txtMessage.text = message

        val alertDialogBuilder = android.app.AlertDialog.Builder(this)
        alertDialogBuilder.setView(promptView)
        alertDialogBuilder.setCancelable(false)

        // The negative button only closes the dialog, and nothing is sent.
        alertDialogBuilder.setNegativeButton(negativeMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
            }
        })

        // The !! below relies on the callers shown here, which open this dialog only after
        // checking that leakId and the matching file id are non-empty.
        alertDialogBuilder.setPositiveButton(
            positiveMsg
        ) { _, _ ->
            showProgressDialog()

            // Only "Image" or "Video", in any case, starts a request. Any other type shows the
            // progress dialog but sends nothing.
            if (type.equals("Image", true))
                deleteLeakFile(
                    accessToken(),
                    leakId!!, leakPostImageId!!, type
                )
            else if (type.equals("Video", true))
                deleteLeakFile(
                    accessToken(),
                    leakId!!, leakPostVideoId!!, type
                )
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

    }

    /**
     * Sends the edited leak. On "success" it saves the returned id, then either starts
     * UploadService for pending media or broadcasts a text-only update, and finishes. On "fail" it
     * toasts each server error.
     */
    fun sendPostLeak(
        accessToken: String, title: String, details: String, tags: ArrayList<String>,
        category: String, leakId: String
    ) {

        RetrofitUtil
            .retrofit(BASE_URL)
            .UpdateLeak(accessToken, title, details, tags, category, leakId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        try {
                            val responseString: String? = response.body()!!.string()

                            Log.e("Response", responseString)
                            val jsonObject = JSONObject(responseString)

                            val status = jsonObject.optString("status").toString()

                            if (status == "success") {
                                // The id returned by the server is kept under LEAKS_POST_ID in the
                                // same preference file as the media paths. A "leak" object missing
                                // from the response throws here and lands in the catch below.
                                SharedPreferenceHelper.addStringInSharedPreference(
                                    this@EditLeakActivity,
                                    SHARE_IMG_VIDEO,
                                    LEAKS_POST_ID,
                                    jsonObject.optJSONObject("leak").optString("_id")
                                )

                                hideProgressDialog()

                                // These paths were written during this visit by onActivityResult
                                // or VideoCompressor, because initView emptied both on entry.
                                val postVideo =
                                    SharedPreferenceHelper.getStringFromSharedPrefernce(
                                        this@EditLeakActivity, SHARE_IMG_VIDEO, VIDEO
                                    )

                                val postImage =
                                    SharedPreferenceHelper.getStringFromSharedPrefernce(
                                        this@EditLeakActivity, SHARE_IMG_VIDEO, IMG
                                    )

                                // Either a non-empty image path or a non-empty video path is
                                // enough to start UploadService. The intent carries no extras.
                                if ((postImage != null && postImage.isNotEmpty())
                                    || (postVideo != null && postVideo.isNotEmpty())
                                ) {
                                    var loginIntent = Intent(
                                        this@EditLeakActivity,
                                        UploadService::class.java
                                    )
                                    startService(loginIntent)
                                } else {
                                    // With no media to upload, listeners registered for
                                    // "leak-update" are told the text-only edit is done.
                                    val intent = Intent("leak-update")
                                    intent.putExtra("update-leak", "update-leak")
                                    LocalBroadcastManager.getInstance(this@EditLeakActivity)
                                        .sendBroadcast(intent)
                                }

                                // The screen closes on both branches, even though UploadService
                                // may still be running.
                                finish()

                            } else if (status == "fail") {
                                // Each entry of "errors" shows its "msg" as a long toast. For
                                // example, two errors queue two toasts one after the other.
                                try {
                                    hideProgressDialog()
                                    val errors = jsonObject.optJSONArray("errors")
                                    for (i in 0 until errors.length()) {
                                        var errors1 = errors.optJSONObject(i).optString("msg")
                                        Toast.makeText(
                                            this@EditLeakActivity,
                                            errors1,
                                            Toast.LENGTH_LONG
                                        ).show()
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
                    } else {
                        // A non-2xx response hides the dialog and shows a generic failure toast.
                        hideProgressDialog()
                        Toast.makeText(
                            this@EditLeakActivity,
                            "Fail to update this leak.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Shows the text returned by RetrofitError.showErrorMessage for the failure.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    val errorMsg = RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                    Toast.makeText(
                        this@EditLeakActivity,
                        errorMsg.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Builds the horizontal category list from the JSON cached under SHARE_CATEGORY_LIST/CAT.
     * Missing or malformed JSON throws, is caught below, and leaves the list without an adapter.
     */
    fun getAllCategory() {

        try {
            val responseString: String? = SharedPreferenceHelper.getStringFromSharedPrefernce(
                this,
                SHARE_CATEGORY_LIST, CAT
            )

            Log.e("Response", responseString)
            val jsonObject = JSONObject(responseString)

            val status = jsonObject.optString("status").toString()
            // A new list on each call means repeated calls never append duplicate categories.
            categoryList = ArrayList<Category>()
            if (status == "success") {

                // Each image URL is this prefix plus a file name. For example, "img/" with
                // "pipe.png" gives "img/pipe.png".
                val image_link = jsonObject.optString("image_link").toString()

                // A missing "cat" array makes optJSONArray return null. The following call then
                // throws, and the generic catch below handles it.
                val length = jsonObject.optJSONArray("cat").length()
                val jsonArray = jsonObject.optJSONArray("cat")

                for (i in 0 until length) {
                    val data = jsonArray.getJSONObject(i)

                    val id = data.optString("_id").toString()
                    val name = data.optString("name").toString()
                    val image_name = data.optString("image_name").toString()
                    val white_image_name = data.optString("white_image_name").toString()
                    categoryList!!.add(
                        Category(
                            id,
                            name,
                            image_link + image_name,
                            image_link + white_image_name
                        )
                    )
                }

                // The adapter is attached only when at least one category was parsed.
                if (categoryList != null && categoryList!!.size > 0) {
                    val adapter = HLVAdapter(this, categoryList, "")
                    hlvRecycleView.adapter = adapter
                }
            } else if (status == "fail") {
                // On "fail", the server error messages are toasted one by one.
                try {
                    hideProgressDialog()
                    val errors = jsonObject.optJSONArray("errors")
                    for (i in 0 until errors.length()) {
                        val errors1 = errors.optJSONObject(i).optString("msg")
                        Toast.makeText(this, errors1, Toast.LENGTH_LONG).show()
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

    fun showHourPicker() {
        val mBuilder =
            androidx.appcompat.app.AlertDialog.Builder(this)

        val alert_clock_dialog: View =
            this.layoutInflater.inflate(R.layout.alert_clock_dialog, null)
        mBuilder.setView(alert_clock_dialog)

        mBuilder.setTitle("Clock")

        (alert_clock_dialog.findViewById<View>(R.id.analogClock1) as AnalogClock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(this@EditLeakActivity, "Analog Clock", Toast.LENGTH_SHORT).show()
            }
        })
        mBuilder.setPositiveButton("Okay") { dialog, _ -> dialog.dismiss() }
        mBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }

        val dialog: androidx.appcompat.app.AlertDialog = mBuilder.create()
        dialog.show()
    }

    /**
     * Returns the same list instance that initView filled, not a copy.
     */
    fun getLinks(): ArrayList<Link> {
        return links

    }

    /**
     * Runs every check without stopping early, so all inline errors appear at once. It returns
     * false if any check fails.
     */
    private fun checkEmptyValidation(): Boolean {
        var valid = true

        if (editEditText.text.trim().isEmpty()) {
            editEditText.error = "Please write something!"
            // When the text field is hidden because another panel is open, its inline error cannot
            // be seen, so a toast is shown as well.
            if (editEditText.visibility == View.GONE || editEditText.visibility == View.INVISIBLE) {
                Toast.makeText(
                    this,
                    "Please write something on post a leak area!",
                    Toast.LENGTH_SHORT
                ).show()
            }
            valid = false
        }

        if (descEditText.text.trim().isEmpty()) {
            descEditText.error = "Post details is mandatory!"
            valid = false
        }

        // A null leakId and an empty one get the same message. This happens before
        // getPostDetailsLeaks has answered, or after it failed.
        if (leakId != null) {
            if (leakId!!.isEmpty()) {
                alertDialogBox("Sorry! leak id is not found.", "Okay", "Cancel")
                valid = false
            }
        } else {
            alertDialogBox("Sorry! leak id is not found.", "Okay", "Cancel")
            valid = false
        }

        // find() needs "#" followed by a letter, digit or underscore anywhere in the text. "pipe
        // #a1" passes, while "pipe" and "# x" fail.
        if (hash.text.trim().isNotEmpty()) {
            if (!Pattern.compile("\\#[A-Za-z0-9_]").matcher(hash.text.trim().toString()).find()) {
                hash.error = "Please enter valid #AddTag start with #"
                valid = false
            }
        } else {
            // When the tag field is empty, every key in the app's default shared preferences is
            // removed, and commit writes this synchronously.
            val _editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit()
            _editor.clear()
            _editor.commit()
        }
        return valid
    }

    /**
     * Collects each "#" plus word characters, keeping the "#" and any repeats. For example, "Leak
     * #pipe and #water_1!" gives [#pipe, #water_1].
     */
    private fun getHashTagList(editText: LinkableEditText): ArrayList<String> {
        val mentionList = ArrayList<String>()
        val matcher = Pattern.compile("(#\\w+)").matcher(editText.text.toString())
        while (matcher.find()) {
            mentionList.add(matcher.group(1))
        }
        println("HashTag: $mentionList")
        return mentionList
    }

    /**
     * Shows one panel and hides the others. It accepts "video", "photo" or "edit"; any other
     * string leaves every view unchanged.
     */
    private fun setVisibleGone(type: String) {

        when (type) {
            "video" -> {
                // Video panel: shows the player and the video edit button, and hides the text
                // fields, photo, hours row, hashtags and the other media buttons.
                videoSelectImageView?.visible()
                displayRecordedVideo?.visible()
                videoView?.gone()
                editEditText?.gone()
                descEditText?.gone()
                editSelectImageView?.gone()
                postImageView?.gone()
                photoSelectImageView?.gone()
                editView?.visible()
                photoView?.visible()
                postImageView?.gone()
                photoSelectImageView?.gone()
                locationView?.visible()
                locationSelectImageView?.gone()
                locationLinearLayout?.gone()
                hoursLinearLayout?.gone()
                hash?.gone()
                locationView?.visible()
                cameraImageView?.gone()
                cameraVideoImageView?.gone()
                cameraDeleteImageView?.gone()
                editMediaImageView?.gone()
                editMediaVideoImageView?.visible()
                // The video delete button is hidden only while deleteVideoFlag is true.
                if (deleteVideoFlag) {
                    cameraDeleteVideoImageView?.gone()
                }
            }
            "photo" -> {
                // Photo panel: shows the image preview and the photo edit button, and hides the
                // text fields, player, hours row and hashtags.
                editEditText?.gone()
                descEditText?.gone()
                editSelectImageView?.gone()
                editView?.visible()
                postImageView?.visible()
                photoSelectImageView?.visible()
                displayRecordedVideo?.gone()
                videoSelectImageView?.gone()
                photoView?.gone()
                videoView?.visible()
                locationView?.visible()
                locationSelectImageView?.gone()
                locationLinearLayout?.gone()
                hoursLinearLayout?.gone()
                hash?.gone()
                locationView?.visible()
                cameraImageView?.gone()
                cameraVideoImageView?.gone()
                // The image delete button is shown only while deleteCameraFlag is true. Otherwise
                // it keeps its earlier visibility.
                if (deleteCameraFlag) {
                    cameraDeleteImageView?.visible()
                }
                cameraDeleteVideoImageView?.gone()
                editMediaImageView?.visible()
                editMediaVideoImageView?.gone()


            }
            "edit" -> {


                // Text panel: shows both text fields, the hours row and hashtags, and hides all
                // media previews and buttons.
                editEditText?.visible()
                descEditText?.visible()
                editSelectImageView?.visible()
                postImageView?.gone()
                photoSelectImageView?.gone()
                displayRecordedVideo?.gone()
                videoSelectImageView?.gone()
                editView?.gone()
                photoView?.visible()
                locationView?.visible()
                locationSelectImageView?.gone()
                locationLinearLayout?.gone()
                locationView?.visible()
                videoView?.visible()
                hoursLinearLayout?.visible()
                hash?.visible()
                cameraImageView?.gone()
                cameraVideoImageView?.gone()
                cameraDeleteImageView?.gone()
                cameraDeleteVideoImageView?.gone()
                editMediaImageView?.gone()
                editMediaVideoImageView?.gone()
            }
        }
    }

    /**
     * Request codes that onActivityResult matches to tell gallery and camera results apart.
     */
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_VIDEO_CAMERA = 3
    private val PICK_IMAGE_GALLERY = 2
    private val PICK_VIDEO_GALLERY = 4

    /**
     * Offers one of three menus. With a server video (leakPostVideoId non-empty), removing asks
     * for a server delete. With only a local uri, removing clears it locally. With neither, the
     * menu only offers picking or recording.
     */
    fun videoDialogBox() {
        if (leakPostVideoId!!.length > 0) {

            val items = arrayOf<CharSequence>(
                "Replace Video From Gallery",
                "Take Video",
                "Remove Video",
                "Cancel"
            )
            val builder = AlertDialog.Builder(this)
            builder.setItems(
                items,
                DialogInterface.OnClickListener { dialog, item ->
                    val result: Boolean =
                        VideoUtility.checkPermission(this@EditLeakActivity)
                    if (items[item] == "Replace Video From Gallery") {
                        if (result) {
                            galleryIntent()
                        }
                    } else if (items[item] == "Take Video") {

                        if (result) {
                            cameraIntent()
                        }
                    } else if (items[item] == "Remove Video") {
                        // The server video is removed through the confirmation dialog, which calls
                        // deleteLeakFile.
                        if (leakId != null && leakId!!.length > 0 && leakPostVideoId != null && leakPostVideoId!!.length > 0) {
                            alertDialogBoxMessage(
                                "Are you sure you want to remove this video?",
                                "Yes",
                                "No", "Video"
                            )
                        }
                    } else if (items[item] == "Cancel") {
                        dialog.dismiss()
                    }
                })
            builder.show()
        } else {
            if (uri != null) {

                val items = arrayOf<CharSequence>(
                    "Replace Video From Gallery",
                    "Take Video",
                    "Remove Video",
                    "Cancel"
                )
                val builder = AlertDialog.Builder(this)
                builder.setItems(
                    items,
                    DialogInterface.OnClickListener { dialog, item ->
                        val result: Boolean =
                            VideoUtility.checkPermission(this@EditLeakActivity)
                        if (items[item] == "Replace Video From Gallery") {
                            if (result) {
                                galleryIntent()
                            }
                        } else if (items[item] == "Take Video") {

                            if (result) {
                                cameraIntent()
                            }
                        } else if (items[item] == "Remove Video") {


                            // Local removal clears uri, gives the player a null URI, and empties
                            // the stored video path, so sendPostLeak will not upload a video.
                            uri = null
                            displayRecordedVideo?.setVideoURI(uri)
                            displayRecordedVideo?.gone()
                            displayRecordedVideo?.visible()

                            SharedPreferenceHelper.addStringInSharedPreference(
                                this, SHARE_IMG_VIDEO, VIDEO, ""
                            )
                        } else if (items[item] == "Cancel") {
                            dialog.dismiss()
                        }
                    })
                builder.show()
            } else {

                // With no video yet, only picking and recording are offered.
                val items = arrayOf<CharSequence>(
                    "Take Video From Gallery",
                    "Take Video",
                    "Cancel"
                )
                val builder = AlertDialog.Builder(this)
                builder.setItems(
                    items,
                    DialogInterface.OnClickListener { dialog, item ->
                        val result: Boolean =
                            VideoUtility.checkPermission(this@EditLeakActivity)
                        if (items[item] == "Take Video From Gallery") {
                            if (result) {
                                galleryIntent()
                            }
                        } else if (items[item] == "Take Video") {

                            if (result) {
                                cameraIntent()
                            }
                        } else if (items[item] == "Cancel") {
                            dialog.dismiss()
                        }
                    })
                builder.show()

            }
        }
    }


    /**
     * Starts recording only when some app can handle ACTION_VIDEO_CAPTURE; otherwise nothing
     * happens. The result returns under PICK_VIDEO_CAMERA.
     */
    private fun cameraIntent() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(takeVideoIntent, PICK_VIDEO_CAMERA)
        }
    }

    private fun galleryIntent() {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Video.Media.INTERNAL_CONTENT_URI
        )
        intent.type = "video/*"
        startActivityForResult(intent, PICK_VIDEO_GALLERY)

    }

    /**
     * Same three-level choice as videoDialogBox, keyed first on leakPostImageId and then on the
     * two local photo files. The parameters are the photo fields as they were when permission was
     * granted.
     */
    fun imageDialogBox(destinationFile: File?, imageZipper: File?) {
        if (leakPostImageId!!.length > 0) {

            val items = arrayOf<CharSequence>(
                "Replace Photo From Gallery",
                "Take Photo",
                "Remove Photo",
                "Cancel"
            )
            val builder = AlertDialog.Builder(this)
            builder.setItems(
                items,
                DialogInterface.OnClickListener { dialog, item ->

                    if (items[item] == "Replace Photo From Gallery") {
                        // The gallery result arrives under PICK_IMAGE_GALLERY and is resolved
                        // through the DATA column in onActivityResult.
                        val intent = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )
                        startActivityForResult(intent, PICK_IMAGE_GALLERY)
                    } else if (items[item] == "Take Photo") {
                        // Capture is handled by EasyImage. Its result reaches onActivityResult,
                        // where EasyImage.handleActivityResult resolves the file.
                        EasyImage.openCamera(this, 7459)
                    } else if (items[item] == "Remove Photo") {
                        // A server-side photo is removed only after confirmation, which then calls
                        // deleteLeakFile with leakPostImageId.
                        if (leakId != null && leakId!!.length > 0 && leakPostImageId != null && leakPostImageId!!.length > 0) {
                            alertDialogBoxMessage(
                                "Are you sure you want to delete this image?",
                                "Yes",
                                "No", "Image"
                            )
                        }
                    } else if (items[item] == "Cancel") {
                        dialog.dismiss()
                    }
                })
            builder.show()
        } else {

            if (destinationFile != null || imageZipper != null) {

                val items = arrayOf<CharSequence>(
                    "Replace Photo From Gallery",
                    "Take Photo",
                    "Remove Photo",
                    "Cancel"
                )
                val builder = AlertDialog.Builder(this)
                builder.setItems(
                    items,
                    DialogInterface.OnClickListener { dialog, item ->

                        if (items[item] == "Replace Photo From Gallery") {
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(intent, PICK_IMAGE_GALLERY)
                        } else if (items[item] == "Take Photo") {

                            EasyImage.openCamera(this, 7459)

                        } else if (items[item] == "Remove Photo") {

                            // Clears both local photo fields and the stored path, then restores
                            // the placeholder. The next menu therefore offers only picking or
                            // capturing.
                            destination = null
                            imageZipperFile = null
                            SharedPreferenceHelper.addStringInSharedPreference(
                                this, SHARE_IMG_VIDEO, IMG, ""
                            )
                            setImagePost(null)
                        } else if (items[item] == "Cancel") {
                            dialog.dismiss()
                        }
                    })
                builder.show()
            } else {
                // With no photo at all, only the gallery and camera choices are offered.
                val items = arrayOf<CharSequence>(
                    "Take Photo From Gallery",
                    "Take Photo",
                    "Cancel"
                )
                val builder = AlertDialog.Builder(this)
                builder.setItems(
                    items,
                    DialogInterface.OnClickListener { dialog, item ->

                        if (items[item] == "Take Photo From Gallery") {
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(intent, PICK_IMAGE_GALLERY)
                        } else if (items[item] == "Take Photo") {

                            EasyImage.openCamera(this, 7459)

                        } else if (items[item] == "Cancel") {
                            dialog.dismiss()
                        }
                    })
                builder.show()
            }
        }


    }

    /**
     * Lets the user choose a post lifetime from 24 to 72 hours, starting at the stored value.
     * Every scroll step saves POST_TIME and updates both labels, so Cancel does not undo a change.
     */
    fun showHours() {
        val builder = AlertDialog.Builder(this)
        val view: View = this.layoutInflater.inflate(R.layout.hour_dialog, null)
        builder.setTitle("Your post will disappear after")
        builder.setView(view)
        val numberPicker = view.findViewById(R.id.dialog_number_picker) as NumberPicker
        numberPicker.setMaxValue(72)
        numberPicker.setMinValue(24)

        val postTime = SharedPreferenceHelper.getStringFromSharedPrefernce(
            this, SHARE_LAT_LNG, POST_TIME
        )

        // A stored "48" opens the picker at 48, while an empty value leaves the picker at its
        // minimum of 24.
        if (postTime != null && postTime.length > 0) {
            numberPicker.value = postTime.toInt()
        }
        // With wrapping off, scrolling past 72 stops there instead of jumping back to 24.
        numberPicker.wrapSelectorWheel = false
        numberPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(
                picker: NumberPicker,
                oldVal: Int,
                newVal: Int
            ) {
                Log.d(TAG, "onValueChange: ")
                val count: Int = picker.value

                // Each change is saved right away, so the lifetime survives even if the dialog is
                // dismissed.
                SharedPreferenceHelper.addStringInSharedPreference(
                    this@EditLeakActivity, SHARE_LAT_LNG,
                    POST_TIME, count.toString()
                )
                hoursTextView.text = "$count Hours"
                hrsTextView.text = "Your post will disappear after $count hours"

            }

        })
        // Set only refreshes the labels from the picker, because the change listener has already
        // saved the value.
        builder.setPositiveButton(
            "Set",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    Log.d(TAG, "onClick: " + numberPicker.value)

                    val count: Int = numberPicker.value
                    hoursTextView.text = "$count Hours"
                    hrsTextView.text = "Your post will disappear after $count hours"
                }

            })
        builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.cancel()
            }
        })
        builder.create().show()
    }

    /**
     * Three result paths share this method: EasyImage's own request codes are the camera capture,
     * PICK_IMAGE_GALLERY is a photo picked from the media store, and PICK_VIDEO_GALLERY /
     * PICK_VIDEO_CAMERA are a picked or recorded video. Each path stores the chosen file path
     * under SHARE_IMG_VIDEO so that sendPostLeak can later decide whether UploadService must run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handle the image captured
        if (resultCode == Activity.RESULT_OK) {
            // EasyImage needs the raw result to resolve the file it captured. It matches the
            // result against its own request codes and ignores any other result.
            EasyImage.handleActivityResult(
                requestCode,
                resultCode,
                data,
                this,
                object : DefaultCallback() {
                    override fun onImagePicked(
                        imageFile: File?,
                        source: EasyImage.ImageSource?,
                        type: Int
                    ) {
                        // A null file is ignored. Otherwise the capture is shown and its path
                        // stored, so sendPostLeak will start UploadService.
                        if (imageFile != null) {
                            destination = imageFile
                            setImagePost(destination)
                            SharedPreferenceHelper.addStringInSharedPreference(
                                this@EditLeakActivity, SHARE_IMG_VIDEO, IMG,
                                destination.toString()
                            )
                        }
                    }
                })
        }

        // Gallery video: the uri is played right away, then its file path is resolved and
        // compressed once read permission is present.
        if (resultCode === Activity.RESULT_OK
            && requestCode === PICK_VIDEO_GALLERY && null != data
        ) {
            postImageView?.visible()
            try {
                val uris = data.getData()
                postImageView?.gone()
                // Kept for the local "Remove Video" option and for replay in onPermissionsGranted.
                uri = data.data

                displayRecordedVideo?.setVideoURI(uri)

                if (null != uri) {
                    // EasyPermissions is a wrapper library to simplify basic system permissions
                    // See if user has already granted permission
                    if (EasyPermissions.hasPermissions(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {

                        val cursor = contentResolver.query(uri!!, null, null, null, null, null)

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                val uri1 =
                                    Uri.parse("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))
                                compress(getRealPathFromURI(uri1))
                                displayRecordedVideo?.visible()
                                displayRecordedVideo?.setVideoURI(uri)
                                displayRecordedVideo?.requestFocus()
                                // Playback starts only after the player reports it is prepared.
                                displayRecordedVideo?.setOnPreparedListener {
                                    displayRecordedVideo?.start()
                                }
                            }
                        } finally {
                            // The cursor is closed in finally, even if compress throws.
                            cursor?.close()
                        }

                    } else {
                        // Ask for one permission
                        EasyPermissions.requestPermissions(
                            this,
                            getString(R.string.read_file),
                            READ_REQUEST_CODE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (resultCode === Activity.RESULT_OK
            && requestCode === PICK_IMAGE_GALLERY && null != data
        ) {
            // Gallery photo: only a path that exists on disk is accepted. A null or missing path
            // shows a toast and stores nothing.
            postImageView?.visible()
            val selectedImage = data.getData()

            try {
                val filePath = arrayOf(MediaStore.Images.Media.DATA)
                val c: Cursor =
                    contentResolver.query(selectedImage, filePath, null, null, null)
                c.moveToFirst()
                val columnIndex: Int = c.getColumnIndex(filePath[0])
                val picturePath: String? = c.getString(columnIndex)
                c.close()
                if (picturePath == null || !File(picturePath).exists()) {
                    Toast.makeText(
                        this,
                        "This is invalid file, please choose another file. ",
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else {
                    // Kept in imageZipperFile so that imageDialogBox can offer to remove this
                    // local photo.
                    imageZipperFile = File(picturePath)
                    if (imageZipperFile != null) {
                        setImagePost(imageZipperFile)
                        SharedPreferenceHelper.addStringInSharedPreference(
                            this, SHARE_IMG_VIDEO, IMG,
                            imageZipperFile.toString()
                        )
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Recorded video: when data or its uri is null, nothing past clearing the preview happens.
        // Otherwise it follows the same steps as the gallery video.
        if (resultCode === RESULT_OK
            && requestCode === PICK_VIDEO_CAMERA
        ) {
            postImageView?.gone()
            uri = data?.data
            displayRecordedVideo?.setVideoURI(uri)
            if (null != uri) {
                // EasyPermissions is a wrapper library to simplify basic system permissions
                // See if user has already granted permission
                if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    val cursor = contentResolver.query(uri!!, null, null, null, null, null)
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            val uri1 =
                                Uri.parse("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))
                            compress(getRealPathFromURI(uri1))
                            displayRecordedVideo?.visible()
                            displayRecordedVideo?.setVideoURI(uri)
                            displayRecordedVideo?.requestFocus()
                            displayRecordedVideo?.setOnPreparedListener {
                                displayRecordedVideo?.start()
                            }

                        }
                    } finally {
                        cursor?.close()
                    }
                } else {
                    // Ask for one permission
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.read_file),
                        READ_REQUEST_CODE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            }
        }
    }

    /**
     * Returns the DATA column of the first row, or the uri's own path when the query yields no
     * cursor.
     */
    private fun getRealPathFromURI(contentURI: Uri): String {
        var app: Application
        app = this.application
        val cursor = app.contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path!!
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
    }

    /**
     * Compresses the video at real_path into a new file named after the current time in
     * milliseconds, under Pictures/LeakIt/Videos. The result is recorded by VideoCompressor when
     * it finishes.
     */
    private fun compress(real_path: String) {

        val compresseddir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "LeakIt/Videos"
        )
        // The output folder is created on first use.
        if (!compresseddir.exists()) {
            compresseddir.mkdirs()
        }

        afterCompressVideoPath =
            compresseddir.absolutePath + "/" + System.currentTimeMillis() + ".mp4"

        val af = afterCompressVideoPath
        // The shared progress dialog is created here when absent, so compression always has a
        // dialog to show. VideoCompressor dismisses it when compression ends.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog?.isIndeterminate = true
            mProgressDialog?.setCancelable(false)
        }
        mProgressDialog?.show()

        // execute passes the source and destination paths as params[0] and params[1] of
        // doInBackground.
        val mVideoCompressor = VideoCompressor(this, af, mProgressDialog)

        mVideoCompressor.execute(real_path, af)
    }


    /**
     * A null file shows the placeholder. Otherwise the file path is loaded with the placeholder
     * shown while loading.
     */
    private fun setImagePost(destination: File?) {
        if (destination != null) {
            Glide.with(this).load(destination.toString())
                .placeholder(R.drawable.ic_placeholder)
                .into(postImageView)
        } else {
            Glide.with(this).load(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .into(postImageView)
        }
    }

    /**
     * Erases the stored post file through SharedPreferenceHelper before the exit transition and
     * finish.
     */
    override fun onBackPressed() {
        SharedPreferenceHelper.erasePostFile(this)
        overridePendingTransitionExit()
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarding to EasyPermissions makes it call onPermissionsGranted or onPermissionsDenied
        // on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // A grant for the code in MY_PERMISSIONS_REQUEST_CAMERA starts video recording, while a
        // denial shows a toast.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                cameraIntent()
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Called by EasyPermissions after the read-storage request. It replays the stored video uri
     * without compressing it.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {

        // If all permissions were granted, proceed to playback
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            displayRecordedVideo?.setVideoURI(uri)
            displayRecordedVideo?.start()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        Log.d(TAG, "User has denied requested permission")
    }

    private fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
        val cursor: Cursor? = activity.contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path!!
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
    }

    /**
     * Nested, not inner, so it holds only the context it is given and no implicit activity
     * reference. It converts the video off the main thread, records the output path on success,
     * and dismisses the dialog in both outcomes.
     */
    class VideoCompressor(
        val mContext: Context,
        val afterCompressVideoPath: String,
        val mProgressDialog: ProgressDialog?
    ) : AsyncTask<String, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("Started", "Start video compression")
        }

        override fun doInBackground(vararg params: String): Boolean {
            // Converts params[0] into params[1] with MediaController. The boolean it returns
            // becomes onPostExecute's argument.
            return MediaController.getInstance().convertVideo(params[0], params[1])
        }

        /**
         * Runs on the main thread once conversion ends.
         */
        override fun onPostExecute(compressed: Boolean) {
            super.onPostExecute(compressed)

            if (compressed) {
                Log.d("Completed", "Compression successfully!")
                mProgressDialog?.dismiss()
                // Only now does the compressed path become visible to sendPostLeak. A post sent
                // before this point sees no video path.
                SharedPreferenceHelper.addStringInSharedPreference(
                    mContext, SHARE_IMG_VIDEO, VIDEO, afterCompressVideoPath

                )
            } else {
                mProgressDialog?.dismiss()
            }
        }
    }

    /**
     * Opens GpsOnOff whenever the GPS provider is off on return to the screen. Errors from the
     * location check are ignored.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()
        try {
            val manager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this@EditLeakActivity, GpsOnOff::class.java))
            }
        } catch (ex: Exception) {
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * The receiver registered in initView is removed here. The swallowed exception covers the case
     * where it is no longer registered. The selected category is then cleared.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(gpsReceiver)
        } catch (ex: Exception) {
        }
        super.onDestroy()
        SharedPreferenceHelper.addStringInSharedPreference(
            this, SHARE_LEAKS_CAT,
            SELECTED_CATEGORY_ID, ""
        )
    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }

    /**
     * Unregisters yourReceiver and sets it to null, so a later onStop does not unregister it
     * again.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * On every provider change, opens GpsOnOff through the receiver's context if GPS is now off.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                context.startActivity(Intent(context, GpsOnOff::class.java))
            }
        }
    }

    /**
     * Fetches the leak to learn its server id. Only a "success" response with a "leak" object sets
     * leakId; any other outcome leaves it empty, so posting stays blocked.
     */
    fun getPostDetailsLeaks(accessToken: String, postId: String) {

        RetrofitUtil
            .retrofit(BASE_URL)
            .GetPostDetails(accessToken, postId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The progress dialog opened in initView is hidden before the response is
                    // examined, whatever its outcome.
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        try {
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.optString("status") == "success") {
                                val leak = jsonObject.optJSONObject("leak")
                                if (leak != null) {
                                    // optString gives "" when "_id" is missing, which
                                    // checkEmptyValidation treats the same as no id.
                                    leakId = leak.optString("_id")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    hideProgressDialog()
                }
            })
    }
}
