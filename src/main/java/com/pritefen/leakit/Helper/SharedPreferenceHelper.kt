/*
 * Stores and clears the app's string settings in private SharedPreferences files. Each writer
 * opens a named file, puts its keys on a single editor and commits synchronously. All writers
 * share the object-level sharedPreferences and sharedPreferencesEditor fields and overwrite both
 * on every call, so after a call the fields point at the last file opened. The grouped writers
 * store fixed key sets from Constant for login, hub, hub editing and leak editing, and the erase
 * methods wipe whole files by name. Reads use getStringFromSharedPrefernce, which returns an empty
 * string for a missing key.
 */
package com.pritefen.leakit.Helper

import android.content.Context
import android.content.SharedPreferences

import com.pritefen.leakit.Constants.Constant

object SharedPreferenceHelper {

    /**
     * Every method that opens a file reassigns this field, so between calls it is not tied to any
     * one preferences file.
     */
    var sharedPreferences: SharedPreferences? = null
    var sharedPreferencesEditor: SharedPreferences.Editor? = null

    /**
     * Loads the named file in private mode and keeps a new editor in the shared field. With a null
     * context both fields become null, and later ?. calls on the editor do nothing.
     */
    fun openSharedPrefernceInEditMode(context: Context?, sharedPrefernceName: String?) {

        sharedPreferences = context?.getSharedPreferences(sharedPrefernceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()
    }

    fun addStringInSharedPreference(context: Context?, sharedPreferenceName: String?, s: String?, value: String?) {

        openSharedPrefernceInEditMode(context, sharedPreferenceName)

        // commit writes to disk before it returns, and its success flag is ignored. A null value
        // removes the key instead of storing null.
        sharedPreferencesEditor?.putString(s, value)?.commit()

    }

    /**
     * A missing key returns the empty-string default. The context must be non-null, because with a
     * null context the field is null and !! throws.
     */
    fun getStringFromSharedPrefernce(context: Context?, sharedPreferenceName: String?, key: String?): String {
        sharedPreferences = context?.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        return sharedPreferences!!.getString(key, "")
    }

    /**
     * The caller chooses the file name, but the key is always Constant.DEVICE_ID, so a second call
     * to the same file replaces the stored id.
     */
    fun deviceIdSharedPreference(applicationContext: Context, sharedPreferenceName: String, deviceId: String) {
        sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()
        sharedPreferencesEditor?.putString(Constant.DEVICE_ID, deviceId)
        sharedPreferencesEditor?.commit()
    }

    /**
     * Empties five fixed files. Each clear commits separately, so if a step fails, the files
     * cleared before it stay empty.
     */
    fun deleteAllSharedPreference(context: Context) {

        context.getSharedPreferences(Constant.SHARE_LOGIN_DETAILS, Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences(Constant.SHARE_LAT_LNG, Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences(Constant.FB_SHARE_ON_OFF, Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences(Constant.SHARE_EDIT_HUB, Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences(Constant.SHARE_LEAKS_POST_ID, Context.MODE_PRIVATE).edit().clear().commit()

    }

    fun erasePostFile(context: Context) {

        // SHARE_LAT_LNG is cleared both here and in deleteAllSharedPreference.
        context.getSharedPreferences(Constant.SHARE_LAT_LNG, Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences(Constant.SHARE_IMG_VIDEO, Context.MODE_PRIVATE).edit().clear().commit()

    }

    fun eraseListingData(context: Context) {

        context.getSharedPreferences(Constant.SHARE_LEAKS_LIST_LAT_LNG, Context.MODE_PRIVATE).edit().clear().commit()

    }

    /**
     * All twelve keys go through one editor and one commit, so they are saved together. A nullable
     * argument such as id, userPic or location removes its key when it is null.
     */
    fun loginSharedPreference(applicationContext: Context, sharedPreferenceName: String, id: String?, userName: String?, dob: String?, emailAddress: String?, gender: String, userType: String, loginType: String, status: String, accessToken: String, loginStatus: String, userPic: String?, location: String?) {
        sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_ID, id)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_NAME, userName)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_EMAIL, emailAddress)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_DOB, dob)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_GENDER, gender)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_TYPE, userType)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_LOGIN_TYPE, loginType)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_STATUS, status)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_ACCESS_TOKEN, accessToken)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_LOGIN_STATUS, loginStatus)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_PIC, userPic)
        sharedPreferencesEditor?.putString(Constant.LOGIN_SHARE_USER_LOCATION, location)
        sharedPreferencesEditor?.commit()
    }

    /**
     * Writes the six hub-editing keys in one commit into the file named by the caller. A null
     * argument removes that key.
     */
    fun editHubSharedPreference(applicationContext: Context, sharedPreferenceName: String, id: String?, hubName: String?, image: String?, location: String?, phone: String?, isAdmin: String?) {

        sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_ID, id)
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_NAME, hubName)
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_IMAGE, image)
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_LOC, location)
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_PHONE, phone)
        sharedPreferencesEditor?.putString(Constant.EDIT_HUB_IS_ADMIN, isAdmin)
        sharedPreferencesEditor?.commit()

    }

    /**
     * Stores the hub id, name, location and check-in/out status together, so a reader sees one
     * consistent set of hub values after the commit.
     */
    fun hubSharedPreference(applicationContext: Context, sharedPreferenceName: String, hubId: String?, hubName: String?, hubLoc: String?, hubCheckInOutStatus: String?) {
        sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()
        sharedPreferencesEditor?.putString(Constant.HUB_SHARE_ID, hubId)
        sharedPreferencesEditor?.putString(Constant.HUB_SHARE_NAME, hubName)
        sharedPreferencesEditor?.putString(Constant.HUB_SHARE_LOC, hubLoc)
        sharedPreferencesEditor?.putString(Constant.HUB_SHARE_CHECK_STATUS, hubCheckInOutStatus)
        sharedPreferencesEditor?.commit()

    }

    /**
     * Saves the seven leak-editing fields in one commit. A null image or video removes any value
     * stored earlier for that key.
     */
    fun editLeakSharedPreference(applicationContext: Context, sharedPreferenceName: String, leakId: String?, title: String?, desc: String?, expiryTime: String?, tags: String?, image: String?, video: String?) {

        sharedPreferences = applicationContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences?.edit()

        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_ID, leakId)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_TITLE, title)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_DESC, desc)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_TIME, expiryTime)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_TAGS, tags)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_IMG, image)
        sharedPreferencesEditor?.putString(Constant.EDIT_LEAK_SHARE_VIDEO, video)
        sharedPreferencesEditor?.commit()

    }

}
