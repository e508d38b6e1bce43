/*
 * Immutable title with nullable image and location, compared by value.
 */
package com.pritefen.leakit.Model

data class SearchModel(
    val title: String,
    val image: String?,
    val location: String?
)
