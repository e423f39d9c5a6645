package com.m57.hermescontrol

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import gateway.GatewayStandIn
import gateway.serveAnalytics
import gateway.serveChat
import gateway.serveSessions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ChatViewModel
import unnamed.NetworkModule
import unnamed.pairAppByLink

/** From the app's start: what a chat did shows on the Analytics and Sessions screens, which ask the same gateway. */
@RunWith(RobolectricTestRunner::class)
class ChatRecordsScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    /** Waits until the activity's chat holds the prompt and its reply. */
    private fun awaitChat(activity: Activity) = ScreenReader.waitUntil(activity, "no reply") {
        ViewModelProvider(activity as ComponentActivity)[ChatViewModel::class.java].uiState.value.messages.map { it.content } ==
            listOf("alpha beta gamma", "Echo (3 words): gamma beta alpha")
    }

    @Test
    fun aChatIsCountedInTheAnalyticsAndItsSessionIsListedAndResumes() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        gateway.serveChat()
        gateway.serveSessions()
        gateway.serveAnalytics()
        pairAppByLink(gateway, app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Chat")
        ScreenReader.type(activity, activity.getString(online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_type_message), "alpha beta gamma")
        ScreenReader.click(activity, "Send")
        awaitChat(activity)

        // The reply is one call: its prompt's 3 tokens in, its 6 out.
        activity.onBackPressedDispatcher.onBackPressed()
        ScreenReader.click(activity, "Analytics")
        ScreenReader.waitFor(activity, "1 sessions, 1 calls, 3 in / 6 out tokens, 0.00 $")
        activity.finish()

        // The chat's session is listed with its messages, and opened from the list a new chat resumes it.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(again, "Sessions")
        ScreenReader.waitFor(again, "1 sessions, 2 messages in all")
        ScreenReader.click(again, "alpha beta gamma")
        awaitChat(again)
    }
}
