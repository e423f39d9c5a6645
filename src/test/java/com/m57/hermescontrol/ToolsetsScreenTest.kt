package com.m57.hermescontrol

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gateway.GatewayStandIn
import gateway.ToolsetsStandIn
import gateway.serveToolsets
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Skills screen leads to the toolsets, a toolset's detail, the memory and its provider's detail. */
@RunWith(RobolectricTestRunner::class)
class ToolsetsScreenTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var stand: ToolsetsStandIn

    @After
    fun stop() = gateway.close()

    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val out = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun waitFor(activity: Activity, text: String) {
        val deadline = System.currentTimeMillis() + 15_000
        while (text !in ScreenReader.texts(activity)) {
            check(System.currentTimeMillis() < deadline) { "no \"$text\" in ${ScreenReader.texts(activity)}" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
    }

    /** Clicks the clickable node that holds [text] (itself or its parent). */
    private fun click(activity: Activity, text: String) {
        waitFor(activity, text)
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    private fun open(): Activity {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        stand = gateway.serveToolsets()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(activity, "Skills")
        return activity
    }

    @Test
    fun aToolsetIsConfiguredFromTheSkillsScreen() {
        val activity = open()
        click(activity, "Toolsets")
        waitFor(activity, "Web search")
        // Toolsets are listed by name: browser first.
        click(activity, "Configure")
        click(activity, "Run")
        waitFor(activity, "Setup failed (exit code 1)")
        waitFor(activity, "install-browser: missing BROWSER_PROFILE_DIR")
        assertEquals(listOf("browser:install-browser"), stand.postSetupRuns)
    }

    @Test
    fun theMemoryProviderIsOpenedFromTheMemorySection() {
        val activity = open()
        click(activity, "Memory")
        click(activity, "Memory provider: honcho")
        waitFor(activity, "Not configured")
        waitFor(activity, "API key *")
        click(activity, "Set up")
        waitFor(activity, "API key is required")
    }
}
