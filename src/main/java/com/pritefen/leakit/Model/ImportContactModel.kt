/*
 * Holds one contact as three fixed Strings plus a mutable followStatus flag, which equals and
 * hashCode both include, so toggling it changes equality.
 */
package com.pritefen.leakit.Model

data class ImportContactModel(
    val id: String,
    val name: String,
    val profilePic: String,
    var followStatus: Boolean
)
