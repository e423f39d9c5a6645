package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Fetches the account connectors for [sessId] and, if the session is still active,
 * stores the result and the session's tools and clears the session's loading mark.
 */
private suspend fun hydrateAccountConnector(sessionConnector: ConnectorRepository, sessId: String, sessIdAtStart: Long) {
    val accountResult = sessionConnector.connectorApi.fetchAccountConnectors(sessId)
    // The fetch suspends, so the session may have changed meanwhile; a stale result must not reach
    // the new session's state.
    if (!sessionConnector.isActiveSession(sessIdAtStart)) return
    // A null tools result keeps the existing map, but the loading mark for this session is removed
    // either way.
    sessionConnector.state.update { state ->
        state.copy(
            accountConnectors = accountConnector(accountResult),
            sessionToolsBySession = sessionTools(accountResult)
                ?.let { state.sessionToolsBySession + (sessId to it) }
                ?: state.sessionToolsBySession,
            loadingToolsFor = state.loadingToolsFor - sessId,
        )
    }
}

/**
 * Loads the session tools while the session is active and stores the result.
 * The loading flag is always cleared afterwards, also on failure.
 */
private suspend fun loadSessionToolsDelegate(sessionConnector: ConnectorRepository, sessIdAtStart: Long, fetchTools: ComposeValue) {
    try {
        if (!sessionConnector.isActiveSession(sessIdAtStart)) return
        val tools = fetchTools.fetch()
        // Checked again after the suspending fetch, for the same reason as before it.
        if (!sessionConnector.isActiveSession(sessIdAtStart)) return
        sessionConnector.state.update { state ->
            state.copy(accountConnectors = tools, isLoadingTools = false)
        }
    } finally {
        // Runs on early return, failure and cancellation alike; the session check inside leaves a
        // newer session's flag alone.
        clearToolsLoading(sessionConnector, sessIdAtStart)
    }
}

private fun clearToolsLoading(sessionConnector: ConnectorRepository, sessionKey: Long) {
    if (!sessionConnector.isActiveSession(sessionKey)) return
    sessionConnector.state.update { state ->
        state.copy(isLoadingTools = false)
    }
}

/**
 * Fetches the subagent snapshot for [sessId] and merges it into the live
 * indicator state. A null response leaves the state unchanged.
 */
private suspend fun hydrateSubagents(vm: ApprovalManager, sessId: String, sessIdAtStart: Long) {
    try {
        val resp = vm.subagentSource.fetchSubagents(sessId) ?: return
        vm.uiState.update { state ->
            state.copy(subagentIndicators = ApprovalManager.mergeSubagents(state.trackedSubagents, resp.subagents, sessIdAtStart))
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown; any other failure is only logged.
        throw e
    } catch (e: Exception) {
        Log.w("ChatSubagentsDelegate", "Failed to hydrate subagents for session $sessId: ${e.message}")
    }
}

private suspend fun loadCachedMessages(vm: SessionMessagesViewModel, sessId: String, sessIdAtStart: Long) {
    val state = vm.uiState
    try {
        vm.loadMessagesFromCache(sessId, sessIdAtStart, ChatViewModelTr(vm, sessId, sessIdAtStart))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (vm.isCurrentSession(sessIdAtStart, sessId)) {
            vm.cacheLoadFailed = true
            vm.handleCacheFailure()
            state.update { it.copy(errorMessage = "Failed to load cached messages: ${e.message}") }
        }
    } finally {
        // The loading flag is cleared only when messages exist, so an empty cache leaves it set.
        if (vm.isCurrentSession(sessIdAtStart, sessId) && state.value.messages.isNotEmpty()) {
            state.update { it.copy(isLoadingMessages = false) }
        }
    }
}

private suspend fun forwardRequestEvents(scope: CoroutineScope, gw: GestureHandlerNode, dbgSink: Long) {
    gw.onStarted(scope, PackedPosition(dbgSink))
}

private suspend fun attachAnimatedSize(handle: AnimatedSizeNode, handler: SizeAnimationData, gen: Long) {
    val outcome = handler.animator.animateTo(PackedSize(gen), handle.animationSpec)
    outcome.endReason
}

private suspend fun attachChatHandle(handler: ChatActionHandler, request: SessionSpec, gen: Long) {
    // Set only while the new handle is being installed, so it can be released on failure.
    var pendingHandle: ChatHandle? = null
    try {
        val sessionHandle = handler.handleFactory.open(request)

        // A newer attach started while this one was opening, so no one else will own this handle
        // and it is released here.
        if (handler.generation != gen) {
            try {
                sessionHandle.resource.delete()
            } catch (e: Throwable) {
                // Deletion failures are ignored.
            }
            return
        }

        pendingHandle = sessionHandle
        // Safe replace: try to delete old handle, but don't let failure
        // block the new assignment
        val oldHandle = handler.activeHandle
        if (oldHandle != null) {
            try {
                oldHandle.resource.delete()
            } catch (e: Throwable) {
                // Deletion failures are ignored.
            }
        }
        handler.activeRequest = request
        handler.activeHandle = sessionHandle
        // The handler now owns the handle, so a failure in the callback below must not delete it.
        pendingHandle = null

        handler.onHandleAttached(sessionHandle, gen)
    } catch (e: CancellationException) {
        if (pendingHandle != null) {
            try {
                pendingHandle.resource.delete()
            } catch (e2: Throwable) {
                // Deletion failures are ignored.
            }
        }
        throw e
    } catch (e: Exception) {
        if (pendingHandle != null) {
            try {
                pendingHandle.resource.delete()
            } catch (e2: Throwable) {
                // Deletion failures are ignored.
            }
        }
        // Only the current generation reports failure; stale attempts fail silently.
        if (handler.generation == gen) {
            handler.onAttachFailed()
        }
    }
}
