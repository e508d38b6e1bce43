package com.pritefen.leakit.Activity

import androidx.viewpager.widget.ViewPager

/**
 * The dashboard pager's page changes. The tabs already follow the pager, so there is nothing
 * more to do here.
 */
class PageChangeListener : ViewPager.OnPageChangeListener {
    /**
     * Each callback is empty; the tabs move with the pager without help from here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
