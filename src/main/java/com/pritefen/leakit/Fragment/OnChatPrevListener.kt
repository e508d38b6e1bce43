/*
 * Forwards each chat-history socket event's arguments to OnChatPrevRunnable on the UI thread;
 * nothing runs when the fragment has no activity.
 */
package com.pritefen.leakit.Fragment

import io.socket.emitter.Emitter

internal class OnChatPrevListener(val fragment: HubDetailsChatFragment) : Emitter.Listener {
    override fun call(vararg args: Any) {
        fragment.activity?.runOnUiThread(OnChatPrevRunnable(this, args))
    }
}
