/*
 * Runs a server enable/disable toggle as a resumable state machine in one of two modes, picked by
 * variant. Both public constructors feed the private one. p rebuilds a fresh instance with the
 * same arguments and a new completion, and n calls p and then t to start it. t reads label to tell
 * a first entry (0) from a resume (1), sets label to 1 before each suspending call, and returns
 * COROUTINE_SUSPENDED when that call suspends. In mode 1, the API result then drives a retried
 * compareAndSet update of the view model's uiState, either with a success message or with a
 * rollback plus an error message.
 */
package unnamed

import com.m57.hermescontrol.data.model.McpServer

class ServerToggleCoroutine private constructor(
    val firstArg: Any,
    val secondArg: Any,
    val enabled: Boolean,
    val enableRequested: Boolean,
    completion: j71?,
    // 0: runs the toggle through a ToggleExecutor, 1: calls the server API and updates the UI state
    val variant: Int
) : ly5(2, completion), ma2 {

    /**
     * Resume point: 0 before the suspending call and 1 after it; t treats any other value as an
     * invalid resume.
     */
    var label: Int = 0

    /**
     * Mode 0 puts the executor in firstArg and the block in secondArg, so p and t cast them back
     * in that order.
     */
    constructor(
        completion: j71?,
        block: ma2,
        executor: ToggleExecutor,
        enabled: Boolean,
        enableRequested: Boolean
    ) : this(executor, block, enabled, enableRequested, completion, 0)

    /**
     * Mode 1 puts the view model in firstArg and the server in secondArg.
     */
    constructor(
        viewModel: McpServersViewModel,
        server: McpServer,
        enabled: Boolean,
        enableRequested: Boolean,
        completion: j71?
    ) : this(viewModel, server, enabled, enableRequested, completion, 1)

    /**
     * Both branches do the same thing: they copy this instance with the given completion via p and
     * run the copy from label 0.
     */
    override fun n(scope: Any?, completion: Any?): Any? =
        when (variant) {
            0 -> (p(completion as j71, scope as z81) as ServerToggleCoroutine).t(nj6.a)
            else -> (p(completion as j71, scope as z81) as ServerToggleCoroutine).t(nj6.a)
        }

    /**
     * Ignores value and returns a new instance in the same mode, keeping the argument slots each
     * constructor expects; the copy's label starts at 0.
     */
    override fun p(
        completion: j71?,
        value: Any?
    ): j71 = when (variant) {
        0 -> ServerToggleCoroutine(
            completion,
            secondArg as ma2,
            firstArg as ToggleExecutor,
            enabled,
            enableRequested
        )
        else -> ServerToggleCoroutine(
            firstArg as McpServersViewModel,
            secondArg as McpServer,
            enabled,
            enableRequested,
            completion
        )
    }

    override fun t(result: Any?): Any? {
        val coroutineSuspended = a91.COROUTINE_SUSPENDED
        val firstValue = firstArg
        val secondValue = secondArg
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        xp3.O(result)
                        val executor = firstValue as ToggleExecutor
                        val block = secondValue as ma2
                        val enabledValue = enabled
                        val action = ToggleAction(null, block, executor, enableRequested, enabledValue)
                        // Set before calling execute so that, if the call suspends, the later
                        // resume enters the label 1 branch and returns the delivered result.
                        label = 1
                        val outcome = executor.execute(enabledValue, action, this)
                        if (outcome === coroutineSuspended) {
                            return coroutineSuspended
                        }
                        return outcome
                    }
                    1 -> {
                        xp3.O(result)
                        return result
                    }
                    else -> {
                        // Reached only if t runs with a label other than 0 or 1.
                        CustomLogger.logError("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            else -> {
                val server = secondValue as McpServer
                val viewModel = firstValue as McpServersViewModel
                val stateFlow = viewModel.uiState
                val requested = enableRequested
                // outcome is the API result, either returned directly by callToggle or delivered
                // to t on resume under label 1.
                val outcome = when (label) {
                    0 -> {
                        xp3.O(result)
                        val dispatcher = viewModel.dispatcher
                        val request = ToggleRequest(server, requested, null, 0)
                        label = 1
                        val callResult = CoroutineBuilders.callToggle(dispatcher, request, this)
                        if (callResult === coroutineSuspended) {
                            return coroutineSuspended
                        }
                        callResult
                    }
                    1 -> {
                        xp3.O(result)
                        result
                    }
                    else -> {
                        CustomLogger.logError("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A null or non-success result takes the failure path; only Failure rolls back
                // state, and any other result leads to teardown and a null return.
                val apiResult = outcome as ApiResult?
                if (apiResult !is ApiSuccess) {
                    if (apiResult is Failure) {
                        val name = server.name
                        val errorMessage = McpServersViewModel.failureMessage(
                            viewModel, apiResult.error, "Failed to toggle server"
                        )
                        // restore the server's previous enabled flag and show the error
                        while (true) {
                            val value = stateFlow.value
                            val state = value as McpServersUiState
                            val servers = state.servers
                            val arrayList = java.util.ArrayList<McpServer>(
                                ts0.m0(servers, 10)
                            )
                            for (server1 in servers) {
                                var item = server1 as McpServer
                                // Servers are matched by name, so every entry with this name gets
                                // the constructor's enabled value back.
                                if (item.name == name) {
                                    item = item.copy(enabled = enabled)
                                }
                                arrayList.add(item)
                            }
                            val newState = state.copy(servers = arrayList, message = errorMessage)
                            // If uiState changed after it was read, the compareAndSet fails and
                            // the loop rebuilds from the fresh value, so concurrent updates are
                            // not overwritten.
                            if (stateFlow.compareAndSet(value, newState)) {
                                return nj6.a
                            }
                        }
                    }
                    InfraTeardown.teardown()
                    return null
                }
                // The success path uses the same read, copy and compareAndSet retry loop but
                // changes only the message, leaving the server list as it is.
                while (true) {
                    val value = stateFlow.value
                    val current = value as McpServersUiState
                    // For example, server 'alpha' with requested true gives "Server 'alpha'
                    // enabled", and with false gives "Server 'alpha' disabled".
                    val successText = "Server '" + server.name + "' " +
                        (if (requested) "enabled" else "disabled")
                    val newState = current.copy(message = successText)
                    if (stateFlow.compareAndSet(value, newState)) {
                        return nj6.a
                    }
                }
            }
        }
    }
}
