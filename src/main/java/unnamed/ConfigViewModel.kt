package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.UpdateRawConfigRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The raw config screen's state: the YAML as edited, the config it gives (flattened) and the save state. */
data class ConfigUiState(
    val yaml: String = "",
    val path: String? = null,
    val config: Map<String, Any?>? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val statusMessage: String? = null,
)

/**
 * The gateway config as raw YAML: loads it with the config it gives, and saves edited YAML, after
 * which the config is reloaded and flattened (as ActionContinuation's saveYaml does). A result that
 * arrives after the active profile changed is dropped.
 */
class ConfigViewModel : ViewModel() {
    val state = MutableStateFlow(ConfigUiState())

    fun load(): Job = viewModelScope.launch {
        val expectedProfile = runCatching { AppHolder.current() }.getOrNull()
        state.update { it.copy(isLoading = true) }
        val raw = ApiClient.call { getRawConfig() }
        val config = ApiClient.call { getConfig() }
        if (expectedProfile != null && runCatching { AppHolder.current() }.getOrNull() != expectedProfile) {
            state.update { it.copy(isLoading = false) }
            return@launch
        }
        state.update {
            it.copy(
                yaml = (raw as? ApiSuccess)?.data?.yaml ?: it.yaml,
                path = (raw as? ApiSuccess)?.data?.path ?: it.path,
                config = (config as? ApiSuccess)?.data?.let(::flattened) ?: it.config,
                isLoading = false,
                statusMessage = (raw as? ApiFailure ?: config as? ApiFailure)?.let { f -> "Failed to load config: ${f.error.message}" },
            )
        }
    }

    fun onYamlChanged(text: String) = state.update { it.copy(yaml = text) }

    fun saveYaml(): Job = viewModelScope.launch {
        val expectedProfile = runCatching { AppHolder.current() }.getOrNull()
        val yaml = state.value.yaml
        state.update { it.copy(isSaving = true, statusMessage = null) }
        val saved = ApiClient.call { updateRawConfig(UpdateRawConfigRequest(yaml)) }
        // Drop the result if the active profile changed while saving.
        if (expectedProfile != null && runCatching { AppHolder.current() }.getOrNull() != expectedProfile) {
            state.update { it.copy(isSaving = false) }
            return@launch
        }
        if (saved is ApiFailure) {
            state.update { it.copy(isSaving = false, statusMessage = "Failed to save YAML: " + saved.error.message) }
            return@launch
        }
        val reloaded = ApiClient.call { getConfig() }
        if (expectedProfile != null && runCatching { AppHolder.current() }.getOrNull() != expectedProfile) {
            state.update { it.copy(isSaving = false) }
            return@launch
        }
        state.update {
            // If the reload fails, the previous config is kept, and the saved status is still shown.
            it.copy(config = (reloaded as? ApiSuccess)?.data?.let(::flattened) ?: it.config, isSaving = false, statusMessage = "YAML configuration saved")
        }
    }

    private fun flattened(data: Map<String, Any?>): Map<String, Any?> = LinkedHashMap<String, Any?>().also { flattenInto(it, "", data) }
}
