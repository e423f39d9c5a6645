// Written for the connectors job: a session's connectors (the per-session list), loaded by
// connectorsLoadTask (ConnectorsLoader.kt) on the gateway's connector methods over the socket.
package unnamed

import com.m57.hermescontrol.data.model.ConnectorItem
import com.m57.hermescontrol.data.model.ConnectorListResult
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** How a session's connectors stand. */
sealed interface ConnectorsStatus
data object ConnectorsIdle : ConnectorsStatus
data class ConnectorsLoaded(val available: Boolean) : ConnectorsStatus
data class ConnectorsUnavailable(val message: String?) : ConnectorsStatus
data class ConnectorsBackendUnsupported(val message: String?) : ConnectorsStatus
data class ConnectorsRuntimeUnsupported(val message: String?) : ConnectorsStatus
class ConnectorsNotOwner : ConnectorsStatus
data class ConnectorsFailed(val error: com.m57.hermescontrol.data.model.ConnectorError) : ConnectorsStatus

/** The connector picked in the list (to connect), or none. */
sealed interface ConnectorSelection
data object NoSelection : ConnectorSelection
data class SelectedConnector(val connector: String) : ConnectorSelection

/** A connector as the session's list shows it. */
data class ConnectorItemState(
    val connector: String,
    val name: String,
    val connected: Boolean,
    val enabled: Boolean,
    val status: String?,
    val connectionStatus: String?,
)

/** The session's connectors list: open or not, its status, the connectors, the selection, and the session and load they are for. */
data class SessionConnectorsUiState(
    val isOpen: Boolean = false,
    val status: ConnectorsStatus = ConnectorsIdle,
    val connectors: List<ConnectorItemState> = emptyList(),
    val selection: ConnectorSelection = NoSelection,
    val activeAction: String? = null,
    val actionMessage: String? = null,
    val backendUnsupported: Boolean = false,
    val sessionId: String? = null,
    val loadId: Long = 0L,
)

/**
 * The connectors of the session [sessionIdProvider] names: while the list is open, [reload] loads
 * it for that session; a load that a newer one, another session or a closed list overtook shows
 * nothing.
 */
class ConnectorsOwner(
    private val socket: SocketManager,
    private val scope: CoroutineScope,
    @JvmField val sessionIdProvider: () -> String?,
    @JvmField val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    @JvmField val uiState = MutableStateFlow(SessionConnectorsUiState())
    /** Bumped when the session changes. */
    @JvmField var sessionEpoch = 0L
    /** Bumped by each load. */
    @JvmField var loadGeneration = 0L
    /** False once the gateway said connectors are unavailable for the session. */
    @JvmField var connectorsEnabled = true
    /** A reload asked for while a load runs; it runs when that load ends. */
    @JvmField var reloadPending = false
    /** The action waiting for the list to load. */
    @JvmField var pendingRequest: String? = null
    @JvmField var loadJob: Job? = null
    /** Whether the list has a screen to show it on. */
    @JvmField var isAttached = true

    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** The session's connectors from the gateway, or the connector error it answered. */
    suspend fun fetchConnectors(sessionId: String): ConnectorListResult = try {
        val reply = socket.call(ConnectorEndpoints.LIST, buildJsonObject {
            put("owner", json.encodeToJsonElement(ConnectorOwner.serializer(), ConnectorOwner.session(sessionId)))
            AppHolder.getActiveProfile()?.let { put("profile", it) }
        }) as JsonElement
        val list = reply.jsonObject
        val items = list["connectors"]?.takeIf { it !is JsonNull }?.let { json.decodeFromJsonElement(ListSerializer(ConnectorItem.serializer()), it) }
        ConnectorListResult.Success(list["available"]?.jsonPrimitive?.booleanOrNull ?: true, items.orEmpty())
    } catch (e: ApiException) {
        ConnectorListResult.Error(ConnectorErrorMapper.mapApiError(e.code, e.detail))
    }

    /** Opens the list and loads it. */
    fun open() {
        uiState.update { it.copy(isOpen = true) }
        reload(true)
    }

    fun close() {
        uiState.update { it.copy(isOpen = false) }
    }


    /** Loads the list; while a load runs, a reload that is not [force]d waits for it to end. */
    fun reload(force: Boolean) {
        if (!connectorsEnabled || !uiState.value.isOpen) return
        val sessionId = sessionIdProvider()?.takeIf { it.isNotBlank() } ?: return
        if (loadJob != null && !force) {
            reloadPending = true
            return
        }
        val loadId = ++loadGeneration
        // Kept before it starts, so that its end (which clears loadJob) comes after.
        val job = scope.launch(start = CoroutineStart.LAZY, block = connectorsLoadTask(sessionId, this, sessionEpoch, loadId))
        loadJob = job
        job.start()
    }
}
