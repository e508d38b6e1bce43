/*
 * Holds the app's shared string constants and a few mutable globals in one Kotlin object, so each
 * value exists once per process and is reached as Constant.NAME. Most names are lateinit vars with
 * a private setter, so outside code can read them but only this object writes them; all of them
 * get their values in the init block at the end. Server addresses go through server() as they are
 * set, so the leakit.server system property is read once, when the object is first touched;
 * setting the property later leaves these addresses unchanged. Plain vars further down, such as
 * the flags and the selected ids, are process-wide state that any caller may change.
 */
package com.pritefen.leakit.Constants

import android.net.Uri
import com.google.android.gms.maps.model.LatLng

/*
* Constants declared here
*/
object Constant {

    /**
     * lateinit with a private setter lets the value be set in init rather than at the declaration,
     * while outside code can only read it. The init block runs before any outside access
     * completes, so a read never finds it unset.
     */
    lateinit var BASE_URL: String
        private set
    /*OTHER*/
    lateinit var DEVICE_ID: String
        private set
    lateinit var SHARE_DEVICE_ID: String
        private set
    lateinit var SHARE_REFRESH_TOKEN: String
        private set
    lateinit var REFRESH_TOKEN: String
        private set

    /*Login Details*/
    lateinit var LOGIN: String
    /**
     * LOGIN just above has no private setter, so any caller can reassign it. These names get plain
     * field-style strings in init, for example "_id" and "accessToken".
     */
    lateinit var LOGIN_SHARE_USER_ID: String
        private set
    lateinit var LOGIN_SHARE_USER_NAME: String
        private set
    lateinit var LOGIN_SHARE_USER_EMAIL: String
        private set
    lateinit var LOGIN_SHARE_USER_DOB: String
        private set
    lateinit var LOGIN_SHARE_USER_GENDER: String
        private set
    lateinit var LOGIN_SHARE_USER_TYPE: String
        private set
    lateinit var LOGIN_SHARE_USER_LOGIN_TYPE: String
        private set
    lateinit var LOGIN_SHARE_USER_STATUS: String
        private set

    /**
     * The names that start with SHARE_ are given hyphenated strings that begin with "share-", such
     * as "share-login". The other names mostly get short field-style strings.
     */
    lateinit var SHARE_LOGIN_DETAILS: String
        private set
    lateinit var LOGIN_SHARE_USER_ACCESS_TOKEN: String
        private set
    lateinit var LOGIN_SHARE_USER_LOGIN_STATUS: String
        private set
    lateinit var LOGIN_SHARE_USER_PIC: String
        private set

    /*Leak Posting*/
    lateinit var SHARE_LAT_LNG: String
        private set
    lateinit var LAT_LNG: String
        private set
    lateinit var SHARE_IMG_VIDEO: String
        private set
    lateinit var IMG: String
        private set
    lateinit var VIDEO: String
        private set
    lateinit var POST_DETAILS: String
        private set
    /**
     * This initializer runs before the init block, because Kotlin runs initializers and init
     * blocks in the order they are written. Init then sets it to "select_category", so the first
     * read returns that and not null. Moving init above these declarations would let the nulls and
     * defaults here win.
     */
    var SELECTED_CATEGORY_ID: String? = null
    var SELECTED_CATEGORY_POSITION: Int = 0
    /**
     * Init does not touch these two flags, so they start as false. After that they hold whatever a
     * caller last stored, and every reader in the process sees that value.
     */
    var LEAK_UPLOADING_FLAG: Boolean = false
    var GPS_FLAG: Boolean = false

    /*Looking for Leaks*/
    lateinit var SOCKET_SERVER_URL: String
        private set
    /**
     * A fixed val that is set here and is not passed through server(). Init does not change it.
     */
    val MY_SOCKET_ID: String = "my-socket-id"

    /*SinglePost Details*/
    lateinit var LEAKS_POST_ID: String
        private set
    /**
     * Init does not set this, so it stays null until a caller assigns it, and readers must handle
     * null.
     */
    var POST_ID: String? = null
    var CHAT_LOGIN_FLAG: Boolean = false

    lateinit var RADIUS: String
        private set
    lateinit var LAT: String
        private set
    lateinit var LNG: String
        private set
    lateinit var SHARE_LEAKS_LIST_LAT_LNG: String
        private set
    lateinit var SHARE_LEAKS_POST_ID: String
        private set
    lateinit var POST_TITLE: String
        private set
    lateinit var SEARCH_KEYWORD: String
        private set
    lateinit var LOGIN_SHARE_USER_LOCATION: String
        private set
    lateinit var POST_TIME: String
        private set
    lateinit var POST_LAT: String
        private set
    lateinit var POST_LNG: String
        private set
    lateinit var SHARE_LAST_LAT_LNG: String
        private set
    lateinit var SHARE_CATEGORY_LIST: String
        private set
    lateinit var LEAKERS_DETAILS_SHARE: String
        private set
    lateinit var CAT: String
        private set
    /**
     * Declared null but set to 5 in init. Because the type is nullable, any caller can set it back
     * to null.
     */
    var mapRefreshCount: Int? = null
    var VIDEO_URI: Uri? = null
    lateinit var LEAKER_NAME: String
        private set
    lateinit var LEAKER_PIC: String
        private set
    lateinit var LEAKER_ID: String
        private set
    lateinit var LEAKER_FOLLOW_STATUS: String
        private set
    /**
     * Unlike their neighbours these two have no private setter, so any caller can replace the
     * coordinates. They are kept as String, not as numbers.
     */
    lateinit var LEAK_LAT: String
    lateinit var LEAK_LNG: String
    lateinit var SHARE_NEW_LEAK: String
        private set
    lateinit var NEW_LEAK: String
        private set

    //HUB SHARE Details
    lateinit var HUB_SHARE_ID: String
        private set
    lateinit var HUB_SHARE_NAME: String
        private set
    lateinit var HUB_SHARE_LOC: String
        private set
    lateinit var HUB_SHARE_CHECK_STATUS: String
        private set
    lateinit var SHARE_HUB_DETAILS: String
        private set

    //***********EDIT LEAK
    lateinit var EDIT_LEAK_SHARE_ID: String
        private set
    lateinit var EDIT_LEAK_SHARE_TITLE: String
        private set
    lateinit var EDIT_LEAK_SHARE_DESC: String
        private set
    lateinit var EDIT_LEAK_SHARE_TIME: String
        private set
    lateinit var EDIT_LEAK_SHARE_TAGS: String
        private set
    lateinit var EDIT_LEAK_SHARE_IMG: String
        private set
    lateinit var EDIT_LEAK_SHARE_VIDEO: String
        private set
    lateinit var SHARE_EDIT_LEAK: String
        private set
    lateinit var SHARE_LEAKS_CAT: String
        private set
    lateinit var SHARE_SHARE_DATA: String
        private set
    lateinit var SHARE_ING: String
        private set
    /**
     * Init gives this "video", the same string as VIDEO.
     */
    lateinit var SHARE_VIDEO: String
        private set
    lateinit var FB_SHARE_ON_OFF: String
        private set
    lateinit var FB_ON_OFF: String
        private set
    var EDIT_LEAK_PULL_UP_FLAG: Boolean = false

    //.........EDIT Hub
    lateinit var SHARE_EDIT_HUB: String
        private set
    lateinit var EDIT_HUB_ID: String
        private set
    lateinit var EDIT_HUB_NAME: String
        private set
    lateinit var EDIT_HUB_IMAGE: String
        private set
    lateinit var EDIT_HUB_LOC: String
        private set
    lateinit var EDIT_HUB_PHONE: String
        private set

    //*****ADD NEW HUB
    lateinit var SEL_CATEGORY_ID: String
    /**
     * Set to true here and again in init, so it reads true until a caller changes it.
     */
    var GOT_NEW_LEAK = true

    lateinit var FB_SHARE_ON_OFF_TWITTER: String
        private set
    lateinit var SHARE_HUB_DETAILS_DATA: String
        private set
    lateinit var HUB_ID: String
        private set
    lateinit var HUB_NAME: String
        private set
    lateinit var HUB_LOCATION_NAME: String
        private set
    lateinit var HUB_IMAGE: String
        private set
    lateinit var HUB_MEMBER_STATUS: String
        private set
    lateinit var SHARE_LEAK_TYPE: String
        private set
    lateinit var LEAK_TYPE: String
        private set
    lateinit var HUB_ROLE: String
        private set
    lateinit var LEAKER_DISTANCE: String
        private set
    lateinit var EDIT_HUB_IS_ADMIN: String
        private set
    lateinit var HUB_CHECK_IN_OUT_STATUS: String
        private set
    lateinit var HUB_CHECK_IN_OUT: String
        private set
    /**
     * Declared null, then replaced in init before any outside read. It stays publicly writable.
     */
    var CHECK_IN_OUT_HUB_ID: String? = null


    //promotion details
    lateinit var SHARE_PROMO_DETAILS: String
        private set
    lateinit var PROMO_ID: String
        private set
    lateinit var PROMO_TITLE: String
        private set
    lateinit var PROMO_DETAILS: String
        private set
    lateinit var PROMO_HUB_ID: String
        private set
    lateinit var PROMO_USER_ID: String
        private set
    lateinit var PROMO_START_TIME: String
        private set
    lateinit var PROMO_EXPIRY: String
        private set
    lateinit var PROMO_STATUS: String
        private set
    lateinit var PROMO_IMAGE: String
        private set
    lateinit var PROMO_IMAGE_THUM: String
        private set
    lateinit var SHARE_HUB_POST: String
        private set
    /**
     * Holds the same string as SHARE_PROMO_DETAILS, "share-promo-details", so the two are
     * interchangeable.
     */
    lateinit var SHARE_PROMOTION_DETAILS: String
        private set
    lateinit var SHOW_HIDE_LEAKS: String
        private set
    /**
     * Publicly writable. Init gives it the starting value "Art".
     */
    lateinit var SEL_CATEGORY_NAME: String
    lateinit var PROFILE_PHOTO_URL: String
        private set
    lateinit var CHAT_SERVER_URL: String
        private set
    lateinit var CHAT_BASE_URL: String
        private set
    lateinit var GROUP_CHAT_ID: String
    lateinit var SHARE_CHAT_IMG_VIDEO: String
        private set
    lateinit var FILE: String
        private set
    lateinit var CHAT_ID: String
        private set
    lateinit var USER_ID: String
        private set
    lateinit var CHAT_HUB_NAME: String
    lateinit var CHAT_HUB_IMAGE: String
    lateinit var LEAK_ID: String
    lateinit var CHAT_LOGIN_ID: String
    lateinit var LEAK_THUMB_URL: String
        private set
    /**
     * Never set in init, so it is null until some caller stores a map position.
     */
    var GOTO_LEAK_LOC_ON_MAP_LAT_LNG: LatLng? = null
    /**
     * A count held as a String. Init sets it to "0", so readers must parse it to do arithmetic.
     */
    lateinit var UNREAD_COUNT: String
    lateinit var LEAK_HUB_ID: String

    // The system property leakit.server (e.g. http://127.0.0.1:8700) points every server address at one host
    fun server(url: String) = System.getProperty("leakit.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

    /**
     * Comes last in the body, so it runs after every declaration initializer above and overrides
     * the ones it shares with them.
     */
    init {
        BASE_URL = server("https://www.service.example/api/")
        DEVICE_ID = "deviceId"
        SHARE_DEVICE_ID = "share-device-id"
        SHARE_REFRESH_TOKEN = "share-refresh-token"
        REFRESH_TOKEN = "refreshToken"
        LOGIN = "login"
        LOGIN_SHARE_USER_ID = "_id"
        LOGIN_SHARE_USER_NAME = "userName"
        LOGIN_SHARE_USER_EMAIL = "emailAddress"
        LOGIN_SHARE_USER_DOB = "dob"
        LOGIN_SHARE_USER_GENDER = "gender"
        LOGIN_SHARE_USER_TYPE = "userType"
        LOGIN_SHARE_USER_LOGIN_TYPE = "loginType"
        LOGIN_SHARE_USER_STATUS = "status"
        SHARE_LOGIN_DETAILS = "share-login"
        LOGIN_SHARE_USER_ACCESS_TOKEN = "accessToken"
        LOGIN_SHARE_USER_LOGIN_STATUS = "loginStatus"
        LOGIN_SHARE_USER_PIC = "userPic"
        SHARE_LAT_LNG = "share-lat-lng"
        LAT_LNG = "latLng"
        SHARE_IMG_VIDEO = "share-image-video"
        IMG = "image"
        VIDEO = "video"
        POST_DETAILS = "postDetails"
        SELECTED_CATEGORY_ID = "select_category"
        SOCKET_SERVER_URL = server("http://www.service.example:55917/")
        LEAKS_POST_ID = "Leaks_post_id"
        RADIUS = "radius"
        LAT = "lat"
        LNG = "lng"
        SHARE_LEAKS_LIST_LAT_LNG = "share-leaks-list-lat-lng"
        SHARE_LEAKS_POST_ID = "share-leaks-post-id"
        POST_TITLE = "title"
        SEARCH_KEYWORD = "share-search-keyword"
        LOGIN_SHARE_USER_LOCATION = "location"
        POST_TIME = "post-time"
        POST_LAT = "post_lat"
        POST_LNG = "post_lng"
        SHARE_LAST_LAT_LNG = "share-last-lat-lng"
        SHARE_CATEGORY_LIST = "share-category-list"
        LEAKERS_DETAILS_SHARE = "share-leakers-details"
        CAT = "category"
        // Overrides the null from the declaration, so the first read gets 5.
        mapRefreshCount = 5
        LEAKER_NAME = "leaker_name"
        LEAKER_PIC = "leaker_pic"
        LEAKER_ID = "leaker_id"
        LEAKER_FOLLOW_STATUS = "leaker_follow_status"
        LEAK_LAT = ""
        LEAK_LNG = ""

         /*.............NEW LEAK POSTING...............*/

        SHARE_NEW_LEAK = "share-new-leak"
        NEW_LEAK = "new-leak"

        //.....HUB SHARE Details
        HUB_SHARE_ID = "hub_id"
        HUB_SHARE_NAME = "hub_name"
        HUB_SHARE_LOC = "hub_loc"
        HUB_SHARE_CHECK_STATUS = "hub_check_status"
        SHARE_HUB_DETAILS = "hub-share-details"


        //**********EDIT LEAK
        EDIT_LEAK_SHARE_ID = "leak_id"
        EDIT_LEAK_SHARE_TITLE = "leak_title"
        EDIT_LEAK_SHARE_DESC = "leak_desc"
        EDIT_LEAK_SHARE_TIME = "leak_time"
        EDIT_LEAK_SHARE_TAGS = "leak_tags"
        EDIT_LEAK_SHARE_IMG = "leak_img"
        EDIT_LEAK_SHARE_VIDEO = "leak_video"
        SHARE_EDIT_LEAK = "share-edit-share"
        SHARE_LEAKS_CAT = "share-edit-cat"
        SHARE_SHARE_DATA = "share-data"
        SHARE_ING = "img"
        SHARE_VIDEO = "video"
        FB_SHARE_ON_OFF = "share-fb-on-off"
        FB_ON_OFF = "on-off"

        //***EDIT Hub
        SHARE_EDIT_HUB = "share-edit-hub"
        EDIT_HUB_ID = "hub_id"
        EDIT_HUB_NAME = "hub_name"
        EDIT_HUB_IMAGE = "hub_image"
        EDIT_HUB_LOC = "hub_loc"
        EDIT_HUB_PHONE = "hub_phone"


        //*****ADD NEW Hub
        SEL_CATEGORY_ID = ""
        GOT_NEW_LEAK = true
        FB_SHARE_ON_OFF_TWITTER = "share-on-off-twitter"
        SHARE_HUB_DETAILS_DATA = "share-hub-details-data"
        HUB_ID = "hub_id"
        HUB_NAME = "hub_name"
        HUB_LOCATION_NAME = "hub_loc_name"
        HUB_IMAGE = "hub_img"
        HUB_MEMBER_STATUS = "hub_member"
        SHARE_LEAK_TYPE = "share-leak-type"
        LEAK_TYPE = "leak-type"
        HUB_ROLE = "hub-role"
        LEAKER_DISTANCE = "distance"
        EDIT_HUB_IS_ADMIN = "isAdmin"
        HUB_CHECK_IN_OUT_STATUS = "share-hub-check-in-out"
        HUB_CHECK_IN_OUT = "hub_check_in_out"
        CHECK_IN_OUT_HUB_ID = ""
        SHARE_PROMO_DETAILS = "share-promo-details"
        PROMO_ID = "promo-id"
        PROMO_TITLE = "promo-title"
        PROMO_DETAILS = "promo-details"
        PROMO_HUB_ID = "promo-hubId"
        PROMO_USER_ID = "promo-userId"
        PROMO_START_TIME = "promo-start-time"
        PROMO_EXPIRY = "promo-expiry"
        PROMO_STATUS = "promo-status"
        PROMO_IMAGE = "promo-image"
        PROMO_IMAGE_THUM = "promo-img-thum"
        SHARE_HUB_POST = "share-hub-post"
        SHARE_PROMOTION_DETAILS = "share-promo-details"
        SHOW_HIDE_LEAKS = "show-hide-leaks"
        SEL_CATEGORY_NAME = "Art"
        PROFILE_PHOTO_URL = server("https://files.example/uploads/profilePicture/")


        /*   LIVE CHAT SERVER URL'S*/
        CHAT_SERVER_URL = server("http://www.service.example:55918")
        CHAT_BASE_URL = server("http://www.service.example:55919/")
        GROUP_CHAT_ID = ""
        SHARE_CHAT_IMG_VIDEO = "share-chat-file"
        FILE = "file"
        CHAT_ID = "chatId"
        USER_ID = "userId"
        CHAT_HUB_NAME = "chatHubName"
        CHAT_HUB_IMAGE = "chatHubImage"
        LEAK_ID = ""
        CHAT_LOGIN_ID = ""
        LEAK_THUMB_URL = server("https://files.example/uploads/leakFiles/thumbnails/")
        // Held as a string, so readers compare or parse "0", not a number.
        UNREAD_COUNT = "0"
        LEAK_HUB_ID = ""
    }
}
