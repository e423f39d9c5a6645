package unnamed

import java.util.regex.Pattern

// mode 0 opens the event stream for the board; mode 1 waits with a doubling back-off (capped at 30 s)
// and then starts a new mode-0 task.
class PollTask : ly5, SuspendFunction2 {
    val poller: EmptyState
    val boardId: Int
    val scope: ViewModelScope
    val board: String
    val onEvent: Function1Callback
    val onClose: Function1Callback
    var label: Int
    val mode: Int
    /**
     * This overload, with boardId before scope, sets mode 0; the other, with scope before boardId,
     * sets mode 1. Both start at label 0.
     */
    constructor(
        poller: EmptyState,
        boardId: Int,
        scope: ViewModelScope,
        board: String,
        onEvent: Function1Callback,
        onClose: Function1Callback,
        completion: j71?,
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
        poller: EmptyState,
        scope: ViewModelScope,
        boardId: Int,
        board: String,
        onEvent: Function1Callback,
        onClose: Function1Callback,
        completion: j71?,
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

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val coroutineScope = receiver as z81
        val continuation = completion as j71
        when (mode) {
            0 -> {
                // p() builds a fresh task bound to the completion, so every invoke runs its own
                // state machine from label 0.
                val result = (p(continuation, coroutineScope) as PollTask).t(Unit)
                return result
            }
            else -> {
                val result = (p(continuation, coroutineScope) as PollTask).t(Unit)
                return result
            }
        }
    }
    override fun p(completion: j71, value: Any?): j71 {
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
    override fun t(result: Any?): Any? {
        when (mode) {
            0 -> {
                val onEvent = this.onEvent
                val scope = this.scope
                val unit = Unit
                val poller = this.poller
                val suspended = a91.COROUTINE_SUSPENDED
                // Label 0 is the first run and label 1 is a resume after the suspension below; any
                // other label is logged and null is returned.
                val currentLabel = this.label
                var outcome: Any? = result
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        IllegalStateLogger.error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    xp3.O(outcome)
                } else {
                    xp3.O(outcome)
                    val tracker = EventTracker
                    // The label is set before the call so that a suspended token fetch resumes
                    // past it.
                    this.label = 1
                    outcome = EventTracker.tokenProvider.getToken(this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                val token = outcome as String?
                if (!poller.closed && boardId == poller.activeBoardId) {
                    if (token != null && !StringUtils.isBlank(token)) {
                        val configuredParam = AppHolder.settings().server().tokenParam
                        // A blank server setting falls back to the parameter name "token".
                        val tokenParam = if (StringUtils.isBlank(configuredParam)) "token" else configuredParam
                        val urlBuilder = AppHolder.urlBuilder()
                        val params: Array<Pair2?> = arrayOfNulls<Pair2?>(2)
                        // since and board are sent as query parameters, merged with the extra
                        // parameters from the app config.
                        val since = poller.since.toString()
                        params[0] = Pair2("since", since)
                        params[1] = Pair2("board", board)
                        val query = MapBuilder.mapOf(*params)
                        val url = urlBuilder.buildUrl("api/plugins/kanban/events", tokenParam, token,
                            MapBuilder.plus(query, AppContextHolder.queryParams(AppHolder.config.lazyParam.value as String)))
                        val pattern = Pattern.compile("(token|ticket)=[^&]+")
                        pattern.matcher(url).replaceAll("\$1=REDACTED")
                        val builder = RequestBuilder(5)
                        builder.url(url)
                        val request = RequestWrapper(builder)
                        // The connection is stored on poller; EventCallback gets the same board
                        // id, scope and callbacks as this task.
                        poller.connection = (poller.client.value as b54).b(request,
                            EventCallback(boardId, scope, onEvent, onClose, poller, board))
                    } else {
                        // With a null or blank token no stream is opened; PollTaskBody is launched
                        // with onEvent instead.
                        CoroutineBuilders.launch(scope, null, PollTaskBody(onEvent, null, 0), 3)
                    }
                }
                return unit
            }
            else -> {
                val poller = this.poller
                val suspended = a91.COROUTINE_SUSPENDED
                val currentLabel = this.label
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        IllegalStateLogger.error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    xp3.O(result)
                } else {
                    xp3.O(result)
                    // The current delay is used before it is doubled, so the first retry waits the
                    // starting value.
                    val delayMillis = poller.retryDelay
                    this.label = 1
                    if (DelayHelper.delay(delayMillis, this) === suspended) {
                        return suspended
                    }
                }
                // Doubling with a 30 s cap: from 1000 ms the waits run 1000, 2000, 4000, 8000,
                // 16000, then 30000, since 32000 is capped, and stay at 30000.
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
                // A new stream task is started only while the poller is open and still on this
                // board; otherwise the retry chain ends here with retryDelay already raised.
                if (!poller.closed && boardId == poller.activeBoardId) {
                    val dispatcher = bn1.a
                    CoroutineBuilders.launch(scope, AppLogger.workerContext,
                        PollTask(poller, boardId, scope, board, onClose, onEvent, null), 2)
                }
                val unit = Unit
                return unit
            }
        }
    }
}
