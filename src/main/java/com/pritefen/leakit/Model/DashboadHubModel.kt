/*
 * Bundles one hub's identity, creator details, images, place name and counts, all kept as strings,
 * with mutable lists of its promos, users and leaks.
 */
package com.pritefen.leakit.Model

data class DashboadHubModel(
    val hubId:String,
    val hubName:String,
    val hubCreatorId:String,
    val hubCreatoruserFullName: String,
    val hubCreatoruserProfilePicture:String,
    val promoHubList: MutableList<HubPromoModel>,
    val hubUserList: MutableList<HubUserModel>,
    val hubLeaksList: MutableList<HubLeaksModel>,
    val
    hubImage:String,
    val hubThumbnail:String,
    val placeName:String,
    val promotionCount:String,
    val leakCount:String,
    val leakerCount:String
)
