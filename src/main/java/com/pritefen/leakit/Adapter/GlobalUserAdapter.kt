/*
 * Binds SearchModel items to a RecyclerView, showing only each item's title in a search_adapter
 * row.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.SearchModel
import com.pritefen.leakit.R
import java.util.ArrayList

class GlobalUserAdapter(val context: Activity, val studentist: ArrayList<SearchModel>) :
    RecyclerView.Adapter<GlobalUserAdapter.ViewHolder>() {

    private var checkBoxState: BooleanArray? = null
    private var progressDialog: ProgressDialog? = null

    private var accessToken: String=""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.search_adapter, null)
        // Runs on every holder creation, re-reading the saved login access token; the !! on the
        // key constant throws if it is null.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        // Reallocated at the current list size, all false, whenever a holder is created, so
        // earlier flags are lost.
        checkBoxState= BooleanArray(studentist.size)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.titleTextView.text = studentist[position].title

    }

    override fun getItemCount(): Int = studentist.size






    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var titleTextView: TextView = itemLayoutView.findViewById(R.id.titleTextView)

    }

}
