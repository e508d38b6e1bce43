package com.pritefen.leakit.Activity

import com.pritefen.leakit.Accounts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun anActivatedAccountLogsInToTheMap() {
        Accounts.create("Ann Leaker", "ann@example.com")
        val screen = Accounts.logIn("ann@example.com")
        assertEquals(MapActivity::class.java, screen.javaClass)
    }
}
