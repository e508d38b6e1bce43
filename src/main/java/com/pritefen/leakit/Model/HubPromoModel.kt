/*
 * Holds four String fields; as a data class, equality compares all four.
 */
package com.pritefen.leakit.Model

data class HubPromoModel(
    val promotionsId: String,
    val promotionsTitle: String,
    val promoThumbnailImage: String,
    val promoImage: String
)
