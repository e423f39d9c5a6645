package unnamed

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Branches 0 and 2 only sync the state. Branch 1 syncs, then marks the settings saved and clears
 * the status. Any other branch tests the connection.
 */
class ConnectionStatusCoroutine(
    private val stateHolder: SettingsViewModel,
    private val branch: Int
) {
    suspend fun invoke() {
        when (branch) {
            0 -> stateHolder.syncState()
            1 -> {
                stateHolder.syncState()
                stateHolder.settingsState.update {
                    it.copy(
                        connectionStatus = null,
                        saved = true
                    )
                }
            }
            2 -> stateHolder.syncState()
            else ->
                when (val result = withContext(stateHolder.dispatcher) { testConnection() }) {
                    is ConnectionSuccess -> {
                        stateHolder.settingsState.update {
                            it.copy(
                                testing = false,
                                connectionStatus = "✅ Connected successfully"
                            )
                        }
                    }
                    is ConnectionFailure -> {
                        stateHolder.settingsState.update {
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
