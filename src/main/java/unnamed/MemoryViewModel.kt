package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.LearningGraphResponse
import com.m57.hermescontrol.data.model.MemoryProviderConfigUpdateRequest
import com.m57.hermescontrol.data.model.MemoryProviderField
import com.m57.hermescontrol.data.model.MemoryProviderSetupRequest
import com.m57.hermescontrol.data.model.MemoryResetRequest
import com.m57.hermescontrol.data.model.MemoryResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The memory screen's state: the memory files, the learning graph, and a reset asked to confirm. */
data class MemoryUiState(
    val isLoading: Boolean = false,
    val memory: MemoryResponse? = null,
    val graph: LearningGraphResponse? = null,
    /** The reset target ("memory", "user" or "all") waiting for confirmation. */
    val confirmReset: String? = null,
    val message: String? = null,
)

/** The agent's memory (`api/memory`): the memory and user files with their limits, reset, and the learning graph of the active profile. */
class MemoryViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(MemoryUiState())

    init {
        load()
    }

    fun clearMessage() = state.update { it.copy(message = null) }

    fun load() {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { getMemory() }) {
                is ApiSuccess -> state.update { it.copy(memory = result.data) }
                is ApiFailure -> state.update { it.copy(message = "Failed to load memory: " + result.error.message) }
            }
            when (val result = ApiClient.call { getLearningGraph(AppHolder.getActiveProfile()) }) {
                is ApiSuccess -> state.update { it.copy(graph = result.data) }
                is ApiFailure -> state.update { it.copy(message = it.message ?: ("Failed to load learning graph: " + result.error.message)) }
            }
            state.update { it.copy(isLoading = false) }
        }
    }

    /** Asks to reset [target] ("memory", "user" or "all"); null cancels. */
    fun askReset(target: String?) = state.update { it.copy(confirmReset = target) }

    /** Resets the target asked for, once confirmed, then loads again. */
    fun reset() {
        val target = state.value.confirmReset ?: return
        state.update { it.copy(confirmReset = null) }
        viewModelScope.launch {
            when (val result = ApiClient.call { resetMemory(MemoryResetRequest(target)) }) {
                is ApiSuccess -> state.update { it.copy(message = result.data.message ?: "Memory reset") }
                is ApiFailure -> state.update { it.copy(message = "Failed to reset memory: " + result.error.message) }
            }
            load()
        }
    }
}

/** A memory provider's detail state: its config fields, the values typed, and setup. */
data class MemoryProviderUiState(
    val isLoading: Boolean = false,
    val fields: List<MemoryProviderField> = emptyList(),
    val configured: Boolean = false,
    val values: Map<String, String> = emptyMap(),
    val isSaving: Boolean = false,
    val setupOutput: String? = null,
    val message: String? = null,
)

/** Memory provider [name] (`api/memory/providers/{name}`): its config (saved) and its setup. */
class MemoryProviderViewModel(val name: String) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(MemoryProviderUiState())

    init {
        load()
    }

    fun clearMessage() = state.update { it.copy(message = null) }

    fun load() {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { getMemoryProviderConfig(name) }) {
                is ApiSuccess -> state.update { s ->
                    // A field's stored value fills its box; secrets come back blank and stay to be typed.
                    val values = result.data.fields.associate { it.key to ((it.value as? JsonPrimitive)?.contentOrNull ?: "") }
                    s.copy(fields = result.data.fields, configured = result.data.configured, values = values)
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to load provider config: " + result.error.message) }
            }
            state.update { it.copy(isLoading = false) }
        }
    }

    fun onFieldChanged(key: String, value: String) = state.update { it.copy(values = it.values + (key to value)) }

    /** The label of the first required field left blank, unless the provider is configured already. */
    private fun missingRequired(s: MemoryProviderUiState): String? =
        if (s.configured) null else s.fields.firstOrNull { it.required && s.values[it.key].isNullOrBlank() }?.let { it.label ?: it.key }

    /** Saves the values typed; blank secrets are left as they are on the gateway. */
    fun save() {
        val s = state.value
        if (s.isSaving) return
        missingRequired(s)?.let { label -> state.update { it.copy(message = "$label is required") }; return }
        val secrets = s.fields.filter { it.secret }.map { it.key }.toSet()
        val values: Map<String, JsonElement> = s.values.filter { (k, v) -> k !in secrets || v.isNotBlank() }.mapValues { JsonPrimitive(it.value) }
        state.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { updateMemoryProviderConfig(name, MemoryProviderConfigUpdateRequest(values)) }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = result.data.message ?: "Saved") }
                    load()
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to save provider config: " + result.error.message) }
            }
            state.update { it.copy(isSaving = false) }
        }
    }

    /** Runs the provider's setup with the values typed; its message and output show. */
    fun setup() {
        val s = state.value
        if (s.isSaving) return
        missingRequired(s)?.let { label -> state.update { it.copy(message = "$label is required") }; return }
        state.update { it.copy(isSaving = true, setupOutput = null) }
        viewModelScope.launch {
            when (val result = ApiClient.call { setupMemoryProvider(name, MemoryProviderSetupRequest(s.values.filterValues { it.isNotBlank() })) }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = result.data.message ?: if (result.data.ok) "Setup done" else "Setup failed", setupOutput = result.data.output) }
                    if (result.data.ok) load()
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to set up provider: " + result.error.message) }
            }
            state.update { it.copy(isSaving = false) }
        }
    }
}
