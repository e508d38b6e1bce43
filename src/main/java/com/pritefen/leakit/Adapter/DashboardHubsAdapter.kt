/*
 * Binds each hub in a list to a dashboard card showing its image, name, location, three count
 * labels and three horizontal nested lists of leaks, leakers and promotions. On every bind, the
 * hub's leak, user and promo entries are cast to their own model types and reduced to
 * HubUsersModel triples of id, title and image. Those triples feed HubLeaksAdapter,
 * HubLeakersAdapter and HubPromotionAdapter. A null or empty source list hides its nested list and
 * shows the matching empty-state image instead. Tapping the card's details area saves the hub id
 * in shared preferences, then starts HubDetailsActivity.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.siyamed.shapeimageview.RoundedImageView
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.DashboadHubModel
import com.pritefen.leakit.Model.HubLeaksModel
import com.pritefen.leakit.Model.HubPromoModel
import com.pritefen.leakit.Model.HubUserModel
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.R

/**
 * The adapter keeps a reference to hubsList and reads it by position on every bind, so changes
 * made to that list elsewhere show up on the next bind. The context drives Glide,
 * shared-preference reads and writes, the nested layout managers and the launch of the details
 * screen.
 */
class DashboardHubsAdapter(var context: Activity, val hubsList: ArrayList<DashboadHubModel>, val btnlistener: BtnClickListener) : RecyclerView.Adapter<DashboardHubsAdapter.ViewHolder>() {

    /**
     * Both values are reloaded from the saved login details at the start of every bind rather than
     * once per adapter.
     */
    private var accessToken: String? = null
    private var userId: String? = null

    /**
     * Held in the companion object, so a single value is shared by every instance of this adapter.
     */
    companion object {
        /**
         * Each call to onCreateViewHolder overwrites this with that adapter's btnlistener, so the
         * adapter that most recently created a holder decides its value.
         */
        var mClickListener: BtnClickListener? = null
    }
    /**
     * Callback that receives the adapter position of the tapped item.
     */
    interface BtnClickListener {

        fun onBtnClick(position: Int)

    }

    /**
     * Looks up every child view once, when the holder is built. The casts are non-null casts, so
     * the inflated layout must contain each id with a matching view type or construction throws.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var hubRoundedImageView: RoundedImageView? = null

        var hubNameTextView: TextView? = null

        var hubLocationTextView: TextView? = null

        var hubLeaksRecycleView: RecyclerView? = null

        var hubLeakersRecycleView: RecyclerView? = null

        var hubPromotionRecycleView: RecyclerView? = null

        var promoCountTextView: TextView? = null

        var leakCountTextView: TextView? = null

        var leakerCountTextView: TextView? = null

        var noLeaksImageView: ImageView? = null

        var noLeakersImageView: ImageView? = null

        var noPromoImageView: ImageView? = null

        var hubDetailsLinearLayout: LinearLayout? = null

        init {

            // This view is the Glide target for the hub image in onBindViewHolder.
            hubRoundedImageView = itemLayoutView.findViewById<View>(R.id.hubRoundedImageView) as RoundedImageView

            hubNameTextView = itemLayoutView.findViewById<View>(R.id.hubNameTextView) as TextView
            hubLocationTextView = itemLayoutView.findViewById<View>(R.id.hubLocationTextView) as TextView
            hubLeaksRecycleView = itemLayoutView.findViewById<View>(R.id.hubLeaksRecycleView) as RecyclerView
            hubLeakersRecycleView = itemLayoutView.findViewById<View>(R.id.hubLeakersRecycleView) as RecyclerView
            hubPromotionRecycleView = itemLayoutView.findViewById<View>(R.id.hubPromotionRecycleView) as RecyclerView
            promoCountTextView = itemLayoutView.findViewById<View>(R.id.promoCountTextView) as TextView
            leakCountTextView = itemLayoutView.findViewById<View>(R.id.leakCountTextView) as TextView
            leakerCountTextView = itemLayoutView.findViewById<View>(R.id.leakerCountTextView) as TextView
            noLeaksImageView = itemLayoutView.findViewById<View>(R.id.noLeaksImageView) as ImageView
            noLeakersImageView = itemLayoutView.findViewById<View>(R.id.noLeakersImageView) as ImageView
            noPromoImageView = itemLayoutView.findViewById<View>(R.id.noPromoImageView) as ImageView
            hubDetailsLinearLayout = itemLayoutView.findViewById<View>(R.id.hubDetailsLinearLayout) as LinearLayout
        }
    }

    override fun getItemCount(): Int {
        return hubsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardHubsAdapter.ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_hubs_adapter, null)

        // Set here rather than in the constructor, so the shared companion field changes only once
        // the RecyclerView starts creating holders.
        mClickListener = btnlistener

        val viewHolder = ViewHolder(itemLayoutView)
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: DashboardHubsAdapter.ViewHolder, position: Int) {

        // The constants are nullable and are forced with !!, so a null constant throws here,
        // before the outer try, and the row is not bound.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        // Only IndexOutOfBoundsException is caught here, for example a position past the end of
        // hubsList. When it is caught, the bind stops at the failing step and any views not yet
        // set keep their old values.
        try {
            // Each nested RecyclerView gets a new horizontal LinearLayoutManager on every bind,
            // because a layout manager can be attached to only one RecyclerView.
            viewHolder.hubLeaksRecycleView?.setHasFixedSize(true)

            val leaksLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            viewHolder.hubLeaksRecycleView?.layoutManager = leaksLayoutManager

            viewHolder.hubLeakersRecycleView?.setHasFixedSize(true)

            val leakersLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            viewHolder.hubLeakersRecycleView?.layoutManager = leakersLayoutManager

            viewHolder.hubPromotionRecycleView?.setHasFixedSize(true)

            val promotionLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            viewHolder.hubPromotionRecycleView?.layoutManager = promotionLayoutManager

            // Converts the hub's leaks into HubUsersModel(id, title, image). For example, a hub
            // with 3 leaks yields 3 entries and hides noLeaksImageView. With 0 leaks the list
            // stays empty, the placeholder image is shown, and an empty adapter is still attached
            // below.
            val tempHubLeakList = ArrayList<HubUsersModel>()

            if (hubsList[position].hubLeaksList != null && hubsList[position].hubLeaksList.size > 0) {

                viewHolder.noLeaksImageView?.visibility = View.GONE
                viewHolder.hubLeaksRecycleView?.visibility = View.VISIBLE

                // Each element must be a HubLeaksModel. Any other type throws ClassCastException,
                // which the surrounding catch does not handle.
                for (i in 0 until hubsList[position].hubLeaksList.size) {
                    tempHubLeakList.add(HubUsersModel((hubsList[position].hubLeaksList[i] as HubLeaksModel).leakId,
                            (hubsList[position].hubLeaksList[i] as HubLeaksModel).leakTitle,
                            (hubsList[position].hubLeaksList[i] as HubLeaksModel).leakImage))
                }
            } else {
                viewHolder.noLeaksImageView?.visibility = View.VISIBLE
                viewHolder.hubLeaksRecycleView?.visibility = View.GONE
            }

            // Same conversion for hub users: userId, full name and profile picture become the id,
            // title and image. Elements must be HubUserModel.
            val tempHubLeakersList = ArrayList<HubUsersModel>()

            if (hubsList[position].hubUserList != null && hubsList[position].hubUserList.size > 0) {

                viewHolder.noLeakersImageView?.visibility = View.GONE
                viewHolder.hubLeakersRecycleView?.visibility = View.VISIBLE

                for (i in 0 until hubsList[position].hubUserList.size) {
                    tempHubLeakersList.add(HubUsersModel((hubsList[position].hubUserList[i] as HubUserModel).userId,
                            (hubsList[position].hubUserList[i] as HubUserModel).userUserFullName,
                            (hubsList[position].hubUserList[i] as HubUserModel).userProfilePicture))
                }
            } else {
                viewHolder.noLeakersImageView?.visibility = View.VISIBLE
                viewHolder.hubLeakersRecycleView?.visibility = View.GONE
            }

            // Same conversion for promotions: promotionsId, promotionsTitle and promoImage.
            // Elements must be HubPromoModel.
            val tempHubPromotionList = ArrayList<HubUsersModel>()

            if (hubsList[position].promoHubList != null && hubsList[position].promoHubList.size > 0) {

                viewHolder.noPromoImageView?.visibility = View.GONE
                viewHolder.hubPromotionRecycleView?.visibility = View.VISIBLE

                for (i in 0 until hubsList[position].promoHubList.size) {
                    tempHubPromotionList.add(HubUsersModel((hubsList[position].promoHubList[i] as HubPromoModel).promotionsId,
                            (hubsList[position].promoHubList[i] as HubPromoModel).promotionsTitle,
                            (hubsList[position].promoHubList[i] as HubPromoModel).promoImage))
                }
            } else {
                viewHolder.noPromoImageView?.visibility = View.VISIBLE
                viewHolder.hubPromotionRecycleView?.visibility = View.GONE
            }

            // The nested adapters are attached even when their lists are empty. Their click
            // handlers are empty, so this adapter reacts to no taps inside the nested lists. The
            // tag strings are passed as given.
            val hubLeakAdapter = HubLeaksAdapter(context, tempHubLeakList, object : HubLeaksAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                }
            }, "Leak")
            viewHolder.hubLeaksRecycleView?.adapter = hubLeakAdapter

            val hubLeakerAdapter = HubLeakersAdapter(context, tempHubLeakersList, object : HubLeakersAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                }
            })
            viewHolder.hubLeakersRecycleView?.adapter = hubLeakerAdapter

            val hubPromotionAdapter = HubPromotionAdapter(context, tempHubPromotionList, object : HubPromotionAdapter.BtnClickListener {
                override fun onBtnClick(position: Int) {
                }
            }, "Promo")
            viewHolder.hubPromotionRecycleView?.adapter = hubPromotionAdapter


            // Image loading has its own catch-all, so any exception thrown while starting the load
            // does not stop the text and click binding that follows.
            try {
                // A null or zero-length hubImage, such as "", takes the else branch and loads the
                // placeholder drawable itself.
                if (hubsList[position].hubImage != null && hubsList[position].hubImage!!.length > 0) {
                    Glide.with(context)
                            .asBitmap()
                            .load(hubsList[position].hubImage)
                            .placeholder(R.drawable.ic_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(object : RequestListener<Bitmap> {
                                // Returning false lets Glide carry on with its default failure
                                // handling on the target.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    return false
                                }

                                // Returning false lets Glide set the loaded bitmap on the
                                // RoundedImageView as usual.
                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    return false
                                }
                            })
                            .into(viewHolder.hubRoundedImageView!!)
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.ic_placeholder)
                            .placeholder(R.drawable.ic_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    return false
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    return false
                                }
                            })
                            .into(viewHolder.hubRoundedImageView!!)
                }
            } catch (e: NullPointerException) {
            } catch (e: Exception) {
            }

            // The count fields are assigned straight to text, so they are shown exactly as the
            // model holds them, with no formatting.
            viewHolder.hubNameTextView?.text = hubsList[position].hubName
            viewHolder.hubLocationTextView?.text = hubsList[position].placeName
            viewHolder.promoCountTextView?.text = hubsList[position].promotionCount
            viewHolder.leakCountTextView?.text = hubsList[position].leakCount
            viewHolder.leakerCountTextView?.text = hubsList[position].leakerCount

            // The click handler captures the position of this bind, and the hub id it reads is the
            // one at that index when the tap happens.
            viewHolder.hubDetailsLinearLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The hub id reaches the next screen only through shared preferences, not
                    // Intent extras. It is written under SHARE_HUB_DETAILS_DATA and HUB_ID before
                    // the activity starts.
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA,
                            Constant.HUB_ID, hubsList[position].hubId)

                    // The activity is started from the adapter's context, which is an Activity, so
                    // no new-task flag is set.
                    context.startActivity(Intent(context, HubDetailsActivity::class.java))
                }
            })
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
