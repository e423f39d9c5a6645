package unnamed

import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.toAny
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeout
import java.util.concurrent.ConcurrentHashMap

// What WsEventNotifier reads to notify of socket events: where a completed reply goes (the open
// session or one in the background), what the notification carries, the open session, gateway
// errors in a payload, the stored sessions, and the chat's awaiting-reply status.

/** A completed reply of the session open in chat ([ActiveSessionMessage]) or of another one ([BackgroundSessionMessage]). */
sealed class NotificationRoute
object ActiveSessionMessage : NotificationRoute()
object BackgroundSessionMessage : NotificationRoute()

/** A chat notification: success or failure, its text and session, the completion and the full reply (for the reply action), and whether it alerts. */
data class NotificationContent(
    val isSuccess: Boolean,
    val text: String,
    val sessionId: String?,
    val completionId: String?,
    val fullText: String?,
    val alert: Boolean,
)

/** The completed reply's text, completion id and stored session id, and its payload as sent. */
val WsEvent.MessageComplete.text: String get() = data["text"] as? String ?: ""
val WsEvent.MessageComplete.completionId: String? get() = data["completion_id"] as? String
val WsEvent.MessageComplete.storedSessionId: String? get() = data["stored_session_id"] as? String
val WsEvent.MessageComplete.rawPayload: Map<String, Any?> get() = data

/** Replies of background sessions are announced as session completions while the completions notice is on. */
val AppPreferences.autoResume: Boolean get() = notifySessionCompletions

/** The session open in chat, and the stored session id of each runtime session the app saw. */
object ChatSessionStore {
    class SessionState { @JvmField val current = MutableStateFlow<String?>(null) }

    @JvmField val sessionState = SessionState()
    @JvmField val storedIds = ConcurrentHashMap<String, String>()

    /** The stored session id of runtime session [runtimeId], or the id itself when none is known. */
    @JvmStatic fun idFor(runtimeId: String?): String? = runtimeId?.let { storedIds[it] ?: it }
}

/** An error the gateway put in a payload. */
data class GatewayPayloadError(val message: String)

object GatewayErrorParser {
    /** The error of [payload] (`error` as text, or an object with `message`), [default] when it has no message; null without one. */
    @JvmStatic
    fun parse(default: String, payload: Map<String, Any?>?): GatewayPayloadError? = when (val e = payload?.get("error")) {
        null -> null
        is String -> GatewayPayloadError(e.ifBlank { default })
        is Map<*, *> -> GatewayPayloadError((e["message"] as? String)?.takeIf { it.isNotBlank() } ?: default)
        else -> GatewayPayloadError(default)
    }
}

/** A stored session of the gateway, as `session.list` gives it. */
data class StoredSession(val id: String, val title: String?)

class SessionListParams

/** Calls on the app's socket, with a time limit. */
object GatewayRpc {
    suspend fun call(method: RpcMethod, params: SessionListParams, timeoutMs: Long): Any? =
        withTimeout(timeoutMs) { ProfileConnector.socket!!.invoke().call(method, emptyMap<String, Any?>(), timeoutMs) }
}

/** The stored session in a `session.list` [response] that runs as runtime session [runtimeId] (or has its id). */
fun findStoredSession(response: Any?, runtimeId: String): StoredSession? {
    val map = (response as? kotlinx.serialization.json.JsonElement)?.toAny() as? Map<*, *> ?: response as? Map<*, *> ?: return null
    val match = (map["sessions"] as? List<*>)?.filterIsInstance<Map<*, *>>()?.firstOrNull { it["runtime_session_id"] == runtimeId || it["id"] == runtimeId } ?: return null
    val id = match["id"] as? String ?: return null
    return StoredSession(id, (match["title"] as? String)?.takeIf { it.isNotBlank() })
}

/** Whether the chat waits for a reply. */
data class ChatStatus(val awaitingReply: Boolean = false)

data class ChatStatusUpdate(val changed: Boolean, val status: ChatStatus)

/** The chat's status, announced to [listeners] on a change; [lastTimestamp] when a check left it unchanged. */
class ChatStatusTracker {
    @Volatile var status = ChatStatus()
    @Volatile var lastTimestamp = 0L
    val listeners = java.util.concurrent.CopyOnWriteArrayList<(ChatStatus) -> Unit>()

    fun stateFor(@Suppress("UNUSED_PARAMETER") foreground: Boolean): ChatStatus = status
    fun onStatusChanged(status: ChatStatus) = listeners.forEach { it(status) }
    fun onTimestamp(timestamp: Long) { lastTimestamp = timestamp }
}

private val tracker = ChatStatusTracker()

fun chatStatusTracker(): ChatStatusTracker = tracker

/** Compares [state] with the tracked status. */
fun evaluateChatStatus(state: ChatStatus): ChatStatusUpdate = ChatStatusUpdate(state != tracker.status, state)
