/*
 * Immutable hub record: id and name are required, while details and counts are nullable strings,
 * plus a list of AdminModel tags.
 */
package com.pritefen.leakit.Model

data class MyHubsModel (
    val id:String,
    val hubName:String,
    val image:String?,
    val location:String?,
    val phoneNumber:String?,
    val isAdmin:String?,
    val leaksCount:String?,
    val usersCount:String?,
    val promotionsCount:String?,
    val tagsList:List<AdminModel>
)
