/*
 * Handles a socket event that carries the current leaks and hubs for a MapFragment, and rebuilds
 * the fragment's map entries from it. Each call copies the fragment's current myLeaksList into
 * myOldLeaksList, clears myLeaksList, and refills it with one LocationModel per place of each leak
 * (marker "L") and then each hub (marker "H"). Image and profile URLs are built by putting base
 * paths sent in the same payload in front of file names. The new entries are then compared with
 * the copy, first by count and then by image at each position, and a "deleted-leak-details" local
 * broadcast goes out when they differ. The listener writes the fragment's lists in place, so the
 * copy has to be taken before the clear and both loads have to finish before the comparison.
 */
package com.pritefen.leakit

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.Model.LocationModel
import io.socket.emitter.Emitter
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only the fragment and reads and writes its lists and oldListSize on every event, so two
 * events handled at once would work on the same lists.
 */
class LeakTickListener (private val fragment: MapFragment) : Emitter.Listener {
    override fun call(vararg args: Any) {
        val obj = args[0] as JSONObject//fetch result in jsonObject form
        // any failure while parsing or comparing ends this update silently
        try {
            // This is null only when myLeaksList is null, and in that case the comparison at the
            // end is skipped.
            val beforeListSize = fragment.myLeaksList?.size

            // The old entries are copied before myLeaksList is cleared, because the image
            // comparison further down reads them from myOldLeaksList by index.
            fragment.myOldLeaksList?.clear()
            if (fragment.myLeaksList != null)
                fragment.myOldLeaksList?.addAll(fragment.myLeaksList!!)
            fragment.myLeaksList?.clear()

            val leakList: JSONArray? = obj.optJSONArray("leak")
            // If "leak" or "hub" is missing, the !! throws and the catch ends the update, with
            // myLeaksList already cleared.
            val leakListCount = leakList!!.length()
            val hubList: JSONArray? = obj.optJSONArray("hub")
            val hubListCount = hubList!!.length()
            // Counts JSON items, not map entries, so a leak with two places adds 1 here but 2
            // entries to myLeaksList.
            fragment.oldListSize = leakListCount + hubListCount
            // optString returns "" for a missing key, so a missing base path leaves bare file
            // names in the URLs.
            val categoryImagePreUrl = obj.optString("categoryPicLink")
            val userProfilePicPreUrl = obj.optString("profilePicLink")
            val hubFilesPath = obj.optString("hub_files_link")
            val hubThumbsPath = obj.optString("hub_thumbnails_link")
            val leakVideoThumbPreUrl = obj.optString("leakFileLink")
            // Local functions that capture the parsed arrays and base paths above; they only add
            // to myLeaksList.
            fun loadLeaks() {


                for (i in 0 until leakListCount) {
                    val leakItem = leakList.optJSONObject(i)
                    val placeArr = leakItem.optJSONArray("place")
                    val tagsArr = leakItem.optJSONArray("tags")
                    val category = leakItem.optJSONObject("category")
                    // If "category" is absent, optJSONObject gives null and this call throws,
                    // which ends the whole update.
                    var imageName = category.optString("image_name")
                    var categoryName = category.optString("name")
                    val details = leakItem.optString("details")
                    val title = leakItem.optString("title")
                    val leakId = leakItem.optString("_id")

                    val leakLikeCount = leakItem.optString("likeCount")
                    val leakCommentCount = leakItem.optString("commentCount")
                    val leakDistance = leakItem.optString("distance")
                    val leakFilesArr = leakItem.optJSONArray("leakFiles")

                    var leakDistance2Dec = ""
                    // Numeric text is cut to at most two decimals, e.g. "3.14159" becomes "3.14"
                    // and "2.0" becomes "2". The separator follows the default locale, and
                    // non-numeric text throws and ends the update.
                    if (leakDistance.isNotEmpty()) {
                        val df = DecimalFormat("##.##")
                        leakDistance2Dec = df.format(leakDistance.toDouble())
                    }

                    var videoThumbName = ""
                    // Every file is visited and each image or video match overwrites
                    // videoThumbName, so the last matching file decides it; files of other types
                    // change nothing.
                    if (leakFilesArr != null && leakFilesArr.length() > 0) {
                        for (x in 0 until leakFilesArr.length()) {
                            val leackImageFileItem = leakFilesArr.optJSONObject(x)
                            val mimeType = leackImageFileItem.optString("mimeType")
                            if (mimeType.contains("image",ignoreCase = true)) {
                                // Image files use their own name behind the payload's
                                // leakFileLink, while video files at the next branch use their
                                // thumbnail behind Constant.LEAK_THUMB_URL.
                                videoThumbName =
                                    if (leakVideoThumbPreUrl.isNotEmpty()) leakVideoThumbPreUrl + leackImageFileItem.optString(
                                        "name"
                                    ) else leackImageFileItem.optString("name")
                            } else if (mimeType.contains(
                                    "video",
                                    ignoreCase = true
                                )
                            ) {
                                videoThumbName =
                                    if (Constant.LEAK_THUMB_URL.isNotEmpty()) Constant.LEAK_THUMB_URL + leackImageFileItem.optString(
                                        "thumbnail"
                                    ) else leackImageFileItem.optString("thumbnail")
                                val vId = leackImageFileItem.optString("name")
                            }
                        }
                    }


                    var userProfilePic = ""
                    var userName = ""
                    // When the userId object is missing, the name and picture stay "". A user
                    // without a picture gets "" rather than a bare prefix.
                    val userInfo = leakItem.optJSONObject("userId")
                    if (userInfo != null) {
                        userName = userInfo.optString("userFullName")
                        val profilePic = userInfo.optString("profilePicture")
                        userProfilePic =
                            if (profilePic.isNotEmpty()) userProfilePicPreUrl + profilePic else ""

                    }
                    // The category image gets the categoryPicLink prefix only when it has a name,
                    // so an empty name stays "".
                    imageName = if (imageName.isNotEmpty()) categoryImagePreUrl + imageName else ""

                    // Leak entries get two empty lists in the slots where hub entries carry their
                    // users and leaks.
                    val tagList: List<HubUsersModel> = ArrayList()
                    val leakList: List<HubUsersModel> = ArrayList()

                    // One entry is added per place, so a leak with an empty place array adds
                    // nothing, and a missing place array throws.
                    for (j in 0 until placeArr.length()) {
                        val placeItem = placeArr.optJSONObject(j)// one entry of the place list
                        var locationAddress = placeItem.optString("location")
                        val loc = placeItem.optJSONObject("loc")
                        val latLangArr = loc.optJSONArray("coordinates")
                        // jitter factor in [0.999999, 1.000001)
                        var randomLatitude = Math.random()
                        randomLatitude *= 1.999999999946489e-06
                        randomLatitude += 0.999999
                        // The coordinates are read with index 1 as latitude and index 0 as
                        // longitude. With a latitude of 40.0 the result lies between 39.99996 and
                        // 40.00004, and a value near 0 barely moves because the factor multiplies.
                        var latitude = latLangArr[1].toString().toDouble()
                        latitude *= randomLatitude//Latitude position
                        var randomLongitude = Math.random()
                        randomLongitude *= 1.999999999946489e-06
                        randomLongitude += 0.999999
                        var longitude = latLangArr[0].toString().toDouble()
                        longitude *= randomLongitude//Longitude position
                        // The same constructor slots hold different data for the two types. Here
                        // they hold title, category name, profile picture, category image, media
                        // thumbnail and details, while hub entries put hub image, users, address
                        // and roles in those places.
                        fragment.myLeaksList?.add(
                            LocationModel(
                                leakId,
                                latitude.toString(),
                                longitude.toString(),
                                title,
                                categoryName,
                                tagList,
                                userProfilePic,
                                "L",
                                imageName,
                                videoThumbName,
                                details,
                                leakList,
                                leakLikeCount,
                                leakCommentCount,
                                leakDistance2Dec,
                                userName
                            )
                        )
                    }

                }
            }

            // Runs after loadLeaks, so hub entries always follow all leak entries in myLeaksList.
            fun loadHubs() {

                for (i in 0 until hubListCount) {
                    val hubItem = hubList.optJSONObject(i)
                    val placeArr = hubItem.optJSONArray("place")
                    val leakArr = hubItem.optJSONArray("leakId")
                    val name = hubItem.optString("name")
                    val hubId = hubItem.optString("_id")
                    val ownerType = hubItem.optString("owner")
                    val memberType = hubItem.optString("member")
                    val adminType = hubItem.optString("admin")
                    val hubImage = hubItem.optJSONObject("hubImage")
                    val usersArr = hubItem.optJSONArray("users")
                    var hubImageFinal = ""
                    // The hub image is used only when hubImage exists and has a non-empty name,
                    // with hub_files_link in front of it.
                    val tempImage = hubImage?.optString("name")
                    if (!tempImage.isNullOrEmpty()) {
                        hubImageFinal = "$hubFilesPath$tempImage"
                    }


                    val leakList: MutableList<HubUsersModel> = ArrayList()
                    val usersList: MutableList<HubUsersModel> = ArrayList()


                    // Builds the hub's leak summaries as HubUsersModel values of id, title and
                    // image URL.
                    if (leakArr != null && leakArr.length() > 0) {
                        for (k in 0 until leakArr.length()) {
                            val leakItem = leakArr.optJSONObject(k)
                            val leakId = leakItem.optString("_id")
                            val title = leakItem.optString("title")
                            val leakFiles = leakItem.optJSONArray("leakFiles")
                            var imageName = ""
                            if (leakFiles != null) {
                                // The first image file ends the search with its own name. A video
                                // only sets its thumbnail and the search goes on, so a later image
                                // or video replaces it.
                                for (p in 0 until leakFiles.length()) {
                                    val fileItem = leakFiles.optJSONObject(p)
                                    val mimeType = fileItem.optString("mimeType")
                                    if (mimeType.contains("image", ignoreCase = true)) {
                                        val thumb = fileItem.optString("thumbnail")
                                        imageName = fileItem.optString("name")
                                        break
                                    } else if (mimeType.contains(
                                            "video",
                                            ignoreCase = true
                                        )
                                    ) {
                                        imageName = fileItem.optString("thumbnail")
                                        val vId = fileItem.optString("name")
                                    }
                                }
                            }

                            // An empty name is kept as "" instead of a bare prefix. Both images
                            // and video thumbnails get the leakFileLink prefix here, unlike
                            // loadLeaks.
                            if (imageName.isEmpty()) {
                                leakList.add(HubUsersModel(leakId, title, imageName))
                            } else {
                                leakList.add(HubUsersModel(leakId, title, "$leakVideoThumbPreUrl$imageName"))
                            }


                        }
                    }

                    // A missing "users" array throws at the !!, ending the update with earlier
                    // entries already added.
                    for (p in 0 until usersArr!!.length()) {
                        val userItem = usersArr.optJSONObject(p)
                        val id = userItem.optString("_id")
                        val userName = userItem.optString("userFullName")
                        val userImg = userItem.optString("profilePicture")
                        if (userImg.isNotEmpty()) usersList.add(
                            HubUsersModel(
                                id,
                                userName,
                                "$userProfilePicPreUrl$userImg"
                            )
                        )
                        else usersList.add(HubUsersModel(id, userName, ""))
                    }

                    // Every place of one hub gets the same leakList and usersList instances, so a
                    // change to one entry's lists shows in all of them.
                    for (j in 0 until placeArr.length()) {
                        val placeItem = placeArr.optJSONObject(j)// one entry of the place list
                        val loc = placeItem.optJSONObject("loc")
                        // The address goes into the seventh constructor slot, where leak entries
                        // carry the user's profile picture.
                        val locationAddress = placeItem.optString("location")
                        val latLangArr = loc.optJSONArray("coordinates")
                        // jitter factor in [0.999999, 1.000001)
                        var randomLatitude = Math.random()
                        randomLatitude *= 1.999999999946489e-06
                        randomLatitude += 0.999999
                        var latitude = latLangArr[1].toString().toDouble()
                        latitude *= randomLatitude//Latitude position
                        var randomLongitude = Math.random()
                        randomLongitude *= 1.999999999946489e-06
                        randomLongitude += 0.999999
                        var longitude = latLangArr[0].toString().toDouble()
                        longitude *= randomLongitude//Longitude position
                        // The last four slots get "" because likes, comments, distance and user
                        // name apply only to leaks.
                        fragment.myLeaksList?.add(
                            LocationModel(
                                hubId,
                                latitude.toString(),
                                longitude.toString(),
                                name,
                                hubImageFinal,
                                usersList,
                                locationAddress,
                                "H",
                                ownerType,
                                memberType,
                                adminType,
                                leakList,
                                "",
                                "",
                                "",
                                ""
                            )
                        )
                    }

                }


            }


            // This order fixes the index of each entry, which the position-by-position image
            // comparison depends on.
            loadLeaks()
            loadHubs()

            if (beforeListSize != null) {
                // beforeListSize counts map entries, one per place, and is compared with the
                // entry count just loaded. Any difference between the two triggers the
                // broadcasts.
                if (beforeListSize != fragment.myLeaksList!!.size) {
                    // Each broadcast is sent only while fragment.context is non-null. The action
                    // and extra are plain strings that receivers must match exactly.
                    Intent("deleted-leak-details").apply {
                        putExtra("deleted-leak", "deleted-leak")
                        fragment.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(this) }

                    }
                    Intent("deleted-leak-details").apply {
                        putExtra("deleted-leak", "deleted-leak")
                        fragment.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(this) }

                    }
                    Intent("deleted-leak-details").apply {
                        putExtra("deleted-leak", "deleted-leak")
                        fragment.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(this) }

                    }

                } else if (fragment.myLeaksList!!.size > 0) {
                    for (i in 0 until fragment.myLeaksList!!.size) {
                        if (fragment.myOldLeaksList!![i].image != fragment.myLeaksList!![i].image) {
                            Intent("deleted-leak-details").apply {
                                putExtra("deleted-leak", "deleted-leak")
                                fragment.context?.let {
                                    LocalBroadcastManager.getInstance(
                                        it
                                    ).sendBroadcast(this)
                                }

                            }
                            Intent("deleted-leak-details").apply {
                                putExtra("deleted-leak", "deleted-leak")
                                fragment.context?.let {
                                    LocalBroadcastManager.getInstance(
                                        it
                                    ).sendBroadcast(this)
                                }

                            }
                            Intent("deleted-leak-details").apply {
                                putExtra("deleted-leak", "deleted-leak")
                                fragment.context?.let {
                                    LocalBroadcastManager.getInstance(
                                        it
                                    ).sendBroadcast(this)
                                }

                            }
                            // The first differing position sends its broadcasts and ends the call,
                            // so one update never repeats them for later positions.
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
