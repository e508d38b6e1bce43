/*
 * Holds one listing as ten String fields; the date, expiry and editable values stay unparsed text.
 */
package com.pritefen.leakit.Model

data class HubPromoListModel(
    val id: String,
    val title: String,
    val details: String,
    val dateStartTime: String,
    val expiry: String,
    val editable: String,
    val userName: String,
    val profilePicture: String,
    val promoImage: String,
    val thumbnailImage: String
)
