package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.PairingApproveRequest
import com.m57.hermescontrol.data.model.PairingItem
import com.m57.hermescontrol.data.model.PairingRevokeRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The paired devices screen: approved pairings, pending requests, the item an action runs on. */
data class DevicePairingsUiState(
    val isLoading: Boolean = false,
    val approved: List<PairingItem> = emptyList(),
    val pending: List<PairingItem> = emptyList(),
    /** [busyKey] of the item an action runs on, or "*" for clearing the pending ones. */
    val busy: String? = null,
    val error: String? = null,
    val message: String? = null,
)

/** The key that tells pairings apart: platform and user. */
fun busyKey(item: PairingItem): String = item.platform + "/" + item.userId

/**
 * The gateway's pairings: the devices and users it lets in and those asking to be; approves a
 * pending request by its code, revokes an approved one, clears the pending ones. Each action that
 * succeeds loads the lists again.
 */
class DevicePairingsViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    private val _state = MutableStateFlow(DevicePairingsUiState())
    val state: StateFlow<DevicePairingsUiState> = _state.asStateFlow()

    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = withContext(ioDispatcher) { ApiClient.call { getPairings() } }) {
                is ApiSuccess -> _state.update { it.copy(isLoading = false, approved = result.data.approved, pending = result.data.pending) }
                is ApiFailure -> _state.update { it.copy(isLoading = false, error = "Failed to load pairings: " + result.error.message) }
            }
        }
    }

    fun approve(item: PairingItem) {
        val code = item.code?.trim()
        if (code.isNullOrEmpty()) {
            _state.update { it.copy(error = "This request has no code to approve") }
            return
        }
        run(busyKey(item), "Approved " + (item.userName ?: item.userId), "Failed to approve pairing: ") {
            ApiClient.call { approvePairing(PairingApproveRequest(item.platform, code)) }
        }
    }

    fun revoke(item: PairingItem) {
        run(busyKey(item), "Revoked " + (item.userName ?: item.userId), "Failed to revoke pairing: ") {
            ApiClient.call { revokePairing(PairingRevokeRequest(item.platform, item.userId)) }
        }
    }

    fun clearPending() {
        run("*", "Pending requests cleared", "Failed to clear pending pairings: ") {
            ApiClient.call { clearPendingPairings() }
        }
    }

    private fun run(key: String, done: String, failed: String, call: suspend () -> ApiResult<Unit>) {
        if (_state.value.busy != null) return
        _state.update { it.copy(busy = key, error = null, message = null) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) { call() }
            when (result) {
                is ApiSuccess -> {
                    load()
                    _state.update { it.copy(busy = null, message = done) }
                }
                is ApiFailure -> _state.update { it.copy(busy = null, error = failed + result.error.message) }
            }
        }
    }
}
