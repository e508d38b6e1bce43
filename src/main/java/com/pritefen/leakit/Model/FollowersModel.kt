/*
 * Holds one follower's display data; status, distance and leak count are reassignable strings.
 */
package com.pritefen.leakit.Model

data class FollowersModel(
    val id: String,
    val followersName:String,
    val profilePic:String,
    var followersStatus:String,
    var distance:String,
    var leakCount:String

)
