/*
 * Drives the app from its start to the gateway config form and resets one changed field in the
 * general category. The gateway serves the defaults with only the timezone changed, so exactly one
 * field differs from them. Server URL and token go to AppHolder before MainActivity is built. The
 * test resets the general category and saves it, then reads the timezone back from the gateway's
 * stored config, and last checks that the YAML tab shows nested keys as dotted paths.
 */
package com.m57.hermescontrol

import gateway.GatewayConfig
import gateway.GatewayStandIn
import gateway.serveConfig
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: System and logs opens the gateway config form; a category is reset to its defaults and saved; the YAML tab shows the config flattened. */
@RunWith(RobolectricTestRunner::class)
class ConfigScreenTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() = gateway.close()

    @Test
    fun aFieldWithNoCategoryIsShownUnderGeneralAndResetToItsDefault() {
        // Waits for the app's start-up job to finish, so it cannot run alongside the gateway and
        // AppHolder settings that follow.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        val config = gateway.serveConfig(GatewayConfig(GatewayConfig.DEFAULTS))
        // Defaults plus a single changed key, timezone set to CET, leave one field to reset, which
        // is where the message's count of 1 comes from.
        config.current.set(kotlinx.serialization.json.JsonObject(GatewayConfig.DEFAULTS + ("timezone" to JsonPrimitive("CET"))))
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "System and logs")
        ScreenReader.click(activity, "Gateway config")
        // The timezone field has no category of its own, so it is listed under general.
        ScreenReader.click(activity, "general")
        ScreenReader.waitFor(activity, "CET")
        ScreenReader.click(activity, "Reset general to defaults")
        ScreenReader.waitFor(activity, "Reset 1 field(s) to defaults (tap Save to apply)")
        ScreenReader.click(activity, "Save")
        ScreenReader.waitFor(activity, "Configuration saved")
        // Read from the gateway after saving: the reset put back the default value from DEFAULTS,
        // which this assertion shows is UTC.
        assertEquals(JsonPrimitive("UTC"), config.current.get()["timezone"])
        // The raw YAML tab shows the config it gives, flattened (ConfigUiState.config).
        ScreenReader.click(activity, "YAML")
        // The nested theme key under display is shown on one line as display.theme.
        ScreenReader.waitFor(activity, "display.theme: dark")
    }
}
