/*
 * Shows tutorial pages in a ViewPager with a row of dot indicators under it. onCreate creates one
 * ImageView dot for each adapter page and marks the first one active. A page-change listener
 * clears every dot and then marks the dot of the selected page. getItemofviewpager moves the pager
 * forward one page with animation.
 */
package com.pritefen.leakit.Activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.pritefen.leakit.Adapter.ViewPagerAdapter
import com.pritefen.leakit.R

import java.util.Timer

class TutorialsActivity : BaseActivity() {
    var viewPager: ViewPager? = null
    var sliderDotspanel: LinearLayout? = null
    private var dotscount = 0
    private var dots: Array<ImageView?>? = null
    internal var currentPage = 0
    internal var timer: Timer? = null
    internal val DELAY_MS: Long = 300
    internal val PERIOD_MS : Long = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorials)

        var context:Context=this@TutorialsActivity
        sliderDotspanel = findViewById<View>(R.id.SliderDots) as LinearLayout
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        var viewPagerAdapter = ViewPagerAdapter(context)

        viewPager?.adapter = viewPagerAdapter
        // The number of dots follows the adapter's page count. Each dot gets 8-pixel left and
        // right margins, since setMargins takes pixels.
        dotscount = viewPagerAdapter.count
        dots = arrayOfNulls(dotscount)

        for (i in 0 until dotscount) {
            dots!![i] = ImageView(context)
            dots!![i]?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot))
            var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(8, 0, 8, 0)
            sliderDotspanel?.addView(dots!![i], params)

            // The first dot is set active on every pass of the loop, so it ends up active whatever
            // the page count.
            dots!![0]?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot))

            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Every dot is reset to inactive before the selected one is highlighted. For
                // example, with three pages and page 2 selected, dots 0 and 1 show inactive and
                // dot 2 shows active.
                override fun onPageSelected(position: Int) {
                    for (i in 0 until dotscount) {
                        dots!![i]?.setImageDrawable(ContextCompat.getDrawable(this@TutorialsActivity, R.drawable.non_active_dot))
                    }
                    dots!![position]?.setImageDrawable(ContextCompat.getDrawable(this@TutorialsActivity, R.drawable.active_dot))
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    /**
     * Moves forward by a fixed step of 1 with a smooth scroll, whatever value is passed as i.
     */
    fun getItemofviewpager(i: Int) {
        Log.e("dip", "dip")
        viewPager?.setCurrentItem(getItemofviewpager1(1), true)
    }


    private fun getItemofviewpager1(i: Int): Int {
        // Returns the current page index plus i, so from page 0 the target is page 1.
        return viewPager!!.getCurrentItem() + i
    }

    /**
     * overridePendingTransitionExit runs before finish when back is pressed.
     */
    override fun onBackPressed() {
        overridePendingTransitionExit()
        finish()
    }

}
