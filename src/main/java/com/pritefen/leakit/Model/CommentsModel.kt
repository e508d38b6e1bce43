/*
 * Immutable pair of a commenter's name and comment text, both non-null.
 */
package com.pritefen.leakit.Model

data class CommentsModel(val commenterName:String, val commentMsg:String)
