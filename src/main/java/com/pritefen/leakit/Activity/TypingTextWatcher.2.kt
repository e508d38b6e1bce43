/*
 * Debounces typing notices: the first edit emits "typing", and every edit restarts a 5000 ms timer
 * whose expiry emits "stop typing" and re-arms the first-edit check.
 */
package com.pritefen.leakit.Activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import java.util.Timer
import java.util.TimerTask

internal class TypingTextWatcher(private val activity: HubGroupChatActivity) : TextWatcher {
    private var timer = Timer()
    private val DELAY: Long = 5000 // Milliseconds
    internal var isTyping = false;

    override fun afterTextChanged(s: Editable) {
        Log.d("", "")

        if (!isTyping) {
            Log.d(HubGroupChatActivity.TAG, "started typing")
            activity.mSocket?.emit("typing")
            isTyping = true
        }

        // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it on every edit;
        // its task runs on the timer's own thread.
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                isTyping = false
                activity.mSocket?.emit("stop typing")
                Log.d(HubGroupChatActivity.TAG, "stopped typing")
            }
        }, DELAY)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
