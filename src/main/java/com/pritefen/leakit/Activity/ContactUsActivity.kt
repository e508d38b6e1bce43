package com.pritefen.leakit.Activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pritefen.leakit.R

/**
 * How to reach the app's makers. The back label reads "Map" when the caller passed GoBack="Map".
 */
class ContactUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        val backTextView = findViewById<TextView>(R.id.backTextView)
        // Any other GoBack value, or none, shows "Back"; the label and the arrow both just finish,
        // returning to the caller.
        backTextView.text = if (intent.getStringExtra("GoBack") == "Map") "Map" else "Back"
        backTextView.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
    }
}
