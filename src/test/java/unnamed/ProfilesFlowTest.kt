/*
 * Exercises agent profiles end to end: ProfilesViewModel, ProfileRepository and the editor actions
 * ProfileSaveAction and ProfileUpdateTask, against GatewayStandIn with its profile routes, with
 * Profiles holding what the gateway stores. Setup waits for app startup, then serves the profile
 * routes and only then starts the gateway for the app. Results are awaited by polling view model
 * state while idling the main looper. The editor actions report back through a Compose mutable
 * state, which the tests seed with a sentinel value and watch for a change.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.ProfileInfo
import gateway.GatewayStandIn
import gateway.Profiles
import gateway.StoredProfile
import gateway.serveProfiles
import gateway.serveSessions
import gateway.serveSkills
import kotlinx.coroutines.runBlocking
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

/** Agent profiles against the gateway stand-in through the app's view model, repository and actions. */
@RunWith(RobolectricTestRunner::class)
class ProfilesFlowTest {
    private lateinit var gateway: GatewayStandIn
    /**
     * stored is the gateway's own record of profiles, the active name and each profile's fields,
     * read to confirm what reached the gateway.
     */
    private lateinit var stored: Profiles

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = GatewayStandIn()
        stored = gateway.serveProfiles()
        startGatewayForApp(gateway)
    }

    @After
    fun stop() = gateway.close()

    /**
     * Returns the first non-null value check yields, so a check can both test the state and
     * extract what the test needs; it fails with the last state after 10 seconds.
     */
    private fun <T> await(vm: ProfilesViewModel, what: String, check: (ProfilesUiState) -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            check(vm.uiState.value)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; state: ${vm.uiState.value}")
    }

    @Test
    fun profilesAreCreatedEditedActivatedAndDeleted() {
        val vm = ProfilesViewModel()
        // takeIf returns the state itself as the non-null marker that loading has ended with at
        // least one profile.
        await(vm, "loaded") { s -> s.takeIf { !it.isLoading && it.profiles.isNotEmpty() } }

        vm.createProfile("coder")
        await(vm, "coder listed") { s -> s.profiles.takeIf { l -> l.any { it.name == "coder" } } }
        vm.createProfile("writer", cloneFrom = null, description = "Writes")
        val names = await(vm, "writer listed") { s -> s.profiles.map { it.name }.takeIf { "writer" in it } }
        // The list is sorted by name, and it includes the default profile that the gateway starts
        // with.
        assertEquals(listOf("coder", "default", "writer"), names)

        // A taken name is refused with the code's own message for the gateway's answer.
        vm.createProfile("coder")
        // The second create with a taken name shows the gateway's refusal as errorMessage.
        assertEquals("Profile 'coder' already exists", await(vm, "error") { it.errorMessage })
        vm.clearMessages()

        // The editor saves SOUL, description and model under the profile's name.
        val coder = vm.uiState.value.profiles.single { it.name == "coder" }
        // "pending" is a sentinel: the save replaces it with null on success or with the failure
        // text, as the failed-save test shows.
        val outcome = mutableStateOf<Any?>("pending")
        // The arguments are SOUL text, description, model and a fourth value; the asserts below
        // confirm the second and third reached the gateway.
        ProfileSaveAction(vm.repository, coder, outcome).invoke("# Careful coder\nWrites tests.", "Codes", "model-x", "prov")
        awaitState { outcome.value != "pending" }
        assertNull(outcome.value)
        assertEquals("model-x", stored.byName.getValue("coder").model)
        assertEquals("Codes", stored.byName.getValue("coder").description)

        // Loading the SOUL, then describing the profile from it.
        ProfileUpdateTask(coder, vm, mutableStateOf<Any?>(null), 1).invoke()
        // ProfileUpdateTask with the profile first and a load count loads the profile's SOUL into
        // selectedSoulContent.
        assertEquals("# Careful coder\nWrites tests.", await(vm, "soul") { s -> s.selectedSoulContent.takeIf { !s.isLoadingSoul } })
        val confirm = mutableStateOf<Any?>(true)
        // ProfileUpdateTask with the view model first builds a description from the loaded SOUL,
        // taking the heading text without its #.
        ProfileUpdateTask(vm, coder, confirm).invoke()
        // The confirm state is set to false before invoke returns.
        assertEquals(false, confirm.value)
        await(vm, "described") { s -> s.profiles.singleOrNull { it.name == "coder" }?.description?.takeIf { it == "Careful coder" } }

        vm.activateProfile("writer")
        await(vm, "writer active") { s -> s.activeProfileName?.takeIf { it == "writer" } }
        assertEquals("writer", stored.active)
        // Activation updates both the gateway and the shared AppHolder.activeProfileName.
        assertEquals("writer", AppHolder.activeProfileName.value)

        vm.renameProfile("coder", "builder")
        vm.deleteProfile("writer")
        // Deleting writer, the active profile, leaves default as the gateway's active profile.
        val left = await(vm, "renamed and deleted") { s -> s.profiles.map { it.name }.takeIf { it == listOf("builder", "default") } }
        assertEquals(listOf("builder", "default"), left)
        assertEquals("default", stored.active)
    }

    @Test
    fun activatingAnotherProfileReloadsTheSessionsForIt() {
        // The gateway records each session under whichever profile is active when it is added, so
        // switching stored.active splits d1 and w1 between default and writer.
        val sessions = gateway.serveSessions()
        sessions.add("d1", "Default notes")
        stored.byName["writer"] = StoredProfile()
        stored.active = "writer"
        sessions.add("w1", "Writer drafts")
        stored.active = "default"
        // Setting AppHolder's name to default makes the list below load the default profile's
        // sessions first.
        AppHolder.activeProfileName.value = "default"
        val list = SessionListViewModel()
        awaitState { list.state.value.sessions.map { it.id } == listOf("d1") }
        assertEquals(listOf("d1"), list.state.value.sessions.map { it.id })

        // A separate ProfilesViewModel does the activation, and the list still reloads through the
        // shared active profile name.
        ProfilesViewModel().activateProfile("writer")
        awaitState { list.state.value.sessions.map { it.id } == listOf("w1") }
        assertEquals(listOf("w1"), list.state.value.sessions.map { it.id })
    }

    @Test
    fun aBlankNameGetsTheGatewaysRefusalAndNothingIsCreated() {
        val vm = ProfilesViewModel()
        await(vm, "loaded") { s -> s.takeIf { !it.isLoading } }
        vm.createProfile("  ")
        // The blank name still reaches the gateway, whose refusal becomes the error, and only
        // default exists afterwards.
        assertEquals("Profile name is required", await(vm, "error") { it.errorMessage })
        assertEquals(setOf("default"), stored.byName.keys)
    }

    @Test
    fun theBuildersHubSearchIgnoresABlankQueryAndListsTheSkillsFound() {
        gateway.serveSkills()
        val vm = ProfilesViewModel()
        await(vm, "loaded") { s -> s.takeIf { !it.isLoading } }
        // A blank query never starts a search; this is checked synchronously, with no wait.
        vm.searchHub("  ")
        assertFalse(vm.uiState.value.isSearchingHub)
        vm.searchHub("git")
        assertEquals(listOf("git-helper"), await(vm, "hub results") { s -> s.hubSearchResults.takeIf { !s.isSearchingHub && it.isNotEmpty() } })
    }

    @Test
    fun hiddenProfilesLeaveTheListUnlessShown() {
        val vm = ProfilesViewModel()
        vm.createProfile("quiet")
        await(vm, "quiet listed") { s -> s.profiles.takeIf { l -> l.any { it.name == "quiet" } } }
        // Hiding takes effect in visibleProfiles at once, with no gateway round trip awaited.
        vm.toggleHidden("quiet")
        assertEquals(listOf("default"), vm.uiState.value.visibleProfiles.map { it.name })
        vm.setShowHidden(true)
        assertEquals(listOf("default", "quiet"), vm.uiState.value.visibleProfiles.map { it.name })
    }

    @Test
    fun aFailedSaveHandsTheFailureToTheEditor() {
        val outcome = mutableStateOf<Any?>("pending")
        // An unknown profile makes the save fail, and the outcome receives the gateway's detail
        // text.
        ProfileSaveAction(ProfileRepository(), ProfileInfo("ghost"), outcome).invoke("soul", "", "", "")
        awaitState { outcome.value != "pending" }
        assertEquals("not found", outcome.value)
        assertFalse(stored.byName.containsKey("ghost"))
        assertTrue(stored.byName.containsKey("default"))
    }

    /**
     * Unlike await, this returns quietly on timeout, so the asserts that follow report the
     * failure.
     */
    private fun awaitState(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
