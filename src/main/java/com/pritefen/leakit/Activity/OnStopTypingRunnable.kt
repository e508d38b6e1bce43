/*
 * On a stop-typing event, resets statusTexTView on the UI thread, so the label ends up showing
 * "Online" whatever status it had before.
 */
package com.pritefen.leakit.Activity

import android.widget.TextView
import com.pritefen.leakit.R

internal class OnStopTypingRunnable(private val activity: ChatLoginActivity) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.statusTexTView).text = ""
        activity.findViewById<TextView>(R.id.statusTexTView).text = "Online"
    }

}
