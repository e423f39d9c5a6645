/*
 * Runs as a two-argument suspend body that links a KanbanEventPoller to a board's event stream
 * over an OkHttp WebSocket, with a retry variant. Mode 0 asks the poller for a token, which may
 * suspend. If the poller is still open and still on this boardId, it builds the events URL and
 * opens a WebSocket whose EventCallback carries the board, scope and callbacks. A null or blank
 * token launches PollTaskBody instead. Mode 1 waits poller.retryDelay, doubles that delay, and
 * launches a fresh mode-0 task on Dispatchers.IO. The label field holds the resume point, 0 before
 * the first suspension and 1 after it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request

// mode 0 opens the event stream for the board; mode 1 waits with a doubling back-off (capped at 30 s)
// and then starts a new mode-0 task.
class PollTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    val poller: KanbanEventPoller
    val boardId: Int
    val scope: CoroutineScope
    val board: String
    val onEvent: (Any?) -> Unit
    val onClose: (Any?) -> Unit
    /**
     * Resume point of the hand-written state machine; only 0 and 1 are valid.
     */
    var label: Int
    val mode: Int
    /**
     * Taking boardId before scope is what selects mode 0; the mode-1 constructor takes scope
     * before boardId.
     */
    constructor(
        poller: KanbanEventPoller,
        boardId: Int,
        scope: CoroutineScope,
        board: String,
        onEvent: (Any?) -> Unit,
        onClose: (Any?) -> Unit,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.mode = 0
        this.poller = poller
        this.boardId = boardId
        this.scope = scope
        this.board = board
        this.onEvent = onEvent
        this.onClose = onClose
        this.label = 0
    }
    constructor(
        poller: KanbanEventPoller,
        scope: CoroutineScope,
        boardId: Int,
        board: String,
        onEvent: (Any?) -> Unit,
        onClose: (Any?) -> Unit,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.mode = 1
        this.poller = poller
        this.scope = scope
        this.boardId = boardId
        this.board = board
        this.onEvent = onEvent
        this.onClose = onClose
        this.label = 0
    }

    /**
     * Runs a fresh copy made by create, so each start gets its own state machine at label 0
     * instead of reusing this instance.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val coroutineScope = receiver as CoroutineScope
        val continuation = completion as Continuation<*>
        when (mode) {
            0 -> {
                val result = (create(coroutineScope, continuation) as PollTask).invokeSuspend(Result.success(Unit))
                return result
            }
            else -> {
                val result = (create(coroutineScope, continuation) as PollTask).invokeSuspend(Result.success(Unit))
                return result
            }
        }
    }
    /**
     * Copies every captured value into a new instance of the same mode, bound to the given
     * completion; the receiver is dropped, so the body uses the scope field, not the launching
     * scope.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST") completion as Continuation<Any?>
        when (mode) {
            0 -> {
                val onEvent = this.onEvent
                val onClose = this.onClose
                return PollTask(poller, boardId, scope, board, onEvent, onClose, completion)
            }
            else -> {
                val onEvent = this.onEvent
                val onClose = this.onClose
                return PollTask(poller, scope, boardId, board, onEvent, onClose, completion)
            }
        }
    }
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode) {
            0 -> {
                val onEvent = this.onEvent
                val scope = this.scope
                val unit = Unit
                val poller = this.poller
                val suspended = COROUTINE_SUSPENDED
                val currentLabel = this.label
                // Rethrows a failure delivered on resume, such as tokenProvider failing after it
                // suspended.
                var outcome: Any? = result.getOrThrow()
                // Label 1 means tokenProvider suspended and has now resumed, so outcome already
                // holds the token; any other non-zero label is an illegal resume.
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    // label is set before the call so that a resume after suspension takes the
                    // label-1 path.
                    this.label = 1
                    outcome = poller.tokenProvider()
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                val token = outcome as String?
                if (!poller.closed && boardId == poller.activeBoardId) {
                    if (token != null && !token.isBlank()) {
                        val configuredParam = poller.tokenParam
                        // A blank configured name falls back to "token".
                        val tokenParam = if (configuredParam.isBlank()) "token" else configuredParam
                        val params: Array<Pair<String, String>?> = arrayOfNulls<Pair<String, String>?>(2)
                        val since = poller.since.toString()
                        params[0] = Pair("since", since)
                        params[1] = Pair("board", board)
                        // Both slots are filled before requireNoNulls, so the map always holds
                        // since and board; for example, since 42 and board "main" give {since=42,
                        // board=main}.
                        val query = mapOf(*params.requireNoNulls())
                        // The token goes in as a separate argument under tokenParam, apart from
                        // the query map.
                        val url = poller.buildUrl("api/plugins/kanban/events", tokenParam, token, query)
                        val pattern = Pattern.compile("(token|ticket)=[^&]+")
                        pattern.matcher(url).replaceAll("\$1=REDACTED")
                        val builder = Request.Builder()
                        builder.url(url)
                        val request = builder.build()
                        // The new socket is stored in poller.connection, replacing the previous
                        // value.
                        poller.connection = poller.client.value.newWebSocket(request,
                            EventCallback(boardId, scope, onEvent, onClose, poller, board))
                    } else {
                        // No socket is opened on this path; PollTaskBody receives onEvent, and
                        // onClose goes unused.
                        scope.launch(block = PollTaskBody(onEvent, null, 0))
                    }
                }
                return unit
            }
            else -> {
                val poller = this.poller
                val suspended = COROUTINE_SUSPENDED
                val currentLabel = this.label
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Resumed after the delay; only a failure needs handling, and it is rethrown
                    // here.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The delay is read before suspending, and the doubling below reads retryDelay
                    // again afterwards, so any change made during the wait is what gets doubled.
                    val delayMillis = poller.retryDelay
                    this.label = 1
                    if (suspend { delay(delayMillis) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                        return suspended
                    }
                }
                // For example, 20 000 ms doubles to 40 000 and is capped at 30 000, while 1 000
                // becomes 2 000; because the doubling comes after the wait, each retry waits the
                // value the previous step left behind.
                val doubled = poller.retryDelay * 2L
                val nextDelay = if (doubled > 30_000L) {
                    30_000L
                } else {
                    doubled
                }
                poller.retryDelay = nextDelay
                val scope = this.scope
                val boardId = this.boardId
                val board = this.board
                val onEvent = this.onEvent
                val onClose = this.onClose
                // Uses the same check as mode 0, so the retry chain stops once the poller is
                // closed or moved to another board; retryDelay has already been doubled either
                // way. The new task gets a null completion, and launch binds it through invoke and
                // create.
                if (!poller.closed && boardId == poller.activeBoardId) {
                    val dispatcher = Dispatchers.Default
                    @Suppress("UNCHECKED_CAST")
                    scope.launch(Dispatchers.IO,
                        block = PollTask(poller, boardId, scope, board, onEvent, onClose, null) as suspend CoroutineScope.() -> Unit)
                }
                val unit = Unit
                return unit
            }
        }
    }
}
