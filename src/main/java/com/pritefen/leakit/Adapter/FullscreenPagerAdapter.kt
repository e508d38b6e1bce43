/*
 * Supplies full-screen image pages to a ViewPager: each page inflates a layout, hides its loader,
 * loads the URI at the same position in leakOriginalImages into a Fresco view, and reports taps by
 * page index. The page count comes from leakImages instead. The constructor writes its listener
 * into a companion field, so all instances share the listener of the adapter built last.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.R
import java.io.File
import java.io.IOException

class FullscreenPagerAdapter(internal var context: Context, internal var leakImages:List<String>, internal var leakOriginalImages:List<String>,val btnlistener: BtnClickListener) : PagerAdapter() {
    internal var layoutInflater: LayoutInflater
    init {
        mClickListener=btnlistener
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return leakImages.size
    }

    /**
     * instantiateItem returns the page root itself as the key, so an identity check matches it;
     * the cast requires the view_pager_item root to be a RelativeLayout, as destroyItem also
     * assumes.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = layoutInflater.inflate(R.layout.view_pager_item, container, false)
        val flImageView=view.findViewById(R.id.imageView) as ImageView
        val fullscreen_content = view.findViewById(R.id.fullscreen_content) as SimpleDraweeView
        val loader=view.findViewById(R.id.loader) as ProgressBar
        // Any exception while hiding the loader or parsing and setting the URI is ignored, and the
        // page is still added without an image.
        try {
            loader.visibility = View.GONE
            fullscreen_content.setImageURI(Uri.parse(leakOriginalImages[position]))
        } catch (e: Exception) {

        }
        container.addView(view)
        // The listener is read from the shared companion field at tap time, so taps go to
        // whichever adapter set it last.
        fullscreen_content.setOnClickListener(View.OnClickListener {
            if (mClickListener!=null){
                mClickListener!!.onBtnClick(position)
            }
        })
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        container.removeView(`object` as RelativeLayout)
    }
    /**
     * Maps the EXIF orientation tag to degrees: ORIENTATION_ROTATE_90 gives 90, 180 gives 180, 270
     * gives 270; a missing tag, mirrored values or an IOException all give 0.
     */
    fun getCameraPhotoOrientation(imageFilePath: String): Int {
        var rotate = 0
        try {

            val imageFile = File(imageFilePath)
            val exif = ExifInterface(imageFile.toString())
            Log.d("exifOrientation", exif.getAttribute(ExifInterface.TAG_ORIENTATION) ?: "")
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            Log.d("orientation: ", "orientation :" + orientation)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return rotate
    }

    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }
    companion object {
        var mClickListener: BtnClickListener? = null
    }

}
