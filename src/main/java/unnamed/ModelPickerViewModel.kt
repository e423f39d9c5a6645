package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ModelAssignmentRequest
import com.m57.hermescontrol.data.model.ModelInfoResponse
import com.m57.hermescontrol.data.model.ModelProvider
import com.m57.hermescontrol.data.model.PinnedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Whether a model switch is under way, done or failed. */
enum class RequestStatus { IDLE, RUNNING, SUCCESS, ERROR }

/**
 * The chat's model picker: the providers and their models (`api/model/options`), the model in use
 * (`api/model/info`), the switch under way ([setStatus]) and the models pinned to the top.
 */
data class ModelPickerUiState(
    val isLoading: Boolean = false,
    val providers: List<ModelProvider> = emptyList(),
    val currentModel: String? = null,
    val currentProvider: String? = null,
    val modelInfo: ModelInfoResponse? = null,
    val setStatus: RequestStatus = RequestStatus.IDLE,
    val error: String? = null,
    val pinnedModels: List<PinnedModel> = emptyList(),
)

/**
 * Switches the model from chat (`chat_switch_model_title`): loads the options and the model info,
 * sets the main model with `api/model/set`, and pins models (a pin toggles).
 */
class ModelPickerViewModel : ViewModel() {
    @JvmField val _state = MutableStateFlow(ModelPickerUiState())
    val state: StateFlow<ModelPickerUiState> = _state

    /** The load under way; a retry cancels it first. */
    @JvmField var job: Job? = null

    init {
        onProfileSwitch { retry() }
    }

    /** Loads the providers, their models and the model in use; [refresh] asks the gateway to refresh its catalogue. */
    fun load(refresh: Boolean) {
        _state.update { it.copy(isLoading = true) }
        job = viewModelScope.launch(Dispatchers.IO) {
            val options = ApiClient.call { getModelOptions(refresh, false) }
            val info = ApiClient.call { getModelInfo(null) }
            _state.update { s ->
                s.copy(
                    isLoading = false,
                    providers = (options as? ApiSuccess)?.data?.providers ?: s.providers,
                    currentModel = (info as? ApiSuccess)?.data?.model ?: (options as? ApiSuccess)?.data?.currentModel ?: s.currentModel,
                    currentProvider = (info as? ApiSuccess)?.data?.provider ?: (options as? ApiSuccess)?.data?.currentProvider ?: s.currentProvider,
                    modelInfo = (info as? ApiSuccess)?.data ?: s.modelInfo,
                    error = (options as? ApiFailure)?.error?.message ?: (info as? ApiFailure)?.error?.message,
                )
            }
        }
    }

    /** A running load is cancelled, the state reset, and the load starts again. */
    fun retry() {
        job?.cancel()
        _state.update { it.copy(isLoading = false, providers = emptyList(), setStatus = RequestStatus.IDLE, error = null, modelInfo = null) }
        load(false)
    }

    /** Makes [provider]/[model] the main model; a refusal of the gateway shows its error. */
    fun selectModel(provider: String, model: String) {
        _state.update { it.copy(setStatus = RequestStatus.RUNNING, error = null) }
        viewModelScope.launch(Dispatchers.IO) {
            when (val r = ApiClient.call { setModelAssignment(ModelAssignmentRequest("main", provider, model)) }) {
                is ApiSuccess -> if (r.data.ok) {
                    _state.update { it.copy(setStatus = RequestStatus.SUCCESS, currentProvider = r.data.provider ?: provider, currentModel = r.data.model ?: model) }
                    val info = ApiClient.call { getModelInfo(null) }
                    if (info is ApiSuccess) _state.update { it.copy(modelInfo = info.data) }
                } else {
                    _state.update { it.copy(setStatus = RequestStatus.ERROR, error = r.data.error ?: "Model not set") }
                }
                is ApiFailure -> _state.update { it.copy(setStatus = RequestStatus.ERROR, error = r.error.message) }
            }
        }
    }

    /** Toggles the pin of [provider]/[model]: an equal entry is removed, otherwise one is added. */
    fun togglePin(provider: String, model: String) {
        _state.update { s ->
            val pins = ArrayList(s.pinnedModels)
            val pin = PinnedModel(provider, model)
            if (pins.contains(pin)) pins.remove(pin) else pins.add(pin)
            s.copy(pinnedModels = pins)
        }
    }
}
