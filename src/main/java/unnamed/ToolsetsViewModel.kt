package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Toolset
import com.m57.hermescontrol.data.model.ToolsetConfigResponse
import com.m57.hermescontrol.data.model.ToolsetEnvUpdateRequest
import com.m57.hermescontrol.data.model.ToolsetPostSetupRequest
import com.m57.hermescontrol.data.model.ToolsetProviderSelectRequest
import com.m57.hermescontrol.data.model.ToolsetToggleRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The outcome of a toolset's post-setup step: its output and exit code (0 when it succeeded). */
data class PostSetupStatus(val output: String?, val exitCode: Int?)

/** The toolsets screen's state: the toolsets, and the one open in detail with its config. */
data class ToolsetsUiState(
    val isLoading: Boolean = false,
    val toolsets: List<Toolset> = emptyList(),
    val openToolset: String? = null,
    val config: ToolsetConfigResponse? = null,
    val envDrafts: Map<String, String> = emptyMap(),
    /** The env key being saved or cleared; one at a time. */
    val pendingEnvKey: String? = null,
    val runningPostSetup: Boolean = false,
    val postSetupStatus: PostSetupStatus? = null,
    val message: String? = null,
)

/**
 * The agent's toolsets (`api/tools/toolsets`): the list with enable switches, and per toolset its
 * provider, its env values (set or cleared) and its post-setup step.
 */
class ToolsetsViewModel : ViewModel() {
    @JvmField
    val uiState = MutableStateFlow(ToolsetsUiState())

    init {
        load()
    }

    fun clearMessage() = uiState.update { it.copy(message = null) }

    fun load() {
        uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { getToolsets() }) {
                is ApiSuccess -> uiState.update { it.copy(toolsets = result.data) }
                is ApiFailure -> uiState.update { it.copy(message = "Failed to load toolsets: " + result.error.message) }
            }
            uiState.update { it.copy(isLoading = false) }
        }
    }

    /** Turns [toolset] on or off; the list shows the new state once the gateway has it. */
    fun setEnabled(toolset: Toolset, enabled: Boolean) {
        viewModelScope.launch {
            when (val result = ApiClient.call { setToolsetEnabled(toolset.name, ToolsetToggleRequest(enabled)) }) {
                is ApiSuccess -> uiState.update { s ->
                    s.copy(toolsets = s.toolsets.map { if (it.name == toolset.name) it.copy(enabled = enabled) else it }, message = (toolset.label ?: toolset.name) + if (enabled) " enabled" else " disabled")
                }
                is ApiFailure -> uiState.update { it.copy(message = "Failed to update toolset: " + result.error.message) }
            }
        }
    }

    /** Opens toolset [name] in detail (its config), or closes the detail when [name] is null. */
    fun open(name: String?) {
        uiState.update { it.copy(openToolset = name, config = null, envDrafts = emptyMap(), postSetupStatus = null) }
        if (name != null) loadConfig(name)
    }

    private fun loadConfig(name: String) {
        viewModelScope.launch {
            when (val result = ApiClient.call { getToolsetConfig(name) }) {
                is ApiSuccess -> uiState.update { if (it.openToolset == name) it.copy(config = result.data) else it }
                is ApiFailure -> uiState.update { it.copy(message = "Failed to load toolset config: " + result.error.message) }
            }
        }
    }

    /** Reloads the open toolset's config and the list (whose configured flags follow the env). */
    private suspend fun refresh(name: String) {
        when (val result = ApiClient.call { getToolsetConfig(name) }) {
            is ApiSuccess -> uiState.update { if (it.openToolset == name) it.copy(config = result.data) else it }
            is ApiFailure -> Unit
        }
        when (val result = ApiClient.call { getToolsets() }) {
            is ApiSuccess -> uiState.update { it.copy(toolsets = result.data) }
            is ApiFailure -> Unit
        }
    }

    fun selectProvider(provider: String) {
        val name = uiState.value.openToolset ?: return
        viewModelScope.launch {
            when (val result = ApiClient.call { selectToolsetProvider(name, ToolsetProviderSelectRequest(provider)) }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(message = "Provider set to " + (result.data.provider ?: provider)) }
                    refresh(name)
                }
                is ApiFailure -> uiState.update { it.copy(message = "Failed to select provider: " + result.error.message) }
            }
        }
    }

    fun onEnvChanged(key: String, value: String) = uiState.update { it.copy(envDrafts = it.envDrafts + (key to value)) }

    /** Saves the value typed for env [key]; a blank value is not sent (clearing is [clearEnv]). */
    fun saveEnv(key: String) {
        val value = uiState.value.envDrafts[key]?.trim().orEmpty()
        if (value.isEmpty()) {
            uiState.update { it.copy(message = "Enter a value for $key") }
            return
        }
        updateEnv(key, value)
    }

    /** Clears env [key] on the gateway. */
    fun clearEnv(key: String) = updateEnv(key, "")

    private fun updateEnv(key: String, value: String) {
        val name = uiState.value.openToolset ?: return
        if (uiState.value.pendingEnvKey != null) return
        uiState.update { it.copy(pendingEnvKey = key) }
        viewModelScope.launch {
            when (val result = ApiClient.call { updateToolsetEnv(name, ToolsetEnvUpdateRequest(mapOf(key to value))) }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(envDrafts = it.envDrafts - key, message = if (value.isEmpty()) "$key cleared" else "$key saved") }
                    refresh(name)
                }
                is ApiFailure -> uiState.update { it.copy(message = "Failed to save $key: " + result.error.message) }
            }
            uiState.update { it.copy(pendingEnvKey = null) }
        }
    }

    /** Runs the open toolset's post-setup step; the status holds its output and exit code. */
    fun runPostSetup() {
        val state = uiState.value
        val name = state.openToolset ?: return
        val key = state.config?.postSetup ?: return
        if (state.runningPostSetup) return
        uiState.update { it.copy(runningPostSetup = true, postSetupStatus = null) }
        viewModelScope.launch {
            when (val result = ApiClient.call { runToolsetPostSetup(name, ToolsetPostSetupRequest(key)) }) {
                is ApiSuccess -> uiState.update { it.copy(postSetupStatus = PostSetupStatus(result.data.output, if (result.data.ok) 0 else 1)) }
                is ApiFailure -> uiState.update { it.copy(postSetupStatus = PostSetupStatus(result.error.message, -1)) }
            }
            uiState.update { it.copy(runningPostSetup = false) }
        }
    }
}
