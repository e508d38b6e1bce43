/*
 * Sends the file previewed in a dialog. When the socket is connected, it clears the message input,
 * resolves the picked Uri held in realPath to a file path through activity.getPath, passes that
 * path to addFileMessage and closes the dialog. Nothing happens while the socket is missing or
 * disconnected.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.pritefen.leakit.R
import kotlin.jvm.internal.Ref

    class SendMessageClickListener(private val realPath: Ref.ObjectRef<Uri>, private val dialog: Dialog, private val activity: ChatLoginActivity, uri: Ref.ObjectRef <*>) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (activity.mSocket!=null && activity.mSocket!!.connected()) {
                activity.mTyping = false
                // activity.destination only decides whether to send; the file that is sent comes
                // from realPath.
                val destination = "${activity.destination}"
                val realpath = realPath.element
                val trimmedDest = destination.trim()
                if (TextUtils.isEmpty(trimmedDest)) {
                    activity.findViewById<EditText>(R.id.mInputMessageView).requestFocus()
                    return
                }
                activity.findViewById<EditText>(R.id.mInputMessageView).setText("")
                val filepath = activity.getPath(activity, realpath!!)
                // If getPath cannot resolve the Uri, nothing is sent, but the input is still
                // cleared and the dialog still closes.
                if (filepath!=null)
                    activity.addFileMessage(filepath)
                dialog.dismiss()
            }
        }
    }
