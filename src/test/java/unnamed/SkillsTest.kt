/*
 * Drives SkillsViewModel and SkillsMarketplaceViewModel against a local GatewayStandIn, whose
 * served skill and hub maps the tests read and edit directly. Every action runs on view-model
 * coroutines, so the helpers poll state while pumping the Robolectric main looper until a
 * condition holds or 15 seconds pass. The after helpers clear the message, run one action and
 * return the next finished message, and each step's outcome is asserted from that message. The
 * tests walk a hub skill from search to uninstall, show the security scan blocking an install
 * unless it is forced, and show a blank query cancelling a search.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.HubSkill
import gateway.GatewayStandIn
import gateway.SkillStandIn
import gateway.serveSkills
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Skills and the skills hub through SkillsViewModel, SkillsMarketplaceViewModel and ApiClient against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class SkillsTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var stand: SkillStandIn

    @Before
    fun start() {
        // The app's start-up is joined before the gateway starts, so AppHolder is ready when the
        // view models below are built.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        stand = gateway.serveSkills()
    }

    @After
    fun stop() = gateway.close()

    /**
     * Reads again after every pump. The failure message shows the last value read, and the
     * returned value is a fresh read once done holds.
     */
    private fun <T> await(what: String, read: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(read())) {
            check(System.currentTimeMillis() < deadline) { "waiting for $what: ${read()}" }
            // Robolectric holds main-thread tasks until they are run, so without this pump, posted
            // work would never finish.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
        return read()
    }

    private fun SkillsMarketplaceViewModel.after(action: SkillsMarketplaceViewModel.() -> Unit): String? {
        // Clearing first keeps a message left by an earlier action from satisfying the wait.
        clearMessage()
        action()
        // Also waits for busy to clear and any search to end, so the returned message is the final
        // one for that action.
        return await("a hub message", { state.value }) { it.message != null && it.busy == null && !it.isSearching }.message
    }

    private fun SkillsViewModel.after(action: SkillsViewModel.() -> Unit): String? {
        clearMessage()
        action()
        return await("a message", { state.value }) { it.message != null && !it.isSaving }.message
    }

    private fun SkillsMarketplaceViewModel.found(query: String): List<HubSkill> {
        search(query)
        return await("results for $query", { state.value }) { !it.isSearching }.results
    }

    @Test
    fun hubSkillsAreFoundInstalledEditedUpdatedAndUninstalled() {
        val skills = SkillsViewModel()
        // Built with the skills view model; the installed list below grows to three after hub
        // installs, with no manual reload.
        val hub = SkillsMarketplaceViewModel(skills)
        await("the skills", { skills.state.value }) { !it.isLoading }
        assertEquals(listOf("notes"), skills.state.value.skills.map { it.name })

        hub.selectTab(HubInstallState.HUB)
        await("the sources", { hub.state.value }) { it.sources.isNotEmpty() }
        assertEquals(listOf("community", "official"), hub.state.value.sources.map { it.id })
        // With no source selected, the search covers both sources.
        assertEquals(listOf("community/web-installer", "official/pdf-tools"), hub.found("tools").map { it.identifier })
        hub.selectSource("official")
        // Selecting a source searches again. Waiting for exactly one result waits for that new
        // search, not the earlier state with two results.
        val official = await("official results", { hub.state.value }) { !it.isSearching && it.results.size == 1 }.results
        val pdf = official.single()
        hub.preview(pdf)
        val preview = await("the preview", { hub.state.value }) { it.scan != null }
        assertTrue(preview.previewContent!!.startsWith("# PDF tools"))
        assertEquals("low", preview.scan!!.riskLevel)

        // false is passed as the force flag; this low-risk skill installs without it.
        assertEquals("Installed official/pdf-tools", hub.after { install(pdf, false) })
        hub.search("git")
        val git = await("git", { hub.state.value }) { !it.isSearching && it.results.size == 1 }.results.single()
        assertEquals("Installed official/git-helper", hub.after { install(git, false) })
        await("the installed list", { skills.state.value }) { it.skills.size == 3 }
        // The same hub search now marks the skill as installed.
        assertTrue(hub.found("pdf").single().installed)

        assertEquals("Skill 'notes' disabled", skills.after { toggle(state.value.skills.first { it.name == "notes" }, false) })
        // The toggle reaches the gateway's own record, not only the view model's list.
        assertFalse(stand.skills.getValue("notes").enabled)

        skills.open("pdf-tools")
        await("the content", { skills.state.value }) { it.content.isNotEmpty() }
        skills.onContentChanged("   ")
        // Whitespace-only content is refused with a message. The stored content asserted below
        // shows that the blank text was never saved.
        assertEquals("Skill content cannot be empty", skills.after { save() })
        skills.onContentChanged("# PDF tools\nPrefer pdftotext -layout.")
        assertEquals("Skill 'pdf-tools' saved", skills.after { save() })
        assertEquals("# PDF tools\nPrefer pdftotext -layout.", stand.skills.getValue("pdf-tools").content)

        // Nothing has changed on the hub yet, so the update reports the skill as current. Editing
        // the hub entry's content next makes the same call install the new content.
        assertEquals("git-helper is up to date", hub.after { update("git-helper") })
        stand.hub.getValue("official/git-helper").content = "# Git helper\nSign commits."
        assertEquals("Updated git-helper", hub.after { update("git-helper") })
        assertEquals("# Git helper\nSign commits.", stand.skills.getValue("git-helper").content)

        assertEquals("Uninstalled git-helper", hub.after { uninstall("git-helper") })
        // The gateway refuses a skill that was not installed from the hub, and its reason is
        // appended to the view model's failure text.
        assertEquals("Failed to uninstall skill: Skill 'notes' did not come from the hub", hub.after { uninstall("notes") })
        await("the list after uninstall", { skills.state.value }) { s -> s.skills.map { it.name } == listOf("notes", "pdf-tools") }
    }

    @Test
    fun aRiskySkillIsInstalledOnlyWhenForced() {
        val hub = SkillsMarketplaceViewModel()
        val risky = hub.found("installer").single()
        hub.preview(risky)
        val scan = await("the scan", { hub.state.value }) { it.scan != null }.scan!!
        assertEquals("high", scan.riskLevel)
        assertEquals(listOf("pipes a download into a shell"), scan.findings)
        // Without force, the high-risk scan fails the install and nothing reaches the installed
        // skills.
        assertEquals("Failed to install skill: Skill 'web-installer' failed the security scan", hub.after { install(risky, false) })
        assertFalse(stand.skills.containsKey("web-installer"))
        assertEquals("Installed community/web-installer", hub.after { install(risky, true) })
    }

    @Test
    fun aBlankQueryCancelsTheRunningSearchAndClearsTheResults() {
        val hub = SkillsMarketplaceViewModel()
        assertEquals(1, hub.found("pdf").size)
        hub.search("git")
        // Sent before the git search finishes; the loop below pumps 30 rounds, so any late git
        // results would have arrived.
        hub.search(" ")
        repeat(30) { ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); Thread.sleep(10) }
        assertTrue(hub.state.value.results.isEmpty())
        assertFalse(hub.state.value.isSearching)
    }
}
