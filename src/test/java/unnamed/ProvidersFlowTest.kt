/*
 * Exercises ProvidersViewModel and its auxiliary-task part against GatewayStandIn with its model
 * routes, with ModelsState holding the gateway's providers, current model, auxiliary tasks, OAuth
 * logins and MoA configuration. Setup waits for app startup, then serves the model routes and only
 * then starts the gateway for the app. The flow test runs in order: model assignment, an OAuth
 * login that unlocks a provider, a reset of auxiliary tasks, then saving a MoA preset and editing
 * one of its slots. The other tests cover a refused reset, a cancelled login and the
 * MoaPresetEditor rule for a preset's last reference model.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.MoaConfigPreset
import com.m57.hermescontrol.data.model.MoaConfigResponse
import com.m57.hermescontrol.data.model.MoaModelSlot
import gateway.GatewayStandIn
import gateway.ModelsState
import gateway.respondDetail
import gateway.serveModels
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Models, auxiliary tasks, provider OAuth and MoA presets against the gateway stand-in through the app's view model. */
@RunWith(RobolectricTestRunner::class)
class ProvidersFlowTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var models: ModelsState

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = GatewayStandIn()
        models = gateway.serveModels()
        startGatewayForApp(gateway)
    }

    @After
    fun stop() = gateway.close()

    /**
     * Returns the first non-null value check yields, idling the main looper between polls, and
     * fails with the last state after 10 seconds.
     */
    private fun <T> await(vm: ProvidersViewModel, what: String, check: (ModelConfigState) -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            check(vm.uiState.value)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; state: ${vm.uiState.value}")
    }

    @Test
    fun modelsAreAssignedProvidersLoggedInAndPresetsSaved() {
        val vm = ProvidersViewModel()
        // The gateway serves two providers, local and cloud, so the load is complete when both are
        // listed.
        await(vm, "loaded") { s -> s.takeIf { !it.isLoading && it.providers.size == 2 } }

        vm.assignModel("local", "large-chat")
        // currentModelDisplay shows provider and model joined by a slash.
        assertEquals("local/large-chat", await(vm, "main model") { s -> s.currentModelDisplay.takeIf { it.endsWith("large-chat") } })
        // Passing a task assigns that auxiliary task instead of the main model.
        vm.assignModel("local", "small-chat", task = "vision")
        await(vm, "vision assigned") { s -> s.auxiliaryTasks.firstOrNull { it.task == "vision" && it.model == "small-chat" } }

        // A provider that needs a login can't serve a model until the user logs in by OAuth.
        vm.assignModel("cloud", "cloud-fast")
        // The refusal comes back in the view model's error field.
        assertEquals("Provider cloud is not logged in", await(vm, "refused") { it.error })
        vm.startOAuth("cloud")
        // oauthSession holds the session id the sign-in uses.
        val session = await(vm, "login started") { it.oauthSession }
        // A wrong code is refused, and the login stays open.
        vm.submitOAuth("not-the-code")
        assertEquals("The code was not accepted", await(vm, "wrong code") { it.error })
        // signIn returns the code the gateway accepts for this session.
        vm.submitOAuth(models.signInSite.signIn(session.sessionId))
        // Both conditions must hold together: the provider is logged in and the view model has
        // dropped its OAuth session.
        await(vm, "logged in") { s -> s.oauthProviders.singleOrNull { it.loggedIn && s.oauthSession == null } }
        vm.assignModel("cloud", "cloud-fast")
        await(vm, "cloud model") { s -> s.currentModel?.takeIf { it == "cloud-fast" } }
        // The gateway's currentProvider confirms that the assignment reached it.
        assertEquals("cloud", models.currentProvider)

        vm.resetAuxTasks()
        // The reset reports through the auxTasks state, not through the main uiState.
        assertEquals("All auxiliary tasks reset to auto", await(vm, "reset") { vm.auxTasks.uiState.value.message })
        // After the reset, the tasks are read again, and the wait needs every provider to be auto
        // and resetting to be false.
        await(vm, "the tasks read again") { vm.auxTasks.uiState.value.tasks.takeIf { t -> t.all { it.provider == "auto" } && !vm.auxTasks.uiState.value.resetting } }
        assertEquals(setOf("auto"), models.auxiliary.values.toSet())

        // A MoA preset is saved, then its second reference model is replaced from the picker.
        val preset = MoaConfigPreset(listOf(MoaModelSlot("local", "small-chat"), MoaModelSlot("cloud", "cloud-fast")), MoaModelSlot("cloud", "cloud-deep"))
        vm.saveMoa(MoaConfigResponse(enabled = true, default_preset = "duo", presets = mapOf("duo" to preset)))
        val saved = await(vm, "moa saved") { it.moaConfig?.takeIf { c -> "duo" in c.presets } }
        val cloud = vm.uiState.value.providers.single { it.slug == "local" }
        // The local provider with large-chat and ReferenceTarget(1) replaces the second reference
        // model, and the result is saved through saveMoa.
        MoaPresetUpdate(cloud, "large-chat", saved, "duo", vm::saveMoa, ReferenceTarget(1)).invoke()
        await(vm, "slot replaced") { s -> s.moaConfig?.presets?.get("duo")?.reference_models?.get(1)?.takeIf { it.model == "large-chat" } }
        // The raw JSON stored by the gateway is read to show that the edit was written through and
        // not only kept in the view model.
        val stored = models.moa["presets"]!!.jsonObject["duo"]!!.jsonObject["reference_models"]!!.jsonArray
        assertEquals("large-chat", stored[1].jsonObject["model"]!!.jsonPrimitive.content)
    }

    @Test
    fun aRefusedResetOfTheAuxiliaryTasksSaysWhy() {
        // Overriding this route makes every model set request fail with 503 and the given detail.
        gateway.routes["POST api/model/set"] = { respondDetail(503, "config is locked") }
        val vm = ProvidersViewModel()
        vm.resetAuxTasks()
        val message = await(vm, "refused") { vm.auxTasks.uiState.value.message }
        // Passing message as the assertion text shows the actual message if the check fails.
        assertTrue(message, message.startsWith("Failed to reset aux tasks: ") && "config is locked" in message)
        // resetting is cleared after a failure as well as after success.
        assertEquals(false, vm.auxTasks.uiState.value.resetting)
    }

    @Test
    fun aCancelledLoginEndsAndTheProviderStaysLoggedOut() {
        val vm = ProvidersViewModel()
        vm.startOAuth("cloud")
        val session = await(vm, "login started") { it.oauthSession }
        vm.cancelOAuth()
        await(vm, "cancelled") { s -> s.oauthStatus?.takeIf { it == "cancelled" } }
        // Cancelling reaches the gateway's login record, not just the view model.
        assertEquals("cancelled", models.logins.getValue(session.sessionId).status)
        assertTrue(models.providers.none { it.loggedIn })
    }

    @Test
    fun theLastReferenceModelOfAPresetIsKept() {
        val one = MoaConfigPreset(listOf(MoaModelSlot("local", "small-chat")), null)
        // two is one with a second reference model appended.
        val two = one.copy(reference_models = one.reference_models + MoaModelSlot("local", "large-chat"))
        val config = mutableStateOf<Any?>(MoaConfigResponse(presets = mapOf("p" to one)))
        val key = mutableStateOf<Any?>("p")
        // Removing index 0 from a one-model preset leaves the stored preset unchanged.
        MoaPresetEditor(one, config, key, 1).invoke(0)
        assertEquals(one, (config.value as MoaConfigResponse).presets["p"])
        MoaPresetEditor(two, config, key, 1).invoke(0)
        // With two models, removing index 0 leaves only the second.
        assertEquals(listOf(MoaModelSlot("local", "large-chat")), (config.value as MoaConfigResponse).presets["p"]!!.reference_models)
    }
}
