/*
 * Routes each response to an outstanding request into this view model's session state. handleEvent
 * looks up the method recorded for the request id, removes that id from every per-request map, and
 * then acts on one of two paths. In the first path it applies the result by method name. In the
 * second, taken when a context exists and isRequestPending reports it still pending, it only fails
 * whatever prompt or interrupt was waiting. The create, resume and branch results all rewrite the
 * same shared identity: sessionId, the connection guard's id, the chat state flow and
 * SessionRegistry. Interrupt results flush stream buffers and then resend, mark or fail the queued
 * user message.
 */
package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The mutable fields below hold the current session's identity and flags, and several of
 * handleEvent's branches read and reset them.
 */
class SessionMessagesViewModel : BaseViewModel() {
    var sessionStamp: Long = 0L
    var activeMessageCount: Long = 0L
    var sessionId: String? = null
    /**
     * A correction held until a session exists. The session.create branch consumes it, and while
     * it is set the existing messages survive the reset.
     */
    var lastDeferredSend: PendingCorrection? = null
    var active: Boolean = false
    var historyLoaded: Boolean = false
    var hasMoreHistory: Boolean = false
    /**
     * Set to the resume context's stamp or to the stamp returned by resetSession on branching.
     */
    var currentBranchId: Long = 0L
    /**
     * Holds the last resolved model as "provider/model", or just the model name when no provider
     * came back. It is compared on resume to detect a model change.
     */
    var currentModel: String? = null
    /**
     * Bumped whenever a resume reports a different model, alongside cancelling answerJob.
     */
    var sessionGeneration: Long = 0L
    var answerJob: Job? = null
    val messageStore: OutboxController
    val connectionGuard: ConnectionGuard
    val chatState: MutableStateFlow<ChatUiState>
    val uiState: MutableStateFlow<MessageEditState>
    /**
     * Request id to method name. An id with no entry here makes handleEvent return without doing
     * anything.
     */
    val attachmentMap = ConcurrentHashMap<String, String>()
    val requestContexts = ConcurrentHashMap<String, RequestContext>()
    val requestExtras = ConcurrentHashMap<String, Any>()
    val pendingPromptIds = ConcurrentHashMap<String, String>()
    /**
     * PendingInterrupt records for session.interrupt requests, keyed by request id.
     */
    val pathCache = ConcurrentHashMap<String, PendingInterrupt>()
    val chatStreamer: ChatStreamer
    val approvalHandler: ApprovalHandler
    val approvalManager: ApprovalManager
    val streamAccumulator: StreamAccumulator

    fun handleEvent(result: Any?, requestId: String) {
        // Removing the entry first means a second response with the same id finds nothing and
        // returns at once.
        val method = attachmentMap.remove(requestId) ?: return
        // The context and extras are removed here as well, so every per-request entry is cleared
        // whichever branch runs.
        val sendContext = requestContexts.remove(requestId)
        requestExtras.remove(requestId)
        val interruptRequests = pathCache
        // The result is applied when there is no context or the context is no longer pending;
        // otherwise only the waiting items are failed.
        if (sendContext == null || !isRequestPending(sendContext)) {
            // These three send methods have no case in the when below, so handleSendResult is
            // their only handling.
            if (method == "session.redirect" || method == "prompt.submit" || method == "session.steer") handleSendResult(requestId, method, result)
            val sender = chatStreamer
            val settings = uiState
            val tracker = connectionGuard
            val toolState = approvalHandler
            val outboxState = chatState
            when (method) {
                "session.create" -> {
                    val resultMap = result as? Map<String, Any?>
                    // A blank session_id counts as missing, exactly like an absent one.
                    val newId = (resultMap?.get("session_id") as? String)?.takeIf { !it.isBlank() }
                    // A malformed create response ends resuming and shows an error, leaving the
                    // session fields untouched.
                    if (resultMap == null || newId == null) {
                        outboxState.update { currentState ->
                            currentState.copy(
                                isSessionResuming = false,
                                error = "Invalid session creation response"
                            )
                        }
                        return
                    }
                    // When stored_session_id is absent, the stored key equals the new id, so both
                    // SessionRegistry arguments are the same.
                    val returnedStored = (resultMap["stored_session_id"] as? String) ?: newId
                    sessionId = newId
                    tracker.setSessionId(newId)
                    // A fresh session has not been activated and has no loaded history yet.
                    active = false
                    historyLoaded = false
                    outboxState.update { currentState ->
                        val sessions = currentState.messages
                        currentState.copy(
                            currentSessionId = returnedStored,
                            chatTitle = "Lumora",
                            isSessionResuming = false,
                            messages = if (lastDeferredSend != null) sessions else emptyList(),
                            contextUsage = null,
                            modelCapabilities = null,
                            tokenUsage = null,
                            lastTurnCost = null,
                            isCompressing = false,
                            compressionStatus = null,
                            sessionSummary = null,
                            isFreshSession = true
                        )
                    }
                    updatePendingState()
                    // A one-shot flag: it is cleared before the notice is sent, so the notice
                    // appears once.
                    if (hasMoreHistory) {
                        hasMoreHistory = false
                        dispatchCommand("Previous session is no longer available on the server — starting a new chat")
                    }
                    SessionRegistry.remember(newId, returnedStored)
                    settings.update { MessageEditState() }
                    addSystemMessage("Session created", true)
                    launchTitleUpdate()
                    resetLoading(this)
                    // The field is cleared before enqueueing, so the deferred correction is sent
                    // at most once.
                    val pendingJob = lastDeferredSend
                    lastDeferredSend = null
                    if (pendingJob != null) {
                        // Re-send the correction that was waiting for a fresh session
                        val forkedMessage = ChatMessageState(
                            id = pendingJob.message.id,
                            scope = currentScopeKey(),
                            targetKey = returnedStored,
                            text = pendingJob.text,
                            attachments = pendingJob.attachments,
                            busyMode = BusySendMode.CORRECT,
                            status = PromptStatus.SENDING,
                            sendOptions = pendingJob.sendOptions
                        )
                        // The stored key is used as the target and the new id as the session, so
                        // the correction goes to the just-created session.
                        enqueueEvent(SendRequest(forkedMessage, pendingJob.message, pendingJob.toolApprovals, returnedStored, newId, currentScopeKey(), sessionStamp, pendingJob.queuedAt, null))
                    }
                }
                "session.resume" -> {
                    val resultBody = result as? Map<String, Any?>
                    // Resume needs the context's stamp and session key, so a response with no
                    // context is dropped.
                    if (sendContext == null) return
                    val stamp = sendContext.stamp
                    val boundKey = sendContext.sessionKey
                    // Ignore responses for a session that is no longer the current one
                    if (boundKey == null || boundKey != outboxState.value.currentSessionId) return
                    val echoedKey = (resultBody?.get("resumed") as? String)?.takeIf { it.isNotBlank() }
                    // If the server echoes a different resumed key, the response belongs to
                    // another session and is ignored.
                    if (echoedKey != null && echoedKey != boundKey) return
                    val newId = (resultBody?.get("session_id") as? String)?.takeIf { it.isNotBlank() }
                    // An unusable resume response triggers a retry for the same key and stamp
                    // instead of surfacing an error.
                    if (resultBody == null || newId == null) {
                        retrySessionResume(boundKey, "Invalid session resume response", stamp)
                        return
                    }
                    sessionId = newId
                    tracker.setSessionId(newId)
                    // A missing or non-boolean "running" is treated as not busy.
                    setBusy(resultBody["running"] as? Boolean ?: false)
                    active = true
                    val infoMap = resultBody["info"] as? Map<String, Any?>
                    val modelName = infoMap?.get("model") as? String
                    val providerName = infoMap?.get("provider") as? String
                    val reasoningEffort = infoMap?.get("reasoning_effort") as? String
                    val reasoningWire = infoMap?.get("reasoning_effort_wire") as? String
                    val terminalBackendValue = infoMap?.get("terminal_backend") as? String
                    val serviceTierValue = (infoMap?.get("service_tier") as? String)
                        ?.trim()
                        ?.lowercase()
                    // An explicit "fast" boolean wins. Otherwise service_tier is trimmed and
                    // lowercased, so " Priority " gives true and "default" gives false. If neither
                    // is present, the state gets false.
                    val fastMode = infoMap?.get("fast") as? Boolean
                        ?: serviceTierValue?.let { it == "priority" }
                    // Model in state: provider and model give "provider/model", model alone gives
                    // the model name, and neither keeps the previous value.
                    outboxState.update { currentState ->
                        currentState.copy(
                            currentSessionId = boundKey,
                            isSessionResuming = false,
                            sessionNotice = null,
                            currentModel = if (modelName != null && providerName != null) "$providerName/$modelName" else modelName ?: currentState.currentModel,
                            reasoningEffort = reasoningEffort?.takeIf { it.isNotEmpty() },
                            selectedReasoningWire = reasoningWire?.takeIf { it.isNotEmpty() },
                            fastMode = fastMode ?: false,
                            isFastModeUpdating = false,
                            terminalBackend = terminalBackendValue ?: currentState.terminalBackend
                        )
                    }
                    // The same resolution is repeated here to compare against the cached model.
                    val currentResolvedModel = if (providerName != null && modelName != null) "$providerName/$modelName" else modelName
                    if (currentResolvedModel != null) {
                        val previousResolvedModel = currentModel
                        // Only a real change resets anything, and the comparison ignores case, so
                        // "A/b" against "a/B" does not bump the generation. The first resolved
                        // model, with no previous value, only gets stored.
                        if (previousResolvedModel != null && !previousResolvedModel.equals(currentResolvedModel, ignoreCase = true)) {
                            sessionGeneration += 1L
                            answerJob?.cancel()
                            answerJob = null
                            outboxState.update { it.copy(modelCapabilities = null) }
                        }
                        currentModel = currentResolvedModel
                    }
                    sender.onSessionResumed()
                    SessionRegistry.remember(sessionId ?: boundKey, boundKey)
                    dispatchCommand("Session resumed")
                    resetLoading(this)
                    // The in-flight payload is handed over before currentBranchId and the
                    // stale-clearing step take the new stamp.
                    onMessageComplete(newId, resultBody["inflight"] as? Map<String, Any?>)
                    currentBranchId = stamp
                    clearIfStale(stamp)
                    updatePendingState()
                    val resolvedId = sessionId ?: boundKey
                    // The approval manager is bound to the session before any pending approval or
                    // clarify is restored into it.
                    approvalManager.bindSession(resolvedId)
                    val approvalMap = resultBody["pending_approval"] as? Map<String, Any?>
                    if (approvalMap != null) toolState.restorePending(sessionId ?: boundKey, approvalMap)
                    val clarifyMap = resultBody["pending_clarify"] as? Map<String, Any?>
                    if (clarifyMap != null) handleClarifyEvent(sessionId ?: boundKey, clarifyMap)
                    val targetSessionId = sessionId ?: boundKey
                    val incomingSnapshot: ConnectionOperationSnapshot? = (resultBody["pending_connection"] as? Map<String, Any?>)?.let { snapshotPayload ->
                        SnapshotParser.parse(targetSessionId, snapshotPayload)
                    }
                    // The snapshot is forwarded only when the context carries a sequence. A null
                    // snapshot is still forwarded in that case.
                    val localSequence = sendContext.sequence
                    if (localSequence != null) {
                        tracker.onSnapshotReceived(incomingSnapshot, localSequence)
                    }
                    toolState.onSessionRestored(targetSessionId)
                }
                "session.branch", "session.branch_whole" -> {
                    // Unlike session.create, a malformed branch response returns silently with no
                    // error state.
                    val resultMap = result as? Map<String, Any?> ?: return
                    val newId = (resultMap["session_id"] as? String)?.takeIf { it.isNotBlank() } ?: return
                    val returnedStored = (resultMap["stored_session_id"] as? String) ?: newId
                    val title = (resultMap["title"] as? String)?.takeIf { it.isNotBlank() } ?: "Lumora"
                    // resetSession's returned stamp becomes the branch id and is passed to
                    // restartRequest.
                    val branchStamp = resetSession(returnedStored, title, false)
                    sessionId = newId
                    tracker.setSessionId(newId)
                    currentBranchId = branchStamp
                    SessionRegistry.remember(newId, returnedStored)
                    active = false
                    historyLoaded = false
                    addSystemMessage("Session branched", true)
                    restartRequest(branchStamp, returnedStored)
                    launchTitleUpdate()
                    resetLoading(this)
                }
                "session.interrupt" -> {
                    val pendingInterruption = interruptRequests.remove(requestId)
                    val resultMap = result.asMapOrNull()
                    val interruptionStatus = resultMap?.get("status")
                    // An interrupt is current when there is no record of it or the active message
                    // count has not moved since it was requested. For example, a count recorded as
                    // 3 against an active count of 4 makes it stale.
                    val interruptionStillCurrent = pendingInterruption == null || pendingInterruption.messageCount == activeMessageCount
                    if (interruptionStillCurrent && interruptionStatus in listOf("interrupted", "not_interrupted")) {
                        // Push out whatever is still buffered from the interrupted stream
                        val accumulator = streamAccumulator
                        val contentBuffer = accumulator.contentBuffer
                        // Any scheduled flush is cancelled before the manual flush, so buffered
                        // text is emitted by this step only.
                        contentBuffer.flushJob?.cancel()
                        val contentFlushedAt = contentBuffer.clock()
                        val contentText = contentBuffer.buffer
                        // Empty buffers are skipped. A non-empty buffer gets its lastFlushAt set
                        // to the clock reading taken just before the flush.
                        if (contentText.length != 0) {
                            contentBuffer.lastFlushAt = contentFlushedAt
                            contentBuffer.onFlush(contentText.toString())
                        }
                        val reasoningBuffer = accumulator.reasoningBuffer
                        val reasoningFlush = StreamFlushCallback(accumulator, 25)
                        reasoningBuffer.flushJob?.cancel()
                        val reasoningFlushedAt = reasoningBuffer.clock()
                        val reasoningText = reasoningBuffer.buffer
                        if (reasoningText.length != 0) {
                            reasoningBuffer.lastFlushAt = reasoningFlushedAt
                            reasoningFlush(reasoningText.toString())
                        }
                        // The edit state is captured before resendLastMessage so the message being
                        // modified can be looked up and restored afterwards.
                        val editSnapshot = settings.value
                        resendLastMessage()
                        val wasProviderGenerating = editSnapshot.messageForModification
                        val nextMod = wasProviderGenerating?.let { currentMod -> outboxState.value.messages.find { it.id == currentMod.id } }
                        outboxState.update { it.copy(isPromptingProvider = false) }
                        settings.update { editSnapshot.copy(messageForModification = null, restoredMessage = nextMod, isEditing = false, editText = "", isSelectionMode = false) }
                        // The accumulator is reset only after both buffers have been flushed.
                        accumulator.reset()
                        if (interruptionStatus == "interrupted") dispatchCommand("Session interrupted")
                        setBusy(false)
                    }
                    if (pendingInterruption != null) {
                        val pendingMessageId = pendingInterruption.messageId
                        // If the queued user message is already gone from the store, nothing more
                        // is done.
                        val userMessage = messageStore.items.find { it.id == pendingMessageId } ?: return
                        // A stale interrupt with a known status only transforms the stored item
                        // and refreshes the pending state; nothing is resent.
                        if (!interruptionStillCurrent && interruptionStatus in listOf("interrupted", "not_interrupted")) {
                            messageStore.transformItem(ChatStateMapper(21), pendingMessageId)
                            updatePendingState()
                        } else if (interruptionStatus == "interrupted") {
                            // The displayed message is preferred; if it is missing, a USER message
                            // is rebuilt from the stored item.
                            val modifiedAssistantMessage = outboxState.value.messages.find { it.id == userMessage.id }
                                ?: ChatMessage(id = userMessage.id, role = MessageRole.USER, content = userMessage.text, attachments = userMessage.attachments)
                            enqueueSend(
                                text = userMessage.text,
                                attachments = userMessage.attachments,
                                toolApprovals = false,
                                targetKey = userMessage.targetKey,
                                inputLabel = pendingInterruption.deferredSend.label,
                                existingUserMessage = modifiedAssistantMessage,
                                busyMode = BusySendMode.INTERRUPT,
                                deferredSend = pendingInterruption.deferredSend,
                                clientMessageState = userMessage
                            )
                        } else if (interruptionStatus == "not_interrupted") {
                            messageStore.transformItem(ChatStateMapper(22), pendingMessageId)
                            updatePendingState()
                            sendNextQueued()
                        } else {
                            failRequest(pendingMessageId, PromptStatus.UNKNOWN)
                            removeMessage(pendingMessageId)
                        }
                    }
                }
                "approval.pending" -> toolState.onApprovalPending(result)
                "approval.respond" -> toolState.onApprovalResponse(result)
                "command.dispatch" -> handleCommandOutput(result)
                "session.list" -> {
                    val responseMap = result as? Map<String, Any?> ?: return
                    val sessionsList = responseMap["sessions"] as? List<Map<String, Any?>> ?: return
                    // A missing id becomes "" and a missing title becomes "Untitled".
                    // message_count is read only as a Double and truncated, so 4.0 gives 4 and any
                    // other type gives 0.
                    val mappedSessions = sessionsList.map { payload ->
                        SessionUi(
                            id = payload["id"] as? String ?: "",
                            title = payload["title"] as? String ?: "Untitled",
                            messageCount = (payload["message_count"] as? Double)?.toInt() ?: 0
                        )
                    }
                    // The title follows the listed session that matches the current id; if none
                    // matches, the old title stays.
                    outboxState.update { currentState ->
                        val currentId = currentState.currentSessionId
                        currentState.copy(
                            sessions = mappedSessions,
                            chatTitle = mappedSessions.find { it.id == currentId }?.title ?: currentState.chatTitle
                        )
                    }
                }
                "commands.catalog" -> {
                    val resultMap = result as? Map<String, Any?> ?: return
                    // If the catalog does not parse, the existing catalog is left unchanged.
                    val catalog = parseCommandCatalog(resultMap) ?: return
                    outboxState.update { it.copy(commandCatalog = catalog) }
                }
                "config.set" -> sender.handleConfigResult(result, requestId)
            }
        } else {
            // The request was superseded; fail whatever was still waiting on it
            pendingPromptIds.remove(requestId)?.let { failRequest(it, PromptStatus.UNKNOWN) }
            // A pending interrupt for the id is failed by its message id, and handling stops
            // there.
            interruptRequests.remove(requestId)?.let { pendingSend ->
                failRequest(pendingSend.messageId, PromptStatus.UNKNOWN)
                return
            }
        }
    }
}
