/*
 * Holds one user search result, where image and follow status may be null.
 */
package com.pritefen.leakit.Model

data class GlobalUserSearchModel(
    val id: String,
    val title:String,
    val image:String?,
    val followStatus:String?

)
