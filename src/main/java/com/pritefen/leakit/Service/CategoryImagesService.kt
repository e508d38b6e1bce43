/*
 * A started Android service that, when a Wi-Fi or mobile network is active, hands ten downloads of
 * one image URL to the system DownloadManager. onStartCommand asks StaticMethods.isConnected
 * first, then calls downloadFile once per loop pass. Each downloadFile call empties the
 * categoryImages folder under external storage if it exists, then enqueues a request whose target
 * file name is always the same. The service cannot be bound and stops itself when its task is
 * removed.
 */
package com.pritefen.leakit.Service

import android.app.DownloadManager
import android.app.DownloadManager.Request
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.os.NetworkOnMainThreadException
import android.util.Log
import android.widget.Toast

import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.R

import java.io.File

class CategoryImagesService : Service() {

    private var categoryList: ArrayList<Category>? = null


    /**
     * Always throws, so clients can only start this service, never bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.e(TAG, "onBind: ")
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Runs on every start; when offline nothing is enqueued, and START_STICKY lets the system
     * restart the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int):Int {

        Log.e(TAG, "onStartCommand: ")



        if (StaticMethods.isConnected(baseContext,false)) {
            // The range 0..9 is inclusive, giving ten identical requests.
            for(i in 0..9){
                downloadFile("https://dummyimage.com/600x400/ffffff/fff&text=leak+it")
            }
        }
        return Service.START_STICKY
    }

    /**
     * Stops the service once the user removes the app's task from recents.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.e("ClearFromRecentService", "END")
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate: ")
    }

    internal var mReceiver: CustomReceiverForInternet? = null
    internal var mIsReceiverRegistered: Boolean = false


    inner class CustomReceiverForInternet: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "onReceive: ")

        }

    }

    object StaticMethods {
        @Throws(NetworkOnMainThreadException::class)
        fun isConnected(context: Context, showError: Boolean): Boolean {
            val connMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo =
                connMgr.activeNetworkInfo //this is used to fetch whether net is on or not
            return networkInfo?.let {
                return if (it.type == ConnectivityManager.TYPE_WIFI)
                    true
                else it.type == ConnectivityManager.TYPE_MOBILE
            } ?: run {
                if (showError)
                    Toast.makeText(context, context.getString(R.string.noInternet), Toast.LENGTH_SHORT).show()
                return false
            }
        }
    }

    /**
     * Any exception is caught and ignored, so callers get no sign of failure.
     */
    fun downloadFile(uRl: String) {
        try {
            val direct = File(Environment.getExternalStorageDirectory().toString() + "/Android/Data/com.pritefen.leakit/categoryImages")
            Log.e("Directory: ",""+Environment.getExternalStorageDirectory().toString())
            // Existing entries are deleted only when the folder is already present.
            if (direct.exists()) {
                val dir =
                    File(Environment.getExternalStorageDirectory().toString() + "/Android/Data/com.pritefen.leakit/categoryImages")
                if (dir.isDirectory) {
                    val children: Array<String> = dir.list()
                    for (i in children.indices) {
                        File(dir, children[i]).delete()
                    }
                }
                // Make sure the path directory exists.
                direct.mkdirs()
            }
            val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val uri: Uri = Uri.parse(uRl)
            val request: DownloadManager.Request = Request(uri)
            // Downloads may use Wi-Fi or mobile data but not roaming, and each one targets the
            // fixed name fileName.jpg in that folder.
            request.setAllowedNetworkTypes(Request.NETWORK_WIFI or Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir("/Android/Data/com.pritefen.leakit/categoryImages", "fileName.jpg")
            dm.enqueue(request)
        } catch (e: Exception) {
        }
    }

    companion object {
        private var TAG = "UploadService"
    }
}
