package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The update screen's view model: checks the release server, through [releaseClient], for a
 * release newer than the installed [installedVersion]. The check is the app's update sync
 * (ConfigSync, as the first commit's check action runs it); [updateState] shows its state.
 */
class UpdateViewModel(
    @JvmField val releaseClient: GitHubReleaseClient,
    private val installedVersion: String,
) : ViewModel() {
    /** Where ConfigSync runs the check. */
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO

    @JvmField
    val updateState: StateFlow<UpdateUiState> =
        UpdateStateHolder.state.map(::uiState).stateIn(viewModelScope, SharingStarted.Eagerly, uiState(UpdateStateHolder.state.value))

    /** Looks for the latest release; no new check is started while one is running. */
    fun checkForUpdate() {
        if (UpdateStateHolder.state.value is Loading) return
        ConfigSync.syncConfig(releaseClient, installedVersion, dispatcher, 8)
    }

    /** Clears the last result and checks again. */
    fun retry() {
        if (UpdateStateHolder.state.value is Loading) return
        UpdateStateHolder.setState(null)
        checkForUpdate()
    }

    /**
     * Turns the update check on or off (the first commit's toggle, ActionDispatcher kind 9): an
     * unchanged value does nothing; the running check stops, off forgets the release found, and the
     * check runs again.
     */
    fun setCheckForUpdates(enabled: Boolean) {
        if (AppHolder.settings().current().checkForUpdates == enabled) return
        synchronized(ConfigSync.lock) {
            AppHolder.settings().update(BooleanSettingUpdate(enabled, 7))
            ConfigSync.syncJob?.cancel()
            ConfigSync.syncJob = null
        }
        if (!enabled) UpdateStateHolder.setState(null)
        ConfigSync.syncConfig(releaseClient, installedVersion, dispatcher, 8)
    }

    private fun uiState(state: SyncState?): UpdateUiState = when (state) {
        is Loading -> UpdateUiState(isChecking = true)
        is UpdateAvailable -> UpdateUiState(availableUpdate = state)
        is UpdateCheckError -> UpdateUiState(error = state.message)
        else -> UpdateUiState()
    }
}
