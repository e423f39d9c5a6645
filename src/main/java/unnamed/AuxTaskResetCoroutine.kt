package unnamed

// kind 0 collects task updates for the manager; any other kind resets all auxiliary tasks.
class AuxTaskResetCoroutine(
    @JvmField val manager: AuxTaskManager?,
    completion: CoroutineContinuation?,
    @JvmField val kind: Int,
) : CoroutineLambda(2, completion), TwoArgFunction {
    @JvmField
    var label = 0

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val scope = receiver as CoroutineScopeRef?
        val continuation = completion as CoroutineContinuation?
        when (kind) {
            // Kind 0 always reports suspension. Any other kind returns whatever its body returns.
            0 -> {
                (create(continuation, scope) as AuxTaskResetCoroutine).invokeSuspend(unit)
                return CoroutineState.COROUTINE_SUSPENDED
            }
            else -> return (create(continuation, scope) as AuxTaskResetCoroutine).invokeSuspend(unit)
        }
    }

    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val manager = this.manager
        return when (kind) {
            0 -> AuxTaskResetCoroutine(manager, continuation, 0)
            else -> AuxTaskResetCoroutine(manager, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        var outcome: Any? = CoroutineState.COROUTINE_SUSPENDED
        val manager = this.manager
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        // A resume at label 1 always throws, so collection ends only through an
                        // exception.
                        throw RuntimeHelpers.failureOf(result)
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    outcome = null
                } else {
                    ResultChecks.throwOnFailure(result)
                    val updates = manager!!.source.taskUpdates
                    val collector = StateCollector(manager, 11)
                    this.label = 1
                    updates.flow.collect(collector, this)
                }
                return outcome
            }
            else -> {
                val uiState = manager!!.uiState
                val label = this.label
                val fetched: Any?
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                    fetched = result
                } else {
                    ResultChecks.throwOnFailure(result)
                    var value: Any?
                    do {
                        // The state is updated before the request is sent, so the UI reflects it
                        // while waiting. Retries until compareAndSet wins.
                        value = uiState.value
                    } while (!uiState.compareAndSet(
                            value,
                            AuxTaskUiState.copyWithDefaults(
                                value as AuxTaskUiState?, false, false, null, null, null, null, null, null, null,
                                null, null, null, false, false, false, false, null, true, null, null, 917503
                            )
                        )
                    )
                    val ioDispatcher = AppDispatchers.io
                    val context = IoDispatcher.instance
                    val block = ApiCallBlock(2, null, 22)
                    this.label = 1
                    // The reset request runs on the IO dispatcher and resumes at label 1.
                    fetched = CoroutineBuilders.withContext(context, block, this)
                    // outcome still holds the suspension marker, so this is the check for a
                    // suspended request.
                    if (fetched === outcome) {
                        return outcome
                    }
                }
                // A null result, or one that is neither success nor failure, falls through to
                // noBranchMatched.
                val reset = fetched as ApiResult?
                if (reset != null) {
                    if (reset is ApiSuccess) {
                        var value: Any?
                        do {
                            value = uiState.value
                        } while (!uiState.compareAndSet(
                                value,
                                AuxTaskUiState.copyWithDefaults(
                                    value as AuxTaskUiState?, false, false, null, null, null, null,
                                    "All auxiliary tasks reset to auto", null, null, null, null, null, false, false,
                                    false, false, null, false, null, null, 917439
                                )
                            )
                        )
                        // refresh runs only after a successful reset, once the message has been
                        // set.
                        manager.refresh()
                        return UnitValue.INSTANCE
                    }
                    if (reset is ApiFailure) {
                        // The failure's message is appended to a fixed prefix.
                        var value: Any?
                        do {
                            value = uiState.value
                        } while (!uiState.compareAndSet(
                                value,
                                AuxTaskUiState.copyWithDefaults(
                                    value as AuxTaskUiState?, false, false, null, null, null, null,
                                    RuntimeHelpers.concat("Failed to reset aux tasks: ", reset.error.message), null,
                                    null, null, null, null, false, false, false, false, null, false, null, null, 917439
                                )
                            )
                        )
                        return UnitValue.INSTANCE
                    }
                }
                WhenGuards.noBranchMatched()
                return null
            }
        }
    }
}
