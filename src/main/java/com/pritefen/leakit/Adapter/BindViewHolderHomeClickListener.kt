/*
 * On a view click, forwards viewType and "GotoHomePage" to LeaksDetailsAdapter.mClickListener;
 * nothing happens if it is null.
 */
package com.pritefen.leakit.Adapter

import android.view.View

class BindViewHolderHomeClickListener(private val viewType :Int): View.OnClickListener {
    override fun onClick(v: View?) {
        LeaksDetailsAdapter.mClickListener?.onBtnClick(viewType, "GotoHomePage")
    }

}
