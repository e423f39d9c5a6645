/*
 * Drives MainActivity under Robolectric against a GatewayStandIn. It pairs through a deep link,
 * then visits the automations, webhooks, paired devices and achievements screens in turn, going
 * back to the connected landing screen between them. State is seeded through the gateway's serve
 * helpers and through ApiClient. The screens are read through their Compose semantics trees: roots
 * finds every Compose root under a view, click searches those roots for a clickable node, and
 * waitFor polls the main looper until the wanted texts appear. NetworkModule.lanHost is set for
 * the run and cleared in stop before the gateway is closed.
 */
package com.m57.hermescontrol

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import gateway.GatewayStandIn
import gateway.serveCron
import gateway.serveDevices
import gateway.servePairing
import gateway.servePlugins
import gateway.serveWebhooks
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.ApiClient
import unnamed.NetworkModule

/** The automations, webhooks and paired devices screens, opened from the landing screen of an app paired with the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmallAreaScreensTest {
    /**
     * Built with the test instance but started only inside the test, after the app's start-up job
     * has been joined.
     */
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        // Cleared so a later test does not inherit the host this test sets on NetworkModule.
        NetworkModule.lanHost = null
        gateway.close()
    }

    /**
     * Depth-first walk that collects every Compose root under a view. A RootForTest is returned
     * without looking at its children, and a plain leaf view adds nothing. It is used both for the
     * activity's window and for the dialog's separate window.
     */
    private fun roots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the clickable node that shows [text]. */
    private fun click(activity: Activity, text: String) {
        // True when this node or any descendant has a Text entry equal to text, so a button whose
        // label sits in a child node still counts as showing it.
        fun shows(node: SemanticsNode): Boolean =
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || node.children.any(::shows)
        // Children are searched before the node itself, so the deepest clickable node showing the
        // text wins. For example, a clickable row holding a clickable button labelled text yields
        // the button, not the row.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull(::find) ?: node.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && shows(it) }
        // The first root in view order that has a match is used. If none has one, the error lists
        // every text on screen to make the failure readable.
        val node = roots(activity.window.decorView).firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
            ?: throw AssertionError("no \"$text\" to click in " + ScreenReader.texts(activity))
        // Invokes the OnClick semantics action directly rather than dispatching a touch, so
        // on-screen position plays no part.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Polls for up to 20 seconds. Each round runs the main looper for up to 100 ms, reads the
     * screen and returns the texts once every wanted text is present in that same round. Otherwise
     * it sleeps 50 ms so work on other threads can progress.
     */
    private fun waitFor(activity: Activity, vararg texts: String): List<String> {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            val shown = ScreenReader.texts(activity)
            if (texts.all { it in shown }) return shown
            if (System.currentTimeMillis() > deadline) throw AssertionError("wanted ${texts.toList()}, shown: $shown")
            Thread.sleep(50)
        }
    }

    @Test
    fun eachScreenShowsWhatTheGatewayHolds() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway.start()
        // Set before the pairing intent is handled, and reset to null in stop.
        NetworkModule.lanHost = "127.0.0.1"
        val pairing = gateway.servePairing()
        val cron = gateway.serveCron()
        gateway.serveWebhooks()
        gateway.servePlugins()
        // The devices service is built on the pairing service. A Telegram request from alice is
        // queued so the paired devices screen has an entry offering Approve and Revoke.
        val pairings = gateway.serveDevices(pairing)
        pairings.request("telegram", "1001", "alice")
        // The link carries the gateway's fingerprint and an address with its port. setClassName
        // aims the view intent at MainActivity, which Robolectric then builds with it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}")))
            .setClassName("online.turkservis.aiturk.mobil", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        click(activity, "Confirm")
        waitFor(activity, "Connected", "Pair another gateway")
        runBlocking {
            // The job and webhook are created through ApiClient after pairing, so the screens read
            // back what the paired connection stored.
            ApiClient.call { createCronJob(com.m57.hermescontrol.data.model.CreateCronJobRequest("Report", "15 8 * * 0", "Weekly report")) }
            ApiClient.call { createWebhook(com.m57.hermescontrol.data.model.CreateWebhookRequest("github", events = listOf("push"))) }
        }

        click(activity, "Automations")
        // The cron expression 15 8 * * 0 means minute 15, hour 8, weekday 0, which the screen
        // renders as Every Sunday at 08:15.
        waitFor(activity, "Weekly report", "Every Sunday at 08:15")
        click(activity, "Delete")
        // One looper pass lets the confirmation dialog open before it is fetched.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The confirmation is a dialog window of its own.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val dialogTexts = mutableListOf<String>()
        // Collects every text in the dialog's tree. The click and waitFor helpers only search the
        // activity's window, so the dialog's own decor view is read here.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { dialogTexts += it.text }
            node.children.forEach(::walk)
        }
        roots(dialog.window!!.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        assertTrue("dialog: $dialogTexts", "Delete the cron job \"Weekly report\"?" in dialogTexts)
        // Dismissed without confirming, so the gateway must still hold exactly one job.
        dialog.dismiss()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(cron.jobs.size == 1)

        waitFor(activity, "Connected", "Pair another gateway")
        click(activity, "Webhooks")
        waitFor(activity, "github", "push")
        // The switch for webhooks as a whole (the first on the screen); its notice goes when tapped.
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        // Toggling that switch produces this notice, and tapping the notice must remove it.
        waitFor(activity, "Webhooks enabled")
        click(activity, "Webhooks enabled")
        ScreenReader.waitUntil(activity, "the notice stays") { "Webhooks enabled" !in it }
        activity.onBackPressedDispatcher.onBackPressed()

        waitFor(activity, "Connected", "Pair another gateway")
        click(activity, "Paired devices")
        // The shown texts are kept so the device name recorded by the pairing service can be
        // checked against the screen.
        val shown = waitFor(activity, "alice", "Approve", "Revoke")
        assertTrue("shown: $shown", shown.contains(pairing.devices.single().name))
        activity.onBackPressedDispatcher.onBackPressed()

        // An achievement's criteria show when asked for and hide again (AchievementItem).
        waitFor(activity, "Connected", "Pair another gateway")
        click(activity, "Achievements")
        // Locked with progress: the open-lock glyph, no tier.
        waitFor(activity, "First plugin", "0%", "\ud83d\udd13")
        click(activity, "Show criteria")
        // Reach 1 (now 0) pairs the criterion's target with the current progress, which matches
        // the 0% shown before.
        waitFor(activity, "Reach 1 (now 0)", "Hide criteria")
    }
}
