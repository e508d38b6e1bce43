/*
 * Keeps pages for a FragmentPagerAdapter in two parallel lists filled by add, so index i in each
 * belongs to the same tab; count, fragment and title lookups all read by that shared position.
 */
package com.pritefen.leakit.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val tabNames: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Call add before attaching the adapter to a pager, since no change notification is sent.
     */
    fun add(fragment: Fragment, title: String) {
        tabNames.add(title)
        fragments.add(fragment)
    }

    override fun getCount(): Int {
        return fragments.size

    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabNames[position]
    }
}
