/*
 * Drives PluginViewModel and AchievementsViewModel under Robolectric against GatewayStandIn with
 * its plugin routes served, and compares the messages a user would see and the records kept in
 * PluginStandIn. Each test first waits for the app's startup job, then starts the gateway for the
 * app and installs the plugin routes, in that order. The await helper polls state while running
 * main-looper tasks, and after clears the message, runs an action on a settled hub, and returns
 * the message that action ends with. View model state is sometimes set by hand to reach branches
 * that only occur during concurrent work.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import gateway.GatewayStandIn
import gateway.PluginStandIn
import gateway.servePlugins
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The plugin hub and the achievements plugin through their view models and ApiClient against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var stand: PluginStandIn
    /**
     * The application is read through Robolectric on each access, so every test sees the instance
     * for its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HermesControlApp

    @Before
    fun start() {
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        // stand keeps what the gateway records: installed plugins, the catalog, dashboard
        // visibility and unlocked achievements.
        stand = gateway.servePlugins()
    }

    @After
    fun stop() = gateway.close()

    /**
     * Polls read until done accepts it and returns a fresh read; on timeout it throws
     * IllegalStateException showing the last value.
     */
    private fun <T> await(what: String, read: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(read())) {
            check(System.currentTimeMillis() < deadline) { "waiting for $what: ${read()}" }
            // Running queued main-thread tasks, delayed ones included, lets view model work that
            // is posted to the main looper move forward between polls.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
        return read()
    }

    /** Runs [action] and returns the message it ends with, once no operation or update runs. */
    private fun PluginViewModel.after(action: PluginViewModel.() -> Unit): String? {
        await("the hub", { state.value }) { !it.isLoading }
        // Clearing the message first keeps a message left by an earlier action from satisfying the
        // wait below.
        clearMessage()
        action()
        // The wait also needs no active operation, no plugin updating and no load running, so the
        // next action starts on a settled hub.
        return await("a message", { state.value }) { it.message != null && it.activeOperation == null && it.updatingPlugins.isEmpty() && !it.isLoading }.message
    }

    @Test
    fun pluginsAreInstalledEnabledUpdatedAndUnlockAchievements() {
        val vm = PluginViewModel(app)
        // With an empty identifier nothing is sent, and the gateway records no plugin.
        assertEquals("Enter the name of the plugin to install", vm.after { install() })
        assertTrue(stand.installed.isEmpty())

        vm.onInstallIdentifierChanged("acme/memory-plus")
        // The identifier acme/memory-plus is reported under the name memory-plus, and by default
        // the plugin is enabled after install.
        assertEquals("Plugin 'memory-plus' installed and enabled", vm.after { install() })
        vm.setEnableAfterInstall(false)
        vm.onInstallIdentifierChanged("web-tools")
        assertEquals("Plugin 'web-tools' installed", vm.after { install() })
        assertTrue(stand.installed.getValue("memory-plus").enabled)
        assertFalse(stand.installed.getValue("web-tools").enabled)
        vm.onInstallIdentifierChanged("web-tools")
        // A second install of the same name is refused, and the message carries the gateway's
        // reason.
        assertEquals("Failed to install plugin: Plugin 'web-tools' is already installed", vm.after { install() })
        vm.setForceReinstall(true)
        // With force reinstall set, the same install now succeeds.
        assertEquals("Plugin 'web-tools' installed", vm.after { install() })

        assertEquals("Plugin 'web-tools' enabled", vm.after { setEnabled("web-tools", true) })
        assertEquals("Plugin 'memory-plus' disabled", vm.after { setEnabled("memory-plus", false) })
        // memory-plus comes first in agentPlugins, so this reads memory-plus disabled and
        // web-tools enabled.
        assertEquals(listOf(false, true), vm.state.value.agentPlugins.map { it.enabled })
        assertEquals("Plugin 'usage-panel' hidden", vm.after { setVisibility("usage-panel", false) })
        // Hiding a panel is stored in the gateway's dashboard map as false.
        assertEquals(false, stand.dashboard["usage-panel"])
        assertEquals("Provider 'compressor' set", vm.after { setProvider("compressor", "web-tools") })
        assertEquals(mapOf("compressor" to "web-tools"), vm.state.value.providers)

        // Raising the catalog's latest version gives the installed web-tools an update to apply.
        stand.catalog.getValue("web-tools").latest = "2.2.0"
        assertEquals("Plugin updated successfully", vm.after { update("web-tools", false) })
        assertEquals("2.2.0", stand.installed.getValue("web-tools").version)
        // When the catalog and the installed version match, update reports that nothing changed.
        assertEquals("Plugin is already up to date", vm.after { update("web-tools", false) })
        // An update with new capabilities stops at a consent request instead of being installed.
        stand.catalog.getValue("memory-plus").apply { latest = "1.1.0"; newCapabilities = true }
        vm.update("memory-plus", false)
        val consent = await("consent", { vm.state.value }) { it.pendingConsent != null && it.updatingPlugins.isEmpty() }.pendingConsent!!
        // Until consent is given, the installed version stays at 1.0.0.
        assertEquals("1.0.0", stand.installed.getValue("memory-plus").version)
        assertEquals("1.1.0", consent.result.newVersion)
        // While another operation runs, consent does nothing: the dialog stays.
        vm.state.update { it.copy(activeOperation = "install") }
        vm.confirmConsent()
        assertEquals(consent, vm.state.value.pendingConsent)
        // Once the blocking operation is cleared, confirmConsent applies the pending update.
        vm.state.update { it.copy(activeOperation = null) }
        assertEquals("Plugin updated successfully", vm.after { confirmConsent() })
        assertEquals("1.1.0", stand.installed.getValue("memory-plus").version)

        // A new AchievementsViewModel starts loading at once, so the test waits for loading to end
        // before reading the count.
        val achievements = AchievementsViewModel()
        await("achievements", { achievements.state.value }) { !it.isLoading }
        assertEquals(0, achievements.state.value.unlocked)
        // The rescan is expected to unlock two achievements from the plugin work done above.
        achievements.rescan()
        val scanned = await("the rescan", { achievements.state.value }) { !it.isRescanning && it.recentUnlocks.size == 2 }
        assertEquals("2 new achievement(s) unlocked", scanned.message)
        assertEquals(setOf("first_plugin", "tinkerer"), scanned.recentUnlocks.map { it.id }.toSet())
        assertEquals(listOf("unlocked", "locked", "unlocked"), scanned.achievements.map { it.state })

        // Without askReset(true) first, reset sends nothing and both unlocks remain.
        achievements.reset()
        assertEquals(2, stand.unlocked.size) // not confirmed
        achievements.askReset(true)
        achievements.reset()
        await("the reset", { achievements.state.value }) { it.unlocked == 0 && it.message == "Achievements reset" }
        assertTrue(stand.unlocked.isEmpty())
    }

    @Test
    fun refusedCallsComeBackWithTheGatewaysReason() {
        val vm = PluginViewModel(app)
        // Each failure message joins the action's own prefix with the gateway's detail.
        assertEquals("Failed to update plugin: not found", vm.after { update("ghost", false) })
        assertEquals("Failed to set provider: Plugin 'ghost' is not installed", vm.after { setProvider("compressor", "ghost") })
        vm.onInstallIdentifierChanged("nothing-here")
        assertEquals("Failed to install plugin: Plugin 'nothing-here' not found", vm.after { install() })
        // A switch of agent profile reloads the hub and keeps the message (ActionCoroutine3 case 22).
        val loads = vm.pendingLoads
        // Appending -other guarantees a new value, so the active-profile flow emits and the hub
        // reloads.
        AppHolder.activeProfileName.value = AppHolder.activeProfileName.value + "-other"
        // pendingLoads counts hub loads, so a count above the earlier one proves the reload ran.
        await("the switch's reload", { vm.pendingLoads }) { it > loads }
        // The reload leaves the earlier failure message in place.
        assertEquals("Failed to install plugin: Plugin 'nothing-here' not found", vm.state.value.message)
    }

    @Test
    fun anUpdateSupersededByAResetNeitherWritesNorClearsItsMarker() {
        val vm = PluginViewModel(app)
        vm.onInstallIdentifierChanged("web-tools")
        vm.after { install() }
        stand.catalog.getValue("web-tools").latest = "9.0.0"
        vm.clearMessage()
        vm.update("web-tools", false)
        // Raising generation right after the update starts marks that update as superseded.
        vm.generation++
        await("the update on the stand-in", { stand.installed.getValue("web-tools").version }) { it == "9.0.0" }
        // The superseded update has ended once nothing runs in the view model's scope.
        val running = vm.viewModelScope.coroutineContext[Job]!!
        // Every coroutine launched in viewModelScope is a child of its Job, so no active children
        // means the superseded update has returned.
        await("the superseded update to end", { running.children.count { it.isActive } }) { it == 0 }
        // The superseded update writes no message and leaves web-tools in updatingPlugins, even
        // though the gateway applied 9.0.0.
        assertNull(vm.state.value.message)
        assertEquals(setOf("web-tools"), vm.state.value.updatingPlugins)
    }
}
