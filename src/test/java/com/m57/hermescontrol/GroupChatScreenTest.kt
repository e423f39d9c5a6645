/*
 * Runs the group chat flow from the landing screen: two bots are picked, a named group is created,
 * its room opens, and a message that mentions one bot gets an answer. The gateway serves chat,
 * profiles and group rooms before the app is paired with it by link, so the paired socket finds
 * them all. Text is typed through the first text field's SetText action.
 */
package com.m57.hermescontrol

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.StoredProfile
import gateway.serveGroupRooms
import gateway.serveChat
import gateway.serveProfiles
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.NetworkModule
import unnamed.pairAppByLink

/** From the app's start: the landing opens the group chats, two bots make a group, whose room opens and the bot mentioned answers. */
@RunWith(RobolectricTestRunner::class)
class GroupChatScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        // NetworkModule is an object, so lanHost outlives this test and is cleared for the tests
        // that run after it.
        NetworkModule.lanHost = null
        gateway.close()
    }

    /** Types [text] into the screen's text field. */
    private fun type(activity: Activity, text: String) {
        // Uses the first node in the tree that accepts SetText, whichever field that is on the
        // current screen, and replaces its whole text.
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        // Runs the UI tasks this causes, so the next step sees the typed text.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    @Test
    fun twoBotsMakeAGroupWhoseRoomAnswersByMention() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        gateway.serveChat()
        val profiles = gateway.serveProfiles()
        // Two empty profiles, which the group screen offers as the bots to pick.
        listOf("alice", "bob").forEach { profiles.byName[it] = StoredProfile() }
        gateway.serveGroupRooms()
        pairAppByLink(gateway, app)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Group chat")
        ScreenReader.waitFor(activity, "Create group")
        ScreenReader.click(activity, "alice")
        ScreenReader.click(activity, "bob")
        type(activity, "team")
        ScreenReader.click(activity, "Create group")
        // The new group is listed by its first bot and its name in parentheses.
        ScreenReader.waitFor(activity, "alice (team)")
        ScreenReader.click(activity, "team")
        ScreenReader.waitFor(activity, "Bots: alice, bob")
        type(activity, "hi @alice")
        ScreenReader.click(activity, "Send")
        // "hi @alice" has two words, and the answer echoes them as "@alice hi".
        ScreenReader.waitFor(activity, "Echo (2 words): @alice hi")
        // Only the mentioned bot answers: alice's name is shown, and bob's is not.
        assertTrue("alice" in ScreenReader.texts(activity))
        assertTrue("bob" !in ScreenReader.texts(activity))
    }
}
