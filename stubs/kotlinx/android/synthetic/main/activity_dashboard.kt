// Replaces the Kotlin Android Extensions view accessors for layout activity_dashboard.
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Only Activity receivers are declared here, so fragment code cannot use these names. The plugin
 * also generates them for fragments, and it caches each view it finds instead of calling
 * findViewById on every read.
 */
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.contactLinearLayout: LinearLayout get() = findViewById(R.id.contactLinearLayout)
val Activity.dashboardCircleImageView: View get() = findViewById(R.id.dashboardCircleImageView)
val Activity.dashboardLinearLayout: LinearLayout get() = findViewById(R.id.dashboardLinearLayout)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
val Activity.hamburgerImageView: ImageView get() = findViewById(R.id.hamburgerImageView)
val Activity.homeLinearLayout: LinearLayout get() = findViewById(R.id.homeLinearLayout)
val Activity.homeView: View get() = findViewById(R.id.homeView)
val Activity.logoutLinearLayout: LinearLayout get() = findViewById(R.id.logoutLinearLayout)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.notiTextView: TextView get() = findViewById(R.id.notiTextView)
val Activity.notificationLinearLayout: LinearLayout get() = findViewById(R.id.notificationLinearLayout)
val Activity.policyLinearLayout: LinearLayout get() = findViewById(R.id.policyLinearLayout)
val Activity.profileCircleImageView: CircleImageView get() = findViewById(R.id.profileCircleImageView)
val Activity.profileLinearLayout: LinearLayout get() = findViewById(R.id.profileLinearLayout)
val Activity.settingLinearLayout: LinearLayout get() = findViewById(R.id.settingLinearLayout)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
