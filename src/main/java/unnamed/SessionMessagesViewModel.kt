/*
 * Keeps the chat screen's state for one session in a single ChatUiState cell and wires helper
 * objects around it (slash commands, context and session actions, attachments, audio, settings),
 * all sharing that cell and the IO dispatcher. The init block builds the state cells and the
 * debounced publisher. It combines the UI state with the shared connection state, then with config
 * and settings, into screenState, and starts background jobs. The companion's submitMessage is the
 * entry path for a typed message: it routes slash commands, refuses oversized attachments and
 * quick repeats, and picks a busy send mode. It then enqueues, queues, interrupts, sends through
 * startSend or parks a PendingSend, while finishOutboxEntry and rejectOversizedAttachment handle
 * send outcomes.
 */
package unnamed

import android.app.Application
import android.util.Log
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.ws.toJsonElement
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import java.util.concurrent.ConcurrentHashMap

/**
 * The mutable fields are bookkeeping that the companion functions read and write through their vm
 * parameter; sessionGeneration is captured when a send starts and compared again in
 * rejectOversizedAttachment, so a result belonging to an older session leaves the state untouched.
 */
class SessionMessagesViewModel(application: Application) : BaseViewModel(application) {
    var sessionGeneration: Long = 0L
    var runGeneration: Long = 0L
    /**
     * Last queue timestamp handed out by submitMessage, in wall-clock milliseconds; each new one
     * is forced strictly above it.
     */
    var lastQueuedAt: Long = 0L
    var lastSyncAt: Long = 0L
    var lastPollAt: Long = 0L
    var lastHistoryAt: Long = 0L
    var lastStatusAt: Long = 0L
    var hydrated: Boolean = false
    var connectionId: String? = null
    var notificationsAllowed: Boolean? = null
    /**
     * Holds at most one send that arrived without a session id or connection id; a later such send
     * replaces it.
     */
    var pendingSend: PendingSend? = null
    var loaded: Boolean = false
    var restoring: Boolean = false
    var autoScroll: Boolean = false
    var retryCount: Int = 0
    /**
     * Written only through setBusy in this file.
     */
    var busyOverride: Boolean = false
    var refreshing: Boolean = false
    var pendingOperation: PendingOperation? = null
    var closing: Boolean = false
    var paused: Boolean = false
    var resumed: Boolean = false
    var syncTask: TaskHandle? = null
    var historyTask: TaskHandle? = null
    var refreshTask: TaskHandle? = null
    var sendTask: TaskHandle? = null
    var pollTask: TaskHandle? = null
    var reconnectTask: TaskHandle? = null
    var connectedAt: Long = 0L
    var disconnectedAt: Long = 0L
    var lastActivityAt: Long = 0L
    var lastRefreshAt: Long = 0L
    var lastSessionId: String? = null
    var historyPage: Int = 0
    var typingTask: TaskHandle? = null
    var uploadTask: TaskHandle? = null
    var pendingModel: String? = null
    var lastCompressAt: Long = 0L
    var lastTypingAt: Long = 0L
    var compressTask: TaskHandle? = null
    var connectTask: TaskHandle? = null
    var disconnectTask: TaskHandle? = null
    /**
     * Read by submitMessage as the running flag that steers the busy send mode.
     */
    var isRunning: Boolean = false
    var lastEventAt: Long = 0L
    /**
     * Key and System.nanoTime of the last accepted send, used by submitMessage to drop an
     * identical send repeated within 500 ms.
     */
    var lastSendKey: String? = null
    var lastSendAt: Long = 0L
    val ioDispatcher: WorkDispatcher
    val defaultDispatcher: WorkDispatcher
    val outboxStore: OutboxStore
    val localCache: LocalCache
    val eventChannel: EventChannel
    /**
     * The one ChatUiState cell; every write in the companion reads value, builds a copy and
     * retries compareAndSet until it wins, so concurrent updates are not lost.
     */
    val uiState: StateCell
    val events: ReadOnlyState
    val messageEmitter: ChatUiMessageEmitter
    val settingsState: StateCell
    val requestsById: ConcurrentHashMap<Any, Any>
    val draftsBySession: ConcurrentHashMap<Any, Any>
    val historyCursors: ConcurrentHashMap<Any, Any>
    /**
     * Maps a session id to its alias; filled by rememberSessionAlias.
     */
    val sessionIdAliases: ConcurrentHashMap<String, String>
    val progressBySession: ConcurrentHashMap<Any, Any>
    val toolCallsBySession: ConcurrentHashMap<Any, Any>
    /**
     * Ids of messages that submitMessage queued while busy, added just before the queue job is
     * launched.
     */
    val queuedMessageIds: ConcurrentHashMap.KeySetView<String, Boolean>
    /**
     * Separate lock object; the queue-timestamp block in submitMessage synchronizes on the view
     * model instance instead.
     */
    val lock: Any
    val pendingActions: ArrayList<Any>
    var lastSeenSequence: Long
    var lastAckSequence: Long
    val sendGate: SendGate
    val configState: StateCell
    val settings: ReadOnlyState
    val config: ReadOnlyState
    val connectionManager: ConnectionManager
    val storageAction: TaggedAction
    val contextStore: ContextStore
    val startPolicy: StartPolicy
    val scopedTask: ScopedTask
    val statePublisher: DebouncedPublisher
    val uiStateReader: UiStateReader
    val sessionLoader: SessionLoader
    val catalogFetcher: CatalogFetcher
    val slashCommands: SlashCommandHandler
    val contextActions: ContextActions
    val sessionActions: SessionActions
    val attachmentHandler: AttachmentHandler
    val audioController: AudioController
    val settingsController: SettingsController
    val connectedUiState: ReadOnlyState
    val screenState: ReadOnlyState

    init {
        val contextHolder = AppContextHolder(application, null, 1)
        val storage = TaggedAction(contextHolder, 17)
        val applicationContext = application.applicationContext
        val store = ContextStore(applicationContext, 0.toShort())
        val defaultWork = WorkDispatchers.DEFAULT
        val ioWork = IoWorkDispatcher.INSTANCE
        val outbox = OutboxStore(application)
        val cacheFactory = CacheFactory(24)
        val cache = LocalCache()
        cache.factory = cacheFactory
        ioDispatcher = ioWork
        defaultDispatcher = defaultWork
        outboxStore = outbox
        localCache = cache
        // events on the next lines is the read side of this channel.
        eventChannel = EventChannel(ChannelPolicy.DEFAULT, false)
        val mode = BusySendMode.CORRECT
        val catalog = CommandCatalog()
        val disconnected = ConnectionStatus.DISCONNECTED
        // Initial state: empty message and attachment lists, title "NovaChat", DISCONNECTED
        // status, busy send mode CORRECT and an empty command catalog; the remaining positional
        // values stay as given.
        uiState = StateCells.of(ChatUiState(emptyList(), null, emptyList(), "NovaChat", disconnected, false, false, false,
                mode, emptyList(), false, "", false, false, false, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false,
                true, 30, false, true, true, true, false, catalog, emptySet(), false, false, emptyList(), emptyList(),
                false, null, null, null, null,
                null, null, false, false, null, null, null, null, null, false, null, null, null, emptyList(), null,
                null, 0L,
                null, emptyList(), null, null, emptyList(), false, null, false, null))
        events = eventChannel.events
        messageEmitter = ChatUiMessageEmitter()
        settingsState = StateCells.of(SettingsState())
        requestsById = ConcurrentHashMap()
        draftsBySession = ConcurrentHashMap()
        historyCursors = ConcurrentHashMap()
        sessionIdAliases = ConcurrentHashMap()
        progressBySession = ConcurrentHashMap()
        toolCallsBySession = ConcurrentHashMap()
        queuedMessageIds = ConcurrentHashMap.newKeySet()
        lock = Any()
        pendingActions = ArrayList()
        lastSeenSequence = -1L
        lastAckSequence = -1L
        sendGate = SendGate()
        configState = StateCells.of(ConfigState())
        // Read-only views of the settings and config cells, used later as sources for screenState.
        settings = SharedFunctions.readOnly(settingsState)
        config = SharedFunctions.readOnly(configState)
        connectionManager = ConnectionManager.INSTANCE
        storageAction = storage
        contextStore = store
        startPolicy = StartPolicy(14)
        val taskScope = ScopeFunctions.scopeOf(this)
        scopedTask = ScopedTask(taskScope, null, 6)
        val publisherScope = ScopeFunctions.scopeOf(this)
        val publishCallback = PublishCallback()
        val publishTransform = PublishTransform(14)
        // Publisher reading uiState on the default dispatcher with a 150 ms delay, so bursts of
        // state changes are passed on in debounced form.
        val publisher = DebouncedPublisher()
        publisher.scope = publisherScope
        publisher.state = uiState
        publisher.callback = publishCallback
        publisher.transform = publishTransform
        publisher.dispatcher = defaultDispatcher
        val configFlow = config
        publisher.delayMillis = 150L
        statePublisher = publisher
        uiStateReader = UiStateReader(uiState)
        val loaderCallback = ViewModelCallback(this, 14)
        val loaderScope = ScopeFunctions.scopeOf(this)
        // The loader shares uiState and runs its work on the IO dispatcher.
        sessionLoader = SessionLoader(uiState, loaderCallback, loaderScope, ioDispatcher)
        catalogFetcher = CatalogFetcher(ioDispatcher, TimeSources.DEFAULT)
        val configCell = configState
        val settingsFlow = settings
        val commandScope = ScopeFunctions.scopeOf(this)
        val commandCallback = ViewModelCallback(this, 16)
        val commandAction = ViewModelAction(this, 7)
        val commandAction2 = ViewModelAction(this, 8)
        val commandHandler = ViewModelHandler(this, 6)
        val settingsCell = settingsState
        val commandHandler2 = ViewModelHandler(this, 7)
        val commandCallback2 = ViewModelCallback(this, 17)
        val commandCallback3 = ViewModelCallback(this, 18)
        val commandTask = ViewModelTask(this, null, 24)
        val commands = SlashCommandHandler(commandScope, ioDispatcher, uiState, commandCallback, commandAction,
                commandAction2, commandHandler, commandHandler2, commandCallback2, commandCallback3, commandTask)
        // Starts the slash-command task as soon as the handler exists, before the other helpers
        // are built.
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, SlashCommandTask(commands, null, 0), 3)
        slashCommands = commands
        val contextScope = ScopeFunctions.scopeOf(this)
        val contextConsumer = ViewModelConsumer(this, 1)
        val contextAction = ViewModelAction(this, 9)
        val contextAction2 = ViewModelAction(this, 10)
        contextActions = ContextActions(contextScope, ioDispatcher, uiState, contextConsumer, contextAction, contextAction2)
        val sessionScope = ScopeFunctions.scopeOf(this)
        val sessionCallback = ViewModelCallback(this, 19)
        val sessionTagged = TaggedAction(this, 18)
        val sessionAction = ViewModelAction(this, 11)
        val sessionHandler = ViewModelHandler(this, 8)
        val sessionAction2 = ViewModelAction(this, 12)
        // Session actions get the same state cell and IO dispatcher as the other helpers, so their
        // writes land in the same ChatUiState.
        sessionActions = SessionActions(sessionScope, ioDispatcher, uiState, sessionCallback, sessionTagged, sessionAction,
                sessionHandler, sessionAction2)
        val io = ioDispatcher
        val attachmentScope = ScopeFunctions.scopeOf(this)
        val fileLoader = FileLoader(storageAction, null)
        val attachmentAction = ViewModelAction(this, 13)
        val attachmentAction2 = ViewModelAction(this, 14)
        val state = uiState
        attachmentHandler = AttachmentHandler(state, attachmentScope, io, fileLoader, attachmentAction, attachmentAction2)
        val audioScope = ScopeFunctions.scopeOf(this)
        val audioCallback = ViewModelCallback(this, 20)
        audioController = AudioController(state, audioScope, io, audioCallback)
        val settingsScope = ScopeFunctions.scopeOf(this)
        val settingsHandler = ViewModelHandler(this, 9)
        val settingsCallback = ViewModelCallback(this, 15)
        settingsController = SettingsController(settingsScope, state, settingsCell, settingsHandler, settingsCallback)
        // Pairs uiState with the shared connection state; seeding stateIn with the current UI
        // value gives connectedUiState a value before the first combined emission.
        val connectionStates = ConnectionManager.state
        val connectionMerger = ConnectionMerger(3, null)
        val pairedSource = PairedSource(state, connectionStates, connectionMerger)
        val connectedScope = ScopeFunctions.scopeOf(this)
        val initialValue = state.value
        val policy = StartPolicies.DEFAULT
        connectedUiState = SharedFunctions.stateIn(pairedSource, connectedScope, policy, initialValue)
        // Combines connectedUiState, config and settings in that order.
        val merger = StateMerger(4, null, 2)
        val sources = arrayOf<ObservableSource>(connectedUiState, configFlow, settingsFlow)
        val mergedSource = MergedSource(sources, merger, 3)
        val screenScope = ScopeFunctions.scopeOf(this)
        // Seeded with a screen state built from the current UI, config and settings values, so
        // readers see a complete value immediately.
        screenState = SharedFunctions.stateIn(mergedSource, screenScope, policy, ScreenStates.build(
                state.value as ChatUiState, configCell.value as ConfigState, settingsCell.value as SettingsState))
        // Background jobs are launched around the direct calls to restoreState and
        // loadSettings(false); jobs given their own dispatcher may run alongside those calls.
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), defaultDispatcher, ViewModelJob(this, null, 0), 2)
        restoreState()
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), io, ViewModelJob(this, null, 11), 2)
        loadSettings(false)
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, ViewModelJob(this, null, 1), 3)
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, ViewModelJob(this, null, 2), 3)
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, ViewModelJob(this, null, 3), 3)
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, ViewModelJob(this, null, 4), 3)
        ScopeFunctions.launch(ScopeFunctions.scopeOf(this), null, ViewModelTask(contextStore, this, null, 23), 3)
        // Covers the case where the shared connection is already CONNECTED when this view model is
        // built.
        if (connectionStates.source.value == ConnectionStatus.CONNECTED) {
            onConnected()
        }
    }

    companion object {
        /**
         * Undoes a send whose attachment is too big, but only when the generation still matches
         * the current session. It removes the outgoing message, drops it from the list and appends
         * the attachments back onto pendingAttachments. It also puts the message text back in the
         * draft and sets isSending to the given value along with the size error.
         */
        @JvmStatic
        fun rejectOversizedAttachment(
            vm: SessionMessagesViewModel,
            attachment: Attachment,
            attachments: List<Attachment>,
            message: ChatMessage,
            sending: Boolean,
            generation: Long,
        ) {
            Log.w("ChatViewModel", "Rejecting oversized attachment: " + attachment.name)
            if (generation == vm.sessionGeneration) {
                vm.removeOutgoing(message.id)
                val state = vm.uiState
                // Each retry recomputes the list and attachments from the fresh value, so a
                // concurrent change made between reads is kept.
                while (true) {
                    val value = state.value
                    val current = value as ChatUiState
                    val remaining = current.messages.filter { it.id != message.id }
                    val restored = current.pendingAttachments + attachments
                    val content = message.content
                    if (state.compareAndSet(value, current.copy(
                            messages = remaining,
                            isSending = sending,
                            errorMessage = attachmentTooLargeMessage(attachment),
                            pendingAttachments = restored,
                            draft = content,
                        ))) {
                        break
                    }
                }
            }
        }

        /**
         * Settles an outbox entry: a replacement is saved, otherwise the entry is removed by id,
         * and the outbox is published either way. With cleanUp, the IO cleanup job for the
         * original entry is launched unless the replacement still has an attachment whose uri
         * starts with "file:", ignoring case. With no replacement the list is empty and cleanup
         * always runs.
         */
        @JvmStatic
        fun finishOutboxEntry(vm: SessionMessagesViewModel, entry: OutboxEntry, replacement: OutboxEntry?, cleanUp: Boolean) {
            val store = vm.outboxStore
            if (replacement != null) {
                store.save(replacement)
            } else {
                store.remove(entry.id)
            }
            vm.publishOutbox()
            if (cleanUp) {
                val attachments = if (replacement != null) replacement.attachments else null
                val items: Iterable<Attachment> = attachments ?: emptyList()
                if (items.any { it.uri.startsWith("file:", ignoreCase = true) }) {
                    return
                }
                ScopeFunctions.launch(ScopeFunctions.scopeOf(vm), vm.ioDispatcher, AsyncBlock(vm, entry, null, 14), 2)
            }
        }

        @JvmStatic
        fun setBusy(vm: SessionMessagesViewModel, busy: Boolean) {
            vm.busyOverride = busy
        }

        @JvmStatic
        fun markLoaded(vm: SessionMessagesViewModel) {
            vm.loaded = true
        }

        /**
         * Records the alias for the session id, updates the session's title, timestamp and
         * preview, and launches a session job only when no session is currently active.
         */
        @JvmStatic
        fun rememberSessionAlias(
            vm: SessionMessagesViewModel,
            sessionId: String,
            alias: String,
            title: String?,
            timestamp: Long,
            preview: String?,
        ) {
            vm.sessionIdAliases[sessionId] = alias
            updateSession(vm, sessionId, title, timestamp, preview, 40)
            if (!vm.isSessionActive()) {
                ScopeFunctions.launch(ScopeFunctions.scopeOf(vm), null, SessionJob(vm, sessionId, null, 5), 3)
            }
        }

        /**
         * Maps flag bits to the two boolean arguments: bit 2 clear gives true for the first, bit 4
         * clear gives true for the second. Example: flags 6 passes false and false, flags 0 passes
         * true and true.
         */
        @JvmStatic
        suspend fun syncPendingMessagesWithDefaults(
            vm: SessionMessagesViewModel,
            callback: Callback,
            options: MessageSyncOptions?,
            flags: Int,
        ): Any? {
            return vm.syncPendingMessages(callback, (flags and 2) == 0, (flags and 4) == 0, options)
        }

        @JvmStatic
        fun setError(vm: SessionMessagesViewModel, message: String) {
            vm.showError(message, false)
        }

        /**
         * The 10 MB in this text matches the 10485760-byte limit checked in submitMessage.
         */
        @JvmStatic
        fun attachmentTooLargeMessage(attachment: Attachment): String {
            return "Attachment too large: " + attachment.name + " (maximum 10 MB)"
        }

        /**
         * Converts the map to a JSON element and decodes a CommandCatalog; any exception during
         * conversion or decoding is logged and yields null.
         */
        @JvmStatic
        fun parseCommandCatalog(map: Map<*, *>): CommandCatalog? {
            return try {
                val element: JsonValue = toJsonElement(map)
                val json = JsonFormats.DEFAULT
                json.decode(CommandCatalog.serializer(), element)
            } catch (e: Exception) {
                Log.e("ChatViewModel", "Failed to parse command catalog", e)
                null
            }
        }

        /**
         * Flag bit 4 replaces the given serverId with getServerId(). startSend passes 12, which
         * has bit 4 set, so it resolves the server id. submitMessage passes 8, which has it clear,
         * so the given serverId is kept. The generation is read at call time.
         */
        @JvmStatic
        fun newSendContext(vm: SessionMessagesViewModel, sessionId: String, connectionId: String, serverId: String?, flags: Int): SendContext {
            val resolvedServerId = if ((flags and 4) != 0) getServerId() else serverId
            val generation = vm.sessionGeneration
            return SendContext(generation, resolvedServerId, sessionId, connectionId)
        }

        /**
         * Builds or reuses the message and outbox entry, then launches a SendJob on the IO
         * dispatcher and returns its handle. The flag bits act as overrides: 0x80 turns off
         * refreshAfter, 0x100 builds a new context, 0x200 drops entry and 0x400 drops
         * previousEntry. 0x800 turns off persist and 0x1000 turns off notifyStart. Example:
         * submitMessage passes 7296 = 0x1000 + 0x800 + 0x400 + 0x80, so it keeps its own context
         * and entry and sends with no start notice, no persist, no replaced entry and no refresh.
         */
        @JvmStatic
        fun startSend(
            vm: SessionMessagesViewModel,
            text: String,
            attachments: List<Attachment>,
            running: Boolean,
            sessionId: String,
            connectionId: String,
            message: ChatMessage?,
            mode: BusySendMode,
            context: SendContext?,
            entry: OutboxEntry?,
            previousEntry: OutboxEntry?,
            flags: Int,
        ): TaskHandle {
            var notifyStart = true
            val refreshAfter = (flags and 0x80) == 0
            var updated: OutboxEntry? = null
            // Without bit 0x100 the caller must supply a context; a null one fails at the !! here.
            val sendContext = if ((flags and 0x100) != 0) {
                newSendContext(vm, sessionId, connectionId, null, 12)
            } else {
                context!!
            }
            var outboxEntry = if ((flags and 0x200) != 0) null else entry
            val replacedEntry = if ((flags and 0x400) != 0) null else previousEntry
            val persist = (flags and 0x800) == 0
            if ((flags and 0x1000) != 0) {
                notifyStart = false
            }
            // The generation comes from the chosen context, so a freshly built context carries the
            // current sessionGeneration.
            val generation = sendContext.generation
            SessionTracker.touch(sessionId)
            // A new user message is LOCAL_PENDING, with attachments null when the list is empty
            // and tokenCount null when the count is zero.
            val chatMessage = if (message == null) {
                val tokens = TokenCounter.count(text)
                ChatMessage(
                    role = MessageRole.USER,
                    content = text,
                    attachments = if (attachments.isNotEmpty()) attachments else null,
                    tokenCount = if (tokens > 0) tokens else null,
                    deliveryState = DeliveryState.LOCAL_PENDING,
                )
            } else {
                message
            }
            // With no entry given, an outbox entry with the message's id is reused with status
            // SENDING; otherwise a new SENDING entry is built from the context's server and
            // session ids.
            if (outboxEntry == null) {
                val existing = vm.outboxStore.getAll().firstOrNull { it.id == chatMessage.id }
                if (existing != null) {
                    updated = existing.copy(status = OutboxStatus.SENDING)
                }
                outboxEntry = updated ?: OutboxEntry(chatMessage.id, sendContext.serverId, sendContext.sessionId, text,
                        attachments, mode, OutboxStatus.SENDING)
            }
            return ScopeFunctions.launch(ScopeFunctions.scopeOf(vm), vm.ioDispatcher, SendJob(notifyStart, attachments, vm,
                    outboxEntry, replacedEntry, persist, sendContext, chatMessage, running, generation, text, refreshAfter,
                    mode, null), 2)
        }

        /**
         * Returns true when the input was taken (a command run, a message sent, queued or parked)
         * and false when it was refused. Input is accepted only when canSend() holds and there is
         * non-blank text or at least one pending attachment.
         */
        @JvmStatic
        fun submitMessage(vm: SessionMessagesViewModel, text: String): Boolean {
            if (vm.canSend() && (!text.isBlank() || (vm.uiState.value as ChatUiState).pendingAttachments.isNotEmpty())) {
                val trimmed = text.trim()
                if (trimmed.startsWith("/", ignoreCase = true)) {
                    val command = trimmed.trim()
                    if (command.startsWith("/", ignoreCase = true)) {
                        val name = TextFunctions.trimLeading(TextFunctions.dropPrefix("/", command)).toString()
                        // Example: "/model" and "/ model" open the model picker. "/model gpt"
                        // leaves text after "model", so it goes to runSlashCommand like any other
                        // command.
                        if (TextFunctions.sameText(name, "model")
                            || name.startsWith("model ", ignoreCase = true)
                            && name.substringAfter("model", name).trim().length == 0) {
                            vm.openModelPicker()
                            return true
                        }
                    }
                    vm.runSlashCommand(trimmed)
                    return true
                }
                // Attachments above 10 MB are refused.
                val oversized = (vm.uiState.value as ChatUiState).pendingAttachments.firstOrNull { it.size > 10485760L }
                val state = vm.uiState
                // The first oversized attachment sets the error and returns false; nothing is
                // sent, the pending attachments stay, and the repeat-send key is not recorded.
                if (oversized != null) {
                    while (true) {
                        val value = state.value
                        if (state.compareAndSet(value,
                                (value as ChatUiState).copy(errorMessage = attachmentTooLargeMessage(oversized)))) {
                            break
                        }
                    }
                    return false
                }
                // The key joins the current session id, the text and each attachment's selected
                // key with the unit separator; a null session id joins as "null".
                val keyParts = arrayOfNulls<String>(3)
                val attachments = (state.value as ChatUiState).pendingAttachments.toList()
                keyParts[0] = (vm.uiState.value as ChatUiState).currentSessionId
                keyParts[1] = text
                keyParts[2] = attachments.joinToString(transform = AttachmentKeySelector(20))
                val sendKey = SharedFunctions.listFrom(keyParts).joinToString("\u001f")
                val nanoTime = System.nanoTime()
                // The same send repeated within 500 ms is dropped.
                if (sendKey == vm.lastSendKey && nanoTime - vm.lastSendAt < 500000000L) {
                    return false
                }
                val running = vm.isRunning
                val runGeneration = vm.runGeneration
                // The server counts as busy for this session when a SENDING outbox entry exists
                // for this server and session, or when hasActiveRun reports a run.
                val serverSending = vm.outboxStore.getAll().any {
                    it.serverId == getServerId()
                        && it.sessionId == (vm.uiState.value as ChatUiState).currentSessionId
                        && it.status == OutboxStatus.SENDING
                } || vm.hasActiveRun(getServerId(), (vm.uiState.value as ChatUiState).currentSessionId)
                val busy = running || serverSending
                var mode = (vm.uiState.value as ChatUiState).busySendMode
                val interrupt = BusySendMode.INTERRUPT
                // Examples: INTERRUPT with nothing running locally but a busy server becomes
                // QUEUE. CORRECT while busy becomes QUEUE when there are attachments or nothing
                // runs locally. CORRECT while running with no attachments stays CORRECT.
                if (mode == interrupt && !running && serverSending) {
                    mode = BusySendMode.QUEUE
                } else if (busy && mode != interrupt && (attachments.isNotEmpty() || !running)) {
                    mode = BusySendMode.QUEUE
                }
                val tokens = TokenCounter.count(text)
                val pending = DeliveryState.LOCAL_PENDING
                val message = ChatMessage(
                    role = MessageRole.USER,
                    content = text,
                    attachments = if (attachments.isNotEmpty()) attachments else null,
                    tokenCount = if (tokens > 0) tokens else null,
                    deliveryState = pending,
                )
                val sessionId = (vm.uiState.value as ChatUiState).currentSessionId
                val connectionId = vm.connectionId
                val serverId = getServerId()
                // Locking on the view model makes the timestamps strictly increasing. Example: two
                // sends in the same millisecond 1000 get 1000 and 1001.
                val queuedAt = synchronized(vm) {
                    val next = Math.max(System.currentTimeMillis(), vm.lastQueuedAt + 1L)
                    vm.lastQueuedAt = next
                    next
                }
                // With a session and connection, sends with attachments or during an active run go
                // through enqueueSend. The entry is QUEUED when busy in QUEUE mode, otherwise
                // SENDING, and this path does not append the message to the list here.
                if (sessionId != null && connectionId != null && (attachments.isNotEmpty() || vm.hasActiveRun(serverId, sessionId))) {
                    val generation = vm.sessionGeneration
                    val entry = OutboxEntry(message.id, serverId, sessionId, text, attachments, mode,
                            if (busy && mode == BusySendMode.QUEUE) OutboxStatus.QUEUED else OutboxStatus.SENDING, queuedAt)
                    vm.lastSendKey = sendKey
                    vm.lastSendAt = nanoTime
                    vm.resetComposer()
                    vm.enqueueSend(SendRequest(entry, message, running, sessionId, connectionId, serverId, generation,
                            runGeneration, null))
                    return true
                }
                // When busy in QUEUE mode, the QUEUED entry is stored before the composer is
                // reset. If saving throws, the error is shown and false is returned, leaving the
                // composer and key untouched.
                if (sessionId != null && connectionId != null && busy) {
                    val queueMode = BusySendMode.QUEUE
                    if (mode == queueMode) {
                        try {
                            val store = vm.outboxStore
                            val id = message.id
                            val status = if (busy && mode == queueMode) OutboxStatus.QUEUED else OutboxStatus.SENDING
                            store.save(OutboxEntry(id, serverId, sessionId, text, attachments, mode, status, queuedAt))
                        } catch (e: Exception) {
                            val errorState = vm.uiState
                            while (true) {
                                val value = errorState.value
                                if (errorState.compareAndSet(value,
                                        (value as ChatUiState).copy(errorMessage = "Could not save message for delivery"))) {
                                    break
                                }
                            }
                            return false
                        }
                    }
                }
                // Shared path for direct, queued and parked sends: record the repeat key, clear
                // the composer, append the message with scrollToBottom, then publish the outbox.
                vm.lastSendKey = sendKey
                vm.lastSendAt = nanoTime
                vm.resetComposer()
                val messageState = vm.uiState
                while (true) {
                    val value = messageState.value
                    val current = value as ChatUiState
                    if (messageState.compareAndSet(value,
                            current.copy(messages = current.messages + message, scrollToBottom = true))) {
                        break
                    }
                }
                vm.publishOutbox()
                if (sessionId != null && connectionId != null) {
                    // Queued messages are marked by id and handed to a queue job on the IO
                    // dispatcher.
                    if (busy && mode == BusySendMode.QUEUE) {
                        vm.queuedMessageIds.add(message.id)
                        ScopeFunctions.launch(ScopeFunctions.scopeOf(vm), vm.ioDispatcher,
                                QueueJob(vm, message, sessionId, null, 5), 2)
                        return true
                    }
                    // Interrupting captures the current runGeneration so the job knows which run
                    // it is replacing.
                    if (running && mode == BusySendMode.INTERRUPT) {
                        val generation = vm.sessionGeneration
                        val context = SendContext(generation, serverId, sessionId, connectionId)
                        val interruptedGeneration = vm.runGeneration
                        val entry = OutboxEntry(message.id, serverId, sessionId, text, attachments, mode,
                                OutboxStatus.SENDING, queuedAt)
                        ScopeFunctions.launch(ScopeFunctions.scopeOf(vm), null,
                                InterruptJob(vm, context, entry, message, interruptedGeneration, null, 0), 3)
                        return true
                    }
                    // Remaining case: start the send now, using CORRECT when nothing is running
                    // locally and the chosen mode otherwise.
                    startSend(vm, text, attachments, running, sessionId, connectionId, message,
                            if (running) mode else BusySendMode.CORRECT,
                            newSendContext(vm, sessionId, connectionId, serverId, 8),
                            OutboxEntry(message.id, serverId, sessionId, text, attachments,
                                    if (!running) BusySendMode.CORRECT else mode, OutboxStatus.SENDING, queuedAt),
                            null, 7296)
                    return true
                }
                // Without a session or connection the send waits until one is available.
                vm.pendingSend = PendingSend(text, attachments, running, message, queuedAt, runGeneration)
                vm.publishOutbox()
                return true
            }
            return false
        }
    }
}
