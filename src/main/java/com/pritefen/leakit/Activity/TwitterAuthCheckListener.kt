/*
 * Starts Twitter authorization when the switch is turned on and stores the resulting session on
 * ShareLeakActivity, where ShareClickListener reads it to tweet. Turning the switch off clears
 * nothing.
 */
package com.pritefen.leakit.Activity

import android.widget.CompoundButton
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import kotlin.jvm.internal.Ref

class TwitterAuthCheckListener(private val activity: ShareLeakActivity, private val twitterAuthClientRef: Ref.ObjectRef<TwitterAuthClient?>) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // A null client in the ref skips authorization.
            twitterAuthClientRef.element?.authorize(activity,
                object : Callback<TwitterSession>() {
                    // On failure the stack trace is printed and any earlier session is kept.
                    override fun failure(e: TwitterException) {
                        e.printStackTrace()
                    }

                    override fun success(twitterSessionResult: Result<TwitterSession>) {
                        activity.twitterSessionResultdata = twitterSessionResult
                    }
                })
        }
    }
}
