/*
 * Packs six suspend bodies into one coroutine class, chosen by kind: sending a chat message (0),
 * sending a message state again as SENDING (1), running a mutation under a state's mutex (2),
 * fetching a Kanban run and its inspection (3), waiting 300 ms and then loading (4), and following
 * a press gesture to its end (5). Each constructor stores its arguments in the shared slots owner,
 * target, payload, extra and startTime. create rebuilds an instance of the same kind from those
 * slots, and invoke runs the first step of that copy. invokeSuspend is a state machine over label:
 * each suspension point sets the next number before suspending, so a resume continues just after
 * that point.
 */
package unnamed

import com.m57.hermescontrol.data.model.KanbanRun
import com.m57.hermescontrol.data.model.KanbanRunInspection
import com.m57.hermescontrol.data.model.KanbanRunResponse
import com.m57.hermescontrol.ui.chat.ChatMessage
import java.util.concurrent.CancellationException

// Several suspend blocks share this class; kind selects which body runs.
class KanbanRunSyncCoroutine : CoroutineLambda, TwoArgFunction {
    /**
     * Step counter: 0 before the first step. Kinds 0, 1 and 2 also use 1, and kinds 3, 4 and 5 use
     * both 1 and 2. Any other value reaching invokeSuspend raises the illegal state error.
     */
    @JvmField
    var label = 0

    @JvmField
    val kind: Int

    /**
     * Holds the chat view model for kinds 0 and 1 and the loader for kind 4. For kinds 2 and 5,
     * create fills it with the scope receiver. Kind 3 uses it to keep the successful run result
     * across its second suspension.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Together with payload and extra, holds the remaining constructor arguments for each kind,
     * and create casts them back to the matching types.
     */
    @JvmField
    val target: Any?

    @JvmField
    val payload: Any?

    @JvmField
    val startTime: Long

    /**
     * Holds the chat message or text (kinds 0 and 1), the mutation spec (2), the task key (3), the
     * load callback (4) or the interaction sink (5).
     */
    @JvmField
    val extra: Any?

    constructor(
        loader: DebouncedLoader?,
        query: String?,
        request: LoadRequest?,
        startTime: Long,
        callback: LoadCallback?,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 4
        owner = loader
        target = query
        payload = request
        this.startTime = startTime
        extra = callback
    }

    constructor(
        state: MutatingState?,
        mutationTarget: MutationTarget?,
        spec: MutationSpec?,
        startTime: Long,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 2
        target = state
        payload = mutationTarget
        extra = spec
        this.startTime = startTime
    }

    constructor(
        viewModel: KanbanViewModel?,
        startTime: Long,
        runId: String?,
        taskKey: String?,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 3
        target = viewModel
        this.startTime = startTime
        payload = runId
        extra = taskKey
    }

    constructor(
        gesture: PressGestureHandle?,
        pressState: PressState?,
        startTime: Long,
        sink: InteractionSink?,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 5
        target = gesture
        payload = pressState
        this.startTime = startTime
        extra = sink
    }

    constructor(
        viewModel: ChatViewModel?,
        pending: PendingSend?,
        state: ChatMessageState?,
        message: Any?,
        startTime: Long,
        completion: CoroutineContinuation?,
        kind: Int,
    ) : super(2, completion) {
        // This is the only constructor that takes kind from its caller; create passes 0 or 1 to
        // it, the two chat bodies.
        this.kind = kind
        owner = viewModel
        target = pending
        payload = state
        extra = message
        this.startTime = startTime
    }

    /**
     * Every branch does the same thing: it builds a fresh copy through create and runs its first
     * step with Unit. The caller gets COROUTINE_SUSPENDED or the finished value.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val scope = receiver as CoroutineScopeRef?
        val continuation = completion as CoroutineContinuation?
        return when (kind) {
            0 -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
            1 -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
            2 -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
            3 -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
            4 -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
            else -> (create(continuation, scope) as KanbanRunSyncCoroutine).invokeSuspend(unit)
        }
    }

    /**
     * Kinds 2 and 5 store the scope value as owner, because their bodies read the scope from it.
     * Kind 3 starts with owner null, which leaves that slot free for its run result. Kinds 0, 1
     * and 4 copy owner as it is.
     */
    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val extra = this.extra
        val payload = this.payload
        val target = this.target
        return when (kind) {
            0 -> KanbanRunSyncCoroutine(
                owner as ChatViewModel?,
                target as PendingSend?,
                payload as ChatMessageState?,
                extra as ChatMessage?,
                startTime,
                continuation,
                0
            )
            1 -> KanbanRunSyncCoroutine(
                owner as ChatViewModel?,
                target as PendingSend?,
                payload as ChatMessageState?,
                extra as String?,
                startTime,
                continuation,
                1
            )
            2 -> {
                val coroutine = KanbanRunSyncCoroutine(
                    target as MutatingState?,
                    payload as MutationTarget?,
                    extra as MutationSpec?,
                    startTime,
                    continuation
                )
                coroutine.owner = value
                coroutine
            }
            3 -> {
                val viewModel = target as KanbanViewModel?
                val runId = payload as String?
                val taskKey = extra as String?
                KanbanRunSyncCoroutine(viewModel, startTime, runId, taskKey, continuation)
            }
            4 -> KanbanRunSyncCoroutine(
                owner as DebouncedLoader?,
                target as String?,
                payload as LoadRequest?,
                startTime,
                extra as LoadCallback?,
                continuation
            )
            else -> {
                val coroutine = KanbanRunSyncCoroutine(
                    target as PressGestureHandle?,
                    payload as PressState?,
                    startTime,
                    extra as InteractionSink?,
                    continuation
                )
                coroutine.owner = value
                coroutine
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        var outcome: Any? = UnitValue.INSTANCE
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val viewModel = owner as ChatViewModel
                    val pending = target as PendingSend?
                    val state = payload as ChatMessageState?
                    val message = extra as ChatMessage?
                    val callback = SendCallback(viewModel, pending, message, startTime, 0)
                    this.label = 1
                    // dispatchSend receives the state unchanged, null as the third argument, and a
                    // SendCallback built with 0. If it suspends, the resume at label 1 only checks
                    // for failure and then returns Unit.
                    if (viewModel.dispatchSend(pending, state, null, false, callback, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            1 -> {
                val state = payload as ChatMessageState?
                val pending = target as PendingSend?
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val viewModel = owner as ChatViewModel
                    // The copy takes status SENDING and a version one above the current one, so
                    // version 3 becomes 4. state!! throws on a null state before anything is sent.
                    val sending = ChatMessageState.copyWithDefaults(
                        state, null, null, QueuedMessageStatus.SENDING, state!!.version + 1, false, null, 1727
                    )
                    val callbackOwner = owner as ChatViewModel?
                    val text = extra as String?
                    val callback = SendCallback(callbackOwner, pending, text, startTime, 1)
                    this.label = 1
                    // Unlike kind 0, the new SENDING copy goes in as the message state and the
                    // earlier state as the third argument, with a callback built with 1 that
                    // carries the text.
                    if (viewModel.dispatchSend(pending, sending, state, false, callback, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            2 -> {
                val state = target as MutatingState
                // completionSignal is finished on every path that leaves the try block below other
                // than suspension, whether the mutation succeeds, is cancelled or fails.
                val completion = state.completionSignal
                val label = this.label
                var job: JobHandle? = null
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // The job of the scope held in owner is read only on the first step and handed
                    // to MutationBlock. On resume the block already exists, so job stays null.
                    job = JobLookup.jobOf((owner as CoroutineScopeRef).currentContext())
                }
                try {
                    if (label != 0) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        // isMutating becomes true before the mutex is requested. Every outcome
                        // below resets it together with isPending.
                        state.isMutating = true
                        val mutex = state.mutex
                        val priority = MutatePriorityLevel.Default
                        val mutationTarget = payload as MutationTarget?
                        val spec = extra as MutationSpec?
                        val block = MutationBlock(mutationTarget, state, spec, startTime, job, null)
                        this.label = 1
                        // mutate runs the block at Default priority under the state's mutex. When
                        // it suspends, the resume at label 1 rethrows any failure inside the try,
                        // so the handlers below still run.
                        if (mutex.mutate(priority, block, this) === suspended) {
                            return suspended
                        }
                    }
                    // signal is reached only when the mutation finished without throwing.
                    completion.signal()
                } catch (e: CancellationException) {
                    // A cancellation is handed to the signal before it is rethrown.
                    state.isMutating = false
                    completion.finish(e)
                    state.isPending = false
                    throw e
                } catch (e: Throwable) {
                    state.isMutating = false
                    // Failures other than cancellation finish the signal with null and are
                    // rethrown unchanged.
                    completion.finish(null)
                    state.isPending = false
                    throw e
                }
                state.isMutating = false
                completion.finish(null)
                state.isPending = false
                return outcome
            }
            3 -> {
                val runId = payload as String?
                val viewModel = target as KanbanViewModel
                val repository = viewModel.repository
                val label = this.label
                val runResult: ApiResult?
                val inspectionResult: ApiResult?
                if (label != 0 && label != 1) {
                    if (label != 2) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On the second resume, the run result is taken back from owner, where it was
                    // saved before suspending, and result holds the inspection result.
                    runResult = owner as ApiSuccess?
                    ResultChecks.throwOnFailure(result)
                    inspectionResult = result as ApiResult?
                } else {
                    val fetched: Any?
                    if (label != 0) {
                        ResultChecks.throwOnFailure(result)
                        fetched = result
                    } else {
                        ResultChecks.throwOnFailure(result)
                        this.label = 1
                        // The run is fetched through withContext on the repository's ioContext
                        // with a KanbanFetchBlock built with 2. A second block built with 3 is
                        // used below for the inspection.
                        val context = repository.ioContext as CoroutineContextRef?
                        fetched = CoroutineBuilders.withContext(
                            context, KanbanFetchBlock(repository, startTime, runId, null, 2), this
                        )
                        if (fetched === suspended) {
                            return suspended
                        }
                    }
                    // Any run result that is not ApiSuccess, including null, skips the second
                    // fetch and leaves inspectionResult null.
                    runResult = fetched as ApiResult?
                    if (runResult !is ApiSuccess) {
                        inspectionResult = null
                    } else {
                        // The inspection is only fetched once the run itself loaded.
                        val inspectionRunId = payload as String?
                        owner = runResult
                        // label 2 marks the second suspension. owner was set just above, so the
                        // run result survives it.
                        this.label = 2
                        val context = repository.ioContext as CoroutineContextRef?
                        val inspected = CoroutineBuilders.withContext(
                            context, KanbanFetchBlock(repository, startTime, inspectionRunId, null, 3), this
                        )
                        if (inspected === suspended) {
                            return suspended
                        }
                        inspectionResult = inspected as ApiResult?
                    }
                }
                // The results are applied only if the selection still matches: either no task is
                // selected, or the selected task equals extra and the selected run id equals
                // runId. Otherwise the fetched data is dropped.
                val selectedTask = viewModel.selectedTaskKey
                if (selectedTask == null ||
                    selectedTask == (extra as String?) && Equality.areEqual(viewModel.selectedRunId, runId)
                ) {
                    val uiState = viewModel.uiState
                    var current: Any?
                    var run: KanbanRun?
                    var inspection: KanbanRunInspection?
                    var message: String?
                    do {
                        // The new state is rebuilt from the latest value until compareAndSet
                        // succeeds, so concurrent changes to uiState are not overwritten.
                        current = uiState.value
                        val state = current as KanbanUiState?
                        val success = runResult as? ApiSuccess
                        val response = if (success != null) success.data as KanbanRunResponse? else null
                        run = if (success != null && response != null) response.run else null
                        val inspectionSuccess = inspectionResult as? ApiSuccess
                        inspection = if (inspectionSuccess != null) inspectionSuccess.data as KanbanRunInspection? else null
                        val failure = runResult as? ApiFailure
                        // The run's failure message wins, and the inspection's failure message is
                        // used only when the run produced none. For example, if the run succeeds
                        // and the inspection fails with "timeout", the state gets that run, a null
                        // inspection and the message "timeout".
                        message = if (failure != null) failure.error.message else null
                        if (failure == null || message == null) {
                            val inspectionFailure = inspectionResult as? ApiFailure
                            message = if (inspectionFailure != null) inspectionFailure.error.message else null
                        }
                    } while (!uiState.compareAndSet(
                            current,
                            KanbanUiState.copyWithDefaults(
                                state, false, null, null, null, null, null, null, false, false, null, message,
                                false, false, false, false, false, false, false, false, false, false, false, run,
                                inspection, null, null, 53476351
                            )
                        )
                    )
                }
                // outcome is still Unit here, so both a selection mismatch and a written update
                // finish with Unit.
                return outcome
            }
            4 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            ResultChecks.throwOnFailure(result)
                            return outcome
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    this.label = 1
                    // The 300 ms delay comes first. load is called only after the delay has
                    // returned or resumed at label 1.
                    if (Delays.delay(300L, this) === suspended) {
                        return suspended
                    }
                }
                val loader = owner as DebouncedLoader?
                val query = target as String?
                val request = payload as LoadRequest?
                val callback = extra as LoadCallback?
                this.label = 2
                // label is set to 2 before load runs with this coroutine as its continuation, so a
                // suspended load resumes into the label 2 branch, which only checks for failure.
                if (DebouncedLoader.load(loader, query, request, this.startTime, callback, 0, this) !== suspended) {
                    return outcome
                }
                return suspended
            }
            else -> {
                val pressState = payload as PressState?
                val label = this.label
                val released: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            ResultChecks.throwOnFailure(result)
                            pressState!!.pressInteraction = null
                            return outcome
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    released = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = owner as CoroutineScopeRef?
                    val launchState = payload as PressState?
                    val sink = extra as InteractionSink?
                    CoroutineBuilders.launch(scope, null, DelayedPressBlock(launchState, startTime, sink, null, 9), 3)
                    val gesture = target as PressGestureHandle
                    this.label = 1
                    // The Boolean from tryAwaitRelease, returned directly here or delivered as
                    // result at label 1, later chooses between PressRelease and PressCancel.
                    released = gesture.tryAwaitRelease(this)
                    if (released === suspended) {
                        return suspended
                    }
                }
                val wasReleased = released as Boolean
                val press = pressState!!.pressInteraction
                // Nothing is emitted when pressInteraction is already null. The field is cleared
                // on every finishing path, including the resume after emit at label 2.
                if (press != null) {
                    val sink = extra as InteractionSink
                    // A completed release ends the press; otherwise it is cancelled.
                    val interaction: UiInteraction = if (wasReleased) PressRelease(press) else PressCancel(press)
                    this.label = 2
                    if (sink.emit(interaction, this) === suspended) {
                        return suspended
                    }
                }
                pressState.pressInteraction = null
                return outcome
            }
        }
    }
}
