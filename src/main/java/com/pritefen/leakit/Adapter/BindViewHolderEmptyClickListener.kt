/*
 * On a view click, forwards viewType and an empty string to LeaksDetailsAdapter.mClickListener, if
 * one is set.
 */
package com.pritefen.leakit.Adapter

import android.view.View

class BindViewHolderEmptyClickListener(val viewType: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        LeaksDetailsAdapter.mClickListener?.onBtnClick(viewType, "")
    }

}
