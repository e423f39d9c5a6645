package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.SessionCompressResponse
import com.m57.hermescontrol.data.model.UsageSnapshotResponse
import com.m57.hermescontrol.data.model.mergeWith
import com.m57.hermescontrol.data.model.parseUsageSnapshot
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** A session's token totals, from its detail (`api/sessions/{id}`). */
data class SessionTokenUsage(
    val inputTokens: Long,
    val outputTokens: Long,
    val cacheReadTokens: Long,
    val cacheWriteTokens: Long,
    val reasoningTokens: Long,
    val messageCount: Int,
)

/** Params of the session RPCs that name only the session. */
@kotlinx.serialization.Serializable
data class SessionParams(@kotlinx.serialization.SerialName("session_id") val sessionId: String)

/** The context window of the open session: used and limit, the usage snapshot, the token totals, and a compression under way. */
data class ChatContextState(
    val contextTokensUsed: Long? = null,
    val contextTokensMax: Long? = null,
    val usageSnapshot: UsageSnapshotResponse? = null,
    val compressions: Int? = null,
    val avgTps: Double? = null,
    val sessionTokens: SessionTokenUsage? = null,
    val isCompressing: Boolean = false,
    val compressionStatus: String? = null,
)

/**
 * The context usage of the chat's session, as SessionRefreshJob refreshes it: the model's context
 * limit (`api/model/info`: effective, then detected, then configured length), the usage snapshot
 * (`session.usage`), the token totals (`api/sessions/{id}`); and "compress" (`session.compress`),
 * whose summary shows as the status.
 */
class ChatContextViewModel(private val socket: SocketManager) : ViewModel() {
    private val _state = MutableStateFlow(ChatContextState())
    val state: StateFlow<ChatContextState> = _state

    /** The session the state is of; another one starts from an empty state (no usage, no compression). */
    @Volatile
    private var sessionId: String? = null

    private fun isCurrent(id: String) = sessionId == id

    fun refresh(sessionId: String) {
        if (this.sessionId != sessionId) { this.sessionId = sessionId; _state.value = ChatContextState() }
        viewModelScope.launch(Dispatchers.IO) {
            val info = ApiClient.call { getModelInfo(null) }
            val limit = (info as? ApiSuccess)?.data?.let { it.effective_context_length ?: it.auto_context_length ?: it.config_context_length }
            if (limit != null) _state.update { if (isCurrent(sessionId)) it.copy(contextTokensMax = limit) else it }
            try {
                val snapshot = parseUsageSnapshot(socket.call(USAGE_SNAPSHOT, SessionParams(sessionId)) as? JsonElement)
                if (snapshot != null) _state.update { if (isCurrent(sessionId)) applyUsageSnapshot(it, snapshot) else it }
            } catch (e: Exception) {
                // The usage snapshot is optional
            }
            val detail = ApiClient.call { getSessionDetail(sessionId, null) }
            val d = (detail as? ApiSuccess)?.data ?: return@launch
            // A detail without input_tokens leaves sessionTokens untouched. The other counts default to zero.
            val inputTokens = d.input_tokens ?: return@launch
            _state.update {
                if (!isCurrent(sessionId)) return@update it
                it.copy(sessionTokens = SessionTokenUsage(inputTokens, d.output_tokens ?: 0L, d.cache_read_tokens ?: 0L, d.cache_write_tokens ?: 0L, d.reasoning_tokens ?: 0L, d.message_count ?: 0))
            }
        }
    }

    /** Summarizes the session's context, handing the summary to [onCompressed]; without a session only the feedback shows, and a second call while one runs is ignored. */
    fun compress(sessionId: String?, instructions: String = "", onCompressed: (String) -> Unit = {}) {
        if (sessionId == null) {
            _state.update { it.copy(compressionStatus = "No active session to compress.") }
            return
        }
        if (_state.value.isCompressing) return
        _state.update { it.copy(isCompressing = true, compressionStatus = "⏳ Compressing context...") }
        viewModelScope.launch(Dispatchers.IO) {
            val text = try {
                val raw = socket.call(SESSION_COMPRESS, mapOf("session_id" to sessionId, "instructions" to instructions)) as JsonElement
                val decoded = try {
                    json.decodeFromJsonElement(SessionCompressResponse.serializer(), raw)
                } catch (e: Exception) {
                    Log.e("ChatViewModel", "Failed to decode session.compress response", e)
                    null
                }
                val summary = decoded?.summary
                // Non-blank summary parts joined by newlines, else the message, else the fixed text.
                (listOfNotNull(summary?.headline, summary?.token_line, summary?.note).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.joinToString("\n")
                    ?: decoded?.message
                    ?: "Context compressed.").also(onCompressed)
            } catch (e: Exception) {
                "Compression failed: " + e.message
            }
            val current = this@ChatContextViewModel.sessionId
            if (current == null || current == sessionId) {
                _state.update { it.copy(isCompressing = false, compressionStatus = text) }
                refresh(sessionId)
            }
        }
    }

    companion object {
        @JvmField val USAGE_SNAPSHOT = RpcMethod("session.usage", SessionParams.serializer())
        @JvmField val SESSION_COMPRESS = RpcMethod("session.compress")
        private val json = Json { ignoreUnknownKeys = true; isLenient = true }

        /**
         * Applies a usage snapshot as ChatUiUtils.applyUsageSnapshot does: figures of zero or less
         * and missing ones keep the values held, the throughput only when finite and positive.
         */
        @JvmStatic
        fun applyUsageSnapshot(s: ChatContextState, response: UsageSnapshotResponse): ChatContextState {
            val tps = response.avgTps?.takeIf { it.isFinite() && it > 0.0 }
            return s.copy(
                contextTokensUsed = response.contextUsed?.takeIf { it > 0L } ?: s.contextTokensUsed,
                contextTokensMax = response.contextMax?.takeIf { it > 0L } ?: s.contextTokensMax,
                compressions = response.compressions ?: s.compressions,
                avgTps = tps ?: s.avgTps,
                usageSnapshot = response.mergeWith(s.usageSnapshot),
            )
        }
    }
}
