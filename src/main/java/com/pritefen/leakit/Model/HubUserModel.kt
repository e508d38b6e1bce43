/*
 * Carries three String fields; data-class equality and copy() cover all three.
 */
package com.pritefen.leakit.Model

data class HubUserModel(
    val userId: String,
    val userUserFullName: String,
    val userProfilePicture: String
)
