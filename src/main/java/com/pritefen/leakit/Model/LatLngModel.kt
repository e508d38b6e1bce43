/*
 * Pair of nullable coordinates, where only lng can be reassigned after construction.
 */
package com.pritefen.leakit.Model

data class LatLngModel(val lat: Double?, var lng: Double?)
