/*
 * Click listener that closes the dialog it was given, whichever view was clicked.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.view.View

class DialogDismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
