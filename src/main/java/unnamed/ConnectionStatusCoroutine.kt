/*
 * Updates a SettingsViewModel's settings according to branch. Branches 0 and 2 only call
 * syncState. Branch 1 syncs, then marks the settings saved and clears the connection status. Any
 * other branch runs testConnection on the holder's dispatcher and records the outcome as a status
 * message.
 */
package unnamed

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class ConnectionStatusCoroutine(
    private val stateHolder: SettingsViewModel,
    private val branch: Int
) {
    suspend fun invoke() {
        when (branch) {
            0 -> SettingsViewModel.syncState(stateHolder)
            1 -> {
                SettingsViewModel.syncState(stateHolder)
                // update applies the copy against the latest value and retries if the state
                // changed meanwhile, so concurrent edits to other fields are not lost.
                stateHolder._settings.update {
                    it.copy(
                        connectionStatus = null,
                        saved = true
                    )
                }
            }
            2 -> SettingsViewModel.syncState(stateHolder)
            else ->
                when (val result = withContext(stateHolder.dispatcher) { testConnection() }) {
                    is ConnectionSuccess -> {
                        // Both outcomes reset testing to false, so the test indicator stops on
                        // success and on failure alike.
                        stateHolder._settings.update {
                            it.copy(
                                testing = false,
                                connectionStatus = "✅ Connected successfully"
                            )
                        }
                    }
                    is ConnectionFailure -> {
                        stateHolder._settings.update {
                            it.copy(
                                testing = false,
                                connectionStatus = "❌ " + result.error.message
                            )
                        }
                    }
                }
        }
    }
}
