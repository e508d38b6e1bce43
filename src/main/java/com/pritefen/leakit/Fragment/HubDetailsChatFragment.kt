/*
 * Runs a group chat screen over a shared Socket.IO connection and sends picked images through a
 * Retrofit multipart upload. onCreateView reads the signed-in user and hub values from shared
 * preferences, wires the socket listeners, joins the room named by Constant.GROUP_CHAT_ID and asks
 * for the first page of history. onDestroy leaves the room and unhooks the listeners it added.
 * Typed text is appended to chatArrayList locally and emitted as "new message", while incoming
 * socket events change the same list on the UI thread and notify messagesAdapter. Pull-to-refresh
 * asks for older pages, and each history reply re-sorts the list by chatOrderDate.
 */
package com.pritefen.leakit.Fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gun0912.tedpermission.PermissionListener
import com.pritefen.leakit.Activity.ChatLoginActivity
import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Adapter.HubPromoAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SocketApplication
import com.pritefen.leakit.Model.AdminModel
import com.pritefen.leakit.Model.ChatUserInfoModel
import com.pritefen.leakit.Model.HubPromoListModel
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.Model.SingleChatModel
import com.pritefen.leakit.R

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that is also the swipe layout's refresh listener, so onRefresh is called directly when
 * the user pulls down on the message list.
 */
class HubDetailsChatFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private var progressBar: ProgressBar? = null
    private var messageTextView: TextView? = null
    private var leaksRecycleView: RecyclerView? = null
    private var promoList: ArrayList<HubPromoListModel>? = null
    private var mAdapter: HubPromoAdapter? = null
    var myLeaksList: List<LeaksModel> = ArrayList()
    var myLeakersList: List<LeakersModel> = ArrayList()
    private var hubId = ""
    private var selectedCategoryId: String? = null
    private var selectedRadius: String? = null
    private var searchKeyword: String? = null
    private var lastLat: String? = null
    private var lastLng: String? = null
    private var accessToken: String? = null
    private var leakerId: String? = null
    private var mProgressDialog: ProgressDialog? = null
    private var userName = ""
    private var userImage = ""
    /**
     * Set by onConnect and onDisconnect; the send paths in this file check mSocket.connected()
     * instead of this flag.
     */
    var isConnected = true
    /**
     * True between a "typing" emit and the matching "stop typing", so each burst of typing sends
     * at most one "typing" event.
     */
    private var mTyping = false
    private var gpsFlag = true
    private var messageList = ArrayList<AdminModel>()
    /**
     * List that backs the message view. Socket callbacks change it inside runOnUiThread and the
     * send paths run on the UI thread, and each change is followed by a notify on messagesAdapter.
     */
    var chatArrayList = ArrayList<SingleChatModel>()
    var chatUserArrayList = ArrayList<ChatUserInfoModel>()
    var mSocket: Socket? = null
    var userId = ""
    /**
     * Handler bound to the Looper of the thread that constructs the fragment; it is used only to
     * delay and cancel onTypingTimeout.
     */
    private val mTypingHandler = Handler()
    /**
     * Idle time in milliseconds after the last edit before "stop typing" is sent. For example,
     * edits at 0, 200 and 500 ms send one "typing" and then "stop typing" at about 1100 ms.
     */
    private val TYPING_TIMER_LENGTH = 600L
    private val PICK_IMAGE_CAMERA = 1
    private val PICK_VIDEO_CAMERA = 3
    private val PICK_IMAGE_GALLERY = 2
    private val PICK_VIDEO_GALLERY = 4
    val OPEN_MEDIA_PICKER = 1
    /**
     * History page index, sent as "index" in "prev chat". It is 1 for the request made in
     * onCreateView, and onRefresh increments it before each older-page request, so the first pull
     * asks for "2".
     */
    var page_number = 1
    var mPaperlength = 0
    /**
     * When false, onRefresh only stops the spinner and requests no more history.
     */
    var swipeRefreshFlag = true
    /**
     * Last camera image written in onActivityResult; permissionlistener also passes it to
     * selectImage for both of that method's arguments.
     */
    private var destination: File? = null
    /**
     * Chooser labels assigned in selectImage; the dialog's click handler matches the tapped entry
     * by its exact text.
     */
    private var options: Array<CharSequence>? = null
    private var mMessagesView: RecyclerView? = null
    private var mInputMessageView: EditText? = null
    private var send_button: ImageButton? = null
    private var addFilesImageButton: ImageButton? = null
    var statusTexTView: TextView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    var messagesAdapter: ChatMessageAdapter? = null
    /**
     * Socket callbacks arrive off the main thread, so each listener below moves onto the UI thread
     * before touching fields or views. When the fragment has no activity, activity is null and the
     * event is dropped.
     */
    private val onConnect = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                if (!isConnected) {
                    isConnected = true
                }
            }
        }
    }
    private val onDisconnect = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                isConnected = false
            }
        }
    }
    /**
     * Registered for both connect error and connect timeout; it only logs and changes no state.
     */
    private val onConnectError = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            try {
                activity?.runOnUiThread { Log.e(TAG, "Error connecting") }
            } catch (ex: Exception) {
            }
        }
    }
    /**
     * Expects args[0] to be a JSONObject. Any other payload throws a ClassCastException, which the
     * catch below prints, and the event is dropped.
     */
    private val onNewMessage: Emitter.Listener = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                try {
                    val data = args[0] as JSONObject
                    // Messages from this user are skipped because attemptSend has already appended
                    // a local copy through addMessage; without this check the sender would see the
                    // message twice if the server relays it back.
                    if (data.optString("senderId") != userId) {
                        chatArrayList.add(
                            SingleChatModel(
                                data.optString("chatId"),
                                data.optString("senderId"),
                                data.optString("message"),
                                data.optString("chatTime"),
                                data.optString("userName"),
                                data.optString("userImage"),
                                "",
                                "",
                                data.optString("chatOrderDate")
                            )
                        )
                        // Notifies only the new last row, then scrolls to it so the newest message
                        // stays in view.
                        messagesAdapter?.notifyItemInserted(chatArrayList.size - 1)
                        scrollToBottom()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Adds no row itself. It hides the dialog raised by addFileMessage and redraws the whole list
     * from whatever chatArrayList already holds.
     */
    private val onNewFile: Emitter.Listener = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                hideProgressDialog()
                messagesAdapter?.notifyDataSetChanged()
                scrollToBottom()
            }
        }
    }
    /**
     * Lets onRoomGenerate log only its first event; later events are ignored.
     */
    var onRoomGenerateFlag = true
    private val onRoomGenerate: Emitter.Listener = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                if (onRoomGenerateFlag) {
                    onRoomGenerateFlag = false
                    Log.d(TAG, args.contentToString())
                }
            }
        }
    }
    /**
     * Callback for a TedPermission request. On grant it opens the image chooser; on denial it
     * shows a toast with the title on one line and the denied permission names on the next.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            // Both arguments are destination, so selectImage assigns the chooser labels only while
            // no camera file has been written yet.
            selectImage(destination, destination)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            Toast.makeText(
                activity,
                """
     Permission Denied
     ${deniedPermissions.toString()}
     """.trimIndent(),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
    /**
     * The text watcher posts this with a delay and removes the pending copy on every edit, so it
     * fires only after TYPING_TIMER_LENGTH with no edits. The mTyping check turns a late run into
     * a no-op after typing was already stopped by clearing the field.
     */
    private val onTypingTimeout: Runnable = object : Runnable {
        override fun run() {
            if (!mTyping) return
            mTyping = false
            mSocket?.emit("stop typing")
        }
    }

    /**
     * JvmName gives this member its own JVM name. Without it, this member and the String extension
     * below would compile to the same signature, getDateWithServerTimeStamp(String), and clash.
     */
    @JvmName("dateWithServerTimeStamp") fun getDateWithServerTimeStamp(date: String): Date? = date.getDateWithServerTimeStamp()

    /**
     * Parses a UTC timestamp such as "…T12:30:05.123Z". The quoted 'Z' is literal text, not a zone
     * pattern, so the GMT zone set below is what makes the result the right instant. Returns null
     * when the text does not match the pattern from its start.
     */
    fun String.getDateWithServerTimeStamp(): Date? {
        val dateFormat: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        )
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            dateFormat.parse(this)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Handles only the image camera and image gallery request codes. In both cases nothing is
     * uploaded unless mSocket exists and is connected when the result arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A capture intent started without an output URI returns a small thumbnail Bitmap in the
        // "data" extra, and that bitmap is what this branch reads.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_CAMERA && data?.extras != null && data != null) {
            try {
                val bitmap = data.extras!!["data"] as Bitmap
                val bytes = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                // The file is named after the current time in milliseconds, as "<millis>.jpg" in
                // the external storage root. It is written before the socket check, so it stays on
                // disk even when the upload is skipped.
                destination = File(
                    Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis().toString() + ".jpg"
                )
                val fo: FileOutputStream
                destination!!.createNewFile()
                fo = FileOutputStream(destination)
                fo.write(bytes.toByteArray())
                fo.close()
                if (mSocket != null) {
                    if (!mSocket!!.connected()) {
                        return
                    }
                    mTyping = false
                    // The path of the file just written is used both for the empty-text guard and
                    // as the file to upload.
                    val message = destination.toString()
                    val content = message.trim { it <= ' ' }
                    if (TextUtils.isEmpty(content)) {
                        mInputMessageView?.requestFocus()
                        return
                    }
                    mInputMessageView?.setText("")
                    addFileMessage(content)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_GALLERY && data != null) {
            try {
                var filePath: String? = null
                val mUri = data.data
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. If the query returns no cursor, filePath stays null and nothing is
                // uploaded.
                val filePathColumn =
                    arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity?.contentResolver
                    ?.query(mUri!!, filePathColumn, null, null, null)
                cursor?.moveToFirst()
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                if (columnIndex != null) {
                    filePath = cursor?.getString(columnIndex)
                }
                cursor?.close()
                if (mSocket != null) {
                    if (!mSocket!!.connected()) {
                        return
                    }
                    mTyping = false
                    val message = destination.toString()
                    val content = message.trim { it <= ' ' }
                    if (TextUtils.isEmpty(content)) {
                        mInputMessageView?.requestFocus()
                        return
                    }
                    mInputMessageView?.setText("")
                    // The upload goes ahead only when a path was resolved.
                    if (filePath != null) {
                        addFileMessage(filePath)
                    }
                    return
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the CAMERA / GALLERY / CANCEL chooser only if this package already holds the camera
     * permission. Otherwise, or if any exception is thrown while building the dialog, it shows the
     * permission error toast instead.
     */
    private fun selectImage(destinationFile: File?, imageZipper: File?) {
        try {
            if (null == activity?.packageManager || activity?.packageManager
                    ?.checkPermission(
                        Manifest.permission.CAMERA,
                        activity?.packageName
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(
                    activity!!.baseContext,
                    R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT
                ).show()
            } else {
                // Labels are assigned only when both arguments are null. With a non-null file, the
                // dialog reuses whatever options held before, and the click handler ignores taps
                // while options is null.
                if (destinationFile == null && imageZipper == null) {
                    options = arrayOf(
                        "CAMERA",
                        "GALLERY",
                        "CANCEL"
                    )
                }
                val builder = AlertDialog.Builder(
                    activity!!
                )
                builder.setItems(
                    options
                ) { dialog, item ->
                    if (options != null) {
                        if (options!![item] == "CAMERA") {
                            dialog.dismiss()
                            // The result returns to onActivityResult with PICK_IMAGE_CAMERA.
                            val intent = Intent("android.media.action.IMAGE_CAPTURE")
                            startActivityForResult(intent, PICK_IMAGE_CAMERA)
                        } else if (options!![item] == "GALLERY") {
                            dialog.dismiss()
                            val intent = Intent(
                                Intent.ACTION_PICK
                            )
                            // The type string holds two MIME patterns separated by a space.
                            // Whatever is picked, the result goes through the image gallery branch
                            // of onActivityResult.
                            intent.type = "image/* video/*"
                            startActivityForResult(intent, PICK_IMAGE_GALLERY)
                        } else if (options!![item] == "CANCEL") {
                            dialog.dismiss()
                        } else {
                            dialog.dismiss()
                        }
                    }
                }
                builder.show()
            }
        } catch (e: Exception) {
            Toast.makeText(
                activity!!.baseContext,
                R.string.cameraPermissionErrorStr, Toast.LENGTH_SHORT
            )
                .show()
            e.printStackTrace()
        }
    }

    /**
     * Starts video capture only when some activity can handle the intent, so the call is skipped
     * silently rather than throwing ActivityNotFoundException.
     */
    private fun cameraIntent() {
        // create Intent to record a video and return control to the calling application
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (intent.resolveActivity(activity?.packageManager) != null) {
            startActivityForResult(intent, PICK_VIDEO_CAMERA)
        }
    }

    /**
     * Start Gallery Intent
     */
    private fun galleryIntent() {
        // create intent to pick a video from the gallery
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        // set file type to be picked as video
        galleryIntent.type = "video/*"
        // start gallery activity
        startActivityForResult(galleryIntent, PICK_VIDEO_GALLERY)
    }

    /**
     * Returns the object's string form, so the "new message" event carries a JSON string with
     * senderId, chatId and message rather than an object argument.
     */
    private fun getJsonNewMessage(
        senderId: String,
        chatId: String,
        message: String
    ): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(
                "senderId",
                senderId
            )
            jsonObject.put("chatId", chatId)
            jsonObject.put("message", message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = jsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * The parameter is named receiverId but is sent under the "chatId" key; in this file the
     * caller passes Constant.GROUP_CHAT_ID.
     */
    internal fun getJsonRoomJoin(receiverId: String): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("chatId", receiverId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = jsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * Payload for "prev chat" that carries the room id and the page as a string, for example
     * {"chatId": id, "index": "2"} after the first pull-to-refresh.
     */
    internal fun getJsonPrevChat(
        chatId: String,
        index: String
    ): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("chatId", chatId)
            jsonObject.put("index", index)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = jsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * Builds {"receiverId": ...}, which is keyed differently from the room-join payload.
     */
    private fun getJsonRoomGenerate(receiverId: String): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("receiverId", receiverId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = jsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * The steps run in order: preferences and views are read first, then socket listeners are
     * registered before connect() and the join emits so that no early reply finds them missing,
     * and the adapter is attached last. The spinner is switched on through post, so it shows after
     * layout and stays until the first "prev chat" reply stops it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_hubs_details, container, false)
        accessToken =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS
                , Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        userName = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS
                , Constant.LOGIN_SHARE_USER_NAME!!)
        userImage = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS
                , Constant.LOGIN_SHARE_USER_PIC!!)
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LAT
        )
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(
            activity!!.baseContext,
            Constant.SHARE_LAST_LAT_LNG,
            Constant.LNG
        )
        hubId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID)

        selectedRadius =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS)
        searchKeyword =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD)
        selectedCategoryId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID)

        userId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        leakerId =
            SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID)


        leaksRecycleView = rootView.findViewById<RecyclerView>(R.id.leaksRecycleView)
        messageTextView = rootView.findViewById<TextView>(R.id.messageTextView)

        progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        mInputMessageView = rootView.findViewById<EditText>(R.id.message_input)
        mSwipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.my_swipeRefreshLayout)
        statusTexTView = rootView.findViewById<TextView>(R.id.status_textView)
        mMessagesView = rootView.findViewById<RecyclerView>(R.id.messages)

        addFilesImageButton = rootView.findViewById<ImageButton>(R.id.addFilesImageButton)
        send_button = rootView.findViewById<ImageButton>(R.id.send_button)
        progressBar?.visibility = View.GONE
        leaksRecycleView?.visibility = View.GONE
        messageTextView?.visibility = View.GONE
        // The cast requires the Application to be SocketApplication. The socket it hands out is
        // shared beyond this fragment, which is why onDestroy removes these listeners again.
        val app = activity?.application as SocketApplication
        mSocket = app.socketChat
        mSocket?.on(Socket.EVENT_CONNECT, onConnect)
        mSocket?.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        mSocket?.on("new message", onNewMessage)
        mSocket?.on("new file", onNewFile)
        mSocket?.on("room join", onRoomJoined)
        mSocket?.on("prev chat", onChatPrev)
        mSocket?.on("room status", onRoomStatus)
        mSocket?.on("room left", onRoomLeft)
        mSocket?.on("typing", onTyping)
        mSocket?.on("stop typing", onStopTyping)
        mSocket?.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.connect()
        mInputMessageView?.addTextChangedListener(
            object : TextWatcher
            {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Runs after each edit. With no connection nothing is emitted; clearing the field
                // ends typing at once; any other edit starts typing if needed and restarts the
                // idle timer.
                override fun afterTextChanged(editable: Editable) {
                    if (mSocket?.connected() != true) {
                        return
                    }
                    if (editable.toString().isEmpty()) {
                        if (mTyping) {
                            mTyping = false
                            mSocket?.emit("stop typing")
                        }
                        return
                    }
                    if (!mTyping) {
                        mTyping = true
                        mSocket?.emit("typing")
                    }
                    // Removing before posting keeps a single pending timeout; without it, each
                    // keystroke would queue its own stop.
                    mTypingHandler.removeCallbacks(
                        onTypingTimeout
                    )
                    mTypingHandler.postDelayed(
                        onTypingTimeout,
                        TYPING_TIMER_LENGTH
                    )
                }
            })
        // This button only shows a toast. In this file, selectImage is reached only through
        // permissionlistener.
        addFilesImageButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(
                    activity?.baseContext, "Work in progress...",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        })
        send_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                attemptSend()
            }
        })
        // Registers the user id with the server before any room events are sent.
        mSocket?.emit("add user", userId)
        // An empty GROUP_CHAT_ID skips both the room join and the first history request.
        if (Constant.GROUP_CHAT_ID.length > 0) {
            mSocket?.emit(
                "room join",
                getJsonRoomJoin(Constant.GROUP_CHAT_ID)
            )
            mSocket?.emit(
                "prev chat", getJsonPrevChat(
                    Constant.GROUP_CHAT_ID,
                    page_number.toString()
                )
            )
        }
        val layoutManager =
            LinearLayoutManager(activity?.baseContext)
        layoutManager.orientation =
            RecyclerView.VERTICAL
        mMessagesView?.layoutManager = layoutManager
        // The adapter gets chatArrayList, userId and the "group" mode, and the listeners in this
        // file notify it after changing chatArrayList. Both click callbacks are empty, so taps on
        // user images and media do nothing here.
        messagesAdapter =
            ChatMessageAdapter(activity?.baseContext,
                chatArrayList, userId, "group", object : ChatItemClickListener() {
                    override fun onClickUserImage(userImage: String?) {
                    }

                    override fun onClickMediaImage(mediaImage: String?) {
                    }
                })

        mMessagesView?.adapter = messagesAdapter
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // Configure the refreshing colors
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
        mSwipeRefreshLayout?.post(object : Runnable {
            override fun run() {
                mSwipeRefreshLayout?.isRefreshing = true
                mSwipeRefreshLayout?.isRefreshing = true
            }
        })
        return rootView
    }

    /**
     * Each pull asks for the next older page while swipeRefreshFlag is true; onChatPrev clears the
     * spinner when the reply arrives. For example, pages 2, 3 and 4 follow three pulls.
     */
    override fun onRefresh() { // Refresh items
        if (swipeRefreshFlag) {
            page_number++
            mSwipeRefreshLayout?.isRefreshing = true
            mSocket?.emit(
                "prev chat", getJsonPrevChat(
                    Constant.GROUP_CHAT_ID,
                    page_number.toString()
                )
            )
        } else { // Stop animation
            mSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * "room left" is emitted before disconnecting, so the server still receives it. The
     * connection and event listeners are removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mSocket == null) return
        mSocket!!.emit("room left")
        mSocket!!.emit(
            Socket.EVENT_DISCONNECT
        )
        mSocket!!.disconnect()
        // The socket comes from the Application and outlives this fragment, so each listener is
        // removed. If left in place, they would keep the destroyed fragment reachable and keep
        // reacting to events.
        mSocket!!.off(Socket.EVENT_CONNECT, onConnect)
        mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket!!.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        mSocket!!.off("new message", onNewMessage)
        mSocket!!.off("new file", onNewFile)
        mSocket!!.off("room join", onRoomJoined)
        mSocket!!.off("prev chat", onChatPrev)
        mSocket!!.off("room status", onRoomStatus)
        mSocket!!.off("room left", onRoomLeft)
        mSocket!!.off("typing", onTyping)
        mSocket!!.off("stop typing", onStopTyping)
    }

    /**
     * With a connected socket, the trimmed text is appended locally, the field is cleared and "new
     * message" is emitted; the block at the end then sees an empty field and only requests focus.
     * When mSocket is null, the end block appends the text locally without emitting. When the
     * socket exists but is disconnected, the method returns and the text stays in the field.
     */
    private fun attemptSend() {
        if (mSocket != null) {
            if (!mSocket!!.connected()) {
                return
            }
            mTyping = false
            val message = mInputMessageView?.text.toString()
            // Trimming drops every char up to and including space at both ends, so "  hi \n" is
            // sent as "hi" and input made only of whitespace is refused.
            val content = message.trim { it <= ' ' }
            if (TextUtils.isEmpty(content)) {
                mInputMessageView?.requestFocus()
                return
            }
            mInputMessageView?.setText("")
            addMessage(content)
            mSocket!!.emit(
                "new message",
                getJsonNewMessage(userId, Constant.GROUP_CHAT_ID, content)
            )
        }
        val content1 = mInputMessageView?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(content1)) {
            mInputMessageView?.requestFocus()
            return
        }
        mInputMessageView?.setText("")
        addMessage(content1)
    }

    /**
     * Builds the local copy of an outgoing message. The time is formatted as UTC text and parsed
     * back to an instant, shown in local time as "EEE, hh:mm a", and stored as chatOrderDate in
     * local "yyyy-MM-dd'T'HH:mm:ss" form, which is the pattern StringDateComparator parses.
     */
    private fun addMessage(message: String) {
        val locale = Locale.getDefault()
        val sdf = SimpleDateFormat("MMM d, yyyy h:mm a", locale)
        val currentDate = sdf.format(Date())
        val serverDate = getLocalToUTCDate(Date())
        val convertedDate = serverDate.getDateWithServerTimeStamp()
        // This pattern uses the default time zone and stops at seconds, so parsing the UTC text
        // reads the UTC clock time as local time and ignores the trailing ".SSSZ". Example: at
        // 14:30 local in UTC+2, serverDate reads 12:30Z and date holds 12:30 local, while chatDate
        // formats convertedDate as 14:30.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date = dateFormat.parse(serverDate)
        val dayDateFormat: DateFormat = SimpleDateFormat("MMM d, yyyy")
        val timeDateFormat: DateFormat = SimpleDateFormat("EEE, hh:mm a")
        val currentDate1 = dayDateFormat.format(date)
        val currentTime = timeDateFormat.format(convertedDate)
        val chatDate = dateFormat.format(convertedDate)
        chatArrayList.add(
            SingleChatModel(
                Constant.GROUP_CHAT_ID,
                userId,
                message,
                currentTime,
                userName,
                userImage,
                "",
                "",
                chatDate
            )
        )
        if (messagesAdapter != null) {
            messagesAdapter!!.notifyItemInserted(chatArrayList.size - 1)
        }
        scrollToBottom()
    }

    /**
     * return the file extension matching the MIME type of the file
     *
     * @param file any file
     * @param context
     */
    fun getMimeType(file: File, context: Context): String {
        val uri = Uri.fromFile(file)
        return MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(context.contentResolver.getType(uri))
    }

    /**
     * Only the upload is started; no row is added to chatArrayList here. The dialog shown before
     * the upload is hidden by uploadChatFile's callbacks or by an onNewFile event, whichever comes
     * first.
     */
    private fun addFileMessage(fileUrl: String) {
        val dateFormat: DateFormat =
            SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        val serverDate = getLocalToUTCDate(Date())
        val sorceDate = serverDate.getDateWithServerTimeStamp()
        val dateFormate: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateFormate1: DateFormat = SimpleDateFormat("MMM d, yyyy")
        val dateFormate2: DateFormat = SimpleDateFormat("EEE, hh:mm a")
        val date = dateFormate.parse(serverDate)
        val currentDate1 = dateFormate1.format(date)
        val currentTime = dateFormate2.format(sorceDate)
        scrollToBottom()
        showProgressDialog()
        uploadChatFile(File(fileUrl), Constant.GROUP_CHAT_ID, userId, accessToken)
    }

    /**
     * Jumps to the last row of messagesAdapter. The !! requires the adapter to be set, which
     * happens near the end of onCreateView.
     */
    internal fun scrollToBottom() {
        mMessagesView?.scrollToPosition(
            messagesAdapter!!.itemCount - 1
        )
    }

    /**
     * Setting the Calendar zone does not change the instant it holds, so calendar.time is the same
     * as date; the UTC text comes from the formatter's zone. For 14:30:05.123 local in UTC+2, the
     * result ends in "T12:30:05.123Z".
     */
    fun getLocalToUTCDate(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = (date)
        calendar.timeZone =
            TimeZone.getTimeZone("UTC")
        val currentLocalTime = calendar.time
        val date1 =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        date1.timeZone =
            TimeZone.getTimeZone("UTC")
        return date1.format(currentLocalTime)
    }

    /**
     * Sends the file as the multipart part "chatFile" under its own name, with chatId and senderId
     * as text parts, through ChatFileUpload on a Retrofit instance for CHAT_BASE_URL. The call
     * runs with enqueue, so the callbacks below arrive after this method has returned.
     */
    fun uploadChatFile(
        image: File,
        chatId: String,
        senderId: String,
        accessToken: String?
    ) {
        val ri = RetrofitUtil.retrofit(Constant.CHAT_BASE_URL)
        // The file part is sent with the general multipart/form-data type rather than the file's
        // own MIME type.
        val reqFile = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            image
        )
        val body = MultipartBody.Part.createFormData("chatFile", image.name, reqFile)
        val chatId1 = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            chatId
        )
        val senderId1 = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            senderId
        )
        val uploadFiles = ri.ChatFileUpload(
            body, chatId1, senderId1, accessToken
        )
        uploadFiles!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    try {
                        val Response = response.body()!!.string()
                        Log.e("Response", Response)
                        val jsonObject = JSONObject(Response)
                        // Only "success" and "fail" are handled. Any other status, or a body that
                        // is not JSON, leaves the progress dialog showing until an onNewFile event
                        // hides it.
                        if (jsonObject.optString("status") == "success") {
                            hideProgressDialog()
                        } else if (jsonObject.optString(
                                "status"
                            ) == "fail") {
                            try {
                                hideProgressDialog()
                                // Each entry of "errors" opens its own alert with its "msg" text,
                                // so two errors stack two dialogs. If "errors" is absent, the
                                // assignment to a non-null JSONArray throws and the generic catch
                                // below prints it; the dialog is already hidden by then.
                                val jsonArray: JSONArray = jsonObject.optJSONArray("errors")
                                val dep_len = jsonArray.length()
                                for (k in 0 until dep_len) {
                                    val errorsJsonObject = jsonArray.optJSONObject(k)
                                    val title =
                                        errorsJsonObject.optString("msg")
                                    alertDialogBox(title, "Okay", "Cancel")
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
                } else {
                    // A non-2xx response only hides the dialog; the body is not read and no
                    // message is shown.
                    hideProgressDialog()
                }
            }

            // On network failure, the progress dialog is hidden and a toast is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                hideProgressDialog()
                try {
                    val str_error_msg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(
                        activity?.baseContext,
                        str_error_msg.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Builds a non-cancelable dialog from layout_custom_dialog with the message in its
     * messageTextView. Either button closes it: the positive one by cancel, the negative one by
     * the default dismiss on click.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        val inflater = layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_custom_dialog, null)
        val title =
            alertLayout.findViewById<View>(R.id.messageTextView) as TextView
        title.text = message

        val alert = AlertDialog.Builder(activity!!)
        alert.setView(alertLayout)
        alert.setCancelable(false)
        alert.setNegativeButton(negativeMsg) { dialog, which ->
        }.setPositiveButton(
            positiveMsg
        ) { dialog, which ->
            dialog.cancel()
        }
        val dialog1 = alert.create()
        dialog1.show()
    }

    /**
     * The dialog is created once and reused. Because it is not cancelable, the user cannot close
     * it, and only hideProgressDialog does.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog?.isIndeterminate = true
            mProgressDialog?.setCancelable(false)
        }
        mProgressDialog!!.show()
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the several paths
     * that call it may overlap without effect.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }

    var scrollToBottomFlag = true
    /**
     * Each "prev chat" reply adds its messages (OnChatPrevListener), stops the refresh spinner and
     * re-sorts the whole list by date, so older pages end up above newer messages. The list jumps
     * to the bottom only on the first reply, so that later pull-to-refresh pages do not move the
     * view.
     */
    private val onChatPrev = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            OnChatPrevListener(this@HubDetailsChatFragment).call(*args)
            activity?.runOnUiThread {
                mSwipeRefreshLayout?.isRefreshing = false
                chatArrayList.sortWith(StringDateComparator())
                messagesAdapter?.notifyDataSetChanged()
                if (scrollToBottomFlag) {
                    scrollToBottomFlag = false
                    scrollToBottom()
                }
            }
        }
    }
    /**
     * This listener, onRoomJoined and onRoomLeft only log their arguments and change no state.
     */
    private val onRoomStatus = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                Log.d(TAG, args.contentToString())
            }
        }
    }
    private val onRoomJoined = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            val activity = activity
            activity?.runOnUiThread { Log.d(TAG, args.contentToString()) }
        }
    }
    private val onRoomLeft = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread { Log.d(TAG, args.contentToString()) }
        }
    }
    /**
     * The status line is shown on any "typing" event, whichever user sent it, and hidden on "stop
     * typing"; typing is not tracked per user.
     */
    private val onTyping = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                statusTexTView?.visibility = View.VISIBLE
            }
        }
    }
    private val onStopTyping = object : Emitter.Listener {
        override fun call(vararg args: Any) {
            activity?.runOnUiThread {
                statusTexTView?.visibility = View.GONE
            }
        }
    }

    /**
     * Orders messages oldest first by chatOrderDate, parsed in the default time zone with second
     * precision. A chatOrderDate that does not match the pattern makes parse throw, and the
     * exception propagates out of sortWith.
     */
    inner class StringDateComparator : Comparator<SingleChatModel> {
        var dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        constructor() {}
        override fun compare(lhs: SingleChatModel, rhs: SingleChatModel): Int {
            return dateFormat.parse(lhs.chatOrderDate)
                .compareTo(dateFormat.parse(rhs.chatOrderDate))
        }
    }

    /**
     * TAG is the simple name of ChatLoginActivity and is used in the socket listeners' log lines.
     */
    companion object {
        val TAG = ChatLoginActivity::class.java.simpleName
    }
}
