package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.AuxiliaryTask
import com.m57.hermescontrol.data.model.ModelAssignmentRequest
import com.m57.hermescontrol.data.model.ModelProvider
import com.m57.hermescontrol.data.model.MoaConfigResponse
import com.m57.hermescontrol.data.model.OAuthProvider
import com.m57.hermescontrol.data.model.OAuthStartResponse
import com.m57.hermescontrol.data.model.OAuthSubmitRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The Providers screen's state: models offered, the main and auxiliary assignments, MoA and provider logins. */
data class ModelConfigState(
    val isLoading: Boolean = true,
    val providers: List<ModelProvider> = emptyList(),
    val currentModel: String? = null,
    val currentProvider: String? = null,
    val currentBaseUrl: String? = null,
    val auxiliaryTasks: List<AuxiliaryTask> = emptyList(),
    val moaConfig: MoaConfigResponse? = null,
    val oauthProviders: List<OAuthProvider> = emptyList(),
    /** The provider login under way and its session, if any. */
    val oauthProviderId: String? = null,
    val oauthSession: OAuthStartResponse? = null,
    val oauthStatus: String? = null,
    val message: String? = null,
    val error: String? = null,
) {
    val currentModelDisplay: String
        get() = listOfNotNull(currentProvider, currentModel).joinToString("/")

    val currentBaseUrlDisplay: String
        get() = currentBaseUrl?.takeIf { it.isNotBlank() } ?: "Provider default"
}

/**
 * Models and providers of the gateway: assigns the main and auxiliary models (api/model/set),
 * resets the auxiliary tasks to auto, saves the mixture-of-agents presets (api/model/moa) and logs
 * in to providers by OAuth (start, submit, poll, cancel).
 */
class ProvidersViewModel : ViewModel() {
    @JvmField
    val uiState = MutableStateFlow(ModelConfigState())

    /** The load under way; a change made meanwhile cancels it, so older data can't overwrite newer. */
    private var loadJob: Job? = null

    /** The auxiliary tasks: reset to auto there, and read again through [load]. */
    @JvmField
    val auxTasks = AuxTaskManager(viewModelScope) { load() }

    init {
        load()
        onProfileSwitch {
            uiState.update {
                it.copy(
                    isLoading = false, providers = emptyList(), currentModel = null, currentProvider = null, currentBaseUrl = null,
                    auxiliaryTasks = emptyList(), moaConfig = null, oauthProviders = emptyList(), error = null,
                )
            }
            load()
        }
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val options = ApiClient.call { getModelOptions(false, true) }
            val aux = ApiClient.call { getAuxiliaryModels() }
            val moa = ApiClient.call { getMoaConfig() }
            val oauth = ApiClient.call { getOAuthProviders() }
            val failure = listOf(options, aux, moa, oauth).filterIsInstance<ApiFailure>().firstOrNull()
            if (aux is ApiSuccess) auxTasks.source.taskUpdates.flow.emit(aux.data.tasks)
            uiState.update { s ->
                s.copy(
                    isLoading = false,
                    providers = (options as? ApiSuccess)?.data?.providers ?: s.providers,
                    currentModel = (options as? ApiSuccess)?.data?.currentModel ?: s.currentModel,
                    currentProvider = (options as? ApiSuccess)?.data?.currentProvider ?: s.currentProvider,
                    currentBaseUrl = if (options is ApiSuccess) options.data.baseUrl else s.currentBaseUrl,
                    auxiliaryTasks = (aux as? ApiSuccess)?.data?.tasks ?: s.auxiliaryTasks,
                    moaConfig = (moa as? ApiSuccess)?.data ?: s.moaConfig,
                    oauthProviders = (oauth as? ApiSuccess)?.data?.providers ?: s.oauthProviders,
                    error = failure?.error?.message,
                )
            }
        }
    }

    /** Assigns the main model, or with a [task] that auxiliary task's model. */
    fun assignModel(provider: String, model: String, task: String? = null) {
        viewModelScope.launch {
            val request = ModelAssignmentRequest(if (task == null) "main" else "auxiliary", provider, model, task)
            when (val r = ApiClient.call { setModelAssignment(request) }) {
                is ApiSuccess -> if (r.data.ok) {
                    uiState.update { it.copy(message = "${task ?: "Main model"}: $provider/$model", error = null) }
                    load()
                } else {
                    uiState.update { it.copy(error = r.data.error ?: "Model not set") }
                }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** Sets the base URL of the main model's provider; a blank one puts back the provider's default. */
    fun setBaseUrl(url: String) {
        val provider = uiState.value.currentProvider ?: return
        val model = uiState.value.currentModel ?: return
        viewModelScope.launch {
            val request = ModelAssignmentRequest("main", provider, model, baseUrl = url.trim())
            when (val r = ApiClient.call { setModelAssignment(request) }) {
                is ApiSuccess -> if (r.data.ok) {
                    uiState.update { it.copy(message = "Base URL: " + url.trim().ifEmpty { "provider default" }, error = null) }
                    load()
                } else {
                    uiState.update { it.copy(error = r.data.error ?: "Base URL not set") }
                }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** Puts every auxiliary task back on the automatic choice ([AuxTaskResetCoroutine]). */
    fun resetAuxTasks() {
        auxTasks.resetAll()
    }

    /** Saves the MoA configuration (as [MoaPresetUpdate] and [MoaPresetEditor] leave it). */
    fun saveMoa(config: MoaConfigResponse) {
        loadJob?.cancel()
        viewModelScope.launch {
            when (val r = ApiClient.call { updateMoaConfig(config) }) {
                is ApiSuccess -> uiState.update { it.copy(moaConfig = r.data, message = "Mixture of agents saved", error = null) }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    fun startOAuth(providerId: String) {
        viewModelScope.launch {
            when (val r = ApiClient.call { startOAuth(providerId) }) {
                is ApiSuccess -> uiState.update { it.copy(oauthProviderId = providerId, oauthSession = r.data, oauthStatus = "pending", error = null) }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** Submits the code the provider's sign-in page gave for the login under way. */
    fun submitOAuth(code: String) {
        val id = uiState.value.oauthProviderId ?: return
        val session = uiState.value.oauthSession ?: return
        viewModelScope.launch {
            when (val r = ApiClient.call { submitOAuth(id, OAuthSubmitRequest(session.sessionId, code.trim())) }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(oauthStatus = r.data.status, error = if (r.data.ok) null else r.data.message) }
                    // An accepted code ends the login; its outcome is polled.
                    if (r.data.ok) pollOAuth()
                }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** Asks how the login under way stands; once it has ended the providers are reloaded. */
    fun pollOAuth() {
        val id = uiState.value.oauthProviderId ?: return
        val session = uiState.value.oauthSession ?: return
        viewModelScope.launch {
            when (val r = ApiClient.call { pollOAuth(id, session.sessionId) }) {
                is ApiSuccess -> {
                    val done = r.data.status != "pending"
                    uiState.update {
                        it.copy(
                            oauthStatus = r.data.status,
                            error = r.data.errorMessage,
                            oauthSession = if (done) null else it.oauthSession,
                            oauthProviderId = if (done) null else it.oauthProviderId,
                        )
                    }
                    if (done) load()
                }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    fun cancelOAuth() {
        val session = uiState.value.oauthSession ?: return
        viewModelScope.launch {
            ApiClient.call { cancelOAuthSession(session.sessionId) }
            uiState.update { it.copy(oauthSession = null, oauthProviderId = null, oauthStatus = "cancelled") }
        }
    }

    /** Logs out of provider [providerId]. */
    fun logoutOAuth(providerId: String) {
        viewModelScope.launch {
            when (val r = ApiClient.call { deleteOAuthProvider(providerId) }) {
                is ApiSuccess -> load()
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }
}
