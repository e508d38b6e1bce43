/*
 * On a stop-typing event, resets the activity's statusTexTView to "Online", replacing any status
 * text that RoomStatusRunnable placed there.
 */
package com.pritefen.leakit.Activity

import android.widget.TextView

import com.pritefen.leakit.R

internal class StopTypingRunnable(private val listener: StopTypingListener) : Runnable {

    override fun run() {
        listener.activity.findViewById<TextView>(R.id.statusTexTView).text = ""
        listener.activity.findViewById<TextView>(R.id.statusTexTView).text = "Online"
    }
}
