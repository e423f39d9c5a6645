/*
 * Checks the in-app update flow end to end. A ReleaseServerStandIn publishes an older and a newer
 * release, and GitHubReleaseClient is pointed at it. MainActivity is then driven through Settings
 * and About: the newer release is offered, downloaded into the cache directory and compared byte
 * for byte. Turning the check off and on hides and restores the offer, and a failing server's
 * status shows as an error. The client's server URL is global, so stop puts the saved one back.
 */
package com.m57.hermescontrol

import gateway.GatewayStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.releases.Release
import stubs.releases.ReleaseServerStandIn
import unnamed.AppHolder
import unnamed.GitHubReleaseClient
import unnamed.UpdateStateHolder
import unnamed.startGatewayForApp

/** From the app's start: Settings, About checks the release server, downloads the newer APK, and checks again. */
@RunWith(RobolectricTestRunner::class)
class UpdateScreenTest {
    /**
     * Started as the test instance is built, so it is listening before any test code runs.
     */
    private val releases = ReleaseServerStandIn().start()
    /**
     * Saved before the test changes it, for stop to restore.
     */
    private val realServerUrl = GitHubReleaseClient.releaseServerUrl
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() {
        GitHubReleaseClient.releaseServerUrl = realServerUrl
        releases.close()
        gateway.close()
    }

    @Test
    fun aboutFindsTheNewerReleaseDownloadsItAndReportsAFailingServer() {
        // 50,000 bytes of a repeating pattern, so a truncated or altered download fails the array
        // comparison.
        val apk = ByteArray(50_000) { (it % 253).toByte() }
        releases.publish(Release("v0.1.0", "Old", apk = ByteArray(10)))
        releases.publish(Release("v0.3.0", "Faster sync", apk = apk))
        GitHubReleaseClient.releaseServerUrl = releases.repositoryUrl
        // Clears any update state left by an earlier test so the check starts fresh.
        UpdateStateHolder.setState(null)
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        ScreenReader.click(activity, "Settings")
        ScreenReader.click(activity, "About")
        // The shown version 0.2.0-beta.7 lies between v0.1.0 and v0.3.0, so only v0.3.0 is
        // offered.
        ScreenReader.waitFor(activity, "Version 0.2.0-beta.7")
        ScreenReader.waitFor(activity, "Update v0.3.0 available")
        ScreenReader.click(activity, "Download")
        ScreenReader.waitFor(activity, "Downloaded update.apk")
        assertArrayEquals(apk, File(app.cacheDir, "update.apk").readBytes())

        // Turning the check off forgets the release found; turning it on checks again.
        ScreenReader.click(activity, "Check for updates")
        // Polls for up to 15 seconds, running UI tasks, until the offer is gone.
        val deadline = System.currentTimeMillis() + 15_000
        while ("Update v0.3.0 available" in ScreenReader.texts(activity)) {
            check(System.currentTimeMillis() < deadline) { "the update still shows with the check off" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        }
        ScreenReader.click(activity, "Check for updates")
        ScreenReader.waitFor(activity, "Update v0.3.0 available")

        // From here on the release server answers with status 502, which the screen reports with
        // its code.
        releases.failWith = 502
        ScreenReader.click(activity, "Check again")
        ScreenReader.waitFor(activity, "GitHub releases request failed (502)")
    }
}
