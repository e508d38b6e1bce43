/*
 * Holds leaker fields that stay fixed except followStatus and the nullable distance, and leakerPic
 * may be null.
 */
package com.pritefen.leakit.Model

data class LeakersModel (
    val leakCount: String,
    val leakerId: String,
    val leakerName: String,
    val leakerPic: String?,
    val leakerBlockFlag: String,
    val locationName: String,
    var followStatus: String,
    var distance: String?
)
