/*
 * Shows one picture full screen. The "imagefile" extra is parsed into a Uri for the drawee view,
 * the layout's progress bar is hidden at once, and the cross closes the screen.
 */
package com.pritefen.leakit.Activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.R

/**
 * A chat image full screen: the "imagefile" extra (its link), closed with the cross.
 */
class ImageDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_fragment)
        findViewById<View>(R.id.itemPB).visibility = View.GONE
        // A missing extra is parsed as an empty string rather than passed on as null.
        findViewById<SimpleDraweeView>(R.id.user_image_view).setImageURI(Uri.parse(intent.getStringExtra("imagefile") ?: ""))
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener { finish() }
    }
}
