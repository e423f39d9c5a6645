package com.m57.hermescontrol

import gateway.GatewayStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.NetworkModule

/** Pairing screen tests: the app started, the gateway stand-in running, its LAN address on this machine. */
abstract class PairingScreenBase {
    protected val gateway = GatewayStandIn()

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway.start()
        NetworkModule.lanHost = "127.0.0.1"
    }

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    /** Runs the main looper until [done], for at most 30 s (the machine may be loaded). */
    protected fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
