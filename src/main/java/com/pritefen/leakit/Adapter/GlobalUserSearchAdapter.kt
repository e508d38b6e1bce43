/*
 * Feeds a ListView with user search results, each row showing a title, a circular avatar loaded
 * through Fresco and a fixed location icon loaded through Glide. The constructor copies the given
 * list into arraylist; filter then clears the given list in place and refills it from that copy,
 * so the copy stays the full source and the caller's list becomes the visible subset. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Model.GlobalUserSearchModel
import com.pritefen.leakit.R
import java.util.ArrayList
import java.util.Locale

class GlobalUserSearchAdapter(internal var mContext: Context, private val movieNamesArrayList: ArrayList<GlobalUserSearchModel>) : BaseAdapter() {

    internal var inflater: LayoutInflater = LayoutInflater.from(mContext)
    override fun getCount(): Int {
        return movieNamesArrayList.size
    }

    override fun getItem(position: Int): GlobalUserSearchModel {
        return movieNamesArrayList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * The full item set, copied once in init; filter always searches this rather than the
     * shrinking displayed list, so widening a query brings items back, but items added to the
     * displayed list later are not included.
     */
    private val arraylist: ArrayList<GlobalUserSearchModel>

    init {
        this.arraylist = ArrayList<GlobalUserSearchModel>()
        this.arraylist.addAll(movieNamesArrayList)
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var vi = view
        // A null convertView means a new row: inflate it, look up its child views once and store
        // them in the tag; otherwise the holder saved earlier is reused without further lookups.
        if (view == null) {
            holder = ViewHolder()
             vi = inflater.inflate(R.layout.global_user_search_adapter, null)

            // Locate the views in the item layout
            holder.lblName = vi.findViewById(R.id.titleTextView) as TextView
            holder.locationTextView = vi.findViewById(R.id.locationTextView)  as TextView
            holder.locationImageView = vi.findViewById(R.id.locationImageView)  as ImageView
            holder.searchLinearLayout = vi.findViewById(R.id.searchLinearLayout)  as LinearLayout
            holder.locLinearLayout = vi.findViewById(R.id.locLinearLayout)  as LinearLayout
            holder.userSimpleDraweeView = vi.findViewById(R.id.userSimpleDraweeView)  as SimpleDraweeView
            vi.tag = holder

        } else {
            holder =  view.getTag() as ViewHolder
        }

        // Capture position and set to the TextViews

        if (null!=holder.lblName)
            holder.lblName!!.setText( movieNamesArrayList.get(position).title)
        // An avatar URI is used only when the image string is non-null and non-empty; otherwise a
        // bundled drawable is shown through an android.resource URI built from the package name
        // and resource id. Each branch sets the image and rounding, since a recycled row still
        // holds the previous item's.
        if (null!=movieNamesArrayList.get(position).image && movieNamesArrayList.get(position).image.toString().length>0) {
            // Exceptions while loading the avatar are ignored, so the row still renders its title.
            try {
                val imageUri: Uri = Uri.parse(movieNamesArrayList.get(position).image)
                if (null!=holder.userSimpleDraweeView)
                    holder.userSimpleDraweeView!!.setImageURI(imageUri)
                val roundingParams: RoundingParams =
                    RoundingParams.fromCornersRadius(5f)
                // The 5f corner radius is overridden by setRoundAsCircle(true); the border is
                // white and 2 pixels wide.
                roundingParams.setBorder(mContext.getResources().getColor(android.R.color.white), 2.0f)
                roundingParams.setRoundAsCircle(true)
                if (null!=holder.userSimpleDraweeView)
                    holder.userSimpleDraweeView!!.getHierarchy().setRoundingParams(roundingParams)
            }catch (ex: Exception){

            }
        }else{
            val imageUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.ic_insert_photo)
            if (null!=holder.userSimpleDraweeView)
                holder.userSimpleDraweeView!!.setImageURI(imageUri)
            val roundingParams: RoundingParams =
                RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(mContext.getResources().getColor(android.R.color.white), 2.0f)
            roundingParams.setRoundAsCircle(true)
            if (null!=holder.userSimpleDraweeView)
                holder.userSimpleDraweeView!!.getHierarchy().setRoundingParams(roundingParams)
        }



        // Every row gets the same static location drawable, reloaded on each bind; the !! throws
        // if the layout lacks locationImageView.
        Glide.with(mContext)
            .load(R.drawable.ic_location_blue)
            .placeholder(R.drawable.ic_location_blue)


            .into(holder.locationImageView!!)






        return vi!!
    }

    // Filters the list by title
    fun filter(charText: String) {
        // Lowercasing both query and titles with the default locale makes matching
        // case-insensitive: "Ab" becomes "ab" and matches the title "Cabin" as "cabin".
        var charText = charText
        charText = charText.toLowerCase(Locale.getDefault())
        // Because the list is cleared first and refilled only for a non-empty query, an empty
        // query leaves no items shown; a null title in the copy throws at the !! below.
        movieNamesArrayList.clear()
        if (charText.length != 0) {
            for (wp in arraylist) {
                if (wp.title!!.toLowerCase(Locale.getDefault())
                        .contains(charText)
                ) {
                    movieNamesArrayList.add(wp)
                }
            }
        }
        // Makes the ListView call getCount and getView again against the refilled list.
        notifyDataSetChanged()
    }

    inner class ViewHolder {
        var name: TextView? = null
        var lblName: TextView? = null
        var locationTextView: TextView? = null
        var locationImageView: ImageView? = null
        var searchLinearLayout: LinearLayout? = null
        var locLinearLayout: LinearLayout? = null
        var userSimpleDraweeView: SimpleDraweeView? = null

    }

}
