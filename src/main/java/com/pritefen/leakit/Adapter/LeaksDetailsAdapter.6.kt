/*
 * Feeds a RecyclerView from a shared, nullable list of LeaksData entries: each non-null entry
 * becomes a comment row and each null entry becomes a footer row built from the loading layout.
 * Callers either swap in a whole list through add(MutableList) or append entries through
 * add(LeaksData) and addAll, and each path sends the matching change notification. RecyclerView
 * then asks getItemCount and getItemViewType, inflates one holder per view type in
 * onCreateViewHolder, and onBindViewHolder routes comment rows to onBindTheItemViewHolder, which
 * fills the holder's views from the entry's reply fields. Appending single entries needs a list to
 * have been set first.
 */
package com.pritefen.leakit.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView
import me.relex.circleindicator.CircleIndicator

class LeaksDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG = LeaksDetailsAdapter::class.java.simpleName
    val prefManager = PrefManager()

    /**
     * Returns 0 while no list has been set, so RecyclerView can lay out before add(MutableList) is
     * called; footer placeholders count as rows because they are null entries in the same list.
     */
    override fun getItemCount(): Int {
        return if (mCommentList == null) 0 else mCommentList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to VIEW_TYPE_LOADING and any non-null entry maps to VIEW_TYPE_ITEM.
        // VIEW_TYPE_HEADER is never returned here, so the header branches run only if this mapping
        // changes.
        return if (mCommentList!!.get(position) == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    /*
    public most important methods how the userposts added and cmtList added
     */
    fun add(cmtList: MutableList<LeaksData>?) {
        // Keeps the caller's list reference itself, so later changes the caller makes to that list
        // show up here, but RecyclerView learns of them only through another notify call.
        mCommentList = cmtList
        // A full refresh is used because the whole backing list may differ; passing null empties
        // the adapter, since getItemCount then returns 0.
        notifyDataSetChanged()
    }

    fun add(comment: LeaksData?) {
        // Throws if no list has been set yet, so add(MutableList) must come first; a null argument
        // is accepted and appends a footer row.
        mCommentList!!.add(comment)
        // The new entry is last, so with three rows before the call the size becomes four and
        // position 3 is reported as inserted.
        notifyItemInserted(mCommentList!!.size - 1)
    }

    fun addAll(cmtList: List<LeaksData?>?) {
        // Each entry goes through add(LeaksData), so one insert notification is sent per entry; a
        // null argument list throws before anything is added.
        for (cmt in cmtList!!) {
            add(cmt)
        }

        // After the batch is appended, isLoadingAdded is left false whatever it was before.
        if (isLoadingAdded) isLoadingAdded = false
    }

    /*
    @method which called when layout is inflate
     */
    override public fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            VIEW_TYPE_HEADER -> {
                // Inflating with attachToRoot false lets RecyclerView attach the row itself while
                // parent still supplies the layout params.
                val viewHeaderItem = inflater.inflate(R.layout.header_leaks,
                        parent, false)
                viewHolder = TopVH(viewHeaderItem)
            }

            VIEW_TYPE_ITEM -> {
                val viewItem = inflater.inflate(R.layout.layout_comment_item, parent, false)
                viewHolder = ItemVH(viewItem)
            }

            VIEW_TYPE_LOADING -> {
                val viewLoading: View =
                    inflater.inflate(R.layout.list_item_footer, parent, false)
                viewHolder = LoadingVH(viewLoading)
            }
        }
        // The holder stays null for any view type other than the three handled above, and the !!
        // then throws instead of returning null to RecyclerView.
        return viewHolder!!
    }

    override  fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is derived again from the position; loading rows match neither branch, so the
        // footer shows only what its layout defines.
        when (getItemViewType(position)) {
            VIEW_TYPE_HEADER -> onBindHeaderViewHolder(holder, position)
            VIEW_TYPE_ITEM -> onBindTheItemViewHolder(holder, position)
        }
    }

    /*
    @time to set data to widgets from our comment data layer
     */
    public fun onBindTheItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val TAG = "onBindTheItemViewHolder "
        // A null entry is a footer row, so binding returns without touching the holder.
        val commentData = mCommentList!!.get(position) ?: return
        // The cast relies on onCreateViewHolder having built an ItemVH for this position; any
        // other holder type makes it throw ClassCastException.
        val itemHolder = holder as ItemVH?
        val gson = Gson()
        // Setting visibility in both branches matters because holders are recycled: without the
        // GONE branch, a row with no reply text could keep showing the message and visibility of
        // the entry it displayed before.
        if (commentData.pub_reply_msg == null) {
            itemHolder!!.cmtMsgTextView!!.visibility = View.GONE
        } else {
            itemHolder!!.cmtMsgTextView!!.visibility = View.VISIBLE
            itemHolder.cmtMsgTextView!!.setText(commentData.pub_reply_msg)
        }
        itemHolder.commenterNameTextView!!.setText(commentData.pub_reply_username)
        // The raw pub_reply_created_on value goes through Methods.dateConverter before it is
        // shown.
        itemHolder.timeTextView!!.setText(Methods.dateConverter(commentData.pub_reply_created_on))
    }

    /*
    @method here set the data to top layout view like caption
     */
    public fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val TAG = "onBindHeaderViewHolder "
        val leaksData = mCommentList!!.get(position) ?: return
        val gson = Gson()
    }

    // Plain view holder that ignores clicks and long clicks
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        override fun onClick(view: View) {
        }

        override fun onLongClick(view: View): Boolean {
            return false
        }
    }

    /* VIEW Holders @constructor
    Header view
    Item view
    loading view
     */
    protected inner class TopVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        //@via Top Header View
        var leakerSimpleDraweeView: SimpleDraweeView?
        var userSimpleDraweeView: SimpleDraweeView? = null
        var leaksTitleTextView: TextView?
        var leaksHashTagTextView: TextView?
        var likeTextView: TextView?
        var likeSendTextView: TextView? = null
        var leakerNameTextView: TextView?
        var distanceTextView: TextView?
        var shareTextView: TextView?
        var leaksLongDescTextView: TextView?
        var leaksDateTextView: TextView?
        var noOfCmtTextView: TextView?
        var anchorTextView: TextView? = null
        var leaksImageView: ImageView?
        var addPublicCommentEditText: EditText?
        var submitCmtImageView: ImageView?
        var leaksBlankImageView: ImageView?
        var likeImageView: ImageView?
        var imageView: ImageView?
        var videoImageView:ImageView?
        var likeParentImageView: ImageView? = null
        var anchorImageView: ImageView? = null
        var videoRelativeLayout: RelativeLayout?
        var videoView: VideoView?
        var videoProgressBar: ProgressBar?
        var reportRelativeLayout: RelativeLayout?
        var postProgressBar: ProgressBar?
        var viewFlipper: ViewFlipper? = null
        var indicator: CircleIndicator? = null
        var leakImageView: ImageView? = null
        var categoryImgCircleImageView: CircleImageView? = null
        var medicalImgCircleImageView: CircleImageView? = null
        var hubCatImgCircleImageView: CircleImageView? = null
        var viewPager: ViewPager? = null
        var locCircleImageView: ImageView? = null

        /**
         * Fields given = null in their declarations are not looked up here. findViewById returns
         * null when an id is missing from the header layout, so every looked-up field stays
         * nullable and a missing id surfaces only when the field is used.
         */
        init {
            // The !! throws if the holder is built with a null view, before any lookup runs.
            leaksTitleTextView = itemView!!.findViewById(R.id.leaksTitleTextView)
            leakerSimpleDraweeView = itemView.findViewById<SimpleDraweeView?>(R.id.leakerSimpleDraweeView)
            leaksHashTagTextView = itemView.findViewById(R.id.leaksHashTagTextView)
            likeTextView = itemView.findViewById(R.id.likeTextView)
            leakerNameTextView = itemView.findViewById(R.id.leakerNameTextView)
            distanceTextView = itemView.findViewById(R.id.distanceTextView)
            shareTextView = itemView.findViewById(R.id.shareTextView)
            leaksLongDescTextView = itemView.findViewById(R.id.leaksLongDescTextView)
            leaksDateTextView = itemView.findViewById(R.id.leaksDateTextView)
            noOfCmtTextView = itemView.findViewById(R.id.noOfCmtTextView)
            leaksImageView = itemView.findViewById<ImageView?>(R.id.leaksImageView)
            addPublicCommentEditText = itemView.findViewById(R.id.addPublicCommentEditText)
            submitCmtImageView = itemView.findViewById(R.id.submitCmtImageView)
            leaksBlankImageView = itemView.findViewById(R.id.leaksBlankImageView)
            reportRelativeLayout = itemView.findViewById(R.id.reportRelativeLayout)
            likeImageView = itemView.findViewById(R.id.likeImageView)
            imageView = itemView.findViewById(R.id.imageView)
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout)
            videoView = itemView.findViewById<VideoView?>(R.id.videoView)
            videoProgressBar = itemView.findViewById<ProgressBar?>(R.id.videoProgressBar)
            postProgressBar = itemView.findViewById(R.id.postProgressBar)
            videoImageView = itemView.findViewById<ImageView>(R.id.videoImageView)

        }
    }

    protected inner class ItemVH(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener, View.OnLongClickListener {
        //@via comment item layout
        var cmtMsgTextView: TextView?
        var commenterNameTextView: TextView?
        var timeTextView: TextView?
        var cmtLikeTextView: TextView?
        var cmtShareTextView: TextView?
        var cmtLeakerSimpleDraweeView: SimpleDraweeView?
        var cmtLikeLinearLayout: LinearLayout?
        var cmtClickLinearLayout: LinearLayout?
        var likeImageView: ImageView?


        init {
            // Each lookup is cast with as to a non-null type, so a layout lacking any of these ids
            // fails here, when the holder is built, rather than later at bind time.
            cmtMsgTextView = itemView.findViewById<View>(R.id.cmtMsgTextView) as TextView
            commenterNameTextView = itemView.findViewById<View>(R.id.commenterNameTextView) as TextView
            timeTextView = itemView.findViewById<View>(R.id.timeTextView) as TextView
            cmtLikeTextView = itemView.findViewById<View>(R.id.cmtLikeTextView) as TextView
            cmtShareTextView = itemView.findViewById<View>(R.id.cmtShareTextView) as TextView
            cmtLeakerSimpleDraweeView = itemView.findViewById<View>(R.id.cmtLeakerSimpleDraweeView) as SimpleDraweeView
            cmtLikeLinearLayout = itemView.findViewById<View>(R.id.cmtLikeLinearLayout) as LinearLayout
            // This field is filled from the clickLinearLayout id, not a cmt-prefixed one, so the
            // layout must define that exact id.
            cmtClickLinearLayout = itemView.findViewById<View>(R.id.clickLinearLayout) as LinearLayout
            // This likeImageView belongs to the comment row and is separate from the field of the
            // same name in TopVH.
            likeImageView = itemView.findViewById<View>(R.id.likeImageView) as ImageView
        }

        override fun onClick(view: View) {
        }

        override fun onLongClick(view: View): Boolean {
            return false
        }
    }


    /*
    @constructor to load the footer loading view
     */
    protected inner class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        //@view advised to set it from our recyclerView xml
        private val mProgressBar: ProgressBar
        private val mRetryBtn: ImageButton
        private val mErrorTxt: TextView
        private val mErrorLayout: LinearLayout
        private val noPostLinearLayout: LinearLayout
        private val noItemTextView: TextView

        init {
            // Unlike the item holder, these references are private vals assigned once, so they can
            // only be reached from inside this holder.
            mProgressBar = itemView.findViewById<View>(R.id.loadmore_progress) as ProgressBar
            mRetryBtn = itemView.findViewById<View>(R.id.loadmore_retry) as ImageButton
            mErrorTxt = itemView.findViewById<View>(R.id.loadmore_errortxt) as TextView
            mErrorLayout = itemView.findViewById<View>(R.id.loadmore_errorlayout) as LinearLayout
            noPostLinearLayout = itemView.findViewById<View>(R.id.noPostLinearLayout) as LinearLayout
            noItemTextView = itemView.findViewById<View>(R.id.noItemTextView) as TextView
            // The holder registers itself for both the retry button and the error layout, so
            // clicks on either reach onClick, where the clicked view's id is read to tell them
            // apart.
            mRetryBtn.setOnClickListener(this)
            mErrorLayout.setOnClickListener(this)
        }

        override public fun onClick(view: View) {
            val itemId = view.id
        }
    }

    /*
    @listener for button clicks with the position and type
     */
    interface BtnClickListener {
        /**
         * Reports a click with the row position and a type string that the implementer receives as
         * given.
         */
        fun onBtnClick(position: Int, type: String)
    }

    companion object {
        /**
         * Kept in the companion object, so one listener is shared by every adapter instance and
         * stays set after any single adapter is discarded.
         */
        var mClickListener: BtnClickListener? = null
    }
}
