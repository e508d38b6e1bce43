/*
 * Holds one anchor's details; only title and likeStatus can be changed after creation.
 */
package com.pritefen.leakit.Model

data class AnchorsModel(val id:String?,var title:String,val desc:String?,val date:String,val image:String,val createdAt:String?,val anchorId:String?,val ownAnchor:String?,val thumbnailImage:String?,val anchoredByName:String?,val categoryName:String?,var likeStatus:String?)
