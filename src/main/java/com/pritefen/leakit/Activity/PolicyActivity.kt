/*
 * Shows the app's policy screen from a fixed layout; both the back arrow and the back label close
 * it.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pritefen.leakit.R

/**
 * The app's policy text, from the drawer.
 */
class PolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All the text comes from the layout; nothing is loaded at run time.
        setContentView(R.layout.activity_policy)
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.backTextView).setOnClickListener { finish() }
    }
}
