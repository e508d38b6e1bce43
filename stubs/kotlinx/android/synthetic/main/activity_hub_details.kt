// Replaces the Kotlin Android Extensions view accessors for layout activity_hub_details.
package kotlinx.android.synthetic.main.activity_hub_details

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.R

/**
 * These are declared for Activity only and looked up on each read. The plugin also covers
 * fragments and caches views per activity.
 */
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.checkInLinearLayout: LinearLayout get() = findViewById(R.id.checkInLinearLayout)
val Activity.hamburgerImageView: ImageView get() = findViewById(R.id.hamburgerImageView)
val Activity.hubLocationTextView: TextView get() = findViewById(R.id.hubLocationTextView)
val Activity.hubSimpleDraweeView: SimpleDraweeView get() = findViewById(R.id.hubSimpleDraweeView)
val Activity.hubTitleTextView: TextView get() = findViewById(R.id.hubTitleTextView)
val Activity.leakPostFloatingActionButton: FloatingActionButton get() = findViewById(R.id.leakPostFloatingActionButton)
val Activity.leaveHubTextView: TextView get() = findViewById(R.id.leaveHubTextView)
val Activity.promotionsLinearLayout: LinearLayout get() = findViewById(R.id.promotionsLinearLayout)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
