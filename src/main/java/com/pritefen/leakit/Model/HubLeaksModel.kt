/*
 * Holds one leak's id, title, thumbnail image and full image as strings.
 */
package com.pritefen.leakit.Model

data class HubLeaksModel(
    val leakId: String,
    val leakTitle:String,
    val leakThumbnailImage:String,
    val leakImage:String

)
