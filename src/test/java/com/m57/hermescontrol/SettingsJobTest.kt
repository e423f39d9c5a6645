/*
 * Tests SettingsViewModel, ProfileConnector and the status bar against live GatewayStandIn servers
 * under Robolectric, through the app's shared objects: AppHolder, GatewayInfo and the app's
 * socketManager. Each test starts only after the app's startup job has finished. stop then drops
 * the socket, closes every gateway the test made and cancels any scope the restart test created,
 * so the next test begins with no open socket. Most checks follow an await, which idles the main
 * looper and polls a getter for up to 15 s, because view-model and socket updates arrive
 * asynchronously.
 */
package com.m57.hermescontrol

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.platform.ViewRootForTest
import android.view.View
import android.view.ViewGroup
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.theme.ThemePreference
import gateway.GatewayStandIn
import gateway.serveStartup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.AppInitializer
import unnamed.ConnectionStatus
import unnamed.GatewayInfo
import unnamed.ProfileConnector
import unnamed.ServerEntry
import unnamed.SessionHelper
import unnamed.SettingsViewModel
import unnamed.startGatewayForApp

/** Settings and the connection status through the app's own classes, against gateway stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    /**
     * Taken from Robolectric's application, so the cast holds only while the test application is
     * HermesControlApp.
     */
    private lateinit var app: HermesControlApp
    /**
     * Holds every gateway started through gateway() and the one restarted in
     * theStatusBarFollowsTheSocket, so stop closes all of them.
     */
    private val gateways = mutableListOf<GatewayStandIn>()
    /**
     * Set only by the restart test; when it stays null, stop has nothing to cancel.
     */
    private var scope: CoroutineScope? = null

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication() as HermesControlApp
        // Blocks until the app's own start-up job has ended, so tests do not race its first reads
        // of the stored settings.
        runBlocking { app.startup.join() }
    }

    @After
    fun stop() {
        app.socketManager.disconnect()
        gateways.forEach { it.close() }
        // cancelAndJoin also waits for the replacement scope's coroutines to finish before the
        // next test.
        runBlocking { scope?.coroutineContext?.get(Job)?.cancelAndJoin() }
    }

    /**
     * startGatewayForApp returns the gateway it started, and also records it for closing in stop.
     */
    private fun gateway(g: GatewayStandIn = GatewayStandIn()): GatewayStandIn = startGatewayForApp(g).also { gateways += it }

    /** Stores a connection profile for [g], as pairing with it does. */
    private fun profile(id: String, g: GatewayStandIn, token: String = g.token) {
        // Appends to the stored list; the display name is the id upper-cased, so "home" is shown
        // as "HOME".
        AppHolder.saveProfiles(AppHolder.profiles() + ServerEntry(id, id.uppercase(), g.baseUrl))
        AppHolder.setProfileToken(id, token)
    }

    /**
     * Returns the first non-null value of get. Each round idles the main looper before reading,
     * sleeps 20 ms between rounds and fails after 15 s. Callers turn a condition into a value with
     * takeIf, as in true.takeIf { cond }.
     */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Compares only the state's current value, so a state passed through between two polls goes
     * unseen.
     */
    private fun awaitState(state: ConnectionStatus) = await("$state") { app.socketManager.connectionState.value.takeIf { it == state } }

    @Test
    fun switchingProfilesReconnectsAndTheTestPingsTheActiveGateway() {
        val home = gateway()
        val lab = gateway()
        // The lab gateway reports "lab-agent" as its active profile, which is what the switch to
        // lab must load later.
        lab.serveStartup().activeProfile = "lab-agent"
        profile("home", home)
        profile("lab", lab)
        AppHolder.setActiveProfile("home")
        ProfileConnector.connect("home")
        awaitState(ConnectionStatus.CONNECTED)
        // Exactly one socket on home, so the later check that home is empty shows the socket
        // really moved.
        await("socket on home") { home.sockets.size.takeIf { it == 1 } }

        val vm = SettingsViewModel()
        // Profiles load asynchronously into the view model, so they are awaited before switching.
        await("profiles listed") { vm.settings.value.takeIf { it.profiles.size == 2 && it.activeProfileId == "home" } }
        vm.switchProfile("lab")
        // The profile id and server URL change at once, with no waiting; only the reconnect that
        // follows is awaited.
        assertEquals("lab", vm.settings.value.activeProfileId)
        assertEquals(lab.baseUrl, vm.settings.value.serverUrl)
        // The socket must both appear on lab and leave home.
        await("socket moved to lab") { true.takeIf { lab.sockets.size == 1 && home.sockets.isEmpty() } }
        awaitState(ConnectionStatus.CONNECTED)
        // The landing follows: lab's status and agent profile are loaded.
        await("lab's agent profile") { AppHolder.activeProfileName.value.takeIf { it == "lab-agent" } }
        await("lab's status") { GatewayInfo.status.value?.version?.takeIf { it == "stand-in" } }

        vm.testConnection()
        // connectionStatus stays null until the ping reports, and await returns the first non-null
        // message.
        assertEquals("✅ Connected successfully", await("ping reported") { vm.settings.value.connectionStatus })
        // The ping is checked in the raw text each gateway received, so it reached lab and not
        // home.
        assertTrue(lab.received.any { it.contains("\"gateway.ping\"") })
        assertTrue(home.received.none { it.contains("\"gateway.ping\"") })

        // A blank token is the code's own mistake: it says so and stores nothing.
        vm.onTokenChange("  ")
        vm.saveConnection()
        assertEquals("❌ Token is required", vm.settings.value.connectionStatus)
        // The refused save leaves the stored token as it was.
        assertEquals(lab.token, AppHolder.getProfileToken("lab"))
    }

    @Test
    fun aChangeThroughTheScreensViewModelIsAppliedAndSurvivesARestart() {
        val vm = SettingsViewModel()
        vm.onThemeChange(ThemePreference.DARK)
        vm.onChatFontScaleChange(1.25f)
        vm.onBusySendModeChange(BusySendMode.QUEUE)
        vm.onAppLanguageChange("tr")
        vm.onAutoReconnectChange(false)
        // The view model's first sync of the stored settings may land after the change: change again then.
        await("theme set") { vm.settings.value.theme.takeIf { it == ThemePreference.DARK } ?: run { vm.onThemeChange(ThemePreference.DARK); null } }
        await("theme applied") { AppHolder.themeMode.value.takeIf { it == ThemePreference.DARK } }
        await("font scale applied") { AppHolder.textScale.value.takeIf { it == 1.25f } }

        // The app restarts: its scope ends and the start-up runs again on the same files.
        runBlocking {
            // Pending setting writes are flushed before the scope is cancelled, so the restart
            // reads the files with every change in them.
            AppHolder.settings().awaitWrites()
            app.appScope.coroutineContext[Job]!!.cancelAndJoin()
        }
        val next = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Kept in the field so stop cancels this scope too.
        scope = next
        // Reset to SYSTEM so that DARK afterwards can only come from initialize reading the stored
        // settings.
        AppHolder.themeMode.value = ThemePreference.SYSTEM
        runBlocking { AppInitializer(null, app, next, SessionHelper()).initialize() }

        val after = SettingsViewModel()
        // Waits until both the language and the theme read back; the other values are then checked
        // from the same snapshot.
        val s = await("settings read") { after.settings.value.takeIf { it.appLanguage == "tr" && it.theme == ThemePreference.DARK } }
        assertEquals(ThemePreference.DARK, s.theme)
        // A delta of 0 means the font scale must read back exactly.
        assertEquals(1.25f, s.chatFontScale, 0f)
        assertEquals(BusySendMode.QUEUE, s.busySendMode)
        assertEquals(false, s.autoReconnect)
        await("theme applied again") { AppHolder.themeMode.value.takeIf { it == ThemePreference.DARK } }
    }

    @Test
    fun aProfileIsAddedOnlyWithANameAndAnAddressAndDeletingTheActiveOneFallsBackToDefault() {
        val vm = SettingsViewModel()
        vm.openProfileEditor()
        // Two saves that must be refused: a blank name, then a name with an empty URL; the editor
        // stays open and nothing is stored.
        vm.onProfileNameChange("  ")
        vm.saveProfile()
        vm.onProfileNameChange("lab")
        vm.onProfileUrlChange("")
        vm.saveProfile()
        assertTrue(vm.settings.value.showProfileEditor)
        assertTrue(AppHolder.profiles().isEmpty())

        vm.onProfileUrlChange("https://10.0.0.5:8443")
        vm.saveProfile()
        assertEquals(false, vm.settings.value.showProfileEditor)
        assertEquals(listOf(ServerEntry("lab", "lab", "https://10.0.0.5:8443/")), AppHolder.profiles())
        assertEquals("lab", vm.settings.value.activeProfileId)
        assertEquals("", AppHolder.getProfileToken("lab"))

        vm.requestDeleteProfile("lab")
        // Deleting the only profile, which is also the active one, leaves a "default" profile
        // active, and the deleted profile's token is gone: null, not empty.
        vm.confirmDeleteProfile()
        assertEquals(listOf("default"), AppHolder.profiles().map { it.id })
        assertEquals("default", vm.settings.value.activeProfileId)
        assertEquals(null, AppHolder.getProfileToken("lab"))
        assertEquals(false, vm.settings.value.showDeleteConfirm)
    }

    @Test
    fun aProfileNamedLikeAnExistingOneIsRefusedAndItsTokenStays() {
        // The profile and its token are stored straight into AppHolder before the view model is
        // created, so the view model starts with them.
        AppHolder.saveProfiles(listOf(ServerEntry("lab", "lab", "https://10.0.0.5:8443/")))
        AppHolder.setProfileToken("lab", "secret")
        val vm = SettingsViewModel()
        vm.openProfileEditor()
        vm.onProfileNameChange("lab")
        vm.onProfileUrlChange("https://10.0.0.6:8443")
        vm.saveProfile()
        // The same name with another URL leaves the stored entry and its token unchanged; the
        // editor stays open and shows the error.
        assertEquals(listOf(ServerEntry("lab", "lab", "https://10.0.0.5:8443/")), AppHolder.profiles())
        assertEquals("secret", AppHolder.getProfileToken("lab"))
        assertTrue(vm.settings.value.showProfileEditor)
        assertEquals("❌ Profile lab already exists", vm.settings.value.connectionStatus)
    }

    @Test
    fun theStatusBarFollowsTheSocket() {
        val g = gateway()
        profile("home", g)
        AppHolder.setActiveProfile("home")
        ProfileConnector.connect("home")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Open the settings hub, so that the status shown is the bar's, not the landing screen's.
        await("settings entry") { clickText(activity, "Settings") }
        // The absence of "Hermes Control" shows that the landing screen is no longer displayed.
        await("hub") { ScreenReader.texts(activity).takeIf { "Connection" in it && "Hermes Control" !in it } }
        await("connected") { ScreenReader.texts(activity).takeIf { "Connected" in it } }

        // The port is read before close so the new gateway can bind the same one.
        val port = g.port
        g.close()
        await("reconnecting") { ScreenReader.texts(activity).takeIf { "Reconnecting…" in it } }
        // The stand-in comes back on the same port, with the same certificate and token.
        gateways += GatewayStandIn(g.token, g.certificate).also { it.start(port) }
        await("connected again") { ScreenReader.texts(activity).takeIf { "Connected" in it } }

        // A wrong token saved in the Connection settings: the gateway refuses it.
        val vm = SettingsViewModel()
        // Waits until the view model has loaded the stored token, so the change below replaces a
        // loaded value.
        await("settings read") { vm.settings.value.takeIf { it.token == g.token } }
        // A newly made token that this gateway was not started with.
        vm.onTokenChange(GatewayStandIn.newToken())
        vm.saveConnection()
        await("auth expired") { ScreenReader.texts(activity).takeIf { "Authorization expired" in it } }
    }

    /** Clicks the node whose text (its own or its children's) is [text]; null when none is shown. */
    private fun clickText(activity: android.app.Activity, text: String): Boolean? {
        // A node's own texts followed by all its descendants' texts, in pre-order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        // A match needs a click action and a subtree whose texts are exactly [text], so a
        // container that also shows other texts is passed over for a deeper node.
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsActions.OnClick) != null && texts(node) == listOf(text)) node
            else node.children.firstNotNullOfOrNull(::find)
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Each Compose root is searched in turn; a null result tells await to keep polling.
        val node = roots(activity.window.decorView).firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) } ?: return null
        // The action is invoked only if it has a lambda, yet true is returned either way.
        node.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }
}
