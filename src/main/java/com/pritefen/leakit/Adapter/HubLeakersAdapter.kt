/*
 * Shows hub users as round avatar rows and routes a tap to a profile screen. Each bind loads the
 * user's image URL into a Fresco SimpleDraweeView, or a bundled add_image drawable when the string
 * is empty, and draws either one as a bordered circle. A tap saves the user's fields to
 * SharedPreferences. It then opens ProfileActivity if the id matches the logged-in user's id from
 * the same store, and LeakersDetailsActivity otherwise. The intents carry no extras.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Activity.ProfileActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.R

import java.util.ArrayList

class HubLeakersAdapter(private val context: Context, val userList: ArrayList<HubUsersModel>, val btnlistener: BtnClickListener) :
    RecyclerView.Adapter<HubLeakersAdapter.ViewHolder>() {


    private var row_index: Int?= 0;
    public companion object {
        /**
         * This slot lives in the companion object, so all instances of this adapter share it, and
         * each bind overwrites it with this adapter's btnlistener.
         */
        public var mClickListener: BtnClickListener? = null
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.hubs_leakers_adapter, parent, false);

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        mClickListener = btnlistener
        val item = userList.get(position)
        try {
            // A non-empty string is treated as a loadable URI, and an empty one falls through to
            // the bundled placeholder.
            if (userList.get(position).image!!.length > 0){
                val imageUrl = Uri.parse(userList.get(position).image)
                viewHolder.leakerSimpleDraweeView?.setImageURI(imageUrl)
                val color: Int = context.getResources().getColor(android.R.color.white)
                // setRoundAsCircle below makes the circle crop apply, so the 5-pixel corner radius
                // does not shape the result. The 2-pixel border is white for a real photo and
                // colorPrimaryDark for the placeholder.
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.setRoundAsCircle(true)
                viewHolder.leakerSimpleDraweeView?.getHierarchy()?.setRoundingParams(roundingParams)
            }else{
                val imageUrl = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.add_image)
                viewHolder.leakerSimpleDraweeView?.setImageURI(imageUrl)
                val color: Int = context.getResources().getColor(R.color.colorPrimaryDark)
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.setRoundAsCircle(true)
                viewHolder.leakerSimpleDraweeView?.getHierarchy()?.setRoundingParams(roundingParams)
            }
        }catch (e: Exception){
        }


        // Each tap writes five values into two preference files. The user's id goes in as POST_ID
        // under SHARE_LEAKS_POST_ID. The name, picture, id and a follow status set to "false" go
        // under LEAKERS_DETAILS_SHARE.
        viewHolder.relativeLayout.setOnClickListener {
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, userList.get(position).id)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, userList.get(position).name)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, userList.get(position).image)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, userList.get(position).id)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, "false")

            val loginShareUserId = SharedPreferenceHelper.getStringFromSharedPrefernce(context,Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
            if (userList.get(position).id.equals(loginShareUserId)){
                context.startActivity(Intent(context, ProfileActivity::class.java))
            }else{
                context.startActivity(Intent(context, LeakersDetailsActivity::class.java))
            }



        }
    }

    /**
     * This delegates to the default, so rows have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * The default returns 0 for every position, so all rows use the single hubs_leakers_adapter
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)

    }
    override fun getItemCount(): Int {
        return userList.size
    }

    public class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The unchecked casts throw when the holder is built if the inflated layout lacks either
         * id.
         */
        public val leakerSimpleDraweeView = itemView.findViewById(R.id.leakerSimpleDraweeView) as SimpleDraweeView
        public val relativeLayout = itemView.findViewById(R.id.relativeLayout) as RelativeLayout



    }

    public interface BtnClickListener {
        abstract fun onBtnClick(position: Int)
    }

}
