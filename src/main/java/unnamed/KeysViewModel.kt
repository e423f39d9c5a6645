package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.EnvVarConfig
import com.m57.hermescontrol.data.model.EnvVarDeleteRequest
import com.m57.hermescontrol.data.model.EnvVarRevealRequest
import com.m57.hermescontrol.data.model.EnvVarUpdate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The Keys screen's environment variables, grouped by category, with the values revealed so far. */
data class KeysState(
    val isLoading: Boolean = true,
    val sections: List<CategorySection> = emptyList(),
    val revealed: Map<String, String> = emptyMap(),
    val message: String? = null,
    /** A variable changed since the gateway last started; the banner offers the restart that applies it. */
    val restartRequired: Boolean = false,
    val isRestartInProgress: Boolean = false,
)

/**
 * The gateway's environment variables (api/env): lists them by category, sets, deletes and
 * reveals one.
 */
class KeysViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(KeysState())

    /** The load under way; a newer one cancels it, so older data can't overwrite newer. */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val r = ApiClient.call { getEnvVars() }) {
                is ApiSuccess -> state.update { s ->
                    val expanded = s.sections.filter { it.expanded }.map { it.name }.toSet()
                    val sections = r.data.entries.groupBy({ it.value.category ?: "Other" }, { it.key to it.value })
                        .toSortedMap()
                        .map { (name, vars) -> CategorySection(name, vars.toMap(sortedMapOf<String, EnvVarConfig>()), name in expanded || s.sections.isEmpty()) }
                    s.copy(isLoading = false, sections = sections)
                }
                is ApiFailure -> state.update { it.copy(isLoading = false, message = r.error.message) }
            }
        }
    }

    fun toggleSection(name: String) = state.update { s ->
        s.copy(sections = s.sections.map { if (it.name == name) CategorySection(it.name, it.vars, !it.expanded) else it })
    }

    fun setVar(key: String, value: String) {
        viewModelScope.launch {
            when (val r = ApiClient.call { updateEnvVar(EnvVarUpdate(key, value)) }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = "$key saved", revealed = it.revealed - key, restartRequired = true) }
                    load()
                }
                is ApiFailure -> state.update { it.copy(message = r.error.message) }
            }
        }
    }

    fun deleteVar(key: String) {
        viewModelScope.launch {
            when (val r = ApiClient.call { deleteEnvVar(EnvVarDeleteRequest(key)) }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = "$key deleted", revealed = it.revealed - key, restartRequired = true) }
                    load()
                }
                is ApiFailure -> state.update { it.copy(message = r.error.message) }
            }
        }
    }

    /** Restarts the gateway so that it takes the changed variables (the restart banner's button). */
    fun restartGateway() {
        if (state.value.isRestartInProgress) return
        state.update { it.copy(isRestartInProgress = true) }
        viewModelScope.launch {
            when (val r = ApiClient.call { restartGateway() }) {
                is ApiSuccess -> state.update { it.copy(isRestartInProgress = false, restartRequired = false, message = "Gateway restart requested") }
                is ApiFailure -> state.update { it.copy(isRestartInProgress = false, message = "Failed to restart gateway: ${r.error.message}") }
            }
        }
    }

    /** Shows [key]'s value in full, or hides it again. */
    fun toggleReveal(key: String) {
        if (key in state.value.revealed) return state.update { it.copy(revealed = it.revealed - key) }
        viewModelScope.launch {
            when (val r = ApiClient.call { revealEnvVar(EnvVarRevealRequest(key)) }) {
                is ApiSuccess -> state.update { it.copy(revealed = it.revealed + (key to r.data.value)) }
                is ApiFailure -> state.update { it.copy(message = r.error.message) }
            }
        }
    }
}
