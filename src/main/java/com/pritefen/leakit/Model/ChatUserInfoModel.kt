/*
 * Immutable holder for a chat user's id, full name and profile picture.
 */
package com.pritefen.leakit.Model

data class ChatUserInfoModel(val userId:String, val userFullName:String,val profilePicture:String)
