/*
 * Keeps a chat session's UI and composer state in step with what the server reports. Failed resume
 * calls become bounded retries, a missing-session state or a cached-messages notice. Older history
 * is paged through background tasks, and each JSON-RPC error is routed back to the request that
 * caused it. Requests are tracked in concurrent maps keyed by request id; handleRpcError removes
 * the entries for an id before acting, so a repeated response for that id finds nothing. Every
 * state change is a read, copyWith and compareAndSet loop, so a concurrent writer makes the loop
 * retry on fresh state instead of being overwritten.
 */
package unnamed

import com.m57.hermescontrol.data.ws.JsonRpcError
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

// Session message view model: restores and pages session history, reacts to RPC errors,
// and queues interrupts.
class SessionMessagesViewModel(
    val backgroundDispatcher: BackgroundDispatcher,
    val promptQueue: PromptQueue,
    val settings: SettingsStore,
    val rpcClient: RpcClient,
    val notifications: Notifications,
    val draftStore: DraftStore,
    val speechInput: SpeechInput,
    val configController: ConfigController,
    val voicePlayer: VoicePlayer,
    val composerFocus: ComposerFocus,
) : BaseViewModel() {
    /**
     * Current owner stamp. It is captured into older-page loads, and the branch fallback in
     * handleRpcError runs only while a branch's recorded stamp still equals it.
     */
    var ownerStamp: Long = 0L
    /**
     * Upper bound on promptSequences values for accepted prompts handed to an older-page load.
     */
    var historyCutoffSequence: Long = 0L
    /**
     * Copied into each OwnerCheck together with ownerStamp when an older-page load starts.
     */
    var loadGeneration: Long = 0L
    /**
     * Set while a session creation is outstanding. A session.create error takes it, clears it, and
     * restores its attachments and draft text into the state.
     */
    var pendingCreate: PendingCreate? = null
    /**
     * While false, loadOlderMessages returns without doing anything.
     */
    var historyEnabled: Boolean = false
    /**
     * Set once a not-found resume error arrives while the session shows no messages. Later
     * not-found errors for that session then skip the whole not-found branch.
     */
    var sessionMissing: Boolean = false
    var needsFreshSession: Boolean = false
    /**
     * Page requested when no loaded message yields a page number.
     */
    var nextHistoryPage: Int = 0
    /**
     * When true, the next older-page load asks for page 0 and skips scanning message ids.
     */
    var restartHistory: Boolean = false
    /**
     * Set before LoadOlderTask launches, so a second call made meanwhile returns early.
     */
    var loadingOlder: Boolean = false
    var sessionInfo: SessionInfo? = null
    var initialLoadJob: LaunchedJob? = null
    var refreshJob: LaunchedJob? = null
    var olderLoadJob: LaunchedJob? = null
    /**
     * Session the retry count belongs to. A resume error for a different session resets the count
     * to zero.
     */
    var retrySessionId: String? = null
    var resumeRetryCount: Int = 0
    var resumeRetryJob: LaunchedJob? = null
    var watchJob: LaunchedJob? = null
    /**
     * Read by handleRpcError; the composer reset after a failed prompt.submit happens only while
     * this is false.
     */
    var streaming: Boolean = false
    /**
     * Upper bound on createdAt for accepted prompts handed to an older-page load.
     */
    var historyCutoffTime: Long = 0L
    var lastSyncTime: Long = 0L
    /**
     * Both holders are only changed through compareAndSet loops that rebuild the value from the
     * latest read.
     */
    val uiState: StateStore = StateStore(ChatUiState())
    val composerState: StateStore = StateStore(ComposerState())
    /**
     * Request id to method name. An error whose id has no entry here is ignored entirely.
     */
    val pendingMethods: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()
    /**
     * Records and branch details share the request id keys of pendingMethods and are removed along
     * with them.
     */
    val pendingRecords: ConcurrentHashMap<String, SessionRecord> = ConcurrentHashMap<String, SessionRecord>()
    val pendingBranches: ConcurrentHashMap<String, PendingBranch> = ConcurrentHashMap<String, PendingBranch>()
    /**
     * Request id to the local prompt id it carries, used to fail or requeue that prompt on error.
     */
    val localPromptIds: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()
    /**
     * Prompt id to sequence. Accepted prompts without an entry are never passed to an older-page
     * load.
     */
    val promptSequences: ConcurrentHashMap<String, Long> = ConcurrentHashMap<String, Long>()
    /**
     * Request id to interrupt details, filled by queueInterrupt and drained by handleRpcError.
     */
    val pendingInterrupts: ConcurrentHashMap<String, PendingPrompt> = ConcurrentHashMap<String, PendingPrompt>()
    /**
     * Set to -1 when a session.resume error arrives whose owner stamp equals the value held here.
     */
    var resumeStamp: Long = 0L

    /**
     * Acts only when matchesOwner accepts the stamp and session pair. Transient errors get up to
     * four delayed retries and are then shown as the raw message. Errors whose message contains
     * "session not found" or "404" (case-insensitive) instead mark the session missing when
     * nothing is shown, or keep the cached messages with a notice.
     */
    fun handleResumeError(sessionId: String, message: String, stamp: Long) {
        if (matchesOwner(stamp, sessionId)) {
            // This first update is applied before any branch is chosen, whatever the error turns
            // out to be.
            val state = uiState
            var value: Any?
            do {
                value = state.value
            } while (!state.compareAndSet(value,
                    ChatUiState.copyWith(value as ChatUiState, null, null, null, null, null, false, false, false, null, null, false, false,
                    false, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    false, false, 0, false, false, false, false, false, null, null, false, false, null, null, false,
                    null, null, null, null, null, null, false, false, null, null, null, null, null, false, null, null,
                    null, null, null, null, 0L, null, null, null, null, null, false, null, false, null, -262145, -1,
                    7679)))
            if (retrySessionId != sessionId) {
                retrySessionId = sessionId
                resumeRetryCount = 0
            }
            // Not-found detection depends only on the message text, not on an error code.
            if (!message.contains("session not found", true) && !message.contains("404", true)) {
                if (resumeRetryCount < 4) {
                    if (retrySessionId == sessionId) {
                        val job = resumeRetryJob
                        // A retry already waiting for this session absorbs the new error without
                        // using up another attempt.
                        if (job != null && job.isActive()) {
                            return
                        }
                    }
                    // Retries back off exponentially, capped at 8 seconds.
                    val delay = Math.min(8000L, (1L shl resumeRetryCount) * 1000L)
                    resumeRetryCount++
                    var retryValue: Any?
                    do {
                        retryValue = state.value
                    } while (!state.compareAndSet(retryValue,
                            ChatUiState.copyWith(retryValue as ChatUiState, null, null, null, null, null, false, false, false, null, null, false,
                            false, false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, false, false, 0, false, false, false, false, false, null, null, false, false,
                            null, null, false, null, null, null, null, null, null, false, false, null, null, null, null,
                            null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false,
                            null, true, null, -270337, -1, 5119)))
                    // The previous retry job is cancelled before it is replaced, so at most one
                    // delayed retry is pending. Returning skips the failure update.
                    resumeRetryJob?.cancel(null)
                    resumeRetryJob = CoroutineBuilders.launch(CoroutineBuilders.viewModelScope(this), null,
                        ResumeRetryTask(delay, this, sessionId, stamp, null), 3)
                    return
                }
                // Reached once four retries are spent. The copy is built inside the loop, so each
                // retry of compareAndSet starts from a fresh read, and the raw error message is
                // stored.
                var failedValue: Any?
                var failed: ChatUiState
                do {
                    failedValue = state.value
                    failed = ChatUiState.copyWith(failedValue as ChatUiState, null, null, null, null, null, false, false, false, null, null, false,
                            false, false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, false, false, 0, false, false, false, false, false, null, null, false, false,
                            null, null, false, null, null, null, null, null, null, false, false, null, null, null, null,
                            null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false,
                            message, false, null, -270337, -1, 5119)
                } while (!state.compareAndSet(failedValue, failed))
            } else if ((state.value as ChatUiState).sessionId == sessionId && !sessionMissing) {
                // This applies only when the not-found session is still the one on screen and has
                // not already been flagged.
                if ((state.value as ChatUiState).messages.isEmpty()) {
                    // With no messages there is nothing to keep: syncing stops, and the stored
                    // last session id is cleared if it names this session.
                    sessionMissing = true
                    cancelSyncJob()
                    if (SessionPrefs.lastSessionId() == sessionId) {
                        SessionPrefs.setLastSessionId(null)
                    }
                    var clearedValue: Any?
                    do {
                        clearedValue = state.value
                    } while (!state.compareAndSet(clearedValue,
                            ChatUiState.copyWith(clearedValue as ChatUiState, null, null, null, null, null, false, false, false, null, null, false,
                            false, false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, null, false, false, 0, false, false, false, false, false, null, null, false, false,
                            null, null, false, null, null, null, null, null, null, false, false, null, null, null, null,
                            null, false, null, null, null, null, null, null, 0L, null, null, null, null, null, false,
                            null, false, null, -8193, -1, 5119)))
                    // The view model then asks for a fresh session, and fetching is switched off
                    // before returning.
                    needsFreshSession = true
                    setFetching(false)
                    return
                }
                // With messages on screen, syncing still stops, but the messages are kept and the
                // notice says they come from the cache.
                cancelSyncJob()
                var cachedValue: Any?
                do {
                    cachedValue = state.value
                } while (!state.compareAndSet(cachedValue,
                        ChatUiState.copyWith(cachedValue as ChatUiState, null, null, null, null, null, false, false, false, null, null, false, false,
                        false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, false, false, 0, false, false, false, false, false, null, null, false, false, null, null,
                        false, null, null, null, null, null, null, false, false, null, null, null, null, null, false,
                        null, null, null, null, null, null, 0L, null, null, null, null, null, false,
                        "Session not found on server (displaying cached messages)", false, null, -8193, -1, 5119)))
            }
        }
    }

    /**
     * Starts at most one older-history load. It needs history enabled, a current session, no
     * running initial load, no loading, older-loading or streaming flag, and no active composer
     * request.
     */
    fun loadOlderMessages() {
        if (historyEnabled) {
            val state = uiState.value as ChatUiState
            val sessionId = state.sessionId
            if (sessionId != null && !loadingOlder) {
                val job = initialLoadJob
                if ((job == null || !job.isActive()) && !state.isLoading && !state.isLoadingOlder && !state.isStreaming &&
                    (composerState.value as ComposerState).activeRequest == null
                ) {
                    // Stamp, generation, restart flag and both cutoffs are read now, so the task
                    // works with the values from launch time even if the fields change later.
                    val stamp = ownerStamp
                    val generation = loadGeneration
                    val ownerCheck = OwnerCheck(this, sessionId, stamp, generation, 0)
                    val restart = restartHistory
                    val cutoffTime = historyCutoffTime
                    val cutoffSequence = historyCutoffSequence
                    // Accepted prompts pass on only when they belong to the current scope and
                    // session, were created at or before the cutoff time, and have a recorded
                    // sequence at or below the cutoff sequence.
                    val accepted = ArrayList<Any?>()
                    for (item in promptQueue.snapshot() as Iterable<*>) {
                        val prompt = item as QueuedPrompt
                        if (prompt.scopeKey == currentScopeKey() && prompt.sessionId == sessionId &&
                            prompt.status == PromptStatus.ACCEPTED && prompt.createdAt <= cutoffTime
                        ) {
                            val sequence = promptSequences[prompt.id]
                            if (sequence != null && sequence <= cutoffSequence) {
                                accepted.add(item)
                            }
                        }
                    }
                    val page: Int
                    if (restart) {
                        // A restart always starts from the first page, ignoring what is already
                        // loaded.
                        page = 0
                    } else {
                        // History pages are numbered in the ids of messages loaded over REST.
                        val indices = ArrayList<Int>()
                        for (message in state.messages as Iterable<ChatMessage>) {
                            // The server id is used when present, otherwise the local id.
                            var id = ChatMessageIds.serverId(message)
                            if (id == null) {
                                id = message.id
                            }
                            var index: String? = dv5.H0("rest-$sessionId-", id)
                            // A result equal to the id itself counts as no page number; any other
                            // result counts only if it parses as an Int.
                            if (index == id) {
                                index = null
                            }
                            val number: Int?
                            if (index != null) {
                                number = index.toIntOrNull()
                            } else {
                                number = null
                            }
                            if (number != null) {
                                indices.add(number)
                            }
                        }
                        // The page requested is the returned value plus one, or nextHistoryPage
                        // when ss0.J0 returns null.
                        val last = ss0.J0(indices) as Int?
                        page = if (last != null) last + 1 else nextHistoryPage
                    }
                    loadingOlder = true
                    // The task receives the page, the restart flag, the owner check, the cutoff
                    // sequence and the accepted prompts gathered above.
                    olderLoadJob = CoroutineBuilders.launch(CoroutineBuilders.viewModelScope(this), null,
                        LoadOlderTask(this, sessionId, page, restart, ownerCheck, cutoffSequence, accepted, null), 3)
                }
            }
        }
    }

    /**
     * The method, record and branch for the id are removed first. A prompt whose record is still
     * pending (isRequestPending) is only marked UNKNOWN. Otherwise, after the message-level
     * handling, a session.resume error is handed to handleResumeError, and any other method ends
     * with a generic error update unless the branch fallback returns first.
     */
    fun handleRpcError(requestId: String, error: JsonRpcError?) {
        var rpcError = error
        val interrupts = pendingInterrupts
        val localIds = localPromptIds
        val state = uiState
        val method = pendingMethods.remove(requestId)
        if (method != null) {
            val record = pendingRecords.remove(requestId)
            val branch = pendingBranches.remove(requestId)
            // In this case messages stay in place, the state is not touched, and nothing
            // method-specific runs.
            if (record != null && isRequestPending(record)) {
                val localId = localIds.remove(requestId)
                if (localId != null) {
                    failRequest(localId, PromptStatus.UNKNOWN)
                }
                val interrupt = interrupts.remove(requestId)
                if (interrupt != null) {
                    failRequest(interrupt.promptId, PromptStatus.UNKNOWN)
                    return
                }
            } else {
                // Error text comes from the map's "message" entry when that is a String, otherwise
                // from toString. For example, a message entry "busy" gives "busy", and a map
                // without a String message gives the map's own text.
                val isMap = (error as Any?) is Map<*, *>
                var errorText: String?
                if (isMap) {
                    val text = ((error as Any) as Map<*, *>)["message"]
                    if (text is String) {
                        errorText = text
                    } else {
                        errorText = null
                    }
                    if (errorText == null) {
                        errorText = error.toString()
                    }
                } else {
                    errorText = error.toString()
                }
                val localId = localIds.remove(requestId)
                if (localId != null) {
                    val knownError: JsonRpcError?
                    if (error != null) {
                        knownError = rpcError
                    } else {
                        knownError = null
                    }
                    val code: Int?
                    if (knownError != null) {
                        code = knownError.code
                    } else {
                        code = null
                    }
                    // A session.redirect or session.steer error with code 4001, 4009 or 4010
                    // requeues the prompt. Any other case fails it: codes from 4000 to 4999 are
                    // REJECTED, other codes or no code UNKNOWN. For example, 4003 on prompt.submit
                    // is REJECTED, and 5000 is UNKNOWN.
                    if (method != "session.redirect" && method != "session.steer" ||
                        !listOf(4001, 4009, 4010).contains(code)
                    ) {
                        val status: PromptStatus
                        if (code != null) {
                            if (4000 <= code && code < 5000) {
                                status = PromptStatus.REJECTED
                            } else {
                                status = PromptStatus.UNKNOWN
                            }
                        } else {
                            status = PromptStatus.UNKNOWN
                        }
                        failRequest(localId, status)
                        removeMessage(localId)
                    } else {
                        // On the requeue path the message is removed, the prompt is updated,
                        // pending state is recomputed and the next queued prompt is sent.
                        removeMessage(localId)
                        promptQueue.updatePrompt(PromptUpdate(19), localId)
                        updatePendingState()
                        sendNextQueued()
                    }
                }
                val interrupt = interrupts.remove(requestId)
                // A failed interrupt marks its prompt UNKNOWN and removes that prompt's message.
                if (interrupt != null) {
                    val promptId = interrupt.promptId
                    failRequest(promptId, PromptStatus.UNKNOWN)
                    removeMessage(promptId)
                }
                // After a failed prompt.submit while not streaming, the composer is reset to a new
                // ComposerState and focus is requested.
                if (method == "prompt.submit" && !streaming) {
                    var value: Any?
                    do {
                        value = state.value
                    } while (!state.compareAndSet(value,
                            ChatUiState.copyWith(value as ChatUiState, null, null, null, null, null, streaming, false, false, null, null, false, false,
                            false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, false, false, 0, false, false, false, false, false, null, null, false, false, null,
                            null, false, null, null, null, null, null, null, false, false, null, null, null, null, null,
                            false, null, null, null, null, null, null, 0L, null, null, null, null, null, false, null,
                            false, null, -33, -1, 8191)))
                    val composer = composerState
                    var composerValue: Any?
                    do {
                        composerValue = composer.value
                    } while (!composer.compareAndSet(composerValue, ComposerState()))
                    composerFocus.request()
                }
                if (method == "session.resume") {
                    // The session comes from the record, or the shown session when there is no
                    // record; the stamp comes from the record, or the current owner. If neither
                    // gives a session id, nothing further happens.
                    val sessionId = record?.sessionId ?: (state.value as ChatUiState).sessionId
                    if (sessionId != null) {
                        val stamp: Long
                        if (record != null) {
                            stamp = record.ownerStamp
                        } else {
                            stamp = ownerStamp
                        }
                        if (resumeStamp == stamp) {
                            resumeStamp = -1L
                        }
                        // Returning here leaves the error banner to handleResumeError's own
                        // updates.
                        handleResumeError(sessionId, errorText, stamp)
                        return
                    }
                } else {
                    // The config.set result is applied only when its generation still equals
                    // configGeneration, so a reply to an older request changes nothing. The
                    // pending provider, reasoning and request id are cleared.
                    if (method == "config.set") {
                        val config = configController
                        val modelsChanged = config.modelsChanged
                        val configState = config.uiState
                        val request = config.pendingConfigRequests.remove(requestId) as LatestConfig?
                        if (request != null && request.generation == config.configGeneration) {
                            val pending = config.pendingModel
                            // The pending model wins over the request's name. With a model, the
                            // state is updated, settings are saved and both change listeners fire;
                            // without one, only modelsChanged fires.
                            val model = if (pending == null) request.name else pending
                            config.pendingProvider = null
                            config.pendingReasoning = null
                            config.pendingModelRequestId = null
                            if (model != null) {
                                var value: Any?
                                do {
                                    value = configState.value
                                } while (!configState.compareAndSet(value,
                                        ChatUiState.copyWith(value as ChatUiState, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, model, null, null,
                                        null, null, false, false, null, null, null, null, null, false, null, null, null,
                                        null, null, null, 0L, null, null, null, null, null, false, null, false, null,
                                        -1, -33652737, 8191)))
                                config.saveSettings()
                                modelsChanged.fire()
                                config.settingsChanged.fire()
                            } else {
                                var value: Any?
                                do {
                                    value = configState.value
                                } while (!configState.compareAndSet(value,
                                        ChatUiState.copyWith(value as ChatUiState, null, null, null, null, null, false, false, false, null,
                                        null, false, false, false, false, null, null, null, null, null, null, null,
                                        null, null, null, null, null, null, null, false, false, 0, false, false, false,
                                        false, false, null, null, false, false, null, null, false, null, null, null,
                                        null, null, null, false, false, null, null, null, null, null, false, null, null,
                                        null, null, null, null, 0L, null, null, null, null, null, false, null, false,
                                        null, -1, -33587201, 8191)))
                                modelsChanged.fire()
                            }
                        }
                        // Handled only for config.set requests that were also fast-mode requests.
                        // The error text is recomputed the same way as above.
                        if (config.pendingFastModeRequests.remove(requestId) as FastModeRequest? != null) {
                            var fastModeError: String?
                            if (isMap) {
                                val text = ((error as Any) as Map<*, *>)["message"]
                                if (text is String) {
                                    fastModeError = text
                                } else {
                                    fastModeError = null
                                }
                                if (fastModeError == null) {
                                    fastModeError = error.toString()
                                }
                            } else {
                                fastModeError = error.toString()
                            }
                            // When the lower-cased text contains either phrase, the current model
                            // is remembered as lacking fast mode and settings are saved. The state
                            // is updated either way.
                            val lowered = fastModeError.lowercase(Locale.ROOT)
                            val currentModel = (configState.value as ChatUiState).currentModel
                            if (currentModel != null && (lowered.contains("fast mode is not available", false) ||
                                    lowered.contains("unknown fast mode", false))
                            ) {
                                config.fastModeUnavailable.add(currentModel)
                                config.saveSettings()
                            }
                            var value: Any?
                            do {
                                value = configState.value
                            } while (!configState.compareAndSet(value,
                                    ChatUiState.copyWith(value as ChatUiState, null, null, null, null, null, false, false, false, null, null,
                                    false, false, false, false, null, null, null, null, null, null, null, null, null,
                                    null, null, null, null, null, false, false, 0, false, false, false, false, false,
                                    null, null, false, false, null, null, false, null, null, null, null, null, null,
                                    false, false, null, null, null, null, null, false, null, null, null, null, null,
                                    null, 0L, null, null, null, null, null, false, null, false, null, -1, -4194305,
                                    8191)))
                        }
                    }
                    // pendingCreate is cleared and pending state recomputed before the UI changes.
                    // The failed message is dropped, its attachments are appended to the current
                    // ones, and its draft text is restored.
                    if (method == "session.create") {
                        val pending = pendingCreate
                        pendingCreate = null
                        updatePendingState()
                        if (pending != null) {
                            var value: Any?
                            var current: ChatUiState
                            var remaining: ArrayList<Any?>
                            var attachments: List<Any?>
                            var draftText: String?
                            do {
                                value = state.value
                                current = value as ChatUiState
                                remaining = ArrayList()
                                // The filtered list is rebuilt inside the loop, so a retried
                                // compareAndSet never reuses a list taken from stale messages.
                                for (item in current.messages as Iterable<*>) {
                                    if ((item as ChatMessage).id != pending.message.id) {
                                        remaining.add(item)
                                    }
                                }
                                attachments = (current.attachments as Iterable<Any?>) + (pending.attachments as Collection<Any?>)
                                draftText = pending.draftText
                            } while (!state.compareAndSet(value,
                                    ChatUiState.copyWith(current, remaining, null, null, null, null, false, false, false, null, null, false,
                                    false, false, false, null, "Failed to create session: $errorText", null, null,
                                    null, null, null, null, null, null, null, null, null, null, false, false, 0, false,
                                    false, false, false, false, null, null, false, false, null, null, false, null, null,
                                    null, null, null, null, false, false, null, null, null, null, null, false, null,
                                    null, null, attachments, draftText, null, 0L, null, null, null, null, null, false, null, false,
                                    null, -262178, -1, 8188)))
                        }
                    }
                    // The code is taken from the error, or from a map's "code" entry when that is
                    // an Int.
                    if (method == "session.branch_whole") {
                        if (error == null) {
                            rpcError = null
                        }
                        val code: Int?
                        if (rpcError != null) {
                            code = rpcError.code
                        } else {
                            val map: Map<*, *>?
                            if (isMap) {
                                map = (error as Any) as Map<*, *>
                            } else {
                                map = null
                            }
                            val rawCode: Any?
                            if (map != null) {
                                rawCode = map["code"]
                            } else {
                                rawCode = null
                            }
                            if (rawCode is Int) {
                                code = rawCode
                            } else {
                                code = null
                            }
                        }
                        // -32601: the gateway does not know this method.
                        if (code != null && code == -32601 && branch != null) {
                            val stamp = branch.ownerStamp
                            // The fallback runs only when the branch still belongs to the current
                            // owner. It is launched on backgroundDispatcher, and the return skips
                            // the generic error update.
                            if (stamp == ownerStamp) {
                                val branchSession = branch.sessionId
                                CoroutineBuilders.launch(CoroutineBuilders.viewModelScope(this), backgroundDispatcher,
                                    BranchFallbackTask(this, branchSession, stamp, null, 1), 2)
                                return
                            }
                        }
                    }
                    // Generic ending for every non-resume method that did not return.
                    // ErrorMessages.describe gets a fallback of "Error (method): text", and
                    // createSessionError takes the text only for session.create, keeping its
                    // current value otherwise.
                    var value: Any?
                    var current: ChatUiState
                    do {
                        value = state.value
                        current = value as ChatUiState
                    } while (!state.compareAndSet(value,
                            ChatUiState.copyWith(current, null, null, null, null, null, false, false, false, null, null, false, false,
                            false, false, null, ErrorMessages.describe(error, "Error ($method): $errorText"), null, null, null, null, null,
                            null, null, null, null, null, null, null, false, false, 0, false, false, false, false,
                            false, null, null, false, false, null, null, false, null, null, null, null, null, null,
                            false, false, null, null, null, null, null, false, null, null, null, null, null, null, 0L,
                            null, null, null, null, null, false, if (method == "session.create") errorText else current.createSessionError, false, null,
                            -270337, -1, 7167)))
                }
            }
        }
    }

    /**
     * The interrupt is stored before anything is sent, so an error for this request id can find
     * its prompt in pendingInterrupts. putSessionEntry records the method under the same id with
     * the target's stamp and session, and the InterruptTask launches only when hasJUnit returns
     * false.
     */
    fun queueInterrupt(requestId: String, promptId: String, target: PendingSend, stamp: Long) {
        val interrupt = PendingPrompt(promptId, stamp, target)
        pendingInterrupts[requestId] = interrupt
        putSessionEntry(this, requestId, "session.interrupt", target.ownerStamp, target.sessionId, 40)
        if (!hasJUnit()) {
            CoroutineBuilders.launch(CoroutineBuilders.viewModelScope(this), null, InterruptTask(this, requestId, null, 4), 3)
        }
    }
}
