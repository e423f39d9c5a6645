package unnamed

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Holds the send, load and history-paging state for one chat screen; counters such as loadCounter
 * and historyRequestCounter hand out ids so that work started for an older request can tell it is
 * stale.
 */
class SessionMessagesViewModel(
    val ioDispatcher: CoroutineDispatcher,
    val pendingMessages: PendingMessageQueue,
    val messageCache: LocalMessageStore
) : BaseViewModel() {

    var sessionEpoch: Long = 0L
    /**
     * Compared with request.runId to decide whether a busy interrupt still targets the run in
     * progress.
     */
    var activeRunId: Long = 0L
    var loadCounter: Long = 0L
    /**
     * openSession treats 0 as no load started yet and only then skips the check on runJob.
     */
    var activeLoadId: Long = 0L
    var historyLoaded: Boolean = false
    var runCompleted: Boolean = false
    var runJob: Job? = null
    var loadJob: Job? = null
    var sessionSyncJob: Job? = null
    var sessionWatchJob: Job? = null
    var historyJob: Job? = null
    var historyRequestCounter: Long = 0L
    var activeHistoryRequest: Long = 0L
    val uiState = MutableStateFlow(ChatUiState())
    /**
     * Entries are removed in updatePendingStatus as soon as any status other than ACCEPTED
     * arrives.
     */
    val awaitingAcceptance = ConcurrentHashMap<String, Any>()
    val historyState = MutableStateFlow(HistoryListState())

    /**
     * Checks that the send context is still current, may turn an interrupt into a queued send, and
     * appends the message. It then queues it, interrupts, or starts a send and waits for it. Any
     * exception rolls the queue back: a retry (previous set) restores its previous entry, and a
     * first send removes its entry entirely.
     */
    suspend fun processSendRequest(request: SendRequest) {
        val context = SendContext(request.epoch, request.sessionId, request.conversationKey, request.clientId)
        try {
            var pending = retainAttachments(request.pending).copy(errorMessage = null)
            // yield lets other coroutines run and lets cancellation take effect before the first
            // currency check.
            yield()
            // The empty block serves only as a currency check. If it does not return true (null
            // included), only a first send discards its pending entry, and a retry leaves it in
            // place.
            if (runIfCurrent(context) {} != true) {
                if (request.previous == null) {
                    discardPending(request.pending.id)
                }
                return
            }
            if (request.isBusy) {
                // An interrupt aimed at a run that is no longer the active one waits in the queue instead
                if (pending.mode == BusySendMode.INTERRUPT && request.runId != activeRunId) {
                    pending = pending.copy(mode = BusySendMode.QUEUE, status = SendStatus.QUEUED)
                }
            }
            val attachments = pending.attachments
            // An empty attachment list is sent as null rather than as an empty list.
            val message = request.message.copy(attachments = if (attachments.isNotEmpty()) attachments else null)
            if (runIfCurrent(context) { appendMessage(message) } != true) {
                if (request.previous == null) {
                    discardPending(pending.id)
                }
                return
            }
            // Queued messages are not sent here; they are persisted to the local cache only when
            // enqueueWhileBusy, run on the main dispatcher, returns true.
            if (pending.status == SendStatus.QUEUED) {
                val queued = withContext(Dispatchers.Main.immediate) {
                    enqueueWhileBusy(context, pending, request)
                }
                if (queued) {
                    messageCache.persist(message, context.sessionId)
                }
                return
            }
            val busy = request.isBusy
            // Only a busy interrupt goes through sendInterrupt, with onInterruptSent passed as the
            // block to run for it.
            if (busy && pending.mode == BusySendMode.INTERRUPT) {
                sendInterrupt(context, pending, request.previous, true) {
                    onInterruptSent(context, pending, request)
                }
                return
            }
            // When not busy the mode is forced to CORRECT whatever the entry asked for; for
            // example, a pending INTERRUPT sent while idle goes out as CORRECT.
            val mode = if (!busy) BusySendMode.CORRECT else pending.mode
            // join keeps processSendRequest suspended until the launched send job finishes.
            startSend(
                pending.text,
                pending.attachments,
                busy,
                context.sessionId,
                context.conversationKey,
                message,
                mode,
                context,
                pending,
                request.previous
            ).join()
        } catch (e: Exception) {
            val previous = request.previous
            val original = request.pending
            // The rollback happens before the cancellation check, so the queue is restored even
            // when the coroutine was cancelled.
            if (previous != null) {
                pendingMessages.restore(previous)
            } else {
                pendingMessages.remove(original.id)
                discardPending(original.id)
            }
            refreshPendingState()
            // Cancellation is rethrown only after cleanup, so no error text is shown for it.
            if (e is CancellationException) {
                throw e
            }
            // The UI changes only while the context is still current, and for a retry only
            // attachment errors are surfaced.
            if (runIfCurrent(context) {} == true) {
                if (previous == null) {
                    // Drop the failed bubble and hand text and attachments back to the composer
                    uiState.update { state ->
                        state.copy(
                            messages = state.messages.filter { it.id != original.id },
                            error = if (e is AttachmentException) attachmentErrorMessage(e.attachment) else "Could not retain attachment",
                            draftAttachments = state.draftAttachments + original.attachments,
                            draftText = original.text
                        )
                    }
                } else if (e is AttachmentException) {
                    uiState.update { it.copy(error = attachmentErrorMessage(e.attachment)) }
                }
                refreshPendingState()
            }
        }
    }

    suspend fun loadSessionMessages(sessionId: String, timestamp: Long, onLoaded: () -> Unit) =
        runSessionLoad(sessionId, timestamp, onLoaded)

    /**
     * Cancels a still-active run and, if that run had not completed, starts watching it for this
     * session. It then issues a new load id, cancels the previous load, sync and watch jobs, and
     * launches the load.
     */
    fun openSession(timestamp: Long, sessionId: String) {
        if (activeLoadId != 0L) {
            val job = runJob
            if (job != null && job.isActive) {
                runJob?.cancel()
                if (!runCompleted) {
                    startRunWatcher(timestamp, sessionId)
                }
            }
        }
        // After two opens, loadCounter and activeLoadId are both 2, and the onLoaded block below
        // captures that 2.
        val loadId = loadCounter + 1L
        loadCounter = loadId
        activeLoadId = loadId
        loadJob?.cancel()
        sessionSyncJob?.cancel()
        sessionWatchJob?.cancel()
        historyLoaded = false
        uiState.update { it.copy(loadError = null) }
        val onLoaded = { onSessionLoaded(sessionId, timestamp, loadId) }
        loadJob = viewModelScope.launch {
            loadSessionMessages(sessionId, timestamp, onLoaded)
        }
    }

    /**
     * The launched job is not stored, so the cancellations in openSession do not reach it.
     */
    fun launchBackgroundRefresh() {
        viewModelScope.launch(ioDispatcher) { refreshSessionList() }
    }

    /**
     * Does nothing without a session id, or when paging forward while nextOffset is null. A reset
     * starts at offset 0 and clears items, endReached and nextOffset; otherwise it keeps the items
     * and continues from nextOffset.
     */
    fun loadHistoryPage(reset: Boolean) {
        val sessionId = uiState.value.sessionId
        if (sessionId != null) {
            val epoch = sessionEpoch
            // The gateway is captured now so that a switch during the fetch makes isCurrent false.
            val gateway = GatewaySettings.activeGateway.value
            val offset: Int
            if (reset) {
                offset = 0
            } else {
                // A null nextOffset ends paging here, before the request id is bumped or
                // historyState is touched.
                val next = historyState.value.nextOffset ?: return
                offset = next
            }
            // The previous job is cancelled, and any late result from it fails isCurrent because
            // activeHistoryRequest has moved on.
            val requestId = historyRequestCounter + 1L
            historyRequestCounter = requestId
            activeHistoryRequest = requestId
            historyJob?.cancel()
            historyState.update {
                it.copy(
                    items = if (reset) emptyList() else it.items,
                    isLoading = true,
                    endReached = if (reset) false else it.endReached,
                    nextOffset = if (reset) null else it.nextOffset,
                    loadError = null
                )
            }
            // A page result only counts while session, gateway and request are still the same
            val isCurrent = {
                sessionEpoch == epoch && activeHistoryRequest == requestId &&
                    uiState.value.sessionId == sessionId && GatewaySettings.activeGateway.value == gateway
            }
            historyJob = viewModelScope.launch {
                fetchHistoryPage(isCurrent, sessionId, gateway, offset, reset)
            }
            return
        }
    }

    /**
     * Applies the status to the queue entry, stops tracking acceptance unless the status is
     * ACCEPTED, and refreshes the pending state. For any status but SENDING it then moves on to
     * the next queued message.
     */
    fun updatePendingStatus(id: String, status: SendStatus) {
        pendingMessages.updateEntry({ it.copy(status = status) }, id)
        if (status != SendStatus.ACCEPTED) {
            awaitingAcceptance.remove(id)
        }
        refreshPendingState()
        // For example, ACCEPTED and QUEUED both trigger sendNextQueued, while SENDING does not.
        if (status != SendStatus.SENDING) {
            sendNextQueued()
        }
    }
}
