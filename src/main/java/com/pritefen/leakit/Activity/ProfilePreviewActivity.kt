/*
 * Shows the signed-in user's own name, location, photo and four leaker tabs. onCreate fills the
 * header from the inherited user accessors and writes the user's name, picture and id into
 * LEAKERS_DETAILS_SHARE. It then builds the tab pager. The back controls and the system back both
 * go through onBackPressed, which opens ProfileActivity and closes this screen. The edit button
 * opens EditProfileActivity and also closes this screen.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Adapter.PageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.LeakerAnchorFragment
import com.pritefen.leakit.Fragment.LeakerFollowersFragment
import com.pritefen.leakit.Fragment.LeakerLeakersFragment
import com.pritefen.leakit.Fragment.LeakerLeaksFragment
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The user's own profile as other users see it (name, photo, place and the leaker tabs), and the
 * way into EditProfileActivity, which comes back here.
 */
class ProfilePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_preview)
        // The back arrow and label call onBackPressed, so they take the same path as the system
        // back key.
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.backTextView).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.editProfileButton).setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.nameTextView).text = userName()
        findViewById<TextView>(R.id.locationTextView).text = userLocation()
        // With no stored photo, Glide is not called and the view keeps the image from its layout.
        if (userImage().isNotEmpty()) {
            Glide.with(this).load(userImage()).placeholder(R.drawable.ic_placeholder)
                    .into(findViewById<CircleImageView>(R.id.profileCircleImageView))
        }

        // The leaker tabs read the leaker to show from LEAKERS_DETAILS_SHARE: here, the user.
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, userName())
        // These writes come before the adapter is attached, so the keys already hold the user by
        // the time the tab fragments are created.
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, userImage())
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, userId())
        // Tab titles come from the second argument of add, in the order the fragments are added.
        val adapter = PageAdapter(supportFragmentManager)
        adapter.add(LeakerLeaksFragment(), "Leaks")
        adapter.add(LeakerLeakersFragment(), "Leakers")
        adapter.add(LeakerFollowersFragment(), "Followers")
        adapter.add(LeakerAnchorFragment(), "Anchors")
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = adapter
        // setupWithViewPager creates one tab per adapter page from its titles and keeps the tabs
        // in step with swipes.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
    }

    /**
     * The profile screen closed itself when it opened this one, so back opens it again.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ProfileActivity::class.java))
        finish()
    }
}
