/*
 * Shows a full-screen layout that finishes when the user touches outside its window, and offers a
 * non-cancelable dialog whose two buttons both finish the activity.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.pritefen.leakit.R

class FullScreenActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        this.setFinishOnTouchOutside(true)
    }

    /**
     * Because setCancelable(false) blocks Back and outside taps, the two buttons are the only way
     * to close this dialog. Either one finishes the whole activity rather than just dismissing the
     * dialog.
     */
    fun alertDialog(message: String, positiveMsg: String, negativeMsg: String) {

        // inflate the custom dialog layout
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val dialog_messageFireload = view.findViewById<View>(R.id.messageTextView) as TextView
        dialog_messageFireload.text = message
        val alertDialogBuilderUserInput = AlertDialog.Builder(this)
        alertDialogBuilderUserInput.setView(view)
        alertDialogBuilderUserInput.setCancelable(false)
        alertDialogBuilderUserInput.setNegativeButton(negativeMsg) { dialog, which -> finish() }
        alertDialogBuilderUserInput.setPositiveButton(positiveMsg) { dialog, which -> finish() }

        // create an alert dialog
        val alert = alertDialogBuilderUserInput.create()
        alert.show()

    }
}
