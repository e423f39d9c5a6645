// Written for the settings job: the Vault section (SettingsVault), from what the first commit holds
// for it: VaultViewModel's toggleSource / showUnlockDialog / dismissUnlockDialog and its state
// (ScreenContentLambda kind 14, ActionDispatcher kind 27), the toggle's run (syncVaultSource) and
// the unlock's (unlockTask). The gateway calls are the "vault.*" JSON-RPC methods below.
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.VaultSource
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The vault methods the app calls on the socket. */
object VaultEndpoints {
    /** The vault sources (password stores the agent's browser logins come from): `{sources: [...]}`. */
    @JvmField val SOURCES = RpcMethod("vault.sources")

    /** Turns a source on or off: `{name, enabled}`. */
    @JvmField val ENABLE = RpcMethod("vault.source.enable")

    /** Unlocks a source with its credential: `{name, password}`; the result's `unlocked` says whether it took. */
    @JvmField val UNLOCK = RpcMethod("vault.unlock")
}

/**
 * The Vault section's state: the [sources], a [status] line (the status card), whether a change
 * is running ([busy]), and the source whose unlock is being asked for ([unlockTarget]).
 */
data class VaultUiState(
    @JvmField val sources: List<VaultSource> = emptyList(),
    @JvmField val status: String? = null,
    @JvmField val busy: Boolean = false,
    @JvmField val unlockTarget: VaultSource? = null,
)

class VaultViewModel(private val socket: SocketManager) : ViewModel() {
    @JvmField val state = MutableStateFlow(VaultUiState())

    private val json = Json { ignoreUnknownKeys = true }

    init {
        refresh()
    }

    private suspend fun loadSources(): List<VaultSource> {
        val result = socket.call(VaultEndpoints.SOURCES) as JsonElement
        return json.decodeFromJsonElement(ListSerializer(VaultSource.serializer()), result.jsonObject["sources"]!!)
    }

    /** Reloads the sources; a failure shows in the status line. */
    fun refresh() {
        state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                val sources = loadSources()
                state.update { it.copy(sources = sources, busy = false) }
            } catch (e: Exception) {
                state.update { it.copy(busy = false, status = e.message) }
            }
        }
    }

    /** Turns [source] on or off, then reloads the list; busy is cleared on both paths (syncVaultSource). */
    fun toggleSource(source: VaultSource, enabled: Boolean) {
        state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                socket.call(VaultEndpoints.ENABLE, mapOf("name" to source.name, "enabled" to enabled))
                val sources = loadSources()
                state.update { it.copy(sources = sources, busy = false) }
            } catch (e: Exception) {
                state.update { it.copy(busy = false, status = "Failed to update ${source.displayName}: ${e.message}") }
            }
        }
    }

    fun showUnlockDialog(source: VaultSource) {
        state.update { it.copy(unlockTarget = source) }
    }

    fun dismissUnlockDialog() {
        state.update { it.copy(unlockTarget = null) }
    }

    /**
     * Unlocks [source] with [credential] and reloads the list (unlockTask): a refused credential is
     * reported as a message, not as an error; a failing call says so.
     */
    fun unlock(source: VaultSource, credential: String) {
        state.update { it.copy(busy = true, unlockTarget = null) }
        viewModelScope.launch {
            try {
                val result = socket.call(VaultEndpoints.UNLOCK, mapOf("name" to source.name, "password" to credential)) as JsonElement
                val allowed = result.jsonObject["unlocked"]?.jsonPrimitive?.booleanOrNull == true
                val sources = loadSources()
                val message = if (allowed) "Unlocked " + source.displayName else "Failed to unlock " + source.displayName
                state.update { it.copy(sources = sources, busy = false, status = message) }
            } catch (e: Exception) {
                state.update { it.copy(busy = false, status = "Error unlocking ${source.displayName}: ${e.message}") }
            }
        }
    }
}
