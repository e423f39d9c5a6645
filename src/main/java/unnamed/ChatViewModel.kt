package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.WsEventParser
import com.m57.hermescontrol.data.ws.WsMethods
import com.m57.hermescontrol.data.ws.toAny
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import com.m57.hermescontrol.ui.chat.ToolStatus
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The chat screen's view model: opens a session on the gateway (`session.create`), sends prompts
 * (`prompt.submit`; while a reply streams the prompt goes in queued), builds the reply from the
 * streamed message events of its session, and stops the agent (`session.interrupt`). A prompt
 * typed before the session is open waits and goes out once it is. Text starting with "/" runs a
 * slash command (`command.dispatch`; suggestions from `commands.catalog`); tool approvals and
 * clarifying questions of the agent are answered with `approval.respond` and `clarify.respond`;
 * its requests for a sudo password, a secret or a vault password, code or login are answered on the
 * socket, as the result of the gateway's request.
 */
class ChatViewModel(
    @JvmField val socket: SocketManager = ProfileConnector.socket!!.invoke(),
) : ViewModel() {
    private val state = MutableStateFlow(ChatState())
    val uiState: StateFlow<ChatState> = state

    /** Runs a typed /compress (session id, instructions); the model bar, which holds the session's context use, sets it. */
    @JvmField var compressCommand: (String, String) -> Unit = { _, _ -> }

    /** A prompt waiting for the session to open. */
    private var pendingText: String? = null
    /** Its attachments, which wait with it (as the first commit's PendingSend holds them). */
    private var pendingTextAttachments: List<Attachment> = emptyList()
    /** A prompt on its way: its [mode] while a reply streamed ([busy]), or CORRECT when idle. */
    private class Outgoing(val sessionId: String, val text: String, val messageId: String, val busy: Boolean, val mode: BusySendMode, val attachments: List<Attachment> = emptyList())

    /** Prompts on their way to the gateway, in the order they were typed. */
    private val outgoing = Channel<Outgoing>(Channel.UNLIMITED)
    /** When the reply now streaming began (System.nanoTime), for its tokens per second. */
    private var replyStartedAt = 0L

    init {
        viewModelScope.launch(Dispatchers.IO) { socket.events.collect { handleEvent(it) } }
        viewModelScope.launch(Dispatchers.IO) { sendInOrder() }
    }

    /** Opens a new session on the gateway; a prompt that waited for it is sent. */
    fun startNewSession() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                socket.call(RpcMethods.SESSION_CREATE, emptyMap<String, Any?>())
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.create failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not start a session") }
                return@launch
            }
            val newId = (result as? JsonObject)?.get("session_id")?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
            if (newId == null) {
                state.update { it.copy(errorMessage = "Invalid session creation response") }
                return@launch
            }
            state.update { it.copy(sessionId = newId, messages = emptyList(), isSending = false, errorMessage = null, thinkingText = "", currentSessionModel = null) }
            ChatSessionStore.sessionState.current.value = newId
            loadCommandCatalog()
            pendingText?.let { text ->
                pendingText = null
                val attachments = pendingTextAttachments.also { pendingTextAttachments = emptyList() }
                if (attachments.isNotEmpty()) sendWithAttachments(newId, text, attachments) else send(newId, text)
            }
        }
    }

    /**
     * With no session open: reopens the last session when "Restore last session" is on and one is
     * stored (a blank id counts as none), else starts a new one (SessionMessagesViewModel's connect).
     */
    fun restoreOrStartSession() {
        val last = AppHolder.lastSessionId()
        if (AppHolder.settings().current().restoreLastSession && !last.isNullOrBlank()) resumeSession(last) else startNewSession()
    }

    /**
     * Reopens session [sessionId] (`session.resume`) and loads its messages over REST, in pages of
     * [PAGE_SIZE] until a short page.
     */
    fun resumeSession(sessionId: String) {
        // Stored so a later chat can reopen it (SessionMessagesViewModel's switchSession).
        AppHolder.saveLastSessionId(sessionId)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                socket.call(RpcMethods.SESSION_RESUME, mapOf("session_id" to sessionId))
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.resume failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not resume the session") }
                return@launch
            }
            loadCommandCatalog()
            val (loaded, error) = loadMessages(sessionId)
            state.update { it.copy(sessionId = sessionId, messages = loaded, isSending = false, errorMessage = error, thinkingText = "", currentSessionModel = null) }
            ChatSessionStore.sessionState.current.value = sessionId
            pendingText?.let { text ->
                pendingText = null
                val attachments = pendingTextAttachments.also { pendingTextAttachments = emptyList() }
                if (attachments.isNotEmpty()) sendWithAttachments(sessionId, text, attachments) else send(sessionId, text)
            }
        }
    }

    /**
     * After a compress of session [sessionId], as SessionMessagesViewModel's applyCompressResponse:
     * the summary shows in the chat as local feedback and the session's messages are read again.
     */
    fun onCompressed(sessionId: String, summary: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val (loaded, error) = loadMessages(sessionId)
            if (state.value.sessionId == sessionId) state.update { it.copy(messages = loaded + ChatMessage(role = MessageRole.ASSISTANT, content = summary), errorMessage = error) }
        }
    }

    /** The messages of session [sessionId] over REST, in pages of [PAGE_SIZE] until a short page; with the error that stopped it. */
    private suspend fun loadMessages(sessionId: String): Pair<List<ChatMessage>, String?> {
        val loaded = ArrayList<ChatMessage>()
        while (true) {
            val offset = loaded.size
            when (val page = ApiClient.call { getSessionMessages(sessionId, PAGE_SIZE, offset, "asc", true, null) }) {
                is ApiSuccess -> {
                    page.data.messages.mapTo(loaded) { m ->
                        ChatMessage(
                            id = m.id ?: UUID.randomUUID().toString(),
                            role = when (m.role) {
                                "user" -> MessageRole.USER
                                "tool" -> MessageRole.TOOL
                                "system" -> MessageRole.SYSTEM
                                else -> MessageRole.ASSISTANT
                            },
                            content = m.content.orEmpty(),
                            timestamp = m.timestamp?.let { (it * 1000).toLong() } ?: System.currentTimeMillis(),
                            toolName = m.toolName,
                        )
                    }
                    if (page.data.messages.size < PAGE_SIZE) break
                }
                is ApiFailure -> return loaded.toList() to page.error.message
            }
        }
        return loaded.toList() to null
    }

    /**
     * Branches the open session into a new one (`session.branch_whole`, or `session.branch` where
     * the gateway does not know it) and opens the branch with its messages. A malformed answer is
     * ignored.
     */
    fun branchSession(name: String? = null) {
        val sessionId = state.value.sessionId ?: return systemMessage("No active session. Use `/new` to create one.")
        viewModelScope.launch(Dispatchers.IO) {
            val params = SessionBranchParams(sessionId, name)
            val result = try {
                try {
                    socket.call(RpcMethods.SESSION_BRANCH_WHOLE, params)
                } catch (e: ApiException) {
                    // -32601: the gateway does not know this method.
                    if (e.code != -32601) throw e
                    socket.call(RpcMethods.SESSION_BRANCH, params)
                }
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.branch failed", e)
                state.update { it.copy(errorMessage = "Error (session.branch): ${e.message}") }
                return@launch
            }
            val newId = ((result as? JsonObject)?.get("session_id") as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } ?: return@launch
            val (loaded, error) = loadMessages(newId)
            // The branch becomes the open session, as the first commit's branch does (sessionId = newId).
            ChatSessionStore.sessionState.current.value = newId
            state.update { it.copy(sessionId = newId, messages = loaded + ChatMessage(role = MessageRole.SYSTEM, content = "Session branched"), isSending = false, errorMessage = error) }
        }
    }

    /** The edit of a prompt ([startEdit]): the prompt and its text; idle when none. */
    private val edit = MutableStateFlow(MessageEditState())
    val editState: StateFlow<MessageEditState> = edit

    /** Text for the composer: the prompt an undo took out, to edit and send again; the screen takes it (sets null). */
    val inputText = MutableStateFlow<String?>(null)

    /** The id of the prompt being edited; null when none. */
    private var editingMessageDbId: String? = null

    /** Starts editing the prompt [messageId] of the open session, from its text. */
    fun startEdit(messageId: String) {
        val message = state.value.messages.firstOrNull { it.id == messageId && it.role == MessageRole.USER } ?: return
        editingMessageDbId = messageId
        edit.value = MessageEditState(messageForModification = message, isEditing = true, editText = message.content)
    }

    fun cancelEdit() {
        editingMessageDbId = null
        edit.value = MessageEditState()
    }

    /**
     * Resubmits the prompt being edited as [text]: the session is rewound to before it (the prompt
     * and everything after it leave the session, see [undo]), then [text] goes as a new prompt.
     */
    fun submitMessageEdit(text: String) {
        if (text.isBlank()) return
        // Without an edit target, the edit is dropped.
        val messageId = editingMessageDbId ?: return
        val sessionId = state.value.sessionId ?: return
        state.update { it.copy(isSending = true) }
        viewModelScope.launch(Dispatchers.IO) {
            editMessage(sessionId, messageId, text)
        }
    }

    private suspend fun editMessage(sessionId: String, messageId: String, text: String) {
        if (rewind(sessionId, undoSteps(messageId).toString()) == null) {
            state.update { it.copy(isSending = false) }
            return
        }
        cancelEdit()
        send(sessionId, text)
    }

    /**
     * Removes the last [steps] prompts of the open session, each with the replies after it (the
     * gateway's `/undo`), once the running reply is stopped. Without a session only a note is shown.
     */
    fun undo(steps: String) {
        val sid = state.value.sessionId
        if (sid == null) {
            systemMessage("No active session to undo.")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // A blank message leaves the draft unchanged.
            rewind(sid, steps)?.takeUnless { it.isBlank() }?.let { inputText.value = it }
        }
    }

    /** How many prompts [undo] takes out to remove the message [messageId] and all after it (0: not listed). */
    fun undoSteps(messageId: String): Int {
        val messages = state.value.messages
        val from = messages.indexOfFirst { it.id == messageId }
        return if (from < 0) 0 else messages.drop(from).count { it.role == MessageRole.USER }
    }

    /**
     * Stops the running reply, runs `/undo [steps]` and, on the gateway's "prefill" answer, reloads
     * the session's messages with a note of what was rewound; gives the prompt rewound to (null:
     * not rewound).
     */
    private suspend fun rewind(sessionId: String, steps: String): String? {
        try {
            socket.call(RpcMethods.SESSION_INTERRUPT, mapOf("session_id" to sessionId))
        } catch (e: Exception) {
            Log.w("ChatViewModel", "session.interrupt failed", e)
        }
        val map = try {
            (socket.call(RpcMethods.SLASH_EXECUTE, mapOf("session_id" to sessionId, "command" to "undo $steps")) as? JsonObject)?.toAny() as? Map<*, *>
        } catch (e: Exception) {
            systemMessage("/undo: " + e.message)
            return null
        }
        if (map?.get("type") != "prefill") {
            showCommandOutput("undo", map)
            return null
        }
        val message = map["message"] as? String ?: ""
        val notice = map["notice"] as? String ?: ""
        // With no notice and message "hi", the note is ↶ Rewound to: "hi". With notice "Done" and
        // no message, it is just "Done".
        val note = when {
            notice.isBlank() && !message.isBlank() -> "\u21B6 Rewound to: \"$message\""
            notice.isBlank() -> "\u21B6 Rewound"
            !message.isBlank() -> "$notice (Rewound to: \"$message\")"
            else -> notice
        }
        val (loaded, error) = loadMessages(sessionId)
        state.update { it.copy(messages = loaded + ChatMessage(role = MessageRole.SYSTEM, content = note), isSending = false, errorMessage = error) }
        return message
    }

    /**
     * Switches the session's model, as the first commit's ChatLambdaHandler case 3: the model in use
     * (case ignored) sends nothing; another becomes the session's model, and provider "p" and model
     * "m" send "/model m --provider p --session" to the gateway.
     */
    fun switchModel(provider: String, model: String) {
        val key = "$provider/$model"
        if (key.equals(state.value.currentSessionModel, ignoreCase = true)) return
        state.update { it.copy(currentSessionModel = key) }
        state.value.sessionId?.let { runCommand(it, "/model $model --provider $provider --session") }
    }

    /** Sends [text] as a prompt; blank text is not sent and gives false. */
    fun submitMessage(text: String): Boolean {
        val attachments = state.value.pendingAttachments
        if (text.isBlank() && attachments.isEmpty()) return false
        val sessionId = state.value.sessionId
        if (text.startsWith("/")) {
            // The app runs these itself; any other command goes to the gateway.
            when (text.split(" ", limit = 2)[0].lowercase(Locale.ROOT)) {
                "/new" -> return true.also { startNewSession() }
                "/stop" -> return true.also { stopGeneration() }
                "/fork", "/branch" -> return true.also { branchSession() }
                "/undo" -> return true.also { undo(text.split(" ", limit = 2).getOrElse(1) { "" }.trim()) }
                // A side question: a blank one shows its usage, one without a session says so; otherwise the gateway's command line takes it.
                "/btw" -> (text.split(" ", limit = 2).getOrNull(1)?.trim() ?: "").let { q ->
                    if (q.isBlank()) return true.also { systemMessage("Usage: `/btw <question>` — Ask a side question about this session without mutating its history.") }
                    if (sessionId == null) return true.also { systemMessage("No active session for side questions. Start a chat first.") }
                }
                // "/queue fix tests" holds "fix tests" behind a running turn (sent at once when idle); a bare one shows its usage.
                "/queue", "/q" -> return true.also { (text.split(" ", limit = 2).getOrNull(1)?.trim() ?: "").let { q -> if (q.isBlank()) systemMessage("usage: /queue <prompt>") else if (sessionId != null) send(sessionId, q, BusySendMode.QUEUE) } }
                // "/compress keep names" summarizes the session's context with "keep names" as instructions (SessionMessagesViewModel.10.kt's CompressCommand).
                "/compress", "/compact" -> return true.also { if (sessionId == null) systemMessage("No active session to compress.") else compressCommand(sessionId, text.split(" ", limit = 2).getOrNull(1)?.trim() ?: "") }
            }
            if (sessionId == null) systemMessage("No active session. Use `/new` to create one.") else runCommand(sessionId, text)
            return true
        }
        attachments.firstOrNull { it.size > 10485760L }?.let { a -> state.update { it.copy(errorMessage = "Attachment too large: " + a.name + " (maximum 10 MB)") }; return false }
        if (sessionId == null) {
            // Without a session the send waits until one is available.
            pendingText = text
            pendingTextAttachments = attachments
            if (attachments.isNotEmpty()) state.update { it.copy(pendingAttachments = emptyList()) }
            return true
        }
        if (attachments.isNotEmpty()) return sendWithAttachments(sessionId, text, attachments)
        send(sessionId, text)
        return true
    }

    private fun send(sessionId: String, text: String, busyMode: BusySendMode? = null) {
        val busy = state.value.isSending
        // When the run is idle, the chosen mode is ignored and the message goes out as CORRECT.
        val mode = if (!busy) BusySendMode.CORRECT else busyMode ?: ServerProfileStore.settingsStore().current().busySendMode
        val message = ChatMessage(role = MessageRole.USER, content = text, tokenCount = TokenCounter.count(text).takeIf { it > 0 })
        val held = busy && mode == BusySendMode.QUEUE
        // Held in the app until the turn ends; it goes out as a plain prompt then.
        if (held) queue.add(Outgoing(sessionId, text, message.id, false, BusySendMode.CORRECT))
        // Every prompt stays in the outbox until the gateway took it.
        outboxUpsert(OutboxItem(message.id, hostKey(), sessionId, text, status = if (held) OutboxStatus.QUEUED else OutboxStatus.SENDING, busySendMode = mode, attempts = if (held) 0 else 1))
        if (held) {
            state.update { it.copy(messages = it.messages + message, queuedIds = it.queuedIds + message.id, errorMessage = null) }
            return
        }
        state.update { it.copy(messages = it.messages + message, isSending = true, errorMessage = null) }
        outgoing.trySend(Outgoing(sessionId, text, message.id, busy, mode))
    }

    /** Prompts held while a turn runs (busy-send mode QUEUE), sent one by one as turns end. */
    private val queue = java.util.concurrent.ConcurrentLinkedQueue<Outgoing>()

    /** Sends the next held prompt, if any. */
    fun sendNextQueued() {
        val next = queue.firstOrNull { it.sessionId == state.value.sessionId }?.takeIf { queue.remove(it) } ?: return
        outboxUpdate(next.messageId) { it.copy(status = OutboxStatus.SENDING, attempts = it.attempts + 1) }
        state.update { it.copy(isSending = true, queuedIds = it.queuedIds - next.messageId) }
        if (next.attachments.isNotEmpty()) attachmentSender?.let { uploadThenSend(it, next.sessionId, next.text, next.attachments, next.messageId) } else outgoing.trySend(next)
    }

    /**
     * Discards the held prompt [messageId]: only a prompt of the open session still waiting in the
     * queue (not yet sent) can be; it leaves the list. Gives whether it was discarded.
     */
    fun discardQueued(messageId: String): Boolean {
        val held = queue.firstOrNull { it.messageId == messageId && it.sessionId == state.value.sessionId } ?: return false
        if (!queue.remove(held)) return false
        outboxRemove(messageId)
        state.update { s -> s.copy(messages = s.messages.filter { it.id != messageId }, queuedIds = s.queuedIds - messageId) }
        if (!state.value.isSending) sendNextQueued()
        return true
    }

    /** The outbox's storage (SharedPreferences `chat_send_outbox`, key `rows`); none until [useOutbox]. */
    private var outbox: SharedPreferences? = null
    private var outboxRows: List<OutboxItem> = emptyList()
    private val outboxJson = Json { ignoreUnknownKeys = true }

    /** The gateway the outbox's rows belong to. */
    private fun hostKey(): String = SocketSettings().serverUrl()

    /**
     * Opens the outbox in [context]'s storage. Rows that were on their way when the app was gone
     * have an unknown outcome; the open session's rows that did not go out show as unsent.
     */
    @Synchronized
    fun useOutbox(context: Context) {
        if (outbox != null) return
        val prefs = context.applicationContext.getSharedPreferences("chat_send_outbox", Context.MODE_PRIVATE)
        outbox = prefs
        // Unreadable rows give an empty outbox.
        val saved = prefs.getString("rows", null)?.let { runCatching { outboxJson.decodeFromString(ListSerializer(OutboxItem.serializer()), it) }.getOrNull() }.orEmpty()
        saveRows(saved.map { if (it.status == OutboxStatus.SENDING || it.status == OutboxStatus.ACCEPTED) it.copy(status = OutboxStatus.UNKNOWN) else it })
        viewModelScope.launch(Dispatchers.IO) { state.map { it.sessionId }.distinctUntilChanged().collect { refreshUnsent() } }
    }

    @Synchronized
    private fun saveRows(rows: List<OutboxItem>) {
        val prefs = outbox ?: return
        if (!prefs.edit().putString("rows", outboxJson.encodeToString(ListSerializer(OutboxItem.serializer()), rows)).commit()) error("Could not save chat send queue")
        outboxRows = rows
        refreshUnsent()
    }

    @Synchronized
    private fun outboxUpsert(item: OutboxItem) = saveRows(outboxRows.filter { it.id != item.id } + item)

    @Synchronized
    private fun outboxRemove(id: String) { if (outboxRows.any { it.id == id }) saveRows(outboxRows.filter { it.id != id }) }

    @Synchronized
    private fun outboxUpdate(id: String, change: (OutboxItem) -> OutboxItem) { if (outboxRows.any { it.id == id }) saveRows(outboxRows.map { if (it.id == id) change(it) else it }) }

    /** The open session's rows that are neither on their way nor held behind a turn. */
    private fun refreshUnsent() {
        val sessionId = state.value.sessionId
        val host = hostKey()
        state.update { s -> s.copy(unsent = outboxRows.filter { it.hostKey == host && it.sessionId == sessionId && it.status in RESENDABLE && queue.none { q -> q.messageId == it.id } }) }
    }

    /**
     * Sends the unsent prompt [id] of the outbox again. Only a row of this gateway and the open
     * session, not on its way, goes; and only while connected, with no other prompt of the
     * session on its way.
     */
    @Synchronized
    fun sendQueuedNow(id: String) {
        val item = outboxRows.find { it.id == id } ?: return
        if (item.status !in RESENDABLE) return
        val sessionId = state.value.sessionId
        if (item.hostKey != hostKey() || item.sessionId != sessionId) return
        if (socket.connectionState.value != ConnectionStatus.CONNECTED) return
        if (outboxRows.any { it.id != id && it.hostKey == item.hostKey && it.sessionId == item.sessionId && it.status == OutboxStatus.SENDING }) {
            state.update { it.copy(errorMessage = "Wait for the current send to settle") }
            return
        }
        outboxRemove(id)
        queue.removeIf { it.messageId == id }
        // The earlier bubble of the prompt, if it is still shown, gives way to the new send.
        state.update { s -> s.copy(messages = s.messages.filter { it.id != id }, queuedIds = s.queuedIds - id) }
        send(sessionId, item.text)
    }

    /**
     * Sends the prompts one after another, in the order they were typed. A prompt typed while a
     * reply streams goes by the busy-send mode: QUEUE holds it in the app until the turn ends
     * ([sendNextQueued]), INTERRUPT stops the reply first (`session.interrupt`), GUIDE steers it
     * (`session.steer`) and CORRECT redirects the agent to it (`session.redirect`).
     */
    private suspend fun sendInOrder() {
        for (o in outgoing) {
            val method = when {
                !o.busy -> RpcMethods.PROMPT_SUBMIT
                o.mode == BusySendMode.GUIDE -> RpcMethods.SESSION_STEER
                o.mode == BusySendMode.CORRECT -> RpcMethods.SESSION_REDIRECT
                else -> RpcMethods.PROMPT_SUBMIT
            }
            try {
                if (o.busy && o.mode == BusySendMode.INTERRUPT) socket.call(RpcMethods.SESSION_INTERRUPT, mapOf("session_id" to o.sessionId))
                val params = PromptSubmitParams(o.sessionId, o.text)
                val result = socket.call(method, params)
                outboxRemove(o.messageId)
                handleSendResult(o, method.name, result)
            } catch (e: ApiException) {
                // A redirect or steer refused with 4001, 4009 or 4010 is not a failure: the prompt
                // waits in the queue behind the reply instead.
                if (method != RpcMethods.PROMPT_SUBMIT && e.code in listOf(4001, 4009, 4010)) {
                    try {
                        socket.call(RpcMethods.PROMPT_SUBMIT, PromptSubmitParams(o.sessionId, o.text, true))
                        outboxRemove(o.messageId)
                    } catch (e2: Exception) {
                        sendFailed(o, method.name, e2)
                    }
                } else sendFailed(o, method.name, e)
            } catch (e: Exception) {
                sendFailed(o, method.name, e)
            }
        }
    }

    /** A failed send stays in the outbox, its outcome unknown, to be sent again ([sendQueuedNow]). */
    private fun sendFailed(o: Outgoing, method: String, e: Exception) {
        outboxUpdate(o.messageId) { it.copy(status = OutboxStatus.UNKNOWN) }
        Log.w("ChatViewModel", "$method failed", e)
        state.update { s -> s.copy(isSending = s.messages.any { it.isStreaming }, errorMessage = e.message ?: "Could not send the message") }
    }

    /**
     * Each method accepts its own statuses (a redirect "redirected" or "queued", a steer "queued"
     * or "steered"); a rejected redirect or steer removes its message and tells why.
     */
    private fun handleSendResult(o: Outgoing, method: String, result: Any?) {
        if (method == WsMethods.PROMPT_SUBMIT) return
        val status = ((result as? JsonObject)?.get("status") as? JsonPrimitive)?.contentOrNull
        val accepted = when (method) {
            WsMethods.SESSION_REDIRECT -> status == "redirected" || status == "queued"
            else -> status == "queued" || status == "steered"
        }
        if (accepted) return
        state.update { s ->
            s.copy(
                messages = if (status == "rejected") s.messages.filter { it.id != o.messageId } else s.messages,
                isSending = s.messages.any { it.isStreaming },
                errorMessage = "Error ($method): ${status ?: "no status"}",
            )
        }
    }

    /** Uploads the attachments of a message before its prompt ([ChatAttachmentSender]); set by the screen. */
    var attachmentSender: ChatAttachmentSender? = null

    /** Adds picked attachments to the next message. */
    fun addAttachments(attachments: List<Attachment>) = state.update { it.copy(pendingAttachments = it.pendingAttachments + attachments) }

    fun removeAttachment(attachment: Attachment) = state.update { it.copy(pendingAttachments = it.pendingAttachments - attachment) }

    /** Uploads [attachments], then sends the prompt built with their reference texts; a failed attachment shows its message and gives the message back to the composer. */
    private fun sendWithAttachments(sessionId: String, text: String, attachments: List<Attachment>): Boolean {
        val sender = attachmentSender ?: return false
        val message = ChatMessage(role = MessageRole.USER, content = text, attachments = attachments)
        // As SessionMessagesViewModel's submitMessage: while a turn runs, a message with attachments is queued behind it unless the busy-send mode interrupts.
        if (state.value.isSending && ServerProfileStore.settingsStore().current().busySendMode != BusySendMode.INTERRUPT) {
            state.update { it.copy(messages = it.messages + message, pendingAttachments = emptyList(), queuedIds = it.queuedIds + message.id, errorMessage = null) }
            viewModelScope.launch(Dispatchers.IO) {
                // As QueuedAttachmentRetainer: the attachments are kept for the queued send; a failure takes the message out; the queue moves on either way.
                try {
                    queue.add(Outgoing(sessionId, text, message.id, false, BusySendMode.CORRECT, sender.retainQueued(message.id, attachments)))
                } catch (e: Exception) {
                    state.update { s -> s.copy(messages = s.messages.filter { it.id != message.id }, queuedIds = s.queuedIds - message.id, errorMessage = "Could not retain queued attachment") }
                } finally {
                    if (!state.value.isSending) sendNextQueued()
                }
            }
            return true
        }
        state.update { it.copy(messages = it.messages + message, pendingAttachments = emptyList(), errorMessage = null) }
        uploadThenSend(sender, sessionId, text, attachments, message.id)
        return true
    }

    private fun uploadThenSend(sender: ChatAttachmentSender, sessionId: String, text: String, attachments: List<Attachment>, messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val prompt = try {
                sender.upload(sessionId, text, attachments)
            } catch (e: Exception) {
                // As SessionMessagesViewModel's send: the failed message leaves the list, its text and attachments go back to the composer.
                inputText.value = text
                state.update { s -> s.copy(messages = s.messages.filter { it.id != messageId }, isSending = s.messages.any { it.isStreaming }, errorMessage = e.message ?: "Upload failed", pendingAttachments = s.pendingAttachments + attachments) }
                return@launch
            }
            sender.releaseQueued(messageId)
            // A message with attachments never takes the busy path: it goes as a plain prompt.
            state.update { it.copy(isSending = true) }
            outgoing.trySend(Outgoing(sessionId, prompt, messageId, false, BusySendMode.CORRECT))
        }
    }

    /** The microphone; a voice note goes to the gateway ([VoiceNoteTranscriber]) and comes back as text. */
    var recorder = VoiceRecorder()
    private val transcriber = VoiceNoteTranscriber().apply { transcriptionApi = ServiceFactory() }

    /** The session, the message being edited and the server a voice note began in: its transcript goes only to the same. */
    private var voiceContext: Triple<String?, String?, ServerConfig?>? = null

    /** Starts a voice note in [dir]; a failing microphone shows on the error line. */
    fun startVoiceNote(dir: File) = try { voiceContext = Triple(state.value.sessionId, edit.value.messageForModification?.id, AppHolder.currentServer()); recorder.start(File(dir, "voice_${System.currentTimeMillis()}.m4a")) } catch (e: Exception) { state.update { it.copy(errorMessage = e.message ?: "Could not record") } }

    /** Slide to cancel: the recording is dropped. */
    fun cancelVoiceNote() { recorder.stop()?.delete() }

    /** Ends the voice note and transcribes it; the text is sent ([deliverVoiceTranscript]), a failure goes to the error line. */
    fun finishVoiceNote() {
        val file = recorder.stop() ?: return
        val (sessionId, streamId, server) = voiceContext ?: Triple(null, null, null)
        viewModelScope.launch(Dispatchers.IO) {
            when (val r = transcriber.transcribeFile(file)) {
                is ApiSuccess -> deliverVoiceTranscript(r.data, sessionId, streamId, server)
                is ApiFailure -> state.update { it.copy(errorMessage = r.error.message) }
                null -> Unit
            }
            file.delete()
        }
    }

    /**
     * As SessionMessagesViewModel's deliverVoiceTranscript: the transcript is sent only if the
     * session, the message being edited and the server are unchanged. Otherwise, or if sending
     * fails, the text returns to the input field.
     */
    private fun deliverVoiceTranscript(transcript: String, sessionId: String?, streamId: String?, server: ServerConfig?) {
        val contextChanged = state.value.sessionId != sessionId || edit.value.messageForModification?.id != streamId
        val sameServer = AppHolder.currentServer() == server
        if (contextChanged || !sameServer || !submitMessage(transcript)) {
            inputText.value = transcript
            state.update { it.copy(errorMessage = "Voice note not sent \u2014 transcript kept in the input field") }
        }
    }

    /** Reads the gateway's slash commands; without them the suggestions stay empty. */
    private suspend fun loadCommandCatalog() {
        try {
            val catalog = socket.call(RpcMethods.COMMANDS_CATALOG) as CommandCatalog
            state.update { it.copy(commandCatalog = catalog) }
        } catch (e: Exception) {
            Log.e("ChatViewModel", "Failed to parse command catalog", e)
        }
    }

    /** The app's own commands, then the catalogue's, starting with [text], while it is one slash word ("/mo"; not "/model x"). */
    fun commandSuggestions(text: String): List<String> =
        if (!text.startsWith("/") || text.contains(" ")) emptyList()
        else (listOf("/btw", "/queue", "/fork", "/model", "/new", "/stop") + state.value.commandCatalog.commands.mapNotNull { it.firstOrNull() }).distinct().filter { it.startsWith(text, ignoreCase = true) }

    /** Runs "/name argument" with `command.dispatch` and shows its output (a warning in front) in the chat. */
    private fun runCommand(sessionId: String, text: String) {
        // With limit 2 only the first space splits: "/Note a b" gives "note" and "a b".
        val parts = text.split(" ", limit = 2)
        val command = parts[0].lowercase(Locale.ROOT).removePrefix("/")
        val argument = if (1 < parts.size) parts[1] else ""
        viewModelScope.launch(Dispatchers.IO) {
            // The slash command runs first (SLASH_EXECUTE, the leading '/' removed); when that
            // fails it falls back to command.dispatch.
            val firstError = try {
                val map = (socket.call(RpcMethods.SLASH_EXECUTE, mapOf("session_id" to sessionId, "command" to text.removePrefix("/"))) as? JsonObject)?.toAny() as? Map<*, *>
                if (map?.get("type") is String) handleCommandResult(sessionId, map) else showCommandOutput(command, map)
                return@launch
            } catch (e: Exception) {
                e
            }
            val reply = try {
                socket.call(RpcMethods.COMMAND_DISPATCH, mapOf("name" to command, "arg" to argument, "session_id" to sessionId))
            } catch (e: Exception) {
                // When the dispatcher does not know the command, the first error says more.
                val shown = if (UNKNOWN_TO_DISPATCH.matcher(e.message ?: "").find()) firstError else e
                systemMessage("/$command: " + shown.message)
                return@launch
            }
            val map = (reply as? JsonObject)?.toAny() as? Map<*, *>
            if (map == null || map["type"] !is String) {
                systemMessage("/$command: invalid response: command.dispatch")
                return@launch
            }
            handleCommandResult(sessionId, map)
        }
    }

    /**
     * A command's typed answer, as SessionMessagesViewModel.6.kt's handleCommandOutput: "send" and
     * "skill" send its message as a prompt, "exec" shows its output (else its message), "plugin"
     * its output; any other type its output or the whole answer.
     */
    private fun handleCommandResult(sessionId: String, map: Map<*, *>) {
        when (map["type"]) {
            "send", "skill" -> send(sessionId, map["message"] as? String ?: "")
            "exec" -> systemMessage(map["output"] as? String ?: map["message"] as? String ?: "")
            "plugin" -> systemMessage(map["output"] as? String ?: "")
            else -> systemMessage(map["output"] as? String ?: map.toString())
        }
    }

    /** Stops the gateway's background processes and says in the chat how many were stopped (a failure too). */
    fun stopBackgroundProcesses() {
        viewModelScope.launch(Dispatchers.IO) {
            val message = try {
                val response = socket.call(RpcMethods.STOP_BACKGROUND_PROCESSES, ProcessStopParams.INSTANCE) as ProcessStopResult
                // A null count is treated as zero.
                val count = response.stoppedCount ?: 0
                if (count > 0) "Stopped $count background process${if (count == 1) "" else "es"}."
                else "No background processes to stop."
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                "Could not stop background processes: ${e.message ?: e.javaClass.simpleName}"
            }
            systemMessage(message)
        }
    }

    /** Shows a command's output, with a placeholder when blank and any warning in front ("warning: x\ny"). */
    private fun showCommandOutput(command: String, map: Map<*, *>?) {
        val output = (map?.get("output") as? String)?.takeUnless { it.isBlank() } ?: "/$command: no output"
        val warning = map?.get("warning") as? String ?: ""
        systemMessage(if (warning.isNotBlank()) "warning: $warning\n$output" else output)
    }

    private fun systemMessage(text: String) {
        state.update { it.copy(messages = it.messages + ChatMessage(role = MessageRole.SYSTEM, content = text)) }
    }

    /**
     * Answers the waiting tool approval: "approve" is sent as "once"; any other decision ("always",
     * "deny" ...) is passed on unchanged. Nothing happens without a waiting approval or session.
     */
    fun respondToApproval(decision: String) {
        val approval = state.value.approval ?: return
        val sessionId = approval.sessionId ?: state.value.sessionId ?: return
        val choice = if (decision == "approve") "once" else decision
        state.update { it.copy(approval = null) }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                socket.call(RpcMethods.APPROVAL_RESPOND, ApprovalRespondParams(sessionId, choice, approval.requestId))
            } catch (e: Exception) {
                Log.w("ChatViewModel", "approval.respond failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not answer the approval") }
            }
        }
    }

    /** Answers the waiting clarifying question with [answer] (sent as both response and answer). */
    fun respondToClarify(answer: String) {
        val clarify = state.value.clarify ?: return
        // A question the gateway asked as its own request is answered as that request's result, trimmed.
        clarify.id?.let { requestId -> state.update { it.copy(clarify = null) }; socket.sendResponse(buildJsonObject { put("answer", answer.trim()) }, requestId); return }
        val sessionId = clarify.sessionId ?: state.value.sessionId ?: return
        val params = mutableMapOf<String, Any?>("session_id" to sessionId, "response" to answer, "answer" to answer)
        // clarify_id and request_id both carry the request's id, and both are left out without one.
        clarify.clarifyId?.let { params["clarify_id"] = it; params["request_id"] = it }
        clarify.qid?.let { params["question_id"] = it }
        state.update { it.copy(clarify = null) }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                socket.call(RpcMethods.CLARIFY_RESPOND, params)
            } catch (e: Exception) {
                Log.w("ChatViewModel", "clarify.respond failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not answer the question") }
            }
        }
    }

    /** Stops the agent's current reply. */
    fun stopGeneration() {
        val sessionId = state.value.sessionId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val status = ((socket.call(RpcMethods.SESSION_INTERRUPT, mapOf("session_id" to sessionId)) as? JsonObject)?.get("status") as? JsonPrimitive)?.contentOrNull
                // With no turn running on the gateway, nothing is busy and no reply streams.
                if (status == "not_interrupted") state.update { s -> s.copy(isSending = false, messages = s.messages.map { it.copy(isStreaming = false) }) }
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.interrupt failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not stop the reply") }
            }
        }
    }

    /** Applies a pushed event of the open session to the message list. */
    /** Updates the state only while [sessionId] is still the open session (another may open while an event is handled). */
    private fun updateFor(sessionId: String?, change: (ChatState) -> ChatState) = state.update { if (it.sessionId == sessionId) change(it) else it }

    fun handleEvent(event: WsEvent) {
        val current = state.value.sessionId ?: return
        when (event) {
            is WsEvent.MessageStart -> if (event.sessionId == current) {
                replyStartedAt = System.nanoTime()
                val id = event.data["message_id"] as? String
                val reply = if (id != null) ChatMessage(id = id, role = MessageRole.ASSISTANT, isStreaming = true)
                else ChatMessage(role = MessageRole.ASSISTANT, isStreaming = true)
                updateFor(event.sessionId) { it.copy(messages = it.messages + reply, isSending = true, thinkingText = "") }
            }
            // Thinking and reasoning show apart from the reply, for the turn that runs.
            is WsEvent.ThinkingDelta -> if (event.sessionId == current) updateFor(event.sessionId) { it.copy(thinkingText = it.thinkingText + event.token, isSending = true) }
            is WsEvent.ReasoningDelta -> if (event.sessionId == current) updateFor(event.sessionId) { it.copy(thinkingText = it.thinkingText + event.token, isSending = true) }
            // A tool shows as a TOOL message, RUNNING until it ends (FAILED with an error).
            is WsEvent.ToolStart -> if (event.sessionId == current) {
                val tool = ChatMessage(id = event.data["tool_id"] as? String ?: UUID.randomUUID().toString(), role = MessageRole.TOOL, toolName = event.data["name"] as? String, toolStatus = ToolStatus.RUNNING)
                updateFor(event.sessionId) { it.copy(messages = it.messages + tool, isSending = true) }
            }
            is WsEvent.ToolComplete -> if (event.sessionId == current) {
                val status = if (event.data["error"] != null) ToolStatus.FAILED else ToolStatus.COMPLETED
                state.update { s -> s.copy(messages = s.messages.map { if (it.role == MessageRole.TOOL && it.id == event.data["tool_id"]) it.copy(toolStatus = status, content = event.data["error"] as? String ?: it.content) else it }) }
            }
            is WsEvent.MessageToken -> if (event.sessionId == current) {
                state.update { s -> s.copy(messages = s.messages.map { if (it.isStreaming) it.copy(content = it.content + event.token) else it }) }
            }
            is WsEvent.MessageDone -> if (event.sessionId == current) {
                val seconds = (System.nanoTime() - replyStartedAt) / 1e9
                state.update { s ->
                    s.copy(
                        messages = s.messages.map {
                            if (!it.isStreaming) it else {
                                val tokens = (event.data["tokens"] as? Number)?.toInt() ?: TokenCounter.count(it.content)
                                it.copy(isStreaming = false, tokenCount = tokens, tps = if (seconds > 0) tokens / seconds else null)
                            }
                        },
                        isSending = false,
                    )
                }
                sendNextQueued()
            }
            // A turn the gateway ends with message.complete ends the streaming reply as message.done does.
            is WsEvent.MessageComplete -> if (state.value.messages.any { it.isStreaming }) handleEvent(WsEvent.MessageDone(event.sessionId, event.data))
            is WsEvent.ServerRequest -> if (event.method != "approval") handleServerRequest(event) else if ((event.params["session_id"] ?: current) == current) {
                val p = event.params
                val approval = WsEvent.ApprovalRequest(
                    command = p["command"] as? String,
                    description = p["description"] as? String,
                    patternKeys = (p["pattern_keys"] as? List<*>)?.filterIsInstance<String>(),
                    sessionId = p["session_id"] as? String,
                    requestId = p["request_id"] as? String,
                    choices = (p["choices"] as? List<*>)?.filterIsInstance<String>(),
                    allowPermanent = p["allow_permanent"] as? Boolean,
                    smartDenied = p["smart_denied"] as? Boolean,
                    id = event.id,
                )
                state.update { it.copy(approval = approval) }
            }
            // A withdrawn request clears only the approval whose request id matches; the prompts'
            // expiries get events built from the cancelled request's session and id.
            is WsEvent.ServerRequestCancelled -> when (event.method) {
                "sudo" -> handleEvent(WsEvent.SudoExpire(null, event.sessionId, event.id))
                "secret" -> handleEvent(WsEvent.SecretExpire(null, event.sessionId, event.id))
                "vault.unlock_prompt" -> handleEvent(WsEvent.VaultUnlockExpire(null, event.sessionId, event.id))
                "vault.save_login" -> handleEvent(WsEvent.VaultSaveLoginExpire(null, event.sessionId, event.id))
                "vault.code" -> handleEvent(WsEvent.VaultCodeExpire(null, event.sessionId, event.id))
                "clarify" -> state.update { s -> if (s.clarify?.clarifyId == event.id || s.clarify?.id == event.id) s.copy(clarify = null) else s }
                else -> state.update { s -> if (s.approval?.requestId == event.id) s.copy(approval = null) else s }
            }
            is WsEvent.SudoRequest -> state.update { it.copy(sudoPrompt = SudoPrompt(requestId = event.requestId, sessionId = event.sessionId, serverRequestId = event.serverRequestId)) }
            is WsEvent.SudoExpire -> state.update { s -> if (expires(s.sudoPrompt?.requestId, s.sudoPrompt?.serverRequestId, event.requestId, event.id)) s.copy(sudoPrompt = null) else s }
            is WsEvent.SecretRequest -> state.update { it.copy(secretPrompt = SecretPrompt(requestId = event.requestId, sessionId = event.sessionId, envVar = event.envVar, prompt = event.prompt, serverRequestId = event.serverRequestId)) }
            is WsEvent.SecretExpire -> state.update { s -> if (expires(s.secretPrompt?.requestId, s.secretPrompt?.serverRequestId, event.requestId, event.id)) s.copy(secretPrompt = null) else s }
            is WsEvent.VaultUnlockRequest -> state.update { it.copy(vaultUnlockPrompt = VaultUnlockPrompt(requestId = event.requestId, sessionId = event.sessionId, backend = event.backend, displayName = event.displayName, serverRequestId = event.serverRequestId)) }
            is WsEvent.VaultUnlockExpire -> state.update { s -> if (expires(s.vaultUnlockPrompt?.requestId, s.vaultUnlockPrompt?.serverRequestId, event.requestId, event.id)) s.copy(vaultUnlockPrompt = null) else s }
            is WsEvent.VaultSaveLoginRequest -> state.update { it.copy(vaultSaveLoginPrompt = VaultSaveLoginPrompt(requestId = event.requestId, sessionId = event.sessionId, origin = event.origin, site = event.site, serverRequestId = event.serverRequestId)) }
            is WsEvent.VaultSaveLoginExpire -> state.update { s -> if (expires(s.vaultSaveLoginPrompt?.requestId, s.vaultSaveLoginPrompt?.serverRequestId, event.requestId, event.id)) s.copy(vaultSaveLoginPrompt = null) else s }
            is WsEvent.VaultCodeRequest -> state.update { it.copy(vaultCodePrompt = VaultCodePrompt(requestId = event.requestId, sessionId = event.sessionId, site = event.site, hint = event.hint, serverRequestId = event.serverRequestId)) }
            is WsEvent.VaultCodeExpire -> state.update { s -> if (expires(s.vaultCodePrompt?.requestId, s.vaultCodePrompt?.serverRequestId, event.requestId, event.id)) s.copy(vaultCodePrompt = null) else s }
            is WsEvent.ClarifyRequest -> if ((event.sessionId ?: current) == current) state.update { it.copy(clarify = event) }
            else -> Unit
        }
    }

    /**
     * Maps the gateway's requests for a typed answer to their events (as SessionMessagesViewModel.9.kt
     * does); missing or wrongly typed params become null. An unknown one is answered with a
     * JSON-RPC method-not-found error, a request without an id not at all.
     */
    fun handleServerRequest(req: WsEvent.ServerRequest) {
        val p = req.params
        val sid = p["session_id"] as? String
        when (req.method) {
            "sudo" -> handleEvent(WsEvent.SudoRequest(requestId = p["request_id"] as? String, sessionId = sid, id = req.id))
            "secret" -> handleEvent(WsEvent.SecretRequest(requestId = p["request_id"] as? String, sessionId = sid, envVar = p["env_var"] as? String, prompt = p["prompt"] as? String, id = req.id))
            "vault.code" -> handleEvent(WsEvent.VaultCodeRequest(requestId = p["request_id"] as? String, sessionId = sid, site = p["site"] as? String, hint = p["hint"] as? String, id = req.id))
            "vault.save_login" -> handleEvent(WsEvent.VaultSaveLoginRequest(requestId = p["request_id"] as? String, sessionId = sid, origin = p["origin"] as? String, site = p["site"] as? String, id = req.id))
            "clarify" -> handleEvent((WsEventParser.events.getValue(WsMethods.CLARIFY_REQUEST)(p) as WsEvent.ClarifyRequest).copy(sessionId = sid, id = req.id,
                answers = (p["answers"] as? Map<*, *>)?.entries?.mapNotNull { (k, v) -> if (k is String && v is String) k to v else null }?.toMap().orEmpty()))
            "vault.unlock_prompt" -> handleEvent(WsEvent.VaultUnlockRequest(requestId = p["request_id"] as? String, sessionId = sid, backend = p["backend"] as? String, displayName = p["display_name"] as? String, id = req.id))
            else -> {
                if (req.id.isBlank()) return
                socket.client.send(buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", req.id)
                    putJsonObject("error") { put("code", -32601); put("message", "no handler for server request: ${req.method}") }
                }.toString(), null)
            }
        }
    }

    /** An expiry matches the prompt with its request id, or the gateway request it came in. */
    private fun expires(requestId: String?, serverRequestId: String?, expiredRequestId: String?, expiredId: String?) =
        (expiredRequestId != null && expiredRequestId == requestId) || (expiredId != null && expiredId == serverRequestId)

    /**
     * Sends the typed answer [text] of a waiting prompt on the socket, as the result of the
     * gateway's request, under [key]. It goes only with a session (the prompt's own, else the
     * open one) and non-blank text; otherwise the prompt stays and nothing is sent.
     */
    private fun answerPrompt(text: String, promptSessionId: String?, serverRequestId: String?, key: String, clear: (ChatState) -> ChatState): Boolean {
        val sessionId = promptSessionId ?: state.value.sessionId
        if (sessionId == null || text.isBlank() || serverRequestId == null) return false
        state.update(clear)
        socket.sendResponse(buildJsonObject { put(key, text) }, serverRequestId)
        return true
    }

    /** Answers the sudo prompt with the password [text]. */
    fun respondToSudo(text: String): Boolean {
        val prompt = state.value.sudoPrompt ?: return false
        return answerPrompt(text, prompt.sessionId, prompt.serverRequestId, "password") { it.copy(sudoPrompt = null) }
    }

    /** Answers the secret prompt with the value [text]. */
    fun respondToSecret(text: String): Boolean {
        val prompt = state.value.secretPrompt ?: return false
        return answerPrompt(text, prompt.sessionId, prompt.serverRequestId, "value") { it.copy(secretPrompt = null) }
    }

    /** Answers the vault unlock prompt with the vault's password [text]. */
    fun respondToVaultUnlock(text: String): Boolean {
        val prompt = state.value.vaultUnlockPrompt ?: return false
        return answerPrompt(text, prompt.sessionId, prompt.serverRequestId, "password") { it.copy(vaultUnlockPrompt = null) }
    }

    /** Answers the one-time code prompt with the code [text]. */
    fun respondToVaultCode(text: String): Boolean {
        val prompt = state.value.vaultCodePrompt ?: return false
        return answerPrompt(text, prompt.sessionId, prompt.serverRequestId, "code") { it.copy(vaultCodePrompt = null) }
    }

    /** Answers whether to keep the login the agent used ([save]). */
    fun respondToVaultSaveLogin(save: Boolean) {
        val prompt = state.value.vaultSaveLoginPrompt ?: return
        val serverRequestId = prompt.serverRequestId ?: return
        state.update { it.copy(vaultSaveLoginPrompt = null) }
        socket.sendResponse(buildJsonObject { put("save", save) }, serverRequestId)
    }

    companion object {
        /** command.dispatch's answer for a command it does not know. */
        private val UNKNOWN_TO_DISPATCH = java.util.regex.Pattern.compile("not a quick/plugin/(?:bundle/)?skill command", java.util.regex.Pattern.CASE_INSENSITIVE or java.util.regex.Pattern.UNICODE_CASE)

        /** Outbox rows that can be sent again. */
        private val RESENDABLE = setOf(OutboxStatus.QUEUED, OutboxStatus.PARKED, OutboxStatus.REJECTED, OutboxStatus.UNKNOWN, OutboxStatus.ACCEPTED)

        /** Messages per page of a session's history. */
        const val PAGE_SIZE = 150

        /** The composer's send: true when [text] went out (the field is then cleared). */
        @JvmStatic
        fun handleInput(vm: ChatViewModel, text: String): Boolean = vm.submitMessage(text)
    }
}
