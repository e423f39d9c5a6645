package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Achievement
import com.m57.hermescontrol.data.model.AchievementsResponse
import com.m57.hermescontrol.data.model.RecentUnlock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The achievements screen's state: the achievements of the achievements plugin and its recent unlocks. */
data class AchievementsUiState(
    val isLoading: Boolean = false,
    val achievements: List<Achievement> = emptyList(),
    val unlocked: Int = 0,
    val total: Int = 0,
    val recentUnlocks: List<RecentUnlock> = emptyList(),
    val isRescanning: Boolean = false,
    val confirmReset: Boolean = false,
    val message: String? = null,
)

/**
 * The achievements plugin (`api/plugins/hermes-achievements`): the list with progress, recent
 * unlocks, a rescan of the history, and a reset of the unlock state (asked to confirm first).
 */
class AchievementsViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(AchievementsUiState())

    init {
        load(true)
        onProfileSwitch {
            state.update { it.copy(isLoading = false, achievements = emptyList(), unlocked = 0, total = 0, recentUnlocks = emptyList()) }
            load(false)
        }
    }

    private fun show(response: AchievementsResponse) =
        state.update { it.copy(achievements = response.achievements, unlocked = response.unlocked, total = response.total) }

    fun load(showLoading: Boolean) {
        if (showLoading) state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = ApiClient.call { getAchievements() }) {
                is ApiSuccess -> show(result.data)
                is ApiFailure -> state.update { it.copy(message = "Failed to load achievements: " + result.error.message) }
            }
            loadRecent()
            state.update { it.copy(isLoading = false) }
        }
    }

    private suspend fun loadRecent() {
        when (val result = ApiClient.call { getRecentUnlocks() }) {
            is ApiSuccess -> state.update { it.copy(recentUnlocks = result.data) }
            is ApiFailure -> state.update { it.copy(message = it.message ?: ("Failed to load recent unlocks: " + result.error.message)) }
        }
    }

    /** Scans the history again; newly met criteria unlock. */
    fun rescan() {
        if (state.value.isRescanning) return
        state.update { it.copy(isRescanning = true) }
        viewModelScope.launch {
            val before = state.value.unlocked
            when (val result = ApiClient.call { rescanAchievements() }) {
                is ApiSuccess -> {
                    show(result.data)
                    val gained = result.data.unlocked - before
                    state.update { it.copy(message = if (gained > 0) "$gained new achievement(s) unlocked" else "No new achievements") }
                    loadRecent()
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to rescan: " + result.error.message) }
            }
            state.update { it.copy(isRescanning = false) }
        }
    }

    fun askReset(ask: Boolean) = state.update { it.copy(confirmReset = ask) }

    /** Resets the unlock state once confirmed, then loads again. */
    fun reset() {
        if (!state.value.confirmReset) return
        state.update { it.copy(confirmReset = false) }
        viewModelScope.launch {
            when (val result = ApiClient.call { resetAchievementsState() }) {
                is ApiSuccess -> {
                    state.update { it.copy(message = "Achievements reset") }
                    load(false)
                }
                is ApiFailure -> state.update { it.copy(message = "Failed to reset achievements: " + result.error.message) }
            }
        }
    }
}
