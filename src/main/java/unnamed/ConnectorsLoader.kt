/*
 * Builds the coroutine body that fetches the connector list on the owner's IO dispatcher and turns
 * the answer into one status in owner.uiState. A NotOwner answer can trigger a second fetch under
 * a newer session id. The owner supplies the session id, the epoch and load-generation counters,
 * and the mutable flags loadJob, reloadPending, connectorsEnabled and pendingRequest, which this
 * task reads and writes both when publishing and in finally. A result or failure reaches uiState
 * only while the captured sessionEpoch and loadId still match the owner's and the panel is open,
 * so a stale load ends without a visible effect. Cancellation is rethrown, and any other throwable
 * becomes a ConnectorsFailed network error under the same check.
 */
package unnamed

import com.m57.hermescontrol.data.model.ConnectorError
import com.m57.hermescontrol.data.model.ConnectorListResult
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Loads the connector list for [sessionId] and publishes the outcome to the owner's UI state.
 * When the backend answers that the session is not owned, the load is retried once with the
 * session id currently reported by the owner.
 */
fun connectorsLoadTask(
    sessionId: String,
    owner: ConnectorsOwner,
    sessionEpoch: Long,
    loadId: Long
): suspend CoroutineScope.() -> Unit = {
    var sessionKey = sessionId
    try {
        // sessionKey is a var because a NotOwner answer can replace it, and the final key is both
        // checked against the owner and stored in state.
        var result: ConnectorListResult = withContext(owner.ioDispatcher) { owner.fetchConnectors(sessionKey) }
        val first = result
        // The retry runs only when the provider returns a non-blank id that differs from the one
        // just tried, so at most two fetches happen. If the retry fails too, its result is the one
        // published.
        if (first is ConnectorListResult.Error && first.error is ConnectorError.NotOwner) {
            val updatedKey = owner.sessionIdProvider()
            if (!updatedKey.isNullOrBlank() && updatedKey != sessionKey) {
                sessionKey = updatedKey
                result = withContext(owner.ioDispatcher) { owner.fetchConnectors(sessionKey) }
            }
        }

        // This is read after the fetches, so a session change during the network call makes
        // sessionKey differ and the result is dropped.
        val currentSession = owner.sessionIdProvider()
        // Only publish when this load still matches the owner's session, generation and visible state.
        if (sessionEpoch == owner.sessionEpoch && loadId == owner.loadGeneration &&
            sessionKey == currentSession && owner.uiState.value.isOpen
        ) {
            when (val loaded = result) {
                is ConnectorListResult.Success -> {
                    // When available is false, the success is treated as the feature being off for
                    // this session, not as an empty list.
                    if (loaded.available) {
                        val resultList = loaded.connectors.map { connectorItem ->
                            ConnectorItemState(
                                connector = connectorItem.connector,
                                name = connectorItem.name,
                                connected = connectorItem.connected,
                                enabled = connectorItem.enabled,
                                status = connectorItem.status,
                                connectionStatus = connectorItem.connectionStatus
                            )
                        }
                        owner.uiState.update { state ->
                            val selected = state.selection
                            var selection = selected
                            // A selected connector survives only if it is still listed and not
                            // connected. For example, selection x with x connected resets to
                            // NoSelection, a missing x also resets, and x listed but disconnected
                            // keeps the selection.
                            if (selected is SelectedConnector) {
                                val match = resultList.firstOrNull { it.connector == selected.connector }
                                if (match == null || match.connected) {
                                    selection = NoSelection
                                }
                            }
                            state.copy(
                                status = ConnectorsLoaded(loaded.available),
                                connectors = resultList,
                                selection = selection,
                                actionMessage = null,
                                backendUnsupported = false,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                    } else {
                        // These owner fields live outside uiState. Clearing them stops queued
                        // reloads and requests for this session.
                        owner.connectorsEnabled = false
                        owner.reloadPending = false
                        owner.pendingRequest = null
                        owner.uiState.update {
                            it.copy(
                                status = ConnectorsUnavailable("Connectors are unavailable for this session."),
                                connectors = emptyList(),
                                selection = NoSelection,
                                activeAction = null,
                                actionMessage = null,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                    }
                }
                is ConnectorListResult.Error -> {
                    // Each named error kind empties the list and clears the selection. The else
                    // branch keeps the previous connectors and selection and only swaps the
                    // status.
                    when (val error = loaded.error) {
                        is ConnectorError.UnsupportedBackend -> owner.uiState.update {
                            it.copy(
                                status = ConnectorsBackendUnsupported(error.message),
                                connectors = emptyList(),
                                selection = NoSelection,
                                backendUnsupported = true,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                        is ConnectorError.Unavailable -> owner.uiState.update {
                            it.copy(
                                status = ConnectorsUnavailable(error.message),
                                connectors = emptyList(),
                                selection = NoSelection,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                        is ConnectorError.UnsupportedRuntime -> owner.uiState.update {
                            it.copy(
                                status = ConnectorsRuntimeUnsupported(error.message),
                                connectors = emptyList(),
                                selection = NoSelection,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                        is ConnectorError.NotOwner -> owner.uiState.update {
                            it.copy(
                                status = ConnectorsNotOwner(),
                                connectors = emptyList(),
                                selection = NoSelection,
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                        else -> owner.uiState.update {
                            it.copy(
                                status = ConnectorsFailed(error),
                                sessionId = sessionKey,
                                loadId = loadId
                            )
                        }
                    }
                }
            }
        }
    } catch (e: CancellationException) {
        // The exception is rethrown so cancellation propagates normally instead of being caught
        // below and shown as a load failure.
        throw e
    } catch (e: Throwable) {
        // This is the same check as for results, with the session id re-read at the moment of
        // failure.
        if (sessionEpoch == owner.sessionEpoch && loadId == owner.loadGeneration &&
            sessionKey == owner.sessionIdProvider() && owner.uiState.value.isOpen
        ) owner.uiState.update {
            it.copy(
                status = ConnectorsFailed(ConnectorError.NetworkError(e.message ?: "Failed to load connectors")),
                sessionId = sessionKey,
                loadId = loadId
            )
        }
    } finally {
        // This runs on success, failure and cancellation, so loadJob never stays set after this
        // task ends while it is still the current generation.
        if (loadId == owner.loadGeneration) owner.loadJob = null
        // Run a reload that was requested while this load was in flight.
        if (owner.reloadPending && loadId == owner.loadGeneration && owner.uiState.value.isOpen) {
            // When the owner is not attached, reloadPending is left true rather than cleared.
            if (owner.isAttached) {
                // The flag is cleared before calling reload(true), so nothing here undoes a new
                // request that reload sets.
                owner.reloadPending = false
                owner.reload(true)
            }
        } else {
            // This runs when nothing is pending, when this load is no longer the current
            // generation, or when the panel is closed. In the last two cases any pending reload is
            // discarded.
            owner.reloadPending = false
        }
    }
}
