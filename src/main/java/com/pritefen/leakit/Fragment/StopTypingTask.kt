package com.pritefen.leakit.Fragment

import android.util.Log
import com.pritefen.leakit.Activity.ChatLoginActivity
import java.util.TimerTask

/**
 * Timer task that ends a typing burst on the Timer's own thread: it clears the watcher's isTyping
 * and emits "stop typing" on the fragment's socket.
 */
class StopTypingTask(private val watcher: TypingTextWatcher) : TimerTask() {

    override fun run() {
        watcher.isTyping = false
        watcher.fragment.mSocket?.emit("stop typing")
        Log.d(ChatLoginActivity.TAG, "stopped typing")
    }
}
