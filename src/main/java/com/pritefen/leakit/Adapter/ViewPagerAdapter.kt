/*
 * Supplies the tutorial pager. instantiateItem inflates one page per string in
 * R.array.tutorial_pages and adds it to the container, and destroyItem removes it. The page view
 * itself serves as the key object, so isViewFromObject compares by identity.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.pritefen.leakit.Activity.TutorialsActivity
import com.pritefen.leakit.R

/**
 * The tutorial pages, one text each from R.array.tutorial_pages; a page's Next button moves
 * TutorialsActivity's pager on.
 */
class ViewPagerAdapter(private val context: Context) : PagerAdapter() {

    private val pages: Array<String> = context.resources.getStringArray(R.array.tutorial_pages)

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.tutorial_page, container, false)
        view.findViewById<TextView>(R.id.tutorialTextView).text = pages[position]
        // Acts only when the context is a TutorialsActivity, passing this page's own position;
        // with any other context the tap does nothing.
        view.findViewById<Button>(R.id.nextButton).setOnClickListener {
            (context as? TutorialsActivity)?.getItemofviewpager(position)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
