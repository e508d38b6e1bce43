/*
 * Declares the backend's HTTP endpoints as a Retrofit service, and RetrofitUtil.retrofit creates
 * its implementation against a base URL. A caller invokes one method to get an unsent Call, runs
 * it with execute() or enqueue(), and parses the raw ResponseBody itself, because no method maps
 * the reply to a model. Most methods carry the session token in the x-access-token header, but
 * activation, logout and password reset send it as a form field instead. Paged lists take an Int
 * index. Several paths, such as postLeak, editHub, editPromo and updateProfile, have two methods
 * that differ only in which fields or parts they send.
 */
package com.pritefen.leakit.Helper

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RestInterface {

    //Normal Log in
    @FormUrlEncoded
    @POST("login")
    fun Login(@Field("deviceId") deviceId: String?, @Field("deviceType") deviceType: String?, @Field("fcmToken") fcmToken: String?, @Field("email") email: String?, @Field("password") password: String?): Call<ResponseBody>

    //Follow/Unfollow user
    @FormUrlEncoded
    @POST("userFollow")
    fun FollowUnfollow(@Header("x-access-token") accessToken: String?, @Field("followeeId") leakId: String?, @Field("followStatus") anchorId: String?): Call<ResponseBody>

    //Acc Activation
    @FormUrlEncoded
    @POST("activation")
    fun AccActivation(@Field("accessToken") accessToken: String?): Call<ResponseBody>

    //Log out
    @FormUrlEncoded
    @POST("logout")
    fun Logout(@Field("deviceId") deviceId: String?, @Field("accessToken") accessToken: String?): Call<ResponseBody>

    //Deactive account of user
    @GET("deactivate")
    fun DeactiveAccount(@Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //Remove profile picture
    @GET("removeProfilePicture")
    fun RemoveProfilePicture(@Header("x-access-token") accessToken: String?): Call<ResponseBody>


    //Reset Password
    @FormUrlEncoded
    @POST("resetPassword")
    fun ResetPassword(@Field("accessToken") accessToken: String?, @Field("password") password: String?): Call<ResponseBody>


    //Registration
    @FormUrlEncoded
    @POST("register")
    fun getRegistration(@Field("userFullName") userFullName: String?, @Field("email") email: String?, @Field("password") password: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("dob") dob: String?, @Field("gender") gender: String?): Call<ResponseBody>

    //Registration through Facebook
    @FormUrlEncoded
    @POST("socialRegister")
    fun getRegistrationViaFb(@Field("fbId") fbId: String?, @Field("loginType") loginType: String?, @Field("userFullName") userFullName: String?, @Field("email") email: String?, @Field("profilePicture") profilePicture: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("dob") dob: String?, @Field("gender") gender: String?, @Field("deviceId") deviceId: String?, @Field("deviceType") deviceType: String?, @Field("fcmToken") fcmToken: String?): Call<ResponseBody>

    //Registration through Facebook with location
    @FormUrlEncoded
    @POST("socialRegister")
    fun RegViaFb(@Field("fbId") fbId: String?, @Field("loginType") loginType: String?, @Field("userFullName") userFullName: String?, @Field("email") email: String?, @Field("profilePicture") profilePicture: String?, @Field("location") location: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("dob") dob: String?, @Field("gender") gender: String?, @Field("deviceId") deviceId: String?, @Field("deviceType") deviceType: String?, @Field("fcmToken") fcmToken: String?): Call<ResponseBody>

    //Forgot Password
    @FormUrlEncoded
    @POST("forgotPassword")
    fun ForgotPassword(@Field("email") email: String?): Call<ResponseBody>


    //Category call
    @GET("categoryAll")
    fun GetAllCategory(): Call<ResponseBody>

    //All Leaks
    @FormUrlEncoded
    @POST("showLeak")
    fun GetAllLeaks(@Header("x-access-token") accessToken: String?, @Field("category") category: String?, @Field("radius") radius: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("keyword") searchKeyword: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Search Leaks
    @FormUrlEncoded
    @POST("searchLeak")
    fun SearchLeaksLeakers(@Header("x-access-token") accessToken: String?, @Field("keyword") keyword: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("radius") radius: String?, @Field("category") category: String?): Call<ResponseBody>

    //Leakers search
    @FormUrlEncoded
    @POST("showLeaker")
    fun ShowLeaker(@Header("x-access-token") accessToken: String?, @Field("category") category: String?, @Field("radius") radius: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("keyword") searchKeyword: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Leaks Details
    @FormUrlEncoded
    @POST("viewLeak")
    fun GetPostDetails(@Header("x-access-token") accessToken: String?, @Field("leak_id") category: String?): Call<ResponseBody>

    /**
     * Asks topLeaks for one page of results around a point. lat and lng go as form fields, and
     * index picks the page, sent as decimal text, so page 2 becomes index=2. Because index is a
     * non-null Int it is always sent, while a null lat or lng is simply left out of the body.
     * Unlike GetAllLeaks, there is no category, radius or keyword filter. A null token drops the
     * x-access-token header rather than sending it blank.
     */
    @FormUrlEncoded
    @POST("topLeaks")
    fun GetTopLeaks(@Header("x-access-token") accessToken: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("index") index: Int): Call<ResponseBody>

    /**
     * Sends the same four values as GetTopLeaks, with only the path changed to trendingLeaks. Any
     * paging loop written for one therefore works for the other by swapping the method. As there,
     * a null lat or lng means the server receives no location for that call.
     */
    @FormUrlEncoded
    @POST("trendingLeaks")
    fun GetTrending(@Header("x-access-token") accessToken: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("index") index: Int): Call<ResponseBody>

    //Comment Leaks
    @FormUrlEncoded
    @POST("commentLeak")
    fun SendComment(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?, @Field("commentMsg") commentMsg: String?): Call<ResponseBody>

    //Like Leaks
    @FormUrlEncoded
    @POST("likeLeak")
    fun SendLike(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?, @Field("likeStatus") likeStatus: String?): Call<ResponseBody>

    //Like comment Leaks
    @FormUrlEncoded
    @POST("likeCommentLeak")
    fun SendCmtLike(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?, @Field("comment_id") commentId: String?, @Field("likeStatus") likeStatus: String?): Call<ResponseBody>

    //Post new Leaks
    @FormUrlEncoded
    @POST("postLeak")
    fun SendPostLeak(
            @Header("x-access-token") accessToken: String?, @Field("title") title: String?, @Field("details") details: String?,
            @Field("tags") tags: ArrayList<String>, @Field("category") category: String?, @Field("lat") lat: Double?,
            @Field("lng") lng: Double?, @Field("expiry") postTime: String?,
            @Field("leakFilesStatus") leakFilesStatus: String?, @Field("leakType") leakType: String?, @Field("deviceType") deviceType: String?): Call<ResponseBody>

    /**
     * Posts to the same postLeak path as SendPostLeak, with hubRole and hubId fields added before
     * deviceType. Each tags element becomes its own repeated tags field, so ["a","b"] sends
     * tags=a&tags=b, and an empty list sends no tags key at all. lat and lng are Doubles turned
     * into text, so 51.5 becomes lat=51.5, and null leaves them out. This request carries only
     * text fields. Images and video are sent separately by the postLeakFiles methods, which take a
     * leak_id part.
     */
    @FormUrlEncoded
    @POST("postLeak")
    fun SendPostLeakHub(
            @Header("x-access-token") accessToken: String?, @Field("title") title: String?, @Field("details") details: String?,
            @Field("tags") tags: ArrayList<String>, @Field("category") category: String?, @Field("lat") lat: Double?,
            @Field("lng") lng: Double?, @Field("expiry") postTime: String?,
            @Field("leakFilesStatus") leakFilesStatus: String?, @Field("leakType") leakType: String?, @Field("hubRole") hubRole: String?, @Field("hubId") hubId: String?, @Field("deviceType") deviceType: String?): Call<ResponseBody>

    //Post new Leaks Images
    @Multipart
    @POST("postLeakFiles")
    fun PostLeakWithImg(@Part fileImage: MultipartBody.Part, @Part("leak_id") leakId: RequestBody, @Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //Post new Leaks Video
    @Multipart
    @POST("postLeakFiles")
    fun PostLeakWithVideo(@Part fileVideo: MultipartBody.Part?, @Part("leak_id") leakId: RequestBody, @Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //Post new Leaks Both
    @Multipart
    @POST("postLeakFiles")
    fun PostLeakWithImgVideo(@Part fileImage: MultipartBody.Part?, @Part fileVideo: MultipartBody.Part?, @Part("leak_id") leakId: RequestBody, @Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //Anchor a leak
    @FormUrlEncoded
    @POST("anchorLeak")
    fun CreateAnchors(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?, @Field("anchor_name") anchorName: String?): Call<ResponseBody>

    //Anchor Edit
    @FormUrlEncoded
    @POST("editAnchor")
    fun EditAnchors(@Header("x-access-token") accessToken: String?, @Field("anchor_id") leakId: String?, @Field("anchor_name") anchorName: String?): Call<ResponseBody>

    //Remove Anchor by user
    @FormUrlEncoded
    @POST("deleteAnchor")
    fun UnAnchors(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?, @Field("anchor_id") anchorId: String?): Call<ResponseBody>

    //Remove Anchor by Leak
    @FormUrlEncoded
    @POST("deleteAnchor")
    fun UnAnchorsLeak(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?): Call<ResponseBody>

    //Anchors all
    @GET("showAllAnchors")
    fun GetAllAnchors(@Header("x-access-token") accessToken: String?, @Query("index") pageNumber: Int): Call<ResponseBody>

    //Anchor Leaks
    @FormUrlEncoded
    @POST("otherAnchors")
    fun ShowAnchorLeaks(@Header("x-access-token") accessToken: String?, @Field("userId") userId: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //User all anchors
    @GET("userAnchors")
    fun GetAnchors(@Header("x-access-token") accessToken: String?, @Query("index") pageNumber: Int): Call<ResponseBody>

    //Post details (LeakFiles) more comment
    @FormUrlEncoded
    @POST("moreComments")
    fun GetPostDetailsMore(@Header("x-access-token") accessToken: String?, @Field("leak_id") category: String?, @Field("index") index: Int): Call<ResponseBody>

    //Search Anchors
    @FormUrlEncoded
    @POST("showAnchors")
    fun SearchAnchors(@Header("x-access-token") accessToken: String?, @Field("category") category: String?, @Field("radius") radius: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("keyword") searchKeyword: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Report content
    @FormUrlEncoded
    @POST("reportContent")
    fun SendReport(@Header("x-access-token") accessToken: String?, @Field("contentType") contentType: String?, @Field("reportedId") reportedId: String?): Call<ResponseBody>

    //Notification list
    @GET("notificationList")
    fun GetNotificationList(@Header("x-access-token") accessToken: String?, @Query("index") index: Int): Call<ResponseBody>

    //Notification read status
    @FormUrlEncoded
    @POST("notificationReadStatus")
    fun NotificationReadStatus(@Header("x-access-token") accessToken: String?, @Field("notification_id") notificationId: String?): Call<ResponseBody>

    //My Leakers
    @GET("userFollowing")
    fun GetMyLeakers(@Header("x-access-token") accessToken: String?, @Query("index") index: Int): Call<ResponseBody>

    //My Followers
    @GET("userFollower")
    fun GetFollowers(@Header("x-access-token") accessToken: String?, @Query("index") index: Int): Call<ResponseBody>

    //Search Hubs
    @FormUrlEncoded
    @POST("showHub")
    fun GetAllHubs(
            @Header("x-access-token") accessToken: String?,
            @Field("radius") radius: String?,
            @Field("lat") lat: String?,
            @Field("lng") lng: String?,
            @Field("keyword") searchKeyword: String?,
            @Field("index") pageNumber: Int): Call<ResponseBody>

    //Create new Hub
    @Multipart
    @POST("createHub")
    fun CreateHubWothOutAdmin(@Header("x-access-token") accessToken: String?, @Part fileImage: MultipartBody.Part, @Part("name") name: RequestBody, @Part("phoneNumber") phoneNumber: RequestBody, @Part("location") location: RequestBody, @Part("lat") lat: RequestBody, @Part("lng") lng: RequestBody, @Part("deviceType") deviceType: RequestBody): Call<ResponseBody>

    //Create new Hub
    @Multipart
    @POST("createHub")
    fun CreateHub(@Header("x-access-token") accessToken: String?, @Part fileImage: MultipartBody.Part, @Part("name") name: RequestBody, @Part("phoneNumber") phoneNumber: RequestBody, @Part("location") location: RequestBody, @Part("lat") lat: RequestBody, @Part("lng") lng: RequestBody, @Part("admins") admins: List<@JvmSuppressWildcards RequestBody>, @Part("deviceType") deviceType: RequestBody): Call<ResponseBody>

    //Edit existing Hub
    @Multipart
    @POST("editHub")
    fun EditHub(@Header("x-access-token") accessToken: String?, @Part fileImage: MultipartBody.Part?, @Part("hubId") hubId: RequestBody, @Part("name") hubName: RequestBody, @Part("phoneNumber") phoneNumber: RequestBody, @Part("admins") admins: List<@JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    //Edit existing Hub without file
    @Multipart
    @POST("editHub")
    fun EditHubWithOutFile(@Header("x-access-token") accessToken: String?, @Part("hubId") hubId: RequestBody, @Part("name") hubName: RequestBody, @Part("phoneNumber") phoneNumber: RequestBody, @Part("admins") admins: List<@JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    //Top Hubs
    @FormUrlEncoded
    @POST("topHubs")
    fun GetTopHubs(@Header("x-access-token") accessToken: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //User Hubs
    @GET("listUserHubs")
    fun GetUserHubs(@Header("x-access-token") accessToken: String?, @Query("index") pageNumber: Int): Call<ResponseBody>

    //Hubs details
    @FormUrlEncoded
    @POST("hubDetails")
    fun GetHubDetails(@Header("x-access-token") accessToken: String?, @Field("hubId") userId: String?): Call<ResponseBody>

    //Other user details
    @FormUrlEncoded
    @POST("otherUserDetails")
    fun OtherUserDetails(@Header("x-access-token") accessToken: String?, @Field("userId") userId: String?): Call<ResponseBody>

    //User Leaks
    @GET("userLeaks")
    fun UserLeaks(@Header("x-access-token") accessToken: String?, @Query("index") index: Int): Call<ResponseBody>

    //Update Profile
    @FormUrlEncoded
    @POST("updateProfile")
    fun UpdatedProfileWithOutLoc(@Header("x-access-token") accessToken: String?, @Field("userFullName") userFullName: String?, @Field("email") email: String?, @Field("dob") dob: String?, @Field("gender") gender: String?): Call<ResponseBody>

    //Update Profile
    @FormUrlEncoded
    @POST("updateProfile")
    fun UpdateProfile(@Header("x-access-token") accessToken: String?, @Field("userFullName") userFullName: String?, @Field("email") email: String?, @Field("location") location: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("dob") dob: String?, @Field("gender") gender: String?): Call<ResponseBody>

    //Update Profile Photo
    @Multipart
    @POST("updateProfilePicture")
    fun UploadProfilePhoto(@Part fileImage: MultipartBody.Part, @Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //Change password
    @FormUrlEncoded
    @POST("changePassword")
    fun UpdatePassword(@Header("x-access-token") accessToken: String?, @Field("oldPassword") oldPassword: String?, @Field("password") password: String?): Call<ResponseBody>

    //Show other user's followers/leakers
    @FormUrlEncoded
    @POST("otherUsersFL")
    fun ShowOtherLeaker(@Header("x-access-token") accessToken: String?, @Field("userId") userId: String?, @Field("type") type: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Show Leakers Leaks
    @FormUrlEncoded
    @POST("otherLeaks")
    fun ShowOtherLeaks(@Header("x-access-token") accessToken: String?, @Field("userId") userId: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Show Leakers Leaks From Followers Page
    @FormUrlEncoded
    @POST("otherLeaks")
    fun ShowOtherLeaksLeaksFollowers(@Header("x-access-token") accessToken: String?, @Field("userId") userId: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("radius") radius: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //SearchAll
    @FormUrlEncoded
    @POST("searchUser")
    fun GetGlobalSearchUser(@Header("x-access-token") accessToken: String?, @Field("keyword") keyword: String?, @Field("page") page: String?): Call<ResponseBody>

    //Admins search
    @FormUrlEncoded
    @POST("userSuggest")
    fun GetAdminName(@Header("x-access-token") accessToken: String?, @Field("keyword") keyword: String?): Call<ResponseBody>

    //Share Leak
    @FormUrlEncoded
    @POST("shareLeak")
    fun ShareLeak(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?): Call<ResponseBody>

    //Facebook friends list
    @FormUrlEncoded
    @POST("facebookData")
    fun GetFacebookFriends(@Header("x-access-token") accessToken: String?, @Field("fbAccessToken") fbAccessToken: String?, @Field("fbId") fbId: String?): Call<ResponseBody>

    //Twitter friends list
    @FormUrlEncoded
    @POST("twitterData")
    fun GetTwitterFriends(@Header("x-access-token") accessToken: String?, @Field("twitAccessTokenKey") twAccessToken: String?, @Field("twitAccessTokenSecret") twSecret: String?, @Field("cursor") cursor: String?): Call<ResponseBody>

    //Search followers
    @FormUrlEncoded
    @POST("searchFollowers")
    fun GetAllFollowers(@Header("x-access-token") accessToken: String?, @Field("category") category: String?, @Field("radius") radius: String?, @Field("lat") lat: String?, @Field("lng") lng: String?, @Field("keyword") searchKeyword: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    //Inbox Friends
    @FormUrlEncoded
    @POST("messageList")
    fun GetInboxFriends(@Header("x-access-token") accessToken: String?, @Field("type") keyword: String?, @Field("index") index: String?): Call<ResponseBody>

    //Chat file
    @Multipart
    @POST("chatFileUpload")
    fun ChatFileUpload(@Part filePath: MultipartBody.Part, @Part("chatId") chatId: RequestBody, @Part("senderId") senderId: RequestBody, @Header("x-access-token") accessToken: String?): Call<ResponseBody>

    //delete Hub
    @FormUrlEncoded
    @POST("deleteHub")
    fun DeleteHub(@Header("x-access-token") accessToken: String?, @Field("hubId") leakId: String?): Call<ResponseBody>

    //delete Leak
    @FormUrlEncoded
    @POST("deleteLeak")
    fun DeleteLeak(@Header("x-access-token") accessToken: String?, @Field("leak_id") leakId: String?): Call<ResponseBody>

    //delete Leak files
    @FormUrlEncoded
    @POST("deleteLeakFile")
    fun DeleteLeakFiles(@Header("x-access-token") accessToken: String?, @Field("leakId") leakId: String?, @Field("fileId") fileId: String?): Call<ResponseBody>


    //update Leak
    @FormUrlEncoded
    @POST("updateLeak")
    fun UpdateLeak(@Header("x-access-token") accessToken: String?, @Field("title") title: String?, @Field("details") details: String?,
                   @Field("tags") tags: ArrayList<String>, @Field("category") category: String?, @Field("leak_id") leakId: String?): Call<ResponseBody>

    /**
     * Fetches one page of a hub's promos, keyed by hubId, with index as the page number.
     * AllPromotion hits listAllPromos for the same hub but sends no index, so choose this method
     * when the list screen pages.
     */
    @FormUrlEncoded
    @POST("hubPromos")
    fun GetHubPromo(@Header("x-access-token") accessToken: String?, @Field("hubId") hubId: String?, @Field("index") pageNumber: Int): Call<ResponseBody>


    /**
     * Loads a single promo by promoId alone. Unlike the edit and delete promo calls, it sends no
     * hubId, so a null promoId yields a request with an empty form body.
     */
    @FormUrlEncoded
    @POST("promotionDetails")
    fun GetHubPromoDetails(@Header("x-access-token") accessToken: String?, @Field("promoId") promoId: String?): Call<ResponseBody>

    @Multipart
    @POST("editPromo")
    fun EditPromotion(@Header("x-access-token") accessToken: String?, @Part promoFiles: MultipartBody.Part?, @Part("title") title: RequestBody,
                      @Part("details") details: RequestBody,
                      @Part("hubId") hubId: RequestBody, @Part("promoId") startTime: RequestBody): Call<ResponseBody>

    /**
     * Overload with no file parameter, so it always sends exactly the four text parts. Kotlin
     * tells the two EditPromotion methods apart by their parameter lists, and Retrofit reads each
     * one's annotations on its own.
     */
    @Multipart
    @POST("editPromo")
    fun EditPromotion(@Header("x-access-token") accessToken: String?, @Part("title") title: RequestBody,
                      @Part("details") details: RequestBody,
                      @Part("hubId") hubId: RequestBody, @Part("promoId") startTime: RequestBody): Call<ResponseBody>

    /**
     * Deletes a promo, sending both promoId and hubId as form fields. Either one is omitted rather
     * than sent empty when it is null.
     */
    @FormUrlEncoded
    @POST("deletePromo")
    fun deletePromo(@Header("x-access-token") accessToken: String?, @Field("promoId") promoId: String?, @Field("hubId") hubId: String?): Call<ResponseBody>


    /**
     * Plain GET with only the token header and no query or body, so the token is the only thing in
     * the request that identifies whose status is asked for. A null token sends the request with
     * no identifying value at all.
     */
    @GET("userHubStatus")
    fun getHubChaeckInOutStatus(@Header("x-access-token") accessToken: String?): Call<ResponseBody>


    /**
     * Creates a promo as a multipart request. promoFiles is non-null here, so every call uploads a
     * file part, unlike EditPromotion where the file may be absent. startTime, expiry and
     * deviceType are RequestBody parts whose text format is whatever the caller encodes, since
     * this interface does no conversion.
     */
    @Multipart
    @POST("createPromo")
    fun AddPromotion(@Header("x-access-token") accessToken: String?, @Part promoFiles: MultipartBody.Part,
                     @Part("title") title: RequestBody,
                     @Part("details") details: RequestBody,
                     @Part("hubId") hubId: RequestBody,
                     @Part("startTime") startTime: RequestBody,
                     @Part("expiry") expiry: RequestBody, @Part("deviceType") deviceType: RequestBody): Call<ResponseBody>

    /**
     * Lists a hub's promos from listAllPromos, keyed only by hubId. No paging parameter is sent,
     * in contrast to GetHubPromo, which adds an index.
     */
    @FormUrlEncoded
    @POST("listAllPromos")
    fun AllPromotion(@Header("x-access-token") accessToken: String?, @Field("hubId") hubId: String?): Call<ResponseBody>


    /**
     * Check-in and check-out share the checkIOHub path, and the status field alone tells them
     * apart. The hubId and the device's lat and lng travel with it as text fields, and any null
     * among them is left out of the body.
     */
    @FormUrlEncoded
    @POST("checkIOHub")
    fun HubCheckInOut(@Header("x-access-token") accessToken: String?,
                 @Field("hubId") hubId: String?,
                 @Field("status") status: String?,
                 @Field("lat") lat: String?,
                 @Field("lng") lng: String?): Call<ResponseBody>

    /**
     * Requests one page of hubLeaks for the given hubId. index is sent as decimal text, like the
     * other paged calls.
     */
    @FormUrlEncoded
    @POST("hubLeaks")
    fun GetHubLeaks(@Header("x-access-token") accessToken: String?, @Field("hubId") hubId: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

    /**
     * Same hubId and index shape as GetHubLeaks, aimed at hubLeakers instead.
     */
    @FormUrlEncoded
    @POST("hubLeakers")
    fun GetHubLeakers(@Header("x-access-token") accessToken: String?, @Field("hubId") hubId: String?, @Field("index") pageNumber: Int): Call<ResponseBody>

}
