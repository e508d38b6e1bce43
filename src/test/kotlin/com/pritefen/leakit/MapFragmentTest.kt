package com.pritefen.leakit

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {

    @Test
    fun leaksNearTheDeviceAreMarkersOnTheMap() {
        // A place of its own (Lyon), so that other tests' leaks are not in the 50 miles the map asks for.
        Accounts.create("Mo Marker", "mo.marker@example.com")
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(Accounts.token("mo.marker@example.com"), "Traffic jam", "On the bridge",
                arrayListOf(), "5a60a0a20d48294202d381c2", 45.77, 4.84, "24", "N", "N", "A").execute()
        Accounts.create("Vi Viewer", "vi.viewer@example.com")
        val login = Host.launch(45.76, 4.83)
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText("vi.viewer@example.com")
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Secret#12")
        login.findViewById<View>(R.id.loginButton).performClick()
        val map = Host.follow(login, 3000) as FragmentActivity
        val fragment = map.supportFragmentManager.fragments.first { it is MapFragment }
        var googleMap: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        assertTrue(Host.until { googleMap?.markers?.any { abs(it.position.latitude - 45.77) < 1e-3 && abs(it.position.longitude - 4.84) < 1e-3 } == true })
    }
}
