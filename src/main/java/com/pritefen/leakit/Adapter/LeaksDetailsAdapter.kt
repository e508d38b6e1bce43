/*
 * Feeds a RecyclerView that shows one post and its comments. Entry 0 is the post, later entries
 * are comments, and a placeholder entry at the end can stand for a loading footer. Binding reads
 * the login token and picture from shared preferences, fills views from PostDetailsModel items,
 * and wires clicks that open activities, show dialogs or start Retrofit calls. The reply callbacks
 * parse a JSON object with a "status" field. The like, comment-like and anchor replies write new
 * values back into the same list the adapter displays and then refresh views or the whole adapter.
 * One lazily built progress dialog is shared by the comment, report and error paths.
 */
package com.pritefen.leakit.Adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pritefen.leakit.Activity.EditLeakActivity
import com.pritefen.leakit.Activity.FullScreenVideoActivity
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.ProfileActivity
import com.pritefen.leakit.Activity.ShareLeakActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import me.relex.circleindicator.CircleIndicator
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context must be an Activity because the adapter shows dialogs on its window, reads its
 * layoutInflater and isFinishing, and finishes it after a comment is sent. leakFilesStatus picks
 * the media layout of the post row: "N" means no pager, and "C" skips the first visibility setup.
 * btnlistener is copied into the shared companion field when the post row's holder is built.
 */
class LeaksDetailsAdapter(val context: Activity, val postFAB: FloatingActionButton,
                          val leakFilesStatus: String, val btnlistener:BtnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The three values must stay distinct.
     */
    private val ITEM = 0
    private val LOADING = 1
    private val TOP = 2
    /**
     * True while the last list entry is the placeholder added by addLoadingFooter. getItemViewType
     * reads it to report that entry as LOADING rather than ITEM.
     */
    private var isLoadingAdded = false
    /**
     * Backing list for every row: index 0 is the post shown by TopVH, later indexes are comments,
     * and the footer placeholder, when present, is last. Callbacks change these models in place,
     * so the values they write only reach the screen through this same list object.
     */
    private var parentPostFeedArrayList = ArrayList<PostDetailsModel>()
    /**
     * Reloaded from shared preferences on every bind of the post row and shown as the avatar
     * beside the comment box. An empty value falls back to the packaged default image.
     */
    private var userProfilePic: String = ""
    /**
     * Set on each bind of the post row and read later by click handlers, including those in
     * comment rows. Comment-row actions therefore send whatever token the last post-row bind
     * loaded.
     */
    private var accessToken: String? = null
    /**
     * Built by showProgressDialog on first use and reused afterwards. hideProgressDialog does
     * nothing while it is null or not showing, so reply paths that never showed it can still call
     * hide without effect.
     */
    var mProgressDialog: ProgressDialog? = null
    
    private var isImageFitToScreen: Boolean = true
    /**
     * Inflates one of three layouts by view type. Any other type leaves the holder null, and the
     * !! then throws NullPointerException. Building the post holder also stores btnlistener in the
     * companion field, so that field is only set once a TOP row has been created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewholder: RecyclerView.ViewHolder?
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == TOP) {
            val viewTop = LayoutInflater.from(parent.context).inflate(R.layout.leaks_details_top_adapter, parent, false)
            // The companion field is shared by every instance of this adapter, so the listener of
            // the adapter that most recently built a TOP holder is the one kept.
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

        return viewholder!!
    }

    /**
     * Replaces a dd/MM/yy string with Today or Yesterday when it matches the current or previous
     * day, ignoring case. Any other value, including null, is returned unchanged. Example: if the
     * input equals the string today's date formats to, the result is Today; one day earlier gives
     * Yesterday.
     */
    private fun  formatedDate(string:String?): String? {

        var dateStr = string

        // Today and yesterday are both formatted in the device's default zone with the dd/MM/yy
        // pattern the caller uses, so the string comparisons line up.
        val sdf = SimpleDateFormat("dd/MM/yy")

        var  currentDate = sdf.format(Date())

        val yesterday= LocalDateTime.now().minusDays(1)

        val pformatter = DateTimeFormatter.ofPattern("dd/MM/yy")
        val pyesterdayDate = pformatter.format(yesterday)


        // Kotlin's String?.equals with ignoreCase accepts a null receiver and returns false, so a
        // null input skips both branches.
        if (dateStr.equals(currentDate,true)){
             dateStr= "Today"

        }else{

            if (dateStr.equals(pyesterdayDate.toString(),true))
            {
                dateStr = "Yesterday"

            }
        }

        return dateStr
    }

    //below method is used to populate data in recyclerview
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        //get current item type using getItemViewType() method
        when (getItemViewType(position)) {
            // Binds the post row. Each model field is read again from the list at every access, so
            // values changed by callbacks appear after the next bind. Because holders are
            // recycled, later binds overwrite whatever an earlier bind set only where a branch
            // assigns a value.
            TOP -> {
                //here inflate data fetched from server into top row
                (holder as TopVH).apply {

                    // The token and the signed-in user's picture are reloaded on every bind. Click
                    // handlers wired below read these adapter fields at tap time, not the values
                    // from this moment.
                    accessToken= SharedPreferenceHelper.getStringFromSharedPrefernce(context!!,Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
                    userProfilePic=SharedPreferenceHelper.getStringFromSharedPrefernce(context!!,
                        Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_PIC!!)

                    // Name and distance are shown as stored strings. A null value clears the text.
                    leakerNameTextView?.text=parentPostFeedArrayList?.get(position)?.leakersName
                    distanceTextView?.text=parentPostFeedArrayList?.get(position)?.distance

                    //check if category image is of medical or not

                    if(parentPostFeedArrayList?.get(position)?.categoryImage != null && parentPostFeedArrayList?.get(position)?.categoryImage!!.length>0 && parentPostFeedArrayList?.get(position)?.categoryImage!!.contains("medical", ignoreCase = true)){

                        //here check category image is of medical type and set medical category image

                        medicalImgCircleImageView?.visibility = View.VISIBLE
                        // A categoryImage containing "medical" in any case shows the built-in
                        // medical icon and skips the Glide load.
                        categoryImgCircleImageView?.visibility = View.GONE


                    }else{

                        //if category image is not null then set category image
                        if (parentPostFeedArrayList?.get(position)?.categoryImage != null && parentPostFeedArrayList?.get(position)?.categoryImage!!.length > 0) {
                            //here use Glide library to set category image into view
                            Glide.with(context!!).load(parentPostFeedArrayList?.get(position)?.categoryImage).into(
                                categoryImgCircleImageView!!
                            )

                            // Glide loads the category image asynchronously into the circle view.
                            // When categoryImage is null or empty, neither branch runs, and both
                            // icons keep the visibility the layout or a previous bind left.
                            medicalImgCircleImageView?.visibility = View.GONE
                            categoryImgCircleImageView?.visibility = View.VISIBLE
                        }
                    }


                    //below line check leakType is hub or not

                    if (parentPostFeedArrayList?.get(position)?.leakType != null && parentPostFeedArrayList?.get(position)?.leakType!!.length>0 && parentPostFeedArrayList?.get(position)?.leakType.equals("H",true)){
                        // The hub marker shows only for a leakType of H in either case. A null or
                        // empty type takes the else branch and hides it.
                        hubCatImgCircleImageView?.visibility=View.VISIBLE
                    }else{
                        //if leakType is not hub then hide it
                        hubCatImgCircleImageView?.visibility=View.GONE
                    }


                    if (parentPostFeedArrayList?.get(position)?.tagList!=null) {
                        // Example: a tagList of #rain and #flood becomes " #rain #flood", leading
                        // space included. A null tagList leaves the text view with its previous
                        // content.
                        var sb = StringBuilder()

                        for (ele in parentPostFeedArrayList?.get(position)?.tagList!!) {
                            sb.append(" $ele")
                        }

                        val tags = sb.toString()

                        //here set the tags, each prefixed with a space, into view

                        leaksHashTagTextView?.text =tags
                    }

                    //if anchorStatus is true then set un-anchor image else set anchor image

                    if (parentPostFeedArrayList?.get(position)?.anchorStatus.equals("true",true)){

                        //here set un-anchor image and text
                        anchorImageView?.setImageResource(R.drawable.ic_unanchors)
                        // The un-anchor icon and label are used only when anchorStatus equals
                        // "true", ignoring case. Any other value, null included, shows the anchor
                        // icon and label.
                        anchorTextView?.text=context.getString(R.string.unachorStr)

                    }else{

                        //here set anchor image and text
                        anchorImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                        anchorTextView?.text=context.getString(R.string.anchorStr)

                    }

                    //onclick show alert message
                    anchorParentLinearLayout?.setOnClickListener(object : View.OnClickListener{
                        // The handler looks up the model again at tap time, so it sees
                        // anchorStatus as changed by createAnchors or unAnchor after this bind.
                        // Own leaks only get an information dialog. A status of false in any case
                        // opens the name dialog, and anything else asks the user to confirm
                        // un-anchoring.
                        override fun onClick(v: View?) {

                            //if the leak is the user's own then show can't anchor message else show anchor or un-anchor alert


                            if (parentPostFeedArrayList?.get(position)?.ownLeak.equals("true",true)){

                                // The Okay and Cancel labels are literal strings here, while the
                                // other dialogs use string resources.
                                alertDialogBox(context.getString(R.string.cantAnchorStr),"Okay","Cancel")
                            }else{
                                //if anchorStatus is set false or unAnchor than alert anchorsAlertDialogBox else unAnchor alert box appear
                                if(parentPostFeedArrayList?.get(position)?.anchorStatus.equals("false",true)) {

                                    //here set alert box of anchors
                                    anchorsAlertDialogBox(anchorImageView!!,parentPostFeedArrayList)
                                }else{

                                    //here set alert box of unanchors
                                    alertDialogBoxMessage(context.getString(R.string.unanchorAlertMsgStr),context.getString(
                                        R.string.yesStr),context.getString(R.string.noStr),accessToken,parentPostFeedArrayList?.get(position)?.postId,
                                        parentPostFeedArrayList?.get(position)?.postId!!,position, anchorImageView,parentPostFeedArrayList!!)
                                }
                            }
                        }
                    })

                    //here set click listener in leak location
                    locCircleImageView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                        }
                    })

                    //if status is true than set un-likes image else set likes image

                    if (parentPostFeedArrayList?.get(position)?.likeStatus.equals("true",true)){

                        //here set unlike image

                        likeParentImageView?.setImageResource(R.drawable.ic_unlike)

                    }else{

                        //here set likes image

                        likeParentImageView?.setImageResource(R.drawable.ic_likes_blue)

                    }

                    //here set comment count,share count,like count in text view
                    noOfCmtTextView?.text="${parentPostFeedArrayList?.get(position)?.commentsCount} comment"
                    // Counts are shown as the model's raw strings followed by a label. A null
                    // count prints as the word null.
                    shareTextView?.text="${parentPostFeedArrayList?.get(position)?.shareCount} share"
                    likeTextView?.text="${parentPostFeedArrayList?.get(position)?.likeCount} likes"
                    leaksTitleTextView?.text=parentPostFeedArrayList?.get(position)?.title


                    // Leaker avatar: a non-empty URL is parsed and drawn by Fresco, rounded to a
                    // circle with a 3px border in colorPrimaryDark. Any exception during this
                    // setup is swallowed, and the view keeps its previous image.
                    if (parentPostFeedArrayList?.get(position)?.leakersProfilePicture != null && parentPostFeedArrayList?.get(
                            position
                        )?.leakersProfilePicture!!.length > 0) {
                        try {
                            //here fetch profile picture and set into view
                            val uri: Uri =
                                Uri.parse(parentPostFeedArrayList?.get(position)?.leakersProfilePicture)
                            leakerSimpleDraweeView?.setImageURI(uri)
                            val color = context.resources.getColor(R.color.colorPrimaryDark)
                            val params = RoundingParams.fromCornersRadius(5f)
                            params.setBorder(color, 3.0f)
                            params.roundAsCircle = true
                            leakerSimpleDraweeView?.hierarchy?.roundingParams = params

                        } catch (e: Exception) {
                        }
                    } else {
                        //here set default image (resource id of the default profile drawable)
                        val uri: Uri =
                            Uri.parse("android.resource://" + context.packageName + "/2131231052")
                        // With no picture, the default drawable is addressed through an
                        // android.resource URI built from the package name and a numeric resource
                        // id. It gets the same circular border.
                        leakerSimpleDraweeView?.setImageURI(uri)
                        val color = context.resources.getColor(R.color.colorPrimaryDark)
                        val params = RoundingParams.fromCornersRadius(5f)
                        params.setBorder(color, 3.0f)
                        params.roundAsCircle = true
                        leakerSimpleDraweeView?.hierarchy?.roundingParams = params

                    }

                        //here set click listener in leaker profile picture

                        leakerSimpleDraweeView?.setOnClickListener(object :View.OnClickListener{
                            // Own leaks open ProfileActivity. For other leakers, the name, picture
                            // and id are written to the LEAKERS_DETAILS_SHARE preferences with a
                            // follow status of false, and then LeakersDetailsActivity starts. The
                            // writes come first, so the values are stored by the time that screen
                            // opens.
                            override fun onClick(v: View?) {


                                //if the leak is the user's own then open profile screen else save leaker details in sharedPreference and open leaker details screen

                                if (parentPostFeedArrayList?.get(position)?.ownLeak.equals("true",true)){
                                   //below line navigate to Profile activity
                                    context.startActivity(Intent(context,ProfileActivity::class.java))
                                }else{

                                    //here save some value in sharedPreferences

                                    SharedPreferenceHelper.addStringInSharedPreference(context!!,Constant.LEAKERS_DETAILS_SHARE,Constant.LEAKER_NAME,parentPostFeedArrayList?.get(position)?.leakersName)
                                    SharedPreferenceHelper.addStringInSharedPreference(context!!,Constant.LEAKERS_DETAILS_SHARE,Constant.LEAKER_PIC,parentPostFeedArrayList?.get(position)?.leakersProfilePicture)
                                    SharedPreferenceHelper.addStringInSharedPreference(context!!,Constant.LEAKERS_DETAILS_SHARE,Constant.LEAKER_ID,parentPostFeedArrayList?.get(position)?.leakersId)
                                    SharedPreferenceHelper.addStringInSharedPreference(context!!,Constant.LEAKERS_DETAILS_SHARE,Constant.LEAKER_FOLLOW_STATUS,"false")

                                    // No extras are attached to this intent; the leaker is
                                    // identified only through the preference values written just
                                    // above.
                                    context.startActivity(Intent(context,LeakersDetailsActivity::class.java))

                                }
                            }
                        })

                    // Same fallback rule as the leaker avatar, applied to the signed-in user's own
                    // picture, but with no border set.
                    if (userProfilePic!=null && userProfilePic!!.length>0){

                        try {
                            //here fetch profile picture and set into view
                            val uri: Uri = Uri.parse(userProfilePic)
                            userSimpleDraweeView?.setImageURI(uri)
                            val color = context.resources.getColor(android.R.color.transparent)
                            val params = RoundingParams.fromCornersRadius(5f)
                            params.roundAsCircle = true
                            userSimpleDraweeView?.hierarchy?.roundingParams = params

                        } catch (e: Exception) {
                        }
                    } else {
                        //here set default image (resource id of the default profile drawable)
                        val uri: Uri =
                            Uri.parse("android.resource://" + context.packageName + "/2131231052")
                        userSimpleDraweeView?.setImageURI(uri)
                        val color = context.resources.getColor(android.R.color.transparent)
                        val params = RoundingParams.fromCornersRadius(5f)
                        params.roundAsCircle = true
                        userSimpleDraweeView?.hierarchy?.roundingParams = params

                    }

                    submitCmtImageView?.setOnClickListener(object : View.OnClickListener {
                        // The text is trimmed before the check, so input made only of spaces fails
                        // and puts an error on the field. Otherwise the progress dialog is shown
                        // before the request, so sendComment's reply or failure has something to
                        // hide.
                        override fun onClick(v: View?) {


                            if (addPublicCommentEditText?.text?.trim().toString().length > 0) {

                                //call a progress dialog
                                showProgressDialog()
                                // The trimmed text is sent, so spaces at either end of the comment
                                // are not stored.
                                sendComment(accessToken,parentPostFeedArrayList?.get(position)?.postId,addPublicCommentEditText?.text?.trim().toString())

                            } else {
                                addPublicCommentEditText?.error = context.getString(R.string.writeSomethingStr)
                            }
                        }
                    })

                    //here set click listener into like linear layout

                    likeParentLinearLayout?.setOnClickListener(object :View.OnClickListener{
                        // This comparison is case-sensitive: only the exact string false sends a
                        // like value of true. Any other value, including TRUE or null, sends
                        // false. The count, label and icon views are handed to sendLike so its
                        // reply can update them without waiting for a rebind.
                        override fun onClick(v: View?) {

                            //if likeStatus is false then like status send true else like status send false
                            if (parentPostFeedArrayList?.get(position)?.likeStatus.equals("false",false)){

                                //call sendLike()
                                sendLike(accessToken,parentPostFeedArrayList?.get(position)?.postId,"true",likeTextView,position,parentPostFeedArrayList,likeSendTextView!!,likeParentImageView!!)

                            }else{

                                //call sendLike()
                                sendLike(accessToken,parentPostFeedArrayList?.get(position)?.postId,"false",likeTextView,position,parentPostFeedArrayList,likeSendTextView!!,likeParentImageView!!)

                            }
                        }
                    })


                    // postName fills the long description, and createdAt is shown as stored,
                    // without the Today or Yesterday rewrite that comment rows get.
                    leaksLongDescTextView?.text=parentPostFeedArrayList?.get(position)?.postName
                    leaksDateTextView?.text=parentPostFeedArrayList?.get(position)?.createdAt

                    //below lines set click listener in share linear layout
                    shareParentLinearLayout?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The share screen receives the post id and both media URLs as the
                            // extras leakId, shareImg and shareVideo. Either media extra may be
                            // null or empty.
                            context.startActivity(Intent(context, ShareLeakActivity::class.java).putExtra("leakId", parentPostFeedArrayList?.get(position)?.postId)
                                .putExtra("shareImg", parentPostFeedArrayList?.get(position)?.postImage).putExtra("shareVideo", parentPostFeedArrayList?.get(position)?.postVideo))
                        }
                    })

                    //Report layout
                    reportRelativeLayout?.visibility=View.INVISIBLE
                    // Reporting always uses content type L with the post id, through the two-step
                    // dialog flow that starts in reportAlert.
                    reportRelativeLayout?.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {

                            //here call reportAlert method

                            reportAlert(accessToken,"L",parentPostFeedArrayList?.get(position)?.postId)
                        }
                    })


                    linearLayout?.let {
                        it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                            }
                        })
                    }

                    // Any leakFilesStatus other than C or N, compared ignoring case, shows the
                    // image view, the post container and its progress bar, and hides the video and
                    // plain image views. The pager section below then sets the final layout.
                    if (!leakFilesStatus.equals("C",true) && !leakFilesStatus.equals("N",true)){

                        leaksImageView?.visibility = View.VISIBLE
                        videoImageView?.visibility = View.GONE
                        imageView?.visibility = View.GONE
                        postLinearLayout?.visibility = View.VISIBLE
                        postProgressBar?.visibility = View.VISIBLE
                    }


                    // All !! accesses in the media section sit inside this try. A
                    // NullPointerException, for example from a null thumbnail when the matching
                    // URL is set, stops the setup for this row and is ignored.
                    try {
                        //if status is not N then fill the pager with image and video thumbnails
                        if (!leakFilesStatus.equals("N",true)) {

                            //here set link list and position list
                            val linkList : ArrayList<String> = ArrayList()
                            // linkList holds what each pager page displays, and positionList holds
                            // the matching entry at the same index. Example: with both an image
                            // and a video, page 0 gets thumbnailImage and postImage, and page 1
                            // gets thumbnailVideo in both lists.
                            val positionList : ArrayList<String> = ArrayList()


                            if (parentPostFeedArrayList?.get(position)?.postImage != null && parentPostFeedArrayList?.get(position)?.postImage!!.length > 0
                                && parentPostFeedArrayList?.get(position)?.postVideo != null && parentPostFeedArrayList?.get(
                                        position
                                )?.postVideo!!.length > 0
                            ) {
                                //add value in linkList and positionList
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailImage!!)
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailVideo!!)

                                // A missing thumbnail for a set URL makes the !! above throw
                                // before this line, leaving both lists partly filled when the
                                // catch ends the section.
                                positionList.add(parentPostFeedArrayList?.get(position)?.postImage!!)
                                positionList.add(parentPostFeedArrayList?.get(position)?.thumbnailVideo!!)

                            } else if (parentPostFeedArrayList?.get(position)?.postImage != null && parentPostFeedArrayList?.get(
                                    position
                                )?.postImage!!.length > 0
                            ) {

                                //add value in linkList and positionList
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailImage!!)
                                positionList.add(parentPostFeedArrayList?.get(position)?.postImage!!)

                            } else if (parentPostFeedArrayList?.get(position)?.postVideo != null && parentPostFeedArrayList?.get(
                                    position
                                )?.postVideo!!.length > 0
                            ) {

                                //add value in linkList and positionList
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailVideo!!)
                                positionList.add(parentPostFeedArrayList?.get(position)?.thumbnailVideo!!)

                            } else {
                                // With neither media URL set, both lists stay empty and the static
                                // image replaces the pager. The empty adapter is still attached
                                // below.
                                leakImageView?.visibility = View.VISIBLE
                                viewPager?.visibility = View.GONE
                            }

                            val imagesList = intArrayOf(
                                R.drawable.ic_leakit,
                                R.drawable.ic_test
                            )

                            // FullscreenPagerAdapter receives the two lists and calls back with
                            // the tapped page index. That index decides whether the video player
                            // or the image dialog opens.
                            val viewPagerAdapter = FullscreenPagerAdapter(
                                context!!,
                                linkList,
                                positionList,
                                object : FullscreenPagerAdapter.BtnClickListener {
                                    // Page 1 exists only when both media are present, and it is
                                    // always the video. On page 0, a non-empty postImage opens an
                                    // in-app full-screen dialog. Otherwise a non-empty postVideo
                                    // opens the video player, which covers the video-only case.
                                    override fun onBtnClick(pagePosition: Int) {

                                        //here set onclick listener
                                        if (pagePosition == 1) {


                                            context.startActivity(
                                                Intent(
                                                    context, FullScreenVideoActivity::class.java
                                                ).putExtra("uri", parentPostFeedArrayList?.get(position)?.postVideo)
                                            )

                                        } else if (pagePosition == 0 && parentPostFeedArrayList?.get(position)?.postImage!!.length > 0) {

                                            //here fetch builder
                                            val builder: Dialog =
                                                Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                                            // The full-screen dialog uses the fullscreen_fragment
                                            // layout. Only the Fresco view and the close button
                                            // are acted on here, and the close button dismisses
                                            // the dialog.
                                            builder.setContentView(R.layout.fullscreen_fragment)

                                            //here fetch element from view
                                            val image_uri: ImageView = builder.findViewById(R.id.imageView)
                                            val fresco_uri: SimpleDraweeView =
                                                builder.findViewById(R.id.user_image_view)
                                            val orImageView: ImageView = builder.findViewById(R.id.imageViewLoader)
                                            val progressBar: ProgressBar = builder.findViewById(R.id.itemPB)
                                            val cancelImageView: ImageView = builder.findViewById(R.id.closeImageView)
                                            //here set onclick listener
                                            cancelImageView.setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    builder.dismiss()
                                                }
                                            })

                                            try {

                                                // The full image is handed to Fresco by URI before
                                                // show. Any exception while parsing or showing
                                                // leaves the dialog unshown.
                                                fresco_uri.setImageURI(Uri.parse(parentPostFeedArrayList?.get(position)?.postImage))

                                                builder.show()
                                            } catch (e: java.lang.Exception) {
                                            }

                                        } else if (pagePosition == 0 && parentPostFeedArrayList?.get(position)?.postVideo!!.length > 0) {

                                            context.startActivity(
                                                Intent(
                                                    context,
                                                    FullScreenVideoActivity::class.java
                                                ).putExtra("uri", parentPostFeedArrayList?.get(position)?.postVideo)
                                            )

                                        }
                                    }
                                })

                            // Each bind creates and attaches a new pager adapter, so a recycled
                            // row never keeps the pages of an earlier post.
                            viewPager?.adapter = viewPagerAdapter

                            // The indicator is tied to the pager and registered as an observer of
                            // the pager adapter, so its dots follow the page count. It is visible
                            // only when both media are present, which is exactly the two-page
                            // case.
                            if (parentPostFeedArrayList?.get(position)?.postImage!=null && parentPostFeedArrayList?.get(position)?.postImage!!.length>0 && parentPostFeedArrayList?.get(position)?.postVideo!=null && parentPostFeedArrayList?.get(position)?.postVideo!!.length>0) {

                                //if images and videos both are present than set indicator visible
                                indicator?.visibility = View.VISIBLE
                                leakImageView?.visibility = View.GONE
                                viewPager?.visibility = View.VISIBLE
                                // setViewPager must come after the pager has its adapter, since
                                // the indicator reads the page count from it.
                                indicator?.setViewPager(viewPager)

                                // The indicator's observer is registered on the new adapter so
                                // that a later change in the page count redraws the dots.
                                viewPagerAdapter.registerDataSetObserver(indicator!!.dataSetObserver)


                            }else if (parentPostFeedArrayList?.get(position)?.postImage!=null && parentPostFeedArrayList?.get(position)?.postImage!!.length>0){

                                //here set invisible indicator
                                indicator?.visibility=View.INVISIBLE
                                // A single page gets no visible indicator, but the indicator is
                                // still bound and registered as in the two-page case.
                                leakImageView?.visibility=View.GONE
                                viewPager?.visibility=View.VISIBLE
                                indicator?.setViewPager(viewPager)
                            viewPagerAdapter.registerDataSetObserver(indicator!!.dataSetObserver)

                            }else if (parentPostFeedArrayList?.get(position)?.postVideo!=null && parentPostFeedArrayList?.get(position)?.postVideo!!.length>0){

                                //here set invisible indicator
                                indicator?.visibility= View.INVISIBLE
                                leakImageView?.visibility=View.GONE
                                viewPager?.visibility=View.VISIBLE
                                indicator?.setViewPager(viewPager)
                             viewPagerAdapter.registerDataSetObserver(indicator!!.dataSetObserver)


                            }else{

                                //here set visible imageView and invisible ViewPager
                                leakImageView?.visibility=View.VISIBLE
                                indicator?.visibility= View.INVISIBLE
                                viewPager?.visibility=View.GONE
                            }
                        }else if (leakFilesStatus.equals("N",true)) {

                            //here set image view visible and viewpager gone
                            leakImageView?.visibility=View.VISIBLE
                            // Status N means the post has no files: the static image shows, the
                            // pager is hidden, and no pager adapter is built.
                            viewPager?.visibility=View.GONE
                        }

                    }catch (e:NullPointerException){

                    }

                }
            }
            // Binds a comment row. A NullPointerException anywhere in this branch is caught, and
            // the rest of the row is left as the previous bind set it.
            ITEM -> {
                try {

                    //here type cast holder into item view type
                    (holder as ItemVH).apply {


                                // A tap on the commenter's avatar writes the commenter's name,
                                // picture and id, with follow status false, into the same
                                // preference keys the post row uses for the leaker. It then opens
                                // LeakersDetailsActivity.
                                cmtLeakerSimpleDraweeView?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_NAME,
                                            parentPostFeedArrayList?.get(position)?.cmtLeakersName
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_PIC,
                                            parentPostFeedArrayList?.get(position)?.cmtProfilePicture
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_ID,
                                            parentPostFeedArrayList?.get(position)?.cmtLeakersId
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_FOLLOW_STATUS,
                                            "false"
                                        )
                                        context.startActivity(
                                            Intent(
                                                context,
                                                LeakersDetailsActivity::class.java
                                            )
                                        )
                                    }
                                })

                                // A tap anywhere on the row does the same preference writes and
                                // navigation as the avatar tap, so both targets open the
                                // commenter's details.
                                cmtClickLinearLayout?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_NAME,
                                            parentPostFeedArrayList?.get(position)?.cmtLeakersName
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_PIC,
                                            parentPostFeedArrayList?.get(position)?.cmtProfilePicture
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_ID,
                                            parentPostFeedArrayList?.get(position)?.cmtLeakersId
                                        )
                                        SharedPreferenceHelper.addStringInSharedPreference(
                                            context!!,
                                            Constant.LEAKERS_DETAILS_SHARE,
                                            Constant.LEAKER_FOLLOW_STATUS,
                                            "false"
                                        )
                                        context.startActivity(
                                            Intent(
                                                context,
                                                LeakersDetailsActivity::class.java
                                            )
                                        )
                                    }
                                })


                                //if cmtLikeStatus is true then set unlike image else set like image

                                if (parentPostFeedArrayList?.get(position)?.cmtLikeStatus.equals("true",true)){


                                    //here set unlike image
                                    likeImageView?.setImageResource(R.drawable.ic_unlike)

                                }else{

                                    //here set like image
                                    likeImageView?.setImageResource(R.drawable.ic_likes_blue)

                                }


                                // The commenter's name, in a fixed colour, is followed by a space
                                // and the message. Both go through TextUtils.htmlEncode first, so
                                // markup typed by users is shown as text. Example: a message of
                                // <b>hi</b> is encoded to &lt;b&gt;hi&lt;/b&gt; and displays with
                                // its angle brackets. API 24 and up use the overload that takes a
                                // mode flag.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    cmtMsgTextView?.text = Html.fromHtml(
                                        "<font color=\"#35186a\">${TextUtils.htmlEncode(parentPostFeedArrayList!!.get(
                                            position
                                        ).cmtLeakersName.toString())}</font> " +
                                                "${TextUtils.htmlEncode(parentPostFeedArrayList!!.get(position).commentMsg.toString())}", Html.FROM_HTML_MODE_LEGACY
                                    )
                                } else {
                                    cmtMsgTextView?.text =
                                        Html.fromHtml("<font color=\"#35186a\">${TextUtils.htmlEncode(parentPostFeedArrayList!!.get(
                                            position
                                        ).cmtLeakersName.toString())}</font> " +
                                                "${TextUtils.htmlEncode(parentPostFeedArrayList!!.get(position).commentMsg.toString())}")
                                }

                                // The !! calls here throw only if the list itself is null, which
                                // the surrounding catch absorbs. Like and share counts are shown
                                // as plain strings without a label.
                                commenterNameTextView?.text=parentPostFeedArrayList!!.get(position).cmtLeakersName
                                cmtLikeTextView?.text=parentPostFeedArrayList!!.get(position).cmtLikeCount
                                cmtShareTextView?.text=parentPostFeedArrayList!!.get(position).cmtShareCount




                                // The commenter avatar uses the same Fresco circle setup as the
                                // leaker avatar, but with a transparent border. The same default
                                // drawable URI is used when no picture is stored.
                                if (parentPostFeedArrayList?.get(position)?.cmtProfilePicture != null && parentPostFeedArrayList?.get(
                                        position
                                    )?.cmtProfilePicture!!.length > 0) {
                                    try {
                                        //here fetch profile picture and set into view
                                        val uri: Uri = Uri.parse(parentPostFeedArrayList?.get(position)?.cmtProfilePicture)
                                        //set image using Fresco library
                                        cmtLeakerSimpleDraweeView?.setImageURI(uri)
                                        //here set border
                                        val color = context.resources.getColor(android.R.color.transparent)
                                        val params = RoundingParams.fromCornersRadius(5f)
                                        params.setBorder(color, 3.0f)
                                        params.roundAsCircle = true
                                        //here set rounding params
                                        cmtLeakerSimpleDraweeView?.hierarchy?.roundingParams = params
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    //here set default image (resource id of the default profile drawable)
                                    val uri: Uri =
                                        Uri.parse("android.resource://" + context.packageName + "/2131231052")
                                    //set image using Fresco library
                                    cmtLeakerSimpleDraweeView?.setImageURI(uri)
                                    //here set border
                                    val color = context.resources.getColor(android.R.color.transparent)
                                    val params = RoundingParams.fromCornersRadius(5f)
                                    params.setBorder(color, 3.0f)
                                    params.roundAsCircle = true
                                    //here set rounding params
                                    cmtLeakerSimpleDraweeView?.hierarchy?.roundingParams = params
                                }

                                //below line set click listener in cmtLikeLinearLayout
                                cmtLikeLinearLayout?.setOnClickListener(object :View.OnClickListener{
                                    // As with the post like, only the exact lowercase false sends
                                    // true. The post id, comment id, and the count and icon views
                                    // go to sendCommentLike, so the reply can update this row
                                    // directly.
                                    override fun onClick(v: View?) {

                                        //if likeStatus  is false then like is send true else like is send false


                                        if (parentPostFeedArrayList?.get(position)?.cmtLikeStatus.equals("false",false)){

                                            //call sendCommentLike()

                                            sendCommentLike(accessToken,parentPostFeedArrayList?.get(position)?.postId,parentPostFeedArrayList?.get(position)?.cmtId,"true",cmtLikeTextView,position,parentPostFeedArrayList!!,likeImageView)
                                        }else{
                                            //call sendCommentLike()

                                            sendCommentLike(accessToken,parentPostFeedArrayList?.get(position)?.postId,parentPostFeedArrayList?.get(position)?.cmtId,"false",cmtLikeTextView,position,parentPostFeedArrayList!!,likeImageView)

                                        }
                                    }
                                })

                                // Building the string through a template turns a null cmtCreatedAt
                                // into the four-letter text null. The length check below rejects
                                // that, along with any value of nine characters or fewer.
                                var currentDate = "${ parentPostFeedArrayList?.get(
                                    position
                                )?.cmtCreatedAt }"

                                // Expects text starting with yyyy-MM-dd'T'HH:mm:ss.
                                // DateFormat.parse reads only that prefix, so trailing fractions
                                // or a zone suffix are ignored. The first parse, in the default
                                // zone, feeds the dd/MM/yy conversion and the Today or Yesterday
                                // rewrite. The second parse treats the same text as UTC, and its
                                // instant drives the relative time.
                                if (currentDate != null && currentDate.length > 9) {
                                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val postDate = simpleDateFormat.parse(currentDate)
                                    val formatter1 = SimpleDateFormat("dd/MM/yy")
                                    val fineDate = formatter1.format(postDate)
                                    var  coustomDate = fineDate
                                    coustomDate = formatedDate(fineDate)
                                    // Locale.ENGLISH keeps parsing independent of the device
                                    // language. The zone is set to UTC before parsing, so the
                                    // stored time is read as a UTC instant.
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                    currentDate = "${parentPostFeedArrayList?.get(position)?.cmtCreatedAt}"
                                    val date = dateFormat.parse(currentDate)
                                    dateFormat.timeZone = TimeZone.getDefault()
                                    val convoDate = dateFormat.format(postDate)
                                    // TimeAgo.using takes epoch milliseconds and returns
                                    // relative-time text measured against the current time. This
                                    // is the only date text the row shows.
                                    timeTextView?.text=TimeAgo.using(date!!.time)
                                }
                            }

                } catch (e: NullPointerException) {
                }
            }
            // The footer row needs no data. The cast only asserts the holder type.
            LOADING -> {
                //here type cast holder into loading view type

                holder as LoadingVH
            }
        }
    }

    /**
     * First report step: a title-less dialog with a transparent window background over
     * report_dialog_layout. The report option closes it and opens the reason dialog. The edit
     * option stores reportedId as POST_ID under SHARE_LEAKS_POST_ID and opens EditLeakActivity,
     * which receives the id only through that preference.
     */
    fun reportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.report_dialog_layout)

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        // The cast throws ClassCastException or NullPointerException if report_dialog_layout lacks
        // a TextView with this id, so the layout and the ids here must match.
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first dialog is dismissed before the second is built, so only one report
                // dialog is on screen at a time.
                dialog.dismiss()

                //Call Child Report Alert
                childReportAlert(accessToken, contentType, reportedId)
            }
        })

        val editTextView = dialog.findViewById<View>(R.id.editTextView) as TextView
        editTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

               // The preference is written before startActivity, so the value is in place when the
               // edit screen opens.
               SharedPreferenceHelper.addStringInSharedPreference(
                    context,
                    Constant.SHARE_LEAKS_POST_ID,
                    Constant.POST_ID,
                    reportedId
                )

                context.startActivity(Intent(context, EditLeakActivity::class.java))
            }
        })
        // The dialog is cancelable by default, so back or an outside tap closes it without any
        // request.
        dialog.show();
    }


    /**
     * Second report step over child_report_dialog_layout. All three options run the same steps:
     * show the progress dialog, close this dialog, and send a report of type L for reportedId. The
     * option picked changes nothing in the request.
     */
    fun childReportAlert(accessToken: String?, contentType: String?, reportedId: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.child_report_dialog_layout)

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        val reportTextView = dialog.findViewById<View>(R.id.reportTextView) as TextView
        val violatesTextView = dialog.findViewById<View>(R.id.violatesTextView) as TextView
        val dangerTextView = dialog.findViewById<View>(R.id.dangerTextView) as TextView
        reportTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The progress dialog is shown before the request and hidden by sendReport's reply
                // or failure handler.
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })

        violatesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })

        dangerTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                dialog.dismiss()
                sendReport(accessToken, "L", reportedId);
            }
        })
        dialog.show();
    }


    /**
     * Parses only a leading yyyy-MM-dd with the zone set to UTC, so the result is midnight UTC of
     * that day and any time part after it is ignored. Text that does not start with that pattern
     * raises ParseException, which is printed, and the method returns null.
     */
    fun fromISO8601UTC(dateStr: String?): Date? {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("yyyy-MM-dd")
        df.timeZone = tz
        try {
            return df.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Creates the dialog on first use with the loading string and an indeterminate spinner. Later
     * calls show the same instance again.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setMessage(context.getString(R.string.loading))
            mProgressDialog?.setIndeterminate(true)
        }
        // Showing an instance that is already visible changes nothing, so repeated calls do not
        // stack dialogs.
        mProgressDialog?.show()
    }

    /**
     * Dismisses only if the dialog exists and is showing, so repeated or unmatched calls do
     * nothing.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }


    /* Send Comment Data */
    fun sendComment(accessToken: String?, leakId: String?, commentMsg: String?) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendComment(accessToken, leakId, commentMsg)
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views, toasts and the activity directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // An HTTP error hides the dialog and toasts the status code and reason phrase, for
                // example 500 Internal Server Error. The success branch below is then skipped.
                if (!response.isSuccessful) {
                    hideProgressDialog()
                    Toast.makeText(context, "" + response.code() + " " + response.message(), Toast.LENGTH_SHORT).show()
                }
                if (response.isSuccessful) {
                    try {
                        // A response body can be read only once. It is turned into a string,
                        // logged, and parsed as a JSON object whose status field is compared
                        // case-sensitively.
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        if (jsonObject.optString("status").equals("success")) {
                            hideProgressDialog()

                            // On success the post id is stored in Constant.LEAK_ID,
                            // LeaksDetailsActivity is launched, and the hosting activity finishes.
                            // The new comment appears only through that fresh screen; no row is
                            // inserted here.
                            Constant.LEAK_ID = leakId!!
                            //Reopen the leak details screen and finish this one
                            context.startActivity(Intent(context, LeaksDetailsActivity::class.java))
                            context.finish()

                        }
                        else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            // A fail status carries an errors array. Each entry's msg is shown as
                            // its own long toast after the dialog is hidden.
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    val errorsMessage: String = errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Network or conversion failures are turned into text by
            // RetrofitError.showErrorMessage and shown in a toast. The dialog is hidden
            // afterwards. If that helper throws, the catch skips the hide call.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }


    /** Send Like */
    fun sendLike(
        accessToken: String?,
        leakId: String?,
        likeStatus: String?,
        likeTextView: TextView?,
        position: Int,
        parentPostFeedArrayList: ArrayList<PostDetailsModel>?,
        likeSendTextView: TextView,
        likeImageView: ImageView
   ) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendLike(accessToken, leakId, likeStatus)
        // Likes never show the progress dialog, so the hide calls in this callback only act if
        // another request left it showing. In a success reply, a missing likeCount becomes an
        // empty string, and a missing likeStatus counts as not liked.
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        if (jsonObject.optString("status").equals("success")) {
                            // likeCount from the reply replaces the count both in the visible text
                            // and in the model, so the next bind shows the same value.
                            val likeCount = jsonObject.optString("likeCount")
                            likeTextView?.text = likeCount

                            parentPostFeedArrayList?.get(position)?.likeCount = likeCount
                            // The row takes the like state of the server's reply, so a second
                            // tap sent before the first reply still leaves the row as the server has it.
                            if (jsonObject.optString("likeStatus").equals("true")) {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "true"
                                likeSendTextView?.text = "Unlike"
                                likeImageView?.setImageResource(R.drawable.ic_unlike)
                            }
                            else {
                                parentPostFeedArrayList?.get(position)?.likeStatus = "false"
                                likeSendTextView?.text = "Like"
                                likeImageView?.setImageResource(R.drawable.ic_likes_blue)
                            }
                            // notifyDataSetChanged rebinds every row. The post row is redrawn from
                            // the model just updated, including its like icon.
                            notifyDataSetChanged();
                        }
                        else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    val errorsMessage: String = errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }


    /* Send Report */
    fun sendReport(accessToken: String?, contentType: String?, reportedId: String?) {

        /*Calling  Retrofit Instance */
        val call =
            RetrofitUtil.retrofit(Constant.BASE_URL).SendReport(accessToken, contentType, reportedId)
        // Used by both report dialogs. On success the server's message text is shown in a dialog
        // with a single Okay button. An HTTP error hides the progress dialog and shows the code in
        // a toast.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (!response.isSuccessful) {
                    hideProgressDialog()
                    Toast.makeText(context, "" + response.code() + " " + response.message(), Toast.LENGTH_SHORT).show()
                }
                if (response.isSuccessful) {
                    try {
                        val strResponse = response.body()!!.string();
                        Log.e("Response", strResponse)
                        val jsonObject: JSONObject = JSONObject(strResponse)
                        // The dialog is hidden before the message dialog opens, so the two never
                        // overlap.
                        if (jsonObject.optString("status").equals("success")) {
                            hideProgressDialog()

                            //Alert Message Dialog For Okay
                            alertDialogBoxMessage(jsonObject.optString("message"), context.getString(R.string.okayStr),context.getString(R.string.cancelStr))
                        } else if (jsonObject.optString("status")
                                .equals("fail")
                        ) {
                            try {
                                //Errors JSON Array
                                val errors = jsonObject.optJSONArray("errors")

                                //Hide Dialog
                                hideProgressDialog()

                                //fetching Error Message
                                for (i in 0 until errors.length()) {
                                    val errorsMessage: String =
                                        errors.optJSONObject(i).optString("msg")

                                    //Toast For Displaying Message on Screen
                                    Toast.makeText(
                                        context,
                                        errorsMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                // This second hide after the toasts has no effect, because
                                // hideProgressDialog checks isShowing.
                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace();

                //Hide Dialog
                try {
                    val mError: CharSequence =
                        RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, mError.toString(), Toast.LENGTH_SHORT)
                        .show()
                    hideProgressDialog()
                } catch (e: Exception) {
                }
            }
        })
    }

    /** Report confirmation dialog */
    protected fun alertDialog(accessToken: String?, contentType: String?, reportedId: String?) {
        // Report confirmation dialog. It is not cancelable, so only No or Yes closes it. Yes shows
        // the progress dialog and sends a type L report for reportedId.
        val dialogView = context.layoutInflater.inflate(R.layout.layout_custom_dialog, null)

        //Dialog Message TextView
        val dialogMessage: TextView = dialogView.findViewById<View>(R.id.messageTextView) as TextView
        dialogMessage.setText(context.getString(R.string.reportLeakAlertMsgStr))

        //Alert Dialog Builder Init
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        //Adding Negative Button to Dilaog Builder and set Click Listner to it
        alertDialog.setNegativeButton(context.getString(R.string.noStr), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })

        //Adding Positive Button to Dilaog Builder and set Click Listner to it
        alertDialog.setPositiveButton(context.getString(R.string.yesStr), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                showProgressDialog()
                sendReport(accessToken, "L", reportedId);
            }
        })
        val alertDialogCreate = alertDialog.create()
        alertDialogCreate.show()
    }

    /** Common Alert Dialog */
    protected fun alertDialogBoxMessage(
        message: String,
        positiveMsg: String,
        negativeMsg: String
    ) {
        // Shows the message in the shared custom layout with a single button. AlertDialog closes
        // itself after a button handler runs, so the empty handler still dismisses it. Because the
        // dialog is not cancelable, back and outside taps do nothing.
        val dialogView = context.layoutInflater.inflate(R.layout.layout_custom_dialog, null)

        //Dialog Message TextView
        val dialogMessage: TextView = dialogView.findViewById<View>(R.id.messageTextView) as TextView
        dialogMessage.setText(message)

        //Alert Dialog Builder Init
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)

        //Adding Positive Button to Dilaog Builder and set Click Listner to it
        alertDialog.setPositiveButton(positiveMsg, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {}
        })
        val alertDialogCreate = alertDialog.create()
        alertDialogCreate.show()
    }

    /**
     * Counts every list entry, including the post row and any footer placeholder. The elvis
     * fallback gives 0 for a null list.
     */
    override fun getItemCount(): Int {
        return parentPostFeedArrayList?.size ?: 0
    }

    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        // Both buttons only dismiss. setCancelable(false) means one of them must be pressed to
        // close the dialog.
        val dialogInflater = context.getLayoutInflater()
        val dialogLayout = dialogInflater.inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = dialogLayout.findViewById<TextView>(R.id.messageTextView)
        txtMessage.text = message

        val dialog = AlertDialog.Builder(context)
        dialog.setView(dialogLayout)
        dialog.setCancelable(false)
        dialog.setNegativeButton(negativeMsg) { dialogInterface, which -> dialogInterface.dismiss() }
        dialog.setPositiveButton(positiveMsg) { dialogInterface, which -> dialogInterface.dismiss() }
        dialog.create().show()

    }

    /**
     * Toggles a like on one comment. On success the count comes from the reply, but the new like
     * state is flipped from the model's previous value instead of being read from the reply:
     * exactly false becomes true, and anything else becomes false. The passed views are updated
     * directly, and no rebind is requested.
     */
    fun sendCommentLike(accessToken: String?, leakId: String?, cmtId: String?, likeStatus:String?, likeTextView:TextView?, position: Int, parentPostFeedArrayList:ArrayList<PostDetailsModel>, likeImageView: ImageView?) {

        // The safe calls on the Retrofit chain mean nothing is sent if either step yields null.
        RetrofitUtil.retrofit(Constant.BASE_URL)
            ?.SendCmtLike(accessToken, leakId,   cmtId,likeStatus)
            ?.enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    if (response.isSuccessful) {
                        try {



                            val sbResult = response.body()!!.string()
                            Log.e("Response", sbResult)
                            val obj: JSONObject = JSONObject(sbResult)
                            // Status is compared case-sensitively. A reply whose status is neither
                            // success nor fail changes nothing and shows nothing.
                            if (obj.optString("status").equals("success")) {


                                val commentLikeCount = obj.optString("commentLikeCount")
                                likeTextView?.text = commentLikeCount
                                parentPostFeedArrayList?.get(position)?.cmtLikeCount=commentLikeCount

                                // Example: a comment with status true and count 4 gets a reply
                                // with commentLikeCount 3. The text becomes 3, the status becomes
                                // false, and the like icon replaces the unlike icon.
                                if (parentPostFeedArrayList?.get(position)?.cmtLikeStatus == "false"){
                                    parentPostFeedArrayList?.get(position)?.cmtLikeStatus="true"
                                    likeImageView?.setImageResource(R.drawable.ic_unlike)

                                } else {
                                    parentPostFeedArrayList?.get(position)?.cmtLikeStatus="false"
                                    likeImageView?.setImageResource(R.drawable.ic_likes_blue)


                                }

                                likeTextView?.text = commentLikeCount


                            } else if (obj.optString("status").equals("fail")) {
                                try {
                                    val jsonError: JSONArray = obj.optJSONArray("errors")
                                    hideProgressDialog()
                                    for (i in 0 until jsonError.length()) {
                                        val jsonChildNode: JSONObject = jsonError.optJSONObject(i)
                                        val message = jsonChildNode.optString("msg")
                                        Toast.makeText(context, message + "", Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A failure toasts the converted error and hides any progress dialog another
                // request left showing.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    t.printStackTrace()
                    try {
                        val erorrr = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, "" + erorrr, Toast.LENGTH_SHORT).show()
                        hideProgressDialog()
                    } catch (ex: Exception) {

                    }

                }
            })
    }

    /**
     * Treats timestamp as seconds, multiplying it by 1000. It adds the default zone's offset at
     * that instant to the calendar, then formats the result as 12-hour time with an AM/PM marker
     * using a SimpleDateFormat in the default zone. Any exception returns an empty string.
     * Example: with a zero offset and an English locale, 3600 gives 01:00:00 AM.
     */
    fun getDateCurrentTimeZone(timestamp: Long): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.setTimeInMillis(timestamp * 1000)
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()))
            val sdf = SimpleDateFormat("hh:mm:ss a")
            val currenTimeZone: Date = calendar.getTime()
            return sdf.format(currenTimeZone)
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Position 0 is always the post row. Among the rest, only the last position reports LOADING,
     * and only while isLoadingAdded is true. Example: five entries with the footer added give TOP,
     * ITEM, ITEM, ITEM, LOADING; after removeLoadingFooter the four left give TOP and three ITEM
     * rows.
     */
    override fun getItemViewType(position: Int): Int {

        return if (position == 0) {
            TOP
        } else {
            if (position == parentPostFeedArrayList!!.size - 1 && isLoadingAdded) LOADING else ITEM
        }
    }

    /**
     * Appends the entry and notifies only the new last position, so existing rows are not rebound.
     */
    fun add(r: PostDetailsModel) {
        parentPostFeedArrayList!!.add(r)
        notifyItemInserted(parentPostFeedArrayList!!.size - 1)
    }

    /**
     * Adds one entry at a time, sending one insert notification per item. Keep the footer last by
     * calling removeLoadingFooter before adding, since getItemViewType treats only the final entry
     * as LOADING.
     */
    fun addAll(moveResults: List<PostDetailsModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * Finds the entry with indexOf, so equality is whatever PostDetailsModel defines and only the
     * first match is removed. A model not in the list is ignored.
     */
    fun remove(r: PostDetailsModel?) {
        val position = parentPostFeedArrayList!!.indexOf(r)
        if (position > -1) {
            parentPostFeedArrayList?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Clears the footer flag, then removes entry 0 until the list is empty, sending one removal
     * notification each time. The post row is removed too.
     */
    fun clear() {
        isLoadingAdded = false
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    /**
     * The flag is set before adding, so when the insert is bound, getItemViewType already reports
     * the new last entry as LOADING. The placeholder model is filled with empty strings and an
     * empty list.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        add(PostDetailsModel("", "", "", "", "", ArrayList(), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""))
    }

    /**
     * Assumes the placeholder is the last entry: the flag is cleared and whatever is last gets
     * removed. On an empty list the index is -1, and getItem throws IndexOutOfBoundsException.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false

        val position = parentPostFeedArrayList!!.size - 1
        val item: PostDetailsModel? = getItem(position)

        if (item != null) {
            parentPostFeedArrayList?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Direct list lookup. An index outside 0 until size throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): PostDetailsModel? {
        return parentPostFeedArrayList!!.get(position)
    }


    /**
     * Asks for an anchor name before creating an anchor. It returns at once while the activity is
     * finishing, because adding a dialog window to a finishing activity can fail. A trimmed
     * non-empty name sends createAnchors for the post at index 0. An empty name just closes the
     * dialog. Any exception while building or showing the dialog is ignored.
     */
    fun anchorsAlertDialogBox(anchorsImageView: ImageView, parentPostFeedArrayList:ArrayList<PostDetailsModel>?) {
        if (context.isFinishing)
            return
        try {
            val alert: AlertDialog.Builder = AlertDialog.Builder(context)
            alert.setMessage(context.getString(R.string.enterAnchorNameStr))
            // The EditText is built in code and set as the whole dialog view, filling the space
            // the dialog gives it.
            val editText = EditText(context)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            editText.layoutParams = lp

            alert.setView(editText)

            alert.setPositiveButton(context.getString(R.string.createStr),
                DialogInterface.OnClickListener { dialog, whichButton ->
                    val anchorsName = editText.text.toString().trim()

                    // AlertDialog dismisses itself after this handler, so an empty name closes the
                    // dialog without a request or an error hint.
                    if (anchorsName.length > 0) {
                        createAnchors(
                            accessToken,
                            parentPostFeedArrayList?.get(0)?.postId,
                            anchorsName,
                            0,
                            anchorsImageView,
                            parentPostFeedArrayList
                        )
                    }
                })

            alert.setNegativeButton(context.getString(R.string.notnowStr)) { dialog, which -> dialog.dismiss() }

            alert.show()
        } catch (ex: Exception) {
        }
    }


    /**
     * Un-anchor confirmation. It is not cancelable; No dismisses it, and Yes calls unAnchor with
     * id, the row position and the list, so the reply can update that entry.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String, accessToken:String?, id: String?, anchorsId: String, position: Int, anchorsImageView: ImageView?, leaksList: List<PostDetailsModel>) {
        val view = context.getLayoutInflater().inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = view.findViewById<TextView>(R.id.messageTextView)
        txtMessage.text = message
        val alertDialogBox = AlertDialog.Builder(context)
        alertDialogBox.setView(view)
        alertDialogBox.setCancelable(false)
        alertDialogBox.setNegativeButton(negativeMsg) { dialog, which -> dialog.dismiss() }
        alertDialogBox.setPositiveButton(
            positiveMsg)
        { dialog, which -> unAnchor(accessToken, id,anchorsImageView, position, leaksList) }
        alertDialogBox.create().show()
    }

    /**
     * Removes the anchor from a leak. On success the icon reverts to the anchor image and the
     * entry's anchorStatus becomes false before the reply's message array is read. Each msg in
     * that array opens its own dialog, and then the whole adapter rebinds.
     */
    fun unAnchor(accessToken: String?,
                 leakId: String?,
                 anchorsImageView: ImageView?,
                 position: Int,
                 leaksList: List<PostDetailsModel>) {

        RetrofitUtil.retrofit(Constant.BASE_URL)
            ?.UnAnchorsLeak(accessToken, leakId)
            ?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.isSuccessful) {
                        try {
                            val sbResult: String = response.body()!!.string()
                            Log.e("Response", sbResult)
                            val obj = JSONObject(sbResult)
                            // A reply with any status other than success or fail leaves the model
                            // and icon unchanged, with no message shown.
                            if (obj.optString("status").equals("success")) {
                                anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                                leaksList[position].anchorStatus = "false"
                                // message must be a JSON array. If it is missing, assigning the
                                // null throws, the outer catch prints it, and notifyDataSetChanged
                                // is skipped, though the status and icon have already changed.
                                val jsonArray: JSONArray = obj.optJSONArray("message")

                                for (i in 0 until jsonArray.length()) {
                                    val jsonChildNode: JSONObject = jsonArray.optJSONObject(i)
                                    val message = jsonChildNode.optString("msg")
                                    alertDialogBox(message, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
                                }
                                notifyDataSetChanged()


                            } else if (obj.optString("status").equals("fail")) {
                                try {
                                    val jsonError: JSONArray = obj.optJSONArray("errors")
                                    for (i in 0 until jsonError.length()) {
                                        val jsonChildNode: JSONObject = jsonError.optJSONObject(i)
                                        val message = jsonChildNode.optString("msg")
                                        Toast.makeText(context, message + "", Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // This failure handler has no hide call, because un-anchoring never shows the
                // progress dialog.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val erorrr = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, "" + erorrr, Toast.LENGTH_SHORT).show()
                    } catch (ex: Exception) {
                    }
                }
            })
    }

    /**
     * Creates a named anchor for leakId. On success each msg in the reply's message array is shown
     * as a toast. The model and icon are then set to anchored, and the adapter rebinds so the
     * anchor label is redrawn from the model.
     */
    fun createAnchors(
        accessToken: String?,
        leakId : String?,
        anchorsName: String?,
        position: Int,
        anchorsImageView: ImageView,
        parentPostFeedArrayList: ArrayList<PostDetailsModel>?
    ){
        RetrofitUtil.retrofit(Constant.BASE_URL).CreateAnchors(accessToken, leakId, anchorsName)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            val resource = response.body()!!.string()
                            Log.e("Response", resource)
                            val jsonObject = JSONObject(resource)

                            // As in unAnchor, message must be an array. If it is missing, the
                            // exception ends the success branch before the model is marked
                            // anchored.
                            if (jsonObject.optString("status").equals("success")) {

                                val jsonArray = jsonObject.optJSONArray("message")
                                for (i in 0 until jsonArray.length()) {
                                    val msg = jsonArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, msg,
                                        Toast.LENGTH_LONG).show()
                                }

                                // The details list holds the post as its first item
                                parentPostFeedArrayList?.get(0)?.anchorStatus = "true"
                                anchorsImageView?.setImageResource(R.drawable.ic_unanchor)
                                this@LeaksDetailsAdapter.notifyDataSetChanged()

                            } else if (jsonObject.optString("status")
                                    .equals("fail")
                            ) {
                                try {
                                    val jsonArray = jsonObject.optJSONArray("errors")
                                    for (i in 0 until jsonArray.length()) {
                                        val msg = jsonArray.optJSONObject(i).optString("msg")
                                        // A fail reply shows each error msg as a toast and leaves
                                        // the model unchanged.
                                        Toast.makeText(context, msg,
                                            Toast.LENGTH_LONG)
                                            .show()                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }


                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                // A failed request only shows the converted error. The model and icon keep their
                // previous state.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val error = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()

                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * A platform DialogFragment that shows fullscreen_fragment in the MY_DIALOG style.
     */
    class MyDialogFragment : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG)
        }

        override fun onStart() {
            super.onStart()
            // By onStart the dialog and its window exist, so this is where the window is sized to
            // fill the screen. The !! throws if the fragment has no dialog.
            dialog?.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val root: View = inflater.inflate(R.layout.fullscreen_fragment, container, false)
            return root
        }
    }

    /**
     * Holds every view of the post row, looked up once when the holder is created so binds do not
     * search the view tree again. onBindViewHolder reads these fields only in the TOP case.
     */
    protected inner class TopVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var linearLayout: LinearLayout
        var postLinearLayout: LinearLayout
        var shareLinearLayout: LinearLayout
        var likeLinearLayout: LinearLayout
        var likeParentLinearLayout: LinearLayout
        var leakerSimpleDraweeView: SimpleDraweeView
        var userSimpleDraweeView: SimpleDraweeView
            internal set
        var leaksTitleTextView: TextView
        var leaksHashTagTextView: TextView
        internal var likeTextView: TextView
        var likeSendTextView: TextView
        var leakerNameTextView: TextView
        var distanceTextView: TextView
        var shareTextView: TextView
        var leaksLongDescTextView: TextView
        var leaksDateTextView: TextView
        var noOfCmtTextView: TextView
        var anchorTextView: TextView
        var leaksImageView: ImageView
        var addPublicCommentEditText: EditText
        var submitCmtImageView: ImageView
        private var leaksBlankImageView: ImageView
        internal var likeImageView: ImageView
        var imageView: ImageView
        internal var videoImageView: ImageView
        internal var likeParentImageView: ImageView
        var anchorImageView: ImageView
        private var videoRelativeLayout: RelativeLayout
        private var videoView: VideoView
        private var videoProgressBar: ProgressBar
        var reportRelativeLayout: RelativeLayout
        var postProgressBar: ProgressBar
        var shareParentLinearLayout: LinearLayout
        var leakBlankLinearLayout: LinearLayout
        var anchorParentLinearLayout: LinearLayout
        private var viewFlipper: ViewFlipper
        var indicator: CircleIndicator
        var leakImageView: ImageView


        var categoryImgCircleImageView: CircleImageView
        var medicalImgCircleImageView: CircleImageView
        var hubCatImgCircleImageView: CircleImageView
        var viewPager: ViewPager
        var locCircleImageView: ImageView

        /**
         * Each lookup assumes leaks_details_top_adapter contains the id. The values are stored
         * once per holder and reused across binds.
         */
        init {
            shareLinearLayout = itemView.findViewById(R.id.shareLinearLayout)
            linearLayout = itemView.findViewById(R.id.linearLayout)
            postLinearLayout = itemView.findViewById(R.id.postLinearLayout)
            likeLinearLayout = itemView.findViewById(R.id.likeLinearLayout)
            likeParentLinearLayout = itemView.findViewById(R.id.likeParentLinearLayout)

            leakerSimpleDraweeView = itemView.findViewById(R.id.leakerSimpleDraweeView)
            userSimpleDraweeView = itemView.findViewById(R.id.userSimpleDraweeView)
            leaksTitleTextView = itemView.findViewById(R.id.leaksTitleTextView)
            leaksHashTagTextView = itemView.findViewById(R.id.leaksHashTagTextView)
            likeTextView = itemView.findViewById(R.id.likeTextView)
            likeSendTextView = itemView.findViewById(R.id.likeSendTextView)
            leakerNameTextView = itemView.findViewById(R.id.leakerNameTextView)
            distanceTextView = itemView.findViewById(R.id.distanceTextView)
            shareTextView = itemView.findViewById(R.id.shareTextView)
            leaksLongDescTextView = itemView.findViewById(R.id.leaksLongDescTextView)
            leaksDateTextView = itemView.findViewById(R.id.leaksDateTextView)
            noOfCmtTextView = itemView.findViewById(R.id.noOfCmtTextView)
            anchorTextView = itemView.findViewById(R.id.anchorTextView)
            leaksImageView = itemView.findViewById(R.id.leaksImageView)

            addPublicCommentEditText = itemView.findViewById(R.id.addPublicCommentEditText)
            submitCmtImageView = itemView.findViewById(R.id.submitCmtImageView)
            leaksBlankImageView = itemView.findViewById(R.id.leaksBlankImageView)
            likeImageView = itemView.findViewById(R.id.likeImageView)
            imageView = itemView.findViewById(R.id.imageView)
            videoImageView = itemView.findViewById(R.id.videoImageView)
            likeParentImageView = itemView.findViewById(R.id.likeParentImageView)
            anchorImageView = itemView.findViewById(R.id.anchorImageView)
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout)
            videoView = itemView.findViewById(R.id.videoView)
            videoProgressBar = itemView.findViewById(R.id.videoProgressBar)
            reportRelativeLayout = itemView.findViewById(R.id.reportRelativeLayout)
            postProgressBar = itemView.findViewById(R.id.postProgressBar)

            shareParentLinearLayout = itemView.findViewById(R.id.shareParentLinearLayout)
            leakBlankLinearLayout = itemView.findViewById(R.id.leakBlankLinearLayout)
            anchorParentLinearLayout = itemView.findViewById(R.id.anchorParentLinearLayout)
            viewFlipper = itemView.findViewById(R.id.viewFlipper)
            indicator = itemView.findViewById(R.id.indicator)
            leakImageView = itemView.findViewById(R.id.leakImageView)

            categoryImgCircleImageView = itemView.findViewById(R.id.categoryImgCircleImageView)
            medicalImgCircleImageView = itemView.findViewById(R.id.medicalImgCircleImageView)
            hubCatImgCircleImageView = itemView.findViewById(R.id.hubCatImgCircleImageView)
            viewPager = itemView.findViewById(R.id.viewPager)
            locCircleImageView = itemView.findViewById(R.id.locCircleImageView)


        }
    }

    /**
     * Holder for a comment row. onBindViewHolder sets its click listeners on every bind, instead
     * of going through the holder's own onClick and onLongClick.
     */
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
            // Casting a null lookup to a non-null TextView throws, so leaks_details_adapter must
            // contain every id looked up below.
            cmtMsgTextView = itemView.findViewById<View>(R.id.cmtMsgTextView) as TextView
            commenterNameTextView = itemView.findViewById<View>(R.id.commenterNameTextView) as TextView
            timeTextView = itemView.findViewById<View>(R.id.timeTextView) as TextView
            cmtLikeTextView = itemView.findViewById<View>(R.id.cmtLikeTextView) as TextView
            cmtShareTextView = itemView.findViewById<View>(R.id.cmtShareTextView) as TextView
            cmtLeakerSimpleDraweeView = itemView.findViewById<View>(R.id.cmtLeakerSimpleDraweeView) as SimpleDraweeView
            cmtLikeLinearLayout = itemView.findViewById<View>(R.id.cmtLikeLinearLayout) as LinearLayout
            cmtClickLinearLayout = itemView.findViewById<View>(R.id.clickLinearLayout) as LinearLayout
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

        /**
         * The retry button and error layout both send clicks to this holder's onClick, which reads
         * only the clicked view's id.
         */
        init {
            // As in ItemVH, each cast throws if leaks_details_bottom_adapter lacks the id.
            mProgressBar = itemView.findViewById<View>(R.id.loadmore_progress) as ProgressBar
            mRetryBtn = itemView.findViewById<View>(R.id.loadmore_retry) as ImageButton
            mErrorTxt = itemView.findViewById<View>(R.id.loadmore_errortxt) as TextView
            mErrorLayout = itemView.findViewById<View>(R.id.loadmore_errorlayout) as LinearLayout
            noPostLinearLayout = itemView.findViewById<View>(R.id.noPostLinearLayout) as LinearLayout
            noItemTextView = itemView.findViewById<View>(R.id.noItemTextView) as TextView
            mRetryBtn.setOnClickListener(this)
            mErrorLayout.setOnClickListener(this)
        }

        override public fun onClick(view: View) {
            val itemId = view.id
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        override fun onClick(view: View) {
        }

        override fun onLongClick(view: View): Boolean {
            return false
        }
    }

    /**
     * Callback passed to the adapter's constructor, taking a position and a type string.
     * onCreateViewHolder copies it into the companion field when the post row's holder is built.
     */
    interface BtnClickListener{
        fun onBtnClick(position:Int, type:String)
    }

    companion object {
         /**
          * One field shared by all adapter instances. It stays null until some adapter builds a
          * TOP holder, and each later build overwrites it.
          */
         var mClickListener: BtnClickListener? = null
    }
}
