package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ConfigSchemaResponse
import com.m57.hermescontrol.data.model.ConfigUpdateRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** The config form's state: the schema, the flattened values as shown and the defaults, the keys changed, the category shown. */
data class ConfigEditorUiState(
    val schema: ConfigSchemaResponse? = null,
    val maps: Map<String, JsonElement>? = null,
    val defaults: Map<String, JsonElement>? = null,
    val modifiedKeys: Set<String> = emptySet(),
    val navSelected: String? = null,
    val navStatus: String? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val statusMessage: String? = null,
)

/**
 * The gateway config as a form from its schema: values are flattened to dotted keys, an edit is
 * typed by its field's schema type, and saving sends the whole config, nested again, then reloads.
 */
class ConfigEditorViewModel : ViewModel() {
    val state = MutableStateFlow(ConfigEditorUiState())

    /** The values edited since the last load, by flattened key. */
    val editedValues = LinkedHashMap<String, JsonElement>()

    fun load(): Job = viewModelScope.launch {
        state.update { it.copy(isLoading = true) }
        val schema = ApiClient.call { getConfigSchema() }
        val config = ApiClient.call { getConfig() }
        val defaults = ApiClient.call { getConfigDefaults() }
        editedValues.clear()
        state.update {
            val schemaData = (schema as? ApiSuccess)?.data ?: it.schema
            it.copy(
                schema = schemaData,
                maps = (config as? ApiSuccess)?.data?.let(::flat) ?: it.maps,
                defaults = (defaults as? ApiSuccess)?.data?.let(::flat) ?: it.defaults,
                modifiedKeys = emptySet(),
                navSelected = it.navSelected ?: schemaData?.category_order?.firstOrNull(),
                isLoading = false,
                statusMessage = (schema as? ApiFailure ?: config as? ApiFailure)?.let { f -> "Failed to load config: ${f.error.message}" },
            )
        }
    }

    fun selectCategory(category: String) = state.update { it.copy(navSelected = category) }

    /** Sets [key] to [text], as a number or boolean where the schema says so and the text is one. */
    fun onValueChanged(key: String, text: String) {
        val type = state.value.schema?.fields?.get(key)?.type
        val value = when (type) {
            "number", "integer" -> text.toLongOrNull()?.let(::JsonPrimitive) ?: text.toDoubleOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(text)
            "boolean" -> text.toBooleanStrictOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(text)
            else -> JsonPrimitive(text)
        }
        // The same value goes into editedValues and maps, so the two stay in step.
        editedValues[key] = value
        state.update { s -> s.copy(maps = s.maps?.let { LinkedHashMap(it).apply { put(key, value) } }, modifiedKeys = editedValues.keys.toSet()) }
    }

    /**
     * Puts every field of [category] that has a default back to it (ActionDispatcher.kt kind 11);
     * fields with no category count as "general". Saving applies it.
     */
    fun resetCategory(category: String) {
        val st = state.value
        val schema = st.schema ?: return
        val defaults = st.defaults ?: return
        val inCat = schema.fields.filterValues { (it.category ?: "general") == category }.keys
        val newCustom = st.maps?.let { LinkedHashMap(it) }
        var reset = 0
        inCat.forEach { key ->
            val d = defaults[key]
            if (d != null) {
                editedValues[key] = d
                newCustom?.put(key, d)
                reset++
            }
        }
        // modifiedKeys holds every edited key, not just the ones reset here.
        state.update { s -> s.copy(maps = newCustom ?: s.maps, modifiedKeys = editedValues.keys.toSet()) }
        if (reset > 0) state.update { s -> s.copy(navStatus = "Reset $reset field(s) to defaults (tap Save to apply)") }
    }

    /** Puts [key] back to its default, when it has one (ActionDispatcher.kt kind 14). */
    fun resetField(key: String) {
        val defaults = state.value.defaults ?: return
        val d = defaults[key] ?: return
        editedValues[key] = d
        // The map is copied so the earlier state value keeps its own contents.
        state.update { s -> s.copy(maps = s.maps?.let { LinkedHashMap(it).apply { put(key, d) } }, modifiedKeys = editedValues.keys.toSet()) }
    }

    /** Clears [key] to a blank value (ActionDispatcher.kt kind 15). */
    fun clearField(key: String) {
        val blank = JsonPrimitive("")
        // The same value goes into editedValues and maps, so the two stay in step.
        editedValues[key] = blank
        state.update { s -> s.copy(maps = s.maps?.let { LinkedHashMap(it).apply { put(key, blank) } }, modifiedKeys = editedValues.keys.toSet()) }
    }

    /** Sends the config with the edits; the gateway reloads it, and the form loads it again. */
    fun save(): Job = viewModelScope.launch {
        val values = state.value.maps ?: return@launch
        state.update { it.copy(isSaving = true, statusMessage = null) }
        val result = ApiClient.call { updateConfig(ConfigUpdateRequest(unflatten(values), AppHolder.getActiveProfile())) }
        when (result) {
            is ApiSuccess -> {
                load().join()
                state.update { it.copy(isSaving = false, statusMessage = "Configuration saved") }
            }
            is ApiFailure -> state.update { it.copy(isSaving = false, statusMessage = "Failed to save config: ${result.error.message}") }
        }
    }

    private fun flat(data: Map<String, JsonElement>): Map<String, JsonElement> {
        val out = LinkedHashMap<String, Any?>()
        flattenInto(out, "", data)
        @Suppress("UNCHECKED_CAST")
        return out as Map<String, JsonElement>
    }
}
