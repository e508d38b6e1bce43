// Replaces the Kotlin Android Extensions view accessors for layout activity_account.
package kotlinx.android.synthetic.main.activity_account

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each read calls findViewById again. The Kotlin Android Extensions accessors cache found views
 * per activity and are also generated for fragments, which this stub leaves out.
 */
val Activity.contactLinearLayout: LinearLayout get() = findViewById(R.id.contactLinearLayout)
val Activity.dashboardLinearLayout: LinearLayout get() = findViewById(R.id.dashboardLinearLayout)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.hamburgerImageView: ImageView get() = findViewById(R.id.hamburgerImageView)
val Activity.homeCircleImageView: View get() = findViewById(R.id.homeCircleImageView)
val Activity.homeLinearLayout: LinearLayout get() = findViewById(R.id.homeLinearLayout)
val Activity.logoutLinearLayout: LinearLayout get() = findViewById(R.id.logoutLinearLayout)
val Activity.notiTextView: TextView get() = findViewById(R.id.notiTextView)
val Activity.notificationLinearLayout: LinearLayout get() = findViewById(R.id.notificationLinearLayout)
val Activity.policyLinearLayout: LinearLayout get() = findViewById(R.id.policyLinearLayout)
val Activity.profileCircleImageView: CircleImageView get() = findViewById(R.id.profileCircleImageView)
val Activity.profileCircleImageViewView: View get() = findViewById(R.id.profileCircleImageViewView)
val Activity.profileLinearLayout: LinearLayout get() = findViewById(R.id.profileLinearLayout)
val Activity.settingLinearLayout: LinearLayout get() = findViewById(R.id.settingLinearLayout)
val Activity.toolbarHome: Toolbar get() = findViewById(R.id.toolbarHome)
val Activity.uploadingAppBarLayout: View get() = findViewById(R.id.uploadingAppBarLayout)
