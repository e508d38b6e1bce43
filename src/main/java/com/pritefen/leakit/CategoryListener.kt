package com.pritefen.leakit

import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.Category

/**
 * A category picked on the map filters the map's live leaks (filterCategoryId) and, through the
 * stored SELECTED_CATEGORY_ID, the leak, leaker, follower and anchor tabs, which are then rebuilt.
 */
class CategoryListener(private val fragment: MapFragment) : UserClickCallbacks {

    override fun onUserClick(cotegory: Category) {
        fragment.filterCategoryId = cotegory.id
        // Stored so the leak, leaker, follower and anchor tabs can filter by it too.
        SharedPreferenceHelper.addStringInSharedPreference(fragment.context, Constant.SHARE_LEAKS_LIST_LAT_LNG,
                Constant.SELECTED_CATEGORY_ID, cotegory.id)
        // Rebuilt last, once both the field and the stored id hold the new category.
        fragment.refreshFragment()
    }
}
