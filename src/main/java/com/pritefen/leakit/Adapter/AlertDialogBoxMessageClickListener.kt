/*
 * A dialog button click listener whose onClick takes no action.
 */
package com.pritefen.leakit.Adapter

import android.content.DialogInterface

class AlertDialogBoxMessageClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
