package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.toAny
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The chat screen's view model: opens a session on the gateway (`session.create`), sends prompts
 * (`prompt.submit`; while a reply streams the prompt goes in queued), builds the reply from the
 * streamed message events of its session, and stops the agent (`session.interrupt`). A prompt
 * typed before the session is open waits and goes out once it is. Text starting with "/" runs a
 * slash command (`command.dispatch`; suggestions from `commands.catalog`); tool approvals and
 * clarifying questions of the agent are answered with `approval.respond` and `clarify.respond`.
 */
class ChatViewModel(
    @JvmField val socket: SocketManager = ProfileConnector.socket!!.invoke(),
) : ViewModel() {
    private val state = MutableStateFlow(ChatState())
    val uiState: StateFlow<ChatState> = state

    /** A prompt waiting for the session to open. */
    private var pendingText: String? = null
    /** Prompts on their way to the gateway, in the order they were typed. */
    private val outgoing = Channel<PromptSubmitParams>(Channel.UNLIMITED)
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
            state.update { it.copy(sessionId = newId, messages = emptyList(), errorMessage = null) }
            ChatSessionStore.sessionState.current.value = newId
            loadCommandCatalog()
            pendingText?.let { text ->
                pendingText = null
                send(newId, text)
            }
        }
    }

    /**
     * Reopens session [sessionId] (`session.resume`) and loads its messages over REST, in pages of
     * [PAGE_SIZE] until a short page.
     */
    fun resumeSession(sessionId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                socket.call(RpcMethods.SESSION_RESUME, mapOf("session_id" to sessionId))
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.resume failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not resume the session") }
                return@launch
            }
            loadCommandCatalog()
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
                    is ApiFailure -> {
                        state.update { it.copy(sessionId = sessionId, messages = loaded.toList(), errorMessage = page.error.message) }
                        return@launch
                    }
                }
            }
            state.update { it.copy(sessionId = sessionId, messages = loaded.toList(), isSending = false, errorMessage = null) }
        }
    }

    /** Sends [text] as a prompt; blank text is not sent and gives false. */
    fun submitMessage(text: String): Boolean {
        val attachments = state.value.pendingAttachments
        if (text.isBlank() && attachments.isEmpty()) return false
        val sessionId = state.value.sessionId
        if (text.startsWith("/")) {
            if (sessionId == null) systemMessage("No active session. Use `/new` to create one.") else runCommand(sessionId, text)
            return true
        }
        if (sessionId == null) {
            // Without a session the send waits until one is available.
            pendingText = text
            return true
        }
        if (attachments.isNotEmpty()) return sendWithAttachments(sessionId, text, attachments)
        send(sessionId, text)
        return true
    }

    private fun send(sessionId: String, text: String) {
        val queued = state.value.isSending
        val message = ChatMessage(role = MessageRole.USER, content = text, tokenCount = TokenCounter.count(text).takeIf { it > 0 })
        state.update { it.copy(messages = it.messages + message, isSending = true, errorMessage = null) }
        outgoing.trySend(PromptSubmitParams(sessionId, text, if (queued) true else null))
    }

    /** Sends the prompts one after another, in the order they were typed. */
    private suspend fun sendInOrder() {
        for (params in outgoing) {
            try {
                socket.call(RpcMethods.PROMPT_SUBMIT, params)
            } catch (e: Exception) {
                Log.w("ChatViewModel", "prompt.submit failed", e)
                state.update { s -> s.copy(isSending = s.messages.any { it.isStreaming }, errorMessage = e.message ?: "Could not send the message") }
            }
        }
    }

    /** Uploads the attachments of a message before its prompt ([ChatAttachmentSender]); set by the screen. */
    var attachmentSender: ChatAttachmentSender? = null

    /** Adds picked attachments to the next message. */
    fun addAttachments(attachments: List<Attachment>) = state.update { it.copy(pendingAttachments = it.pendingAttachments + attachments) }

    fun removeAttachment(attachment: Attachment) = state.update { it.copy(pendingAttachments = it.pendingAttachments - attachment) }

    /** Uploads [attachments], then sends the prompt built with their reference texts; a failed attachment shows its message. */
    private fun sendWithAttachments(sessionId: String, text: String, attachments: List<Attachment>): Boolean {
        val sender = attachmentSender ?: return false
        state.update { it.copy(messages = it.messages + ChatMessage(role = MessageRole.USER, content = text, attachments = attachments), pendingAttachments = emptyList(), errorMessage = null) }
        viewModelScope.launch(Dispatchers.IO) {
            val prompt = try {
                sender.upload(sessionId, text, attachments)
            } catch (e: Exception) {
                state.update { it.copy(errorMessage = e.message ?: "Upload failed") }
                return@launch
            }
            val queued = state.value.isSending
            state.update { it.copy(isSending = true) }
            outgoing.trySend(PromptSubmitParams(sessionId, prompt, if (queued) true else null))
        }
        return true
    }

    /** The microphone; a voice note goes to the gateway ([VoiceNoteTranscriber]) and comes back as text. */
    var recorder = VoiceRecorder()
    private val transcriber = VoiceNoteTranscriber().apply { transcriptionApi = ServiceFactory() }

    /** Starts a voice note in [dir]; a failing microphone shows on the error line. */
    fun startVoiceNote(dir: File) = try { recorder.start(File(dir, "voice_${System.currentTimeMillis()}.m4a")) } catch (e: Exception) { state.update { it.copy(errorMessage = e.message ?: "Could not record") } }

    /** Slide to cancel: the recording is dropped. */
    fun cancelVoiceNote() { recorder.stop()?.delete() }

    /** Ends the voice note and transcribes it; the text goes to [onText] (the composer), a failure to the error line. */
    fun finishVoiceNote(onText: (String) -> Unit) {
        val file = recorder.stop() ?: return
        viewModelScope.launch(Dispatchers.IO) {
            when (val r = transcriber.transcribeFile(file)) {
                is ApiSuccess -> onText(r.data)
                is ApiFailure -> state.update { it.copy(errorMessage = r.error.message) }
                null -> Unit
            }
            file.delete()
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

    /** The catalogue's commands starting with [text], while it is one slash word ("/mo"; not "/model x"). */
    fun commandSuggestions(text: String): List<String> =
        if (!text.startsWith("/") || text.contains(" ")) emptyList()
        else state.value.commandCatalog.commands.mapNotNull { it.firstOrNull() }.filter { it.startsWith(text, ignoreCase = true) }

    /** Runs "/name argument" with `command.dispatch` and shows its output (a warning in front) in the chat. */
    private fun runCommand(sessionId: String, text: String) {
        // With limit 2 only the first space splits: "/Note a b" gives "note" and "a b".
        val parts = text.split(" ", limit = 2)
        val command = parts[0].lowercase(Locale.ROOT).removePrefix("/")
        val argument = if (1 < parts.size) parts[1] else ""
        viewModelScope.launch(Dispatchers.IO) {
            val reply = try {
                socket.call(RpcMethods.COMMAND_DISPATCH, mapOf("name" to command, "arg" to argument, "session_id" to sessionId))
            } catch (e: Exception) {
                systemMessage("/$command: " + e.message)
                return@launch
            }
            val map = (reply as? JsonObject)?.toAny() as? Map<*, *>
            if (map == null || map["type"] !is String) {
                systemMessage("/$command: invalid response: command.dispatch")
                return@launch
            }
            val output = (map["output"] as? String)?.takeUnless { it.isBlank() } ?: "/$command: no output"
            val warning = map["warning"] as? String ?: ""
            systemMessage(if (warning.isNotBlank()) "warning: $warning\n$output" else output)
        }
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
                socket.call(RpcMethods.SESSION_INTERRUPT, mapOf("session_id" to sessionId))
            } catch (e: Exception) {
                Log.w("ChatViewModel", "session.interrupt failed", e)
                state.update { it.copy(errorMessage = e.message ?: "Could not stop the reply") }
            }
        }
    }

    /** Applies a pushed event of the open session to the message list. */
    fun handleEvent(event: WsEvent) {
        val current = state.value.sessionId ?: return
        when (event) {
            is WsEvent.MessageStart -> if (event.sessionId == current) {
                replyStartedAt = System.nanoTime()
                val id = event.data["message_id"] as? String
                val reply = if (id != null) ChatMessage(id = id, role = MessageRole.ASSISTANT, isStreaming = true)
                else ChatMessage(role = MessageRole.ASSISTANT, isStreaming = true)
                state.update { it.copy(messages = it.messages + reply, isSending = true) }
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
            }
            is WsEvent.ServerRequest -> if (event.method == "approval" && (event.params["session_id"] ?: current) == current) {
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
            // A withdrawn request clears only the approval whose request id matches.
            is WsEvent.ServerRequestCancelled -> state.update { s -> if (s.approval?.requestId == event.id) s.copy(approval = null) else s }
            is WsEvent.ClarifyRequest -> if ((event.sessionId ?: current) == current) state.update { it.copy(clarify = event) }
            else -> Unit
        }
    }

    companion object {
        /** Messages per page of a session's history. */
        const val PAGE_SIZE = 150

        /** The composer's send: true when [text] went out (the field is then cleared). */
        @JvmStatic
        fun handleInput(vm: ChatViewModel, text: String): Boolean = vm.submitMessage(text)
    }
}
