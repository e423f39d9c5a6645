/*
 * Walks MainActivity from Settings to Vault against a GatewayStandIn serving vault sources,
 * checking results both on screen and in the gateway's records. connectAppToGateway links the app
 * before the activity is built. stop disconnects the app's socket before closing the gateway. A
 * wrong password leaves bitwarden locked, the right one unlocks it, and tapping Keychain must turn
 * that source on in the gateway.
 */
package com.m57.hermescontrol

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.serveVault
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.connectAppToGateway
import unnamed.startGatewayForApp

/** From the app's start: Settings, Vault lists the gateway's vault sources, unlocks one (a wrong password is refused) and turns one on. */
@RunWith(RobolectricTestRunner::class)
class VaultScreenTest {
    private lateinit var app: HermesControlApp
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() {
        app.socketManager.disconnect()
        gateway.close()
    }

    /**
     * Fills the first node on screen that accepts SetText, then runs queued UI tasks, including
     * delayed ones, so the entry takes effect.
     */
    private fun type(activity: android.app.Activity, text: String) {
        val field = ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    @Test
    fun vaultSourcesAreUnlockedAndTurnedOn() {
        app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        val vault = gateway.serveVault()
        connectAppToGateway(gateway, app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        ScreenReader.click(activity, "Settings")
        ScreenReader.click(activity, "Vault")
        ScreenReader.waitFor(activity, "Locked · 2 skills")
        ScreenReader.click(activity, "Unlock")
        type(activity, "wrong")
        ScreenReader.click(activity, "Unlock Bitwarden")
        ScreenReader.waitFor(activity, "Failed to unlock Bitwarden")
        // The failure is also checked at the gateway: bitwarden is still locked there.
        assertEquals(true, vault.sources["bitwarden"]!!.locked)

        ScreenReader.click(activity, "Unlock")
        type(activity, "correct horse")
        ScreenReader.click(activity, "Unlock Bitwarden")
        ScreenReader.waitFor(activity, "Unlocked Bitwarden")
        ScreenReader.waitFor(activity, "Unlocked · 2 skills")

        ScreenReader.click(activity, "Keychain")
        // Polls the gateway's record rather than the screen, for up to 15 seconds.
        val until = System.currentTimeMillis() + 15_000
        while (!vault.sources["keychain"]!!.enabled) {
            check(System.currentTimeMillis() < until) { "keychain not turned on" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(20)
        }
    }
}
