/*
 * Cancels the dialog on any button click, whichever button was pressed.
 */
package com.pritefen.leakit.Adapter

import android.content.DialogInterface

class AnchorsAlertDialogBoxClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
