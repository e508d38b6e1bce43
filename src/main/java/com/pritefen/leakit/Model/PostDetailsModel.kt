/*
 * Holds one post's details plus the fields of a single comment, prefixed cmt, as one flat value;
 * every field is text, and only postImage may be null.
 */
package com.pritefen.leakit.Model

/**
 * The var fields, which are the like counts and statuses, anchorStatus and leakType, can be
 * changed in place, and doing so changes the generated equals and hashCode.
 */
data class PostDetailsModel(
    val postId: String,
    val postName: String,
    val postImage: String?,
    val leakersName: String,
    val leakersProfilePicture: String,
    val tagList: List<String>,
    val cmtLeakersName: String,
    val commentMsg: String,
    var likeCount: String,
    var likeStatus: String,
    val shareCount: String,
    val title: String,
    val commentsCount: String,
    var cmtLikeCount: String,
    val cmtShareCount: String,
    val cmtProfilePicture: String,
    val cmtId: String,
    var cmtLikeStatus: String,
    val cmtCreatedAt: String,
    val createdAt: String,
    val postVideo: String,
    val thumbnailImage: String,
    val ownLeak: String,
    val distance: String,
    val categoryImage: String,
    val leakersId: String,
    val thumbnailVideo: String,
    val cmtLeakersId: String,
    var anchorStatus: String,
    var leakType: String
)
