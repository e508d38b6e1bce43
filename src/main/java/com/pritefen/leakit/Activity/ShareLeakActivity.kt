/*
 * Sets up the share screen. onCreate starts the Twitter kit with the consumer key and secret from
 * resources, reads the leak id and media extras, and wires the back controls, the Twitter switch
 * and the share button. The TwitterAuthClient sits in twitterAuthClientRef, which
 * TwitterAuthCheckListener and onActivityResult both read, so the sign-in result reaches the same
 * client that started it. A share tap first runs ShareClickListener, then reports the share to the
 * server if either network is on. The server's answer is not read, and a failure is only logged.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlin.jvm.internal.Ref

/**
 * Shares a leak (extras leakId, shareImg, shareVideo, from the leak details' share control) with
 * a message to Twitter and/or Facebook; TwitterAuthCheckListener signs in when the Twitter switch
 * is turned on, ShareClickListener posts, and ShareLeak counts the share.
 */
class ShareLeakActivity : BaseActivity() {
    /**
     * Empty when the intent has no leakId extra. Used both in the ShareLeak call and in the
     * Facebook caption.
     */
    var leakId = ""
    var shareEditText: EditText? = null
    var facebookToggleButton: CompoundButton? = null
    var twitterSessionResultdata: Result<TwitterSession>? = null
    /**
     * Held by reference and handed to TwitterAuthCheckListener, so the listener and
     * onActivityResult both reach the one client created in onCreate.
     */
    private val twitterAuthClientRef = Ref.ObjectRef<TwitterAuthClient?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the TwitterAuthClient below is built, since the client works on the
        // initialized kit.
        Twitter.initialize(TwitterConfig.Builder(this)
                .twitterAuthConfig(TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)))
                .build())
        setContentView(R.layout.activity_share_leak)
        // Missing extras become empty strings, so later code never sees null. An empty shareImg
        // means fcShare sets no image URL.
        leakId = intent.getStringExtra("leakId") ?: ""
        val shareImg = intent.getStringExtra("shareImg") ?: ""
        val shareVideo = intent.getStringExtra("shareVideo") ?: ""
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.backTextView).setOnClickListener { finish() }
        shareEditText = findViewById(R.id.shareEditText)
        facebookToggleButton = findViewById(R.id.facebookToggleButton)
        twitterAuthClientRef.element = TwitterAuthClient()
        findViewById<Switch>(R.id.twitterSwitch).setOnCheckedChangeListener(TwitterAuthCheckListener(this, twitterAuthClientRef))

        val shareClickListener = ShareClickListener(this, shareImg, shareVideo)
        findViewById<Button>(R.id.shareButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shareClickListener.onClick(v)
                // A share is reported only when at least one network is on. With both off, the tap
                // still reaches ShareClickListener but nothing is sent to the server.
                if (findViewById<Switch>(R.id.twitterSwitch).isChecked || facebookToggleButton?.isChecked == true) {
                    // The response body is never read. Only a failure to reach the server is
                    // logged.
                    RetrofitUtil.retrofit(Constant.BASE_URL).ShareLeak(accessToken(), leakId).enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            t.printStackTrace()
                        }
                    })
                }
            }
        })
    }

    // The Twitter sign-in started by TwitterAuthCheckListener answers here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, and the client decides whether it belongs to its own sign-in.
        // The safe call covers a client that is not yet set.
        twitterAuthClientRef.element?.onActivityResult(requestCode, resultCode, data)
    }

    /* Facebook's share dialog: the leak's image, captioned with the message, the leak's link and its video. */
    fun fcShare(shareImg: String, shareVideo: String, text: String) {
        // trim drops blank edges. For example, an empty message and an empty shareVideo leave a
        // caption of just the link line.
        val photo = SharePhoto.Builder().setCaption("$text\nhttps://share-host.example/share/$leakId\n$shareVideo".trim())
        if (shareImg.isNotEmpty()) photo.setImageUrl(Uri.parse(shareImg))
        ShareDialog(this).show(SharePhotoContent.Builder().addPhoto(photo.build()).build())
    }
}
