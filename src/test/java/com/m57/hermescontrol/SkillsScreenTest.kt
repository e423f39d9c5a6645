package com.m57.hermescontrol

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.InstalledSkill
import gateway.serveMcp
import gateway.servePlugins
import gateway.serveSkills
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the landing screen leads to Skills, and Skills to the MCP servers and the plugin hub. */
@RunWith(RobolectricTestRunner::class)
class SkillsScreenTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() = gateway.close()

    @Test
    fun skillsMcpServersAndPluginsAreReachedFromTheLandingScreen() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        gateway.serveSkills().skills["pdf-tools"] = InstalledSkill("pdf-tools", "Read and fill PDF files", "hub", "# PDF tools", identifier = "official/pdf-tools")
        val mcp = gateway.serveMcp()
        mcp.add(buildJsonObject { put("name", "fs"); put("command", "npx") })
        mcp.add(buildJsonObject { put("name", "docs"); put("url", "https://docs.example/mcp") })
        gateway.servePlugins()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Skills")
        ScreenReader.waitFor(activity, "Keep notes")
        // The hub's messages show beside those about the installed skills.
        ScreenReader.click(activity, "View")
        ScreenReader.waitFor(activity, "# Notes\nWrite notes to notes.md.")
        ScreenReader.click(activity, "Save")
        ScreenReader.waitFor(activity, "No changes to save")
        ScreenReader.click(activity, "Uninstall")
        ScreenReader.waitFor(activity, "Uninstalled pdf-tools")
        ScreenReader.click(activity, "MCP servers")
        ScreenReader.waitFor(activity, "Fs  Healthy")
        // A tested server's tools with the tokens their schemas take, a quarter of their characters rounded up.
        ScreenReader.click(activity, "Test all")
        ScreenReader.waitFor(activity, "1 tool · ~11 tokens")
        // The installed servers are searched by name (ContentLambda's "search" and "no-match" items).
        search(activity, "DOC")
        ScreenReader.waitUntil(activity, "only docs") { "Docs  Healthy" in it && "Fs  Healthy" !in it }
        search(activity, "zzz")
        ScreenReader.waitFor(activity, "No servers match \"zzz\"")
        // A catalogue entry that asks for no variables installs at once (ActionRunner's catalogue click).
        ScreenReader.click(activity, "Catalog")
        ScreenReader.click(activity, "Install…")
        ScreenReader.waitFor(activity, "Installed 'filesystem'")
        ScreenReader.click(activity, "Plugins")
        ScreenReader.waitFor(activity, "Install plugin")
        assertTrue(ScreenReader.texts(activity).contains("Dashboard plugins"))
        // No name, no install (the first commit's install button is off while the name is blank).
        val install = ScreenReader.nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Install" } == true }.parent!!
        assertTrue(install.config.contains(SemanticsProperties.Disabled))
        // The hub's message goes when tapped.
        ScreenReader.type(activity, "Enter the name of the plugin to install", "web-tools")
        ScreenReader.click(activity, "Install")
        ScreenReader.waitFor(activity, "Plugin 'web-tools' installed and enabled")
        ScreenReader.click(activity, "Plugin 'web-tools' installed and enabled")
        ScreenReader.waitUntil(activity, "the message stays") { "Plugin 'web-tools' installed and enabled" !in it }
        // Opened, a plugin shows its non-blank details by label (PluginDetailScreen's rows).
        ScreenReader.click(activity, "web-tools 2.1.0")
        ScreenReader.waitFor(activity, "Status: running")
        assertTrue(ScreenReader.texts(activity).containsAll(listOf("Version: 2.1.0", "Description: Browsing tools")))
    }

    private fun search(activity: Activity, text: String) {
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }
}
