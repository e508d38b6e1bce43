package com.pritefen.leakit.Adapter

import android.app.Activity
import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R

class LeaksDetailsAdapter(val context: Activity, val postFAB: FloatingActionButton,
                          val leakFilesStatus: String, val btnlistener:BtnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view-type codes compared in onCreateViewHolder. Each value must stay distinct.
     */
    private val ITEM = 0
    private val LOADING = 1
    private val TOP = 2
    private var isLoadingAdded = false
    private var parentPostFeedArrayList = ArrayList<PostDetailsModel>()
    private var userProfilePic: String = ""
    private var accessToken: String? = null
    var mProgressDialog: ProgressDialog? = null
    
    private var isImageFitToScreen: Boolean = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewholder: RecyclerView.ViewHolder?
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == TOP) {
            val viewTop = LayoutInflater.from(parent.context).inflate(R.layout.leaks_details_top_adapter, parent, false)
            // Creating a TOP holder stores this adapter's listener in the companion field, which
            // is shared by every instance. The most recently created TOP holder decides which
            // listener receives the clicks.
            mClickListener= btnlistener
            viewholder = TopVH(viewTop)
        } else if (viewType == ITEM) {
            val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.leaks_details_adapter, parent, false)
            viewholder = ItemVH(viewItem)
        } else if (viewType == LOADING) {
            val viewLoading = inflater.inflate(R.layout.leaks_details_bottom_adapter, parent, false)
            viewholder = LoadingVH(viewLoading)
        }else{
            viewholder=null
        }

        // Any view type other than TOP, ITEM or LOADING leaves the holder null, so this throws a
        // NullPointerException instead of returning.
        return viewholder!!
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        override fun onClick(view: View) {
        }

        /**
         * Returning false leaves the long press unconsumed.
         */
        override fun onLongClick(view: View): Boolean {
            return false
        }
    }

    interface BtnClickListener{
        fun onBtnClick(position:Int, type:String)
    }

    companion object {
         /**
          * This is shared across all adapters and is only set once a TOP holder is created. Until
          * then it stays null.
          */
         var mClickListener: BtnClickListener? = null
    }
}
