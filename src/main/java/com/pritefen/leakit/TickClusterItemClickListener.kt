/*
 * Responds to taps on single markers drawn by the map clustering library by looking up the tapped
 * LocationModel, by id, in the list held by the fragment that parent.getFragment() returns. A
 * first pass stores the matching id through SharedPreferenceHelper. A second pass handles the
 * match by type: an entry of type "L" gets a balloon dialog filled from that entry, whose two tap
 * targets launch LeaksDetailsActivity, and an entry of type "H" is passed to the fragment's hub
 * dialog. Both paths then shift the camera by a density-based pixel offset, open the marker's info
 * window through the renderer and record that marker in the fragment's lastMarkerView. The
 * dialog's close listeners later read lastMarkerView and other fragment fields to hide that window
 * and restore the profile image, so the fragment is live shared state that is read at each step
 * rather than captured once.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.ClusterManager
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LocationModel
import java.util.ConcurrentModificationException

/**
 * The listener keeps the parent wrapper and the renderer for its whole life. The parent is only
 * reached through getFragment(), which may return null, and every fragment access below is a safe
 * call, so a detached fragment turns most steps into no-ops rather than errors. The renderer is
 * nullable, and every use of it is a safe call as well.
 */
class TickClusterItemClickListener internal constructor(private val parent: MapFragment, private val renderer: MapFragment.MyClusterRenderer?) : ClusterManager.OnClusterItemClickListener<LocationModel> {


    /**
     * Called by the clustering library for a tap on a single, unclustered marker, on the main
     * thread like other map callbacks. Every return path yields true, which tells the library the
     * click was handled. Its default handling of a marker tap therefore does not run, even when no
     * list entry matches.
     */
    override fun onClusterItemClick(clusterItem: LocationModel): Boolean {

        // Saves the id before any dialog work and outside the try below. Entries of either type
        // are saved, ids are compared case-sensitively, and the loop stops at the first match.
        if (parent.getFragment()?.getMyLeaksList() != null) {
            for (response in parent.getFragment()?.getMyLeaksList()!!) {
                if (clusterItem.id.equals(response.id)) {
                    // Because equality is exact, the value written equals clusterItem.id. When no
                    // entry matches exactly, nothing is written and whatever id was stored before
                    // remains. The context argument is null when getFragment() returns null.
                    SharedPreferenceHelper.addStringInSharedPreference(parent.getFragment()?.getContext(), Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, response.id)
                    break
                }
            }
        }
        // a missing value or a list changed while iterating ends the handling silently
        try {
            // Second pass over the same list. Each entry is tested against the leak branch and
            // then against the hub branch, and only the hub branch returns from inside the loop.
            if (parent.getFragment()?.getMyLeaksList() != null) {
                for (response in parent.getFragment()?.getMyLeaksList()!!) {
                    // Ids match ignoring case here, but the type must be exactly "L" or "H". An
                    // entry typed "l" or "h" enters neither branch, so the tap ends at the final
                    // return with no dialog and no camera move.
                    if (clusterItem.id.equals(response.id, ignoreCase = true) &&
                            response.type.equals("L")) {
                        if (parent.getFragment()?.getMyLeaksList() != null) {
                            if (parent.getFragment()?.getMyLeaksList() != null && parent.getFragment()?.getMyLeaksList()!!.size > 0) {
                                // A new Dialog is built on each tap from the fragment's context.
                                // Nothing outside this method keeps it; only its own listeners and
                                // the two click handlers below refer to it.
                                val dialog = Dialog(parent.getFragment()?.getContext())
                                // Window features must be requested before any content is set, so
                                // this call has to stay ahead of setContentView or Android throws.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                // The transparent window background removes the default dialog
                                // frame, so only the shapes drawn by balloon_layout are visible.
                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                // The findViewById lookups further down only find views after this
                                // content has been set.
                                dialog.setContentView(R.layout.balloon_layout)
                                // On cancel, the map screen is put back: the info window of the
                                // last tapped marker is hidden, and the profile circle image is
                                // shown again if it was GONE. From API 23 this requires a live
                                // activity, both coarse and fine location permission granted, a
                                // known mLatLng and a map. Below API 23 permissions are granted at
                                // install, so only mLatLng and the map are checked.
                                dialog.setOnCancelListener { dialog ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Every value is read from the fragment when the dialog
                                        // closes, so a permission revoked or a map released while
                                        // the dialog was open stops the restore.
                                        if (parent.getFragment()?.getActivity() != null &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.mLatLng != null &&
                                                parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                // lastMarkerView is set at the end of the tap
                                                // handling, after show(), so by the time the user
                                                // closes the dialog it holds the marker of the
                                                // latest tap.
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            // Only GONE is changed to VISIBLE; an INVISIBLE
                                            // profile image is left as it is.
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        // Same restore without runtime permission checks, which do
                                        // not exist before API 23.
                                        if (parent.getFragment()?.mLatLng != null && parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                                // Dismiss runs the same restore. It also fires when either click
                                // handler below calls dismiss() before starting the details
                                // activity, so the map is restored on every way out of the dialog.
                                dialog.setOnDismissListener { dialog ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (parent.getFragment()?.getActivity() != null &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.mLatLng != null &&
                                                parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        if (parent.getFragment()?.mLatLng != null && parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                                // Dialog.cancel() also dismisses the dialog, so a back press or an
                                // outside tap reaches both a cancel listener and a dismiss
                                // listener. Both perform the same checks.
                                dialog.setOnCancelListener { dialog ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (parent.getFragment()?.getActivity() != null &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.mLatLng != null &&
                                                parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        if (parent.getFragment()?.mLatLng != null && parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                                // Hiding an info window that is already hidden, or setting VISIBLE
                                // on a view that is already visible, changes nothing, so running
                                // the restore more than once gives the same result.
                                dialog.setOnDismissListener { dialog ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (parent.getFragment()?.getActivity() != null &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.getActivity()!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                                parent.getFragment()?.mLatLng != null &&
                                                parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        if (parent.getFragment()?.mLatLng != null && parent.getFragment()?.mGoogleMap != null) {
                                            if (parent.getFragment()?.lastMarkerView != null) {
                                                parent.getFragment()?.lastMarkerView?.hideInfoWindow()
                                            }
                                            if (parent.getFragment()?.profileCircleImageView != null && parent.getFragment()?.profileCircleImageView?.visibility == View.GONE) {
                                                parent.getFragment()?.profileCircleImageView?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }

                                // Each lookup is force-cast with as, so a balloon_layout without
                                // one of these ids makes the cast throw before the dialog is
                                // shown.
                                val profileSimpleDraweeView = dialog.findViewById<View>(R.id.profileSimpleDraweeView) as SimpleDraweeView
                                val catImageView = dialog.findViewById<View>(R.id.catSimpleDraweeView) as SimpleDraweeView
                                val leakImageView = dialog.findViewById<View>(R.id.leakSimpleDraweeView) as SimpleDraweeView
                                val descTextView = dialog.findViewById<View>(R.id.descTextView) as TextView
                                val leakerNameTextView = dialog.findViewById<View>(R.id.leakerNameTextView) as TextView
                                val titleTextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
                                // leaksLinearLayout and addPublicCommentTextView are the two tap
                                // targets wired up after the fill loop; both open
                                // LeaksDetailsActivity.
                                val leaksLinearLayout = dialog.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
                                val otherDetailsTextView = dialog.findViewById<View>(R.id.otherDetailsTextView) as TextView
                                val addPublicCommentTextView = dialog.findViewById<View>(R.id.addPublicCommentTextView) as TextView
                                // Third pass, this time to fill the views. Ids are compared with
                                // ==, which is exact, and the loop breaks at the first match.
                                if (parent.getFragment()?.getMyLeaksList() != null) {
                                    for (response in parent.getFragment()?.getMyLeaksList()!!) {
                                        if (clusterItem.id == response.id) {
                                            titleTextView.text = response.titlet
                                            descTextView.text = response.admin

                                            // The leaker line and the details line are built with
                                            // string templates, so a null field prints as the text
                                            // "null".
                                            leakerNameTextView.text = "Leaker: ${response.leakerName}"
                                            // Example: likeCount 4, commentCount 2 and distance
                                            // 1.5 give "Likes(4) | Comment(2) | Distance 1.5
                                            // Mile". The distance is shown as stored, with no
                                            // rounding or unit conversion here.
                                            otherDetailsTextView.text = "Likes(${response.likeCount}) | Comment(${response.commentCount}) | Distance ${response.distance} Mile"

                                            // Picks the leak picture. A non-empty member string
                                            // becomes the URI. Otherwise the bundled app icon is
                                            // loaded right away and the expression yields null, so
                                            // exactly one of this block and the one after it sets
                                            // the image.
                                            val uri = if (response.member != null && response.member!!.isNotEmpty())
                                                Uri.parse(response.member)
                                            else {
                                                // An android.resource URI built from the package
                                                // name and the integer drawable id lets the drawee
                                                // load a bundled resource through the same
                                                // setImageURI call used for remote pictures.
                                                leakImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_leakit))
                                                // getColor returns an Int, but the safe calls make
                                                // colorBorder null when the fragment or its context
                                                // is gone. In that case the border is skipped and
                                                // only the circle shape applies.
                                                val colorBorder = parent.getFragment()?.context?.resources?.getColor(R.color.colorPrimaryDark)
                                                // The 5-pixel corner radius has no visible effect
                                                // once roundAsCircle is set below; the result is a
                                                // circle with a 2-pixel border.
                                                val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                if (null != colorBorder)
                                                    roundingParams.setBorder(colorBorder, 2.0f)
                                                roundingParams.roundAsCircle = true
                                                // Rounding is set on the drawee hierarchy rather
                                                // than on the image, so it frames whatever picture
                                                // the view ends up showing.
                                                leakImageView?.hierarchy?.roundingParams = roundingParams
                                                null
                                            }
                                            // Uri.parse does not validate its input, so any
                                            // non-empty member string is handed to the view
                                            // unchanged.
                                            if (uri != null) {
                                                leakImageView?.setImageURI(uri)
                                                // Uses the same colorPrimaryDark 2-pixel circle as
                                                // the fallback, so the leak picture is framed the
                                                // same whether it came from member or from the
                                                // bundled icon.
                                                val colorBorder = parent.getFragment()?.context?.resources?.getColor(R.color.colorPrimaryDark)
                                                val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                if (null != colorBorder)
                                                    roundingParams.setBorder(colorBorder, 2.0f)
                                                roundingParams.roundAsCircle = true
                                                leakImageView?.hierarchy?.roundingParams = roundingParams

                                            }
                                            // Profile picture: a non-empty userImg is loaded with
                                            // a 10-pixel colorPrimary ring, the thickest border in
                                            // the balloon. Without userImg, the else branch shows
                                            // the app icon with a transparent 2-pixel border.
                                            if (response.userImg != null && response.userImg!!.isNotEmpty()) {
                                                val uri = Uri.parse(response.userImg)
                                                // userImg goes through the same unvalidated
                                                // Uri.parse as member.
                                                profileSimpleDraweeView?.setImageURI(uri)
                                                // colorPrimary sets the profile ring apart from the
                                                // colorPrimaryDark ring on the leak picture.
                                                val colorBorder = parent.getFragment()?.context?.resources?.getColor(R.color.colorPrimary)
                                                val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                if (null != colorBorder)
                                                    roundingParams.setBorder(colorBorder, 10.0f)
                                                roundingParams.roundAsCircle = true
                                                profileSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
                                                // The category icon is chosen by an exact,
                                                // case-sensitive match on image. A value outside
                                                // these names, or null, sets nothing and leaves
                                                // catSimpleDraweeView as the layout defines it.
                                                when (response.image) {
                                                    "Movies" -> {
                                                        // Every category builds its own RoundingParams with
                                                        // a transparent 2-pixel border, so each icon is cut
                                                        // to a circle with no visible ring.
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_movies_circle))
                                                    }
                                                    "Sports" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_sports_circle))
                                                    }
                                                    "Travel" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_travel_circle))
                                                    }
                                                    "Emergency" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_medical_red_circle))

                                                        // Emergency alone also replaces the profile rounding
                                                        // set before the when: a 10-pixel holo_red_dark ring
                                                        // overrides the colorPrimary one. The entry is thus
                                                        // marked on the profile picture as well as by its
                                                        // icon.
                                                        val alertColor = parent.getFragment()?.context?.resources?.getColor(android.R.color.holo_red_dark)
                                                        val alertRoundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != alertColor)
                                                            alertRoundingParams.setBorder(alertColor, 10.0f)
                                                        alertRoundingParams.roundAsCircle = true
                                                        profileSimpleDraweeView?.hierarchy?.roundingParams = alertRoundingParams
                                                    }
                                                    "Drinking" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_drinking_circle))
                                                    }
                                                    "Art" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_art_circle))
                                                    }
                                                    "Food" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_food_circle))
                                                    }
                                                    "News" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_news_circle))
                                                    }
                                                    "Music" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_music_circle))
                                                    }
                                                    "Fashion" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_fashion_circle))
                                                    }
                                                    "Politics" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_politics_circle))
                                                    }
                                                    "Finance" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_finance_circle))
                                                    }
                                                    "Entertainment" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_entertainment_circle))
                                                    }
                                                    "Education" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_education_circle))

                                                    }
                                                }
                                            } else {
                                                // Without userImg, the app icon fills the profile
                                                // slot with a transparent border instead of the
                                                // colorPrimary ring.
                                                profileSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_leakit))
                                                val colorBorder = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                if (null != colorBorder)
                                                    roundingParams.setBorder(colorBorder, 2.0f)
                                                roundingParams.roundAsCircle = true
                                                profileSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
                                                // This mapping repeats the one in the userImg branch
                                                // case by case. A new or renamed category has to be
                                                // changed in both places to look the same with and
                                                // without a profile picture.
                                                when (response.image) {
                                                    "Movies" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_movies_circle))
                                                    }
                                                    "Sports" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_sports_circle))
                                                    }
                                                    "Travel" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_travel_circle))
                                                    }
                                                    "Emergency" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_medical_red_circle))

                                                        // Here the red ring replaces the transparent profile
                                                        // border rather than the colorPrimary one, so
                                                        // emergency entries get the same ring either way.
                                                        val alertColor = parent.getFragment()?.context?.resources?.getColor(android.R.color.holo_red_dark)
                                                        val alertRoundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != alertColor)
                                                            alertRoundingParams.setBorder(alertColor, 10.0f)
                                                        alertRoundingParams.roundAsCircle = true
                                                        profileSimpleDraweeView?.hierarchy?.roundingParams = alertRoundingParams
                                                    }
                                                    "Drinking" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_drinking_circle))
                                                    }
                                                    "Art" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_art_circle))
                                                    }
                                                    "Food" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_food_circle))
                                                    }
                                                    "News" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_news_circle))
                                                    }
                                                    "Music" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_music_circle))
                                                    }
                                                    "Fashion" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_fashion_circle))
                                                    }
                                                    "Politics" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_politics_circle))
                                                    }
                                                    "Finance" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_finance_circle))
                                                    }
                                                    "Entertainment" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_entertainment_circle))
                                                    }
                                                    "Education" -> {
                                                        val color = parent.getFragment()?.context?.resources?.getColor(android.R.color.transparent)
                                                        val roundingParams = RoundingParams.fromCornersRadius(5f)
                                                        if (null != color)
                                                            roundingParams.setBorder(color, 2.0f)
                                                        roundingParams.roundAsCircle = true
                                                        catImageView?.hierarchy?.roundingParams = roundingParams
                                                        catImageView?.setImageURI(Uri.parse("android.resource://" + parent.getFragment()?.context?.packageName + "/" + R.drawable.ic_education_circle))

                                                    }
                                                }
                                            }
                                            // Ends the fill loop at the first exact match, so with
                                            // duplicate ids the earliest entry supplies the texts
                                            // and images.
                                            break
                                        }
                                    }
                                }

                                // leaks and comment section
                                leaksLinearLayout.setOnClickListener { v ->
                                    dialog.dismiss()

                                    // Closing first fires the dismiss listener and its map restore
                                    // before the new screen starts. A bare Fragment is created
                                    // only to carry the arguments Bundle. It is never added to a
                                    // FragmentManager, and its arguments are copied into the
                                    // Intent.
                                    var fragment: Fragment? = null
                                    var isFragment = false
                                    // An exception while building the Bundle clears isFragment,
                                    // and the user sees the general error toast instead of a
                                    // launch.
                                    try {
                                        fragment = Fragment()
                                        fragment!!.setArguments(null)
                                        val args = Bundle()
                                        //pass the data id
                                        args.putString("PostID", clusterItem.id)
                                        // setArguments is accepted because the fragment is not
                                        // attached. Android rejects new arguments only on a
                                        // fragment that is added and has saved its state.
                                        fragment.setArguments(args)
                                        isFragment = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        isFragment = false
                                    }

                                    // Only reached with a built Bundle. startActivity goes through
                                    // the fragment, so the fragment must be attached to its host.
                                    // When getFragment() returns null, the safe call skips both
                                    // building the Intent and the launch, and the tap does nothing
                                    // further.
                                    if (isFragment) {
                                        //Replace fragment
                                        assert(parent.getFragment()?.getActivity() != null)
                                        // Kotlin's assert only checks when JVM assertions are
                                        // enabled, and they are off by default on Android, so the
                                        // safe calls are what guard this launch.
                                        // requireArguments() returns the Bundle just set, and
                                        // putExtras copies its "PostID" entry into the Intent.
                                        parent.getFragment()?.startActivity(Intent(parent.getFragment()?.context, LeaksDetailsActivity::class.java).putExtras(fragment!!.requireArguments()))
                                    } else {
                                        // Shown only when building the Bundle threw; the message
                                        // is the app's general error string.
                                        Toast.makeText(parent.getFragment()?.context, R.string.error_general, Toast.LENGTH_SHORT).show()
                                    }
                                }

                                // Same flow as the leak row, but the extra key comes from the
                                // tapped item's own type: "PostID" when it equals "L" in any case,
                                // "HubId" otherwise.
                                addPublicCommentTextView.setOnClickListener { v ->
                                    dialog.dismiss()

                                    var fragment: Fragment? = null
                                    var isFragment = false
                                    //send leak data id and launch community section.
                                    try {
                                        // As in the leak row handler, the bare Fragment only
                                        // carries the Bundle that becomes the Intent extras.
                                        fragment = Fragment()
                                        fragment!!.setArguments(null)
                                        val args = Bundle()
                                        //pass the data id
                                        if (clusterItem.type.equals("L", ignoreCase = true)) {
                                            args.putString("PostID", clusterItem.id)
                                        } else {
                                            args.putString("HubId", clusterItem.id)
                                        }
                                        fragment.setArguments(args)
                                        isFragment = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        isFragment = false
                                    }

                                    // Example: a type of "l" or "L" sends the id as PostID, while
                                    // any other value, such as "H", sends it as HubId. The target
                                    // activity and the rest of the launch are the same as for the
                                    // leak row.
                                    if (isFragment) {
                                        //Replace fragment
                                        assert(parent.getFragment()?.getActivity() != null)
                                        parent.getFragment()?.startActivity(Intent(parent.getFragment()?.context, LeaksDetailsActivity::class.java).putExtras(fragment!!.requireArguments()))
                                    } else {
                                        Toast.makeText(parent.getFragment()?.context, R.string.error_general, Toast.LENGTH_SHORT).show()
                                    }
                                }

                                // The dialog is shown before the camera work below. If any of that
                                // work throws a caught exception, the dialog stays open without
                                // the camera move, the info window or the lastMarkerView update.
                                dialog.show()

                                // With no context, the fallback is an empty DisplayMetrics whose
                                // densityDpi is 0. That matches no named density and takes the
                                // 300-pixel offset.
                                val displayMetrics = parent.getFragment()?.context?.resources?.displayMetrics ?: DisplayMetrics()
                                val density = displayMetrics.densityDpi
                                val offset: Int

                                // The offset, in screen pixels, grows with density: 120 dpi gives
                                // 180, 160 gives 200, 240 gives 250, and any other value, for
                                // example 320 or 480, gives 300.
                                when (density) {
                                    DisplayMetrics.DENSITY_LOW -> {
                                        offset = 180
                                    }
                                    DisplayMetrics.DENSITY_MEDIUM -> {
                                        offset = 200
                                    }
                                    DisplayMetrics.DENSITY_HIGH -> {
                                        offset = 250
                                    }
                                    else -> {
                                        offset = 300
                                    }
                                }


                                // The projection converts between map positions and screen pixels
                                // for the camera as it is at this moment, so it has to be read
                                // before moveCamera changes the view.
                                val pjc = parent.getFragment()?.mGoogleMap?.projection

                                // The renderer returns the Marker it drew for this item; with a
                                // null renderer, marker is null.
                                val marker = renderer?.getMarker(clusterItem)

                                val pt = pjc?.toScreenLocation(marker?.position)

                                // Moving the centre point up by offset pixels leaves the marker
                                // that far below the middle of the map, giving the balloon room
                                // above it. Example: a marker at screen point (540, 900) with
                                // offset 300 gives (540, 600) as the new centre, so after the move
                                // the marker sits 300 pixels below the middle. pt!! throws when
                                // there is no projection, and the outer catch swallows that.
                                val pointOffset = Point(pt!!.x + 0, pt.y - offset)
                                val newCenter = pjc?.fromScreenLocation(pointOffset)
                                // newLatLng changes only the camera target, keeping zoom, tilt and
                                // bearing, and moveCamera applies it at once without animation.
                                val update = CameraUpdateFactory.newLatLng(newCenter)
                                parent.getFragment()?.mGoogleMap?.moveCamera(update)
                                // The info window opens on the tapped marker. Storing the marker
                                // in lastMarkerView lets the dialog's close listeners hide that
                                // window again.
                                renderer?.getMarker(clusterItem)?.showInfoWindow()
                                parent.getFragment()?.lastMarkerView = renderer?.getMarker(clusterItem)
                            }
                        }
                    } else if (clusterItem.id.equals(response.id, ignoreCase = true) && response.type.equals("H")) {

                        //Right Dialog for HUb
                        val pt: Point
                        var offset: Int

                        // The hub dialog is created by the fragment, using the same response
                        // fields.
                        parent.getFragment()?.customHubDialogInfoWindow(response.id, response.titlet, response.image, response.userImg, response.owner, response.member, response, response.tagList)

                        // Hub taps get no balloon here. After the fragment builds its hub dialog,
                        // the same density test picks a negative offset: 120 dpi gives -250, 160
                        // gives -350, 240 gives -400 and any other value gives -450. Empty metrics
                        // again give densityDpi 0 and thus -450.
                        val displayMetrics = parent.getFragment()?.context?.resources?.displayMetrics ?: DisplayMetrics()
                        val density = displayMetrics.densityDpi

                        // Subtracting a negative offset moves the centre below the marker, so the
                        // marker ends up above the middle of the map. Example: at 240 dpi, a
                        // marker at y 800 gives centre y 1200 and sits 400 pixels above the
                        // middle.
                        when (density) {
                            DisplayMetrics.DENSITY_LOW -> {
                                offset = -250
                            }
                            DisplayMetrics.DENSITY_MEDIUM -> {
                                offset = -350
                            }
                            DisplayMetrics.DENSITY_HIGH -> {
                                offset = -400
                            }
                            else -> {
                                offset = -450
                            }
                        }
                        // Read before moveCamera, as in the leak branch. A null map makes pjc2
                        // null, so the !! on its first use throws and the tap ends in the outer
                        // catch, after the hub dialog was already requested.
                        val pjc2 = parent.getFragment()?.mGoogleMap?.projection

                        // With a null renderer, marker2 is null.
                        val marker2 = renderer?.getMarker(clusterItem)


                        pt = pjc2?.toScreenLocation(marker2?.position)!!
                        // x is kept, so only the vertical position of the camera centre moves.
                        val pointOffset2 = Point(pt.x + 0, pt.y - offset)

                        val update = CameraUpdateFactory.newLatLng(pjc2?.fromScreenLocation(pointOffset2))
                        parent.getFragment()?.mGoogleMap?.moveCamera(update)

                        renderer?.getMarker(clusterItem)?.showInfoWindow()
                        // Without a renderer, lastMarkerView is set to null, so it never keeps a
                        // marker from an earlier tap.
                        parent.getFragment()?.lastMarkerView = if (renderer != null) renderer.getMarker(clusterItem) else null
                        // Returns from inside the loop, so only the first entry that matches by id
                        // and is typed "H" is handled, and no later entry is examined.
                        return true
                    }
                }
            }
        } catch (e: NullPointerException) {
        } catch (e: ConcurrentModificationException) {
        }
        // Reached when the loop finishes, when no entry matched, or after a swallowed
        // NullPointerException or ConcurrentModificationException. The tap is still reported as
        // handled.
        return true
    }
}
