/*
 * Send button listener for a file preview dialog. When the activity's socket is connected, it
 * resolves the picked Uri to a file path through the activity's getPath, passes it to
 * addFileMessage and dismisses the dialog.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.pritefen.leakit.R

import kotlin.jvm.internal.Ref

internal class SendFileClickListener(val realPath: Ref.ObjectRef<Uri>, val dialog: Dialog, val activity: HubGroupChatActivity, val uri: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        if (activity.mSocket == null || !activity.mSocket!!.connected()) {

        } else {
            activity.mTyping = false
            // The emptiness check uses activity.destination, not realPath; if getPath returns null
            // nothing is sent, but the input is still cleared and the dialog still closes.
            val comment = activity.destination.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(comment)) {
                activity.findViewById<EditText>(R.id.mInputMessageView).requestFocus()
            } else {
                activity.findViewById<EditText>(R.id.mInputMessageView).setText("")
                val path = activity.getPath(activity, realPath.element)
                if (path != null) {
                    activity.addFileMessage(path)
                }
                dialog.dismiss()
            }
        }
    }
}
