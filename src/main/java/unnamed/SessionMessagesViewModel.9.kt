/*
 * Keeps one chat session's UI state in step with the backend and turns server-initiated requests
 * into typed events. applySessionState merges a backend state map into chatState and resets the
 * streamer's model fields. When the model changed, or no token count is known yet, it also
 * launches refreshChatContext tagged with sessionGeneration. sendSideQuestion checks its input and
 * the session, shows a status note, waits for the connection and hands off to chatStreamer.
 * handleServerRequest maps each known method to a WsEvent for handleEvent and answers any other
 * method with an error. Each of these methods falls back to chatState.value.currentSessionId when
 * sessionId is null.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.ws.WsEvent
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class SessionMessagesViewModel : BaseViewModel() {
    private lateinit var scope: CoroutineContext
    private lateinit var eventChannel: MutableEventFlow<Any?>
    private lateinit var chatState: MutableStateFlow<ChatUiState>
    private lateinit var pendingRequests: ArrayList<Any?>

    /**
     * Filled through putPendingSend; a concurrent map, so writes from other threads need no extra
     * locking.
     */
    private lateinit var pendingSends: ConcurrentHashMap<String?, String>

    private lateinit var attachmentMap: ConcurrentHashMap<String?, Any?>

    /**
     * Cancelled and cleared when the model changes; while it is active, the no-token refresh in
     * applySessionState is skipped.
     */
    private var answerJob: Job? = null
    private var currentModel: String? = null
    /**
     * Bumped on each model change and passed to every refreshChatContext launch, so each refresh
     * carries the generation it started under.
     */
    private var sessionGeneration: Long = 0

    private var sessionId: String? = null
    private lateinit var connectionGuard: SnapshotStore
    private var flushCount = 0L
    private var pendingAttachments: Job? = null
    private lateinit var catalogStateFlow: MutableEventFlow<Any?>
    private lateinit var connectionManager: EventTracker
    private lateinit var chatStreamer: ChatState
    private lateinit var approvalHandler: ApprovalHandler

    fun putPendingSend(key: String, value: String) {
        pendingSends[key] = value
    }

    fun applySessionState(state: Map<String?, Any?>?) {
        // The connection snapshot is applied as authoritative before any other state field is
        // read; with a null state the safe call gives null and this step is skipped.
        val pendingConnection = state?.get("pending_connection") as? Map<String?, Any?>
        if (pendingConnection != null) {
            val snapshotSessionId = sessionId ?: chatState.value.currentSessionId
            val snapshot = SnapshotParser.parse(snapshotSessionId, pendingConnection)
            if (snapshot != null) {
                connectionGuard.applySnapshot(snapshot, authoritative = true)
            }
        }

        if (state == null) return

        // Only a real Boolean changes the busy flag; a missing or mistyped "running" leaves it as
        // it is.
        val pending = state["running"] as? Boolean
        if (pending != null) setBusy(pending)

        val backendModel = state["model"] as? String
        val backendProvider = state["provider"] as? String
        val backendReasoning = state["reasoning_effort"] as? String
        val backendReasoningWireLevel = state["reasoning_effort_wire"] as? String
        val backendTerminalBackend = state["terminal_backend"] as? String
        // Normalised before comparison, so " Priority " becomes "priority" and counts as fast
        // mode.
        val backendServiceTier = (state["service_tier"] as? String)
            ?.trim()
            ?.lowercase(Locale.ROOT)
        // An explicit "fast" flag wins over the tier; if both are absent this is null and fastMode
        // keeps its current value.
        val backendFastMode = state["fast"] as? Boolean
            ?: backendServiceTier?.let { it == "priority" }

        // Provider "p" with model "m" gives "p/m"; a model without a provider stays "m"; no model
        // gives null.
        val newModel = if (backendModel != null && backendProvider != null) {
            "$backendProvider/$backendModel"
        } else backendModel

        // Skip full context reload if model hasn't changed.
        val pendingActionModel = chatStreamer.pendingModel
        // The pending model is read once and cleared, so it can stand in for the session model in
        // only one state update.
        chatStreamer.pendingModel = null
        // Priority order: the last applied model, then the streamer's pending one, then the model
        // held in UI state.
        val sessionModel = currentModel ?: pendingActionModel ?: chatState.value.currentSessionModel
        // Compared without regard to case, so "P/M" against "p/m" is no change; a null on either
        // side never counts as a change.
        val modelChanged = sessionModel != null &&
            newModel != null &&
            !newModel.equals(sessionModel, ignoreCase = true)
        // True only for the first known model, which still triggers a context refresh without
        // counting as a change.
        val modelArrived = sessionModel == null && newModel != null
        val hadNoTokens = chatState.value.fullContextTokens == null

        // A missing model keeps the previous one instead of clearing it.
        currentModel = newModel ?: currentModel
        if (newModel != null) {
            chatStreamer.activeModel = newModel
            chatStreamer.pendingModel = null
            chatStreamer.activeModelInfo = null
        }
        // An empty backend value clears the field; a missing one keeps the current state.
        chatState.update {
            // An empty string clears the reasoning level; a missing key keeps the current one.
            val newReasoningLevel = if (backendReasoning != null) {
                backendReasoning.takeIf { it.isNotEmpty() }
            } else it.reasoningLevel
            // An explicit wire level wins. Otherwise the old one survives only if the level and
            // model are unchanged. For example, "low" moving to "high" with no wire value clears
            // it.
            val newWireReasoningLevel = if (backendReasoningWireLevel != null) {
                backendReasoningWireLevel.takeIf { it.isNotEmpty() }
            } else if (newReasoningLevel == it.reasoningLevel && !modelChanged) {
                it.reasoningWireLevel
            } else null
            // A model change also drops fullContextTokens, which then read as unknown until a
            // refresh fills them.
            it.copy(
                currentSessionModel = newModel ?: it.currentSessionModel,
                reasoningLevel = newReasoningLevel,
                reasoningWireLevel = newWireReasoningLevel,
                fastMode = backendFastMode ?: it.fastMode,
                isFastModeChanging = if (backendFastMode != null) false else it.isFastModeChanging,
                terminalBackend = backendTerminalBackend ?: it.terminalBackend,
                fullContextTokens = if (modelChanged) null else it.fullContextTokens,
            )
        }

        // Runs on every state update, whether or not the model changed.
        chatStreamer.clear()

        // Order matters: bump the generation, cancel the running job, then launch the refresh, so
        // the new refresh carries the new generation.
        if (modelChanged) {
            sessionGeneration++
            answerJob?.cancel()
            answerJob = null
            viewModelScope.launch {
                refreshChatContext(sessionId, sessionGeneration)
            }
        } else if ((modelArrived || hadNoTokens) && newModel != null && (answerJob?.isActive != true)) {
            viewModelScope.launch {
                refreshChatContext(sessionId, sessionGeneration)
            }
        }

        // A pending approval in the state is handed back to approvalHandler under the resolved
        // session id.
        val pendingApprovalData = state["pending_approval"] as? Map<String?, Any?>
        if (pendingApprovalData != null) {
            val approvalSessionId = sessionId ?: chatState.value.currentSessionId
            approvalHandler.restorePending(approvalSessionId, pendingApprovalData)
        }

        val pendingClarifyData = state["pending_clarify"] as? Map<String?, Any?>
        if (pendingClarifyData != null) {
            val clarifySessionId = sessionId ?: chatState.value.currentSessionId
            handleClarifyEvent(clarifySessionId, pendingClarifyData)
            return
        }
    }

    fun sendSideQuestion(question: String) {
        viewModelScope.launch { setBusy() }
        val trimmed = question.trim()
        // Blank input gets usage help and sends nothing.
        if (trimmed.isBlank()) {
            addLocalFeedback(
                "Usage: `/btw <question>` — Ask a side question about this session without mutating its history."
            )
            return
        }
        val targetSessionId = sessionId ?: chatState.value.currentSessionId
        // Without a session id from either source the question is refused with feedback.
        if (targetSessionId.isNullOrBlank()) {
            addLocalFeedback("No active session for side questions. Start a chat first.")
            return
        }

        // The trimmed question is shown in the status note before the connection check runs.
        chatState.update { it.copy(statusNote = SessionPatch(null, trimmed, null, 21, true)) }
        // A null result from ensureReadyForRequest ends the coroutine without sending.
        viewModelScope.launch(scope) {
            connectionManager.ensureReadyForRequest(expectedSessionId = targetSessionId)
                ?: return@launch
            chatStreamer.sideQuestion(
                sessionId = targetSessionId,
                question = trimmed,
                scope = scope,
                eventFlow = eventChannel,
            )
        }
    }

    fun handleServerRequest(req: WsEvent.ServerRequest) {
        val p = req.params
        // Read once and shared by every branch; a missing or non-string value gives null.
        val sid = p["session_id"] as? String
        // Every field uses safe casts, so a mistyped param becomes null instead of throwing, and
        // lists keep only their String items.
        when (req.method) {
            "approval" -> handleEvent(
                WsEvent.ApprovalRequest(
                    command = p["command"] as? String,
                    description = p["description"] as? String,
                    patternKeys = (p["pattern_keys"] as? List<*>)?.filterIsInstance<String>(),
                    sessionId = sid,
                    requestId = p["request_id"] as? String,
                    choices = (p["choices"] as? List<*>)?.filterIsInstance<String>(),
                    allowPermanent = p["allow_permanent"] as? Boolean,
                    smartDenied = p["smart_denied"] as? Boolean,
                    id = req.id,
                )
            )
            "sudo" -> handleEvent(
                WsEvent.SudoRequest(
                    requestId = p["request_id"] as? String,
                    sessionId = sid,
                    id = req.id,
                )
            )
            "secret" -> handleEvent(
                WsEvent.SecretRequest(
                    requestId = p["request_id"] as? String,
                    sessionId = sid,
                    envVar = p["env_var"] as? String,
                    prompt = p["prompt"] as? String,
                    id = req.id,
                )
            )
            "vault.code" -> handleEvent(
                WsEvent.VaultCodeRequest(
                    requestId = p["request_id"] as? String,
                    sessionId = sid,
                    site = p["site"] as? String,
                    hint = p["hint"] as? String,
                    id = req.id,
                )
            )
            "vault.save_login" -> handleEvent(
                WsEvent.VaultSaveLoginRequest(
                    requestId = p["request_id"] as? String,
                    sessionId = sid,
                    origin = p["origin"] as? String,
                    site = p["site"] as? String,
                    id = req.id,
                )
            )
            "vault.unlock_prompt" -> handleEvent(
                WsEvent.VaultUnlockRequest(
                    requestId = p["request_id"] as? String,
                    sessionId = sid,
                    backend = p["backend"] as? String,
                    displayName = p["display_name"] as? String,
                    id = req.id,
                )
            )
            "clarify" -> {
                val questionsList = p["questions"] as? List<*>
                val answersMap = p["answers"] as? Map<*, *>
                // Only String-to-String pairs are kept; a missing or wrong-typed map becomes
                // empty.
                val parsedAnswers = answersMap?.entries
                    ?.mapNotNull { (k, v) -> if (k is String && v is String) k to v else null }
                    ?.toMap().orEmpty()
                // Items without question text are dropped. The default qid uses the original
                // index, so a third item without a qid gets "q2" even if earlier items were
                // dropped.
                val parsedQuestions = (questionsList ?: emptyList<Any?>()).mapIndexedNotNull { i, item ->
                    val q = item as? Map<*, *>
                    val questionText = (q?.get("question") as? String) ?: return@mapIndexedNotNull null
                    WsEvent.ClarifyQuestion(
                        qid = q["qid"] as? String ?: "q$i",
                        question = questionText,
                        choices = (q["choices"] as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
                        multiSelect = q["multi_select"] as? Boolean ?: false,
                    )
                }
                // The flat fields come from the first parsed question and fall back to the
                // top-level params; clarify_id is preferred over request_id.
                handleEvent(
                    WsEvent.ClarifyRequest(
                        question = parsedQuestions.firstOrNull()?.question ?: (p["question"] as? String),
                        choices = parsedQuestions.firstOrNull()?.choices ?: (p["choices"] as? List<*>)?.filterIsInstance<String>(),
                        clarifyId = p["clarify_id"] as? String ?: p["request_id"] as? String,
                        sessionId = sid,
                        qid = parsedQuestions.firstOrNull()?.qid,
                        multiSelect = parsedQuestions.firstOrNull()?.multiSelect ?: (p["multi_select"] as? Boolean ?: false),
                        questions = parsedQuestions,
                        id = req.id,
                        answers = parsedAnswers,
                    )
                )
            }
            else -> {
                // Reply to an unknown server request with a JSON-RPC method-not-found error.
                val message = "no handler for server request: ${req.method}"
                val client = EventTracker.socketClient
                // A request with a blank id gets no reply, since there is no id to address one to.
                if (req.id.isBlank()) return
                val replyText = buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", req.id)
                    putJsonObject("error") {
                        put("code", -32601)
                        put("message", message)
                    }
                }.toString()
                // Sent as raw text on the socket connection, with no further handling here.
                client.connection.send(replyText)
            }
        }
    }

    /**
     * Main.immediate runs the request without a redispatch when the caller is already on the main
     * thread.
     */
    suspend fun runInScope(call: InterruptRequest, fallback: Callback): Any? =
        withContext(Dispatchers.Main.immediate) { runInternalGatewayRequest(call, fallback) }

}
