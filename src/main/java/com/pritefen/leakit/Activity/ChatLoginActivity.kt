/*
 * Runs a one-to-one chat screen over a Socket.IO socket taken from the application object.
 * initView reads the logged-in user and the other party from shared preferences, registers socket
 * listeners, emits "room generate" and builds a message list whose adapter shares chatArrayList;
 * onDestroy emits "room left" and removes the same listener instances. Typed text is appended
 * locally and emitted as JSON. Picked or recorded photos and videos go from onActivityResult
 * through a preview dialog, getPath turns the URI into a file path, and addFileMessage appends a
 * row and starts UploadService. Pull-to-refresh asks for older history by page number.
 */
package com.pritefen.leakit.Activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Adapter.MessageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SocketApplication
import com.pritefen.leakit.Model.AdminModel
import com.pritefen.leakit.Model.ChatUserInfoModel
import com.pritefen.leakit.Model.SingleChatModel
import com.pritefen.leakit.R
import com.pritefen.leakit.Service.SocketConnectionService
import com.pritefen.leakit.Service.UploadService

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_chat_login.*

import org.json.JSONException
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.EasyImage

import pub.devrel.easypermissions.EasyPermissions

/**
 * Open so a subclass can override requestRoom. Most state is internal, so other classes in the
 * module, such as the listener objects built with this activity as argument, can reach it.
 */
open class ChatLoginActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    var destination: File? = null
    internal var mPaperlength: Int = 0

    internal var mSocket: Socket? = null
    internal var mTyping = false
    /**
     * Built in initView over chatArrayList itself, so appending to that list and calling
     * notifyItemInserted is how new rows reach the screen; scrollToBottom dereferences it with !!
     * and so must not run before initView.
     */
    internal var messagesAdapter: ChatMessageAdapter? = null
    private var options: Array<CharSequence>? = null
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    internal var isConnected = true
    private var gpsFlag: Boolean = true
    private var messageList = ArrayList<AdminModel>()
    /**
     * Backing list of the message adapter; the local add paths append at the end and report index
     * size - 1 to the adapter.
     */
    internal var chatArrayList = ArrayList<SingleChatModel>()
    internal var chatUserArrayList = ArrayList<ChatUserInfoModel>()
    internal var userId = ""
    private var afterCompressVideoPath = ""
    private val mTypingHandler = Handler()

    private val TYPING_TIMER_LENGTH: Long = 600
    internal var chatIdStr = ""
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 2 and 4
     * share the gallery preview branch, 3 drives the recorded-video branch.
     */
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_VIDEO_CAMERA = 3
    private val PICK_IMAGE_GALLERY = 2
    private val PICK_VIDEO_GALLERY = 4
    private val READ_REQUEST_CODE = 200
    val OPEN_MEDIA_PICKER = 1
    internal var onRoomGenerateFlag = true
    private var leakerId = ""
    private var loading = true
    /**
     * Page of history last asked for; starts at 1 and onRefresh increments it before emitting, so
     * the first pull asks for index 2.
     */
    internal var page_number = 1
    private var isFirstTime = true
    /**
     * While true a pull-to-refresh asks the server for another page; while false the pull only
     * hides the spinner.
     */
    internal var swipeRefreshFlag = true
    private var leakerName = ""
    internal var leakerPic = ""
    /**
     * Keeps the "from" extra only when it is "InboxFriends" or "ChatLoginActivity", otherwise
     * empty; back navigation and the socket-service start both depend on it.
     */
    private var fromWhereStr = ""
    internal var scrollToBottomFlag = true
    private var mAdapter: MessageAdapter? = null

    /**
     * Every OK result is first offered to EasyImage; gallery picks (codes 2 and 4) and recorded
     * videos (code 3) are then handled by the branches below. Each path opens the same full-screen
     * preview with the picked file, a video badge, a close button and a send button that queues
     * the file through addFileMessage. Results other than RESULT_OK match no branch and do
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 7459 is only the type argument handed to EasyImage.openCamera in selectImage; EasyImage
        // uses its own request codes, checks them itself and turns camera photos into files.
        if (resultCode == RESULT_OK) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : EasyImage.Callbacks {
                override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                }

                override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                }

                override fun onImagesPicked(imagesFiles: List<File>, source: EasyImage.ImageSource, type: Int) {
                    val filePath = imagesFiles[0].toString()
                    destination = File(filePath)
                    var screenshotUri: Uri? = null
                    try {
                        // A failure building the URI is swallowed here and leaves screenshotUri
                        // null.
                        screenshotUri = Uri.fromFile(File(destination!!.absolutePath))
                    } catch (e: Exception) {
                    }
                    destination = null
                    // Full-screen preview; the send button only acts while the socket is
                    // connected, otherwise taps are ignored and the dialog stays open.
                    val dialog = Dialog(this@ChatLoginActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    dialog.setContentView(R.layout.fullscreen_pre_file_send)
                    val iageView = dialog.findViewById(R.id.imageView) as ImageView
                    val closeImageView = dialog.findViewById(R.id.closeImageView) as ImageView
                    val videoImageView = dialog.findViewById(R.id.videoImageView) as ImageView

                    val sendTextView = dialog.findViewById(R.id.sendTextView) as TextView

                    // The video badge appears when the value getMimeType gives for the resolved
                    // path contains "video" in any case, such as "video/mp4"; photos keep the
                    // plain preview.
                    if (getMimeType(getPath(this@ChatLoginActivity, screenshotUri!!))!!.contains("video", ignoreCase = true)) {
                        videoImageView.visibility = View.VISIBLE
                    }
                    // Glide loads the preview from the file at the resolved path rather than from
                    // the URI itself.
                    Glide.with(this@ChatLoginActivity).load(File(getPath(this@ChatLoginActivity, screenshotUri!!))).into(iageView)
                    closeImageView.setOnClickListener { dialog.dismiss() }
                    sendTextView.setOnClickListener {
                        // mTyping is cleared and the text box emptied before the file is queued,
                        // as attemptSend does for text.
                        if (mSocket != null && mSocket!!.connected()) {
                            mTyping = false
                            val message = destination.toString().trim({ it <= ' ' })
                            if (TextUtils.isEmpty(message)) {
                                mInputMessageView.requestFocus()
                                return@setOnClickListener
                            }
                            mInputMessageView.setText("")
                            // The path is resolved again at send time; a null result skips the add
                            // with no message, an empty one shows the toast, and in every case the
                            // dialog then closes.
                            val afterReduceMessage = getPath(this@ChatLoginActivity, screenshotUri!!)
                            if (afterReduceMessage != null) {
                                if (afterReduceMessage!!.length > 0) {
                                    addFileMessage(afterReduceMessage)
                                } else {
                                    Toast.makeText(this@ChatLoginActivity, "Invalid file path", Toast.LENGTH_LONG).show()
                                }
                            }
                            dialog.dismiss()
                        }
                    }
                    dialog.show()
                }
            })
        }
        // Gallery picks arrive as content or document URIs in data.data, which getPath maps to a
        // _data column value or a storage path. Null data shows nothing.
        if (resultCode == RESULT_OK && (requestCode == PICK_IMAGE_GALLERY || requestCode == PICK_VIDEO_GALLERY)) {
            if (data != null) {
                val screenshotUri = data.data
                val dialog = Dialog(this@ChatLoginActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                dialog.setContentView(R.layout.fullscreen_pre_file_send)
                val iageView = dialog.findViewById(R.id.imageView) as ImageView
                val closeImageView = dialog.findViewById(R.id.closeImageView) as ImageView
                val videoImageView = dialog.findViewById(R.id.videoImageView) as ImageView

                val sendTextView = dialog.findViewById(R.id.sendTextView) as TextView

                if (getMimeType(getPath(this@ChatLoginActivity, screenshotUri!!))!!.contains("video", ignoreCase = true)) {
                    videoImageView.visibility = View.VISIBLE
                }

                Glide.with(this@ChatLoginActivity).load(File(getPath(this@ChatLoginActivity, screenshotUri!!))).into(iageView)

                closeImageView.setOnClickListener { dialog.dismiss() }
                // Same send rule as the camera preview: only a connected socket sends, and the
                // path is re-resolved from the gallery URI.
                sendTextView.setOnClickListener {
                    if (mSocket != null && mSocket!!.connected()) {
                        mTyping = false
                        val message = destination.toString().trim({ it <= ' ' })
                        if (TextUtils.isEmpty(message)) {
                            mInputMessageView.requestFocus()
                            return@setOnClickListener
                        }
                        mInputMessageView.setText("")
                        val afterReduceMessage = getPath(this@ChatLoginActivity, screenshotUri!!)
                        if (afterReduceMessage != null) {
                            if (afterReduceMessage!!.length > 0) {
                                addFileMessage(afterReduceMessage)
                            } else {
                                Toast.makeText(this@ChatLoginActivity, "Invalid file path", Toast.LENGTH_LONG).show()
                            }
                        }
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        }
        // Recorded video: the capture app returns a content URI, which is read through a cursor
        // only while read-storage permission is held.
        if (resultCode == RESULT_OK && requestCode == PICK_VIDEO_CAMERA) {
            val selectedImageURI = data?.data
            if (selectedImageURI != null) {
                // Without READ_EXTERNAL_STORAGE the permission is requested under
                // READ_REQUEST_CODE and this result is not kept or processed further.
                if (EasyPermissions.hasPermissions(this@ChatLoginActivity, *arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE))) {

                    var cursor: Cursor? = null
                    try {
                        // Six-argument query overload with no projection, selection, sort order or
                        // cancellation signal, so all columns come back.
                        cursor = contentResolver.query(selectedImageURI, null, null, null, null, null)
                        if (cursor != null && cursor!!.moveToFirst()) {
                            val displayName = cursor!!.getString(cursor!!.getColumnIndex(MediaStore.Images.Media.DATA))
                            val screenshotUri = Uri.parse("file://$displayName")
                            val dialog = Dialog(this@ChatLoginActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                            dialog.setContentView(R.layout.fullscreen_pre_file_send)
                            val iageView = dialog.findViewById(R.id.imageView) as ImageView
                            val closeImageView = dialog.findViewById(R.id.closeImageView) as ImageView
                            val videoImageView = dialog.findViewById(R.id.videoImageView) as ImageView

                            val sendTextView = dialog.findViewById(R.id.sendTextView) as TextView

                            if (getMimeType(getPath(this@ChatLoginActivity, screenshotUri!!))!!.contains("video", ignoreCase = true)) {
                                videoImageView.visibility = View.VISIBLE
                            }
                            Glide.with(this@ChatLoginActivity).load(File(getPath(this@ChatLoginActivity, screenshotUri!!))).into(iageView)

                            closeImageView.setOnClickListener { dialog.dismiss() }
                            sendTextView.setOnClickListener {
                                if (mSocket != null && mSocket!!.connected()) {
                                    mTyping = false
                                    val message = destination.toString().trim({ it <= ' ' })
                                    if (TextUtils.isEmpty(message)) {
                                        mInputMessageView.requestFocus()
                                        return@setOnClickListener
                                    }
                                    mInputMessageView.setText("")
                                    val afterReduceMessage = getPath(this@ChatLoginActivity, screenshotUri!!)
                                    if (afterReduceMessage != null) {
                                        if (afterReduceMessage!!.length > 0) {
                                            addFileMessage(afterReduceMessage)
                                        } else {
                                            Toast.makeText(this@ChatLoginActivity, "Invalid file path",
                                                    Toast.LENGTH_LONG).show()
                                        }
                                    }
                                    dialog.dismiss()
                                }
                            }
                            dialog.show()
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when building the
                        // dialog throws.
                        if (cursor != null) {
                            cursor!!.close()
                        }
                    }
                } else {
                    EasyPermissions.requestPermissions(this@ChatLoginActivity, getString(R.string.read_file),
                            READ_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
        }
    }

    /**
     * Turns a picked URI into a file system path. Handles storage-access document URIs from the
     * external storage, downloads and media providers, plain content URIs and file URIs. Returns
     * "" for anything else or when a KotlinNullPointerException or NumberFormatException is raised.
     */
    @SuppressLint("NewApi")
    fun getPath(context: Context, uri: Uri): String? {
        // Only KotlinNullPointerException and NumberFormatException become ""; any other exception
        // propagates to the caller.
        try {
            val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            // Document URIs are told apart by authority; a document URI from any other provider
            // falls out of this branch and ends at the final return of "".
            if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Document ids take the form type:rest, and dropLastWhile removes trailing
                    // empty pieces. For "primary:DCIM/a.jpg" split is ["primary", "DCIM/a.jpg"]
                    // and the result is the external storage root plus "/DCIM/a.jpg".
                    val split = docId.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(uri)) {
                    // The downloads id is parsed as a Long; a non-numeric id raises
                    // NumberFormatException, which the catch below turns into "".
                    val id = DocumentsContract.getDocumentId(uri)
                    // For id "15" the lookup URI is the public downloads URI with 15 appended, and
                    // getDataColumn reads its _data column.
                    val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                    return getDataColumn(context, contentUri, null, null)
                } else if (isMediaDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val type = split[0]

                    var contentUri: Uri? = null
                    // Only the image, video and audio types get a collection URI; any other type
                    // leaves contentUri null for the query.
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    // For "image:42" this selects the row with _id 42 in the external images
                    // collection and returns its _data path.
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                return getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        } catch (e: KotlinNullPointerException) {
            return ""
        } catch (e: NumberFormatException) {
            return ""
        }

        // Reached for a non-primary external volume and for any URI no branch matches, such as one
        // with an http scheme.
        return ""
    }

    /**
     * Reads the first row's _data column for the given URI and filter, or "" when there is no row.
     * A provider without that column makes getColumnIndexOrThrow throw IllegalArgumentException,
     * which getPath does not catch.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf<String>(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs,
                    null)
            if (cursor != null && cursor!!.moveToFirst()) {
                val column_index = cursor!!.getColumnIndexOrThrow(column)
                return cursor!!.getString(column_index)
            }
        } finally {
            if (cursor != null) {
                // Runs on both the found and the not-found path, so the cursor is closed before
                // either return takes effect.
                cursor!!.close()
            }
        }
        return ""
    }

    /**
     * These three exact, case-sensitive authority checks pick the getPath branch for a document
     * URI.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * Shows the attachment chooser when the CAMERA permission is held. The click handler matches
     * the tapped label's text, so renaming an entry in options also needs the matching comparison
     * changed. permissionlistener passes destination for both arguments, and the option list is
     * built only when both are null. Any exception while building or showing the dialog is
     * reported with the camera-permission toast.
     */
    private fun selectImage(destination: File?, compress_file: File?) {
        try {
            if (packageManager.checkPermission(Manifest.permission.CAMERA,
                            packageName) == PackageManager.PERMISSION_GRANTED) {
                if (destination == null && compress_file == null) {
                    options = arrayOf<CharSequence>("Take photo", "Photo from gallery", "Take Video",
                            "Video from gallery", "Cancel")
                }
                val builder = AlertDialog.Builder(this)
                builder.setItems(options, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, item: Int) {
                        if (options!![item] == "Take photo") {
                            dialog.dismiss()
                            // 7459 is passed as the EasyImage type argument; onActivityResult
                            // lets EasyImage recognise its own results.
                            EasyImage.openCamera(this@ChatLoginActivity, 7459)

                        } else if (options!![item] == "Take Video") {
                            dialog.dismiss()
                            // Video capture launches only when some app can handle the intent;
                            // otherwise the tap does nothing. The result returns with
                            // PICK_VIDEO_CAMERA.
                            val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            if (videoCaptureIntent.resolveActivity(packageManager) != null) {
                                startActivityForResult(videoCaptureIntent, PICK_VIDEO_CAMERA)
                            }
                        } else if (options!![item] == "Video from gallery") {
                            dialog.dismiss()
                            val galleryIntent = Intent()
                            galleryIntent.type = "video/*"
                            galleryIntent.action = Intent.ACTION_GET_CONTENT
                            startActivityForResult(
                                    Intent.createChooser(galleryIntent, "Select Video"),
                                    PICK_VIDEO_GALLERY)
                        } else if (options!![item] == "Photo from gallery") {
                            dialog.dismiss()
                            val galleryIntent = Intent()
                            galleryIntent.type = "image/*"
                            galleryIntent.action = Intent.ACTION_GET_CONTENT
                            startActivityForResult(
                                    Intent.createChooser(galleryIntent, "Select Image"),
                                    PICK_IMAGE_GALLERY)
                        } else if (options!![item] == "Cancel") {
                            dialog.dismiss()
                        } else {
                            dialog.dismiss()
                        }
                    }
                })
                builder.show()
            } else
                Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }

    }

    /**
     * Same video-capture launch as the "Take Video" option; the result is handled by the
     * PICK_VIDEO_CAMERA branch.
     */
    private fun cameraIntent() {
        val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (videoCaptureIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(videoCaptureIntent, PICK_VIDEO_CAMERA)
        }
    }

    private fun galleryIntent() {
        val galleryIntent = Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        galleryIntent.type = "video/*"
        startActivityForResult(galleryIntent, PICK_VIDEO_GALLERY)
    }

    /**
     * Payload for "new message": ("u1", "c9", "hi") gives
     * {"senderId":"u1","chatId":"c9","message":"hi"}. The JSON string is also printed to standard
     * output.
     */
    private fun getJsonNewMessage(senderId: String, chatId: String, message: String): String {
        val leaksJsonObject = JSONObject()
        try {

            leaksJsonObject.put("senderId", senderId)
            leaksJsonObject.put("chatId", chatId)
            leaksJsonObject.put("message", message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * The argument is stored under the key "chatId"; the payload has that single field.
     */
    internal fun getJsonRoomJoin(receiverId: String): String {
        val leaksJsonObject = JSONObject()
        try {

            leaksJsonObject.put("chatId", receiverId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }
    /**
     * Payload for "prev chat": the chat id plus the page index as a string, so ("c9", "2") gives
     * {"chatId":"c9","index":"2"}.
     */
    internal fun getJsonPrevChat( chatId: String,index: String): String {
        val leaksJsonObject = JSONObject()
        try {

            leaksJsonObject.put("chatId", chatId)
            leaksJsonObject.put("index", index)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * Payload for "room generate", carrying only the other party's id as receiverId.
     */
    private fun getJsonRoomGenerate(receiverId: String): String {
        val leaksJsonObject = JSONObject()
        try {
            leaksJsonObject.put("receiverId", receiverId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * All setup happens in initView after the layout is set, because the synthetic view references
     * need the content view to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_login)
        initView()
    }

    /**
     * When the screen was opened from "InboxFriends", back starts a fresh InboxChatActivity before
     * finishing; from anywhere else it only finishes. The back icon and back text repeat this
     * rule, so change all three together.
     */
    override fun onBackPressed() {
        if (fromWhereStr.equals("InboxFriends", ignoreCase = true)) {
            val intent = Intent(this, InboxChatActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    private fun initView() {
        val extrasBundle = intent.extras
        if (extrasBundle != null) {
            // A missing extras bundle leaves fromWhereStr at its initial empty value; an
            // unrecognised "from" value resets it to empty.
            when (extrasBundle!!.getString("from")) {
                "InboxFriends" -> {
                    fromWhereStr = extrasBundle!!.getString("from")!!
                }
                "ChatLoginActivity" -> fromWhereStr = extrasBundle!!.getString("from")!!
                else -> {
                    fromWhereStr = ""
                }
            }
        }
        // Global flag held true while this screen lives; onDestroy resets it to false.
        Constant.CHAT_LOGIN_FLAG = true
        // The logged-in user id and the other party's name, picture and id come from two
        // preference files; leakerId later becomes the receiverId of the room request.
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS!!,
                Constant.LOGIN_SHARE_USER_ID!!)
        leakerName = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.LEAKERS_DETAILS_SHARE!!,
                Constant.LEAKER_NAME!!)
        leakerPic = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.LEAKERS_DETAILS_SHARE!!,
                Constant.LEAKER_PIC!!)
        leakerId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.LEAKERS_DETAILS_SHARE!!,
                Constant.LEAKER_ID!!)

        // Only when opened with "from" set to "ChatLoginActivity" is the socket service started,
        // with the logged-in user id as the "UserID" extra.
        if (fromWhereStr.equals("ChatLoginActivity", ignoreCase = true)) {
            val mUserId = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LOGIN_DETAILS!!,
                    Constant.LOGIN_SHARE_USER_ID!!)

            val socketService = Intent(this@ChatLoginActivity, SocketConnectionService::class.java)
            socketService.putExtra("UserID", mUserId)
            startService(socketService)
        }

        showProgressDialog()
        val app = application as SocketApplication
        // The socket comes from the application object; if it is null no listeners are registered
        // and every emit in this class is skipped.
        mSocket = app.socketChat
        if (mSocket != null) {
            // Each listener is a field holding one instance, so onDestroy can pass the same object
            // to off. Those fields are declared further down but, as property initialisers, they
            // run during construction, before onCreate calls initView.
            mSocket!!.on("new message", onNewMessage)
            mSocket!!.on("new file", onNewFile)
            mSocket!!.on("room generate", onRoomGenerate)
            mSocket!!.on("room join", onRoomJoined)
            mSocket!!.on("prev chat", onChatPrev)
            mSocket!!.on("room status", onRoomStatus)
            mSocket!!.on("room left", onRoomLeft)
            mSocket!!.on("typing", onTyping)
            mSocket!!.on("stop typing", onStopTyping)
            mSocket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
        }

        backImageView.setOnClickListener {
            if (fromWhereStr.equals("InboxFriends", ignoreCase = true)) {
                val intent = Intent(this, InboxChatActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }
        backTextView.setOnClickListener {
            if (fromWhereStr.equals("InboxFriends", ignoreCase = true)) {
                val intent = Intent(this, InboxChatActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }
        mInputMessageView.addTextChangedListener(TypingTextWatcher(this))

        // Storage and camera permissions are checked together on each tap; permissionlistener
        // opens the chooser when all are granted and toasts the denied list otherwise.
        addFilesImageButton.setOnClickListener {
            TedPermission.with(this@ChatLoginActivity)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage(R.string.tedPermissionAlertMsgStr)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .check()
        }
        send_button.setOnClickListener { attemptSend() }
        // Emitted right after the listeners are registered, so the "room generate" reply reaches
        // onRoomGenerate.
        requestRoom()

        // The default drawable is used when the stored picture is empty or equals the
        // profile-picture folder value from Constant.server; otherwise the stored URL is loaded.
        // In all three cases the view is made a circle with a 2-pixel white border, and with
        // roundAsCircle set the 5-pixel corner radius has no visible effect.
        if (leakerPic != null && leakerPic.length > 0) {
            if (!leakerPic.equals(Constant.server("https://media.example/uploads/profilePicture/"), ignoreCase = true)) {
                val imageUri = Uri.parse(leakerPic)
                otherUserSimpleDraweeView.setImageURI(imageUri)
                val roundingColor = resources.getColor(android.R.color.white)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(roundingColor, 2.0f)
                roundingParams.roundAsCircle = true
                val hierarchy = otherUserSimpleDraweeView.hierarchy
                hierarchy.roundingParams = roundingParams
            } else {
                otherUserSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.profile_default_img))
                val roundingColor = resources.getColor(android.R.color.white)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(roundingColor, 2.0f)
                roundingParams.roundAsCircle = true
                val hierarchy = otherUserSimpleDraweeView.hierarchy
                hierarchy.roundingParams = roundingParams
            }
        } else {
            otherUserSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.profile_default_img))
            val roundingColor = resources.getColor(android.R.color.white)
            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(roundingColor, 2.0f)
            roundingParams.roundAsCircle = true
            val hierarchy = otherUserSimpleDraweeView.hierarchy
            hierarchy.roundingParams = roundingParams
        }
        otherUserNameTextView.text = leakerName

        // This first layout manager is replaced at the end of initView by one with stackFromEnd,
        // which is the one that stays.
        val chatMessageLayoutManager = LinearLayoutManager(this@ChatLoginActivity)
        chatMessageLayoutManager.orientation = RecyclerView.VERTICAL
        mMessagesView.layoutManager = chatMessageLayoutManager
        // The adapter gets chatArrayList itself, so every change to that list must be followed by
        // a notify call on the adapter.
        messagesAdapter = ChatMessageAdapter(this@ChatLoginActivity, chatArrayList, userId(),
                "single", object : ChatItemClickCallback(this@ChatLoginActivity) {
            override fun onContentItemClick(con: SingleChatModel, CallFrom: String) {

                // A tapped message photo lands here. Video is detected by extension text anywhere
                // in the file string in upper or lower case; any other non-empty file opens in
                // ImageDetailActivity, and empty files do nothing.
                if (con.fileName.contains("mp4") || con.fileName.contains("wmv")
                        || con.fileName.contains("mov") || con.fileName.contains("MP4") || con.fileName.contains("WMV") || con.fileName.contains("MOV")) {
                    val i = Intent(this@ChatLoginActivity, FullScreenVideoActivity::class.java)
                    i.putExtra("uri", con.fileName)
                    startActivity(i)
                } else if (con.fileName.length > 0) {
                    val i = Intent(this@ChatLoginActivity, ImageDetailActivity::class.java)
                    i.putExtra("imagefile", con.fileName)
                    startActivity(i)
                }
            }
        })
        mMessagesView.adapter = messagesAdapter
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark)
        // Turning the spinner on from a posted runnable defers it until the layout is attached, so
        // the indicator shows from the start.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            mSwipeRefreshLayout.isRefreshing = true
        }

        // stackFromEnd anchors the content to the bottom, so a short conversation sits next to the
        // input and new rows appear at the end.
        val manager = LinearLayoutManager(this@ChatLoginActivity)
        manager.stackFromEnd = true
        mMessagesView.layoutManager = manager
    }

    /**
     * Receives the TedPermission result for the attach button and passes destination as both
     * arguments of selectImage.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            selectImage(destination, destination)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(applicationContext, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Pull-to-refresh loads older history: page_number goes from 1 to 2 on the first pull and the
     * request carries chatIdStr with index "2". With a null socket the spinner is left on.
     */
    override fun onRefresh() {
        if (swipeRefreshFlag) {
            page_number++
            mSwipeRefreshLayout.isRefreshing = true
            if (mSocket != null)
                mSocket!!.emit("prev chat", getJsonPrevChat( chatIdStr,page_number.toString()))
        } else {
            mSwipeRefreshLayout.isRefreshing = false
        }
    }


    /**
     * Leaves the room and detaches every listener registered in initView, so a socket that
     * outlives this screen stops calling into it; off needs the same instances that were passed to
     * on.
     */
    override fun onDestroy() {
        super.onDestroy()
        Constant.CHAT_LOGIN_FLAG = false
        if (mSocket != null)
            mSocket!!.emit("room left")
        if (mSocket != null) {
            mSocket!!.off("new message", onNewMessage)
            mSocket!!.off("new file", onNewFile)
            mSocket!!.off("room generate", onRoomGenerate)
            mSocket!!.off("room join", onRoomJoined)
            mSocket!!.off("prev chat", onChatPrev)
            mSocket!!.off("room status", onRoomStatus)
            mSocket!!.off("room left", onRoomLeft)
            mSocket!!.off("typing", onTyping)
            mSocket!!.off("stop typing", onStopTyping)
            mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
        }
    }

    /**
     * Emits "room generate" with leakerId as receiverId; open so a subclass can change how the
     * room is requested.
     */
    protected open fun requestRoom() {
        if (mSocket != null)
            mSocket!!.emit("room generate", getJsonRoomGenerate(leakerId))
    }

    /**
     * With a connected socket the trimmed text is shown locally and then emitted; a disconnected
     * socket returns before touching the input, so the text stays. With a null socket the text is
     * only added locally. Blank or whitespace-only input just refocuses the box. After a connected
     * send the box is already empty, so the second block reaches its empty check and returns.
     */
    private fun attemptSend() {
        if (mSocket != null) {
            if (!mSocket!!.connected()) {
                return
            }
            mTyping = false
            val message = mInputMessageView.text.toString().trim({ it <= ' ' })
            if (TextUtils.isEmpty(message)) {
                mInputMessageView.requestFocus()
                return
            }
            mInputMessageView.setText("")
            addMessage(message)
            // The emit carries userId as senderId and the current chatIdStr, which starts as "".
            mSocket!!.emit("new message", getJsonNewMessage(userId, chatIdStr, message))
        }
        val message = mInputMessageView.text.toString().trim({ it <= ' ' })
        if (TextUtils.isEmpty(message)) {
            mInputMessageView.requestFocus()
            return
        }
        mInputMessageView.setText("")
        addMessage(message)
    }

    private val onConnect = OnConnectListener(this)
    private val onDisconnect = OnDisconnectListener(this)
    /**
     * Socket.IO calls listeners on its own thread, so UI work is posted with runOnUiThread; any
     * exception raised while posting is swallowed.
     */
    private val onConnectError = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            try {
                runOnUiThread(ConnectErrorRunnable)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Appends an outgoing text row. getLocalToUTCDate gives the current instant as a UTC string,
     * getDateWithServerTimeStamp turns it into a Date, and that Date is formatted twice: for
     * display as "MMM d, yyyy - hh:mm a" and for ordering as "yyyy-MM-dd'T'HH:mm:ss", the same
     * pattern StringDateComparator parses.
     */
    private fun addMessage(message: String) {
        val timeInsta = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(Date())
        var serverChatDate = ""
        val disPlayFormat = SimpleDateFormat("MMM d, yyyy - hh:mm a")
        var serverChatOrderDate = ""
        val chatOrderFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateTime = getLocalToUTCDate(Date())
        if (dateTime != null) {
            val strDate = chatOrderFormat.parse(dateTime)
            val timeStampDate = getDateWithServerTimeStamp(dateTime)
            serverChatDate = disPlayFormat.format(timeStampDate)
            serverChatOrderDate = chatOrderFormat.format(timeStampDate)
        }
        // Model arguments in order: chat id, sender id, text, display date, sender name, sender
        // image, two empty strings in the slots where addFileMessage puts getMimeType of the path
        // and the path, then the order date.
        chatArrayList.add(SingleChatModel(chatIdStr, userId, message, serverChatDate, userName()!!,
                userImage()!!, "", "", serverChatOrderDate))
        // The reported position is size - 1, the row just appended.
        if (messagesAdapter != null)
            messagesAdapter!!.notifyItemInserted(chatArrayList.size - 1)
        scrollToBottom()
    }

    fun getMimeType(file: File, context: Context): String? {
        val uri = Uri.fromFile(file)
        val singleTone = MimeTypeMap.getSingleton()
        val contentResolver = context.contentResolver
        val mime_type = singleTone.getExtensionFromMimeType(contentResolver.getType(uri))
        return mime_type
    }

    /**
     * Takes a local file path, not text. The row carries the word "local" as its message, with
     * getMimeType of the path and the path itself in the file slots. The path, chat id and user id
     * are then written to the SHARE_CHAT_IMG_VIDEO preferences before UploadService is started;
     * its intent carries only the "Chat" type extra.
     */
    internal fun addFileMessage(message: String) {
        val timeInsta = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(Date())
        var serverChatDate = ""
        val disPlayFormat = SimpleDateFormat("MMM d, yyyy - hh:mm a")
        var serverChatOrderDate = ""
        val chatOrderFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateTime = getLocalToUTCDate(Date())
        if (dateTime != null) {
            val strDate = chatOrderFormat.parse(dateTime)
            val timeStampDate = getDateWithServerTimeStamp(dateTime)
            serverChatDate = disPlayFormat.format(timeStampDate)
            serverChatOrderDate = chatOrderFormat.format(timeStampDate)
        }
        chatArrayList.add(SingleChatModel(chatIdStr, userId, "local", serverChatDate, userName()!!,
                userImage()!!, getMimeType(message)!!, message, serverChatOrderDate))
        if (messagesAdapter != null)
            messagesAdapter!!.notifyItemInserted(chatArrayList.size - 1)
        scrollToBottom()
        // These three writes come before startService, so they are already stored when the service
        // is asked to start.
        SharedPreferenceHelper.addStringInSharedPreference(baseContext,
                Constant.SHARE_CHAT_IMG_VIDEO!!, Constant.FILE!!, message)
        SharedPreferenceHelper.addStringInSharedPreference(baseContext,
                Constant.SHARE_CHAT_IMG_VIDEO!!, Constant.CHAT_ID!!, chatIdStr)
        SharedPreferenceHelper.addStringInSharedPreference(baseContext,
                Constant.SHARE_CHAT_IMG_VIDEO!!, Constant.USER_ID!!, userId)
        val socketService = Intent(this, UploadService::class.java)
        socketService.putExtra("type", "Chat")
        startService(socketService)


    }

    /**
     * Posts UnreadCountRunnable with the raw event arguments to the UI thread; exceptions are
     * dropped.
     */
    private val unreadCountListener = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            try {
                runOnUiThread(UnreadCountRunnable(args))
            } catch (e: Exception) {
            }

        }
    }

    private val onNewMessage = OnNewMessageListener(this)
    private val onNewFile = OnNewFileListener(this)

    private val onRoomGenerate = OnRoomGenerateListener(this)

    /**
     * Sends "stop typing" at most once per burst: it returns if mTyping is already false, and
     * otherwise clears the flag before emitting, so a second run does nothing.
     */
    private val onTypingTimeout = object : Runnable {
        override fun run() {
            if (!mTyping) {
                return
            }

            mTyping = false
            if (mSocket != null)
                mSocket!!.emit("stop typing")
        }
    }

    /**
     * Room-join arguments are handed to RoomJoinedRunnable on the UI thread, since socket
     * callbacks arrive on another thread.
     */
    private val onRoomJoined = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            runOnUiThread(RoomJoinedRunnable(args))
        }
    }


    /**
     * Jumps to the last adapter position, itemCount - 1; messagesAdapter must already exist.
     */
    internal fun scrollToBottom() {
        mMessagesView.scrollToPosition(messagesAdapter!!.itemCount!!.minus(1))

    }

    private val onChatPrev = ChatPrevListener(this)


    private val onRoomStatus = OnRoomStatusListener(this)

    /**
     * Room-left arguments go to RoomLeftRunnable on the UI thread in the same way.
     */
    private val onRoomLeft = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            runOnUiThread(RoomLeftRunnable(args))
        }
    }


    private val onTyping = OnTypingListener(this)

    private val onStopTyping = OnStopTypingListener(this)

    /**
     * Orders messages by chatOrderDate, oldest first. The pattern must match the order string
     * built in addMessage and addFileMessage; a string it cannot parse makes compare throw
     * ParseException.
     */
    inner class StringDateComparator : Comparator<SingleChatModel> {

        var dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        override fun compare(lhs: SingleChatModel, rhs: SingleChatModel): Int {
            return dateFormat.parse(lhs.chatOrderDate).compareTo(dateFormat.parse(rhs.chatOrderDate))
        }
    }


    /**
     * Formats an instant as a UTC timestamp with milliseconds and a literal Z. Changing the
     * Calendar's zone does not move the instant; only the formatter's UTC zone sets the digits. On
     * a UTC+5:30 device at 10:00 local time, the time part reads 04:30:00.000Z.
     */
    fun getLocalToUTCDate(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.timeZone = TimeZone.getTimeZone("UTC")
        val myDate = cal.time
        val cdate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        cdate.timeZone = TimeZone.getTimeZone("UTC")
        val strDate = cdate.format(myDate)
        return strDate
    }

    /**
     * TAG holds the simple class name, "ChatLoginActivity".
     */
    companion object {

        val TAG = ChatLoginActivity::class.java.simpleName
    }

}
