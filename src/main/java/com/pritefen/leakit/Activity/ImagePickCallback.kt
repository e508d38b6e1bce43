/*
 * After EasyImage returns a picked image, shows it full screen in a dialog with close and send
 * actions. Send, when the socket is connected, clears the message input, passes the file's path to
 * activity.addFileMessage and closes the dialog. A null file shows nothing.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pritefen.leakit.R
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

class ImagePickCallback(private val activity: ChatLoginActivity) : DefaultCallback() {

    override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
        //Handle the image
        if (imageFile!=null){
            // The full-screen theme lets the preview cover the whole screen; the dialog's layout
            // must contain imageView, closeImageView and sendTextView.
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(R.layout.fullscreen_pre_file_send)
            val imageView=dialog.findViewById(R.id.imageView) as ImageView
            val closeImageView=dialog.findViewById(R.id.closeImageView) as ImageView
            val sendTextView = dialog.findViewById(R.id.sendTextView) as TextView
            Glide.with(activity).load(imageFile).into(imageView)
            closeImageView.setOnClickListener {
                dialog.dismiss()
            }
            sendTextView.setOnClickListener {
                // If the socket is missing or disconnected, the tap does nothing and the dialog
                // stays open, so the user can try again or close it.
                if (activity.mSocket!=null && activity.mSocket!!.connected()) {
                    activity.mTyping = false
                    // File.toString gives the path the File was created with; a blank result sends
                    // nothing and moves focus to the message input.
                    val destination = imageFile.toString()
                    val trimmedDest = destination.trim()
                    if (TextUtils.isEmpty(trimmedDest)) {
                        activity.findViewById<EditText>(R.id.mInputMessageView).requestFocus()
                        return@setOnClickListener
                    }
                    activity.findViewById<EditText>(R.id.mInputMessageView).setText("")
                    val filepath = trimmedDest
                    activity.addFileMessage(filepath)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
    }
}
