/*
 * Backs a chat screen. It holds the chat, streaming and activity state flows and the bookkeeping
 * for outbox sends, and starts coroutines that do the storage and network work. resetSession
 * increments sessionGeneration, cancels the running jobs and clears picker, event and UI state.
 * The generation it returns travels with later launches (createSession, loadSessionModels,
 * sendInterrupt and SendTarget), so each one carries the session it was started for. Sending goes
 * through sendNextQueued, which launches at most one delivery and takes the first QUEUED outbox
 * item from connectionGuard.
 */
package unnamed

import android.app.Application
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collaborators are injected. ioDispatcher runs the storage and network launches, and
 * defaultDispatcher runs only the config fetch in sendChatMessage.
 */
class SessionMessagesViewModel(
    application: Application,
    val ioDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val connectionGuard: ConnectionGuard,
    val sessionRepository: SessionRepository,
    val operationTracker: ConnectionOperationTracker,
    val settingsRepository: SettingsRepository,
    val eventLog: EventLog,
    val gatewayConnection: GatewayConnection,
    val attachmentUploader: AttachmentUploader,
    val modelPicker: ModelPickerController,
    val commandRegistry: CommandRegistry,
    val voiceController: VoiceController,
    val toolCallTracker: ToolCallTracker
) : BaseViewModel(application) {

    /**
     * Incremented only by resetSession, which returns the new value. resumeOrSendNext and
     * sendNextQueued read it directly to tag their work.
     */
    var sessionGeneration: Long = 0L
    /**
     * stopGeneration advances this counter and copies the result into activeSendRequestSeq. For
     * example, 7 becomes 8 and both fields end up holding 8.
     */
    var sendRequestSeq: Long = 0L
    var activeSendRequestSeq: Long = 0L
    var lastEventAt: Long = 0L
    var lastHistoryLoadAt: Long = 0L
    var activeSessionKey: String? = null
    var activeSessionInfo: SessionInfo? = null
    var pendingResume: Boolean = false
    var reconnectAttempts: Int = 0
    var historyLoaded: Boolean = false
    var historyLoading: Boolean = false
    var sessionConfig: SessionConfig? = null
    var sessionConfigApplied: Boolean = false
    var sessionSwitched: Boolean = false
    var sessionConfigChanged: Boolean = false
    /**
     * resetSession cancels historyJob, streamJob, pollJob and syncJob but does not null them.
     * resetActivityIndicators cancels statusJob and progressJob.
     */
    var historyJob: Job? = null
    var streamJob: Job? = null
    var pollJob: Job? = null
    var syncJob: Job? = null
    var statusJob: Job? = null
    var progressJob: Job? = null
    /**
     * resetActivityIndicators increments each counter and stores the new value in its active twin,
     * so after a reset the two fields in each pair are equal.
     */
    var statusGeneration: Long = 0L
    var activeStatusGeneration: Long = 0L
    var progressGeneration: Long = 0L
    var activeProgressGeneration: Long = 0L
    /**
     * resetSession cancels draftJob, increments draftGeneration and clears draftText together.
     */
    var draftText: String? = null
    var draftGeneration: Long = 0L
    var draftJob: Job? = null
    /**
     * sendNextQueued launches a new delivery only when this is null or no longer active.
     * resetSession cancels it and sets it to null.
     */
    var sendJob: Job? = null
    /**
     * While true, sendNextQueued returns without sending anything.
     */
    var sendPaused: Boolean = false
    var sendStartedAt: Long = 0L
    var lastSyncAt: Long = 0L

    /**
     * Every change goes through ChatUiState.copyWith with a long positional argument list. A slot
     * only changes when a call puts a value other than null or false there, as the calls in this
     * class show with messages, sessionId and labels.
     */
    val uiState = MutableStateFlow(ChatUiState())
    val streamingState = MutableStateFlow(StreamingState())
    /**
     * These concurrent maps are touched from the main thread and from IO coroutines.
     * handleRequestTimeout reads messageIdsByRequestId and pendingRequestsById, and
     * discardOutboxMessage removes entries from retryCounts.
     */
    val requestTimestamps = ConcurrentHashMap<String, Any>()
    val messageIdsByRequestId = ConcurrentHashMap<String, String>()
    val retryCounts = ConcurrentHashMap<String, Any>()
    val pendingRequestsById = ConcurrentHashMap<String, PendingRequest>()
    /**
     * sendNextQueued skips the next queued item while its id is in this set.
     */
    val inFlightMessageIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * pendingLock guards only pendingActions. enqueue holds it just for the add.
     */
    val pendingLock = Any()
    val pendingActions = ArrayList<PendingAction>()
    /**
     * A value of -1 means no event sequence has been seen. Both resetSession and stopGeneration
     * set these back to -1.
     */
    var firstEventSeq: Long = -1L
    var lastEventSeq: Long = -1L
    val activityState = MutableStateFlow(ActivityIndicatorState())

    // Loads the session config and its history; applies the config only if the caller still wants it.
    suspend fun sendChatMessage(text: String, tag: Long, syncDelay: () -> Boolean): Boolean {
        // The config is captured before the suspension, so a change made to sessionConfig while
        // the fetch runs shows up in the == comparison below.
        val config = sessionConfig
        val result = withContext(defaultDispatcher) { fetchSessionConfig(text, config) }
        // The caller's callback and the unchanged-config test are combined into one check. It runs
        // before and after the history load, because that load suspends too.
        val isCurrent = { syncDelay() && sessionConfig == config }
        if (!isCurrent()) {
            return false
        }
        // A null result from the history load ends the call with false, and nothing is applied.
        val history = loadHistoryIfCurrent(isCurrent, { messages -> applySessionHistory(result, messages) })
        if (history == null) {
            return false
        }
        if (!isCurrent()) {
            return false
        }
        // Config fields change only after both currency checks have passed, so a call that has
        // gone stale leaves the session untouched.
        sessionConfig = result.config
        sessionConfigApplied = result.applied
        sessionSwitched = true
        onSessionConfigApplied()
        return true
    }

    /**
     * Delivery runs on Dispatchers.Main.immediate. A caller already on the main thread runs
     * performDelivery without a redispatch, while IO callers switch there and suspend until it
     * returns.
     */
    suspend fun deliverOutboxMessage(
        target: SendTarget,
        message: OutboxMessage,
        previous: OutboxMessage?,
        force: Boolean,
        isCurrent: () -> Boolean
    ): Any? = withContext(Dispatchers.Main.immediate) {
        performDelivery(target, message, previous, force, isCurrent)
    }

    fun refreshSessions() {
        // The state flag is set before the loads start, so the UI reflects the refresh at once.
        uiState.update {
            ChatUiState.copyWith(
                it, null, null, null, null, null, false, false, false, null, null, false, true, false,
                false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false,
                0, false, false, false, false, false, null, null, false, false, null, null, false, null, null, null,
                null, null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null,
                0L, null, null, null, null, null, false, null, false, null, -270337, -1, 8191
            )
        }
        // Sessions load on ioDispatcher. Models load on viewModelScope's default dispatcher, which
        // is the main thread.
        viewModelScope.launch(ioDispatcher) { loadSessions() }
        viewModelScope.launch { loadModels() }
    }

    fun reconnect(showLoading: Boolean) {
        // If reading the preferences throws, ticketAuth is null and is treated as non-ticket auth,
        // so a token is then required.
        val ticketAuth = runCatching { AppSettings.prefs().current().authMode == "ticket" }.getOrNull()
        if (ticketAuth != true) {
            val token = AppSettings.authToken()
            // With no usable token, reconnect returns silently and leaves the state unchanged.
            if (token == null || token.isBlank()) {
                return
            }
        }
        val status = gatewayConnection.connectionStatus.value
        // While the connection is CONNECTING, RECONNECTING or AUTH_EXPIRED, nothing is started,
        // which avoids a second sync on top of one that is already running.
        if (status != ConnectionStatus.CONNECTING && status != ConnectionStatus.RECONNECTING && status != ConnectionStatus.AUTH_EXPIRED) {
            if (showLoading) {
                uiState.update {
                    ChatUiState.copyWith(
                        it, null, null, null, null, null, false, false, false, null, null, false, true,
                        false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, false, false, 0, false, false, false, false, false, null, null, false, false, null, null,
                        false, null, null, null, null, null, null, false, false, null, null, null, null, null, false,
                        null, null, null, null, null, null, 0L, null, null, null, null, null, false, null, false, null,
                        -8193, -1, 8191
                    )
                }
            }
            viewModelScope.launch(ioDispatcher) { syncSessions() }
            // Model refresh is skipped in local-only mode, but the session sync still runs.
            if (!isLocalOnly()) {
                viewModelScope.launch { refreshModels() }
            }
        }
    }

    fun resumeOrSendNext() {
        // Without a session id there is nothing to resume or send.
        val sessionId = uiState.value.sessionId ?: return
        val items = connectionGuard.snapshot()
        for (item in items) {
            // The first outbox item for this profile and session whose status is SENDING, ACCEPTED
            // or UNKNOWN decides the outcome. With pendingResume set, the stream is resumed;
            // otherwise run status is watched. Only when no such item exists does a queued send
            // start.
            if (item.profileKey == currentProfileKey() && item.sessionId == sessionId
                && listOf(PromptStatus.SENDING, PromptStatus.ACCEPTED, PromptStatus.UNKNOWN).contains(item.status)) {
                if (pendingResume) {
                    resumeStream()
                    return
                }
                watchRunStatus(sessionGeneration, sessionId)
                return
            }
        }
        sendNextQueued()
    }

    fun startNewSession(showLoading: Boolean) {
        // pendingResume is cleared before the reset so that a later resumeOrSendNext does not
        // resume the stream of the discarded session.
        pendingResume = false
        // The generation from the reset is passed to createSession and loadSessionModels, tying
        // both to this new session. showLoading goes into resetSession's clearHistory slot.
        val generation = resetSession(null, "AITURK", showLoading)
        viewModelScope.launch(ioDispatcher) { createSession(generation) }
        if (showLoading && !isLocalOnly()) {
            viewModelScope.launch { loadSessionModels(generation) }
        }
    }

    fun applyDisplaySettings() {
        uiState.update {
            // The preferences are read inside the update lambda. If MutableStateFlow.update
            // retries after a concurrent change, the display settings are read again.
            val showToolCalls = AppSettings.prefs().current().showToolCalls
            ChatUiState.copyWith(
                it, null, null, null, null, null, false, false, false, AppSettings.prefs().current().chatDensity, null, false, false, false,
                false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, showToolCalls,
                AppSettings.prefs().current().fontSizeStep, AppSettings.prefs().current().showReasoning,
                AppSettings.prefs().current().showTokenUsage, AppSettings.prefs().current().compactMode,
                AppSettings.prefs().current().autoScroll, AppSettings.prefs().current().hapticFeedback, null, null, false,
                false, null, null, false, null, null, null, null, null, null, false, false, null, null, null, null,
                null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                null, -257, -255, 8191
            )
        }
        // Publishing happens after the update, so the published state already holds the new
        // display settings.
        publishSessionState()
    }

    fun deleteAttachmentFile(filename: String) {
        // Deletes filesDir/chat-send/<filename>, whether it is a file or a directory tree. The
        // Boolean result is not checked.
        File(context.filesDir, "chat-send/$filename").deleteRecursively()
    }

    fun discardOutboxMessage(messageId: String) {
        // The retry count and the outbox entry are dropped first, and the file deletion runs on
        // IO. The file is named by the message id.
        retryCounts.remove(messageId)
        connectionGuard.remove(messageId)
        viewModelScope.launch(ioDispatcher) { deleteAttachmentFile(messageId) }
        publishSessionState()
    }

    fun closeModelPicker() {
        val picker = modelPicker
        // The selection is captured before the picker fields are cleared, because the label below
        // needs it.
        val selected = picker.selectedOption
        picker.selectedOption = null
        picker.selectedProvider = null
        picker.pendingReasoning = null
        // The label prefers pendingModelId, then the id of the captured selection, and otherwise
        // keeps the current modelLabel. For example, with pendingModelId null and a selected id of
        // "m1", the label becomes "m1".
        val label = picker.pendingModelId ?: selected?.id
        picker.uiState.update { state ->
            ChatUiState.copyWith(
                state, null, null, null, null, null, false, false, false, null, null, false, false, false, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, 0,
                false, false, false, false, false, null, null, false, false, null, null, false, null,
                label ?: state.modelLabel, null, null, null, null, false, false, null, null, null, null, null, false, null,
                null, null, null, null, null, 0L, null, null, null, null, null, false, null, false, null, -1, -33652737,
                8191
            )
        }
        // The selection is persisted after the state update, and then both search fields are
        // emptied.
        picker.persistSelection()
        picker.providerSearch.clear()
        picker.modelSearch.clear()
    }

    // Removes a message that exists only locally (no server id yet).
    fun removeMessage(messageId: String) {
        val state = uiState
        // Only a message with a matching id and no server id is eligible. Otherwise the call
        // returns and the list is unchanged.
        val message = state.value.messages.firstOrNull { it.id == messageId && serverIdOf(it) == null } ?: return
        state.update {
            ChatUiState.copyWith(
                it, it.messages.filter { m -> m.id != message.id }, null, null, null, null, false, false, false, null, null, false, false, false, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, 0,
                false, false, false, false, false, null, null, false, false, null, null, false, null, null, null, null,
                null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null, 0L,
                null, null, null, null, null, false, null, false, null, -2, -1, 8191
            )
        }
        // The local copy is deleted on IO using the message captured before the state update.
        viewModelScope.launch(ioDispatcher) { deleteLocalMessage(message) }
    }

    fun resetSession(sessionId: String?, lastEventId: String, clearHistory: Boolean): Long {
        // The generation is incremented first, so any value captured earlier no longer matches
        // sessionGeneration for the rest of the reset.
        val generation = ++sessionGeneration
        sendJob?.cancel()
        sendJob = null
        operationTracker.reset()
        setStreaming(false)
        sendStartedAt = 0L
        cancelStreamWatchdog()
        draftJob?.cancel()
        draftJob = null
        draftGeneration += 1L
        draftText = null
        val picker = modelPicker
        picker.providers.clear()
        picker.models.clear()
        picker.selectedOption = null
        picker.selectedProvider = null
        picker.pendingModelId = null
        picker.pendingReasoning = null
        // loadGeneration is incremented alongside the job cancel, so a model load that is already
        // running carries an older generation than the picker.
        picker.loadGeneration += 1L
        picker.loadJob?.cancel()
        picker.loadJob = null
        picker.lastProviderId = null
        picker.lastModelId = null
        picker.lastError = null
        picker.uiState.update {
            ChatUiState.copyWith(
                it, null, null, null, null, null, false, false, false, null, null, false, false, false,
                false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false,
                0, false, false, false, false, false, null, null, false, false, null, null, false, null, null, null,
                null, null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null,
                0L, null, null, null, null, null, false, null, false, null, -1, -1572865, 8191
            )
        }
        // Event sequence tracking restarts at -1 for the next session.
        firstEventSeq = -1L
        lastEventSeq = -1L
        activeSessionKey = null
        activeSessionInfo = null
        StreamEventBuffer.clear()
        historyJob?.cancel()
        streamJob?.cancel()
        pollJob?.cancel()
        syncJob?.cancel()
        // Status and progress indicators are reset with their own generation bump, separately from
        // the main jobs above.
        resetActivityIndicators()
        lastHistoryLoadAt = 0L
        sessionConfig = null
        sessionConfigApplied = false
        sessionSwitched = false
        sessionConfigChanged = false
        reconnectAttempts = 0
        historyLoaded = false
        historyLoading = false
        toolCallTracker.reset()
        // Streaming state is replaced with a fresh instance before the UI copy empties the
        // messages and sets the new sessionId and lastEventId.
        streamingState.value = StreamingState()
        uiState.update {
            ChatUiState.copyWith(
                it, emptyList<ChatMessage>(), sessionId, null, lastEventId, null, false, false, false, null, null, false, clearHistory, false, false, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, false, false, 0, false, false,
                false, false, false, null, null, false, false, null, null, false, null, null, null, null, null, null,
                false, false, null, null, null, null, null, false, null, null, null, emptyList<Any>(), null, null, 0L, null, emptyList<Any>(), null,
                null, emptyList<Any>(), false, null, false, null, 1906381652, 1073756159, 216
            )
        }
        // The state is published once, after every field has been reset.
        publishSessionState()
        return generation
    }

    /**
     * Message, tool and status events each get their own coroutine on ioDispatcher, so the loop
     * returns without waiting for them. A resync reloads history directly, and a refresh launches
     * on the main scope.
     */
    fun handleGatewayEvents(events: List<GatewayEvent>) {
        for (event in events) {
            when (event) {
                is GatewayMessageEvent -> viewModelScope.launch(ioDispatcher) { applyMessageEvent(event) }
                is GatewayResyncEvent -> reloadHistory()
                is GatewayRefreshEvent -> viewModelScope.launch { refreshSessionList() }
                is GatewayToolEvent -> viewModelScope.launch(ioDispatcher) { applyToolEvent(event) }
                is GatewayStatusEvent -> viewModelScope.launch(ioDispatcher) { applyStatusEvent(event) }
            }
        }
    }

    fun resetActivityIndicators() {
        statusJob?.cancel()
        progressJob?.cancel()
        // For example, with statusGeneration at 3 the call leaves both statusGeneration and
        // activeStatusGeneration at 4.
        activeStatusGeneration = ++statusGeneration
        activeProgressGeneration = ++progressGeneration
        activityState.value = ActivityIndicatorState()
    }

    fun handleSlashCommand(text: String) {
        val sessionKey = activeSessionKey
        // Slash commands need an active session key. Without one, only a system message is shown.
        if (sessionKey == null) {
            showSystemMessage("No active session. Use `/new` to create one.")
            return
        }
        // The text is split on the first space only. For example, "/Model gpt x" gives command
        // "model" and argument "gpt x", while "/new" gives argument "". Locale.ROOT keeps the
        // lowercasing the same on every device locale, and removePrefix strips one leading slash.
        val parts = text.split(" ", limit = 2)
        val command = parts[0].lowercase(Locale.ROOT).removePrefix("/")
        val argument = if (1 < parts.size) parts[1] else ""
        viewModelScope.launch(ioDispatcher) { runSlashCommand(sessionKey, text, command, argument) }
    }

    fun stopGeneration(generation: Long, sessionId: String) {
        // Event sequence tracking is cleared before the interrupt, just as resetSession clears it.
        firstEventSeq = -1L
        lastEventSeq = -1L
        uiState.update {
            ChatUiState.copyWith(
                it, null, null, null, null, null, false, false, false, null, null, false, false, false,
                false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false,
                0, false, false, false, false, false, null, null, false, false, null, null, false, null, null, null,
                null, null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null,
                0L, null, null, null, null, null, false, null, false, null, -1, -1, 7679
            )
        }
        val requestSeq = sendRequestSeq + 1L
        sendRequestSeq = requestSeq
        activeSendRequestSeq = requestSeq
        val tracker = operationTracker
        // Snapshot the running operation under the tracker's lock.
        val operationRef = synchronized(tracker) {
            val counter = tracker.operationCounter
            val snapshot: ConnectionOperationSnapshot? = tracker.state.value.snapshot
            val opId = snapshot?.opId
            val seq = tracker.state.value.snapshot?.seq
            val ref = OperationRef()
            ref.counter = counter
            ref.opId = opId
            ref.seq = seq
            ref
        }
        val clientId = AppSettings.clientId.value
        // A blank or missing client id is sent as null rather than as an empty string.
        val requestClientId = if (clientId != null && !clientId.isBlank()) clientId else null
        val request = InterruptRequest(sessionId, requestClientId)
        // The interrupt is sent on IO with the generation, the new request sequence and the
        // operation snapshot. Watching run status starts immediately and does not wait for the
        // interrupt.
        viewModelScope.launch(ioDispatcher) { sendInterrupt(request, generation, requestSeq, sessionId, operationRef) }
        watchRunStatus(generation, sessionId)
    }

    // Starts sending the oldest queued outbox message of the current session, if nothing is in flight.
    fun sendNextQueued() {
        // The monitor on this view model makes the checks and the sendJob assignment atomic, so
        // two callers cannot both launch a delivery. An early return inside the block releases the
        // lock.
        synchronized(this) {
            val sessionId = uiState.value.sessionId ?: return
            val sessionKey = activeSessionKey ?: return
            val profileKey = currentProfileKey()
            if (!sendPaused && uiState.value.canSendQueued) {
                // Queued sends wait until the gateway is CONNECTED. resumeOrSendNext triggers this
                // method again later.
                if (gatewayConnection.connectionStatus.value == ConnectionStatus.CONNECTED) {
                    val job = sendJob
                    if (job != null && job.isActive) {
                        return
                    }
                    if (hasActiveRun(profileKey, sessionId)) {
                        return
                    }
                    val items = connectionGuard.snapshot().filter { it.profileKey == profileKey && it.sessionId == sessionId }
                    // Any item already SENDING in this session blocks the queue, which keeps at
                    // most one message sending per session.
                    if (items.any { it.status == PromptStatus.SENDING }) {
                        return
                    }
                    // "Next" means the first QUEUED item in connectionGuard's snapshot order.
                    val next = items.firstOrNull { it.status == PromptStatus.QUEUED } ?: return
                    if (inFlightMessageIds.contains(next.id)) {
                        return
                    }
                    // The target captures the current generation, profile, session id and session
                    // key at launch time.
                    val target = SendTarget(sessionGeneration, profileKey, sessionId, sessionKey)
                    sendJob = viewModelScope.launch(ioDispatcher) { deliverQueuedMessage(next, target) }
                    return
                }
            }
            return
        }
    }

    fun uploadAttachment(attachment: Attachment, contentUri: Uri) {
        val uploader = attachmentUploader
        val state = uploader.uiState
        // Only one upload runs at a time. A second call returns while uploadingAttachment is set.
        if (state.value.uploadingAttachment != null) {
            return
        }
        val name = AttachmentUploader.displayName(attachment)
        val outputDir = File(uploader.applicationProvider.get().applicationContext.cacheDir, "gateway_files")
        // The display name is stored in state before the launch, so a repeated tap is rejected
        // even before the upload starts.
        state.update {
            ChatUiState.copyWith(
                it, null, null, null, null, null, false, false, false, null, null, false, false, false, false,
                null, null, null, null, null, null, name, null, null, null, null, null, null, null, false, false, 0,
                false, false, false, false, false, null, null, false, false, null, null, false, null, null, null, null,
                null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null, 0L,
                null, null, null, null, null, false, null, false, null, -8388609, -1, 8191
            )
        }
        // The upload runs in the uploader's own scope and ioContext, not in viewModelScope,
        // writing to cacheDir/gateway_files.
        uploader.scope.launch(uploader.ioContext) { uploader.upload(name, outputDir, attachment, contentUri) }
    }

    fun enqueue(action: PendingAction) {
        synchronized(pendingLock) {
            pendingActions.add(action)
        }
        // Draining runs outside the lock, so the drain can take pendingLock itself.
        drainPendingActions()
    }

    // Moves the finished streaming message into the message list and persists it.
    fun commitStreamingMessage() {
        val streaming = streamingState.value.message
        // A streaming message whose content and reasoning are both blank is not committed, and
        // streamingState is not cleared here in either case.
        if (streaming != null && (!streaming.content.isBlank() || !streaming.reasoningText.isBlank())) {
            // The timestamp is set at commit time, not when streaming began.
            val message = streaming.copy(isStreaming = false, timestamp = System.currentTimeMillis())
            uiState.update {
                ChatUiState.copyWith(
                    it, normalizeMessages(it.messages + message), null, null, null, null, false, false, false,
                    null, null, false, false, false, false, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, false, false, 0, false, false, false, false, false, null, null, false,
                    false, null, null, false, null, null, null, null, null, null, false, false, null, null, null, null,
                    null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false, null,
                    false, null, -2, -1, 8191
                )
            }
            // The session id is read after the update. When it is null, the message stays in the
            // UI but is not saved.
            val sessionId = uiState.value.sessionId
            if (sessionId != null) {
                viewModelScope.launch(ioDispatcher) { saveMessage(message, sessionId) }
            }
        }
    }

    // A request that got no answer leaves its message in an unknown state and drops the local copy.
    fun handleRequestTimeout(requestId: String) {
        // The message id comes from messageIdsByRequestId first, then from pendingRequestsById. An
        // unknown request id ends the call.
        val messageId = messageIdsByRequestId[requestId]
            ?: pendingRequestsById[requestId]?.messageId
            ?: return
        // Only an outbox item still in SENDING is changed. ACCEPTED or already UNKNOWN items are
        // left as they are.
        if (connectionGuard.snapshot().any { it.id == messageId && it.status == PromptStatus.SENDING }) {
            updateOutboxStatus(messageId, PromptStatus.UNKNOWN)
            // removeMessage drops the message only while it has no server id, so a message the
            // server already stored stays in the list.
            removeMessage(messageId)
        }
    }
}
