/*
 * Click listener that closes the dialog it was built with.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.view.View

internal class CancelDialogListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
