package com.pritefen.leakit.InstagramApi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads an image URL into an ImageView off the main thread, keeping each download in the app's
 * cache folder. A view that was given another URL meanwhile is left alone.
 */
class ImageLoader(context: Context) {

    private val cacheDir = File(context.cacheDir, "images")
    /**
     * A single thread, so downloads run one at a time in call order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    fun DisplayImage(url: String?, imageView: ImageView) {
        // The tag is set even for a null or empty URL, so a slower earlier download for this view
        // is dropped.
        imageView.tag = url
        if (url.isNullOrEmpty()) return
        executor.execute {
            val bitmap = getBitmap(url)
            handler.post {
                if (bitmap != null && imageView.tag == url) imageView.setImageBitmap(bitmap)
            }
        }
    }

    private fun getBitmap(url: String): Bitmap? {
        // The file is named by url.hashCode(), so the same URL always finds the same cached file.
        val file = File(cacheDir, url.hashCode().toString())
        if (!file.exists()) {
            try {
                cacheDir.mkdirs()
                URL(url).openStream().use { input -> FileOutputStream(file).use { Utils.CopyStream(input, it) } }
            } catch (e: IOException) {
                return null
            }
        }
        val bitmap = BitmapFactory.decodeFile(file.path)
        // A file that does not decode is deleted, so the next call downloads it again.
        if (bitmap == null) file.delete()
        return bitmap
    }
}
