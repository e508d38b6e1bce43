/*
 * Runs the main dashboard screen: a four-tab pager of fragments, a navigation drawer on the right
 * edge whose entries open other screens, a profile picture and an unread-notification badge.
 * onCreate wires every view once, and onResume checks the GPS provider and refreshes the badge
 * through getNotificationDetails, which also stores the count in Constant.UNREAD_COUNT. Logout
 * runs from logoutDialog to sendLogoutDetails, and on success it clears the task, opens
 * LoginActivity and deletes all shared preferences. gpsReceiver listens for location-provider
 * changes from onCreate until onDestroy, while the inherited registerReceiverGPS and yourReceiver
 * are handled around onPause, onResume and onStop.
 */
package com.pritefen.leakit.Activity

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Adapter.PageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.DashboardAnchorsFragment
import com.pritefen.leakit.Fragment.DashboardHubsFragment
import com.pritefen.leakit.Fragment.DashboardTopLeaksFragment
import com.pritefen.leakit.Fragment.DashboardTrendingFragment
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import kotlinx.android.synthetic.main.activity_dashboard.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnNavigationItemSelectedListener, so taps on items in nav_view's menu arrive in
 * onNavigationItemSelected.
 */
class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {


	override fun onPause() {
		super.onPause()
		// Calls the inherited registerReceiverGPS, and onStop below releases yourReceiver if it is
		// set.
		registerReceiverGPS()
	}

	override fun onStop() {
		super.onStop()
		// The null check and the reset to null stop unregisterReceiver from being called twice for
		// the same receiver over repeated stop cycles, and Android throws IllegalArgumentException
		// for a receiver that is not registered.
		if (yourReceiver != null) {
			unregisterReceiver(yourReceiver)
			yourReceiver = null
		}
	}

	/**
	 * Requests one page of notifications only to read its unread count, and the callback runs
	 * later, so the badge updates after this returns; a non-2xx reply or a network failure leaves
	 * the badge as it was.
	 */
	fun getNotificationDetails(accessToken: String, pageNumber: Int) {

		RetrofitUtil.retrofit(Constant.BASE_URL).GetNotificationList(accessToken, pageNumber)
			.enqueue(
				object : Callback<ResponseBody> {
					override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

						if (response.isSuccessful) {
							try {
								val responseStr = response.body()!!.string()
								Log.e("Response", responseStr)
								val responseJsonObject = JSONObject(responseStr)
								if (responseJsonObject.optString("status").equals("success")) {
									// optString gives "" for a missing key and the text "null" for
									// a JSON null, so the check below shows the badge only for
									// real counts; for example "3" shows "3", while "0", "null" or
									// "" hide it. Constant.UNREAD_COUNT takes the raw string in
									// every case.
									val unreadCount = responseJsonObject.optString("unreadCount")
									Constant.UNREAD_COUNT = unreadCount
									if (!unreadCount.equals("null") && !unreadCount.equals("0") && unreadCount.length > 0) {
										notiTextView.setVisibility(View.VISIBLE)
										notiTextView.setText(unreadCount.toString())
									} else {
										// INVISIBLE rather than GONE keeps the badge's space in
										// the layout.
										notiTextView.setVisibility(View.INVISIBLE)
									}
								}
							} catch (ex: JSONException) {
								ex.printStackTrace()
							} catch (ex: Exception) {
								ex.printStackTrace()
							}
						}
					}

					override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
						t.printStackTrace()
					}
				})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_dashboard)
		setSupportActionBar(toolbar)

		fab.setOnClickListener(FabClickListener)
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity instance.
		registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
		nav_view.setNavigationItemSelectedListener(this)

		// Tabs take positions 0 to 3 in the order added, and the titles passed here are compared
		// as text in the tab listener below, so renaming a title means changing those checks too.
		val adapter = PageAdapter(supportFragmentManager)
		adapter.add(DashboardTopLeaksFragment.newInstance(0), "Tops Leaks")
		adapter.add(DashboardTrendingFragment.newInstance(1), "Trending")
		adapter.add(DashboardAnchorsFragment.newInstance(2), "Anchors")
		adapter.add(DashboardHubsFragment.newInstance(3), "Hubs")
		view_pager.setAdapter(adapter)
		tabs.setupWithViewPager(view_pager)
		// Keeps one page on each side of the current one alive, and pages farther away may have
		// their views destroyed.
		view_pager.setOffscreenPageLimit(1)
		view_pager.addOnPageChangeListener(PageChangeListener())

		// The drawer sits on the right edge, so every open, close and isDrawerOpen call in this
		// file passes Gravity.RIGHT.
		val toggle = object :
			ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			override fun onDrawerClosed(v: View) {
				super.onDrawerClosed(v)
			}

			override fun onDrawerOpened(v: View) {
				super.onDrawerOpened(v)
			}

			override fun onOptionsItemSelected(item: MenuItem): Boolean {
				if (item.getItemId() == android.R.id.home) {
					if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
						drawer_layout.closeDrawer(Gravity.RIGHT)
					} else {
						drawer_layout.openDrawer(Gravity.RIGHT)
					}
				}
				return false
			}
		}
		drawer_layout.addDrawerListener(toggle)
		toggle.syncState()
		// Called after syncState, so the toggle's own indicator stays hidden and the toolbar's
		// navigation click is handled by the listener set next.
		toggle.setDrawerIndicatorEnabled(false)

		toolbar.setNavigationOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
			}
		})

		// Refreshes the unread count before toggling the drawer, but only when accessToken() is
		// non-empty and not the literal text "null".
		hamburgerImageView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (accessToken() != null && !accessToken().equals("null") && accessToken().length > 0) {
					getNotificationDetails(accessToken(), 1)
				}
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
			}
		})

		// Sets the starting icons by position, which must match the order in which the adapter
		// added its pages.
		tabs?.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_top_leaks_white))
		tabs?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_trending_white))
		tabs?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white_one))
		tabs?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white_one))

		tabs?.setOnTabSelectedListener(
			object :
				TabLayout.ViewPagerOnTabSelectedListener(view_pager) {
				override fun onTabSelected(tab: TabLayout.Tab) {
					// Calling super keeps the pager in step with the tab that was tapped.
					super.onTabSelected(tab)
					val value = tab.text
					// The same white drawable is set on select and on unselect, so a tab's icon
					// does not change with selection.
					if (value == "Tops Leaks") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_top_leaks_white))
					} else if (value == "Trending") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_trending_white))
					} else if (value == "Anchors") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_anchors_white_one))
					} else if (value == "Hubs") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_hub_white_one))
					}
				}

				override fun onTabUnselected(tab: TabLayout.Tab) {
					super.onTabUnselected(tab)
					val value = tab.text
					if (value == "Tops Leaks") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_top_leaks_white))
					} else if (value == "Trending") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_trending_white))
					} else if (value == "Anchors") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_anchors_white_one))
					} else if (value == "Hubs") {
						tab.setIcon(resources.getDrawable(R.drawable.ic_hub_white_one))
					}
				}

				override fun onTabReselected(tab: TabLayout.Tab) {
					super.onTabReselected(tab)

				}
			})

		// Both back controls leave with the exit transition, the same way as onBackPressed.
		backImageView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				overridePendingTransitionExit()
				finish()
			}
		})

		backTextView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				overridePendingTransitionExit()
				finish()
			}
		})

		// On this screen the drawer's dashboard entry and home view are hidden, and the toolbar
		// profile image is shown.
		dashboardCircleImageView.setVisibility(View.GONE)
		dashboardLinearLayout.setVisibility(View.GONE)
		homeView.setVisibility(View.GONE)
		profileCircleImageView.setVisibility(View.VISIBLE)

		profileLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
			}
		})

		// A non-empty image URL is loaded with a placeholder; with no URL, "Male" or "Female"
		// picks a default drawable, and any other gender leaves the view untouched.
		if (userImage() != null && userImage().length > 0) {
			try {
				Glide.with(this)
					.load(userImage())
					.placeholder(R.drawable.ic_placeholder)
					.into(profileCircleImageView)
			} catch (exception: Exception) {
			}
		} else {
			if (userGender().equals("Male")) {
				Glide.with(this)
					.load(R.drawable.ic_user_men)
					.placeholder(R.drawable.ic_user_men)
					.into(profileCircleImageView)
			} else if (userGender().equals("Female")) {
				Glide.with(this)
					.load(R.drawable.ic_user_women)
					.placeholder(R.drawable.ic_user_women)
					.into(profileCircleImageView)
			}
		}

		homeLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Closes this activity before the drawer is toggled, so the toggle only matters
				// while the activity is still finishing.
				finish()
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
			}
		})

		logoutLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				logoutDialog()
			}
		})

		// dashboardLinearLayout was set to GONE above, so this handler runs only if the view is
		// shown again.
		dashboardLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				startActivity(Intent(this@DashboardActivity, DashboardActivity::class.java))
				finish()
			}
		})

		settingLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				// Settings and profile finish the dashboard after starting, whereas notification,
				// policy and contact keep it on the back stack, so Back returns here.
				startActivity(Intent(this@DashboardActivity, SettingActivity::class.java))
				finish()
			}
		})

		notificationLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				startActivity(Intent(this@DashboardActivity, NotificationActivity::class.java))
			}
		})

		policyLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				startActivity(Intent(this@DashboardActivity, PolicyActivity::class.java))
			}
		})

		contactLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				val intent = Intent(this@DashboardActivity, ContactUsActivity::class.java)
				startActivity(intent)
			}
		})

		// This second listener replaces the one set on profileLinearLayout earlier, so a tap opens
		// ProfileActivity and finishes the dashboard.
		profileLinearLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
					drawer_layout.closeDrawer(Gravity.RIGHT)
				} else {
					drawer_layout.openDrawer(Gravity.RIGHT)
				}
				startActivity(Intent(this@DashboardActivity, ProfileActivity::class.java))
				finish()
			}
		})
		if(!userType().equals("F",true)){
			// no action for this user type
		}

		// Get the extra from the Intent
		val extras : Bundle? = intent.extras
		// The "GoBack" extra labels the back text "Map" only when its value is exactly "Map", and
		// any other value, a missing extra or no extras gives "Back".
		if (extras != null) {
			var value = extras?.getString("GoBack")
			if (value != null) {
				if (value.equals("Map")) {
					backTextView.setText("Map")
				} else {
					backTextView.setText("Back")
				}
			} else {
				backTextView.setText("Back")
			}
		} else {
			backTextView.setText("Back")
		}
	}

	/**
	 * Yes starts the logout request only when deviceId() and accessToken() are non-null, showing
	 * the progress dialog first, and No just dismisses the dialog.
	 */
	fun logoutDialog() {
		val dialogBuilder = AlertDialog.Builder(this@DashboardActivity)
		val inflater = layoutInflater
		val dialogView = inflater.inflate(R.layout.logout_custom_dialog, null)
		dialogBuilder.setView(dialogView)
		val logoutTextView =
			dialogView.findViewById<View>(R.id.logoutTextView) as TextView

		dialogBuilder.setTitle(R.string.logoutAlertMsgStr)

		dialogBuilder.setPositiveButton(R.string.yesStr,
			DialogInterface.OnClickListener { dialog, whichButton ->
				if (deviceId() != null && accessToken() != null) {
					showProgressDialog()
					sendLogoutDetails(deviceId(), accessToken())
				}
			})

		dialogBuilder.setNegativeButton(R.string.noStr,
			DialogInterface.OnClickListener { dialog, whichButton ->
			})
		val b = dialogBuilder.create()
		b.show()
	}

	/**
	 * logoutDialog passes accessToken() as refreshToken, and the progress dialog it opened must be
	 * hidden by this callback.
	 */
	fun sendLogoutDetails(deviceId: String, refreshToken: String) {
		RetrofitUtil.retrofit(Constant.BASE_URL).Logout(deviceId, refreshToken).enqueue(
			object : Callback<ResponseBody> {
				override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
					if (response.isSuccessful) {
						try {
							val responseStr = response.body()!!.string()
							Log.e("Response", responseStr)
							val responseJsonObject = JSONObject(responseStr)
							if (responseJsonObject.optString("status").equals("success")) {
								// The progress dialog is hidden here and on "fail", a non-2xx
								// reply or a network failure.
								hideProgressDialog()
								// finishAffinity clears this task, LoginActivity is then started,
								// and the stored preferences are wiped afterwards, so the login
								// screen opens with no saved session.
								finishAffinity()
								val intent =
									Intent(this@DashboardActivity, LoginActivity::class.java)
								startActivity(intent)
								finish()

								SharedPreferenceHelper.deleteAllSharedPreference(this@DashboardActivity)
							} else if (responseJsonObject.optString("status").equals("fail")) {
								hideProgressDialog()
								try {
									val errors = responseJsonObject.getString("errors")
									Log.d("Logout ", errors)
								} catch (ex: JSONException) {
									ex.printStackTrace()
								}
							}
						} catch (ex: Exception) {
							ex.printStackTrace()
						}
					} else {
						// Any non-2xx reply shows the logoutFailedStr toast and the user stays
						// logged in.
						hideProgressDialog()
						Toast.makeText(
							this@DashboardActivity,
							R.string.logoutFailedStr,
							Toast.LENGTH_LONG
						).show()
					}
				}

				// A network failure hides the progress dialog and logs the message from
				// RetrofitError.showErrorMessage, but shows nothing to the user.
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					t.printStackTrace()
					hideProgressDialog()
					Log.d("Logout", RetrofitError.showErrorMessage(t))
				}
			})
	}


	/**
	 * Created when the activity is constructed, so the receiver already exists when onCreate
	 * registers it.
	 */
	private val gpsReceiver = GpsReceiver()

	override fun onDestroy() {
		// The unregister call is wrapped so that an exception from it cannot stop super.onDestroy
		// from running.
		try {
			if (gpsReceiver != null) {
				unregisterReceiver(gpsReceiver)
			}
		} catch (e: Exception) {

		}

		super.onDestroy()
	}

	/**
	 * Replaces the default back handling with the exit transition followed by finish, and super is
	 * never called.
	 */
	override fun onBackPressed() {
		overridePendingTransitionExit()
		finish()
	}

	override fun onResume() {
		super.onResume()
		registerReceiverGPS()
		try {
			val manager = this@DashboardActivity.getSystemService(LOCATION_SERVICE) as LocationManager
			// When the GPS provider is off, GpsOnOff opens on every resume, and returning from it
			// runs onResume again, so the check repeats until GPS is on.
			val statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
			if (!statusOfGPS) {
				var intent = Intent(this@DashboardActivity, GpsOnOff::class.java)
				startActivity(intent)
			}
		} catch (e: Exception) {

		}
		// Uses the same token checks as the hamburger click, so the badge refreshes each time the
		// screen comes back.
		if (accessToken() != null && !accessToken().equals("null") && accessToken().length > 0) {
			getNotificationDetails(accessToken(), 1)
		}
	}

	override fun onRestart() {
		super.onRestart()

	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.dashboard, menu)
		return true
	}

	/**
	 * Always returns false, so the menu item is not marked as consumed here and other handlers
	 * still receive it.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.getItemId() == android.R.id.home) {
			if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
				drawer_layout.closeDrawer(Gravity.RIGHT)
			} else {
				drawer_layout.openDrawer(Gravity.RIGHT)
			}
		}

		return false
	}

	/**
	 * Every drawer item only closes the drawer, and returning true marks the item as selected.
	 */
	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		// Handle navigation view item clicks here.
		drawer_layout.closeDrawer(Gravity.RIGHT)
		return true
	}

}
