package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A kanban board's live events (`api/plugins/kanban/events`): [open] starts a [PollTask] that opens
 * the event socket for the board, with the token as query parameter; each event goes to onEvent,
 * and a socket that drops is opened again after the back-off of [PollTask] mode 1, from the last
 * event seen ([since]). Opening another board or [close] ends the stream of the one before.
 */
class KanbanEventPoller(
    @JvmField val client: Lazy<OkHttpClient> = NetworkModule.sharedClient,
    /** The gateway's token; the stream is not opened without one. */
    @JvmField val tokenProvider: () -> String? = { ApiClient.token },
) {
    @Volatile @JvmField var closed = false

    /** The stream that is current: a task or socket callback of an older one leaves off. */
    @Volatile @JvmField var activeBoardId = 0

    /** The sequence number of the last event seen; the stream is opened after it. */
    @Volatile @JvmField var since = 0L

    /** The wait before the next attempt after a drop, doubled by each (capped at 30 s). */
    @Volatile @JvmField var retryDelay = INITIAL_RETRY_DELAY

    /** The query parameter the token goes in; blank for "token". */
    @Volatile @JvmField var tokenParam = ""

    @Volatile @JvmField var connection: WebSocket? = null

    /** Streams the events of [board] to [onEvent]; [onClose] hears of each drop (before the retry). */
    fun open(scope: CoroutineScope, board: String, onEvent: (Any?) -> Unit, onClose: (Any?) -> Unit) {
        val id = synchronized(this) {
            connection?.cancel()
            connection = null
            closed = false
            since = 0L
            retryDelay = INITIAL_RETRY_DELAY
            ++activeBoardId
        }
        @Suppress("UNCHECKED_CAST")
        scope.launch(Dispatchers.IO, block = PollTask(this, id, scope, board, onEvent, onClose, null) as suspend CoroutineScope.() -> Unit)
    }

    fun close() {
        synchronized(this) {
            closed = true
            activeBoardId++
            connection?.close(1000, "closed")
            connection = null
        }
    }

    /** The gateway's address with [path], [token] in [tokenParam] and [query] added. */
    fun buildUrl(path: String, tokenParam: String, token: String, query: Map<String, String>): String {
        val base = ApiClient.baseUrl.let { if (it.endsWith("/")) it else "$it/" }
        val builder = (base + path).toHttpUrl().newBuilder().addQueryParameter(tokenParam, token)
        query.forEach { (name, value) -> builder.addQueryParameter(name, value) }
        return builder.build().toString()
    }

    companion object {
        const val INITIAL_RETRY_DELAY = 1000L
    }
}

/**
 * The event socket of one stream of [poller]: each event (a JSON object with its `seq`) moves
 * `since` on and goes to [onEvent] in [scope]; a close or failure goes to [onClose] and starts the
 * retry, unless the stream has been closed or replaced meanwhile.
 */
class EventCallback(
    private val boardId: Int,
    private val scope: CoroutineScope,
    private val onEvent: (Any?) -> Unit,
    private val onClose: (Any?) -> Unit,
    private val poller: KanbanEventPoller,
    private val board: String,
) : WebSocketListener() {
    private fun current() = !poller.closed && boardId == poller.activeBoardId

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (current()) poller.retryDelay = KanbanEventPoller.INITIAL_RETRY_DELAY
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val event = runCatching { NetworkModule.json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
        if (!current()) return
        event["seq"]?.jsonPrimitive?.longOrNull?.let { seq -> if (seq > poller.since) poller.since = seq }
        scope.launch { if (current()) onEvent(event) }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, reason)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(reason)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
        dropped(response?.let { "HTTP ${it.code}" } ?: t.message ?: t.toString())

    private fun dropped(reason: String) {
        if (!current()) return
        scope.launch { if (current()) onClose(reason) }
        @Suppress("UNCHECKED_CAST")
        scope.launch(Dispatchers.IO, block = PollTask(poller, scope, boardId, board, onEvent, onClose, null) as suspend CoroutineScope.() -> Unit)
    }
}

/**
 * Launched in place of the stream when there is no token to open it with: onEvent hears once, with
 * no event, so that the board is read as it stands.
 */
class PollTaskBody(
    private val onEvent: (Any?) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onEvent(null)
    }
}
