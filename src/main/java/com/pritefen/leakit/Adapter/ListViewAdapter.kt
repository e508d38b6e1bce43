/*
 * Shows SearchModel rows in a ListView, each with a title, an optional location row and a
 * Glide-loaded image, and narrows them with filter(). The displayed list is the same list object
 * the caller passed in, so filter() mutating it also changes the caller's list, while arraylist
 * keeps the unfiltered items. getView reuses recycled rows through a ViewHolder stored in each
 * row's tag.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pritefen.leakit.Model.SearchModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class ListViewAdapter(
    internal var mContext: Context,
    private val movieNamesArrayList: ArrayList<SearchModel>
) : BaseAdapter() {
    /**
     * Built once in init from mContext and used for every newly inflated row.
     */
    internal var inflater: LayoutInflater
    /**
     * Source list that filter() searches; it starts as a copy of the passed list.
     */
    private val arraylist: ArrayList<SearchModel>

    init {
        // Copy taken before any filtering, so clearing the displayed list later cannot lose the
        // source items.
        this.arraylist = ArrayList(movieNamesArrayList)
        inflater = LayoutInflater.from(mContext)
    }

    /**
     * Counts the displayed, possibly filtered, list, so every position indexes into it rather than
     * into arraylist.
     */
    override fun getCount(): Int {
        return movieNamesArrayList.size
    }

    override fun getItem(position: Int): SearchModel {
        return movieNamesArrayList[position]
    }

    /**
     * Ids are just positions, so an item's id changes after filter() reorders or drops rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val rowView: View
        val holder: ViewHolder
        // A row is inflated only when the ListView offers none to recycle; its child views are
        // looked up once here and cached in the tag.
        if (view == null) {
            holder = ViewHolder()
            rowView = inflater.inflate(R.layout.search_adapter, null)
            holder.lblName = rowView!!.findViewById(R.id.lblName) as TextView
            holder.locationTextView = rowView.findViewById(R.id.locationTextView) as TextView
            holder.circleImageView = rowView.findViewById(R.id.circleImageView) as CircleImageView
            holder.locationImageView = rowView.findViewById(R.id.locationImageView) as ImageView
            holder.searchLinearLayout = rowView.findViewById(R.id.searchLinearLayout) as LinearLayout
            holder.locLinearLayout = rowView.findViewById(R.id.locLinearLayout) as LinearLayout

            rowView.tag = holder
        } else {
            holder = view.tag as ViewHolder
            rowView = view
        }

        // Set data to our views
        // You get it from arrayList
        if (holder.lblName != null) holder.lblName!!.text = movieNamesArrayList[position].title
        if (holder.locationTextView != null) holder.locationTextView!!.text = movieNamesArrayList[position].location

        // Both branches set visibility because a recycled row keeps whatever state its previous
        // item left; a null or "" location hides the location row.
        val location = movieNamesArrayList[position].location
        if (location == null || location.isEmpty()) {
            if (holder.locLinearLayout != null) holder.locLinearLayout!!.visibility = View.GONE
        } else {
            if (holder.locLinearLayout != null) holder.locLinearLayout!!.visibility = View.VISIBLE
        }

        val image = movieNamesArrayList[position].image
        // A missing or empty image loads the placeholder directly, replacing any picture a
        // recycled row still shows from its previous item.
        if (image != null && image.isNotEmpty()) {
            Glide.with(mContext).load(movieNamesArrayList[position].image)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.circleImageView!!)
        } else {
            Glide.with(mContext).load(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).into(holder.circleImageView!!)
        }

        Glide.with(mContext).load(R.drawable.ic_location_blue).placeholder(R.drawable.ic_location_blue).into(holder.locationImageView!!)

        // Return the view
        return rowView
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById lookups.
     */
    inner class ViewHolder {
        var name: TextView? = null
        var lblName: TextView? = null
        var locationTextView: TextView? = null
        var circleImageView: CircleImageView? = null
        var locationImageView: ImageView? = null
        var searchLinearLayout: LinearLayout? = null
        var locLinearLayout: LinearLayout? = null

    }

    /**
     * Lower-cases the query and keeps snapshot items whose lower-cased title contains it, e.g.
     * "Ab" becomes "ab" and matches "Cab Rank". An empty query leaves the displayed list empty
     * rather than full. Each snapshot item needs a non-null title here. notifyDataSetChanged then
     * makes the ListView redraw.
     */
    fun filter(charText: String) {
        var charText = charText
        charText = charText.toLowerCase(Locale.getDefault())
        movieNamesArrayList.clear()

        if (charText.length != 0) {
            for (wp in arraylist) {
                if (wp.title!!.toLowerCase(Locale.getDefault()).contains(charText)) {
                    movieNamesArrayList.add(wp)
                }
            }
        }
        notifyDataSetChanged()
    }

}
