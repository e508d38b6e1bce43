/*
 * Collects one post draft on a single screen: a title, details text, hashtags, an optional photo
 * or video and a lifetime in hours, then hands off to PostMapActivity. initView wires every
 * control. The photo and video buttons pass through TedPermission into selectImage or
 * videoDialogBox, which launch camera or gallery activities whose results land in
 * onActivityResult. Media paths, texts, hours and leak type go through SharedPreferenceHelper, and
 * hashtags go into the default SharedPreferences as a "size" count plus "val0", "val1" and so on;
 * initView reads these back. The back controls call erasePostFile before finishing, while a
 * successful post writes its values and then finishes.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaPlayer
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.apradanas.simplelinkabletext.Link
import com.apradanas.simplelinkabletext.LinkableEditText
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.textfield.TextInputLayout
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.VideoUtility
import com.pritefen.leakit.PostMapActivity
import com.pritefen.leakit.R
import com.yovenny.videocompress.MediaController

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can pass the
 * outcome of the READ_EXTERNAL_STORAGE request made in onActivityResult on to onPermissionsGranted
 * or onPermissionsDenied.
 */
class PostActivity : BaseActivity(), EasyPermissions.PermissionCallbacks{
    private val TAG = "Post Activity"
    /**
     * Request code given to EasyPermissions.requestPermissions when a picked or recorded video
     * needs READ_EXTERNAL_STORAGE before its file path can be read.
     */
    private val READ_REQUEST_CODE = 200
    private var videoFile: File? = null
    private var options: Array<CharSequence>? = null
    private var items: Array<CharSequence>? = null
    private var pathToStoredVideo: String? = null
    private val SERVER_PATH = ""
    /**
     * Content URI of the currently chosen video, or null when none is chosen. videoDialogBox
     * offers REMOVE VIDEO only while it is non-null, and onActivityResult also copies it to
     * Constant.VIDEO_URI.
     */
    private var uri: Uri? = null
    private var outputFile: String? = null

    private var afterCompressVideoPath = ""
    /**
     * Hashtag styling rules handed to the LinkableEditText in initView. The list is cleared before
     * its single rule is added, so a second initView pass does not stack duplicates.
     */
    val links: ArrayList<Link> = ArrayList()
    private var inputStreamImg: InputStream? = null
    private val imgPath = ""
    private var imageview: ImageView? = null
    private var bitmap: Bitmap? = null
    /**
     * Request codes that onActivityResult compares to tell gallery image, camera video and gallery
     * video results apart. The camera photo is opened through EasyImage and handled by its
     * callback instead.
     */
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_VIDEO_CAMERA = 3
    private val PICK_IMAGE_GALLERY = 2
    private val PICK_VIDEO_GALLERY = 4
    /**
     * Image file taken with the camera. Together with imageZipperFile, the gallery-picked one, it
     * decides whether selectImage offers REMOVE PHOTO, and that option resets both to null.
     */
    private var destination: File? = null
    private var imageZipperFile: File? = null
    private var btnSelectImage: Button? = null
    private val RESULT_CODE_COMPRESS_VIDEO = 3
    private var fileF: File? = null
    /**
     * Joined under the external storage root by try2CreateCompressDir and compress1, giving for
     * example <root>/LeakIt/Compressed Videos/ and <root>/LeakIt/Temp/.
     */
    val APP_DIR = "LeakIt"
    val COMPRESSED_VIDEOS_DIR = "/Compressed Videos/"
    val TEMP_DIR = "/Temp/"
    /**
     * Runs after TedPermission reports the storage and camera permissions granted, then checks
     * CAMERA again for this package through the package manager; if that is missing, it only shows
     * a toast. Otherwise it shows a dialog of photo actions. The click handler matches on the
     * label text, so a label changed in the arrays must also be changed in the comparisons below.
     */
    private fun selectImage(destinationFile: File?, imageZipper: File?) {
        try {
            if (packageManager.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED) {
                // Builds three entries when no photo is chosen yet, and four with REMOVE PHOTO
                // once either file is set. The index passed to onClick points into whichever array
                // was built here.
                if (destinationFile == null && imageZipper == null) {
                    options = arrayOf("TAKE PHOTO", "OPEN GALLERY", "CANCEL")
                } else if (destinationFile != null || imageZipper != null) {
                    options = arrayOf("TAKE PHOTO", "OPEN GALLERY", "REMOVE PHOTO", "CANCEL")
                }
                val builder = AlertDialog.Builder(this)
                builder.setItems(options, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, item: Int) {
                        if (options != null) {
                            if (options!![item] == "TAKE PHOTO") {
                                dialog.dismiss()
                                // The picked file comes back through
                                // EasyImage.handleActivityResult in onActivityResult, which stores
                                // it in destination and under Constant.IMG.
                                EasyImage.openCamera(this@PostActivity, 7459)
                            } else if (options!![item] == "OPEN GALLERY") {
                                dialog.dismiss()
                                // Handled in onActivityResult under PICK_IMAGE_GALLERY, which
                                // turns the returned content URI into a file path through the DATA
                                // column.
                                val intent = Intent(
                                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(intent, PICK_IMAGE_GALLERY)
                            } else if (options!![item] == "REMOVE PHOTO") {
                                // Clears both in-memory files and writes an empty string under
                                // Constant.IMG, then setImagePost(null) shows the placeholder
                                // drawable in the post image view.
                                destination = null
                                imageZipperFile = null;
                                SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,Constant.SHARE_IMG_VIDEO, Constant.IMG, "")
                                setImagePost(null)
                            } else if (options!![item] == "CANCEL") {
                                dialog.dismiss()
                            }
                        }
                    }
                })
                builder.show()
            } else Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }



    /**
     * mkdirs returns false when a directory already exists, and the result is not checked, so
     * repeated calls just leave existing directories in place.
     */
    fun try2CreateCompressDir() {
        File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR).mkdirs()
        File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR + COMPRESSED_VIDEOS_DIR).mkdirs()
        File(Environment.getExternalStorageDirectory(), File.separator + APP_DIR + TEMP_DIR).mkdirs()
    }

    /**
     * The layout has to be set before initView, because initView looks up every view by id and
     * casts the results.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        overridePendingTransitionEnter()
        initView()
    }

    private var newString:String?=""
    private var hubRole:String?= ""
    /**
     * Derives the leak type from the "type" extra: "Hub" in any letter case stores "H", while any
     * other value, a missing key or no extras at all stores "N". newString.equals is Kotlin's
     * null-aware comparison, so a null extra falls through to "N" instead of throwing. After that
     * the method binds every click handler and fills the fields from stored values.
     */
    private fun initView(){
        try {
            val extras = intent.extras
            if (extras == null) {
                newString = null
                SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_LEAK_TYPE, Constant.LEAK_TYPE, "N")
            } else {
                newString = extras.getString("type")
                if(newString.equals("Hub", ignoreCase = true)){
                    SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_LEAK_TYPE, Constant.LEAK_TYPE, "H")
                }
                else{
                    SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_LEAK_TYPE, Constant.LEAK_TYPE, "N")
                }
            }
        }catch (e:IllegalStateException){

        }
        // HUB_ROLE is read from the same preference file the leak type was just written to.
        hubRole= SharedPreferenceHelper.getStringFromSharedPrefernce(this@PostActivity,Constant.SHARE_LEAK_TYPE,Constant.HUB_ROLE)

        // Receives every location provider change; onDestroy unregisters it, so each activity
        // instance adds and removes it once.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
        // The back arrow clears Constant.VIDEO_URI and calls erasePostFile before finishing, the
        // same steps as onBackPressed.
        findViewById<View>(R.id.backImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                overridePendingTransitionExit()
                Constant.VIDEO_URI = null
                SharedPreferenceHelper.erasePostFile(this@PostActivity);
                finish()
            }
        })

        // This back control calls erasePostFile but, unlike the back arrow, leaves
        // Constant.VIDEO_URI as it was.
        findViewById<View>(R.id.backTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                overridePendingTransitionExit()
                SharedPreferenceHelper.erasePostFile(this@PostActivity);
                finish()
            }
        })
        findViewById<View>(R.id.socialRelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(this@PostActivity, "Work in progress...", Toast.LENGTH_SHORT).show()
            }
        })
        // Assigned only here, so it is null until initView runs, and every later use goes through
        // a null-checked call.
        displayRecordedVideo = findViewById<View>(R.id.displayRecordedVideo) as VideoView
        // The photo, edit and video rows act as tabs: each calls setVisibleGone, which shows that
        // mode's controls and hides the others.
        findViewById<View>(R.id.photoLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setVisibleGone("photo")
            }
        })
        // Switches to the video tab first, then asks for storage and camera permissions. On grant,
        // permissionlistenerVideo opens videoDialogBox with the current uri.
        findViewById<View>(R.id.videoLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setVisibleGone("video")
                TedPermission.with(this@PostActivity)
                        .setPermissionListener(permissionlistenerVideo)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .check()

            }
        })
        // Photo chooser button; on grant, permissionlistener calls selectImage with the current
        // image files.
        findViewById<View>(R.id.editMediaImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                TedPermission.with(this@PostActivity)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .check()
            }
        })
        findViewById<View>(R.id.editMediaVideoImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                TedPermission.with(this@PostActivity)
                        .setPermissionListener(permissionlistenerVideo)
                        .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .check()
            }
        })
        findViewById<View>(R.id.editRelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setVisibleGone("edit")
            }
        })
        findViewById<View>(R.id.locationRelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setVisibleGone("location")
            }
        })
        // The avatar is loaded only when the gender is "male" or "female" in any letter case and
        // userImage() is not null. Any other gender leaves the image view as the layout defines
        // it.
        val nameTextView = findViewById<TextView>(R.id.nameTextView)
        nameTextView.setText(userName())
        if (userGender().equals("male", ignoreCase = true)) {
            if (userImage() != null) {
                Glide.with(this)
                        .load(userImage())
                        .placeholder(R.drawable.ic_user_men)
                        .into(findViewById<CircleImageView>(R.id.circleImageView))
            }
        } else if (userGender().equals("female", ignoreCase = true)) {
            if (userImage() != null) Glide.with(this)
                    .load(userImage())
                    .placeholder(R.drawable.ic_user_women)
                    .into(findViewById<CircleImageView>(R.id.circleImageView))
        }
        // Uses the same (#\w+) pattern as getHashTagList, so every word styled bold red here is
        // exactly a tag that will be saved on posting. The click handler is empty.
        val link = Link(Pattern.compile("(#\\w+)"))
                .setUnderlined(false)
                .setTextColor(Color.parseColor("#D00000"))
                .setTextStyle(Link.TextStyle.BOLD)
                .setClickListener(object : Link.OnClickListener {
                    override fun onClick(clickedText: String) {
                    }
                })

        links.clear()
        links.add(link)
        val linkifyLinkableEditText = findViewById<LinkableEditText>(R.id.hash)
        linkifyLinkableEditText.hint="#AddTags"
        linkifyLinkableEditText.addLinks(links)
        // Rebuilds the hashtag text from the default preferences: "size" gives the count and
        // "val0" onward give the tags, each followed by a space. For example, size 2 with "#rain"
        // and "#city" gives "#rain #city ". A missing entry reads as the default "value", and size
        // 0 leaves the field empty.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val size = prefs.getInt("size", 0)
        if (size > 0) {
            var abc = ""
            for (i in 0 until size) {
                val `val` = prefs.getString("val$i", "value")
                abc += `val` + " "
            }
            linkifyLinkableEditText.setText(abc)
        }

        // Shows whatever string is stored under LAT_LNG, unchanged.
        val latLng=SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_LAT_LNG,Constant.LAT_LNG);
        val locationTextView = findViewById<TextView>(R.id.locationTextView)
        locationTextView.text = latLng;
        val postDetails=SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_LAT_LNG,Constant.POST_DETAILS);
        val postTitile=SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_LAT_LNG,Constant.POST_TITLE);

        // The title field is refilled only when the stored details are non-empty; the details
        // field is filled under the same condition further down.
        if(postDetails!=null && postDetails.length!=0){
            findViewById<EditText>(R.id.descEditText).setText(postTitile);
        }

        // When no hours value is stored, 24 is shown and also written, so showHours finds a number
        // under POST_TIME.
        val post_time=SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_LAT_LNG,Constant.POST_TIME);
        if(post_time!=null && post_time.length!=0 && !post_time.equals("")){
            findViewById<TextView>(R.id.hoursTextView).text = "$post_time Hours";
            findViewById<TextView>(R.id.hrsTextView).text = "${getString(R.string.leakDisappearStr)} $post_time hours";
        }
        else{
            findViewById<TextView>(R.id.hoursTextView).text = "24 Hours";
            SharedPreferenceHelper.addStringInSharedPreference(this,Constant.SHARE_LAT_LNG,Constant.POST_TIME,"24");
            findViewById<TextView>(R.id.hrsTextView).text = "${getString(R.string.leakDisappearStr)} 24 hours";
        }

        if(postDetails!=null && postDetails.length!=0){
            findViewById<EditText>(R.id.editEditText).setText(postDetails);
        }

        // A non-null stored image path is loaded into the post image view. Both listener methods
        // return false, which lets Glide go on with its default handling of the failure or the
        // loaded bitmap.
        val postImage=SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_IMG_VIDEO, Constant.IMG);
        if(postImage!=null){
            Glide.with(this).asBitmap()
                    .load(postImage)
                    .placeholder(R.drawable.ic_placeholder)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.postImageView))
        }

        SharedPreferenceHelper.getStringFromSharedPrefernce(this,Constant.SHARE_IMG_VIDEO, Constant.VIDEO);


        // Posting needs checkEmptyValidation to pass and the GPS provider to be on; with GPS off
        // it only opens GpsOnOff and saves nothing. On success it shows the progress dialog,
        // writes the hashtags, details and title, starts PostMapActivity and finishes this
        // activity.
        findViewById<View>(R.id.postLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkEmptyValidation()) {
                    val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                        showProgressDialog();
                        // Tags are written as "val0" through "val(n-1)" plus "size". Entries left
                        // from an earlier, longer list stay in the file, but initView reads only
                        // up to "size".
                        val list = getHashTagList(linkifyLinkableEditText)
                        val prefs = PreferenceManager.getDefaultSharedPreferences(this@PostActivity)
                        val editor = prefs.edit()
                        run {
                            var i = 0
                            val size = list.size
                            while (i < size) {
                                editor.putString("val$i", list[i])
                                i++
                            }
                        }
                        editor.putInt("size", list.size)
                        // commit writes synchronously, so the tags are on disk before
                        // PostMapActivity starts and this activity finishes.
                        editor.commit()

                        // Both texts are trimmed before storing: details go under POST_DETAILS and
                        // the descEditText text under POST_TITLE, the keys initView reads back.
                        SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,Constant.SHARE_LAT_LNG,Constant.POST_DETAILS,findViewById<EditText>(R.id.editEditText).text.trim().toString());
                        SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,Constant.SHARE_LAT_LNG,Constant.POST_TITLE,findViewById<EditText>(R.id.descEditText).text.trim().toString());


                        val intent = Intent(this@PostActivity,PostMapActivity::class.java);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // GpsOnOff is started without finishing this activity, so returning from
                        // it lands back here, where onResume checks GPS again.
                        startActivity(Intent(this@PostActivity, GpsOnOff::class.java));
                    }
                }
            }
        })

        findViewById<View>(R.id.hoursLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showHours();
            }
        })
    }
    private var displayRecordedVideo: VideoView? = null

    /**
     * Reads destination and imageZipperFile when permission is granted, so the dialog reflects the
     * photo chosen most recently.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            selectImage(destination, imageZipperFile)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(this@PostActivity.applicationContext, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Passes the current uri, so REMOVE VIDEO appears only when a video is already chosen.
     */
    val permissionlistenerVideo: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            videoDialogBox(uri)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(this@PostActivity.applicationContext, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT).show()
        }
    }

    // Sends the user to the GPS settings screen when the location provider is switched off
    private val gpsReceiver = object : BroadcastReceiver() {
        // Any provider change that leaves GPS off starts GpsOnOff, whichever provider actually
        // changed.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.location.PROVIDERS_CHANGED") {
                val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    startActivity(Intent(this@PostActivity, GpsOnOff::class.java))
                }
            }
        }
    }

  /**
   * Records which video action was tapped last, set before the permission result is used.
   */
  private var userChoosenTask:String="";
  private val REQUEST_TAKE_GALLERY_VIDEO = 100


    /**
     * Offers three actions, or four with REMOVE VIDEO when uriFile is non-null, using the platform
     * AlertDialog rather than the AppCompat one in selectImage. Labels are matched as text in
     * onClick, so the arrays and the comparisons must change together.
     */
    fun videoDialogBox(uriFile:Uri?) {
        if(uriFile==null)
        items = arrayOf("TAKE VIDEO", "OPEN GALLERY", "CANCEL")
        else
            items = arrayOf("TAKE VIDEO", "OPEN GALLERY","REMOVE VIDEO", "CANCEL")

        val builder = android.app.AlertDialog.Builder(this)
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, item: Int) {
                // Permission is checked again on every tap; TAKE VIDEO and OPEN GALLERY go no
                // further when VideoUtility.checkPermission returns false.
                val result = VideoUtility.checkPermission(this@PostActivity)
                if (items != null) {
                    if (items!![item] == "TAKE VIDEO") {
                        userChoosenTask = "TAKE VIDEO"
                        if (result) cameraIntent()
                    } else if (items!![item] == "OPEN GALLERY") {
                        userChoosenTask = "OPEN GALLERY"
                        if (result) galleryIntent()
                    }
                    else if (items!![item] == "REMOVE VIDEO") {
                        uri =null;
                        if(displayRecordedVideo!=null )
                            displayRecordedVideo?.setVideoURI(null);

                        if(displayRecordedVideo!=null )
                            displayRecordedVideo?.setVisibility(View.GONE);
                        if(displayRecordedVideo!=null )
                            displayRecordedVideo?.setVisibility(View.VISIBLE);
                        SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,Constant.SHARE_IMG_VIDEO,Constant.VIDEO,"");
                    } else if (items!![item] == "CANCEL") {
                        dialog.dismiss()
                    }
                }
            }
        })
        builder.show()
    }

    /**
     * resolveActivity checks that some app handles ACTION_VIDEO_CAPTURE. Without one, nothing is
     * started and the tap has no effect.
     */
    private fun cameraIntent() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, PICK_VIDEO_CAMERA)
        }
    }


    /**
     * The result arrives in onActivityResult under PICK_VIDEO_GALLERY.
     */
    private fun galleryIntent() {
        val
                intent = Intent(
                Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        intent.type = "video/*"
        startActivityForResult(intent, PICK_VIDEO_GALLERY)
    }


    /**
     * Shows an analog clock inside a dialog. Tapping the clock shows a toast, and both buttons
     * only close the dialog without storing anything.
     */
    fun showHourPicker() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_clock_dialog, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("Clock")
        val analogClock = dialogView.findViewById<View>(R.id.analogClock1) as AnalogClock
        analogClock.setOnClickListener { Toast.makeText(this@PostActivity, "Analog Clock", Toast.LENGTH_SHORT).show() }
        dialogBuilder.setPositiveButton(
                "Okay",
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        dialogBuilder.setNegativeButton(
                "Cancel",
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
        )
        val dialog: AlertDialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Checks every field without stopping at the first failure, so all errors show at once, and
     * returns false if any check fails. For empty details a toast is added when that field is
     * hidden, because an error icon on a hidden field cannot be seen.
     */
    private fun checkEmptyValidation():Boolean{
        var ret=true;
        if (findViewById<EditText>(R.id.editEditText).text.trim().length == 0) {
            findViewById<EditText>(R.id.editEditText)?.error = getString(R.string.writeSomethingStr)
            if (findViewById<EditText>(R.id.editEditText).visibility == View.GONE ||
                    findViewById<EditText>(R.id.editEditText).visibility == View.INVISIBLE)
                Toast.makeText(this, R.string.writeSomethingOnPostLeakAreaStr, Toast.LENGTH_SHORT).show()
            ret=false
        }
        if (findViewById<EditText>(R.id.descEditText).text.trim().length == 0) {
            findViewById<EditText>(R.id.descEditText)?.error = getString(R.string.postDetailsMandatoryStr)
            ret=false
        }
        if (findViewById<LinkableEditText>(R.id.hash).text.trim().length != 0) {
            val hashTag: String = findViewById<LinkableEditText>(R.id.hash).text.trim().toString()
            // find() succeeds if any "#" is followed by a letter, digit or underscore anywhere in
            // the text: "#rain city" and "city #a" pass, while "rain" and "# rain" fail.
            val pattern = Pattern.compile("\\#[A-Za-z0-9_]")
            val matcher = pattern.matcher(hashTag)
            if (!matcher.find()) {
                findViewById<LinkableEditText>(R.id.hash)?.error = getString(R.string.enterValidHashTagsStr)
                ret=false
            }
        }else{
            // With no hashtags, the whole default preference file is cleared, which removes
            // "size", every "val" entry and any other key in that file. This happens during
            // validation, even when another check fails.
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = preferences.edit()
            editor.clear()
            editor.commit()
        }
        return ret;
    }

    /**
     * Collects every match of # followed by word characters, in order and keeping duplicates; a
     * match stops at the first non-word character. For example, "#rain, #city_2 and #rain!" gives
     * [#rain, #city_2, #rain]. Empty text gives an empty list.
     */
    private fun getHashTagList(editText: LinkableEditText): ArrayList<String> {
        val all = editText.getText().toString()
        val MY_PATTERN = "(#\\w+)"
        val mPattern: Pattern = Pattern.compile(MY_PATTERN)
        val mMatcher: Matcher = mPattern.matcher(all)
        val arrayList = ArrayList<String>()
        while (mMatcher.find()) {
            arrayList.add(mMatcher.group(1))
        }
        println("HashTag: $arrayList")
        return arrayList
    }

    /**
     * Switches between three modes: "photo", "edit" and "video". Any other string, such as the
     * "location" passed from the location row, matches no branch and leaves every view unchanged.
     * Each view is looked up by id and changed through a null-checked call.
     */
    fun setVisibleGone(type: String) {
        when (type) {
            "photo" -> {
                // Photo mode hides the text inputs, the tags, hours and location rows and the
                // video view, and shows the image preview and the photo edit button.
                findViewById<EditText>(R.id.editEditText)?.let { it.visibility = View.GONE }
                findViewById<TextInputLayout>(R.id.titleTextInputLayout)?.let { it.visibility = View.GONE }
                findViewById<EditText>(R.id.descEditText)?.let { it.visibility = View.GONE }
                findViewById<TextInputLayout>(R.id.descTextInputLayout)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.editSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.editView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.postImageView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.photoSelectImageView)?.let { it.visibility = View.VISIBLE }
                displayRecordedVideo?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.videoSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.photoView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.videoView)?.let { it.visibility = View.VISIBLE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.locationSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<LinearLayout>(R.id.locationLinearLayout)?.let { it.visibility = View.GONE }
                findViewById<LinearLayout>(R.id.hoursLinearLayout)?.let { it.visibility = View.GONE }
                findViewById<LinkableEditText>(R.id.hash)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.editMediaImageView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.editMediaVideoImageView)?.let { it.visibility = View.GONE }

            }
            "edit" -> {
                // Edit mode shows the title, details, hashtag and hours inputs, and hides both
                // media previews, the location row and both media edit buttons.
                findViewById<EditText>(R.id.editEditText)?.let { it.visibility = View.VISIBLE }
                findViewById<TextInputLayout>(R.id.titleTextInputLayout)?.let { it.visibility = View.VISIBLE }
                findViewById<EditText>(R.id.descEditText)?.let { it.visibility = View.VISIBLE }
                findViewById<TextInputLayout>(R.id.descTextInputLayout)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.editSelectImageView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.postImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.photoSelectImageView)?.let { it.visibility = View.GONE }
                displayRecordedVideo?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.videoSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.editView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.photoView)?.let { it.visibility = View.VISIBLE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.locationSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<LinearLayout>(R.id.locationLinearLayout)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<View>(R.id.videoView)?.let { it.visibility = View.VISIBLE }
                findViewById<LinearLayout>(R.id.hoursLinearLayout)?.let { it.visibility = View.VISIBLE }
                findViewById<LinkableEditText>(R.id.hash)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.editMediaImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.editMediaVideoImageView)?.let { it.visibility = View.GONE }
            }
            "video" -> {

                // Video mode shows the video view and its edit button, and hides the text inputs,
                // the image preview and the tags, hours and location rows.
                findViewById<ImageView>(R.id.videoSelectImageView)?.let { it.visibility = View.VISIBLE }
                displayRecordedVideo?.let { it.visibility = View.VISIBLE }
                findViewById<View>(R.id.videoView)?.let { it.visibility = View.GONE }
                findViewById<EditText>(R.id.editEditText)?.let { it.visibility = View.GONE }
                findViewById<TextInputLayout>(R.id.titleTextInputLayout)?.let { it.visibility = View.GONE }
                findViewById<EditText>(R.id.descEditText)?.let { it.visibility = View.GONE }
                findViewById<TextInputLayout>(R.id.descTextInputLayout)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.editSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.postImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.photoSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.editView)?.let { it.visibility = View.VISIBLE }
                findViewById<View>(R.id.photoView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.postImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.photoSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.locationSelectImageView)?.let { it.visibility = View.GONE }
                findViewById<LinearLayout>(R.id.locationLinearLayout)?.let { it.visibility = View.GONE }
                findViewById<LinearLayout>(R.id.hoursLinearLayout)?.let { it.visibility = View.GONE }
                findViewById<LinkableEditText>(R.id.hash)?.let { it.visibility = View.GONE }
                findViewById<View>(R.id.locationView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.videoSelectImageView)?.let { it.visibility = View.VISIBLE }
                findViewById<ImageView>(R.id.editMediaImageView)?.let { it.visibility = View.GONE }
                findViewById<ImageView>(R.id.editMediaVideoImageView)?.let { it.visibility = View.VISIBLE }
            }
        }
    }
    /**
     * Copies every track of the file at videoPath into a new MP4 beside it, adding "_out" before
     * the extension: "/sdcard/v/clip.mp4" becomes "/sdcard/v/clip_out.mp4" and "/sdcard/v/clip"
     * becomes "/sdcard/v/clip_out". Samples are copied as read and no codec decodes or encodes
     * them, so only the declared size in the video format changes.
     */
    fun getCompressedFile(videoPath: String): File {
        var file: File? = null
        try {
            val extractor = MediaExtractor()
            extractor.setDataSource(videoPath)
            val trackCount = extractor.trackCount

            // Set up the tracks.
            var withoutExtension = videoPath.substring(0, videoPath.lastIndexOf(File.separator))
            // Splitting the whole path on "." takes the text after the last dot as the extension.
            // A path with no dot gives one part and so an empty extension.
            val ext = videoPath.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var extName = ""
            if (ext.size > 1) {
                extName = ext[ext.size - 1]
            }
            withoutExtension += if (extName.length > 0) {
                File.separator + videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.length).replace(".$extName", "_out.$extName")
            } else {
                File.separator + videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.length) + "_out"
            }
            file = File(withoutExtension)
            if (!file.exists()) {
                file.createNewFile()
            }
            val muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Maps each extractor track index to the muxer track added for it, so each sample is
            // written to the matching output track.
            val indexMap = HashMap<Int, Int>(trackCount)
            for (i in 0 until trackCount) {
                extractor.selectTrack(i)
                val format = extractor.getTrackFormat(i)
                val mineType = format.getString(MediaFormat.KEY_MIME)
                // Only the declared size of video tracks changes. Landscape (width greater than
                // height) becomes 960 by 540, and everything else, square included, becomes 540 by
                // 960. For example, 1920x1080 gets 960x540 and 720x1280 gets 540x960.
                if (mineType != null && mineType.startsWith("video")) {
                    val w = format.getInteger(MediaFormat.KEY_WIDTH)
                    val h = format.getInteger(MediaFormat.KEY_HEIGHT)
                    format.setInteger(MediaFormat.KEY_WIDTH, if (w > h) 960 else 540)
                    format.setInteger(MediaFormat.KEY_HEIGHT, if (w > h) 540 else 960)
                    format.setInteger(MediaFormat.KEY_MAX_WIDTH, format.getInteger(MediaFormat.KEY_WIDTH))
                    format.setInteger(MediaFormat.KEY_MAX_HEIGHT, format.getInteger(MediaFormat.KEY_HEIGHT))
                }
                val dstIndex = muxer.addTrack(format)
                indexMap.put(i, dstIndex)
            }
            // Each sample is read into one 262144-byte buffer starting at byte 100, leaving 262044
            // bytes for the sample itself.
            val bufferSize = 256 * 1024
            val buffer = ByteBuffer.allocate(bufferSize)
            val bufferInfo = MediaCodec.BufferInfo()

            // Start muxer - we are ready!
            muxer.start()

            // Copy the samples from MediaExtractor to MediaMuxer.
            var sawEOS = false


            // Loops until readSampleData returns a negative size, which marks the end of all
            // selected tracks.
            while (!sawEOS) {

                //Tells which offset into 'buffer' to begin reading data.
                bufferInfo.offset = 100
                // The same offset travels to the muxer in bufferInfo, so writeSampleData reads
                // from byte 100, where the sample starts.
                bufferInfo.size = extractor.readSampleData(buffer, bufferInfo.offset)
                var track = -1
                if (bufferInfo.size < 0) {
                    sawEOS = true
                    bufferInfo.size = 0
                } else {
                    bufferInfo.presentationTimeUs = extractor.sampleTime
                    bufferInfo.flags = extractor.sampleFlags
                    track = extractor.sampleTrackIndex

                    // A track missing from indexMap is skipped, but advance() still runs, so the
                    // loop keeps moving through the file.
                    val muxerTrackIdx = indexMap[track]
                    if (muxerTrackIdx != null) {
                        muxer.writeSampleData(muxerTrackIdx, buffer, bufferInfo)
                    }
                    extractor.advance()
                }
            }
            muxer.stop()
            muxer.release()

        } catch (e: IOException) {
        }
        // If the IOException happens before file is assigned, for example in setDataSource, the !!
        // throws NullPointerException. If it happens later, the file written so far is returned.
        return file!!
    }

    private fun getRealPathFromURI( contentUri:Uri):String {

        var result:String
        val cursor:Cursor? = application.contentResolver.query(contentUri,null,null,null,null)
        if (cursor == null ){
             result = contentUri.path!!
        }
        else{
            cursor.moveToFirst()
            val idx:Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = cursor.getString(idx)
        }
        return result
    }

    /**
     * Starts compressing the file at real_path into a new MP4 under Pictures/LeakIt/Videos, named
     * after the current time in milliseconds as <millis>.mp4. The path is kept in
     * afterCompressVideoPath and handed to VideoCompressor, which stores it as the post video only
     * if conversion succeeds.
     */
    private fun compress(real_path: String) {

        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"LeakIt/Videos")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        afterCompressVideoPath = folder.absolutePath + "/" + System.currentTimeMillis() + ".mp4" //name the file

        val outputFile = afterCompressVideoPath

        // The progress dialog is created once, indeterminate and not cancelable, and later calls
        // reuse it; VideoCompressor dismisses it when the work ends.
        if(mProgressDialog == null){
            mProgressDialog = ProgressDialog(this);
            mProgressDialog!!.setMessage(getString(R.string.loading));
            if(mProgressDialog!=null)
                mProgressDialog!!.setIndeterminate(true);
            if(mProgressDialog!=null)
                mProgressDialog!!.setCancelable(false);
        }

        if(mProgressDialog!=null)
            mProgressDialog!!.show();


        // Runs on an AsyncTask so the conversion stays off the main thread; the two strings become
        // paths[0] and paths[1] in doInBackground.
        VideoCompressor(this, afterCompressVideoPath,mProgressDialog).execute(real_path, outputFile)

    }
    /**
     * Runs the library conversion off the main thread; on success the compressed path is stored as
     * the post's video, and the dialog is dismissed either way.
     */
    class VideoCompressor(val mContext: Context, val afterCompressVideoPath:String, val mProgressDialog:ProgressDialog?) : AsyncTask<String, Any, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("Started", "Start video compression")
        }

        /**
         * paths[0] is the source file and paths[1] the destination; the Boolean from convertVideo
         * decides whether onPostExecute stores the new path.
         */
        override fun doInBackground(vararg paths: String): Boolean {
            return MediaController.getInstance().convertVideo(paths[0], paths[1])
        }

        /**
         * Runs on the main thread, which is why the dialog is touched here and not in
         * doInBackground. A failed run leaves the stored VIDEO value as it was.
         */
        override fun onPostExecute(compressed: Boolean) {
            super.onPostExecute(compressed)
            if (compressed) {
                Log.d("Completed", "Compression successfully!")
                if(mProgressDialog!=null)
                    mProgressDialog!!.dismiss();
                SharedPreferenceHelper.addStringInSharedPreference(this@VideoCompressor.mContext,Constant.SHARE_IMG_VIDEO, Constant.VIDEO,afterCompressVideoPath);
            } else if(mProgressDialog!=null) {
                mProgressDialog!!.dismiss();
            }
        }
    }

/**
 * Makes sure the LeakIt directories exist, then stores under VIDEO a path of the form
 * <root>/LeakIt/Compressed Videos/VIDEO_yyyyMMdd_HHmmss.mp4 built from the current time. Locale.US
 * keeps the digits ASCII whatever the device locale. Only the path is stored; this method writes
 * no video data.
 */
fun compress1(file: String) {
    try2CreateCompressDir()
    SharedPreferenceHelper.addStringInSharedPreference(this,Constant.SHARE_IMG_VIDEO,Constant.VIDEO,Environment.getExternalStorageDirectory().toString() + File.separator.toString() + APP_DIR + COMPRESSED_VIDEOS_DIR + "VIDEO_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4");
}
    /**
     * Each request code has its own independent if, so every OK result is offered to EasyImage
     * first and then checked against the three request codes below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

        // EasyImage.openCamera uses its own request code and ignores results that are not its
        // own; the library resolves the captured file.
        if (resultCode == Activity.RESULT_OK) {
            // Get single image
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                    if(imageFile!=null){
                        destination = imageFile;
                        setImagePost(imageFile);
                        SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,Constant.SHARE_IMG_VIDEO, Constant.IMG,imageFile.toString());
                    }
                }
            });


        }
        // Gallery video: hides the image preview and keeps the URI in uri and Constant.VIDEO_URI.
        // It then reads the file path through the DATA column and hands the file to compress while
        // the video view plays it.
        if (resultCode == RESULT_OK && requestCode == PICK_VIDEO_GALLERY && data != null) {
            if(findViewById<ImageView>(R.id.postImageView)!=null )
                findViewById<ImageView>(R.id.postImageView).visibility = View.VISIBLE;
            // The preview is made visible and then hidden straight away, so it ends hidden for a
            // video result.
            try {
                val path = data.data
                if(findViewById<ImageView>(R.id.postImageView)!=null )
                    findViewById<ImageView>(R.id.postImageView).visibility = View.GONE;
                uri = data.data
                Constant.VIDEO_URI = uri

                if(displayRecordedVideo!=null)
                    displayRecordedVideo?.setVideoURI(uri)


                // A null URI returns from onActivityResult at once. The later branches need other
                // request codes, so this return skips none of them.
                if (uri == null) {

                    return
                } else {

                    val EXTERNAL_STORAGE_PERMISSONS = Manifest.permission.READ_EXTERNAL_STORAGE
                    if (EasyPermissions.hasPermissions(this@PostActivity, EXTERNAL_STORAGE_PERMISSONS)) {
                        // cursor.use closes the cursor afterwards and also accepts a null cursor,
                        // in which case the block receives null and does nothing.
                        val cursor: Cursor? = contentResolver.query(uri!!, null, null, null,null,null)
                        cursor.use {

                            if (it != null && it.moveToFirst()) {
                                val fileUri = Uri.parse("file://" + it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA)))
                                val realPath = getRealPathFromURI(fileUri)

                                compress(realPath);
                                if(displayRecordedVideo!=null )
                                    displayRecordedVideo?.setVisibility(View.VISIBLE);
                                displayRecordedVideo?.setVideoURI(uri);
                                displayRecordedVideo?.requestFocus();
                                displayRecordedVideo?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                                    override fun onPrepared(mp: MediaPlayer) {
                                        displayRecordedVideo?.start();
                                    }
                                });
                            }
                        }
                    } else {
                        // Without the read permission nothing is compressed. The request is made
                        // with READ_REQUEST_CODE, and its outcome comes back through
                        // onRequestPermissionsResult.
                        EasyPermissions.requestPermissions(
                                this@PostActivity, getString(R.string.read_file), READ_REQUEST_CODE, EXTERNAL_STORAGE_PERMISSONS)

                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    // Gallery image: reads the DATA column of the returned URI as a file path and accepts the path
    // only if that file exists; otherwise a toast asks for another file.
    if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_GALLERY && data != null) {
        findViewById<ImageView>(R.id.postImageView)?.visibility = View.VISIBLE
        try {
            val bm = data.data
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            // With no URI the cursor stays null, every null-checked call below yields null, and
            // the existence check fails into the toast.
            if (bm != null) cursor = contentResolver.query(bm, projection, null, null, null)
            cursor?.moveToFirst()
            val column_index = cursor?.getColumnIndex(projection[0])
            val file_Path = cursor?.getString(column_index!!)
            cursor?.close()
            // An accepted file is kept in imageZipperFile, shown in the preview and stored under
            // Constant.IMG, the key initView reloads.
            if (file_Path != null && File(file_Path).exists()) {
                imageZipperFile = File(file_Path)
                imageZipperFile?.let {
                    setImagePost(imageZipperFile)
                }
                SharedPreferenceHelper.addStringInSharedPreference(this,Constant.SHARE_IMG_VIDEO, Constant.IMG, imageZipperFile.toString());
            } else Toast.makeText(this, "This is invalid file, please choose another file. ", Toast.LENGTH_LONG).show()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    // Camera video: takes the same steps as the gallery video branch, except that data itself may
    // be null here.
    if (resultCode == RESULT_OK && requestCode == PICK_VIDEO_CAMERA) {
        if(findViewById<ImageView>(R.id.postImageView)!=null )
            findViewById<ImageView>(R.id.postImageView)?.visibility = View.GONE;
        // A null intent or null data gives a null uri, which returns at the check below.
        uri = data?.data
        Constant.VIDEO_URI = uri
        if(displayRecordedVideo!=null)
            displayRecordedVideo?.setVideoURI(uri)
        if (uri == null) {

            return
        } else {

            val EXTERNAL_STORAGE_PERMISSONS = Manifest.permission.READ_EXTERNAL_STORAGE
            if (EasyPermissions.hasPermissions(this@PostActivity, EXTERNAL_STORAGE_PERMISSONS)) {
                val cursor: Cursor? = contentResolver.query(uri!!, null, null, null,null,null)
                cursor.use {
                    if (it != null && it.moveToFirst()) {
                        val fileUri = Uri.parse("file://" + it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA)))
                        val realPath = getRealPathFromURI(fileUri)

                        compress(realPath);
                        if(displayRecordedVideo!=null )
                            displayRecordedVideo?.setVisibility(View.VISIBLE);
                        displayRecordedVideo?.setVideoURI(uri);
                        displayRecordedVideo?.requestFocus();
                        displayRecordedVideo?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                            override fun onPrepared(mp: MediaPlayer) {
                                displayRecordedVideo?.start();
                            }
                        });
                    }
                }
            } else {
                EasyPermissions.requestPermissions(
                        this@PostActivity, getString(R.string.read_file), READ_REQUEST_CODE, EXTERNAL_STORAGE_PERMISSONS)

            }
        }
    }
}


    /**
     * Returns the DATA column of the first row for uri, or "" when the resolver returns no cursor.
     * getColumnIndexOrThrow throws if the provider has no such column.
     */
    fun getPath(uri: Uri): String {
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = this.contentResolver.query(uri, projection, null, null, null)
        return if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else ""
    }

    /**
     * A null file loads the placeholder drawable as the image itself, which is how REMOVE PHOTO
     * clears the preview.
     */
    private fun setImagePost(fileF:File?) {
        if(fileF!=null)
            Glide.with(this)
                .load(fileF.toString()).placeholder(R.drawable.ic_placeholder)
                .into(findViewById<ImageView>(R.id.postImageView))
        else
            Glide.with(this)
                    .load(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder)
                    .into(findViewById<ImageView>(R.id.postImageView));

    }

    /**
     * Does the same cleanup as the back arrow and finishes directly with the exit transition
     * instead of calling super.
     */
    override fun onBackPressed() {
        Constant.VIDEO_URI = null
        SharedPreferenceHelper.erasePostFile(this);
        overridePendingTransitionExit();
        finish();
    }
    /**
     * EasyPermissions sends the result to onPermissionsGranted or onPermissionsDenied on this
     * activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@PostActivity)

    }

    override  fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        EasyPermissions.hasPermissions(this@PostActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
           Log.d(TAG, "User has denied requested permission")

    }


    /**
     * Same lookup as getRealPathFromURI, using the given activity's resolver: the DATA column of
     * the first row, or the URI path when no cursor is returned.
     */
    private fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
        val cursor = activity.contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path!!
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
    }
    /**
     * GPS is checked on every resume, so coming back from GpsOnOff with GPS still off opens it
     * again. Any exception from the check is ignored.
     */
    override fun onResume() {
        super.onResume()
        registerReceiverGPS()
        try {
            val manager = getSystemService(LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this@PostActivity, GpsOnOff::class.java));
            }
        }catch (e:Exception){

        }
    }

    override fun onRestart() {
        super.onRestart()
    }
    /**
     * Lets the user choose 24, 48 or 72 hours. The picker holds values 1 to 3 labelled "24", "48"
     * and "72", and the hours equal 24 times the value.
     */
    fun showHours() {
        val context = this@PostActivity
        val builder = android.app.AlertDialog.Builder(context)

        // Get the layout inflater.
        val inflater = this@PostActivity.getLayoutInflater()

        // Pass null as the parent view because its going in the dialog layout.
        val v = inflater.inflate(R.layout.hour_dialog, null)

        builder.setTitle(R.string.leakDisappearStr);
        builder.setView(v);

        val numberPicker = v.findViewById<View>(R.id.dialog_number_picker) as NumberPicker
        // Labels are matched to values by position, so 1 shows "24", 2 shows "48" and 3 shows
        // "72".
        val hoursValue = arrayOf("24","48","72")
        numberPicker.minValue = 1
        numberPicker.maxValue = hoursValue.size
        numberPicker.displayedValues = hoursValue
        Handler().post(Runnable {
            numberPicker.invalidate()
        })

        numberPicker.wrapSelectorWheel = true
        // The stored hours are read before the listener is attached, so the picker opens on the
        // current choice.
        val Time_Hour=SharedPreferenceHelper.getStringFromSharedPrefernce(context,Constant.SHARE_LAT_LNG,Constant.POST_TIME)
        // The stored value is in hours; the picker works with multiples of 24
        if(Time_Hour!=null && Time_Hour.length>0)
            // For example, "48" gives 2, which displays "48"; a value that is not a multiple of
            // 24, such as "36", rounds down to 1. toInt throws on non-numeric text.
            numberPicker.value=Time_Hour.toInt() / 24;

        // Wrapping is finally turned off, so the wheel stops at 24 and at 72 instead of cycling.
        numberPicker.wrapSelectorWheel = false
        // Every scroll writes the new hours to POST_TIME at once, so Cancel does not undo a
        // change. For example, moving to 3 stores "72".
        numberPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(numberPicker: NumberPicker, i: Int, i1: Int) {
                Log.d(TAG, "onValueChange: ")
                val newnum = 24 * numberPicker.value
                findViewById<TextView>(R.id.hoursTextView).text = "$newnum Hours"
                findViewById<TextView>(R.id.hrsTextView).text = "${getString(R.string.leakDisappearStr)} $newnum hours"
                SharedPreferenceHelper.addStringInSharedPreference(this@PostActivity,  Constant.SHARE_LAT_LNG,Constant.POST_TIME,newnum.toString());
            }

        })

        // Set only refreshes the two labels from the current value. The value itself was already
        // stored by the change listener, or is unchanged if the user did not scroll.
        builder.setPositiveButton(R.string.setStr, DialogInterface.OnClickListener { dialogInterface, i ->
            Log.d(TAG, "onClick: " + numberPicker.value)
            val newnum = 24 * numberPicker.value
            findViewById<TextView>(R.id.hoursTextView).text = "$newnum Hours"
            findViewById<TextView>(R.id.hrsTextView).text = "${getString(R.string.leakDisappearStr)} $newnum hours"

        })
        builder.setNegativeButton(R.string.cancelStr, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
            }
        })
        builder.create().show()
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception is swallowed here, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        registerReceiverGPS()
    }

    /**
     * yourReceiver is set to null after unregistering, so a later onStop does not unregister it
     * twice.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }
}
