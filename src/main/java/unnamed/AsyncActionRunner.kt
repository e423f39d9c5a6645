/*
 * Runs one of thirty small actions, chosen by stateId, as the body of a two-argument suspend
 * lambda. The actions cover pairing, chat, update and permission effects, gateway logging, header
 * and cookie persistence, upload preparation and incremental JSON parsing. Each instance holds a
 * stateId, an argument and an owner, filled by one of three constructors. invoke first calls
 * create to copy the runner with a fresh continuation, giving states 17, 19, 22 and 27 the
 * lambda's first parameter as owner. It then runs invokeSuspend once with Unit, and every branch
 * there returns or throws without suspending.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.AttachmentSource
import com.m57.hermescontrol.data.model.ConnectionOperationTarget
import com.m57.hermescontrol.data.model.KanbanTask
import com.m57.hermescontrol.data.model.ModelProvider
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import online.turkservis.aiturk.mobil.R
import org.json.JSONException

class AsyncActionRunner : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in create, invoke and invokeSuspend; any value that is not 0 through 28
     * runs the model-picker branch at the end.
     */
    @JvmField
    val stateId: Int

    /**
     * The branch's main input, cast to a different type in each branch.
     */
    @JvmField
    val argument: Any?

    @JvmField
    var owner: Any?

    constructor(
        stateId: Int,
        completion: Continuation<Any?>?,
        argument: Any?,
        owner: Any?,
        marker: Boolean,
    ) : super(2, completion) {
        // The marker parameter is ignored; create uses this constructor for states 7 and 24 to
        // copy all three fields.
        this.stateId = stateId
        this.argument = argument
        this.owner = owner
    }

    /**
     * Leaves owner null; create assigns it right after construction for the states that take the
     * lambda's parameter as owner.
     */
    constructor(argument: Any?, completion: Continuation<Any?>?, stateId: Int) : super(2, completion) {
        this.stateId = stateId
        this.argument = argument
        this.owner = null
    }

    constructor(owner: Any?, argument: Any?, completion: Continuation<Any?>?, stateId: Int) : super(2, completion) {
        this.stateId = stateId
        this.owner = owner
        this.argument = argument
    }

    /**
     * p2 is the continuation and p1 becomes the value passed to create.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val result = (create(p2 as Continuation<Any?>, p1) as AsyncActionRunner).invokeSuspend(Unit)
        return when (this.stateId) {
            // Only these states return a real value: a Boolean for 13, 17 and 19, the block's
            // result for 22, the upload part for 25 and the parse result for 26.
            13, 17, 19, 22, 25, 26 -> result
            else -> Unit
        }
    }

    /**
     * Every copy keeps stateId and argument; the states differ only in where owner comes from.
     */
    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        when (this.stateId) {
            // For every state not listed here or below, the copy keeps the current owner and
            // ignores value.
            7, 24 -> AsyncActionRunner(this.stateId, completion, this.argument, this.owner, false)
            // These variants take the lambda's own parameter as their owner.
            17, 19, 22, 27 -> AsyncActionRunner(this.argument, completion, this.stateId).also { it.owner = value }
            else -> AsyncActionRunner(this.owner, this.argument, completion, this.stateId)
        }

    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalCoroutinesApi::class)
    override fun invokeSuspend(`$result`: Any?): Any? {
        when (this.stateId) {
            0 ->
                {
                    val pairingState = (this.argument as MutableState<*>).value as PairingUiState
                    // The local-network permission is requested only when the pairing state marks
                    // it as needed.
                    if (pairingState.lanPermissionNeeded) {
                        (this.owner as PermissionRequester).requestPermissions("android.permission.ACCESS_LOCAL_NETWORK")
                    }
                    return Unit
                }

            1 ->
                {
                    // Nothing happens until the observed string holds a value.
                    if ((this.argument as MutableState<*>).value as String? != null) {
                        val pending = PairingRequests.pendingRequest
                        val request = pending.value
                        // The pending request is cleared before it is checked, so it is consumed
                        // once even when an active pairing makes this branch drop it.
                        pending.value = null
                        if (request != null) {
                            val viewModel = this.owner as PairingViewModel
                            if (!viewModel.uiState.value.isActive()) {
                                when (val target = parsePairingUri(request)) {
                                    is ParseSuccess ->
                                        {
                                            viewModel.payload = target.payload
                                            val endpoint = target.payload.gateway.endpoints.firstOrNull()
                                            val host = if (endpoint != null) "${endpoint.host}:${endpoint.port}" else "gateway.example"
                                            viewModel.uiState.update {
                                                it.copy(error = null, code = "", step = host)
                                            }
                                        }

                                    is ErrorResult ->
                                        {
                                            // Only ForeignQr and UpdateApp get their own messages;
                                            // every other parse error shows the generic invalid-QR
                                            // string.
                                            val resId = when (target.error) {
                                                ParseError.ForeignQr -> R.string.aiturk_pair_error_qr_not_aiturk
                                                ParseError.UpdateApp -> R.string.aiturk_pair_error_update_app
                                                ParseError.Unrecognized,
                                                ParseError.UnsafeUrl,
                                                ParseError.NotPairing,
                                                ParseError.BadPayload,
                                                ParseError.UnsupportedVersion,
                                                ParseError.InsecureEndpoint,
                                                ->
                                                    R.string.aiturk_pair_error_qr_invalid
                                            }
                                            viewModel.setErrorMessage(resId)
                                        }

                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }
                        }
                    }
                    return Unit
                }

            2 ->
                {
                    val chatState = this.argument as State<*>
                    // Catalogs are loaded only when both the command catalog and the provider list
                    // are missing; if either is present nothing is requested.
                    if ((chatState.value as ChatPanelState).commandCatalog == null &&
                        (chatState.value as ChatPanelState).modelPickerProviders == null
                    ) {
                        (this.owner as ChatEventEmitter).loadCatalogs()
                    }
                    return Unit
                }

            3 ->
                {
                    if (((this.argument as MutableState<*>).value as ActionState).isRequested) {
                        (this.owner as () -> Any?).invoke()
                    }
                    return Unit
                }

            4 ->
                {
                    val updateState = this.argument as State<*>
                    // The check starts only when no update is known, no error is shown and no
                    // check is running, so an earlier failure is not retried by this branch.
                    if ((updateState.value as UpdateUiState).availableUpdate == null &&
                        (updateState.value as UpdateUiState).error == null &&
                        !(updateState.value as UpdateUiState).isChecking
                    ) {
                        (this.owner as UpdateViewModel).checkForUpdate()
                    }
                    return Unit
                }

            5 ->
                {
                    val owner = this.owner as ChatActionHandler
                    // The argument is sent as the session command, and the reply is handled by a
                    // ChatActionCallback built around the handler.
                    RpcClient.call(
                        RpcMethods.sessionCommand,
                        StringParams(this.argument as String),
                        ChatActionCallback(owner, 0),
                    )
                    return Unit
                }

            6 ->
                {
                    // The dialog is hidden whenever the owner string is non-null.
                    if (this.owner as String? != null) {
                        (this.argument as DialogController).setVisible(false)
                    }
                    return Unit
                }

            7 ->
                {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                    // devices skip the request.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val context = this.argument as Context
                        // A result of 0 means the permission is granted, and any other result
                        // triggers the request.
                        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                            (this.owner as PermissionRequester).requestPermissions("android.permission.POST_NOTIFICATIONS")
                        }
                    }
                    return Unit
                }

            8 ->
                {
                    (this.owner as GatewayConnection).log(this.argument as String)
                    return Unit
                }

            9 ->
                {
                    (this.owner as GatewayConnection).log("Failed to mint WS ticket: HTTP ${(this.argument as Response).code}")
                    return Unit
                }

            10 ->
                {
                    (this.owner as GatewayConnection).log("Connection failed: ${(this.argument as IOException).message}")
                    return Unit
                }

            11 ->
                {
                    (this.owner as GatewayConnection).log("Connection failed: ${(this.argument as JSONException).message}")
                    return Unit
                }

            12 ->
                {
                    // Moves media files named in a message's text into gateway attachments and
                    // strips the directives from the shown text.
                    val mediaTagViewModel = this.owner as ChatViewModel
                    val event = this.argument as MediaTagEvent
                    val requestId = event.messageId
                    val uiCache = mediaTagViewModel.syncJob.state
                    val cachedMessage = uiCache.value.messages
                        .firstOrNull { it.id == requestId }
                    // Returns early when the message is gone, has no media directives, or no
                    // gateway is configured.
                    if (cachedMessage == null) return Unit
                    val content = cachedMessage.content
                    val matched = MediaTagParser.extractMediaFiles(content)
                    if (matched.isEmpty()) return Unit
                    val gateway = ServerStore.currentGateway()
                    if (gateway.isBlank()) return Unit
                    // URLs already attached from the gateway, used to skip files the message
                    // already shows.
                    val imageList = (cachedMessage.attachments ?: emptyList())
                        .mapNotNull { it.gatewayUrl }
                        .toSet()
                    val queuedFamily = ArrayList<Attachment>()
                    for (token in matched) {
                        // The token is read on each pass, and a missing token becomes an empty
                        // string.
                        val localBearer = ServerStore.currentToken() ?: ""
                        val resolved = RemoteCalls.resolve(gateway, localBearer, token.path)
                        // Paths that do not resolve, and ones already attached, are skipped.
                        if (resolved == null || resolved in imageList) continue
                        queuedFamily.add(
                            Attachment(
                                resolved,
                                FileNames.nameOf(token.path),
                                FileNames.mimeTypeOf(token.path),
                                0L,
                                resolved,
                                AttachmentSource.GATEWAY,
                                token.offset,
                            ),
                        )
                    }
                    // The message is rewritten only when at least one new attachment was found.
                    if (queuedFamily.isEmpty()) return Unit
                    val contentIndicator = MediaTagParser.stripMediaDirectives(content)
                    // update applies the change to the latest message list, and every other
                    // message is kept as it is.
                    uiCache.update { prev ->
                        prev.copy(
                            messages = prev.messages.map { message ->
                                if (message.id == requestId) {
                                    // New gateway attachments first, duplicates by URL dropped.
                                    val deduped = queuedFamily + (message.attachments ?: emptyList())
                                    // distinctBy keeps the first attachment for each key, and new
                                    // attachments come first, so they win over older ones with the
                                    // same URL.
                                    message.copy(
                                        content = contentIndicator,
                                        attachments = deduped.distinctBy { it.gatewayUrl ?: it.uri },
                                    )
                                } else {
                                    message
                                }
                            },
                        )
                    }
                    return Unit
                }

            13 ->
                {
                    // Returns true when any message in the argument list has an id missing from
                    // the owner list; with owner ids {a,b} and argument ids {a,c} it returns true,
                    // and an empty argument list gives false.
                    val mayNotify = (this.owner as List<ChatMessage>).mapTo(HashSet()) { it.id }
                    return (this.argument as List<ChatMessage>).any { it.id !in mayNotify }
                }

            14 ->
                {
                    val vm = this.owner as ChatViewModel
                    vm.sendQueued((this.argument as QueuedMessage).text)
                    return Unit
                }

            15 ->
                {
                    // Keeps the env-value map in step with the target's required variables.
                    val muxLogId = this.argument as SnapshotStateMap<String, String>
                    val spec = this.owner as ConnectionOperationTarget
                    val needed = spec.requiredEnv.mapTo(HashSet()) { it.name }
                    // Drop values of variables the target no longer requires.
                    val stale = muxLogId.keys.toList()
                        .filter { existing -> existing !in needed }
                    for (existing in stale) {
                        muxLogId.remove(existing)
                    }
                    for (field in spec.requiredEnv) {
                        // Secret fields start empty and others take their default; putIfAbsent
                        // keeps any value the user already entered.
                        val value = if (field.secret) "" else field.defaultValue ?: ""
                        muxLogId.putIfAbsent(field.name, value)
                    }
                    return Unit
                }

            16 ->
                {
                    val state = this.owner as ScheduleState
                    // A default schedule string is set only when scheduling is on and the schedule
                    // is blank.
                    if (state.enabled && state.schedule.isBlank()) {
                        (this.argument as (String, String) -> Any?).invoke("schedule", "0 9 * * *")
                    }
                    return Unit
                }

            17 ->
                {
                    val launch = this.owner as CoroutineScope
                    val text = this.argument as JobSlot
                    val atomicRef = text.currentJob
                    // Takes the previous job out of the slot and clears the slot in one step, then
                    // hands that job to the newly launched ActiveJob.
                    val drained = atomicRef.getAndSet(null) as Job?
                    val fixed = launch.launch(block = ActiveJob(drained, text, null, 5))
                    // Store the new job unless another one claimed the slot meanwhile.
                    while (!atomicRef.compareAndSet(null, fixed)) {
                        // Returns true once the new job is stored, or false when the slot was
                        // found holding another job.
                        if (atomicRef.get() != null) return false
                    }
                    return true
                }

            18 ->
                {
                    val path = this.owner as ServerProfile
                    val readable = this.argument as HeaderSet
                    // Locking on HeaderStore makes the read, rewrite and save of the header list
                    // one step for all callers that use this lock.
                    synchronized(HeaderStore) {
                        // The store must be initialized with its preferences before headers are
                        // saved.
                        val prefs = HeaderStore.prefs ?: throw IllegalStateException("Server headers are not initialized")
                        // Any entry for the same server is replaced, and the new entry goes to the
                        // end of the list.
                        val current = HeaderStore.headers
                            .filter { entry -> entry.server != path } + HeaderEntry(path, readable)
                        // The headers are saved as a map keyed by server id; if two entries share
                        // an id, the later one wins.
                        val flat = current.associate { it.server.id to it.headers.values }
                        val encodedBytes = Json.encodeToString(
                            MapSerializer(String.serializer(), MapSerializer(String.serializer(), String.serializer())),
                            flat,
                        )
                        // commit writes synchronously and reports failure, and the in-memory list
                        // is replaced only after a successful write, so memory and storage stay in
                        // step when saving fails.
                        if (!prefs.edit().putString("server_custom_headers", encodedBytes).commit()) {
                            throw IOException("Could not save custom headers")
                        }
                        HeaderStore.headers = current
                    }
                    return Unit
                }

            19 ->
                {
                    val upgradeStorageId = this.owner as ProgressEvent
                    // True only when the owner event has completed and its sequence is not after
                    // the argument's; a completed event at 4 against 5 gives true, and against 3
                    // gives false.
                    return upgradeStorageId is CompletedProgressEvent &&
                        upgradeStorageId.sequence <= (this.argument as ProgressEvent).sequence
                }

            20 ->
                {
                    val app = this.owner as CookieStore
                    (app.prefs.value as SharedPreferences).edit {
                        // Removes the stored entry under the key built from the argument; core-ktx
                        // edit applies the change asynchronously by default.
                        remove(CookieStore.cookieKey(app, this@AsyncActionRunner.argument as String))
                    }
                    return Unit
                }

            21 ->
                {
                    (this.owner as SessionSelector).select(this.argument as String)
                    return Unit
                }

            22 ->
                {
                    // Runs the block on the calling thread while watching the job for
                    // cancellation.
                    val scope3 = this.owner as CoroutineScope
                    val slug = scope3.coroutineContext
                    val cb = this.argument as () -> Any?
                    // Runs the block on the current thread; cancellation of the job interrupts it.
                    try {
                        val threadState = ThreadState()
                        // With onCancelling set, the handler fires as soon as the job starts
                        // cancelling, not only when it completes.
                        threadState.cancelHandle = slug.job.invokeOnCompletion(onCancelling = true, handler = threadState)
                        while (true) {
                            val state = ThreadState.stateUpdater.get(threadState)
                            if (state != 0) {
                                // States 2 and 3 go straight on to running the block, and any
                                // other nonzero state is passed to invalidState.
                                if (state != 2 && state != 3) {
                                    ThreadState.invalidState(state)
                                }
                            } else if (!ThreadState.stateUpdater.compareAndSet(threadState, state, 0)) {
                                continue
                            }
                            try {
                                return cb()
                            } finally {
                                // Clears the interrupt state on every exit from the block.
                                threadState.clearInterrupt()
                            }
                        }
                    } catch (e: InterruptedException) {
                        // An interrupt caused by cancellation reaches the caller as a
                        // CancellationException that keeps the interrupt as its cause.
                        throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                    }
                }

            23 ->
                {
                    (this.owner as (Any?) -> Any?).invoke(this.argument)
                    return Unit
                }

            24 ->
                {
                    val groups = this.argument as MutableState<*>
                    val projects = groups.value as KanbanBoardState
                    // Drops selected ids that no longer match a task: selected {t1,t3} with tasks
                    // t1 and t2 leaves {t1}.
                    val slugsSet = (projects.tasks as Iterable<KanbanTask>).map { it.id }.toSet()
                    val viewState = this.owner as MutableState<Set<String>>
                    val survivors = viewState.value
                    // LinkedHashSet keeps the remaining ids in their earlier order, and a new set
                    // is assigned even when nothing was removed.
                    val pruned = survivors.filterTo(LinkedHashSet()) { it in slugsSet }
                    viewState.value = pruned
                    return Unit
                }

            25 ->
                {
                    val context = this.owner as Context
                    // Asks the provider for the display name and size of the content URI.
                    val q = arrayOf("_display_name", "_size")
                    val resolved: Cursor? = context.contentResolver.query(this.argument as Uri, q, null, null as Array<String>?, null)
                    // These defaults stay when the cursor is null or empty, or when a column is
                    // missing.
                    var fileName = "attachment"
                    var size = -1L
                    resolved?.use usable@{
                        if (!it.moveToFirst()) return@usable
                        val displayName = it.getColumnIndex("_display_name")
                        if (displayName >= 0) {
                            val nameFromCursor = it.getString(displayName)
                            if (nameFromCursor != null) fileName = nameFromCursor
                        }
                        val sizeField = it.getColumnIndex("_size")
                        // The null check keeps size at -1 when the provider reports no size.
                        if (sizeField >= 0 && !it.isNull(sizeField)) {
                            size = it.getLong(sizeField)
                        }
                    }
                    // When the provider gives no type, the generic binary type is used.
                    val contentType = context.contentResolver.getType(this.argument as Uri) ?: "application/octet-stream"
                    return MediaTypes.upload(
                        fileName,
                        ContentUriRequestBody(
                            context.contentResolver,
                            this.argument as Uri,
                            try {
                                // toMediaType throws on a malformed type string, and the body then
                                // gets no media type.
                                contentType.toMediaType()
                            } catch (_: IllegalArgumentException) {
                                null
                            },
                            size,
                        ),
                    )
                }

            26 ->
                {
                    val update = this.argument as String
                    val store = this.owner as IncrementalJsonParser
                    // If the new text extends the buffered text, only the added part is fed; a
                    // buffer of {"a": and an update of {"a":1} feeds 1}.
                    return try {
                        val other = store.buffer.text.toString()
                        if (update.startsWith(other) && update.length > other.length) {
                            store.feed(update.substring(other.length))
                        } else {
                            // A shorter, equal or different text resets the buffer, offset and
                            // partial result, then feeds the whole text again.
                            store.buffer.replace("")
                            store.offset = 0
                            store.partial = null
                            store.feed(update)
                        }
                        store.parse()
                    } catch (_: Exception) {
                        // Any failure while feeding or parsing gives an empty result instead of an
                        // exception.
                        JsonResult()
                    }
                }

            27 ->
                {
                    val runner = this.owner as CoroutineScope
                    val text = this.argument as LifecycleCoroutineScopeImpl
                    val lifecycle = text.lifecycle
                    // Every lifecycle state except DESTROYED is at least INITIALIZED, so the scope
                    // is registered as an observer unless the lifecycle is already destroyed.
                    if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                        lifecycle.addObserver(text)
                    } else {
                        val inflight = runner.coroutineContext[Job]
                        // Once the lifecycle is destroyed, the job of the running scope is
                        // cancelled instead.
                        inflight?.cancel(null)
                    }
                    return Unit
                }

            28 ->
                {
                    val initialized = this.owner as SearchViewModel
                    val selected = this.argument as String
                    // A new query resets the UI state to hold only that query; a search runs in
                    // both cases.
                    if (selected != initialized.lastQuery) {
                        initialized.lastQuery = selected
                        val repo = initialized.uiState
                        repo.value = SearchUiState(query = selected)
                    }
                    initialized.search()
                    return Unit
                }

            else ->
                {
                    // Clears the selected provider when its slug is no longer in the catalog; a
                    // null selection is left as it is.
                    val picker = this.argument as MutableState<String?>
                    if (picker.value != null) {
                        val catalogProviders = this.owner as List<Pair2>
                        val stillInCatalog = catalogProviders.any {
                            (it.item as ModelProvider).slug == picker.value
                        }
                        if (stillInCatalog) return Unit
                        picker.value = null
                    }
                    return Unit
                }
        }
    }
}
