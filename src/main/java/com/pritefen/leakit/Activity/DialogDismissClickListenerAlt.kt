/*
 * Dismisses the given dialog on any click, the same as DialogDismissClickListener.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.view.View

class DialogDismissClickListenerAlt(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
