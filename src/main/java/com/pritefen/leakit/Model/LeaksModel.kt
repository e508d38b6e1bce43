/*
 * Holds one leak record; likeStatus, anchorStatus, thumbnailImage and both category fields can be
 * reassigned after construction.
 */
package com.pritefen.leakit.Model

data class LeaksModel(val id:String?,val anchorsId:String, val title:String, val postImage:String, val leakersName:String?, val details:String?, val dateStr:String?, val ownLeak:String, var likeStatus:String?, var anchorStatus:String, var thumbnailImage: String,var categoryName:String,var categoryImg:String)
