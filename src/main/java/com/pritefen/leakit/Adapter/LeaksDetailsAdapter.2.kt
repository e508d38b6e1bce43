/*
 * Binds a post detail list: one row type shows a single post, one shows a comment on it, and a
 * third is a loading row. onBindViewHolder switches on the value from getItemViewType and fills
 * the matching holder from parentPostFeedArrayList at the same index, so one model class carries
 * both the post fields and the cmt-prefixed comment fields. Binding a post row reads the access
 * token and the user's picture from shared preferences into fields. Click listeners on both row
 * kinds later pass those fields to adapter methods such as sendLike, sendComment and
 * sendCommentLike. Other clicks open dialogs or activities, first writing the chosen leaker's
 * details to shared preferences; post media goes through a ViewPager with a dot indicator, and
 * formatedDate turns a comment's day into Today or Yesterday.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.pritefen.leakit.Activity.FullScreenVideoActivity
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Activity.ProfileActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import com.pritefen.leakit.databinding.EnquiryAdapterRowBinding
import com.pritefen.leakit.databinding.LayoutLeakersDetailsRowBinding
import com.pritefen.leakit.databinding.ProgressItemBinding

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import me.relex.circleindicator.CircleIndicator

/**
 * The generic parameter is the base RecyclerView.ViewHolder, so onBindViewHolder can receive
 * TopVH, ItemVH or LoadingVH and casts according to the row's view type.
 */
class LeaksDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for shared preferences, string and color resources, Glide, Fresco resource URIs,
     * Dialogs and startActivity. Because it is an Activity, activities start in its task without
     * FLAG_ACTIVITY_NEW_TASK and dialogs have a window to attach to.
     */
    val context: Activity
    /**
     * Read with ignoreCase each time a post row is bound, so it must be assigned before then;
     * reading an unassigned lateinit throws UninitializedPropertyAccessException. N means a single
     * image and no pager, C skips the loader setup, and any other value shows the loader and the
     * pager.
     */
    private lateinit var leakFilesStatus:String
    /**
     * Overwritten on every post-row bind. Comment-row like listeners pass this same field, so it
     * stays null until a post row has been bound at least once.
     */
    private var accessToken:String?=null
    /**
     * The signed-in user's picture, shown beside the comment box. Null or empty falls back to a
     * bundled drawable.
     */
    private var userProfilePic:String?=null
    /**
     * Indexed directly with the adapter position for every row type. The ?. reads give null when
     * the list is null, while the !! reads in the comment branch throw a NullPointerException that
     * the branch catches.
     */
    private var parentPostFeedArrayList: ArrayList<PostDetailsModel>? = null


    /**
     * Compares the input, ignoring case, with today's and yesterday's dates, both written as
     * dd/MM/yy in the device's default time zone. A match returns Today or Yesterday; anything
     * else is returned unchanged. Null comes back as null, because Kotlin's nullable equals
     * returns false against a non-null string. The input must already be dd/MM/yy: a four-digit
     * year never matches.
     */
    private fun  formatedDate(string:String?): String? {

        var dateStr = string

        // Today comes from java.util.Date and yesterday from java.time, but both use the same
        // pattern, so their strings can be compared with the input.
        val sdf = SimpleDateFormat("dd/MM/yy")

        var  currentDate = sdf.format(Date())

        // minusDays(1) crosses month and year boundaries. On the first day of a month, this yields
        // the last day of the previous month.
        val yesterday= LocalDateTime.now().minusDays(1)

        val pformatter = DateTimeFormatter.ofPattern("dd/MM/yy")
        val pyesterdayDate = pformatter.format(yesterday)


        // Today is tested first. The two reference strings always differ, so an input can match at
        // most one of them.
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








    /**
     * Being a fun interface, it has one abstract method, so a Kotlin lambda can be passed where a
     * BtnClickListener is expected; it receives a row position and a type string.
     */
    fun interface BtnClickListener {
        fun onBtnClick(position: Int, type: String?)
    }


    //below method is used to populate data in recyclerview
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        //get current item type using getItemViewType() method
        when (getItemViewType(position)) {
            // Post row: every field below is read from the model at this same position, so that
            // entry must carry the post fields (title, counts, media, statuses).
            TOP -> {
                //here inflate data fetched from server into top row
                (holder as TopVH).apply {

                    // Re-read on each bind so the token and picture follow the stored login data.
                    // The comment-row listeners depend on accessToken being set here.
                    accessToken= SharedPreferenceHelper.getStringFromSharedPrefernce(context!!,Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
                    userProfilePic=SharedPreferenceHelper.getStringFromSharedPrefernce(context!!,
                        Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_PIC!!)

                    // With a null list or item, setText receives null, which a TextView shows as
                    // empty text.
                    leakerNameTextView?.text=parentPostFeedArrayList?.get(position)?.leakersName
                    distanceTextView?.text=parentPostFeedArrayList?.get(position)?.distance

                    //check if category image is of medical or not

                    if(parentPostFeedArrayList?.get(position)?.categoryImage != null && parentPostFeedArrayList?.get(position)?.categoryImage!!.length>0 && parentPostFeedArrayList?.get(position)?.categoryImage!!.contains("medical", ignoreCase = true)){

                        //here check category image is of medical type and set medical category image

                        medicalImgCircleImageView?.visibility = View.VISIBLE
                        // A categoryImage containing medical anywhere, in any case, shows the
                        // built-in medical icon and never loads that URL. A non-empty value
                        // without medical goes to the else branch.
                        categoryImgCircleImageView?.visibility = View.GONE


                    }else{

                        //if category image is not null then set category image
                        if (parentPostFeedArrayList?.get(position)?.categoryImage != null && parentPostFeedArrayList?.get(position)?.categoryImage!!.length > 0) {
                            //here use Glide library to set category image into view
                            Glide.with(context!!).load(parentPostFeedArrayList?.get(position)?.categoryImage).into(
                                categoryImgCircleImageView!!
                            )

                            // Only reached for a non-empty categoryImage. When categoryImage is
                            // null or empty, neither branch runs, so both icons keep the
                            // visibility they already had.
                            medicalImgCircleImageView?.visibility = View.GONE
                            categoryImgCircleImageView?.visibility = View.VISIBLE
                        }
                    }


                    //below line check leakType is hub or not

                    if (parentPostFeedArrayList?.get(position)?.leakType != null && parentPostFeedArrayList?.get(position)?.leakType!!.length>0 && parentPostFeedArrayList?.get(position)?.leakType.equals("H",true)){
                        // Only H, in either case, shows the hub badge; null, empty or any other
                        // code hides it.
                        hubCatImgCircleImageView?.visibility=View.VISIBLE
                    }else{
                        //if leakType is not hub then hide it
                        hubCatImgCircleImageView?.visibility=View.GONE
                    }


                    if (parentPostFeedArrayList?.get(position)?.tagList!=null) {
                        // Each element is appended with a leading space, so a list of #rain and
                        // #city becomes " #rain #city", leading space included. When tagList is
                        // null the text view is not set at all and keeps its previous text.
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
                        // True in any case shows the un-anchor icon and label; any other value,
                        // null included, shows the anchor icon and label.
                        anchorTextView?.text=context.getString(R.string.unachorStr)

                    }else{

                        //here set anchor image and text
                        anchorImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                        anchorTextView?.text=context.getString(R.string.anchorStr)

                    }

                    //onclick show alert message
                    anchorParentLinearLayout?.setOnClickListener(object : View.OnClickListener{
                        // Reads the list when clicked, using the position captured at bind time.
                        // Own leaks only get the cannot-anchor message. Otherwise, exactly false
                        // in any case opens anchorsAlertDialogBox, and any other anchorStatus,
                        // null included, opens the un-anchor confirmation. That path uses
                        // postId!!, so a null postId throws inside the listener.
                        override fun onClick(v: View?) {

                            //if the leak is the user's own then show can't anchor message else show anchor or un-anchor alert


                            if (parentPostFeedArrayList?.get(position)?.ownLeak.equals("true",true)){

                                // The button labels here are literal text, not string resources.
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
                    // Counts are inserted as given: a count of 1 reads "1 likes", and a null count
                    // renders as the text null, as in "null share".
                    shareTextView?.text="${parentPostFeedArrayList?.get(position)?.shareCount} share"
                    likeTextView?.text="${parentPostFeedArrayList?.get(position)?.likeCount} likes"
                    leaksTitleTextView?.text=parentPostFeedArrayList?.get(position)?.title


                    // A non-empty picture string is parsed as a URI and loaded by Fresco. Any
                    // exception is swallowed, so a bad value leaves the view as it was.
                    if (parentPostFeedArrayList?.get(position)?.leakersProfilePicture != null && parentPostFeedArrayList?.get(
                            position
                        )?.leakersProfilePicture!!.length > 0) {
                        try {
                            //here fetch profile picture and set into view
                            val uri: Uri =
                                Uri.parse(parentPostFeedArrayList?.get(position)?.leakersProfilePicture)
                            leakerSimpleDraweeView?.setImageURI(uri)
                            val color = context.resources.getColor(R.color.colorPrimaryDark)
                            // With roundAsCircle set, Fresco draws a circle and does not use the
                            // corner radius. The 3px border uses colorPrimaryDark.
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
                        // The fallback picture gets the same circle and border as a loaded one, so
                        // both cases look alike.
                        leakerSimpleDraweeView?.setImageURI(uri)
                        val color = context.resources.getColor(R.color.colorPrimaryDark)
                        val params = RoundingParams.fromCornersRadius(5f)
                        params.setBorder(color, 3.0f)
                        params.roundAsCircle = true
                        leakerSimpleDraweeView?.hierarchy?.roundingParams = params

                    }

                        //here set click listener in leaker profile picture

                        leakerSimpleDraweeView?.setOnClickListener(object :View.OnClickListener{
                            // Own leaks open ProfileActivity. For anyone else, the name, picture,
                            // id and a follow status of false are written to LEAKERS_DETAILS_SHARE
                            // before LeakersDetailsActivity is started.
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
                                    // The follow status is always written as false, whatever the
                                    // real relation to this leaker is.
                                    SharedPreferenceHelper.addStringInSharedPreference(context!!,Constant.LEAKERS_DETAILS_SHARE,Constant.LEAKER_FOLLOW_STATUS,"false")

                                    // Started only after the four writes above have been issued.
                                    context.startActivity(Intent(context,LeakersDetailsActivity::class.java))

                                }
                            }
                        })

                    // The user's own avatar gets a circle with no border, unlike the leaker's
                    // avatar.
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

                    // The text is trimmed before checking, so input of only spaces counts as empty
                    // and shows the error instead of sending.
                    submitCmtImageView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {


                            if (addPublicCommentEditText?.text?.trim().toString().length > 0) {

                                //call a progress dialog
                                showProgressDialog()
                                // The progress dialog is shown before sendComment receives the
                                // token, postId and trimmed text.
                                sendComment(accessToken,parentPostFeedArrayList?.get(position)?.postId,addPublicCommentEditText?.text?.trim().toString())

                            } else {
                                // Sets the EditText error, which shows an error icon and this
                                // message on the field.
                                addPublicCommentEditText?.error = context.getString(R.string.writeSomethingStr)
                            }
                        }
                    })

                    //here set click listener into like linear layout

                    likeParentLinearLayout?.setOnClickListener(object :View.OnClickListener{
                        // This comparison is case-sensitive, unlike the others in this row: only
                        // lowercase false sends true. False, true or null all send false. The
                        // count view, send label, icon, position and list are all handed to
                        // sendLike.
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


                    // Both values are shown raw; createdAt is not passed through formatedDate.
                    leaksLongDescTextView?.text=parentPostFeedArrayList?.get(position)?.postName
                    leaksDateTextView?.text=parentPostFeedArrayList?.get(position)?.createdAt

                    //below lines set click listener in share linear layout
                    shareParentLinearLayout?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                        }
                    })

                    //Report layout
                    reportRelativeLayout?.visibility=View.INVISIBLE
                    // The layout is INVISIBLE, which keeps its space, and an invisible view
                    // receives no touch events. The listener would call reportAlert with type L
                    // and the postId.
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

                    // Any status other than C or N shows the loader image, progress bar and post
                    // container and hides the video and detail images. For C or N these views keep
                    // their previous visibility.
                    if (!leakFilesStatus.equals("C",true) && !leakFilesStatus.equals("N",true)){

                        leaksImageView?.visibility = View.VISIBLE
                        videoImageView?.visibility = View.GONE
                        imageView?.visibility = View.GONE
                        postLinearLayout?.visibility = View.VISIBLE
                        postProgressBar?.visibility = View.VISIBLE
                    }


                    // Only NullPointerException is caught. For example, a non-empty postImage with
                    // a null thumbnailImage throws at the first add, and the pager is then left as
                    // it was.
                    try {
                        //if status is not N then fill the pager with image and video thumbnails
                        if (!leakFilesStatus.equals("N",true)) {

                            //here set link list and position list
                            val linkList : ArrayList<String> = ArrayList()
                            // The two lists run in parallel and are passed to
                            // FullscreenPagerAdapter in this order. Image and video: linkList
                            // holds thumbnailImage and thumbnailVideo, positionList holds
                            // postImage and thumbnailVideo. Image only or video only gives one
                            // entry in each.
                            val positionList : ArrayList<String> = ArrayList()


                            if (parentPostFeedArrayList?.get(position)?.postImage != null && parentPostFeedArrayList?.get(position)?.postImage!!.length > 0
                                && parentPostFeedArrayList?.get(position)?.postVideo != null && parentPostFeedArrayList?.get(
                                        position
                                )?.postVideo!!.length > 0
                            ) {
                                //add value in linkList and positionList
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailImage!!)
                                linkList.add(parentPostFeedArrayList?.get(position)?.thumbnailVideo!!)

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
                                // No media at all: show the single image view and hide the pager.
                                // The empty lists are still passed to the adapter below.
                                leakImageView?.visibility = View.VISIBLE
                                viewPager?.visibility = View.GONE
                            }

                            val imagesList = intArrayOf(
                                R.drawable.ic_leakit,
                                R.drawable.ic_test
                            )

                            // Page clicks depend on which page was tapped. Page 1 exists only when
                            // there are both an image and a video, and it opens the video activity
                            // with postVideo under the key uri. Page 0 with a non-empty postImage
                            // opens a fullscreen image dialog. Page 0 in any other case with a
                            // non-empty postVideo opens the video activity; a video-only post
                            // whose postImage is an empty string reaches this branch.
                            val viewPagerAdapter = FullscreenPagerAdapter(
                                context!!,
                                linkList,
                                positionList,
                                object : FullscreenPagerAdapter.BtnClickListener {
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
                                            // The full-screen black no-title theme makes the
                                            // dialog cover the screen. Only the Fresco view gets
                                            // an image; the other views are looked up but not
                                            // filled.
                                            builder.setContentView(R.layout.fullscreen_fragment)

                                            //here fetch element from view
                                            val image_uri: ImageView = builder.findViewById(R.id.imageView)
                                            val fresco_uri: SimpleDraweeView =
                                                builder.findViewById(R.id.frescoImageView)
                                            val orImageView: ImageView = builder.findViewById(R.id.imageViewLoader)
                                            val progressBar: ProgressBar = builder.findViewById(R.id.itemPB)
                                            val cancelImageView: ImageView = builder.findViewById(R.id.closeImageView)
                                            //here set onclick listener
                                            cancelImageView.setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    // The close button is the only dismissal set up
                                                    // here, besides the default back behaviour.
                                                    builder.dismiss()
                                                }
                                            })

                                            try {

                                                // The image is set before show. An exception from
                                                // either call is swallowed, so the dialog then stays
                                                // hidden.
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

                            viewPager?.adapter = viewPagerAdapter

                            // When the post has both an image and a video, the indicator is shown.
                            // Single-media posts still attach an indicator, but keep it invisible.
                            if (parentPostFeedArrayList?.get(position)?.postImage!=null && parentPostFeedArrayList?.get(position)?.postImage!!.length>0 && parentPostFeedArrayList?.get(position)?.postVideo!=null && parentPostFeedArrayList?.get(position)?.postVideo!!.length>0) {

                                //if images and videos both are present than set indicator visible
                                indicator?.visibility = View.VISIBLE
                                leakImageView?.visibility = View.GONE
                                viewPager?.visibility = View.VISIBLE
                                // setViewPager ties the dots to the pager's pages.
                                // registerDataSetObserver lets the indicator redraw when the pager
                                // adapter reports a data change. indicator!! throws if the binding
                                // had no indicator, and the NullPointerException catch below
                                // handles that.
                                indicator?.setViewPager(viewPager)

                                viewPagerAdapter.registerDataSetObserver(indicator!!.dataSetObserver)


                            }else if (parentPostFeedArrayList?.get(position)?.postImage!=null && parentPostFeedArrayList?.get(position)?.postImage!!.length>0){

                                //here set invisible indicator
                                indicator?.visibility=View.INVISIBLE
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
                            viewPager?.visibility=View.GONE
                        }

                    }catch (e:NullPointerException){

                    }

                }
            }
            // Comment row: uses the cmt fields of the model at this position, plus postId. A
            // NullPointerException anywhere in the branch stops the rest of the binding silently.
            ITEM -> {
                try {

                    //here type cast holder into item view type
                    (holder as ItemVH).apply {


                                // Unlike the post row, there is no own-leak check here: tapping
                                // any commenter writes their name, picture, id and a follow status
                                // of false, then opens LeakersDetailsActivity.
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

                                // Same writes and launch as the avatar click above, so tapping
                                // either the avatar or this layout behaves the same.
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


                                // The two-argument fromHtml exists from API 24, and
                                // FROM_HTML_MODE_LEGACY keeps the old parsing, so both branches
                                // render the same markup. htmlEncode escapes user text, so a name
                                // such as A<b becomes A&lt;b and shows as typed. toString on a
                                // null value yields the text null.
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

                                commenterNameTextView?.text=parentPostFeedArrayList!!.get(position).cmtLeakersName
                                cmtLikeTextView?.text=parentPostFeedArrayList!!.get(position).cmtLikeCount
                                cmtShareTextView?.text=parentPostFeedArrayList!!.get(position).cmtShareCount




                                // A non-empty picture is parsed and loaded; any exception is
                                // swallowed. Otherwise the bundled fallback is used.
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
                                        // The border color is transparent, so only the circular
                                        // shape is visible.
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
                                    // A case-sensitive check again: only lowercase false sends
                                    // true. The postId, cmtId, flag, count view, position, list
                                    // and icon all go to sendCommentLike.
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

                                // The string template turns a null cmtCreatedAt into the text
                                // null, which is 4 characters and fails the length check below, so
                                // timeTextView keeps its old text.
                                var currentDate = "${ parentPostFeedArrayList?.get(
                                    position
                                )?.cmtCreatedAt }"

                                // More than 9 characters means at least a full yyyy-MM-dd prefix.
                                // parse still expects the T and the time after it, and a
                                // ParseException is not the NullPointerException this branch
                                // catches.
                                if (currentDate != null && currentDate.length > 9) {
                                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    // The first parse uses the default time zone, and its day is
                                    // reformatted as dd/MM/yy so formatedDate can match it against
                                    // Today or Yesterday.
                                    val postDate = simpleDateFormat.parse(currentDate)
                                    val formatter1 = SimpleDateFormat("dd/MM/yy")
                                    val fineDate = formatter1.format(postDate)
                                    var  coustomDate = fineDate
                                    coustomDate = formatedDate(fineDate)
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                                    // The second parse reads the same text as UTC, giving epoch
                                    // millis for TimeAgo. The day label therefore treats the stamp
                                    // as local time, while the relative time treats it as UTC.
                                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                    currentDate = "${parentPostFeedArrayList?.get(position)?.cmtCreatedAt}"
                                    val date = dateFormat.parse(currentDate)
                                    dateFormat.timeZone = TimeZone.getDefault()
                                    val convoDate = dateFormat.format(postDate)
                                    // TimeAgo.using turns the millis into a phrase relative to
                                    // now. date!! throws if parse returned null, and the catch
                                    // above handles that.
                                    timeTextView?.text=TimeAgo.using(date!!.time)
                                }
                            }

                } catch (e: NullPointerException) {
                }
            }
            // Only casts the holder: nothing is bound, so the shimmer layout stays as inflated.
            // The cast throws ClassCastException if the holder is not a LoadingVH.
            LOADING -> {
                //here type cast holder into loading view type

                holder as LoadingVH
            }
        }
    }


    //below inner class is used to represent items of Recyclerview
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
        View.OnLongClickListener {

        //implement onClick() method
        override fun onClick(v: View) {


        }

        //implement onLongClick() method
        override fun onLongClick(v: View): Boolean {

            // Returning false leaves the long click unconsumed.
            return false
        }

    }

    //below inner class is used to represent top of Recyclerview
    class TopVH(binding: LayoutLeakersDetailsRowBinding) : RecyclerView.ViewHolder(binding.root) {

       /**
        * Some fields are set at declaration and others start null and are filled in init, so after
        * construction these fields refer to the binding's views.
        */
       var leakerNameTextView: TextView? = null
       var distanceTextView:TextView?=null
       var medicalImgCircleImageView : CircleImageView? = null
       var categoryImgCircleImageView: CircleImageView? = null
       var hubCatImgCircleImageView : CircleImageView? = null
       var leaksHashTagTextView :TextView? = null
       var locCircleImageView = binding.locCircleImageView
       var likeParentLinearLayout :LinearLayout?= null
       var likeSendTextView:TextView?=null
       var likeParentImageView:ImageView?=null
       var likeTextView:TextView? = binding.likeTextView
       var noOfCmtTextView:TextView? = binding.noOfCmtTextView
       var shareTextView:TextView? = binding.shareTextView
       var anchorParentLinearLayout:LinearLayout? = null
       var anchorImageView:ImageView? = null
       var anchorTextView: TextView? = null
       var leaksTitleTextView:TextView? = binding.leaksTitleTextView
       var leakerSimpleDraweeView: SimpleDraweeView? = binding.leakerSimpleDraweeView
       var userSimpleDraweeView: SimpleDraweeView? = binding.userSimpleDraweeView
       var addPublicCommentEditText:EditText? = binding.addCommentEditText
       var submitCmtImageView:  ImageView? = binding.imageViewSubmit
       var leaksLongDescTextView: TextView? = binding.leaksDetailTextView
       var leaksDateTextView:TextView? = binding.leakerDateTextView
       var shareParentLinearLayout: LinearLayout? = null
       var reportRelativeLayout: RelativeLayout? = null
       var linearLayout: LinearLayout? = binding.lin3
       var leaksImageView: ImageView? = binding.leaksImageView
       /**
        * The names cross over: leakImageView is binding.imageView, the fallback shown when there
        * is no media, while imageView below is binding.detailImageView.
        */
       var leakImageView  : ImageView? = binding.imageView
       var videoImageView : ImageView? = binding.playerView
       var imageView : ImageView? = null
       var  postLinearLayout  : LinearLayout? = null
       var  postProgressBar : ProgressBar? = binding.postProgressBar
       var viewPager: ViewPager? = binding.viewPager
       var indicator: CircleIndicator? = binding.indicator

        /**
         * Property initializers and init run in declaration order, so these assignments replace
         * the null values set above before the holder is used.
         */
        init {
            //here fetch view from binding

            leakerNameTextView= binding.leakerNameTextView
            distanceTextView= binding.leaksLocationTextView
            medicalImgCircleImageView= binding.imgCircleImageView
            categoryImgCircleImageView= binding.catCircleImgCircleImageView
            hubCatImgCircleImageView= binding.hubCircleImgCircleImageView
            leaksHashTagTextView=binding.leaksHashtagTextView
            likeParentLinearLayout= binding.likeParentLinearLayout
            likeSendTextView= binding.likeSendTextView
            likeParentImageView=binding.likeParentImageView
            anchorParentLinearLayout=binding.anchorParentLinearLayout
            anchorImageView=binding.anchorImageView
            anchorTextView=binding.anchorTextView
            shareParentLinearLayout=binding.shareParentLinearLayout
            reportRelativeLayout=binding.reportRelativeLayout
            imageView = binding.detailImageView
            postLinearLayout = binding.linImage

        }

    }

    /**
     * ViewHolder class for Item
     */
    class ItemVH(binding: EnquiryAdapterRowBinding) : RecyclerView.ViewHolder(binding.root)  {

        /**
         * Types are inferred from the binding properties and are fixed when the holder is created.
         */
        var cmtLeakerSimpleDraweeView = binding.commenterSimpleDraweeView
        var commenterNameTextView = binding.commenterNameTextView
        var  timeTextView = binding.timeTextView
        var cmtLikeLinearLayout = binding.cmtLikeLinearLayout
        var likeImageView = binding.likeImageView
        var cmtLikeTextView = binding.cmtLikeTextView
        var cmtClickLinearLayout = binding.cmtClickLinearLayout
        var cmtMsgTextView = binding.commentDetailTextView
        var cmtShareTextView = binding.cmtShareTextView




    }

    /**ViewHolder class for the loading row
     *
     */
    class LoadingVH(binding: ProgressItemBinding) : RecyclerView.ViewHolder(binding.root)  {

        //here fetch view
        var showLoader = binding.progressShimmerLayout
    }


    /**
     * The when in onBindViewHolder compares these with the row's view type. TOP and LOADING are
     * var, so the branches compare their current values; the three must stay distinct, or the
     * first matching branch takes every such row.
     */
    companion object {
        //view type value of each row type
        private var TOP = 0
        private val ITEM = 1
        private var LOADING = 2
    }
}
