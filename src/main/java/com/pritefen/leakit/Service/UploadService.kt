/*
 * Runs as a started Android service that uploads a pending leak post's image and/or video, and
 * optionally a chat file, using paths and ids read from shared preferences and sent as Retrofit
 * multipart requests. onStartCommand stores the start intent and, when a Wi-Fi or mobile network
 * is active, calls doMyStuff, which chooses the chat upload, the leak upload or both. Failed leak
 * uploads post mRunnable on mHandler after five seconds, and it calls doMyStuff again with the
 * stored intent until retryCount reaches five. A successful leak upload broadcasts local update
 * events, clears the upload state held in Constant and shared preferences, starts
 * NotificationService and stops the service.
 */
package com.pritefen.leakit.Service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.NotificationService
import com.pritefen.leakit.Helper.RestInterface
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadService : Service() {
    var call: Call<ResponseBody>? = null
    /**
     * Latest start intent, kept so the retry runnable and the success callback can read it after
     * onStartCommand has returned.
     */
    var intent: Intent? = null
    internal var mReceiver: UploadService.CustomReceiverForInternet? = null
    internal var mIsReceiverRegistered = false
    var notificationManager: NotificationManager? = null
    /**
     * Shared by every retry, and only ever incremented, so the limit counts across all attempts
     * made by this service instance.
     */
    var retryCount = 0
    /**
     * Remembers the last "type" extra, and it keeps its old value when a later intent has no
     * extras.
     */
    var messageStr: String = ""
    /**
     * Created during construction with no looper argument, so it binds to the thread that
     * constructs the service, and delayed retries run there.
     */
    var mHandler: Handler= Handler()
    // Retries the upload up to five times, then gives up and clears the pending post
    var mRunnable: Runnable = object : Runnable {
        // Trace: the first attempt fails, and this runs with retryCount at 0, 1, 2, 3 and 4,
        // making five more attempts. When the sixth attempt fails, retryCount is 5 and the upload
        // is abandoned.
        override fun run() {
            if (retryCount >= 5) {
                // Sends the same refresh event as a successful upload, so listeners reload even
                // though the post was dropped.
                val intentNew = Intent("leak-file-update")
                intentNew.putExtra("update-leak-file", "update-leak-file")
                LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intentNew)

                Constant.LEAK_UPLOADING_FLAG = false
                SharedPreferenceHelper.erasePostFile(baseContext)
                Constant.VIDEO_URI = null
                stopSelf()
            } else {
                retryCount++
                doMyStuff(this@UploadService.intent!!)
            }
        }
    }

    /**
     * Reads all upload inputs from preferences on each call, so a retry picks up whatever is
     * stored at that moment. The chat and leak checks are independent, so one call can start both
     * uploads.
     */
    fun doMyStuff(intent: Intent) {

        val imagePath_IMG = SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_IMG_VIDEO, Constant.IMG)
        val imagePath_VIDEO = SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_IMG_VIDEO, Constant.VIDEO)
        val LEAKS_POST_ID = SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_IMG_VIDEO, Constant.LEAKS_POST_ID!!)
        val login_share_user_access_token = SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)



        // When extras exist but carry no "type" key, the nullable toString gives the text "null".
        // That text is non-empty, which affects the Hub check in the success callback.
        if (intent.getExtras() != null) {
            val bundle = intent.getExtras()
            messageStr= bundle?.getString("type").toString()
        }
        // Matches "Chat" in any letter case.
        if (messageStr.equals("Chat", true)){
            var file= SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_CHAT_IMG_VIDEO, Constant.FILE)
            var chat_id= SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_CHAT_IMG_VIDEO, Constant.CHAT_ID)
            var user_id=SharedPreferenceHelper.getStringFromSharedPrefernce(baseContext, Constant.SHARE_CHAT_IMG_VIDEO, Constant.USER_ID)
            uploadChatFile(File(file),chat_id,user_id,login_share_user_access_token)
        }
        // The leak upload needs a stored post id and access token, plus at least one of the image
        // or video paths.
        if (imagePath_IMG != null || imagePath_VIDEO != null) {
            if (LEAKS_POST_ID != null && login_share_user_access_token != null) {
                sendLeak(File(imagePath_IMG), File(imagePath_VIDEO), LEAKS_POST_ID, login_share_user_access_token)
            }
        }
    }
    /**
     * Binding is refused by throwing, so this service is usable only through startService.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.e(TAG, "onBind: ")
        throw UnsupportedOperationException("Not yet implemented")
    }

     override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(TAG, "onStartCommand: ")
        // A sticky service that is restarted gets a null intent, so an empty Intent is stored
        // instead and the retry runnable's non-null assertion holds.
        this.intent = intent ?: Intent()
        // With no connection nothing is sent and no retry is scheduled. The service simply stays
        // started.
        if (StaticMethods.isConnected(baseContext, false)) {
            doMyStuff(this.intent!!)
        }
        // Asks the system to recreate the service after it is killed, which brings the call back
        // here with a null intent.
        return Service.START_STICKY
    }

    private fun createNotificationChannel(id: String, name: String, description: String) {

       // NotificationChannel exists only from Android O (API 26), so older versions throw instead
       // of building a channel.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) throw NotImplementedError("An operation is not implemented: " + "VERSION.SDK_INT < O")

        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(id, name, importance)

        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        // Registers the channel only when notificationManager has been set, otherwise the call is
        // skipped silently.
        notificationManager?.createNotificationChannel(mChannel)

    }


    /**
     * Stops the service when the user removes the app's task, even if an upload or a retry is
     * still pending.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.e("ClearFromRecentService", "END")
        stopSelf()
    }

    object StaticMethods {
        /**
         * Returns true only when the active network is Wi-Fi or mobile. Other network types return
         * false without a toast, and the toast appears only when there is no active network and
         * showError is set.
         */
        fun isConnected(context: Context, showError: Boolean): Boolean {
            var status: Boolean
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                status = if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    true
                } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    true
                } else false
            } else {
                status = false
                if (showError) Toast.makeText(
                    context,
                    context.getString(R.string.noInternet),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return status
        }


    }

    /**
     * Only logs each broadcast it receives.
     */
    inner class CustomReceiverForInternet : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "onReceive: ")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate: ")
    }

    /**
     * Picks one of three endpoints. Both files go to PostLeakWithImgVideo, otherwise the image
     * goes to PostLeakWithImg, otherwise the video goes to PostLeakWithVideo. Each file part uses
     * the field name "leakFiles[]", so the server receives them as one array. LEAK_UPLOADING_FLAG
     * is set to true only when a request is actually built.
     */
    fun sendLeak(image: File, videoFile: File, leakIdStr: String?, accessToken: String?) {
        var call: Call<ResponseBody>? = null
        try {
            val ri: RestInterface =
                RetrofitUtil.retrofit(Constant.BASE_URL)
            val leakId: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), leakIdStr)
            var upFile: MultipartBody.Part? = null
            var upFile1: MultipartBody.Part? = null
            if (image.toString().length > 0 && videoFile.toString().length > 0 && leakId != null && accessToken != null) {
                val requestBody_img: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image)
                val requestBody_video: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), videoFile)
                upFile =
                    MultipartBody.Part.createFormData("leakFiles[]", image.getName(), requestBody_img)
                upFile1 =
                    MultipartBody.Part.createFormData("leakFiles[]", videoFile.getName(), requestBody_video)


                call = ri.PostLeakWithImgVideo(upFile, upFile1, leakId, accessToken)

                Constant.LEAK_UPLOADING_FLAG = true
            } else if (image.toString().length > 0 && leakId != null && accessToken != null) {
                val requestBody_img: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image)
                upFile =
                    MultipartBody.Part.createFormData("leakFiles[]", image.getName(), requestBody_img)


                call = ri.PostLeakWithImg(upFile, leakId, accessToken)

                Constant.LEAK_UPLOADING_FLAG = true
            } else if (videoFile.toString().length > 0 && leakId != null && accessToken != null) {
                val requestBody_video: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), videoFile)
                upFile1 =
                    MultipartBody.Part.createFormData("leakFiles[]", videoFile.getName(), requestBody_video)


                call = ri.PostLeakWithVideo(upFile1, leakId, accessToken)

                Constant.LEAK_UPLOADING_FLAG = true
            }

            if (call != null) {
                // Retrofit runs enqueued calls off the main thread and delivers callbacks on
                // Android's main thread, which lets them show toasts.
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful()) {
                            try {
                                val strResponse = response.body()!!.string()
                                Log.e("Response", strResponse)
                                val jsonObject = JSONObject(strResponse)

                                // A successful HTTP reply whose status is neither "success" nor
                                // "fail" is logged only. No retry is scheduled, and the service
                                // keeps running.
                                if (jsonObject.optString("status") == "success") {
                                    val intent = Intent("leak-file-update")
                                    intent.putExtra("update-leak-file", "update-leak-file")
                                    LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
                                    val intent1 = Intent("edit-leak")
                                    intent1.putExtra("edit-leak", "edit-leak")
                                    LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent1)
                                    Constant.LEAK_UPLOADING_FLAG = false
                                    SharedPreferenceHelper.erasePostFile(baseContext)
                                    Constant.VIDEO_URI = null
                                    val intentNotify = Intent(baseContext, NotificationService::class.java)
                                    // NotificationService receives the post id, the target page
                                    // and the reason and timestamp from the start intent, with the
                                    // timestamp defaulting to 0.
                                    intentNotify.putExtra("id", leakIdStr)
                                    intentNotify.putExtra("goto", "LeakDetailsPage")
                                    intentNotify.putExtra("reason", this@UploadService.intent?.getStringExtra("reason"))
                                    intentNotify.putExtra("timestamp", this@UploadService.intent?.getLongExtra("timestamp",0))
                                    if (messageStr != null && messageStr.length > 0) {
                                        intentNotify.putExtra("type", "Hub")
                                }
                                    baseContext.startService(intentNotify)

                                    stopSelf()
                                } else if (jsonObject.optString("status") == "fail") {
                                    try {
                                        val jsonarra = jsonObject.optJSONArray("errors")
                                        // The retry is scheduled before the error list is read. A
                                        // missing "errors" array makes the loop throw, and that
                                        // exception is caught, but the retry still happens.
                                        mHandler.postDelayed(mRunnable, 5000)
                                        for (j in 0 until jsonarra.length()) {
                                            val jsonObjectNew = jsonarra.optJSONObject(j)
                                            val strNew = jsonObjectNew.optString("msg")
                                            Toast.makeText(baseContext, strNew, Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (je: JSONException) {
                                        je.printStackTrace()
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
                            // A non-2xx response also counts as a failed attempt toward the retry
                            // limit.
                            mHandler.postDelayed(mRunnable, 5000)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                        try {
                            // When building the error message throws, the exception is swallowed
                            // before postDelayed runs, so that failure schedules no retry.
                            val str = RetrofitError.showErrorMessage(t)
                            mHandler.postDelayed(mRunnable, 5000)
                            Toast.makeText(baseContext, str.toString(), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        } catch (e: KotlinNullPointerException) {

        } catch (e: Throwable) {
            // A KotlinNullPointerException raised while building the request ends the upload
            // quietly. Any other Throwable propagates to the caller.
            throw e
        }
    }
    /**
     * Sends one file with the chat id and sender id to the chat server. Unlike the leak upload, it
     * never retries, clears stored state or stops the service, and a success reply does nothing.
     */
    fun uploadChatFile(image: File,chatId:String,senderId:String,accessToken: String?){
        val ri: RestInterface =
            RetrofitUtil.retrofit(Constant.CHAT_BASE_URL)
        val requestBody_img: RequestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), image)
        val upFile =
            MultipartBody.Part.createFormData("chatFile", image.getName(), requestBody_img)
        val chatid: RequestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), chatId)
        val senderid: RequestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), senderId)

        val  call = ri.ChatFileUpload(upFile, chatid, senderid,accessToken)

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // A non-2xx reply is ignored here, with no toast and no log.
                if (response.isSuccessful) {
                    try {
                        val strResponse = response.body()!!.string()
                        Log.e("Response", strResponse)
                        val jsonObject = JSONObject(strResponse)

                        if (jsonObject.optString("status") == "success") {

                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                val jsonarra = jsonObject.optJSONArray("errors")
                                for (j in 0 until jsonarra.length()) {
                                    val jsonObjectNew = jsonarra.optJSONObject(j)
                                    val strNew = jsonObjectNew.optString("msg")
                                    Toast.makeText(baseContext, strNew, Toast.LENGTH_SHORT).show()
                                }
                            } catch (je: JSONException) {
                                je.printStackTrace()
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
                    val str = RetrofitError.showErrorMessage(t)
                    Toast.makeText(baseContext, str, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }
    companion object {
        private var TAG: String? = "UploadService"
    }
}
