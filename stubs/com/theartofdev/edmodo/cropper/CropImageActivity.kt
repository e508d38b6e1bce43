// Replacement for the Android Image Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), written from the app's calls: picks an image if none is given, crops it to a file.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import java.io.File

class CropImageActivity : Activity() {
    private lateinit var view: CropImageView
    private var source: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = CropImageView(this).apply {
            guidelines = intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES) as CropImageView.Guidelines?
            multiTouchEnabled = intent.getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false)
        }
        val crop = Button(this).apply { text = "Crop"; setOnClickListener { crop() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(crop)
        })
        source = savedInstanceState?.getParcelable(CropImage.EXTRA_SOURCE) ?: intent.getParcelableExtra(CropImage.EXTRA_SOURCE)
        if (source != null) load()
        else startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CropImage.EXTRA_SOURCE, source)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        source = data?.data
        if (resultCode == RESULT_OK && source != null) load() else finish()
    }

    /** Decodes the source image, sampled down to at most 2048 pixels a side. */
    private fun load() = attempt {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(source!!).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        view.bitmap = contentResolver.openInputStream(source!!).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IllegalArgumentException("Cannot decode $source")
    }

    private fun crop() = attempt {
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { view.getCroppedImage()!!.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)))
        finish()
    }

    private fun attempt(block: () -> Unit) = try {
        block()
    } catch (e: Exception) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
        finish()
    }
}
