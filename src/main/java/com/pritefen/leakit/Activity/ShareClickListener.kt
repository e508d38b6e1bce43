/*
 * Handles a tap on the share button by posting the leak to Twitter, Facebook or both, depending on
 * the Twitter switch and the Facebook toggle in ShareLeakActivity. The Twitter path reads the
 * session that TwitterAuthCheckListener stored on the activity, so the switch must have been
 * turned on and authorization must have succeeded first; with no session, no tweet is sent. The
 * tweet is built from the edit text, a share link ending in the activity's leakId, and the image
 * and video strings, then sent asynchronously, and a dialog reports the outcome. The Facebook path
 * hands the same text and media to the activity's fcShare.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import android.view.View
import android.widget.Switch
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.Tweet

/**
 * shareImg and shareVideo are appended as they are, each as its own line of the tweet, and are
 * also passed unchanged to fcShare.
 */
class ShareClickListener(private val shareLeakActivity: ShareLeakActivity, private val shareImg: String, private val shareVideo: String) : View.OnClickListener {

    override fun onClick(view: View?) {

        // With both networks on, this branch tweets (when a session exists), then shares to
        // Facebook, then returns so the single-network branches below do not run a second time.
        if (shareLeakActivity.findViewById<Switch>(R.id.twitterSwitch)?.isChecked == true && shareLeakActivity.facebookToggleButton?.isChecked == true) {
            if (shareLeakActivity.findViewById<Switch>(R.id.twitterSwitch)?.isChecked == true) {
                try {

                    Log.d("Twitter ", "Login sucessfull")
                    // The flag is written before the session check, so it is stored as "true" even
                    // when no tweet follows.
                    SharedPreferenceHelper.addStringInSharedPreference(shareLeakActivity, Constant.FB_SHARE_ON_OFF_TWITTER,
                        Constant.FB_ON_OFF, "true")
                    // This stays null until TwitterAuthCheckListener's success callback sets it,
                    // and the let block below is then skipped.
                    val session: TwitterSession? = shareLeakActivity.twitterSessionResultdata?.data

                    session?.let {
                        val msg = "@${session.userName} logged in! (#${session.userId})"
                        val authToken = session.authToken
                        val token = authToken?.token
                        val secret = authToken?.secret
                        val statusesService = TwitterCore.getInstance().apiClient.statusesService

                        // The text has four newline-separated lines: the trimmed edit text, the
                        // share link for leakId, shareImg and shareVideo. If shareEditText is
                        // null, the first line is the literal "null". The remaining optional
                        // status fields are all left null.
                        val call = statusesService.update("${shareLeakActivity.shareEditText?.text?.toString()?.trim()}\nhttps://share-host.example/share/${shareLeakActivity.leakId}\n${shareImg}\n${shareVideo}",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null)

                        // enqueue returns at once, and the callback runs after onClick has
                        // finished, so the success or failure dialog appears later.
                        call.enqueue(object : Callback<Tweet>() {
                            override fun success(result: Result<Tweet>) {
                                Log.d("TweetTest", "Tweet generated")
                                shareLeakActivity.alertDialogBox("Successfully tweet on Twitter.", "Okay", "Cancel")

                            }

                            override fun failure(exception: TwitterException) {
                                Log.e("TweetTest", exception.localizedMessage)
                                shareLeakActivity.alertDialogBox("Oops! your tweet has been failed.", "Okay", "Cancel")
                            }
                        })
                    }

                } catch (e: ClassNotFoundException) {
                }
            }
            // If the Facebook dialog cannot show photo content, the Facebook share is skipped and
            // no message is shown.
            if (ShareDialog.canShow(SharePhotoContent::class.java) && shareLeakActivity.facebookToggleButton?.isChecked == true) {
                SharedPreferenceHelper.addStringInSharedPreference(shareLeakActivity, Constant.FB_SHARE_ON_OFF,
                    Constant.FB_ON_OFF, "true")
                // Calling toString() after the nullable trim() turns a missing edit text into the
                // string "null" rather than an empty string.
                shareLeakActivity.fcShare(shareImg, shareVideo, shareLeakActivity.shareEditText?.text?.toString()?.trim().toString())

            }
            return
        }

        // Only one toggle can be on here, because the both-on case returned above; Twitter is
        // checked first, then Facebook.
        if (shareLeakActivity.findViewById<Switch>(R.id.twitterSwitch)?.isChecked == true) {
            if (shareLeakActivity.findViewById<Switch>(R.id.twitterSwitch)?.isChecked == true) {
                try {

                    Log.d("Twitter ", "Login sucessfull")
                    SharedPreferenceHelper.addStringInSharedPreference(shareLeakActivity, Constant.FB_SHARE_ON_OFF_TWITTER,
                        Constant.FB_ON_OFF, "true")
                    val session: TwitterSession? = shareLeakActivity.twitterSessionResultdata?.data

                    session?.let {
                        val msg = "@${session.userName} logged in! (#${session.userId})"
                        val authToken = session.authToken
                        val token = authToken?.token
                        val secret = authToken?.secret
                        val statusesService = TwitterCore.getInstance().apiClient.statusesService

                        val call = statusesService.update("${shareLeakActivity.shareEditText?.text?.toString()?.trim()}\nhttps://share-host.example/share/${shareLeakActivity.leakId}\n${shareImg}\n${shareVideo}",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null)

                        call.enqueue(object : Callback<Tweet>() {
                            override fun success(result: Result<Tweet>) {
                                Log.d("TweetTest", "Tweet generated")
                                shareLeakActivity.alertDialogBox("Successfully tweet on Twitter.", "Okay", "Cancel")

                            }

                            override fun failure(exception: TwitterException) {
                                Log.e("TweetTest", exception.localizedMessage)
                                shareLeakActivity.alertDialogBox("Oops! your tweet has been failed.", "Okay", "Cancel")
                            }
                        })
                    }

                } catch (e: ClassNotFoundException) {
                }
            }
        } else if (shareLeakActivity.facebookToggleButton?.isChecked == true) {
            // Unlike the both-on branch, this path does not write the FB_SHARE_ON_OFF preference
            // before calling fcShare.
            if (ShareDialog.canShow(SharePhotoContent::class.java) && shareLeakActivity.facebookToggleButton?.isChecked == true) {
                shareLeakActivity.fcShare(shareImg, shareVideo, shareLeakActivity.shareEditText?.text?.toString()?.trim().toString())

            }
        } else {
            // Reached only when neither the Twitter switch nor the Facebook toggle is on.
            shareLeakActivity.alertDialogBox("Please choose social media where you want to post your leak.", "Okay", "Cancel")
        }
    }
}
