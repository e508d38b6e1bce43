/*
 * Shows a full-screen preview of an image picked through EasyImage. When the user taps send on a
 * connected socket, the image's file path goes to the activity's addFileMessage and the preview
 * closes. A null picked file shows nothing.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pritefen.leakit.R

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class ImagePickerCallback(private val activity: HubGroupChatActivity) : DefaultCallback() {
    override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
        imageFile?.let {
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(R.layout.fullscreen_pre_file_send)
            val previewImageView = dialog.findViewById(R.id.imageView) as ImageView
            val closeImageView = dialog.findViewById(R.id.closeImageView) as ImageView
            val sendTextView = dialog.findViewById(R.id.sendTextView) as TextView
            Glide.with(activity)
                .load(imageFile)
                .into(previewImageView)

            closeImageView.setOnClickListener {
                dialog.dismiss()
            }

            sendTextView.setOnClickListener {
                // With no socket or a disconnected one, tapping send does nothing and the preview
                // stays open.
                if (activity.mSocket == null || !activity.mSocket!!.connected()) {

                } else {
                    activity.mTyping = false
                    // The file path string, trimmed of whitespace and control characters, is the
                    // value sent; an empty path refocuses the message input instead of sending.
                    val comment = imageFile.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(comment)) {
                        activity.findViewById<EditText>(R.id.mInputMessageView).requestFocus()
                    } else {
                        activity.findViewById<EditText>(R.id.mInputMessageView).setText("")
                        activity.addFileMessage(comment)
                        dialog.dismiss()
                    }
                }
            }

            dialog.show()
        }
    }
}
