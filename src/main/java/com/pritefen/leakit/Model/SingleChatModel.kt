/*
 * Immutable chat message record where every field, dates included, is a non-null String and is
 * compared by value.
 */
package com.pritefen.leakit.Model

data class SingleChatModel (
    val chatId: String,
    val senderId: String,
    val message: String,
    val createdAt: String,
    val userFullName: String,
    val profilePicture: String,
    val mimeType: String,
    val fileName: String,
    val chatOrderDate: String
)
