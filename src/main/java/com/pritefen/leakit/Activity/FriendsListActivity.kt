/*
 * Hosts one inbox fragment under a back header. The "type" extra picks both the header text and
 * which fragment fills friendsFrameLayout, and either fragment is created with newInstance(1).
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pritefen.leakit.Fragment.InboxFriendsFragment
import com.pritefen.leakit.Fragment.InboxOthersFragment
import com.pritefen.leakit.R

/**
 * One inbox list: extra "type" "other" shows the chats with others, anything else the friends' chats.
 */
class FriendsListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_list)
        val other = intent.getStringExtra("type") == "other"
        val backTextView = findViewById<TextView>(R.id.backTextView)
        backTextView.text = if (other) "Others" else "Friends"
        backTextView.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        // Only on a fresh start: after recreation, the fragment manager restores the fragment that
        // was there, and replacing it again would throw away it and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.friendsFrameLayout, if (other) InboxOthersFragment.newInstance(1) else InboxFriendsFragment.newInstance(1))
                    .commit()
        }
    }
}
