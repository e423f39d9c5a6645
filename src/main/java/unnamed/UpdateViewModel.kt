package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The update screen's view model: checks the release server, through [releaseClient], for a
 * release newer than the installed [installedVersion], and shows the check in [updateState].
 */
class UpdateViewModel(
    @JvmField val releaseClient: GitHubReleaseClient,
    private val installedVersion: String,
) : ViewModel() {
    private val state = MutableStateFlow(UpdateUiState())

    @JvmField
    val updateState: StateFlow<UpdateUiState> = state.asStateFlow()

    /** Looks for the latest release; a check already running is not started twice. */
    fun checkForUpdate() {
        if (state.value.isChecking) return
        state.value = UpdateUiState(isChecking = true)
        viewModelScope.launch {
            state.value = try {
                val latest = releaseClient.fetchReleasesAsync(false) as UpdateAvailable?
                when {
                    latest == null -> UpdateUiState(error = "No release with an APK was found")
                    isNewer(latest.latestTag, installedVersion) -> UpdateUiState(availableUpdate = latest)
                    else -> UpdateUiState(error = "No release newer than the installed $installedVersion")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UpdateUiState(error = e.message ?: e.toString())
            }
        }
    }

    /** Clears the last result and checks again. */
    fun retry() {
        state.value = UpdateUiState()
        checkForUpdate()
    }

    /** Compares dotted version numbers ("v1.10.2" after "1.9"), a leading v and any "-suffix" aside. */
    private fun isNewer(tag: String, installed: String): Boolean {
        val latest = versionParts(tag)
        val current = versionParts(installed)
        for (i in 0 until maxOf(latest.size, current.size)) {
            val a = latest.getOrElse(i) { 0 }
            val b = current.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    private fun versionParts(version: String): List<Int> =
        version.trim().removePrefix("v").removePrefix("V").substringBefore('-').split('.').map { it.toIntOrNull() ?: 0 }
}
