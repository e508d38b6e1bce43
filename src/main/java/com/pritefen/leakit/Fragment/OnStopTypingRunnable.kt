/*
 * Blanks the fragment's statusTexTView and then sets it to "Online"; nothing changes when the view
 * is null.
 */
package com.pritefen.leakit.Fragment

class OnStopTypingRunnable(private val listener: OnStopTypingListener) : Runnable {
    override fun run() {
        if (listener.fragment != null && listener.fragment.statusTexTView != null) {
            listener.fragment.statusTexTView!!.text = ""
        }
        listener.fragment.statusTexTView?.text = "Online"
    }
}
