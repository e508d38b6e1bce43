/*
 * Turns edits in a text field into typing events on the chat socket. The first change while
 * isTyping is false emits "typing"; every change replaces the timer with one that runs
 * StopTypingTask after DELAY, so "stop typing" is sent only after a five-second pause.
 */
package com.pritefen.leakit.Fragment

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.pritefen.leakit.Activity.ChatLoginActivity
import java.util.Timer

class TypingTextWatcher(val fragment: HubDetailsChatFragment) : TextWatcher {

    private var timer = Timer();
    internal var isTyping = false;
    private val DELAY = 5000L; // milliseconds

    override fun afterTextChanged(s: Editable) {
        Log.d("", "");
        if (!isTyping) {
            Log.d(ChatLoginActivity.TAG, "started typing");
            fragment.mSocket?.emit("typing");
            isTyping = true;
        };
        // A cancelled Timer cannot schedule again, so the pending stop task is discarded and a new
        // Timer is created.
        timer.cancel();
        timer = Timer();
        timer.schedule(StopTypingTask(this), DELAY);
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
