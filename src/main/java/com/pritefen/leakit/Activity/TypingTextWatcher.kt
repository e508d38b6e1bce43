/*
 * Emits "typing" on the socket at the first edit and "stop typing" once the input has been idle
 * for DELAY, so each burst of typing produces one pair of events.
 */
package com.pritefen.leakit.Activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class TypingTextWatcher(private val activity: ChatLoginActivity) : TextWatcher {
    private val DELAY: Long = 5000 // 5 seconds after user stops typing

    internal var isTyping = false
    private var timer = Timer()

    override fun afterTextChanged(s: Editable) {
        Log.d("", "")
        if (!isTyping) {
            Log.d(ChatLoginActivity.TAG, "started typing")
            activity.mSocket?.emit("typing")
            isTyping = true
        }

        // Every time the user hits the key, set typing to false after DELAY
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer's own thread and resets isTyping, so the next edit emits
                // "typing" again.
                isTyping = false
                activity.mSocket?.emit("stop typing")
                Log.d(ChatLoginActivity.TAG, "stopped typing")
            }
        }, DELAY)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
