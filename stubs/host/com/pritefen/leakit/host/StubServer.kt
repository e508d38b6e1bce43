package com.pritefen.leakit.host

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Starts the stub backend (stubs/server) once per test run on a free port and points leakit.server at it. */
object StubServer {

    fun start(): String {
        // A set leakit.server wins: later calls, and a preset value, start no process.
        System.getProperty("leakit.server")?.let { return it }
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("node", "stubs/server/server.js", port.toString())
                .redirectErrorStream(true).redirectOutput(File("target/stub-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                break
            } catch (e: Exception) {
                check(process.isAlive && System.currentTimeMillis() < deadline) { "stub server did not start: target/stub-server.log" }
                Thread.sleep(100)
            }
        }
        return "http://127.0.0.1:$port".also { System.setProperty("leakit.server", it) }
    }
}

/** Surefire's listener (pom.xml): the server starts before the first test, so the app's Constant reads leakit.server. */
class StubServerListener : org.junit.runner.notification.RunListener() {
    override fun testRunStarted(description: org.junit.runner.Description?) {
        StubServer.start()
    }
}
