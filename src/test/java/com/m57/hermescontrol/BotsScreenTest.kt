package com.m57.hermescontrol

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.StoredProfile
import gateway.serveBotRoster
import gateway.serveModels
import gateway.serveProfiles
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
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
        // The returned stores are what the test fills before the screen loads and reads back
        // afterwards.
        val profiles = gateway.serveProfiles()
        val roster = gateway.serveBotRoster()
        profiles.byName["writer"] = StoredProfile(model = "gpt-x")
        profiles.byName["critic"] = StoredProfile()
        // all_groups lists news and ops with news as the primary group, which the screen shows as
        // "Groups: news (primary), ops".
        roster.meta["writer"] = Json.parseToJsonElement("""{"all_groups":["news","ops"],"group":"news","role":"writer"}""").jsonObject
        // hidden true keeps critic off the list until "Show hidden bots" is clicked.
        roster.meta["critic"] = Json.parseToJsonElement("""{"hidden":true}""").jsonObject
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Bots")
        ScreenReader.waitFor(activity, "Groups: news (primary), ops")
        ScreenReader.waitFor(activity, "Role: writer")
        assertFalse("critic" in ScreenReader.texts(activity))

        // With critic hidden, the Use clicked is writer's, as the assertion on profiles.active
        // confirms.
        ScreenReader.click(activity, "Use")
        ScreenReader.waitFor(activity, "writer (active)")
        assertEquals("writer", profiles.active)

        ScreenReader.click(activity, "Show hidden bots")
        ScreenReader.waitFor(activity, "critic")
        ScreenReader.waitFor(activity, "Hidden")
    }

    @Test
    fun aBotIsCreatedRenamedEditedDescribedAndDeleted() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        val profiles = gateway.serveProfiles()
        gateway.serveBotRoster()
        // Supplies the model list the "Choose model" picker offers, including cloud/cloud-deep.
        gateway.serveModels()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Bots")
        ScreenReader.type(activity, "New bot name", "scout")
        ScreenReader.click(activity, "Create")
        ScreenReader.waitFor(activity, "Profile scout created")
        ScreenReader.waitFor(activity, "scout")
        // The notice goes when tapped.
        ScreenReader.click(activity, "Profile scout created")
        // Fails if the notice is still shown when waitUntil times out.
        ScreenReader.waitUntil(activity, "the notice stays") { "Profile scout created" !in it }

        // clickIn limits the click to the Rename inside the scout entry.
        ScreenReader.clickIn(activity, "scout", "Rename")
        ScreenReader.type(activity, "New name", "ranger")
        ScreenReader.click(activity, "Save")
        ScreenReader.waitFor(activity, "Profile scout renamed to ranger")
        // Renaming moves the profile to the new key; the old one is gone.
        assertTrue(profiles.byName.containsKey("ranger") && !profiles.byName.containsKey("scout"))

        ScreenReader.clickIn(activity, "ranger", "Setup command")
        // The command names the profile by its new name.
        ScreenReader.waitFor(activity, "gateway setup --profile ranger")

        // Its SOUL edited and saved with a description, then the description made from the SOUL.
        ScreenReader.clickIn(activity, "ranger", "Edit SOUL")
        ScreenReader.type(activity, "SOUL", "# Looks ahead\nScouts the terrain.")
        ScreenReader.type(activity, "Description", "Scouts")
        ScreenReader.click(activity, "Choose model")
        ScreenReader.click(activity, "cloud/cloud-deep")
        ScreenReader.click(activity, "Save profile")
        ScreenReader.waitFor(activity, "Saved")
        assertEquals("Scouts", profiles.byName.getValue("ranger").description)
        // The picker label cloud/cloud-deep is stored split as model cloud-deep and provider
        // cloud.
        assertEquals("cloud-deep" to "cloud", profiles.byName.getValue("ranger").let { it.model to it.provider })
        ScreenReader.clickIn(activity, "ranger", "Describe")
        ScreenReader.click(activity, "Yes, describe")
        // Describe replaces the typed "Scouts" with the SOUL's heading text, taken from "# Looks
        // ahead".
        ScreenReader.waitFor(activity, "Looks ahead")
        assertEquals("Looks ahead", profiles.byName.getValue("ranger").description)

        ScreenReader.clickIn(activity, "ranger", "Delete")
        ScreenReader.waitFor(activity, "Profile ranger deleted")
        assertFalse(profiles.byName.containsKey("ranger"))
    }


}
