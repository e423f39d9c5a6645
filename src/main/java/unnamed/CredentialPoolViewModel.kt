package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.CredentialPoolEntry
import com.m57.hermescontrol.data.model.CredentialPoolProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The credential pool and its add form: provider, key and label as typed. */
data class CredentialPoolState(
    val providers: List<CredentialPoolProvider> = emptyList(),
    val provider: String = "",
    val apiKey: String = "",
    val label: String = "",
    val isSubmitting: Boolean = false,
    val statusMessage: String? = null,
) {
    /** Adding needs a key that is not blank (spaces alone count as blank). */
    val canAdd: Boolean get() = !isSubmitting && apiKey.isNotBlank()
}

/**
 * The API keys of each provider's credential pool (api/credentials/pool): lists them, adds one from
 * the form and removes one by provider and index.
 */
class CredentialPoolViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(CredentialPoolState())

    /** The load under way; a newer one cancels it, so older data can't overwrite newer. */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val r = ApiClient.call { getCredentialPool() }) {
                is ApiSuccess -> state.update { it.copy(providers = r.data.providers.orEmpty()) }
                is ApiFailure -> state.update { it.copy(statusMessage = r.error.message) }
            }
        }
    }

    fun updateCredProvider(value: String) = state.update { it.copy(provider = value) }

    fun updateCredKey(value: String) = state.update { it.copy(apiKey = value) }

    fun updateCredLabel(value: String) = state.update { it.copy(label = value) }

    /** Adds the typed key to the typed provider's pool through [SubmitAction]; the provider stays for another key. */
    fun addCredential() {
        val form = state.value
        state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch { SubmitAction(form, this@CredentialPoolViewModel, 0)(this) }
    }

    /** Removes [entry] from [provider]'s pool (a missing name is "", a missing index 0). */
    fun removeCredential(provider: CredentialPoolProvider, entry: CredentialPoolEntry) {
        viewModelScope.launch {
            when (val r = ApiClient.call { deleteCredential(provider.provider ?: "", entry.index ?: 0) }) {
                is ApiSuccess -> {
                    state.update { it.copy(statusMessage = "Credential removed") }
                    load()
                }
                is ApiFailure -> state.update { it.copy(statusMessage = "Failed to remove credential: ${r.error.message}") }
            }
        }
    }
}
