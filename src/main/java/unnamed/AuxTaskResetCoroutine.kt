/*
 * Runs one of two suspend bodies for an AuxTaskManager. Kind 0 collects the source's task updates
 * into a StateCollector for the manager. Any other kind marks the manager's uiState as resetting,
 * runs an API call on the IO dispatcher, and then writes a success or failure message and clears
 * the flag. On success it also calls refresh on the manager. label carries each body across its
 * single suspension, and invoke copies the lambda through create before stepping it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// kind 0 collects task updates for the manager; any other kind resets all auxiliary tasks.
class AuxTaskResetCoroutine(
    @JvmField val manager: AuxTaskManager?,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var label = 0

    /**
     * For kind 0 the caller always gets COROUTINE_SUSPENDED, whatever the first step returned.
     * Other kinds pass the first step's result through, so a reset that finishes without
     * suspending returns Unit directly.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val kind = this.kind
        val unit = Unit
        val scope = receiver as CoroutineScope?
        val continuation = completion as Continuation<*>
        when (kind) {
            0 -> {
                (create(scope, continuation) as AuxTaskResetCoroutine).invokeSuspend(Result.success(unit))
                return COROUTINE_SUSPENDED
            }
            else -> return (create(scope, continuation) as AuxTaskResetCoroutine).invokeSuspend(Result.success(unit))
        }
    }

    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST") continuation as Continuation<Any?>
        val kind = this.kind
        val manager = this.manager
        return when (kind) {
            0 -> AuxTaskResetCoroutine(manager, continuation, 0)
            else -> AuxTaskResetCoroutine(manager, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val kind = this.kind
        var outcome: Any? = COROUTINE_SUSPENDED
        val manager = this.manager
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        // A resume after collection always throws: the carried exception if there
                        // is one, otherwise KotlinNothingValueException. This branch never returns
                        // normally.
                        throw result.exceptionOrNull() ?: KotlinNothingValueException()
                    }
                    error("call to 'resume' before 'invoke' with coroutine")
                    outcome = null
                } else {
                    result.getOrThrow()
                    val updates = manager!!.source.taskUpdates
                    val collector = StateCollector(manager, 11)
                    this.label = 1
                    // The suspend wrapper is started with this object as its continuation, so the
                    // outer coroutine resumes at label 1 once collection ends.
                    suspend { updates.flow.collect(collector) }.startCoroutineUninterceptedOrReturn(this)
                }
                return outcome
            }
            else -> {
                val uiState = manager!!.uiState
                val label = this.label
                val fetched: Any?
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On the resume path, result holds the value that withContext produced, or
                    // getOrThrow rethrows its failure.
                    result.getOrThrow()
                    fetched = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    var value: Any?
                    do {
                        value = uiState.value
                    } while (!uiState.compareAndSet(
                            value,
                            (value as AuxTaskUiState).copy(resetting = true)
                        )
                    )
                    val ioDispatcher = Dispatchers.IO
                    val context = Dispatchers.IO
                    val block = ApiCallBlock(2, null, 22)
                    this.label = 1
                    // The call's result arrives either directly here or as result at label 1 after
                    // a suspension; both paths meet at the cast below.
                    fetched = suspend { withContext(context, block) }.startCoroutineUninterceptedOrReturn(this)
                    // outcome still holds COROUTINE_SUSPENDED at this point, so this checks
                    // whether the call suspended.
                    if (fetched === outcome) {
                        return outcome
                    }
                }
                val reset = fetched as ApiResult<*>?
                if (reset != null) {
                    if (reset is ApiSuccess<*>) {
                        var value: Any?
                        do {
                            value = uiState.value
                        } while (!uiState.compareAndSet(
                                value,
                                (value as AuxTaskUiState).copy(message = "All auxiliary tasks reset to auto", resetting = false)
                            )
                        )
                        // refresh runs only after the success message is written; the failure
                        // branch does not call it.
                        manager.refresh()
                        return Unit
                    }
                    if (reset is ApiFailure) {
                        var value: Any?
                        do {
                            value = uiState.value
                        } while (!uiState.compareAndSet(
                                value,
                                (value as AuxTaskUiState).copy(message = "Failed to reset aux tasks: " + reset.error.message, resetting = false)
                            )
                        )
                        return Unit
                    }
                }
                throw NoWhenBranchMatchedException()
                return null
            }
        }
    }
}
