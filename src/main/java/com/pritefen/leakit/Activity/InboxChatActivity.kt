/*
 * Shows the inbox screen and routes its taps. Both list rows open FriendsListActivity, and only
 * the "type" extra tells which list to show. Both back controls close this screen.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pritefen.leakit.R

class InboxChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)
        initView()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.friendsLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The "inbox" and "other" rows start the same activity and differ only in this
                // extra, so the list screen must branch on "type".
                val intent = Intent(this@InboxChatActivity, FriendsListActivity::class.java)
                intent.putExtra("type", "inbox")
                startActivity(intent)
            }
        })
        findViewById<LinearLayout>(R.id.otherLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@InboxChatActivity, FriendsListActivity::class.java)
                intent.putExtra("type", "other")
                startActivity(intent)
            }
        })
        // The back icon and the back label do the same thing, so either one can be tapped to
        // leave.
        findViewById<ImageView>(R.id.backImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.backTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
