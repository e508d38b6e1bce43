/*
 * Binds LocationModel entries into rows with a title, a description and two circular images, and
 * opens a details screen for the tapped row. The type string picks the path: "L" rows take the
 * main image from member and the small one from owner, while "H" rows take the main image from
 * image and use a fixed small one. A tap stores the row's id in shared preferences under a key
 * chosen by type, then starts the matching activity. Creating a holder also copies the
 * constructor's listener into a companion field that all instances share.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LocationModel
import com.pritefen.leakit.R

class ClusterListAdapter(
    var context: Activity, val leaksList: List<LocationModel>,
    val btnlistener: BtnClickListener
) :
    RecyclerView.Adapter<ClusterListAdapter.ViewHolder>() {

    private var accessToken: String? = null

    interface BtnClickListener {
        fun onBtnClick(position: Int)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClusterListAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cluster_list_adapter, null)
        // Because mClickListener lives in the companion object, with several adapters it holds the
        // listener of whichever instance created a holder most recently.
        mClickListener = btnlistener
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        // The row count follows leaksList directly. The adapter keeps the list reference it was
        // given, so later changes show only once RecyclerView is notified.
        return leaksList.size
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context, Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )


        viewHolder.leakTitleTextView?.text = leaksList[position].titlet
        // Type matching ignores case, so "l" counts as "L". Any type other than "L", including
        // "H", takes userImg as its description.
        if (leaksList[position].type.equals("L", ignoreCase = true)) {
            viewHolder.leakDescTextView?.text = leaksList[position].admin
        } else {
            viewHolder.leakDescTextView?.text = leaksList[position].userImg
        }

        // Rows whose type is neither "L" nor "H" (case ignored) skip all image handling below.
        if (leaksList[position].type.equals("L", ignoreCase = true)) {
            // A null or empty member falls to the else branch, which shows a fixed fallback image.
            // In both cases the image container is made visible, not hidden.
            if (leaksList[position].member != null && leaksList[position].member.length > 0) {

                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE

                // An exception while parsing or loading the URI is caught and dropped, which
                // leaves the main image unchanged and lets binding go on.
                try {
                    if (leaksList[position].member != null && leaksList[position].member.length > 0) {

                        val uri = Uri.parse(leaksList[position].member)
                        viewHolder.simpleDraweeView?.setImageURI(uri)
                        val color = context.resources.getColor(R.color.colorPrimaryDark)
                        // Round-as-circle is set on top of the 5-pixel corner radius, so the image
                        // is drawn as a circle with a 2-pixel border in colorPrimaryDark.
                        val params = RoundingParams.fromCornersRadius(5f)
                        params.setBorder(color, 2.0f)
                        params.setRoundAsCircle(true)
                        viewHolder.simpleDraweeView?.hierarchy?.roundingParams = params
                    }
                } catch (e: Exception) {

                }


            } else {
                // The fallback URI uses the android.resource scheme with this app's package name,
                // so it points into the app's own resources.
                viewHolder.simpleDraweeView?.setImageURI(
                    Uri.parse(
                        "android.resource://" + context.packageName
                                + "/2131231052"
                    )
                )
                val color = context.resources.getColor(R.color.colorPrimaryDark)
                val params = RoundingParams.fromCornersRadius(5f)
                params.setBorder(color, 2.0f)
                params.setRoundAsCircle(true)
                viewHolder.simpleDraweeView?.hierarchy?.roundingParams = params

                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE


            }


            // With a null or empty owner the small image is not touched in this bind.
            if (leaksList[position].owner != null && leaksList[position].owner.length > 0) {


                val uri = Uri.parse(leaksList[position].owner)
                viewHolder.catSimpleDraweeView?.setImageURI(uri)
                val color = context.resources.getColor(R.color.colorPrimaryDark)
                val params = RoundingParams.fromCornersRadius(5f)
                params.setBorder(color, 2.0f)
                params.setRoundAsCircle(true)
                viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = params


            }

        } else if (leaksList[position].type.equals("H", ignoreCase = true)) {

            // For "H" rows the main image is loaded without setting rounding params, unlike the
            // "L" branch.
            if (leaksList[position].image != null && leaksList[position].image.length > 0) {

                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE

                try {
                    if (leaksList[position].image != null && leaksList[position].image.length > 0) {

                        val uri = Uri.parse(leaksList[position].image)
                        viewHolder.simpleDraweeView?.setImageURI(uri)


                    }
                } catch (e: Exception) {

                }


            } else {
                viewHolder.simpleDraweeView?.setImageURI(
                    Uri.parse(
                        "android.resource://" + context.packageName
                                + "/2131231052"
                    )
                )
                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE


            }


            // Every "H" row shows the same fixed small image, rounded and bordered the same way as
            // in the "L" case.
            viewHolder.catSimpleDraweeView?.setImageURI(
                Uri.parse(
                    "android.resource://" + context.packageName
                            + "/2131231030"
                )
            )
            val color = context.resources.getColor(R.color.colorPrimaryDark)
            val params = RoundingParams.fromCornersRadius(5f)
            params.setBorder(color, 2.0f)
            params.setRoundAsCircle(true)
            viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = params


        }


        // The handler reads leaksList at the bind-time position. The id goes through shared
        // preferences rather than intent extras and is written before the activity starts. Types
        // other than "H" and "L" do nothing on click.
        viewHolder.leaksLinearLayout?.setOnClickListener {

            if (leaksList[position].type.equals("H", ignoreCase = true)) {
                SharedPreferenceHelper.addStringInSharedPreference(
                    context,
                    Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, leaksList[position].id
                )
                context.startActivity(Intent(context, HubDetailsActivity::class.java))
            } else if (leaksList[position].type.equals("L", ignoreCase = true)) {
                SharedPreferenceHelper.addStringInSharedPreference(
                    context,
                    Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id
                )
                context.startActivity(Intent(context, LeaksDetailsActivity::class.java))
            }


        }

    }


    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var catSimpleDraweeView: SimpleDraweeView? = null
        var leakTitleTextView: TextView? = null
        var leakersNameTextView: TextView? = null
        var leakDateTextView: TextView? = null
        var leakDescTextView: TextView? = null
        var leaksLinearLayout: LinearLayout? = null

        var postImageRelativeLayout: RelativeLayout? = null
        var anchorsImageView: ImageView? = null
        var editImageView: ImageView? = null
        var likeImageView: ImageView? = null
        var deleteImageView: ImageView? = null
        var simpleDraweeView: SimpleDraweeView? = null

        /**
         * Every id must be present in cluster_list_adapter with the view type cast here. A missing
         * id or a different type makes the cast throw when the holder is built.
         */
        init {

            this.catSimpleDraweeView = itemLayoutView.findViewById<View>(R.id.catSimpleDraweeView) as SimpleDraweeView
            this.leakTitleTextView = itemLayoutView.findViewById<View>(R.id.leakTitleTextView) as TextView
            this.leakersNameTextView = itemLayoutView.findViewById<View>(R.id.leakersNameTextView) as TextView
            this.leakDateTextView = itemLayoutView.findViewById<View>(R.id.leakDateTextView) as TextView
            this.leakDescTextView = itemLayoutView.findViewById<View>(R.id.leakDescTextView) as TextView
            this.leaksLinearLayout = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
            this.postImageRelativeLayout =
                itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout
            this.anchorsImageView = itemLayoutView.findViewById<View>(R.id.anchorsImageView) as ImageView
            this.editImageView = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
            this.likeImageView = itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView
            this.deleteImageView = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
            this.simpleDraweeView = itemLayoutView.findViewById<View>(R.id.simpleDraweeView) as SimpleDraweeView
        }

    }


    companion object {

        var mClickListener: BtnClickListener? = null


    }


}
