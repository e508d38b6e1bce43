/*
 * Immutable notification record in which every field, including readStatus and dateStr, is a
 * non-null String.
 */
package com.pritefen.leakit.Model

data class NotificationModel(
    val notiId:String,
    val category:String,
    val leakId:String,
    val leakerId:String,
    val imageUrl:String,
    val dateStr:String,
    val msg:String,
    val userFullName:String,
    val leakImg:String,
    val readStatus: String
)
