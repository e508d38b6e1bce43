/*
 * Shows a list of HubUsersModel entries as image tiles in a RecyclerView and opens a detail screen
 * when one is tapped. Binding loads each entry's image with Glide, or a default drawable when it
 * has none. A tap stores the entry's id in shared preferences and starts either the leak or the
 * promotion detail activity, chosen by the adapter's type string.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.siyamed.shapeimageview.RoundedImageView
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.PromotionDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.R

import java.util.ArrayList

/**
 * Only "leak" and "promo" (any case) give tiles a click action; any other type leaves taps doing
 * nothing.
 */
class HubPromotionAdapter(private val context: Context, val leakList: ArrayList<HubUsersModel>, val btnlistener: BtnClickListener, val type: String) : RecyclerView.Adapter<HubPromotionAdapter.ViewHolder>() {
    private var row_index: Int? = 0

    companion object {
        var mClickListener: BtnClickListener? = null
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The companion field is shared by every adapter instance, so the listener from the most
        // recent bind replaces any earlier one.
        mClickListener = btnlistener
        val model = leakList[position]

        try {
            val image = leakList[position].image
            // A null or empty image falls back to ic_leakit; the progress bar is hidden in both
            // branches before loading starts.
            if (image != null && image.isNotEmpty()) {
                viewHolder.progressBar.visibility = View.GONE
                Glide.with(context).load(image).placeholder(R.drawable.ic_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.roundedImageView)
            } else {
                viewHolder.progressBar.visibility = View.GONE
                Glide.with(context).load(R.drawable.ic_leakit).placeholder(R.drawable.ic_leakit).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.roundedImageView)
            }
        } catch (e: Exception) {
            // image loading failures are ignored
        }



        viewHolder.linearLayout.setOnClickListener {
            if (type.equals("leak", ignoreCase = true)) {
                // The id is saved before the activity starts, so it is already in preferences when
                // the detail screen opens.
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leakList[position].id)
                val leakData = Intent(context, LeaksDetailsActivity::class.java)
                // Starting an activity from a Context that is not an Activity needs a new task, so
                // the flag is always added.
                leakData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(leakData)
            } else if (type.equals("promo", ignoreCase = true)) {

                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMOTION_DETAILS, Constant.PROMO_ID, leakList[position].id)
                val leakData = Intent(context, PromotionDetailsActivity::class.java)
                leakData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(leakData)

            }
        }



    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView = LayoutInflater.from(parent.context)
            .inflate(R.layout.hubs_promo_adapter, parent, false)
        return ViewHolder(mView)
    }

    override fun getItemCount() = leakList.size

    /**
     * Delegates to the default, which gives RecyclerView.NO_ID, so rows have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val roundedImageView: RoundedImageView = view.findViewById(R.id.roundedImageView) as RoundedImageView
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar) as ProgressBar

        val linearLayout: LinearLayout = view.findViewById(R.id.linearLayout) as LinearLayout

      }

    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }
}
