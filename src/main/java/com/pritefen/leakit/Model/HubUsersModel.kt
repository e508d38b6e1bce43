/*
 * Has the same three-String shape as HubUserModel, with different property names.
 */
package com.pritefen.leakit.Model

data class HubUsersModel(
    val id: String,
    val name: String,
    val image: String
)
