/*
 * Builds and submits a hub post. The user switches between a text editor, a photo pane and a video
 * pane, picks or captures media, sets tags and a lifetime in hours, and sends the post once GPS is
 * on. Draft state passes through SharedPreferences rather than fields: image and compressed-video
 * paths, both texts, the post time and the hashtags are written there and read back on submit.
 * Picks come back through onActivityResult, and videos are compressed on a background AsyncTask
 * that stores the output path only on success. After the server accepts the post, its id and
 * coordinates are saved, and UploadService starts if any media path was stored.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AnalogClock
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.apradanas.simplelinkabletext.Link
import com.apradanas.simplelinkabletext.LinkableEditText
import com.bumptech.glide.Glide
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Adapter.HLVAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.VideoUtility
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.R
import com.pritefen.leakit.Service.UploadService
import com.yovenny.videocompress.MediaController

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_hub_post.*

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the EasyPermissions callbacks so the READ_EXTERNAL_STORAGE request made after a video
 * pick reports back here. Camera and storage access for the two media menus goes through
 * TedPermission instead.
 */
@Suppress("UNCHECKED_CAST")
class HubPostActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private val TAG = "HubPostActivity"
    private var pathToStoredVideo: String? = null
    private val READ_REQUEST_CODE: Int = 200

    private val SERVER_PATH: String = ""
    private var bitmap: Bitmap? = null
    /**
     * Output path of the latest compression run, set in compress before the task starts.
     * VideoCompressor gets its own copy and writes the stored VIDEO path only when compression
     * succeeds.
     */
    private var afterCompressVideoPath: String = ""


    /**
     * Holds the single hashtag Link. It is cleared before adding in initView, so repeated setup
     * never stacks duplicate links.
     */
    val links = ArrayList<Link>()
    private var imageview: ImageView? = null
    private val imgPath: String = ""
    private var fileF: File? = null
    /**
     * Request codes for startActivityForResult. onActivityResult tells the four picks apart only
     * by these values, so the four pick codes must stay distinct from one another.
     */
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_VIDEO_CAMERA = 3
    private val PICK_IMAGE_GALLERY = 2
    private val PICK_VIDEO_GALLERY = 4
    private val RESULT_CODE_COMPRESS_VIDEO = 3
    private var outputFile: String? = null
    private var btnSelectImage: Button? = null
    private var inputStreamImg: InputStream? = null
    /**
     * destination is the JPEG written from a camera photo and imageZipperFile is the file picked
     * from the gallery. Either one being non-null makes selectImage offer REMOVE PHOTO, and REMOVE
     * PHOTO clears both.
     */
    private var destination: File? = null
    private var imageZipperFile: File? = null

    val APP_DIR = "LeakIt"
    val COMPRESSED_VIDEOS_DIR = "/Compressed Videos/"
    val TEMP_DIR = "/Temp/"
    private var displayRecordedVideo: VideoView? = null
    /**
     * Uri of the last picked or recorded video. When it is non-null, videoDialogBox offers REMOVE
     * VIDEO; removing the video sets it back to null.
     */
    private var uri: Uri? = null
    private var videoFile: File? = null


    /**
     * Runs when TedPermission reports that storage and camera are granted, and opens the photo
     * menu with the current file state. On denial it lists the refused permissions in a toast.
     */
    val permissionlistener = object : PermissionListener {
        override fun onPermissionGranted() {

            this@HubPostActivity.selectImage(destination, imageZipperFile)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(this@HubPostActivity.applicationContext, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same flow as permissionlistener, but a grant opens the video menu for the current uri.
     */
    val permissionlistenerVideo = object : PermissionListener {
        override fun onPermissionGranted() {

            this@HubPostActivity.videoDialogBox(uri)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(this@HubPostActivity.applicationContext, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show()
        }
    }


    private var categoryList: ArrayList<Category>? = null
    /**
     * Labels of the photo menu. The click handler matches the chosen label by its text, so
     * renaming a label here means renaming the matching branch as well.
     */
    private var options: Array<CharSequence>? = null

    /**
     * Checks CAMERA permission again through PackageManager before building the photo menu.
     * Without the permission, or if building the menu throws, only a toast is shown. REMOVE PHOTO
     * clears both files, blanks the stored IMG path and resets the preview to the placeholder.
     */
    private fun selectImage(destinationFile: File?, imageZipper: File?) {

        try {
            val result = packageManager?.checkPermission(Manifest.permission.CAMERA, packageName)
            if (result == PackageManager.PERMISSION_GRANTED) {

                if (destinationFile == null && imageZipper == null) {
                    options = arrayOf("TAKE PHOTO", "OPEN GALLERY", "CANCEL")


                } else if (destinationFile != null || imageZipper != null) {
                    options = arrayOf("TAKE PHOTO", "OPEN GALLERY", "REMOVE PHOTO", "CANCEL")

                }

                val builder = AlertDialog.Builder(this@HubPostActivity)
                builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
                    if (options != null) {
                        if (options!![item] == "TAKE PHOTO") {
                            dialog.dismiss()
                            // No output Uri is given, so the camera app returns only a small
                            // bitmap in the result extras under "data". onActivityResult then
                            // writes that bitmap to a file.
                            val intent = Intent("android.media.action.IMAGE_CAPTURE")
                            startActivityForResult(intent, PICK_IMAGE_CAMERA)
                        } else if (options!![item] == "OPEN GALLERY") {
                            dialog.dismiss()
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            // Start the Intent
                            startActivityForResult(intent, PICK_IMAGE_GALLERY)
                        } else if (options!![item] == "REMOVE PHOTO") {
                            destination = null
                            imageZipperFile = null
                            // Blanking the stored path matters because submit derives the leak
                            // status, and whether UploadService starts, from this preference
                            // rather than from the fields.
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity, Constant.SHARE_IMG_VIDEO, Constant.IMG, "")
                            setImagePost(null)

                        } else if (options!![item] == "CANCEL") {
                            dialog.dismiss()
                        }
                    }
                })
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
        setContentView(R.layout.activity_hub_post)

        overridePendingTransitionEnter()
        initView()
    }


    /**
     * Rebuilds the category strip from JSON cached in preferences, not from the network. On status
     * "success", each entry of "cat" becomes a Category whose two image URLs are image_link
     * followed by the file name: image_link "img/" with image_name "a.png" gives "img/a.png". The
     * adapter is set only when at least one entry exists. On "fail" the progress dialog is hidden
     * and each error msg is toasted. A malformed cache is caught and only logged.
     */
    fun getAllCategory() {
        try {

            val responseString = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_CATEGORY_LIST, Constant.CAT)
            Log.e("Response", responseString)
            val root = JSONObject(responseString)
            // Reset before the status check, so a second run never appends to categories from an
            // earlier one.
            categoryList = ArrayList()
            if (root.optString("status") == "success") {
                val image_link: String = root.optString("image_link")
                val result_array: JSONArray = root.optJSONArray("cat")
                for (i in 0 until result_array.length()) {
                    val result: JSONObject = result_array.getJSONObject(i)
                    val _id: String = result.optString("_id")
                    val name: String = result.optString("name")
                    val image_name: String = result.optString("image_name")
                    val white_image_name: String = result.optString("white_image_name")
                    categoryList!!.add(Category(_id, name, image_link + image_name, image_link + white_image_name))
                }
                if (categoryList != null && categoryList!!.size > 0) {
                    val adapter = HLVAdapter(this, categoryList!!, "")
                    hlvRecycleView.adapter = adapter
                }

            } else if (root.optString("status") == "fail") {
                try {
                    hideProgressDialog()
                    val jsonArray: JSONArray = root.optJSONArray("errors")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val msg = jsonObject.optString("msg")
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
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

    /**
     * Wires every control on the screen. It is called once from onCreate after setContentView,
     * because the synthetic view properties need the inflated layout.
     */
    private fun initView() {

        getAllCategory()
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        hlvRecycleView.setHasFixedSize(true)
        hlvRecycleView.layoutManager = mLayoutManager
        // Registered here and unregistered in onDestroy, so turning GPS off while this screen
        // exists sends the user to GpsOnOff.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                overridePendingTransitionExit()
                // Both back controls run the same steps as onBackPressed: erase the stored post
                // files through SharedPreferenceHelper, play the exit transition, then finish.
                SharedPreferenceHelper.erasePostFile(this@HubPostActivity)
                this@HubPostActivity.finish()
            }
        })

        backTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                overridePendingTransitionExit()
                SharedPreferenceHelper.erasePostFile(this@HubPostActivity)
                this@HubPostActivity.finish()
            }

        })
        socialRelativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                Toast.makeText(this@HubPostActivity, "Work in progress...", Toast.LENGTH_SHORT).show()
            }

        })


        displayRecordedVideo = findViewById(R.id.displayRecordedVideo) as VideoView
        photoLinearLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                setVisibleGone("photo")
            }

        })

        videoLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setVisibleGone("video")
            }

        })
        editMediaImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Storage and camera permissions are requested together. Only when all three are
                // granted does permissionlistener open the photo menu.
                TedPermission.with(this@HubPostActivity)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .check()

            }

        })

        // Asks for the same permission set as the photo edit button, but a grant opens the video
        // menu instead.
        editMediaVideoImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                TedPermission.with(this@HubPostActivity)
                        .setPermissionListener(permissionlistenerVideo)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .check()

            }

        })

        editRelativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                setVisibleGone("edit")
            }

        })

        locationRelativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                setVisibleGone("location")
            }

        })

        // The profile picture loads only for a gender of "male" or "female" in any letter case,
        // each with its own placeholder. Any other gender value, or a null image, leaves
        // circleImageView untouched.
        nameTextView.text = userName()
        if (userGender().equals("male", ignoreCase = true)) {
            val user_profile_pic = userImage()
            if (user_profile_pic != null) {
                Glide.with(this@HubPostActivity)
                        .load(user_profile_pic)
                        .placeholder(R.drawable.ic_user_men)
                        .into(circleImageView)
            }
        } else if (userGender().equals("female", ignoreCase = true)) {
            val user_profile_pic = userImage()
            if (user_profile_pic != null) {
                Glide.with(this@HubPostActivity)
                        .load(user_profile_pic)
                        .placeholder(R.drawable.ic_user_women)
                        .into(circleImageView)
            }
        }

        // Styles every #word in the tag field bold and red. The click listener is empty, so
        // tapping a tag does nothing.
        val link = Link(Pattern.compile("(#\\w+)"))
                .setUnderlined(false).setTextColor(Color.parseColor("#D00000")).setTextStyle(Link.TextStyle.BOLD)
                .setClickListener(object : Link.OnClickListener {
                    override fun onClick(clickedText: String) {
                    }
                })



        links.clear()
        links.add(link)
        hash.apply {

            hint = "#AddTags"


            addLinks(links)
        }

        Glide.with(this@HubPostActivity)
                .load(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .into(postImageView)

        submitLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Validation runs before the GPS check, so field errors show even with GPS off.
                // With GPS off nothing is sent and GpsOnOff opens instead.
                if (checkEmptyValidation()) {

                    val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showProgressDialog()

                        // Tags are written to the default preferences as val0, val1, and so on,
                        // plus a size key, and are read back below into hashTagList. For example
                        // "#road #pot_hole" stores val0 as "#road", val1 as "#pot_hole" and size
                        // as 2.
                        val hashList = getHashTagList(hash)
                        val sp = PreferenceManager.getDefaultSharedPreferences(this@HubPostActivity)
                        val edit = sp.edit()

                        for (i in 0 until hashList.size) {
                            edit.putString("val$i", hashList[i])

                        }
                        edit.putInt("size", hashList.size)
                        edit.commit()
                        // editEditText's text is stored as POST_DETAILS and descEditText's text as
                        // POST_TITLE. Both are read straight back and passed as the title and
                        // details arguments of sendPostLeakHub, in that order.
                        SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                Constant.SHARE_LAT_LNG, Constant.POST_DETAILS, editEditText.text.toString().trim())
                        SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                Constant.SHARE_LAT_LNG, Constant.POST_TITLE, descEditText.text.toString().trim())

                        hubRole = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_HUB_POST, Constant.HUB_ROLE)
                        val postDetails: String = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_LAT_LNG, Constant.POST_DETAILS)
                        postTime = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_LAT_LNG, Constant.POST_TIME)
                        val postTitle: String = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_LAT_LNG, Constant.POST_TITLE)
                        // Media paths come only from preferences. IMG is written as soon as a
                        // photo is saved or picked, but VIDEO is written only after compression
                        // succeeds, so a video still being compressed counts as absent here.
                        postVideoFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_IMG_VIDEO, Constant.VIDEO)
                        postImageFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_IMG_VIDEO, Constant.IMG)
                        val latitude = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
                        val longitude = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
                        val hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(this@HubPostActivity, Constant.SHARE_HUB_POST, Constant.HUB_ID)
                        // Chooses the media flag from which stored paths are non-empty: both gives
                        // "B", image only gives "I", video only gives "V", and neither gives "N".
                        // For example, an IMG path with a blank VIDEO gives "I".
                        val leakStatus = if (postImageFile?.length!! > 0 && postVideoFile?.length!! > 0) {
                            "B"
                        } else if (postImageFile?.length!! > 0) {
                            "I"
                        } else if (postVideoFile?.length!! > 0) {
                            "V"
                        } else {
                            "N"
                        }
                        val savedPrefs = PreferenceManager.getDefaultSharedPreferences(this@HubPostActivity)
                        val hashTagList = ArrayList<String>()
                        val list_size = savedPrefs.getInt("size", 0)

                        for (i in 0 until list_size) {
                            // The default "value" is returned only if a val key is missing for an
                            // index below the stored size.
                            hashTagList.add(savedPrefs.getString("val$i", "value"))

                        }

                        // An empty stored POST_TIME falls back to 24 hours. It is empty until the
                        // hours picker changes, and again after a successful post clears it.
                        if (postTime?.length == 0) {
                            postTime = "24"

                        }
                        // A stored role of "O", in any letter case, is sent as "C". Every other
                        // role is sent as stored.
                        if (hubRole.equals("O", ignoreCase = true)) {
                            hubRole = "C"
                        }

                        // Uses a fixed category id when Constant.SEL_CATEGORY_ID is null. The leak
                        // type sent from this screen is always "H".
                        sendPostLeakHub(accessToken(), postDetails!!,
                                postTitle!!, hashTagList,
                                Constant.SEL_CATEGORY_ID ?: "5a33cac34d8a3f5a777580ec",
                                latitude?.toDouble(), longitude?.toDouble(), postTime!!, leakStatus, "H",
                                hubRole!!, hubId)


                    } else {

                        startActivity(Intent(this@HubPostActivity, GpsOnOff::class.java))
                    }
                }

            }
        })

        hoursLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showHours()
            }

        })

    }

    /**
     * Default lifetime. Each submit overwrites it with the stored POST_TIME, which is replaced by
     * "24" when empty.
     */
    private var postTime = "24"
    private var userChoosenTask = ""
    private var items: Array<CharSequence>? = null
    private val REQUEST_TAKE_GALLERY_VIDEO = 100

    /**
     * Creates the hub post on the server. On success it broadcasts "Share-Hub-leak-post" locally,
     * clears the stored draft text and time, stores the new post id and coordinates, starts
     * UploadService when an image or video path is stored, and then finishes the activity. A
     * non-successful HTTP response hides the progress dialog and shows the response message.
     */
    fun sendPostLeakHub(accessToken: String, title: String, details: String, tags: ArrayList<String>,
                        category: String, lat: Double?, lng: Double?, postTime: String,
                        leakFilesStatus: String, leakType: String, hubRole: String, hubId: String) {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeakHub(accessToken, title, details, tags,
                category, lat, lng, postTime, leakFilesStatus, leakType, hubRole, hubId, "A")
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    try {
                        // A non-null body is assumed on a successful response. Any null or JSON
                        // error in this block falls to the outer catch, where it is only logged.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val root = JSONObject(responseString)
                        if (root.optString("status").equals("success")) {

                            val postData = root.optJSONObject("leak")
                            val postId = postData!!.optString("_id")
                            // Only receivers registered through LocalBroadcastManager for the
                            // "Share-Hub-leak-post" action hear this, and only within this app
                            // process.
                            val sendLeakBroadCastIntent = Intent("Share-Hub-leak-post")
                            sendLeakBroadCastIntent.action = "Share-Hub-leak-post"
                            sendLeakBroadCastIntent.putExtra("Share-Hub-leak-post", "Share-Hub-leak-post")
                            LocalBroadcastManager.getInstance(this@HubPostActivity).sendBroadcast(sendLeakBroadCastIntent)
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LAT_LNG, Constant.POST_DETAILS, "")
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LAT_LNG, Constant.POST_TIME, "")
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LAT_LNG, Constant.POST_TITLE, "")
                            // The new post id is written to two preference files:
                            // SHARE_LEAKS_POST_ID, and SHARE_IMG_VIDEO beside the media paths.
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, postId)
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_IMG_VIDEO, Constant.LEAKS_POST_ID, postId)
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LAT_LNG, Constant.POST_LAT, lat?.toString())
                            SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                                    Constant.SHARE_LAT_LNG, Constant.POST_LNG, lng?.toString())

                            hideProgressDialog()
                            // Uses the paths read at submit time rather than reading preferences
                            // again. The service intent carries only the type "Hub", with no paths
                            // and no post id.
                            if ((postImageFile?.length ?: 0) > 0 || (postVideoFile?.length ?: 0) > 0) {
                                val i = Intent(this@HubPostActivity, UploadService::class.java)
                                i.putExtra("type", "Hub")
                                this@HubPostActivity.startService(i)
                            }

                            finish()

                        } else if (root.optString("status").equals("fail")) {
                            // A "fail" body lists errors, and each msg is toasted in turn. Any
                            // other status string leaves the screen as it is.
                            try {
                                hideProgressDialog()
                                val jsonArray = root.optJSONArray("errors")
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.optJSONObject(i)
                                    val msg = jsonObject.optString("msg")
                                    Toast.makeText(this@HubPostActivity, msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    hideProgressDialog()
                    Toast.makeText(this@HubPostActivity, response.message(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                // Network failures and response conversion errors land here. The toast text comes
                // from RetrofitError.showErrorMessage, and a null result shows as "null".
                val error = RetrofitError.showErrorMessage(t)
                hideProgressDialog()
                Toast.makeText(this@HubPostActivity, error?.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Shows the video menu, adding REMOVE VIDEO only when a video Uri is held. Camera and gallery
     * open only if VideoUtility.checkPermission returns true at the moment of the click. REMOVE
     * VIDEO clears the Uri, the player source and the stored VIDEO path.
     */
    fun videoDialogBox(uriFile: Uri?) {
        if (uriFile == null) {
            items = arrayOf("TAKE VIDEO", "OPEN GALLERY", "CANCEL")
        } else {
            items = arrayOf("TAKE VIDEO", "OPEN GALLERY", "REMOVE VIDEO", "CANCEL")
        }
        val builder = android.app.AlertDialog.Builder(this@HubPostActivity)
        builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
            val result = VideoUtility.checkPermission(this@HubPostActivity)

            if (items != null) {
                if (items!![item] == "TAKE VIDEO") {
                    userChoosenTask = "TAKE VIDEO"
                    if (result)
                        cameraIntent()

                } else if (items!![item] == "OPEN GALLERY") {
                    userChoosenTask = "OPEN GALLERY"
                    if (result)
                        galleryIntent()
                } else if (items!![item] == "REMOVE VIDEO") {

                    uri = null
                    displayRecordedVideo?.setVideoURI(null)
                    displayRecordedVideo?.visibility = View.GONE
                    displayRecordedVideo?.visibility = View.VISIBLE

                    SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity, Constant.SHARE_IMG_VIDEO, Constant.VIDEO, "")

                } else if (items!![item] == "CANCEL") {
                    dialog.dismiss()
                }
            }
        })
        builder.show()

    }

    /**
     * resolveActivity returns null when no app can record video. In that case the tap does
     * nothing, instead of startActivityForResult throwing ActivityNotFoundException.
     */
    private fun cameraIntent() {
        val videoRecorderIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (videoRecorderIntent.resolveActivity(this.packageManager) != null) {
            this.startActivityForResult(videoRecorderIntent, PICK_VIDEO_CAMERA)
        }

    }

    private fun galleryIntent() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        intent.type = "video/*"
        this.startActivityForResult(intent, PICK_VIDEO_GALLERY)
    }

    /**
     * Shows a dialog with an analog clock. Both buttons only close the dialog, and nothing is
     * stored.
     */
    fun showHourPicker() {
        val builder = AlertDialog.Builder(this@HubPostActivity)
        val alertView = layoutInflater.inflate(R.layout.alert_clock_dialog, null)
        builder.apply {

            setView(alertView)
            setTitle("Clock")
            val clock = alertView.findViewById(R.id.analogClock1) as AnalogClock
            clock.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Toast.makeText(this@HubPostActivity, "Analog Clock", Toast.LENGTH_SHORT).show()
                }

            })
            setPositiveButton(R.string.okayStr, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            setNegativeButton(R.string.cancelStr, DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
        }.create().show()
    }

    /**
     * Runs every check without returning early, so all failing fields show their errors at once,
     * and returns false if any check fails. editEditText and descEditText must not be blank. Tags
     * are optional, but non-blank tag text must contain a # followed by a letter, digit or
     * underscore somewhere: "#a" and "see #x1" pass, while "# a" fails.
     */
    private fun checkEmptyValidation(): Boolean {
        var ck = true

        if (editEditText.text.trim().isEmpty()) {
            editEditText.error = getString(R.string.writeSomethingStr)

            // A hidden field cannot show its error marker, so a toast is shown while editEditText
            // is GONE or INVISIBLE, as it is in the photo and video panes.
            if (editEditText.visibility == View.GONE) {
                Toast.makeText(this, R.string.writeSomethingOnPostLeakAreaStr, Toast.LENGTH_SHORT).show()
            } else if (editEditText.visibility == View.INVISIBLE) {
                Toast.makeText(this, R.string.writeSomethingOnPostLeakAreaStr, Toast.LENGTH_SHORT).show()
            }
            ck = false
        }

        if (descEditText.text.trim().isEmpty()) {
            descEditText.error = this.getString(R.string.postDetailsMandatoryStr)
            ck = false
        }

        if (hash.text.trim().isEmpty()) {
            // Blank tags clear the whole default preferences file. This removes the hashtags saved
            // by an earlier submit, together with any other keys stored in that file.
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.clear()
            editor.commit()

        } else if (!Pattern.compile("\\#[A-Za-z0-9_]").matcher(hash.text.trim().toString()).find()) {
            hash.error = getString(R.string.enterValidHashTagsStr)
            ck = false
        }

        return ck
    }

    /**
     * Collects each #word in order and keeps the leading #. Duplicates are kept, and \w stops at
     * any character other than a letter, digit or underscore, so "#a-b" yields "#a".
     */
    private fun getHashTagList(editText: LinkableEditText): ArrayList<String> {

        val matches = ArrayList<String>()
        val s: String = editText.text.toString()
        val matcher = Pattern.compile("(#\\w+)").matcher(s)

        while (matcher.find())
            matches.add(matcher.group(1))

        println("HashTag: $matches")
        return matches
    }

    /**
     * Switches the form between three panes. "edit" shows the text fields, tags and hours row;
     * "photo" shows the image preview and its edit button; "video" shows the player and its edit
     * button. editView, photoView and videoView are each hidden only in their own mode. Any other
     * type, including the "location" sent by locationRelativeLayout, changes nothing.
     */
    private fun setVisibleGone(type: String) {
        when (type) {
            "photo" -> {
                titleTextInputLayout?.visibility = View.GONE
                editEditText?.visibility = View.GONE
                descTextInputLayout?.visibility = View.GONE
                descEditText?.visibility = View.GONE
                editSelectImageView?.visibility = View.GONE
                editView?.visibility = View.VISIBLE
                postImageView?.visibility = View.VISIBLE
                photoSelectImageView?.visibility = View.VISIBLE
                displayRecordedVideo?.visibility = View.GONE
                videoSelectImageView?.visibility = View.GONE
                photoView?.visibility = View.GONE
                videoView?.visibility = View.VISIBLE
                locationView?.visibility = View.VISIBLE
                locationSelectImageView?.visibility = View.GONE
                locationLinearLayout?.visibility = View.GONE
                hoursLinearLayout?.visibility = View.GONE
                hash?.visibility = View.GONE
                locationView?.visibility = View.VISIBLE
                editMediaImageView?.visibility = View.VISIBLE
                editMediaVideoImageView?.visibility = View.GONE
            }

            "edit" -> {
                titleTextInputLayout?.visibility = View.VISIBLE
                editEditText?.visibility = View.VISIBLE
                descTextInputLayout?.visibility = View.VISIBLE
                descEditText?.visibility = View.VISIBLE
                editSelectImageView?.visibility = View.VISIBLE
                postImageView?.visibility = View.GONE
                photoSelectImageView?.visibility = View.GONE
                displayRecordedVideo?.visibility = View.GONE
                videoSelectImageView?.visibility = View.GONE
                editView?.visibility = View.GONE
                photoView?.visibility = View.VISIBLE
                locationView?.visibility = View.VISIBLE
                locationSelectImageView?.visibility = View.GONE
                locationLinearLayout?.visibility = View.GONE
                locationView?.visibility = View.VISIBLE
                videoView?.visibility = View.VISIBLE
                hoursLinearLayout?.visibility = View.VISIBLE
                hash?.visibility = View.VISIBLE
                editMediaImageView?.visibility = View.GONE
                editMediaVideoImageView?.visibility = View.GONE
            }

            "video" -> {
                videoSelectImageView?.visibility = View.VISIBLE
                displayRecordedVideo?.visibility = View.VISIBLE
                videoView?.visibility = View.GONE
                titleTextInputLayout?.visibility = View.GONE
                editEditText?.visibility = View.GONE
                descTextInputLayout?.visibility = View.GONE
                descEditText?.visibility = View.GONE
                editSelectImageView?.visibility = View.GONE
                postImageView?.visibility = View.GONE
                photoSelectImageView?.visibility = View.GONE
                editView?.visibility = View.VISIBLE
                photoView?.visibility = View.VISIBLE
                postImageView?.visibility = View.GONE
                photoSelectImageView?.visibility = View.GONE
                locationView?.visibility = View.VISIBLE
                locationSelectImageView?.visibility = View.GONE
                locationLinearLayout?.visibility = View.GONE
                hoursLinearLayout?.visibility = View.GONE
                hash?.visibility = View.GONE
                locationView?.visibility = View.VISIBLE
                videoSelectImageView?.visibility = View.VISIBLE
                editMediaImageView?.visibility = View.GONE
                editMediaVideoImageView?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Handles the four picks. A camera photo arrives as a bitmap in the extras and is written to a
     * new JPEG. A gallery photo is resolved to a file path through its DATA column. A video from
     * the camera or the gallery is resolved the same way and handed to compress, while the player
     * shows the original Uri. A saved image path goes to the IMG preference at once, but a video
     * path reaches VIDEO only when compression succeeds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_CAMERA && data?.extras != null) {

            postImageView?.visibility = View.VISIBLE
            if (data != null) {
                try {
                    val photo = data.extras!!["data"] as Bitmap
                    val bytes = ByteArrayOutputStream()
                    // Quality 100 writes the returned bitmap as JPEG at full quality. The file
                    // goes into the external storage root, named by System.currentTimeMillis()
                    // followed by .jpg.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                    destination = File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis().toString() + ".jpg")
                    destination?.let { destination ->
                        destination.createNewFile()
                        val fo = FileOutputStream(destination)
                        fo.write(bytes.toByteArray())
                        fo.close()
                        setImagePost(destination)
                        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_IMG_VIDEO, Constant.IMG, destination?.toString())
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == PICK_VIDEO_GALLERY && data != null) {

            postImageView?.visibility = View.VISIBLE
            try {
                val selectedImage = data.data

                postImageView?.visibility = View.GONE
                uri = data?.data
                displayRecordedVideo?.setVideoURI(uri)
                if (uri != null) {
                    // Reading the DATA column needs READ_EXTERNAL_STORAGE. Without it, the
                    // permission is requested and this pick is not compressed, although the player
                    // already holds its Uri.
                    if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        val returnCursor = contentResolver.query(uri!!, null, null, null, null, null)
                        if (returnCursor != null) {
                            try {


                                /*
                                 * Get the column indexes of the data in the Cursor,
                                 * move to the first row in the Cursor, get the data,
                                 * and display it.
                                 */
                                if (returnCursor.moveToFirst()) {
                                    val videoUri = Uri.parse("file://" + returnCursor.getString(returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA)))

                                    compress(getRealPathFromURI(videoUri))
                                    displayRecordedVideo?.visibility = View.VISIBLE

                                    displayRecordedVideo?.setVideoURI(uri)
                                    displayRecordedVideo?.requestFocus()
                                    displayRecordedVideo?.setOnPreparedListener { displayRecordedVideo?.start() }
                                }
                            } finally {

                                returnCursor.close()
                            }
                        }
                    } else {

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

        } else if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_GALLERY && data != null) {

            postImageView?.visibility = View.VISIBLE

            try {
                val selectedImage = data.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                // Get the cursor
                val cursor = contentResolver.query(selectedImage,
                        filePathColumn, null, null, null)
                // Move to first row
                cursor?.moveToFirst()
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                val imgDecodableString = cursor?.getString(columnIndex!!)

                cursor?.close()

                // Rejects a pick whose DATA path is null or does not exist on disk, and asks the
                // user to choose another file.
                if (imgDecodableString != null && File(imgDecodableString).exists()) {
                    imageZipperFile = File(imgDecodableString)

                    imageZipperFile?.let { imgfile ->
                        setImagePost(imgfile)
                        setImagePost(imgfile)
                        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_IMG_VIDEO, Constant.IMG, imgfile.toString())
                    }
                } else {
                    Toast.makeText(this, "This is invalid file, please choose another file. ", Toast.LENGTH_LONG).show()

                }

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // A separate if rather than else-if. PICK_VIDEO_CAMERA differs from the three codes
        // checked above, so at most one branch still runs. The steps are the same as in the
        // gallery video branch.
        if (resultCode == RESULT_OK && requestCode == PICK_VIDEO_CAMERA) {
            postImageView?.visibility = View.GONE
            uri = data?.data
            displayRecordedVideo?.setVideoURI(uri)
            if (uri != null) {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    val returnCursor = contentResolver.query(uri!!, null, null, null, null, null)
                    if (returnCursor != null) {
                        try {


                            /*
                             * Get the column indexes of the data in the Cursor,
                             * move to the first row in the Cursor, get the data,
                             * and display it.
                             */
                            if (returnCursor.moveToFirst()) {
                                val videoUri = Uri.parse("file://" + returnCursor.getString(returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA)))

                                compress(getRealPathFromURI(videoUri))
                                displayRecordedVideo?.visibility = View.VISIBLE

                                displayRecordedVideo?.setVideoURI(uri)
                                displayRecordedVideo?.requestFocus()
                                displayRecordedVideo?.setOnPreparedListener { displayRecordedVideo?.start() }
                            }
                        } finally {

                            returnCursor.close()
                        }
                    }
                } else {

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

    private fun getRealPathFromURI(contentURI: Uri): String {
        val cursor = application.contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
    }

    /**
     * Creates Pictures/LeakIt/Videos if needed and picks a new output file named by the current
     * milliseconds plus .mp4. It reuses the activity's progress dialog, or creates a
     * non-cancelable indeterminate one, shows it, and starts VideoCompressor with the source and
     * output paths. The dialog stays up until the task dismisses it.
     */
    private fun compress(real_path: String) {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$APP_DIR/Videos")
        if (!file.exists()) {
            file.mkdirs()
        }
        afterCompressVideoPath = file.absolutePath + "/" + System.currentTimeMillis() + ".mp4"

        var path: String? = afterCompressVideoPath

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog?.setIndeterminate(true)
            mProgressDialog?.setCancelable(false)
        }
        mProgressDialog?.show()
        VideoCompressor(this, afterCompressVideoPath,mProgressDialog).execute(real_path, path)

    }


    /**
     * Runs the compression off the main thread. The stored video path is updated only when
     * compression succeeds; the dialog is dismissed either way.
     */
    class VideoCompressor(val mContext: Context, val afterCompressVideoPath: String, val mProgressDialog: ProgressDialog?) : AsyncTask<String, Void, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("Started", "Start video compression")

        }

        /**
         * params[0] is the source path and params[1] the output path, in the order compress passes
         * them. The library call runs on the AsyncTask worker thread and reports success as a
         * Boolean.
         */
        override fun doInBackground(vararg params: String?): Boolean {
            return MediaController.getInstance().convertVideo(params[0], params[1])
        }

        override fun onPostExecute(compressed: Boolean) {
            super.onPostExecute(compressed)
            if (compressed) {
                Log.d("Completed", "Compression successfully!")
                mProgressDialog?.dismiss()
                SharedPreferenceHelper.addStringInSharedPreference(mContext, Constant.SHARE_IMG_VIDEO, Constant.VIDEO, afterCompressVideoPath)
            } else {
                mProgressDialog?.dismiss()
            }
        }

    }

    /**
     * Loads the given file into postImageView, or the placeholder when the file is null; REMOVE
     * PHOTO resets the preview this way.
     */
    private fun setImagePost(fileF: File?) {
        if (fileF != null) {
            Glide.with(this@HubPostActivity)
                    .load(fileF.toString())
                    .placeholder(R.drawable.ic_placeholder)
                    .into(postImageView)

        } else {
            Glide.with(this@HubPostActivity)
                    .load(R.drawable.ic_placeholder)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(postImageView)
        }
    }

    override fun onBackPressed() {

        SharedPreferenceHelper.erasePostFile(this@HubPostActivity)
        overridePendingTransitionExit()
        this@HubPostActivity.finish()

    }

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {}
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "User has denied requested permission")
    }

    /**
     * Every return to the screen re-checks GPS and opens GpsOnOff when it is off. Any exception
     * from the check is ignored.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()

        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this@HubPostActivity, GpsOnOff::class.java))
            }
        } catch (ex: Exception) {
        }


    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Lets the user choose a lifetime of 24, 48 or 72 hours; picker positions 1 to 3 map to
     * indexes 0 to 2 of displayedValues. Each wheel change immediately stores value times 24 as
     * POST_TIME and updates both labels. So Cancel only closes the dialog and keeps any change
     * already stored, and Set just rewrites the labels.
     */
    fun showHours() {
        val context: Context = this@HubPostActivity
        val builder = android.app.AlertDialog.Builder(context)
        val v = layoutInflater.inflate(R.layout.hour_dialog, null)
        builder.apply {
            setTitle(R.string.leakDisappearStr)
            setView(v)
            val numberPicker = v.findViewById(R.id.dialog_number_picker) as NumberPicker
            val values = arrayOf("24", "48", "72")
            numberPicker.minValue = 1
            numberPicker.maxValue = values.size
            numberPicker.displayedValues = values
            // Queues an invalidate on the current thread's looper, so it runs after this setup
            // code has finished.
            Handler().post { numberPicker.invalidate() }
            numberPicker.wrapSelectorWheel = true
            var time: String? = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LAT_LNG, Constant.POST_TIME)
            // A stored "48" preselects position 2. With nothing stored, the picker stays at
            // position 1, which shows 24.
            if (time != null && time?.length!! > 0) {
                // The stored value is in hours, the picker holds 1..3 steps of 24 hours
                numberPicker.value = time.toInt() / 24
            }
            numberPicker.wrapSelectorWheel = false
            numberPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                    Log.d(TAG, "onValueChange: ")
                    val hours = numberPicker.value * 24
                    hoursTextView.setText(hours.toString() + " Hours")
                    hrsTextView.setText(getString(R.string.hoursStr) + " " + hours + " hours")
                    SharedPreferenceHelper.addStringInSharedPreference(this@HubPostActivity,
                            Constant.SHARE_LAT_LNG, Constant.POST_TIME, hours.toString())


                }
            })

            setPositiveButton(R.string.setStr, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    Log.d(TAG, "onClick: ${numberPicker.value}")
                    val hours = numberPicker.value * 24
                    hoursTextView.setText(hours.toString() + " Hours")
                    hrsTextView.setText(getString(R.string.hoursStr) + " " + hours + " hours")


                }

            })
            setNegativeButton(R.string.cancelStr, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    dialogInterface?.dismiss()
                }
            })

        }.create().show()
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The exception is swallowed, so destruction always reaches super.onDestroy.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(gpsReceiver)
        } catch (ex: Exception) {
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }


    /**
     * yourReceiver is unregistered at most once. It is set to null after removal, so a later
     * onStop skips it.
     */
    override fun onStop() {
        super.onStop()
        var receiver = yourReceiver
        if (receiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }

    }

    // Sends the user to the GPS screen when location providers change and GPS is off
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.location.PROVIDERS_CHANGED") {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    context.startActivity(Intent(context, GpsOnOff::class.java))
                }
            }
        }
    }
    /**
     * Default role, replaced on each submit by the stored HUB_ROLE.
     */
    private var hubRole: String = "M"
    private var newString: String = ""

    /**
     * Media paths read from preferences on submit, and read again in the success callback to
     * decide whether UploadService starts. An empty string means no media of that kind.
     */
    private var postImageFile: String? = ""
    private var postVideoFile: String? = ""
}
