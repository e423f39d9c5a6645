/*
 * Drives the app under Robolectric against a gateway object that serves channels, and links
 * Telegram from the Channels screen. The test waits for the app's start-up job, then stores the
 * gateway's URL and token in AppHolder before the activity is built. Onboarding is completed on
 * the gateway's channel service between the screen's Setup and Check steps.
 */
package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.serveChannels
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Channels screen lists the platforms and links Telegram through its onboarding. */
@RunWith(RobolectricTestRunner::class)
class ChannelsScreenTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() = gateway.close()

    @Test
    fun telegramIsLinkedFromTheScreen() {
        // Start-up finishes first, so the URL and token written next follow it.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        val channels = gateway.serveChannels()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Channels")
        ScreenReader.waitFor(activity, "Slack")
        ScreenReader.click(activity, "Set up Telegram")
        ScreenReader.waitFor(activity, "Status: pending")
        // The user opens the link in Telegram (the outside service's stand-in).
        channels.completeOnboarding(channels.onboardings.keys.single(), "family_bot", "4242", "123456:abcdefghijklmnopqrstuvwxyz")
        // Check asks again: the status moves from pending to linked, naming the bot passed to
        // completeOnboarding.
        ScreenReader.click(activity, "Check")
        ScreenReader.waitFor(activity, "Status: linked (@family_bot)")
        ScreenReader.click(activity, "Apply")
        ScreenReader.waitFor(activity, "Telegram linked to @family_bot")
        // The gateway's own record is read to confirm that Apply enabled the platform.
        assertTrue(channels.platform("telegram").enabled)
    }
}
