package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.MessagingPlatform
import com.m57.hermescontrol.data.model.MessagingPlatformTestResult
import com.m57.hermescontrol.data.model.MessagingPlatformUpdate
import com.m57.hermescontrol.data.model.TelegramOnboardingApplyRequest
import com.m57.hermescontrol.data.model.TelegramOnboardingStartRequest
import com.m57.hermescontrol.data.model.TelegramOnboardingStartResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Channels screen's state: the messaging platforms, the one being configured, and a Telegram onboarding. */
data class ChannelsUiState(
    val isLoading: Boolean = false,
    val platforms: List<MessagingPlatform> = emptyList(),
    val errorMessage: String? = null,
    val toastMessage: String? = null,
    /** The platform whose settings are open, with the values typed so far. */
    val editing: MessagingPlatform? = null,
    val formValues: Map<String, String> = emptyMap(),
    val formError: String? = null,
    /** The platform a call runs for (save, switch, test or delete). */
    val busyId: String? = null,
    val testResults: Map<String, MessagingPlatformTestResult> = emptyMap(),
    val deleteTarget: MessagingPlatform? = null,
    val onboarding: TelegramOnboardingStartResponse? = null,
    val onboardingStatus: String? = null,
    val onboardingBot: String? = null,
)

/**
 * The Channels screen's state and actions: the messaging platforms the gateway knows, their
 * settings (the variables each platform asks for), switching them on and off, testing and deleting
 * them, and the Telegram onboarding (start, status, apply, cancel).
 */
class ChannelsViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    private val _state = MutableStateFlow(ChannelsUiState())
    val state: StateFlow<ChannelsUiState> = _state

    /** Loads the platforms. */
    fun refresh() {
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call { getMessagingPlatforms(null) } }) {
                is ApiSuccess -> _state.update { it.copy(isLoading = false, platforms = result.data.platforms) }
                is ApiFailure -> _state.update { it.copy(isLoading = false, errorMessage = "Failed to load platforms: " + result.error.message) }
            }
        }
    }

    /** Opens the settings of [platform], the form filled with its current values. */
    fun edit(platform: MessagingPlatform?) {
        _state.update { it.copy(editing = platform, formValues = platform?.values.orEmpty(), formError = null) }
    }

    fun onFieldChanged(key: String, value: String) {
        _state.update { it.copy(formValues = it.formValues + (key to value), formError = null) }
    }

    /** Saves the form; a required variable left blank is refused here, before any call. */
    fun save() {
        val s = _state.value
        val platform = s.editing ?: return
        val values = platform.fields.associate { it.key to s.formValues[it.key].orEmpty().trim() }
        val missing = platform.fields.firstOrNull { it.required && values[it.key].isNullOrEmpty() }
        if (missing != null) {
            _state.update { it.copy(formError = "${missing.key} is required") }
            return
        }
        run(platform.id, { updateMessagingPlatform(platform.id, MessagingPlatformUpdate(null, values, null)) }, { it.copy(formError = "Failed to save ${platform.name}: $this") }) { result ->
            val note = if (result.hotServed) "" else "; restart the gateway to apply"
            copy(editing = null, formValues = emptyMap(), toastMessage = "${platform.name} saved$note")
        }
    }

    /** Switches [platform] on or off. */
    fun setEnabled(platform: MessagingPlatform, enabled: Boolean) {
        run(platform.id, { updateMessagingPlatform(platform.id, MessagingPlatformUpdate(enabled, emptyMap(), null)) }, { it.copy(toastMessage = "Failed to update ${platform.name}: $this") }) {
            copy(toastMessage = platform.name + if (enabled) " enabled" else " disabled")
        }
    }

    /** Tests [platform]'s connection; the result stays by the platform. */
    fun test(platform: MessagingPlatform) {
        run(platform.id, { testMessagingPlatform(platform.id) }, { it.copy(toastMessage = "Failed to test ${platform.name}: $this") }, reload = false) { result ->
            val verdict = if (result.ok) "works" else "failed"
            copy(testResults = testResults + (platform.id to result), toastMessage = "${platform.name} $verdict" + (result.message?.let { ": $it" } ?: ""))
        }
    }

    /** Asks to confirm deleting [platform] (null: no longer). */
    fun confirmDelete(platform: MessagingPlatform?) {
        _state.update { it.copy(deleteTarget = platform) }
    }

    /** Deletes the settings of the platform awaiting confirmation. */
    fun delete() {
        val platform = _state.value.deleteTarget ?: return
        _state.update { it.copy(deleteTarget = null) }
        run(platform.id, { deleteMessagingPlatform(platform.id) }, { it.copy(toastMessage = "Failed to delete ${platform.name}: $this") }) {
            copy(testResults = testResults - platform.id, toastMessage = "${platform.name} removed")
        }
    }

    /** Starts a Telegram onboarding: the link and code the user opens in Telegram. */
    fun startTelegramOnboarding() {
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call { startTelegramOnboarding(TelegramOnboardingStartRequest(null)) } }) {
                is ApiSuccess -> _state.update { it.copy(onboarding = result.data, onboardingStatus = "pending", onboardingBot = null) }
                is ApiFailure -> _state.update { it.copy(toastMessage = "Failed to start Telegram setup: " + result.error.message) }
            }
        }
    }

    /** Asks how the Telegram onboarding stands. */
    fun checkTelegramOnboarding() {
        val pairingId = _state.value.onboarding?.pairingId ?: return
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call { getTelegramOnboardingStatus(pairingId) } }) {
                is ApiSuccess -> _state.update { it.copy(onboardingStatus = result.data.status, onboardingBot = result.data.botUsername) }
                is ApiFailure -> _state.update { it.copy(toastMessage = "Failed to check Telegram setup: " + result.error.message) }
            }
        }
    }

    /** Applies the linked Telegram bot to the gateway; refused here until the link is made. */
    fun applyTelegramOnboarding() {
        val s = _state.value
        val pairingId = s.onboarding?.pairingId ?: return
        if (s.onboardingStatus != "linked") {
            _state.update { it.copy(toastMessage = "Open the link in Telegram first") }
            return
        }
        run("telegram", { applyTelegramOnboarding(pairingId, TelegramOnboardingApplyRequest(null)) }, { it.copy(toastMessage = "Failed to apply Telegram setup: $this") }) { result ->
            copy(onboarding = null, onboardingStatus = null, onboardingBot = null, toastMessage = result.message ?: "Telegram connected")
        }
    }

    /** Cancels the Telegram onboarding. */
    fun cancelTelegramOnboarding() {
        val pairingId = _state.value.onboarding?.pairingId ?: return
        _state.update { it.copy(onboarding = null, onboardingStatus = null, onboardingBot = null) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { ApiClient.call { cancelTelegramOnboarding(pairingId) } }
            if (result is ApiFailure) _state.update { it.copy(toastMessage = "Failed to cancel Telegram setup: " + result.error.message) }
        }
    }

    fun dismissToast() {
        _state.update { it.copy(toastMessage = null) }
    }

    /**
     * Runs one call for the platform [id], marked busy meanwhile; [done] changes the state with the
     * answer and the platforms are loaded again ([reload]); [failed] gets the state and the error's message.
     */
    private fun <T> run(
        id: String,
        call: suspend ApiService2.() -> retrofit2.Response<T>,
        failed: String.(ChannelsUiState) -> ChannelsUiState,
        reload: Boolean = true,
        done: ChannelsUiState.(T) -> ChannelsUiState,
    ) {
        _state.update { it.copy(busyId = id) }
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call(call) }) {
                is ApiSuccess -> {
                    // Marked loading in the same change, so no state shows the answer before the reload.
                    _state.update { it.copy(busyId = null, isLoading = it.isLoading || reload).done(result.data) }
                    if (reload) refresh()
                }
                is ApiFailure -> _state.update { (result.error.message ?: "").failed(it.copy(busyId = null)) }
            }
        }
    }
}
