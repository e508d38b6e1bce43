/*
 * Holds one promotion's details as plain strings, where only promoImage and promoThumbnails can be
 * reassigned after construction.
 */
package com.pritefen.leakit.Model

data class PromotionListModel(
    val id: String?,
    val title: String,
    val details: String,
    val hubId: String,
    val userId: String?,
    val startTime: String?,
    val expiry: String?,
    val status: String,
    var promoImage: String?,
    var promoThumbnails: String
)
