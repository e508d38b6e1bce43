/*
 * Builds and shows a dialog that summarises one hub on the map. The dialog offers a check-in/out
 * button, horizontal lists of the hub's leaks and users, and a tappable header that opens the
 * hub's details screen. The dialog relies on state kept in the fragment's fields, which this
 * method reads but never assigns: the last device location, the camera target, the map, the last
 * tapped marker and the profile image view. Closing the dialog, or tapping through to details,
 * hides the last marker's info window and makes the profile image visible again if it was hidden.
 * Hub data and the user's role are written to shared preferences before `HubDetailsActivity`
 * starts.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Adapter.HubLeakersAdapter
import com.pritefen.leakit.Adapter.HubLeaksAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.Model.LocationModel

import de.hdodenhof.circleimageview.CircleImageView

class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    /**
     * Reassigned on every dialog build, so it always points at the leaks list of the most recently
     * built dialog.
     */
    private var hubLeaksRecycleView: RecyclerView? = null
    /**
     * Reassigned on every dialog build, so it always points at the users list of the most recently
     * built dialog.
     */
    private var hubLeakersRecycleView: RecyclerView? = null
    /**
     * Passed unchanged to `checkInOut` for both check-in and check-out, even when it is null.
     */
    private var accessToken: String? = null
    /**
     * Camera target used at zoom 14 when the dialog header is tapped. When it is null, the close
     * handlers do not hide the marker info window or restore the profile image.
     */
    private var mLatLng: LatLng? = null
    /**
     * Its info window is hidden whenever the dialog is cancelled or dismissed, or the header is
     * tapped, provided the map and `mLatLng` are set.
     */
    private var lastMarkerView: Marker? = null
    /**
     * Set back to VISIBLE only when it is currently GONE; an INVISIBLE state is left as it is.
     */
    private var profileCircleImageView: CircleImageView? = null
    /**
     * Check-in and check-out both require this to be non-null, and its latitude and longitude are
     * the coordinates sent to `checkInOut`.
     */
    private var mLastLocation: Location? = null
    /**
     * Gates the camera move and the marker and profile restore; none of them happen while this is
     * null.
     */
    private var mGoogleMap: GoogleMap? = null

    // Shows a hub's details in a dialog over the map, with check-in/out and a link to the hub's details screen.
    fun customHubDialogInfoWindow(hubId: String, title: String, image: String, locationName: String, owner: String, member: String, locationModel: LocationModel, userList: List<HubUsersModel>) {
        // A new dialog is built on every call. Removing the title and using a transparent window
        // background lets the custom layout's own shape show.
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_hub_info_window_layout)

        // Each `as` cast targets a non-null type, so a missing id in the layout throws here. Once
        // this block completes, every view below is non-null.
        hubLeaksRecycleView = dialog.findViewById(R.id.hubLeaksRecycleView) as RecyclerView
        hubLeakersRecycleView = dialog.findViewById(R.id.hubLeakersRecycleView) as RecyclerView
        val hubNameTextView = dialog.findViewById(R.id.hubNameTextView) as TextView
        val hubLocationNameTextView = dialog.findViewById(R.id.hubLocationNameTextView) as TextView
        val checkInOutTextView = dialog.findViewById(R.id.checkInOutTextView) as TextView
        val leakerCountTextView = dialog.findViewById(R.id.leakerCountTextView) as TextView
        val leaksCountTextView = dialog.findViewById(R.id.leaksCountTextView) as TextView
        val checkInOutLinearLayout = dialog.findViewById(R.id.checkInOutLinearLayout) as LinearLayout
        val relativeLayout = dialog.findViewById(R.id.relativeLayout) as RelativeLayout
        val hubRoundedImageView = dialog.findViewById(R.id.hubRoundedImageView) as RoundedImageView
        val noLeakImageView = dialog.findViewById(R.id.noLeakImageView) as ImageView
        val noLeakerImageView = dialog.findViewById(R.id.noLeakerImageView) as ImageView

        hubNameTextView!!.text = title
        hubLocationNameTextView!!.text = locationName

        // Both lists scroll horizontally, and each gets its own layout manager, because a layout
        // manager cannot be shared between two RecyclerViews.
        hubLeaksRecycleView?.setHasFixedSize(true)
        val leaksLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hubLeaksRecycleView?.layoutManager = leaksLayoutManager

        hubLeakersRecycleView?.setHasFixedSize(true)
        val leakersLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hubLeakersRecycleView?.layoutManager = leakersLayoutManager

        // An empty image string skips loading, so the rounded image keeps whatever the layout
        // gives it. Both listener methods return false, so Glide still places the bitmap or error
        // result into the view itself.
        if (image.isNotEmpty()) {
            Glide.with(context!!).asBitmap().load(image).placeholder(R.drawable.ic_placeholder).listener(object : RequestListener<Bitmap>{
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }

            }).into(hubRoundedImageView)
        }

        // The comparison ignores case. Only "false" selects the check-in label; "true", any other
        // text, or an unexpected value all show the check-out label. For example, "FALSE" gives
        // check-in and "yes" gives check-out.
        if (locationModel.member.equals("false",true)){
            checkInOutTextView.setText(R.string.checkIntoHubStr)
        }else {
            checkInOutTextView.setText(R.string.checkOutHubStr)
        }

        // Membership "false" sends "in" and "true" sends "out", both ignoring case. Any other
        // value, or an unknown last location, makes the tap do nothing and leaves the dialog open.
        // The global hub id is set before `checkInOut` runs, and dismissing the dialog first fires
        // its dismiss listener.
        checkInOutLinearLayout!!.setOnClickListener {
            if (locationModel.member.equals("false",true) && mLastLocation != null) {
                showProgressDialog()
                dialog.dismiss()
                Constant.CHECK_IN_OUT_HUB_ID = hubId
                checkInOut(accessToken,hubId,"in",checkInOutTextView,locationModel,mLastLocation?.latitude,mLastLocation?.longitude)
            }else{
                if (locationModel.member.equals("true",true) && mLastLocation != null) {
                    showProgressDialog()
                    dialog.dismiss()
                    Constant.CHECK_IN_OUT_HUB_ID = hubId
                    checkInOut(accessToken,hubId,"out",checkInOutTextView,locationModel,mLastLocation?.latitude,mLastLocation?.longitude)
                }
            }
        }

        // Tapping the header writes the hub's id, name, image, location name and membership status
        // to shared preferences. The id goes to two preference groups. All of this happens before
        // `HubDetailsActivity` starts.
        relativeLayout?.setOnClickListener {

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID,hubId)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_POST, Constant.HUB_ID,hubId)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME,title)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE,image)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME,locationName)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS,locationModel.member)
            // On devices below Android M this whole block is skipped, so the camera is not moved
            // there. On M and above, it also requires both location permissions, a non-null
            // `mLatLng` and a map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {

                        if (mGoogleMap != null) {
                            val cameraUpdate: CameraUpdate
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                            mGoogleMap?.moveCamera(cameraUpdate)
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
            // Dismissing here fires the dismiss listener, which again hides the marker info window
            // and restores the profile image under its own conditions.
            dialog.dismiss()

            // The role code is chosen in priority order: owner, then member, then admin, with the
            // first "true" winning (case ignored). For example, owner "true" with member "true"
            // gives "C". If none is "true", an empty string is stored.
            var borderColor = ""

            if (locationModel.owner.equals("true",true)) {
                borderColor = "C"
            }else{
                if (locationModel.member.equals("true",true)) {
                    borderColor = "M"
                }else{
                    if (locationModel.admin.equals("true",true)) {
                        borderColor = "A"
                    }
                }
            }

            // The role is written before the activity starts, in a preference group separate from
            // the hub details.
            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_LEAK_TYPE,Constant.HUB_ROLE,borderColor)

            startActivity(Intent(activity, HubDetailsActivity::class.java))

        }

        // A null or empty leak list shows the placeholder image and hides the list. In that case
        // the count text is left as the layout sets it.
        if (locationModel.leakList != null && locationModel.leakList.size > 0) {
            noLeakImageView.visibility = View.GONE
            hubLeaksRecycleView?.visibility = View.VISIBLE
            leaksCountTextView?.text = locationModel.leakList.size.toString()
            if (hubLeaksRecycleView != null) {
                // The list must really be an `ArrayList` at runtime or the cast throws, and
                // `baseContext!!` throws if the fragment has no activity. Item clicks are handled
                // by an empty callback.
                hubLeaksRecycleView?.adapter = HubLeaksAdapter(activity?.baseContext!!, locationModel.leakList as ArrayList<HubUsersModel>, object : HubLeaksAdapter.BtnClickListener {
                    override fun onBtnClick(position: Int) {
                    }
                },"Leak")
            }
        }else{
            noLeakImageView.visibility = View.VISIBLE
            hubLeaksRecycleView?.visibility = View.GONE
        }

        // `userList` is a non-null parameter, so only its size is checked. Zero users shows the
        // placeholder image and leaves the count text unset.
        if (userList.size > 0) {
            noLeakerImageView.visibility = View.GONE
            hubLeakersRecycleView?.visibility = View.VISIBLE
            leakerCountTextView?.text = userList.size.toString()
            if (hubLeakersRecycleView != null) {
                // The same runtime `ArrayList` and attached-activity requirements apply here as
                // for the leaks adapter.
                hubLeakersRecycleView?.adapter = HubLeakersAdapter(activity?.baseContext!!, userList as ArrayList<HubUsersModel>, object : HubLeakersAdapter.BtnClickListener {
                    override fun onBtnClick(position: Int) {
                    }
                })
            }
        }else{
            noLeakerImageView.visibility = View.VISIBLE
            hubLeakersRecycleView?.visibility = View.GONE
        }

        // On cancel, the marker info window is hidden and a GONE profile image is shown again, but
        // only when `mLatLng` and the map are both set. On Android M and above, both location
        // permissions are also required; below M there is no permission check.
        dialog.setOnCancelListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // A cancelled dialog is also dismissed, so this runs after the cancel handler and repeats
        // the same hide and restore under the same conditions.
        dialog.setOnDismissListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        dialog.setOnCancelListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        dialog.setOnDismissListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Everything above only configures the dialog; it becomes visible here, after all of its
        // click, cancel and dismiss handlers are registered.
        dialog.show()
    }
}
