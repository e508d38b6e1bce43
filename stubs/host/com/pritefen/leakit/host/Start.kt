// The start: the app launched in its host (Robolectric) against the stub server, as README's start command runs it.
package com.pritefen.leakit.host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val screen = Host.launch()
        println("Screen: ${screen.javaClass.name}")
        Host.texts(screen).forEach { println("  $it") }
        Host.screenshot(screen, File("target/start.png"))
        println("Screenshot: target/start.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            StubServer.start()
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit code 1 on any failure, for the start command.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
