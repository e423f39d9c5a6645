/*
 * Keeps a chat session's visible state in step with its outbox and history. It merges queued
 * outgoing messages into the message list, appends local assistant or system notes, drops
 * optimistic rows once REST history confirms them, and drives search, attachment opening, the
 * options picker and interrupt or queue flags. Most methods read and write the shared chatState
 * flow, and uiState, streamUiState and overlayUiState only expose it read-only. After reconciling
 * REST history, outbox entries are cancelled first, then the queue flags are refreshed, and only
 * then is the next queued message sent.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.AttachmentSource
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collaborators and the three state flows are injected. Several controllers hold their own
 * chatState, which this class updates through them.
 */
class SessionMessagesViewModel(
    val ioDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val messageStore: OutboxController,
    val chatState: MutableStateFlow<ChatState>,
    val streamState: MutableStateFlow<StreamState>,
    val overlayState: MutableStateFlow<OverlayState>,
    val connectionManager: ConnectionManager,
    val searchController: SearchController,
    val suggestionController: SuggestionController,
    val attachmentOpener: AttachmentOpener,
    val optionsLoader: OptionsLoader,
    val historyLoader: HistoryLoader,
    val autoRecover: AutoRecover,
) : BaseViewModel() {
    /**
     * Passed as the resume point in currentStreamContext.
     */
    var lastEventId: Long = 0L
    var lastSendTimestamp: Long = 0L
    var lastHistoryTimestamp: Long = 0L
    var historyRequested: Boolean = false
    /**
     * Together with hasSessionSnapshot, a non-null value makes isConnectedAndPending return true.
     */
    var activeRunId: String? = null
    /**
     * When non-null, refreshQueueState reports isSending and isConnectedAndPending skips the
     * pre-session check.
     */
    var deferredSend: DeferredSend? = null
    var isLoadingHistory: Boolean = false
    var hasMoreHistory: Boolean = false
    var historyPage: Int = 0
    /**
     * OR-ed with agentStartedSinceSend into canInterrupt by refreshInterruptState.
     */
    var interruptPending: Boolean = false
    var agentStartedSinceSend: Boolean = false
    var historyJob: Job? = null
    var reconnectJob: Job? = null
    /**
     * Cleared together with activeSessionIndex and pollJob by stopPolling.
     */
    var activeSessionKey: String? = null
    var activeSessionIndex: Int = 0
    var pollJob: Job? = null
    var sendJob: Job? = null

    /**
     * Read-only view. Writes always go through chatState.
     */
    val uiState: StateFlow<ChatState> = chatState.asStateFlow()

    /** Request id -> RPC method name of requests still waiting for an answer. */
    val pendingRequests = ConcurrentHashMap<String, String>()

    /** Request id -> bookkeeping record of the same requests. */
    val pendingIds = ConcurrentHashMap<String, SessionRecord>()

    val streamUiState: StateFlow<StreamState> = streamState.asStateFlow()
    val overlayUiState: StateFlow<OverlayState> = overlayState.asStateFlow()

    /**
     * Rebuilds the visible message list from the current state and the outbox, retrying
     * whenever the state changed while the merge was running.
     */
    suspend fun sendMessagesInternal(
        isActive: () -> Boolean,
        localOnly: Boolean,
        suppressSending: Boolean,
        historySource: HistorySource,
    ): Any? {
        // Each pass snapshots the state, merges off the caller's thread and commits only if the
        // snapshot is still current. Otherwise it loops with a fresh snapshot, and it returns null
        // once isActive turns false.
        while (isActive()) {
            val state = chatState.value
            // Ids of rows already shown, so outbox entries with the same id are not shown twice.
            val serverRowIds = state.messages.map { it.id }.toSet()
            val sessionId = currentScopeKey()
            // Entries for another scope or session are ignored.
            val queueEntries = messageStore.pendingMessages
                .filter { it.scopeKey == sessionId && it.sessionId == state.sessionId }

            // Built even when localOnly is set, so the merge still knows which entries are in
            // flight.
            val statusOverrides = queueEntries
                .filter { it.state in listOf(OutgoingSendStatus.SENDING, OutgoingSendStatus.ACCEPTED, OutgoingSendStatus.UNKNOWN) }
                .map { it.id }
                .toSet()
            // Example: entry "a" in SENDING that is not yet in the list becomes a USER row with
            // its content and createdAt. If "a" is already a row, or localOnly is true, no row is
            // made.
            val materialized = if (localOnly) {
                emptyList()
            } else {
                queueEntries
                    .filter { it.id !in serverRowIds && it.state in listOf(OutgoingSendStatus.SENDING, OutgoingSendStatus.ACCEPTED, OutgoingSendStatus.UNKNOWN) }
                    .map { pending ->
                        ChatMessage(
                            id = pending.id,
                            role = MessageRole.USER,
                            text = pending.content,
                            timestamp = pending.createdAt,
                            attachments = pending.attachments,
                            serverRowId = pending.serverRowId,
                        )
                    }
            }
            val materializedIds = materialized.map { it.id }.toSet()
            // The merge sees the snapshot taken above, which may already be stale when it returns.
            val combined = withContext(defaultDispatcher) {
                historySource.merge(
                    state,
                    localOnly,
                    materialized,
                    suppressSending,
                    statusOverrides,
                    materializedIds
                )
            }
            // A cancelled caller discards the merge result.
            if (!isActive()) return null

            // Only apply the merge if nothing replaced the message list in the meantime.
            var applied = false
            // The identity check on the list plus revision detects any writer that replaced
            // messages meanwhile. update may rerun its lambda under contention, and applied
            // reflects the last run.
            chatState.update { current ->
                applied = isActive() && current.messages === state.messages && current.revision == state.revision
                if (applied) {
                    current.copy(messages = combined.messages, outgoingItems = combined.outgoingItems)
                } else {
                    current
                }
            }
            // Returns the merge's value only for a committed pass.
            if (applied) return combined.value
        }
        return null
    }

    fun addLocalFeedback(feedbackText: String) {
        // Shown as an assistant row marked by the thinking value "local_feedback".
        val msg = ChatMessage(role = MessageRole.ASSISTANT, text = feedbackText, thinking = "local_feedback")
        chatState.update {
            it.copy(messages = it.messages + msg)
        }
        // The session id is read after the append, and nothing is persisted without one.
        val sid = chatState.value.sessionId
        if (sid != null) {
            viewModelScope.launch(ioDispatcher) {
                persistLocalMessage(sid, msg)
            }
        }
    }

    fun addSystemMessage(text: String, persist: Boolean) {
        val msg = ChatMessage(
            role = MessageRole.SYSTEM,
            text = text,
        )
        // The session id is read before the append. Without persist or a session the message lives
        // in memory only.
        val sid = chatState.value.sessionId
        chatState.update {
            it.copy(messages = it.messages + msg)
        }
        if (persist && sid != null) {
            viewModelScope.launch(ioDispatcher) {
                persistLocalMessage(sid, msg)
            }
        }
    }

    /** Moves the search selection one match forward (1) or backward (-1), wrapping around. */
    fun navigateSearch(direction: Int) {
        val controller = searchController
        val search = controller.state
        val matches = search.matches()
        if (matches.isEmpty()) return
        // Example with 3 matches: index 2 moving forward becomes 0, and index 0 moving back
        // becomes 2. Any other direction keeps the index but still rewrites both selection values.
        var index = search.currentIndex()
        val size = matches.size
        if (size == 0) {
            index = -1
        } else if (direction == 1) {
            index = if (index >= size - 1) 0 else index + 1
        } else if (direction == -1) {
            index = if (index <= 0) size - 1 else index - 1
        }
        search.selectedIndex.value = index
        // The message id is resolved from the controller's message list for the new index.
        search.selectedMessageId.value = SearchMatches.messageIdAt(controller.chatState.value.messages, matches, index)
    }

    fun handleAttachmentUpload(attachment: Attachment) {
        val opener = attachmentOpener
        // Throws if the provider does not return an Application.
        val appCtx: Context = (opener.appProvider.get() as Application).applicationContext

        // Local files are opened directly; if that fails they are fetched like remote ones.
        if (attachment.source == AttachmentSource.LOCAL) {
            // runCatching catches any failure from the viewer, and execution then falls through to
            // the download path.
            val opened = runCatching {
                AttachmentOpener.openWithViewer(appCtx, Uri.parse(attachment.uri), attachment.mimeType)
            }
            if (opened.isSuccess) return
        }

        val stateKey = AttachmentOpener.stateKey(attachment)
        // The pending path is set before the download job starts.
        opener.chatState.update { it.copy(pendingAttachmentPath = stateKey) }
        // Downloads go to a "gateway_files" folder under the app cache directory.
        val pendingFolder = File(appCtx.cacheDir, "gateway_files")
        opener.scope.launch(opener.dispatcher) {
            opener.downloadAndOpen(stateKey, pendingFolder, appCtx, attachment)
        }
    }

    fun openOptionsPicker() {
        val loader = optionsLoader
        val currentKey = loader.currentKey.value
        // Cached only when the loaded key matches the current key and options are non-empty. A key
        // change or an empty result shows a loading picker instead.
        val cached = loader.loadedKey == currentKey && loader.loadedOptions.isNotEmpty()
        loader.chatState.update {
            it.copy(
                isPickerVisible = true,
                pickerOptions = if (cached) loader.loadedOptions else emptyList(),
                pickerPresets = loader.presets(),
                isPickerLoading = !cached,
            )
        }
        // Options are fetched only on a cache miss.
        if (!cached) {
            loader.loadOptions()
        }
    }

    fun isConnectedAndPending(): Boolean {
        // Checks run in order: an active request or a non-connected link gives false, an existing
        // snapshot with a run gives true, and a known session or deferred send gives false.
        if (chatState.value.activeRequest != null) return false
        if (connectionManager.connectionState.value != ConnectionStatus.CONNECTED) return false

        return if (chatState.value.hasSessionSnapshot && activeRunId != null) {
            true
        } else if (chatState.value.sessionId != null || deferredSend != null) {
            false
        } else {
            // Pre-session bootstrap: allow only while a real session-create request is outstanding.
            pendingRequests.any {
                // Counts "session.create" requests whose pendingIds record exists and for which
                // isRequestPending returns false. A missing record yields null and is excluded.
                it.value == "session.create" && pendingIds[it.key]?.let { entry -> !isRequestPending(entry) } == true
            }
        }
    }

    fun stopPolling() {
        // Cancelling and clearing the key and index lets the next poll start from index 0.
        pollJob?.cancel()
        pollJob = null
        activeSessionKey = null
        activeSessionIndex = 0
    }

    /**
     * Drops optimistic copies of messages that arrived through the REST history and cancels
     * the outbox entries they stood for.
     */
    suspend fun reconcileRestHistory(relevantMessages: List<ChatMessage>, sessionId: String) {
        // REST rows are matched to local rows by restId. Rows whose id starts with "rest-" are
        // excluded.
        val attemptedIds = relevantMessages.mapNotNull { it.mostRecentUuid() }.toSet()
        val unmatchedMessages = chatState.value.messages
            .filter { it.restId in attemptedIds && !it.id.startsWith("rest-") }

        // The merge runs on the default dispatcher with the matched local rows.
        withContext(defaultDispatcher) {
            mergeRestHistory(relevantMessages, sessionId, unmatchedMessages)
        }

        // The outbox is read after the merge, for this scope and session.
        val scopeKey = currentScopeKey()
        val queueEntries = messageStore.pendingMessages
            .filter { it.scopeKey == scopeKey && it.sessionId == sessionId }
        val serverRowIds = relevantMessages.mapNotNull { it.serverRowId }.toSet()

        val replacedIds = unmatchedMessages.asSequence()
            .filter { it.role == MessageRole.USER }
            .map { it.id }
            .toSet()
        // Entries no longer SENDING whose id matches a replaced user row.
        val duplicateIds = queueEntries.asSequence()
            .filter { it.state != OutgoingSendStatus.SENDING }
            .map { it.id }
            .filter { it in replacedIds }
            .toSet()
        // Example: an entry with serverRowId 42 is delivered if any REST message carries
        // serverRowId 42.
        val deliveredIds = queueEntries.asSequence()
            .filter { it.serverRowId != null }
            .filter { it.serverRowId in serverRowIds }
            .map { it.id }
            .toSet()
        // The union is a set, so an id found by both rules is cancelled once.
        for (id in duplicateIds + deliveredIds) {
            cancelSendingMessage(id)
        }
        // Flags are refreshed after cancellation, so sendNextQueued sees the trimmed queue.
        refreshQueueState()
        sendNextQueued()
    }

    fun currentStreamContext(): StreamResumeContext? {
        val state = chatState.value
        // Returns null with no session, or unless connected, snapshotted and free of a blocking
        // overlay.
        val sessionId = state.sessionId ?: return null
        if (connectionManager.connectionState.value == ConnectionStatus.CONNECTED &&
            state.hasSessionSnapshot &&
            !overlayState.value.isBlocking()
        ) {
            return StreamResumeContext(
                sessionId,
                lastEventId,
                ClientSettings.clientId(),
                ClientSettings.deviceName(),
                ClientSettings.preferences.activeProfile.value,
            )
        }
        return null
    }

    fun handleCommandComplete(requestId: String, payload: Map<String, Any?>?) {
        // Only error completions are handled.
        if (payload?.get("status") != "error") return

        val state = chatState.value
        val result = if (payload["status"] != "error") {
            ReductionResult(state, StreamState())
        } else {
            // Missing or non-string assistant text becomes "", and partial is true only for
            // non-blank text.
            val partialText = payload["assistant"] as? String ?: ""
            val attachedPayload = LinkedHashMap<String, Any?>(payload)
            attachedPayload["partial"] = partialText.isNotBlank()
            // The reducer starts from a state with streaming, tool and awaiting flags cleared and
            // from a fresh StreamState.
            ChatEventReducer.reduce(
                state.copy(
                    isStreaming = false,
                    isToolRunning = false,
                    isAwaitingReply = false,
                    streamingMessageId = null,
                ),
                StreamState(),
                WsEvent.MessageComplete(partialText, requestId, payload = attachedPayload, thinking = ""),
                requestId,
            )
        }

        // Both flows are overwritten directly, then effects are applied and auto-recovery is
        // triggered.
        chatState.value = result.state
        streamState.value = result.streamState
        applyEffects(result.effects)
        autoRecover.trigger()
    }

    fun refreshInterruptState() {
        chatState.update {
            // True when either an interrupt is pending or the agent started since the last send.
            it.copy(canInterrupt = interruptPending || agentStartedSinceSend)
        }
    }

    fun clearSuggestions() {
        suggestionController.state.update { it.copy(commandSuggestions = emptyList()) }
    }

    fun refreshQueueState() {
        // A null session id matches entries whose session id is also null.
        val sessionId = chatState.value.sessionId
        val scopeKey = currentScopeKey()
        val queueEntries = messageStore.pendingMessages
            .filter { it.scopeKey == scopeKey && it.sessionId == sessionId }
        chatState.update {
            // pendingQueue keeps every matching entry whatever its status. isSending covers a
            // deferred send or any SENDING entry.
            val sending = deferredSend != null || queueEntries.any { entry -> entry.state == OutgoingSendStatus.SENDING }
            it.copy(isSending = sending, pendingQueue = queueEntries)
        }
    }

    fun clearThinking() {
        chatState.update { it.copy(isThinking = false) }
    }
}
