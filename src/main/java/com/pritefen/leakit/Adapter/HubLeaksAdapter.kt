/*
 * Shows hub items as round image tiles, and the type string fixed at construction decides where a
 * tap goes. Each bind loads the item's image URL into a Fresco SimpleDraweeView, or a bundled
 * add_image drawable when the URL is null or empty, drawn as a bordered circle. With type "leak",
 * a tap saves the item id as POST_ID and opens LeaksDetailsActivity. With "promo", it saves the id
 * as PROMO_ID and opens PromotionDetailsActivity. Any other type makes the tap do nothing. The
 * intents carry no extras, so the id travels only through SharedPreferences.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.PromotionDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.R

import java.util.ArrayList

class HubLeaksAdapter(private val context: Context, val leakList: ArrayList<HubUsersModel>, val btnlistener: BtnClickListener, val type: String) :
    RecyclerView.Adapter<HubLeaksAdapter.ViewHolder>() {


    private var row_index: Int?= 0;
    public companion object {
        /**
         * All instances share this slot through the companion object, and each bind replaces it
         * with this adapter's btnlistener.
         */
        public var mClickListener: BtnClickListener? = null
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.hubs_leaks_adapter, parent, false);

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        mClickListener = btnlistener
        val item = leakList.get(position)

        try {
            // Null is checked before the length, so both null and "" pick the placeholder branch.
            if (leakList.get(position).image != null && leakList.get(position).image!!.length > 0){
                val imageUrl = Uri.parse(leakList.get(position).image)
                viewHolder.leaksSimpleDraweeView?.setImageURI(imageUrl)

                val color: Int = context.getResources().getColor(android.R.color.white)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.setRoundAsCircle(true)
                viewHolder.leaksSimpleDraweeView?.getHierarchy()?.setRoundingParams(roundingParams)
            }else{
                val imageUrl = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.add_image)
                viewHolder.leaksSimpleDraweeView?.setImageURI(imageUrl)

                val color: Int = context.getResources().getColor(R.color.colorPrimaryDark)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.setRoundAsCircle(true)
                viewHolder.leaksSimpleDraweeView?.getHierarchy()?.setRoundingParams(roundingParams)
            }
        }catch (e: Exception){
        }

        viewHolder.linearLayout.setOnClickListener {
            // Matching ignores case, so "Leak" or "LEAK" also take this branch, while for example
            // "leaks" matches neither branch.
            if (type.equals("leak", true)){
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leakList.get(position).id)
                val intent = Intent(context, LeaksDetailsActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK allows the activity to start even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }else if (type.equals("promo", true)){
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_PROMOTION_DETAILS, Constant.PROMO_ID, leakList.get(position).id)
                val intent = Intent(context, PromotionDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * The default gives 0 for every position, so one layout serves all rows.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)

    }
    /**
     * leakList is held by reference, so edits the caller makes show up only after a RecyclerView
     * notify call.
     */
    override fun getItemCount(): Int {
        return leakList.size
    }

    public class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        public val leaksSimpleDraweeView = itemView.findViewById(R.id.leaksSimpleDraweeView) as SimpleDraweeView
        public val linearLayout = itemView.findViewById(R.id.linearLayout) as LinearLayout



    }

    public interface BtnClickListener {
        abstract fun onBtnClick(position: Int)
    }

}
