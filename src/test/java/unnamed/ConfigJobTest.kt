/*
 * Exercises the form editor, the raw YAML editor and the defaults view through their view models
 * over HTTP, and the flattenInto and unflatten helpers that move between nested JSON and dotted
 * keys. The setup swaps the main dispatcher for Unconfined, then starts the gateway for the app.
 * The teardown closes the gateway, resets ApiClient to its default base URL and clears the active
 * profile, so each test starts from the same place. The count config.reloads goes up with each
 * successful save, which lets the tests show that failed saves and unsaved edits reload nothing.
 */
package unnamed

import gateway.GatewayConfig
import gateway.GatewayStandIn
import gateway.serveConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The gateway config editor (form, raw YAML, defaults) through its view models against the gateway stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class ConfigJobTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var config: GatewayConfig

    @Before
    fun setUp() {
        // Unconfined runs main-dispatcher coroutines at once on the calling thread, so the jobs
        // returned by load and save can be joined inside runBlocking.
        Dispatchers.setMain(Dispatchers.Unconfined)
        gateway = GatewayStandIn()
        config = gateway.serveConfig()
        startGatewayForApp(gateway)
    }

    @After
    fun tearDown() {
        gateway.close()
        // Puts ApiClient back on its default base URL, so later tests do not reach the closed
        // gateway.
        ApiClient.configure(ApiClient.DEFAULT_BASE_URL, null)
        AppHolder.activeProfileId.value = null
        Dispatchers.resetMain()
    }

    @Test
    fun formAndYamlEditsAreSavedAndReloadedAndBadYamlGetsTheSaveMessage() = runBlocking {
        val form = ConfigEditorViewModel()
        form.load().join()
        assertEquals(listOf("model", "agent", "display", "general"), form.state.value.schema!!.category_order)
        // The value is typed as text, yet the stored config below holds the number 120.
        form.onValueChanged("agent.max_turns", "120")
        form.onValueChanged("agent.reasoning_effort", "high")
        // Each edit adds its dotted key to modifiedKeys, and a successful save empties the set.
        assertEquals(setOf("agent.max_turns", "agent.reasoning_effort"), form.state.value.modifiedKeys)
        form.save().join()
        assertEquals("Configuration saved", form.state.value.statusMessage)
        val agent = config.current.get()["agent"]!!.jsonObject
        assertEquals(JsonPrimitive(120L), agent["max_turns"])
        assertEquals(JsonPrimitive("high"), agent["reasoning_effort"])
        assertEquals(emptySet<String>(), form.state.value.modifiedKeys)
        // One successful save, one reload.
        assertEquals(1, config.reloads)

        val raw = ConfigViewModel()
        raw.load().join()
        // The raw YAML is read after the form save, so it already has the new max_turns.
        assertTrue(raw.state.value.yaml.contains("max_turns: 120"))
        raw.onYamlChanged(raw.state.value.yaml.replace("theme: dark", "theme: light"))
        raw.saveYaml().join()
        assertEquals("YAML configuration saved", raw.state.value.statusMessage)
        // The raw view model's config is keyed by dotted paths.
        assertEquals(JsonPrimitive("light"), raw.state.value.config!!["display.theme"])
        assertEquals(2, config.reloads)

        // An unclosed flow sequence is invalid YAML: the save fails, while the held config and the
        // reload count stay as they were.
        raw.onYamlChanged("agent: [unclosed")
        raw.saveYaml().join()
        assertTrue(raw.state.value.statusMessage!!, raw.state.value.statusMessage!!.startsWith("Failed to save YAML: Invalid YAML"))
        assertEquals(JsonPrimitive("light"), raw.state.value.config!!["display.theme"])
        assertEquals(2, config.reloads)
    }

    @Test
    fun aProfileSwitchDuringAYamlSaveEndsTheSaving() = runBlocking {
        AppHolder.activeProfileId.value = "p1"
        // Wraps the raw-config PUT so the active profile changes from p1 to p2 while the save is
        // in flight; the save must still end with isSaving false.
        val put = gateway.routes.getValue("PUT api/config/raw")
        gateway.routes["PUT api/config/raw"] = { AppHolder.activeProfileId.value = "p2"; put(it) }
        val raw = ConfigViewModel()
        raw.load().join()
        raw.saveYaml().join()
        assertEquals(false, raw.state.value.isSaving)
    }

    @Test
    fun aCategoryOrAFieldIsResetToItsDefaultsOrClearedUntilSaved() = runBlocking {
        val form = ConfigEditorViewModel()
        form.load().join()
        form.onValueChanged("agent.max_turns", "5")
        form.onValueChanged("display.theme", "light")
        form.resetCategory("agent")
        // Every field of the category that has a default goes back to it; other edits stay.
        assertEquals("Reset 3 field(s) to defaults (tap Save to apply)", form.state.value.navStatus)
        // The default of 90 replaces the 5 typed before the reset.
        assertEquals(JsonPrimitive(90), form.state.value.maps!!["agent.max_turns"])
        assertEquals(JsonPrimitive("light"), form.state.value.maps!!["display.theme"])
        // The three reset fields join the theme edit in modifiedKeys, and since nothing was sent,
        // reloads stays 0.
        assertEquals(setOf("agent.max_turns", "agent.reasoning_effort", "agent.verbose", "display.theme"), form.state.value.modifiedKeys)
        assertEquals(0, config.reloads)
        // One field back to its default, one cleared.
        form.resetField("display.theme")
        // Clearing sets an empty string rather than the default, and still marks the field
        // modified.
        form.clearField("model.provider")
        assertEquals(JsonPrimitive("dark"), form.state.value.maps!!["display.theme"])
        assertEquals(JsonPrimitive(""), form.state.value.maps!!["model.provider"])
        assertTrue("model.provider" in form.state.value.modifiedKeys)
    }

    @Test
    fun defaultsAreFlattenedAndCachedPerProfileAndAForcedLoadDropsTheCache() = runBlocking {
        AppHolder.activeProfileId.value = "p1"
        val vm = DefaultsViewModel()
        // False allows the cache to be used, but nothing is cached yet, so this load goes to the
        // gateway.
        vm.loadDefault(false)
        val loaded = withTimeout(10_000) { vm.getUiState.first { !it.isLoading && it.defaults.isNotEmpty() } }
        // Defaults arrive as pairs of dotted key and string value, with model.default first.
        assertEquals("model.default" to "model-a", loaded.defaults.first())
        assertTrue(loaded.defaults.contains("agent.max_turns" to "90"))

        // With the gateway closed, a load fails but the state keeps the defaults it already had.
        gateway.close()
        vm.loadDefault(false)
        val offline = withTimeout(10_000) { vm.getUiState.first { it.errorMessage != null } }
        assertEquals(loaded.defaults, offline.defaults)
        assertTrue(offline.errorMessage!!.startsWith("Failed to load defaults: Network connection failure"))
        vm.loadDefault(true)
        // A forced load drops the p1:default entry, that is, the profile id followed by
        // ":default".
        assertNull(vm.recentCache.get("p1:default"))
    }

    @Test
    fun nestedKeysFlattenInOrderAndNestBackTheSameWay() {
        val nested = Json.parseToJsonElement("""{"a":{"b":1,"c":{"d":"x"}},"e":true,"f":{}}""").jsonObject
        val flat = LinkedHashMap<String, Any?>()
        // The empty prefix starts at the root, and f, an empty object, stays a key of its own, so
        // the round trip gives back {}.
        flattenInto(flat, "", nested)
        assertEquals(listOf("a.b", "a.c.d", "e", "f"), flat.keys.toList())
        @Suppress("UNCHECKED_CAST")
        assertEquals(nested, unflatten(flat as Map<String, kotlinx.serialization.json.JsonElement>))
        try {
            // e holds a plain value, so no key can sit below it and unflatten throws
            // IllegalArgumentException.
            unflatten(mapOf("e" to JsonPrimitive(true), "e.x" to JsonPrimitive(1)))
            throw AssertionError("a key inside a value was taken")
        } catch (e: IllegalArgumentException) {
            assertEquals("e.x is inside a value that is not a section", e.message)
        }
    }
}
