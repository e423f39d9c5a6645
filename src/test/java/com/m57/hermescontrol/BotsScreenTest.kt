package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.StoredProfile
import gateway.serveBotRoster
import gateway.serveProfiles
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Bots screen lists the roster with each bot's groups and role, leaves out hidden bots until shown, and makes a bot the active one. */
@RunWith(RobolectricTestRunner::class)
class BotsScreenTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() = gateway.close()

    @Test
    fun theRosterIsListedAndABotIsMadeActive() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        val profiles = gateway.serveProfiles()
        val roster = gateway.serveBotRoster()
        profiles.byName["writer"] = StoredProfile(model = "gpt-x")
        profiles.byName["critic"] = StoredProfile()
        roster.meta["writer"] = Json.parseToJsonElement("""{"all_groups":["news","ops"],"group":"news","role":"writer"}""").jsonObject
        roster.meta["critic"] = Json.parseToJsonElement("""{"hidden":true}""").jsonObject
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Bots")
        ScreenReader.waitFor(activity, "Groups: news (primary), ops")
        ScreenReader.waitFor(activity, "Role: writer")
        assertFalse("critic" in ScreenReader.texts(activity))

        ScreenReader.click(activity, "Use")
        ScreenReader.waitFor(activity, "writer (active)")
        assertEquals("writer", profiles.active)

        ScreenReader.click(activity, "Show hidden bots")
        ScreenReader.waitFor(activity, "critic")
        ScreenReader.waitFor(activity, "Hidden")
    }
}
