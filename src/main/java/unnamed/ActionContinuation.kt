/*
 * Runs one of many unrelated suspend actions chosen by caseIndex, with each action's inputs
 * carried in four untyped slots, captureS to captureV, that the chosen branch casts back to
 * concrete types. A caller has to put each value in the slot and type its branch expects, or the
 * cast throws ClassCastException when that branch runs. Some branches also cast the receiver
 * passed to invokeSuspend to a scope type, and others ignore it. processSyncState chains into the
 * case 18 branch by building a new instance for each sharing command. Most branches do their work
 * on another dispatcher and then write busy flags and messages into a view model's state flow.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.content.ClipData
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.ScrollCaptureSession
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.viewModelScope

import com.m57.hermescontrol.data.model.AnalyticsResponse
import com.m57.hermescontrol.data.model.BotRosterMeta
import com.m57.hermescontrol.data.model.BulkTasksBody
import com.m57.hermescontrol.data.model.BulkTasksResponse
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.model.KanbanBoard
import com.m57.hermescontrol.data.model.McpOAuthFlowResponse
import com.m57.hermescontrol.data.model.McpServer
import com.m57.hermescontrol.data.model.McpServerTestResponse
import com.m57.hermescontrol.data.model.ModelsAnalyticsResponse
import com.m57.hermescontrol.data.model.SubscriptionChangeRequest
import com.m57.hermescontrol.data.model.SubscriptionChangeResponse
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * analyticsDays is read only by cacheAnalytics, where it becomes the cache key prefix. Every other
 * case leaves it at its default of 0.
 */
class ActionContinuation(
    private val caseIndex: Int,
    private var captureS: Any? = null,
    private var captureT: Any? = null,
    private var captureU: Any? = null,
    private var captureV: Any? = null,
    private val analyticsDays: Int = 0,
) {

    /**
     * Dispatches on caseIndex alone. Any index not listed, negative ones included, reaches the
     * else branch and runs testServers, which casts the receiver to CoroutineScope.
     */
    suspend fun invokeSuspend(receiver: Any?): Any? = when (caseIndex) {
        0 -> collectPending()
        1 -> cacheAnalytics(receiver as AnalyticsCache)
        2 -> listenForever(receiver as ListenScope)
        3 -> selectValue()
        4 -> changePlan()
        5 -> saveRosterMeta()
        6 -> showCopySnackbar()
        7 -> expireAfterTimeout()
        8 -> sendQueuedMessage()
        9 -> persistMessages()
        10 -> syncSession()
        11 -> openSession()
        12 -> captureScrollImage()
        13 -> saveYaml()
        14 -> runInTransaction(receiver as DatabaseTransactor)
        15 -> dispatchGesture(receiver as ScrollScopeOwner)
        16 -> performFling(receiver as CoroutineScope)
        17 -> uploadFile()
        18 -> handleActionState(receiver as SharingCommand)
        19 -> processSyncState()
        20 -> refreshPeriodically(receiver as CoroutineScope)
        21 -> exportBoard()
        22 -> deleteTask()
        23 -> pollUntilDone(receiver as CoroutineScope)
        24 -> updateModel()
        25 -> uploadAttachment()
        26 -> bulkArchiveTasks()
        27 -> selectWorkspace()
        28 -> startOAuthFlow()
        else -> testServers(receiver as CoroutineScope)
    }

    /**
     * coroutineScope returns only after every child launched inside PendingCollectBlock has
     * finished, and a failing child cancels the rest. The slots hold the pending list (S), a
     * CopyOnWriteArrayList that can be appended to safely from several children (T), the source
     * (U) and the sink (V).
     */
    private suspend fun collectPending(): Any? =
        coroutineScope(
            PendingCollectBlock(
                captureS as List<Any?>,
                captureT as CopyOnWriteArrayList<Any?>,
                captureU as ItemSource,
                captureV as ItemSink,
                null,
            )
        )

    /**
     * Builds a new AnalyticsCache instead of changing the one passed in. Map plus replaces any
     * entry already stored under the same key. For example, analyticsDays 7 gives the key
     * "7:default". When the models response is null, an empty string is stored in place of its
     * JSON.
     */
    private fun cacheAnalytics(cache: AnalyticsCache): AnalyticsCache {
        val json = AppJson.json
        val analyticsJson = json.encodeToString(AnalyticsResponse.serializer(), captureT as AnalyticsResponse)
        val models = captureU as ModelsAnalyticsResponse?
        val modelsJson = if (models != null) json.encodeToString(ModelsAnalyticsResponse.serializer(), models) else ""
        val entry = CachedAnalytics(analyticsJson, modelsJson)
        return AnalyticsCache(cache.entries + ("$analyticsDays:default" to entry))
    }

    /**
     * Declared to return Nothing, so this call never completes normally and ends only through
     * cancellation or an exception thrown by ListenBlock.
     */
    private suspend fun listenForever(scope: ListenScope): Nothing =
        coroutineScope<Nothing>(
            ListenBlock(scope, captureT as (Any?) -> Unit, captureU as ListenerRegistry, captureV as ListenerConfig, null, 1)
        )

    /**
     * Returns before animating when the target (S) already equals the current value, so the
     * callback is not called for a no-op. The spec and the callback are read from MutableState
     * when needed, so the latest values at that moment are used. The callback receives
     * swipeState.currentTarget(), not captureS.
     */
    private suspend fun selectValue() {
        val swipeState = captureT as SwipeState
        if (captureS == swipeState.currentValue.value) {
            return
        }
        swipeState.animateTo(captureS, (captureU as MutableState<MotionSpec>).value)
        (captureV as MutableState<((Any?) -> Unit)?>).value?.invoke(swipeState.currentTarget())
    }

    /**
     * Sets isUpdating before the request, and every branch below clears it again. A null response
     * and a response with ok == false both become errors. For example, ok == false with error null
     * and message "Busy" shows "Busy". Only a successful change calls reload. Success text falls
     * back to "Cancellation scheduled" when cancelAtPeriodEnd is true, and to "Plan changed" when
     * it is false or null.
     */
    private suspend fun changePlan() {
        val cancelAtPeriodEnd = captureV as Boolean?
        val viewModel = captureT as BillingViewModel
        viewModel.state.update { it.copy(isUpdating = true) }
        val plan = captureU as String
        val outcome = runCatching {
            BillingApi.instance.changeSubscription(SubscriptionChangeRequest(plan, cancelAtPeriodEnd)) as SubscriptionChangeResponse?
        }
        outcome.onSuccess { response ->
            if (response == null) {
                viewModel.state.update { it.copy(isUpdating = false, errorMessage = "No billing data returned") }
            } else if (response.ok == false) {
                viewModel.state.update {
                    it.copy(isUpdating = false, errorMessage = response.error ?: response.message ?: "Plan change unavailable")
                }
            } else {
                viewModel.state.update {
                    it.copy(
                        isUpdating = false,
                        successMessage = response.message
                            ?: if (cancelAtPeriodEnd == true) "Cancellation scheduled" else "Plan changed",
                    )
                }
                viewModel.reload()
            }
        }
        // A thrown exception takes this separate path, because onSuccess only runs for a returned
        // value. The message shown may be null if the exception carries none.
        val error = outcome.exceptionOrNull()
        if (error != null) {
            viewModel.state.update {
                it.copy(isUpdating = false, errorMessage = (error as? ApiException)?.message ?: error.message)
            }
        }
    }

    /**
     * Any Exception thrown while saving is ignored, so a failed save leaves no state change and no
     * message.
     */
    private suspend fun saveRosterMeta() {
        try {
            (captureS as RosterRepository).saveMeta(captureT as String, captureU as BotRosterMeta, captureV as String)
        } catch (e: Exception) {
            // Saving roster metadata is best effort.
        }
    }

    /**
     * Shows the snackbar with the text (T) and action label (U). Only a press on the action copies
     * the text to the system clipboard, and any other outcome returns without copying.
     */
    private suspend fun showCopySnackbar() {
        val text = captureT as String
        val outcome = (captureS as SnackbarController).show(text, captureU as String)
        if (outcome != SnackbarOutcome.ActionPerformed) {
            return
        }
        val data = ClipData.newPlainText(null, text)
        ((captureV as ClipboardAccess) as PlatformClipboard).manager.systemClipboard().setPrimaryClip(data)
    }

    /**
     * When the flag is already false, returns at once without waiting. Otherwise it waits 120000
     * ms, which is two minutes. It clears the reconnect state only if the controller still has a
     * pending job by then, and cancellation during the delay skips the clear.
     */
    private suspend fun expireAfterTimeout() {
        val controller = captureS as ReconnectController
        val active = captureT as MutableState<Boolean>
        if (!active.value) {
            return
        }
        delay(120000L)
        if (controller.pendingJob != null) {
            clearReconnectState(controller, active, captureU as MutableState<Any?>, captureV as MutableState<Any?>)
        }
    }

    /**
     * The coroutine context is captured before the try block, so the finally block can compare
     * this coroutine's Job with chat.queueJob. If ensureConnected does not return true, nothing is
     * sent and control goes straight to finally. The message already in the UI list with the same
     * id is reused; if none is there, a new user message is built. The queued entry is sent with
     * status SENDING and attempts increased by one. join makes this coroutine wait for the whole
     * send.
     */
    private suspend fun sendQueuedMessage() {
        val target = captureV as SendTarget
        val queued = captureU as QueuedMessage
        val messageId = queued.id
        val chat = captureT as ChatViewModel
        val queue = chat.queueRepository
        val context = coroutineContext
        try {
            val prepared = chat.prepareQueued(queued)
            val connected = chat.ensureConnected(target, SendCheck(8))
            if (connected == true) {
                val message = chat.uiState.value.messages.firstOrNull { it.id == messageId }
                    ?: ChatMessage(
                        id = queued.id,
                        role = MessageRole.USER,
                        content = queued.text,
                        attachments = prepared.attachments,
                    )
                chat.sendMessage(
                    queued.text,
                    prepared.attachments,
                    false,
                    target.model,
                    target.provider,
                    message,
                    BusySendMode.QUEUE,
                    target,
                    prepared.copy(status = QueueStatus.SENDING, attempts = queued.attempts + 1),
                    queued,
                ).join()
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so it propagates, and so a cancelled send is never marked
            // as failed.
            if (e is CancellationException) {
                throw e
            }
            chat.markQueuedFailed(
                messageId,
                if (e is AttachmentException) ChatViewModel.describeAttachmentError(e.reason)
                else "Could not retain queued attachment",
                chat.queueFailureSource,
            )
        } finally {
            // Only the job that owns the queue slot hands over to the next queued message.
            if (chat.queueJob === context[Job]) {
                // The slot is released before the next message is started. A message still in
                // QUEUED status, or a cancelled context, stops the chain at this point.
                chat.queueJob = null
                val stillQueued = (queue.snapshot() as Iterable<QueuedMessage>)
                    .any { it.id == messageId && it.status == QueueStatus.QUEUED }
                if (context.isActive && !stillQueued) {
                    chat.processNextQueued()
                }
            }
        }
    }

    /**
     * Keeps only the messages for which migratedMessageId returns an id. Each kept message gets
     * the new id and a cleared remoteId, and all others are dropped. Messages are saved first and
     * the queue second, both under the same session id.
     */
    private suspend fun persistMessages() {
        val sessionId = captureU as String
        val store = (captureT as ChatViewModel).messageStore
        val migrated = (captureS as List<ChatMessage>).mapNotNull { message ->
            val newId = migratedMessageId(message)
            if (newId != null) message.copy(id = newId, remoteId = null) else null
        }
        store.saveMessages(migrated, sessionId)
        store.saveQueue(captureV as ArrayList<Any?>, sessionId)
    }

    /**
     * Both handlers wrap the same two-argument callback, one for a reply and one for a failure.
     * The request block runs on the sync repository's own dispatcher.
     */
    private suspend fun syncSession() {
        val chat = captureS as ChatViewModel
        val sync = chat.syncRepository
        val callback = captureV as Function2<Any?, Any?, Any?>
        val onResult = ReplyHandler(0, callback, chat)
        val onError = FailureHandler(0, callback)
        withContext(sync.dispatcher, SyncRequestBlock(captureT as String, captureU as String, sync, onError, onResult, null))
    }

    /**
     * loadSession finishes before the title request starts, so the title request runs against the
     * session that has just been loaded.
     */
    private suspend fun openSession() {
        val chat = captureS as ChatViewModel
        ChatViewModel.loadSession(chat, captureT as String)
        chat.titleGenerator.request(captureU as String, captureV as String, ChatCallback(chat, 17), false)
    }

    /**
     * Copies the Android Rect's left, top, right and bottom into a PixelRect for the handler. The
     * captured area is then converted back to an Android Rect for the consumer in V.
     */
    private suspend fun captureScrollImage() {
        val handler = captureS as ScrollCaptureHandler
        val rect = captureU as Rect
        val captured = handler.captureImage(
            captureT as ScrollCaptureSession,
            PixelRect(rect.left, rect.top, rect.right, rect.bottom),
        )
        (captureV as Consumer<Rect>).accept(toAndroidRect(captured))
    }

    /**
     * Checks the active profile twice, once after the save and once after the reload. If the
     * profile changed, the call only clears isSaving and shows no message. A null expectedProfile
     * skips both checks. If ActiveProfile.current() throws, runCatching yields null, which counts
     * as a change.
     */
    private suspend fun saveYaml() {
        val viewModel = captureU as ConfigViewModel
        val expectedProfile = captureT as ServerProfile?
        val saved = withContext(Dispatchers.IO, YamlSaveBlock(1, captureV as String, null)) as ApiResult<*>
        // Drop the result if the active profile changed while saving.
        if (expectedProfile != null && runCatching { ActiveProfile.current() }.getOrNull() != expectedProfile) {
            viewModel.state.update { it.copy(isSaving = false) }
            return
        }
        when (saved) {
            is Success -> Unit
            is Failure -> {
                viewModel.state.update {
                    it.copy(isSaving = false, statusMessage = "Failed to save YAML: " + saved.error.message)
                }
                return
            }
        }
        // If the reload fails, the previous config stays in place but the status still reads "YAML
        // configuration saved". Reloaded nested data is flattened into an insertion-ordered map,
        // starting from an empty key prefix.
        val reloaded = withContext(Dispatchers.IO, ConfigLoadBlock(2, null, 7)) as ApiResult<*>
        if (expectedProfile != null && runCatching { ActiveProfile.current() }.getOrNull() != expectedProfile) {
            viewModel.state.update { it.copy(isSaving = false) }
            return
        }
        viewModel.state.update { state ->
            val data = (reloaded as? Success)?.data as Map<String, Any?>?
            val config = if (data != null) {
                val flattened = LinkedHashMap<String, Any?>()
                flattenInto(flattened, "", data)
                flattened
            } else {
                state.config
            }
            state.copy(config = config, isSaving = false, statusMessage = "YAML configuration saved")
        }
    }

    /**
     * Only the outermost call, made when no transaction is open, checks that the pool is still
     * open and syncs the change tracker first, and afterwards starts an asynchronous refresh.
     * Nested calls skip both steps. A closed pool throws IllegalStateException before any work
     * runs.
     */
    suspend fun runInTransaction(transactor: DatabaseTransactor): Any? {
        val database = captureU as LocalDatabase
        val block = captureV as Function1<Any?, Any?>
        if (!transactor.inTransaction()) {
            val tracker = database.changeTracker()
            if (tracker.source.pool.closed.get()) {
                error("Database is closed")
            }
            tracker.syncer.sync()
        }
        val result = transactor.withTransaction(TransactionMode.IMMEDIATE, TransactionBlock(null, block))
        if (!transactor.inTransaction()) {
            database.changeTracker().refreshAsync()
        }
        return result
    }

    /**
     * Wraps the owner, scroll logic and axis into a single step and runs it through the host's
     * runScroll.
     */
    suspend fun dispatchGesture(owner: ScrollScopeOwner) {
        (captureT as ScrollableHost).runScroll(
            ScrollStep(owner, captureU as ScrollLogic, captureV as ScrollAxis, 18)
        )
    }

    /**
     * The velocity is negated when reverseDirection is set, and then only one component is used.
     * Example: packed velocity x=100, y=-40 with reverse on and a vertical axis becomes x=-100,
     * y=40, so the fling amount is 40.
     */
    suspend fun performFling(scope: CoroutineScope) {
        val logic = captureT as ScrollLogic
        val handler = logic.flingHandler
        val velocity = Vectors.scale(if (logic.reverseDirection) -1.0f else 1.0f, (captureU as VelocityValue).packed)
        val amount = if (captureV as ScrollAxis == ScrollAxis.Vertical) Vectors.y(velocity) else Vectors.x(velocity)
        handler.fling(scope, amount)
    }

    /**
     * showResult receives both the success text and the failure text and picks one based on the
     * ApiResult.
     */
    suspend fun uploadFile() {
        // Upload on the IO dispatcher, then report the outcome.
        val result = withContext(
            Dispatchers.IO,
            PendingSend(captureT as FileRef, captureU as FileRef, captureV as PendingUpload, null),
        ) as ApiResult<*>
        FileBrowserViewModel.showResult(captureS as FileBrowserViewModel, result, "File uploaded", "Failed to upload file")
    }

    /**
     * Eagerly starts collecting upstream into the shared flow right away. Lazily first waits until
     * subscriptionCount satisfies CountPredicate, then collects for good. Any other strategy maps
     * subscription counts to commands, and distinctUntilChanged drops repeats. collectLatest
     * cancels the handler for the previous command when a new one arrives, so a STOP ends a
     * running START collection.
     */
    suspend fun processSyncState() {
        val started = captureS as SharingStarted
        val upstream = captureT as Flow<Any?>
        val shared = captureU as MutableStateFlow<Any?>
        if (started === SharingStarted.Eagerly) {
            upstream.collect(shared)
            return
        }
        if (started === SharingStarted.Lazily) {
            shared.subscriptionCount.first(CountPredicate(2, null, 7))
            upstream.collect(shared)
            return
        }
        val initialValue = captureV
        started.command(shared.subscriptionCount)
            .distinctUntilChanged()
            .collectLatest { command ->
                ActionContinuation(18, null, upstream, shared, initialValue).invokeSuspend(command)
            }
    }

    /**
     * START collects upstream into the shared flow until the coroutine is cancelled. STOP does
     * nothing in this method; stopping comes from collectLatest cancelling the earlier START. On
     * STOP_AND_RESET_REPLAY_CACHE, the NO_VALUE marker resets the replay cache, and any other
     * initial value is emitted instead.
     */
    suspend fun handleActionState(command: SharingCommand) {
        val shared = captureU as MutableStateFlow<Any?>
        when (command) {
            SharingCommand.START -> (captureT as Flow<Any?>).collect(shared)
            SharingCommand.STOP -> Unit
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                val initialValue = captureV
                if (initialValue === SharingDefaults.NO_VALUE) {
                    shared.resetReplayCache()
                } else {
                    shared.tryEmit(initialValue)
                }
            }
        }
    }

    /**
     * Never returns. Each pass waits for one frame from the context's frame clock and runs
     * FrameBlock. FrameBlock can change the scale holder that persists across passes. A scale of
     * exactly 0 suspends the loop until the snapshot predicate reports activity again. A
     * frameGuard element in the context routes to FrameErrors.unsupported before any frame is
     * requested.
     */
    suspend fun refreshPeriodically(scope: CoroutineScope): Nothing {
        val scale = FloatHolder()
        scale.value = 1.0f
        while (true) {
            val onFrame = FrameBlock(captureU as MutableState<Any?>, captureV as AnimationTarget, scale, scope)
            if (coroutineContext[ContextKeys.frameGuard] != null) {
                FrameErrors.unsupported()
            }
            frameClockOf(coroutineContext).withFrame(onFrame)
            // Once the animation settles, wait until it becomes active again.
            if (scale.value == 0.0f) {
                snapshotFlow(ActiveCheck(scope, 0)).first(IdlePredicate(2, null))
            }
        }
    }

    /**
     * A missing pending path throws and is reported as a failed export. The finally block clears
     * the pending path on every outcome, cancellation included, so a retry needs a new pending
     * export.
     */
    suspend fun exportBoard() {
        val viewModel = captureS as KanbanSettingsViewModel
        val pendingExport = captureT as MutableState<String?>
        try {
            val path = pendingExport.value ?: throw IllegalStateException("No pending board export")
            val file = File(path)
            withContext(Dispatchers.IO, DispatchedBlock(file, captureU as Context, captureV as Uri, null, 16))
            viewModel.showMessage("Board exported successfully")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.showMessage("Failed to save export: " + e.message)
        } finally {
            pendingExport.value = null
        }
    }

    /**
     * Runs the delete on the repository's dispatcher. The completion callback in V runs only after
     * a successful delete.
     */
    suspend fun deleteTask() {
        val viewModel = captureS as KanbanViewModel
        val state = viewModel.uiState
        val repository = viewModel.repository
        val result = withContext(
            repository.dispatcher as CoroutineContext,
            ApiCall(repository, captureU as String, captureT as String, null, 0),
        ) as ApiResult<*>
        when (result) {
            is Success -> {
                state.update { it.copy(message = "Task deleted") }
                (captureV as () -> Unit).invoke()
            }
            is Failure -> state.update { it.copy(message = "Failed to delete task: " + result.error.message) }
        }
    }

    /**
     * The delay comes first, so the first refresh happens 30000 ms (30 seconds) after the call
     * starts. The loop stops once the scope is no longer active.
     */
    suspend fun pollUntilDone(scope: CoroutineScope) {
        val viewModel = captureT as KanbanViewModel
        val taskId = captureU as String
        val boardId = captureV as String
        while (scope.isActive) {
            delay(30000L)
            KanbanViewModel.refreshTask(viewModel, taskId, boardId)
        }
    }

    /**
     * A blank model clears the override and also drops the provider. Example: model " " with
     * provider "x" gives model null, provider null and clearModel true. The reasoning effort is
     * cleared the same way when it is blank.
     */
    suspend fun updateModel() {
        val taskId = captureU as String
        val boardId = captureT as String
        val viewModel = captureS as KanbanViewModel
        val state = viewModel.uiState
        val repository = viewModel.repository
        val form = captureV as ModelOverrideForm
        val model = form.model.trim().toString()
        val provider = form.provider.trim().toString()
        val reasoning = form.reasoning.trim().toString()
        val body = UpdateTaskBody(
            model = if (model.length == 0) null else model,
            provider = if (model.length > 0 && provider.length > 0) provider else null,
            clearModel = model.length == 0,
            reasoningEffort = if (reasoning.length == 0) null else reasoning,
            clearReasoningEffort = reasoning.length == 0,
        )
        val result = withContext(
            repository.dispatcher as CoroutineContext,
            TaskUpdateBlock(repository, taskId, boardId, body, null, 0),
        ) as ApiResult<*>
        when (result) {
            is Success -> {
                state.update { it.copy(message = "Model override updated", isUpdatingModel = false) }
                viewModel.reloadTask(taskId, boardId)
            }
            is Failure -> state.update {
                it.copy(message = "Failed to update model: " + result.error.message, isUpdatingModel = false)
            }
        }
    }

    suspend fun uploadAttachment() {
        val taskId = captureU as String
        val boardId = captureT as String
        val viewModel = captureS as KanbanViewModel
        val state = viewModel.uiState
        val repository = viewModel.repository
        // Both outcomes clear isUploadingAttachment. On success, the task and its attachments are
        // refreshed only if the same board and task are still selected.
        val result = withContext(
            repository.dispatcher as CoroutineContext,
            TaskUpdateBlock(repository, boardId, taskId, captureV as PendingUpload, null, 1),
        ) as ApiResult<*>
        when (result) {
            is Success -> {
                state.update { it.copy(message = "Attachment uploaded", isUploadingAttachment = false) }
                // Refresh only while the same task is still open.
                if (viewModel.selectedBoardId == boardId && viewModel.selectedTaskId == taskId) {
                    KanbanViewModel.refreshTask(viewModel, taskId, boardId)
                    viewModel.reloadAttachments(taskId, boardId)
                }
            }
            is Failure -> state.update {
                it.copy(message = "Failed to upload: " + result.error.message, isUploadingAttachment = false)
            }
        }
    }

    /**
     * Sets isBulkUpdating before the request, and both outcomes clear it.
     */
    suspend fun bulkArchiveTasks() {
        val taskIds = captureS as List<String>
        val selection = captureV as TaskSelection
        val viewModel = captureT as KanbanSettingsViewModel
        val state = viewModel.uiState
        state.update { it.copy(isBulkUpdating = true) }
        val repository = viewModel.repository
        val boardId = (captureU as KanbanBoard).id
        val body = BulkTasksBody(ids = taskIds, archived = true)
        val result = withContext(
            repository.dispatcher as CoroutineContext,
            PendingSend(repository, boardId, body, null, 1),
        ) as ApiResult<*>
        // Per-task results are split into succeeded and failed id sets, and the first failure's
        // error becomes the message detail. Example: 5 results with 3 ok and 2 failed, where the
        // first failure says "locked", gives "Archived 3 tasks, 2 failed: locked". Failed ids stay
        // selected. A request failure reselects every id that was sent.
        when (result) {
            is Success -> {
                val results = (result.data as BulkTasksResponse).results
                val archived = results.filter { it.ok }.map { it.id }.toSet()
                val failed = results.filter { !it.ok }.map { it.id }.toSet()
                val error = results.firstOrNull { !it.ok }?.error
                val message = if (failed.isEmpty()) {
                    "Archived ${archived.size} tasks"
                } else if (archived.isEmpty()) {
                    "Failed to archive tasks: " + (error ?: "unknown error")
                } else {
                    "Archived ${archived.size} tasks, ${failed.size} failed: " + (error ?: "")
                }
                state.update { it.copy(isBulkUpdating = false, message = message) }
                KanbanSettingsViewModel.reload(viewModel)
                // Keep the failed tasks selected so they can be retried.
                selection.setSelected(failed)
            }
            is Failure -> {
                state.update {
                    it.copy(isBulkUpdating = false, message = "Bulk archive failed: " + result.error.message)
                }
                selection.setSelected(taskIds.toSet())
            }
        }
    }

    /**
     * Writes the selection before loading. A repeated request for the same workspace therefore
     * returns early even while its load is still running. The load runs on Dispatchers.Default,
     * and its result goes into the details state (V).
     */
    suspend fun selectWorkspace() {
        val selected = captureT as MutableState<String?>
        val workspace = captureS as String
        if (workspace == selected.value) {
            return
        }
        selected.value = workspace
        val details = withContext(
            Dispatchers.Default,
            WorkspaceLoadBlock(captureU as WorkspaceRepository, workspace, null, 26),
        ) as WorkspaceDetails
        (captureV as MutableState<WorkspaceDetails>).value = details
    }

    /**
     * The flow response is stored even when it has no authorization URL. When a URL is present, it
     * is handed to the callback. The previous poll job is then cancelled, and a new one is
     * launched in viewModelScope, so polling can continue after this coroutine ends.
     */
    suspend fun startOAuthFlow() {
        val viewModel = captureT as McpServersViewModel
        val state = viewModel.state
        val result = withContext(viewModel.dispatcher, McpServerRequest(captureU as McpServer, null, 0)) as ApiResult<*>
        when (result) {
            is Success -> {
                val flow = result.data as McpOAuthFlowResponse
                state.update { it.copy(oauthFlow = flow) }
                val authorizationUrl = flow.authorizationUrl
                if (authorizationUrl != null) {
                    (captureV as (String) -> Unit).invoke(authorizationUrl)
                    val flowId = flow.flowId
                    viewModel.oauthPollJob?.cancel(null)
                    viewModel.oauthPollJob = viewModel.viewModelScope.launch(block = OAuthPollBlock(viewModel, flowId, null))
                } else {
                    state.update { it.copy(message = "Failed to start OAuth: No authorization URL returned") }
                }
            }
            is Failure -> state.update {
                it.copy(message = McpServersViewModel.errorMessage(viewModel, result.error, "Failed to start OAuth"))
            }
        }
    }

    /**
     * Marks every server name as testing and requests all tests in parallel within the given
     * scope. awaitAll fails as soon as any request throws, and then the final state update below
     * does not run. Servers with duplicate names collapse into one entry, and the last outcome
     * wins.
     */
    private suspend fun testServers(scope: CoroutineScope) {
        val viewModel = captureV as McpServersViewModel
        val state = viewModel.state
        val servers = captureU as ArrayList<McpServer>
        val names = servers.map { it.name }.toSet()
        state.update {
            it.copy(
                message = "Testing ${servers.size} server(s)\u2026",
                testingServers = it.testingServers + names,
                isTestingAll = true,
            )
        }
        val pending = servers.map { server ->
            scope.async(viewModel.dispatcher, block = McpServerRequest(server, null, 1))
        }
        val outcomes = pending.awaitAll() as List<Pair<String, ApiResult<*>>>
        val results = LinkedHashMap<String, McpServerTestResponse>()
        var passed = 0
        for ((name, outcome) in outcomes) {
            when (outcome) {
                is Success -> {
                    val response = outcome.data as McpServerTestResponse
                    results[name] = response
                    if (response.ok) {
                        passed++
                    }
                }
                is Failure -> results[name] = McpServerTestResponse(false, outcome.error.message)
            }
        }
        // The failed count covers both ok == false responses and request failures. Example: 4
        // servers where 3 requests succeed with 2 ok and 1 request fails gives "2 passed, 2
        // failed".
        val failedCount = servers.size - passed
        state.update {
            it.copy(
                message = "Tested ${servers.size} servers: $passed passed, $failedCount failed",
                testResults = it.testResults + results,
                testingServers = it.testingServers - names,
                isTestingAll = false,
            )
        }
    }
}
