/*
 * Routes each incoming socket event for one chat session into view state. Events tagged with
 * another session are dropped first, and buffered streamed text is flushed at turn boundaries. The
 * event then runs through ChatEventReducer to produce the next chat and settings state, and
 * event-specific side effects follow. Tokens fill the streamer's buffers, turn events move the
 * busy flag, counters and outbox, and server requests open or clear prompts in the collaborators'
 * chat state. Request bookkeeping sits in concurrent maps keyed by request id, while
 * pendingRequests is a plain list read under lock.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SessionMessagesViewModel : BaseViewModel() {
    val outbox: OutboxController
    val operationTracker: OperationTracker
    val toolCallTracker: ToolCallTracker
    val attachmentUploader: AttachmentUploader
    val chatStreamer: ChatStreamer

    /**
     * Both flows are overwritten from the reducer result on every event that reaches the reducer.
     */
    val chatState = MutableStateFlow(ChatUiState())
    val settingsState = MutableStateFlow(SettingsState())

    /**
     * These three maps share the request id as key, and a pending RpcError removes that id from
     * all three together.
     */
    val requestScopes = ConcurrentHashMap<String, String>()
    val sessionRequests = ConcurrentHashMap<String, SessionRecord>()
    val pendingAttachments = ConcurrentHashMap<String, SelectedAttachment>()
    /**
     * Holds wall-clock milliseconds and is set when a MessageComplete or MessageDone for the
     * current session arrives.
     */
    var lastTurnEndedAt = 0L
    /**
     * Incremented only by MessageStart events for the current session.
     */
    var turnCount = 0L
    /**
     * Passed to restartRequest on a transcript resync and never changed in this class.
     */
    var transcriptGeneration = 0L
    var sessionId: String? = null
    /**
     * Set true by any MessageStart that gets past the session filter, and never reset here.
     */
    var active = false
    /**
     * Each new ReactionEvent cancels this job before launching its replacement, so only the latest
     * launched job is tracked.
     */
    var voiceClearJob: Job? = null

    /**
     * Maps request id to message id, while pendingPrompts maps request id to a PendingPrompt whose
     * messageId is failed on error.
     */
    val pendingSends = ConcurrentHashMap<String, String>()
    val pendingPrompts = ConcurrentHashMap<String, PendingPrompt>()
    val lock = Any()

    /**
     * ArrayList is not thread-safe, so the reads here happen inside synchronized(lock).
     */
    val pendingRequests = ArrayList<SendRequest>()

    /**
     * True when any queued request matches both ids, and an empty list gives false.
     */
    fun hasPendingRequest(sessionId: String, sessionKey: String): Boolean {
        synchronized(lock) {
            return pendingRequests.any { it.sessionId == sessionId && it.sessionKey == sessionKey }
        }
    }

    /**
     * Flushing runs before the reducer, and side effects run after the reduced state is published,
     * so handlers below see the updated state.
     */
    fun handleEvent(event: WsEvent?) {
        // Only these three event types are filtered here, and every other event, or a null id,
        // passes on to the per-branch checks.
        val eventSessionId =
                when (event) {
                    is WsEvent.MessageStart -> event.sessionId
                    is WsEvent.MessageComplete -> event.sessionId
                    is WsEvent.MessageDone -> event.sessionId
                    else -> null
                }
        // For example, a MessageStart for session "b" while "a" is current returns with no state
        // change.
        if (eventSessionId != null && !isCurrentSession(eventSessionId)) return

        if (event is WsEvent.MessageComplete) {
            val rawPayload = event.rawPayload
            val rawOuterSessionId = event.sessionId
            // A failed completion with no outer session id is dropped before the reducer sees it.
            if (rawPayload?.get("status") == "error" && rawOuterSessionId == null) return
        }

        // A pending send's error is settled here and returns early, so onRpcError further down
        // only sees errors for requests that are not pending.
        if (event is WsEvent.RpcError) {
            val existingSend = sessionRequests[event.id]
            if (existingSend != null && isRequestPending(existingSend)) {
                // Removing before failing means a duplicate error for the same id finds nothing
                // and fails no message twice.
                pendingSends.remove(event.id)?.let { failRequest(it, PromptStatus.UNKNOWN) }
                pendingPrompts.remove(event.id)?.let { failRequest(it.messageId, PromptStatus.UNKNOWN) }
                val id = event.id
                requestScopes.remove(id)
                sessionRequests.remove(id)
                pendingAttachments.remove(id)
                return
            }
        }

        // Both snapshot kinds skip other sessions and do not return, so the event still reaches
        // the reducer.
        if (event is WsEvent.ConnectionRequest) {
            if (!isCurrentSession(event.snapshot.sessionId)) return
            val snapshot: ConnectionOperationSnapshot = event.snapshot
            operationTracker.applySnapshot(snapshot, true)
        } else if (event is WsEvent.ConnectionUpdate) {
            if (!isCurrentSession(event.snapshot.sessionId)) return
            val snapshot: ConnectionOperationSnapshot = event.snapshot
            operationTracker.applySnapshot(snapshot, false)
        }

        if (event is WsEvent.MessageStart ||
                        event is WsEvent.MessageComplete ||
                        event is WsEvent.MessageDone ||
                        event is WsEvent.ToolStart
        ) {
            // Pushes out streamed text that is still buffered before the turn moves on.
            val reasoning = chatStreamer.reasoningBuffer
            // Cancels any scheduled flush and emits the pending text at once, stamping lastFlushAt
            // from the buffer's own clock, while an empty buffer emits nothing.
            reasoning.flushJob?.cancel()
            val reasoningNow = reasoning.clock.get().toLong()
            val reasoningText = reasoning.pending
            if (reasoningText.length != 0) {
                reasoning.lastFlushAt = reasoningNow
                reasoning.onFlush.emit(reasoningText.toString())
            }
            val assistant = chatStreamer.assistantBuffer
            // Assistant text is emitted through a new FlushCallback rather than the buffer's
            // onFlush.
            val assistantFlush = FlushCallback(chatStreamer, 25)
            assistant.flushJob?.cancel()
            val assistantNow = assistant.clock.get().toLong()
            val assistantText = assistant.pending
            if (assistantText.length != 0) {
                assistant.lastFlushAt = assistantNow
                assistantFlush.emit(assistantText.toString())
            }
        }

        // The session id falls back to the one in chatState when none is selected.
        val nextChat =
                ChatEventReducer.reduce(
                        chatState.value,
                        settingsState.value,
                        event,
                        sessionId ?: chatState.value.sessionId
                )
        chatState.update { nextChat.chat }
        settingsState.update { nextChat.settings }
        applyMessages(nextChat.messages)

        // At most one side-effect branch runs per event.
        if (event is WsEvent.GatewayReady) {
            onConnected()
        } else if (event is WsEvent.SessionInfo) {
            val selectedSessionId = sessionId ?: chatState.value.sessionId
            // For example, event "a" with nothing selected is applied, "a" with "a" is applied,
            // and "a" with "b" is ignored.
            if (event.sessionId == null ||
                            selectedSessionId == null ||
                            event.sessionId == selectedSessionId
            ) {
                applySessionState(event.data)
            }
        } else if (event is WsEvent.MessageToken &&
                        (settingsState.value.pendingTurn == null || !isCurrentSession(event.sessionId))
        ) {
            if (isCurrentSession(event.sessionId)) setBusy(true)
            // Buffering is gated by the streamer's own session filter, independent of
            // isCurrentSession.
            if (chatStreamer.sessionFilter.accepts(event.sessionId)) {
                chatStreamer.assistantBuffer.append(event.token, chatStreamer.liveUpdates.get())
            }
        } else if (event is WsEvent.ThinkingDelta) {
            if (isCurrentSession(event.sessionId)) setBusy(true)
            if (chatStreamer.sessionFilter.accepts(event.sessionId)) {
                chatStreamer.thinkingBuffer.append(event.token, chatStreamer.liveUpdates.get())
            }
        } else if (event is WsEvent.ReasoningDelta) {
            if (isCurrentSession(event.sessionId)) setBusy(true)
            if (chatStreamer.sessionFilter.accepts(event.sessionId)) {
                chatStreamer.reasoningBuffer.append(event.token, chatStreamer.liveUpdates.get())
            }
        } else if (event is WsEvent.MessageStart) {
            if (isCurrentSession(event.sessionId)) {
                // Only the current session counts a turn, but the streamer begins a new turn for
                // any session that passes the filter.
                turnCount += 1L
                setBusy(true)
            }
            active = true
            chatStreamer.beginTurn()
        } else if (event is WsEvent.MessageComplete) {
            if (isCurrentSession(event.sessionId)) {
                setBusy(false)
                lastTurnEndedAt = System.currentTimeMillis()
                // The outbox is only touched when the ack carries a sequence and reports
                // acceptance.
                val ack = CompletionPayloads.parseAck(event.rawPayload)
                if (ack != null) {
                    val sequence = ack.sequence
                    if (sequence != null && ack.accepted) {
                        val currentSessionId = chatState.value.sessionId
                        if (currentSessionId != null) {
                            // For example, an entry with this scope, session and sequence 7 in
                            // ACCEPTED status is cancelled when sequence 7 is acked, and entries
                            // in other statuses are left.
                            val scopeKey = currentScopeKey()
                            // Outbox entries that belong to the completed turn stop sending.
                            outbox.entries()
                                    .filter { entry ->
                                        entry.scopeKey == scopeKey &&
                                                entry.sessionId == currentSessionId &&
                                                entry.sequence == sequence &&
                                                listOf(
                                                                PromptStatus.SENDING,
                                                                PromptStatus.ACCEPTED,
                                                                PromptStatus.UNKNOWN
                                                        )
                                                        .contains(entry.status)
                                    }
                                    .forEach { cancelSendingMessage(it.id) }
                        }
                    }
                }
                // finishStreaming runs only for the current session, while beginTurn below runs
                // regardless.
                finishStreaming()
            }
            chatStreamer.beginTurn()
        } else if (event is WsEvent.MessageDone) {
            if (isCurrentSession(event.sessionId)) {
                setBusy(false)
                lastTurnEndedAt = System.currentTimeMillis()
                finishStreaming()
            }
            chatStreamer.beginTurn()
        } else if (event is WsEvent.ToolStart) {
            if (isCurrentSession(event.sessionId)) setBusy(true)
            // A tool start pushes all three buffers out, whereas the earlier block flushes only
            // reasoning and assistant directly.
            chatStreamer.assistantBuffer.flush()
            chatStreamer.thinkingBuffer.flush()
            chatStreamer.reasoningBuffer.flush()
        } else if (event is WsEvent.RpcResult) {
            onRpcResult(event.result, event.id)
        } else if (event is WsEvent.RpcError) {
            onRpcError(event.id, event.error)
        } else if (event is WsEvent.SessionUpdated) {
            launchTitleUpdate()
        } else if (event is WsEvent.TranscriptResyncRequired) {
            val resync = sessionId ?: chatState.value.sessionId
            // An empty event session id counts as a match, and the restart uses the alias-resolved
            // id when one exists.
            if (resync != null && (resync == event.sessionId || event.sessionId.isEmpty())) {
                restartRequest(transcriptGeneration, SessionAliases.resolve(resync) ?: resync)
            }
        } else if (event is WsEvent.ClarifyRequest) {
            // A clarify request stops typing and resets settings to a default SettingsState, which
            // also clears pendingTurn.
            chatState.update { it.copy(isTyping = false) }
            settingsState.update { SettingsState() }
            chatStreamer.beginTurn()
        } else if (event is WsEvent.ServerRequest) {
            handleServerRequest(event)
        } else {
            when (event) {
                is WsEvent.ServerRequestCancelled -> {
                    // Unknown methods fall through silently, and each expiry handler gets an
                    // expire event built from the cancellation's session id and request id.
                    when (event.method) {
                        "clarify" -> {
                            // The clarify prompt is cleared only when its request id matches the
                            // cancelled one.
                            if (chatState.value.clarifyPrompt?.requestId == event.id) {
                                chatState.update { it.copy(clarifyPrompt = null) }
                                chatStreamer.beginTurn()
                            }
                        }
                        "sudo" -> attachmentUploader.onSudoExpired(WsEvent.SudoExpire(null, event.sessionId, event.id))
                        "secret" -> attachmentUploader.onSecretExpired(WsEvent.SecretExpire(null, event.sessionId, event.id))
                        "vault.unlock_prompt" -> attachmentUploader.onVaultUnlockExpired(WsEvent.VaultUnlockExpire(null, event.sessionId, event.id))
                        "vault.save_login" -> attachmentUploader.onVaultSaveLoginExpired(WsEvent.VaultSaveLoginExpire(null, event.sessionId, event.id))
                        "vault.code" -> attachmentUploader.onVaultCodeExpired(WsEvent.VaultCodeExpire(null, event.sessionId, event.id))
                        "approval" -> {
                            val id = event.id
                            // Strips approvalInfo only from messages whose request id matches,
                            // leaving all others unchanged.
                            toolCallTracker.chatState.update { state ->
                                state.copy(messages = state.messages.map { message: ChatMessage ->
                                    if (message.approvalInfo?.requestId == id) {
                                        message.copy(approvalInfo = null)
                                    } else {
                                        message
                                    }
                                })
                            }
                        }
                    }
                }
                is WsEvent.ApprovalRequest -> toolCallTracker.onApprovalRequest(event)
                is WsEvent.SudoRequest -> attachmentUploader.chatState.update {
                    // Each request stops typing and stores the request, session and server request
                    // ids needed to answer or expire the prompt later.
                    it.copy(isTyping = false, sudoPrompt = TurnRef(requestId = event.requestId, sessionId = event.sessionId, serverRequestId = event.serverRequestId))
                }
                is WsEvent.SudoExpire -> attachmentUploader.onSudoExpired(event)
                is WsEvent.SecretRequest -> attachmentUploader.chatState.update {
                    it.copy(isTyping = false, secretPrompt = SecretPrompt(requestId = event.requestId, sessionId = event.sessionId, envVar = event.envVar, prompt = event.prompt, serverRequestId = event.serverRequestId))
                }
                is WsEvent.SecretExpire -> attachmentUploader.onSecretExpired(event)
                is WsEvent.VaultUnlockRequest -> attachmentUploader.chatState.update {
                    it.copy(isTyping = false, vaultUnlock = VaultUnlockPrompt(requestId = event.requestId, sessionId = event.sessionId, backend = event.backend, displayName = event.displayName, serverRequestId = event.serverRequestId))
                }
                is WsEvent.VaultUnlockExpire -> attachmentUploader.onVaultUnlockExpired(event)
                is WsEvent.VaultSaveLoginRequest -> attachmentUploader.chatState.update {
                    it.copy(isTyping = false, saveLogin = LoginPrompt(requestId = event.requestId, sessionId = event.sessionId, origin = event.origin, site = event.site, serverRequestId = event.serverRequestId))
                }
                is WsEvent.VaultSaveLoginExpire -> attachmentUploader.onVaultSaveLoginExpired(event)
                is WsEvent.VaultCodeRequest -> attachmentUploader.chatState.update {
                    it.copy(isTyping = false, vaultCode = VaultCodePrompt(requestId = event.requestId, sessionId = event.sessionId, site = event.site, hint = event.hint, serverRequestId = event.serverRequestId))
                }
                is WsEvent.VaultCodeExpire -> attachmentUploader.onVaultCodeExpired(event)
                is WsEvent.ReactionEvent -> {
                    voiceClearJob?.cancel()
                    // Bumping the nonce makes the state differ even when the same emoji repeats,
                    // so a repeated reaction is still emitted.
                    chatState.update { it.copy(
                        reactionEmoji = event.kind,
                        reactionNonce = it.reactionNonce + 1L
                    ) }
                    voiceClearJob = viewModelScope.launch(block = BusyStateUpdate(this, null, 9))
                }
                else -> {}
            }
        }
    }
}
