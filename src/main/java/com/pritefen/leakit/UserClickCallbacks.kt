package com.pritefen.leakit

import com.pritefen.leakit.Model.Category

/**
 * A tap on a category of the map's category strip.
 */
interface UserClickCallbacks {
    /**
     * Implementers receive the Category of the tapped item.
     */
    fun onUserClick(cotegory: Category)
}
