package com.m57.hermescontrol

import android.Manifest
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.input.ImeAction
import gateway.GatewayStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Behavior settings keep the screen on, make Enter send in the chat composer and turn session notifications on once their permission is granted, and are stored. */
@RunWith(RobolectricTestRunner::class)
class BehaviorSettingsTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() = gateway.close()

    /**
     * Polls test every 10 ms for up to 15 s, running queued and delayed UI-thread tasks between
     * tries so posted work advances. On timeout, check throws IllegalStateException naming what.
     */
    private fun awaitTrue(what: String, test: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!test()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
    }

    @Test
    fun keepScreenOnAndSendOnEnterAreAppliedWhereTheAppReadsThem() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Re-reads the window flags on every call, so polling it sees the current state.
        val keepOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }

        ScreenReader.click(activity, "Settings")
        // The hub's Connectors entry (second, with its summary) opens the connectors screen.
        ScreenReader.click(activity, "Manage connected accounts and their tools")
        // The hub has been replaced once Behavior is gone; Back then returns to the hub, where
        // Behavior is clicked next.
        ScreenReader.waitUntil(activity, "connectors screen") { "Behavior" !in it }
        activity.onBackPressedDispatcher.onBackPressed()
        ScreenReader.click(activity, "Behavior")
        assertEquals(false, keepOn())
        ScreenReader.click(activity, "Keep screen on")
        awaitTrue("screen kept on", keepOn)
        ScreenReader.click(activity, "Send on Enter")
        // A reference to the value getter, so each poll reads the current setting.
        awaitTrue("send on enter", AppHolder.sendOnEnter::value)

        // Two Backs leave the Behavior screen and then the settings hub, so Chat can be clicked.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        ScreenReader.click(activity, "Chat")
        ScreenReader.waitFor(activity, "Send")
        // The first node with editable text is taken as the composer field.
        val field = ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
        assertEquals(ImeAction.Send, field.config.getOrNull(SemanticsProperties.ImeAction))

        activity.onBackPressedDispatcher.onBackPressed()
        ScreenReader.click(activity, "Settings")
        ScreenReader.click(activity, "Behavior")
        // Session notifications ask for the permission first; the granted answer turns them on.
        ScreenReader.click(activity, "Notify when a session completes")
        awaitTrue("permission asked") { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // Before the permission answer arrives, the stored setting is still off: the toggle alone
        // does not turn it on.
        assertFalse(runBlocking { AppHolder.settings().readSettings() }.notifySessionCompletions)
        // Answers as the system would, with the request's own code and permissions marked granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Both are in the store, read back as a restart reads them.
        runBlocking { AppHolder.settings().awaitWrites() }
        val stored = runBlocking { AppHolder.settings().readSettings() }
        assertTrue(stored.keepScreenOn && stored.sendOnEnter && stored.notifySessionCompletions)
    }
}
