/*
 * Holds one chat session's screen state in chatState and updates it from connection events, send
 * acknowledgements, command output and clarify prompts. Every state change is a compare-and-set
 * retry loop over SessionState.copyWithDefaults, so concurrent writers never overwrite each
 * other's fields. Plain fields such as sessionStamp, mainTurnBusy, ackCutoff and
 * activeMessageCount are shared with launched coroutine blocks: callers capture a stamp and later
 * compare it to discard results from a session that has since changed. Attachments are copied into
 * app-private storage before sending, and slash commands are serialized through a lock.
 */
package unnamed

import android.net.Uri
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.WsEventParser
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

class SessionMessagesViewModel : BaseViewModel() {

    /**
     * Compared against stamps passed into rejectSend and clearIfStale, and captured by
     * resumeSession and the rewind launch, so work started for an earlier session is ignored.
     */
    var sessionStamp: Long = 0L
    /**
     * Base for the target value stored in pendingSends: handleSendResult stores this count or this
     * count plus one.
     */
    var activeMessageCount: Long = 0L
    var activeSessionId: String? = null
    /**
     * Set by switchSession; onConnected uses it to choose between sendMessage and setReady(false)
     * when a session is already current.
     */
    var active: Boolean = false
    var historyLoaded: Boolean = false
    var hasMoreHistory: Boolean = false
    /**
     * The running resume block; resumeSession cancels the previous one before storing a new one.
     */
    var answerJob: LaunchedJob? = null
    /**
     * Relaunched by ensureSyncJob only when it is null or no longer active.
     */
    var historyJob: LaunchedJob? = null
    /**
     * Written by setBusy and read in rejectSend and handleSendResult, where a busy turn keeps a
     * send's target at activeMessageCount.
     */
    var mainTurnBusy: Boolean = false
    /**
     * A queued entry whose seq is at or below this value counts as already reached by
     * handleSendResult.
     */
    var ackCutoff: Long = 0L
    var activeGeneration: Long = 0L
    var endSeq: Long = 0L
    var sessionGeneration: Long = 0L
    /**
     * Incremented by each resumeSession call, and the new value is handed to the launched block.
     */
    var lastErrorTime: Long = 0L

    val scope: CoroutineScope2
    val defaultScope: CoroutineScope2
    val messageStore: MessageRepository
    val chatState: StateHolder<SessionState>

    // Request id -> message id of sends awaiting an acknowledgement
    val cacheMap: ConcurrentHashMap<String, String>
    /**
     * Message id mapped to the target count computed in handleSendResult when the send is
     * accepted.
     */
    val pendingSends: ConcurrentHashMap<String, Long>
    /**
     * Held for the whole of requestSlashCommand, so slash-command requests run one at a time.
     */
    val queue: RequestLock
    val chatStreamer: ChatStreamer
    val approvalManager: ApprovalManager

    /**
     * Returns at once when s1 is already the current session; otherwise it resets, persists s1 as
     * the last session and launches the load with the value resetSession returns.
     */
    fun switchSession(s1: String) {
        val h1 = chatState
        if (s1 == h1.value.currentSessionId) {
            return
        }
        active = true
        historyLoaded = false
        hasMoreHistory = false
        var lg: SessionUi? = null
        for (candidate in h1.value.sessions) {
            if (candidate.id == s1) {
                lg = candidate
                break
            }
        }
        // A session id missing from the known list still switches, with a fixed default title.
        val b1: String = lg?.title ?: "Orbitline"
        val l = resetSession(s1, b1, true)
        AppHolder.saveLastSessionId(s1)
        Coroutines.launch(Coroutines.scopeOf(this), null, BranchWhole(this, s1, l, null, 2), 3)
    }

    /**
     * The REJECTED status is recorded for every call, but the message and state are touched only
     * when stamp still equals sessionStamp, so a late rejection cannot remove a message from a
     * newer session.
     */
    fun rejectSend(messageId: String, error: String, stamp: Long) {
        failRequest(messageId, PromptStatus.REJECTED)
        if (stamp == sessionStamp) {
            removeMessage(messageId)
            val hVar = chatState
            // Retries until no other writer replaced the value between the read and the set; the
            // new state carries the error text and the current mainTurnBusy.
            do {
                val value = hVar.value
            } while (!hVar.compareAndSet(value, SessionState.copyWithDefaults(value, null, null, null, null, null,
                    mainTurnBusy, false, false, null, null, false, false, false,
                    false, null, error, null, null, null, null, null, null, null, null, null, null, null, null, false,
                    false, 0, false, false, false, false, false, null, null, false, false, null, null, false, null,
                    null, null, null, null, null, false, false, null, null, null, null, null, false, null, null, null,
                    null, null, null, 0L, null, null, null, null, null, false, null, false, null, -262177, -1, 8191)))
        }
    }

    /**
     * After resetting flags and starting the title and refresh jobs, it picks one path: an active
     * current session is resent with sessionStamp, an inactive one only gets setReady(false), and
     * with no current session a non-blank saved id is restored through switchSession when the
     * setting allows it.
     */
    fun onConnected() {
        val hVar = chatState
        do {
            val value = hVar.value
        } while (!hVar.compareAndSet(value, SessionState.copyWithDefaults(value, null, null, null, null, null,
                false, false, false, null, null, false, false, false,
                false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false,
                0, false, false, false, false, false, null, null, false, false, null, null, false, null, null, null,
                null, null, null, false, false, null, null, null, null, null, false, null, null, null, null, null, null,
                0L, null, null, null, null, null, false, null, false, null, -8193, -1, 5119)))
        cancelSyncJob()
        addSystemMessage("Connected to Orbitline", false)
        launchTitleUpdate()
        Coroutines.launch(Coroutines.scopeOf(this), scope, SessionRefreshJob(this, null, 2), 2)
        chatStreamer.reset()
        val b1 = hVar.value.currentSessionId
        if (b1 != null) {
            if (active) {
                sendMessage(sessionStamp, b1)
            } else {
                setReady(false)
            }
        } else if (AppHolder.settings().current().restoreLastSession) {
            val s1 = AppHolder.lastSessionId()
            // A null or blank saved id falls back to setReady(false) instead of switching.
            if (s1 != null && !s1.isBlank()) {
                switchSession(s1)
            } else {
                setReady(false)
            }
        } else {
            setReady(false)
        }
    }

    /**
     * Returns without doing anything when no session is current.
     */
    fun resumeSession(z: Boolean) {
        val b1 = chatState.value.currentSessionId ?: return
        val value = AppHolder.model.selected.value as String
        val l = sessionStamp
        val o0 = sessionGeneration
        lastErrorTime = 1L + lastErrorTime
        val l1 = lastErrorTime
        // True when the streamer still holds any partial text, thinking or tool output at the
        // moment of resuming.
        val z1 = chatStreamer.pendingText != null || chatStreamer.pendingThinking != null || chatStreamer.pendingTool != null
        // Only one resume block stays referenced, so the earlier one is cancelled before the new
        // launch.
        answerJob?.cancel(null)
        answerJob = Coroutines.launch(Coroutines.scopeOf(this), scope,
            resumeSessionBlock(this, b1, l, o0, l1, z1, z, value, null), 2)
    }

    /**
     * The field is always updated, but a new state is built only when the stored flag differs;
     * otherwise the loop writes back the same value.
     */
    fun setBusy(w: Boolean) {
        mainTurnBusy = w
        val h1 = chatState
        do {
            val value = h1.value
            var rm = value
            if (rm.isMainTurnBusy != w) {
                rm = SessionState.copyWithDefaults(rm, null, null, null, null, null, false, w, false, null, null, false,
                    false, false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, false, false, 0, false, false, false, false, false, null, null, false, false, null, null,
                    false, null, null, null, null, null, null, false, false, null, null, null, null, null, false, null,
                    null, null, null, null, null, 0L, null, null, null, null, null, false, null, false, null, -65, -1,
                    8191)
            }
        } while (!h1.compareAndSet(value, rm))
    }

    /**
     * Removing the request id both looks up the message id and makes a second acknowledgement for
     * the same request return early. Acceptance depends on the method: with "session.steer",
     * status "steered" is accepted; with "prompt.submit", status "redirected" is not and ends as
     * UNKNOWN.
     */
    fun handleSendResult(s1: String, s2: String, o1: Any?) {
        val s3 = cacheMap.remove(s1) ?: return
        val raw = JsonValues.asMap(o1)
        val status = raw?.get("status") as? String
        val accepted = when (s2) {
            "session.redirect" -> status == "redirected" || status == "queued"
            "session.steer" -> status == "queued" || status == "steered"
            else -> status == "streaming" || status == "queued"
        }
        if (!accepted) {
            // Rejections of steer or redirect methods drop the message, update its stored entry,
            // recover and move on to the next queued send; a rejected "prompt.submit" only marks
            // and removes it.
            if (status == "rejected" && s2 != "prompt.submit") {
                removeMessage(s3)
                messageStore.update(EntryUpdates(23), s3)
                recoverFromRejection()
                sendNextQueued()
                return
            }
            if (status == "rejected") {
                failRequest(s3, PromptStatus.REJECTED)
                removeMessage(s3)
                return
            }
            failRequest(s3, PromptStatus.UNKNOWN)
            removeMessage(s3)
            return
        }

        val queued = messageStore.queued().firstOrNull { it.id == s3 }
        // With activeMessageCount 4 and status "streaming", a busy main turn gives target 4, while
        // an idle turn with no queued entry gives 5. Status "queued" always gives 5.
        val target = if (status != "queued" && (mainTurnBusy || queued != null && ackCutoff >= queued.seq)) {
            activeMessageCount
        } else {
            activeMessageCount + 1
        }
        pendingSends[s3] = target

        // A numeric user_row_id is stored in the repository and copied onto the matching message
        // only if that message has no server row id yet.
        val rowId = Conversions.toNumberOrNull(raw?.get("user_row_id"))
        if (rowId != null) {
            val longValue = rowId.toLong()
            messageStore.update(EntryValueUpdates(longValue, 3), s3)
            val h1 = chatState
            do {
                val value = h1.value
                val list = value.messages.map { message ->
                    if (message.id == s3 && message.serverRowId == null) {
                        message.copy(serverRowId = longValue)
                    } else {
                        message
                    }
                }
            } while (!h1.compareAndSet(value, SessionState.copyWithDefaults(value, list, null, null, null, null,
                    false, false, false, null, null, false, false, false,
                    false, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    false, false, 0, false, false, false, false, false, null, null, false, false, null, null, false,
                    null, null, null, null, null, null, false, false, null, null, null, null, null, false, null,
                    null, null, null, null, null, 0L, null, null, null, null, null, false, null, false, null, -2,
                    -1, 8191)))
        }
        failRequest(s3, PromptStatus.ACCEPTED)
        // The queue is processed only when this message's queued entry is already at or below
        // ackCutoff.
        if (messageStore.queued().any { it.id == s3 && ackCutoff >= it.seq }) {
            processQueue()
        }
    }

    /**
     * Input that is not a map or has no string "type" is ignored; missing message text is sent as
     * an empty string.
     */
    fun handleCommandOutput(o1: Any?) {
        var s7: String? = null
        val raw = o1 as? Map<*, *> ?: return
        val type = raw["type"] as? String ?: return
        when (type) {
            "send" -> sendPrompt(this, raw["message"] as? String ?: "")
            "alias" -> {
                val target = raw["target"] as? String ?: return
                runAlias(target)
            }
            "exec" -> {
                val output = raw["output"] as? String
                addLocalFeedback(output ?: raw["message"] as? String ?: "")
            }
            "plugin" -> {
                addLocalFeedback(raw["output"] as? String ?: "")
            }
            "skill" -> sendPrompt(this, raw["message"] as? String ?: "")
            "prefill" -> {
                val message = raw["message"] as? String ?: ""
                val notice = raw["notice"] as? String ?: ""
                val h1 = chatState
                s7 = h1.value.currentSessionId
                // Only a non-blank message is placed into the state; the rewind note is still
                // produced when it is blank.
                if (!message.isBlank()) {
                    do {
                        val value = h1.value
                    } while (!h1.compareAndSet(value, SessionState.copyWithDefaults(value, null, null, null, null,
                            null, false, false, false, null,
                            null, false, false, false, false, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, false, false, 0, false, false,
                            false, false, false, null, null, false, false, null, null, false, null,
                            null, null, null, null, null, false, false, null, null, null, null, null,
                            false, null, null, null, null, null, null, 0L, null, null, null, null, null,
                            false, null, false, message, -1, -1, 4095)))
                }
                // With a blank notice and message "hi" the note reads ↶ Rewound to: "hi"; with
                // notice "Done" and a blank message it is just "Done".
                val note = when {
                    notice.isBlank() && !message.isBlank() -> "\u21B6 Rewound to: \"$message\""
                    notice.isBlank() -> "\u21B6 Rewound"
                    !message.isBlank() -> "$notice (Rewound to: \"$message\")"
                    else -> notice
                }
                // With a current session, the note is handled by the launched rewind block, which
                // receives the sessionStamp captured here; with no session it becomes a plain
                // system message.
                if (s7 != null) {
                    val l = sessionStamp
                    Coroutines.launch(Coroutines.scopeOf(this), null, rewindBlock(this, s7, l, note, null, 2), 3)
                } else {
                    addSystemMessage(note, false)
                }
            }
            else -> addLocalFeedback(raw["output"] as? String ?: raw.toString())
        }
    }

    override fun onCleared() {
        approvalManager.dispose()
    }

    /**
     * The id comes from clarify_id, or request_id when that is absent; a request already shown is
     * skipped.
     */
    fun handleClarifyEvent(s1: String, map: Map<*, *>) {
        val clarifyId = (map["clarify_id"] ?: map["request_id"]) as? String
        if (clarifyId != null && chatState.value.clarifyRequest?.requestId == clarifyId) return
        val payload = map.entries.associate { it.key.toString() to it.value }
        // The payload is wrapped in a clarify.request envelope and run through the parser, so any
        // other event type is dropped.
        val ev = WsEventParser.parse("", mapOf("type" to "clarify.request", "session_id" to s1, "payload" to payload))
        val clarify = ev as? WsEvent.ClarifyRequest ?: return
        // Kept only when it has at least one question, non-blank text or a non-empty options list.
        val valid = clarify.questions.isNotEmpty() || !clarify.text.isNullOrBlank() || !clarify.options.isNullOrEmpty()
        if (!valid) return
        // Only answer entries whose key and value are both strings are kept; a missing answers map
        // gives an empty map.
        val answers = (payload["answers"] as? Map<*, *>)?.mapNotNull { e ->
            val qid = e.key as? String ?: return@mapNotNull null
            val alabel = e.value as? String ?: return@mapNotNull null
            qid to alabel
        }?.toMap().orEmpty()
        handleEvent(clarify.copy(answers = answers))
    }

    suspend fun requestSlashCommand(command: String, offset: Int, limit: Int, query: String): CommandResponse {
        val lock = queue
        lock.lock()
        // The finally block releases the lock even when the request throws or is cancelled.
        try {
            return Coroutines.withContext(scope, SlashCommandRequest(command, limit, query, offset, null)) as CommandResponse
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * Each attachment is copied to filesDir/chat-send/<message id>/<index>, and its uri and size
     * are pointed at the copy. A file already at that path is reused, so a second call for the
     * same message does not copy again.
     */
    fun copyAttachmentsToCache(queued: QueuedMessage): QueuedMessage {
        if (queued.attachments.isEmpty()) return queued

        val context = this.context
        val cacheDir = File(context.filesDir, "chat-send/${queued.id}")
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            error("Could not create attachment snapshot")
        }

        val atts = queued.attachments.mapIndexed { index, att ->
            val src = Uri.parse(att.uri)
            val targetFile = File(cacheDir, index.toString())
            if (targetFile.exists()) {
                att.copy(uri = Uri.fromFile(targetFile).toString(), size = targetFile.length())
            } else {
                // Bytes go to a .part file that is renamed only after a complete copy, so a
                // partial copy never sits under the final name.
                val tmpFile = File(cacheDir, "$index.part")
                try {
                    val input = context.contentResolver.openInputStream(src)
                        ?: throw IllegalStateException("Attachment unavailable")
                    var total = 0L

                    input.use { i ->
                        FileOutputStream(tmpFile).use { o ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = i.read(buffer)
                                if (read < 0) break
                                // A source of 10485761 bytes passes the limit only on its last
                                // read and throws there.
                                total += read
                                // Limit 10MB per file
                                if (total > 10485760L) throw AttachmentTooLargeException(att)
                                o.write(buffer, 0, read)
                            }
                        }
                    }
                    if (!tmpFile.renameTo(targetFile)) throw IllegalStateException("Could not save attachment snapshot")
                    att.copy(uri = Uri.fromFile(targetFile).toString(), size = total)
                } catch (e: Exception) {
                    tmpFile.delete()
                    throw e
                }
            }
        }
        return QueuedMessage.copyWithDefaults(queued, atts, null, null, 0, false, null, 2031)
    }

    /**
     * Synchronized so two callers cannot both see no active job and launch two sync jobs.
     */
    @Synchronized
    fun ensureSyncJob() {
        val job = historyJob
        if (job == null || !job.isActive()) {
            historyJob = Coroutines.launch(Coroutines.scopeOf(this), scope,
                ChatSuspendTask(this, null, 27), 2)
        }
    }

    fun clearIfStale(cl: Long) {
        // Acts only when cl equals sessionStamp, activeGeneration and endSeq together; the new
        // state's flag follows whether activeSessionId is set, and the next queued send is started
        // after the state update.
        if (cl == sessionStamp && activeGeneration == cl && endSeq == cl) {
            cancelSyncJob()
            val hVar = chatState
            do {
                val value = hVar.value
            } while (!hVar.compareAndSet(value, SessionState.copyWithDefaults(value, null, null, null, null, null,
                    false, false, false, null, null, false, false,
                    false, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    false, false, 0, false, false, false, false, false, null, null, false, false, null, null, false,
                    null, null, null, null, null, null, false, false, null, null, null, null, null, false, null, null,
                    null, null, null, null, 0L, null, null, null, null, null, activeSessionId != null, null, false, null,
                    -270337, -1, 4607)))
            sendNextQueued()
        }
    }
}
