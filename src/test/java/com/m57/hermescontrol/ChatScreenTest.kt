package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.serveChat
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NetworkModule
import unnamed.pairAppByLink

/** From the app's start: paired with the stand-in, the landing screen opens the chat screen, which opens a session; Send with nothing typed sends nothing; a credential warning shows, is dismissed, and opens the providers. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    @Test
    fun theLandingOpensTheChatScreenWhichOpensASession() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        val chat = gateway.serveChat()
        pairAppByLink(gateway, app)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Chat")
        val notReady = activity.getString(online.turkservis.aiturk.mobil.R.string.chat_session_not_ready)
        ScreenReader.waitUntil(activity, "no session") { shown -> "Send" in shown && notReady !in shown }
        // The screen opened a session on the gateway.
        assertEquals(1, chat.sessions.size)
        // Send with an empty composer sends nothing.
        ScreenReader.click(activity, "Send")
        Thread.sleep(300)
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })

        // The gateway's credential warning shows until dismissed, and opens the providers.
        val session = chat.sessions.keys.single()
        val warning = "The OpenRouter key was refused"
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", warning) })
        ScreenReader.click(activity, "Dismiss")
        ScreenReader.waitUntil(activity, "still \"$warning\"") { warning !in it }
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", warning) })
        ScreenReader.waitFor(activity, warning)
        ScreenReader.click(activity, "Providers")
        ScreenReader.waitFor(activity, "Models and providers")
    }
}
