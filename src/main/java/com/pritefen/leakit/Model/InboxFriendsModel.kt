/*
 * Value holder: id, name and photo are fixed, while the other five string fields can be
 * reassigned.
 */
package com.pritefen.leakit.Model

data class InboxFriendsModel (
    val id: String,
    val name: String,
    val photo: String,
    var msg: String,
    var date: String,
    var unread: String,
    var mimeType: String,
    var senderId: String
)
