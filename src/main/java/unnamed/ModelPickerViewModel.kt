package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ModelInfoResponse
import com.m57.hermescontrol.data.model.ModelProvider
import com.m57.hermescontrol.data.model.PinnedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The chat's model picker: the providers and their models (`api/model/options`), the model in use
 * (`api/model/info`) and the models pinned to the top.
 */
data class ModelPickerUiState(
    val isLoading: Boolean = false,
    val providers: List<ModelProvider> = emptyList(),
    val currentModel: String? = null,
    val currentProvider: String? = null,
    val modelInfo: ModelInfoResponse? = null,
    val error: String? = null,
    val pinnedModels: List<PinnedModel> = emptyList(),
)

/**
 * The chat's model picker (`chat_switch_model_title`): loads the options and the model info, and pins
 * models (a pin toggles); a pick switches the session's model (ChatViewModel.switchModel).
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
        _state.update { it.copy(isLoading = false, providers = emptyList(), error = null, modelInfo = null) }
        load(false)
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
