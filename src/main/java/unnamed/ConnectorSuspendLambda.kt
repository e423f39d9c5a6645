/*
 * Runs one of eleven coroutine bodies chosen by stateIndex, each written as a resumable state
 * machine. invoke builds a fresh instance bound to a new completion and calls invokeSuspend, which
 * reads label to tell a first start (0) from a resume after a suspension (1 or 2). The bodies hand
 * text to a handler, watch anchored-drag state and snap it to an anchor, and keep a floating text
 * action mode open until its session finishes. Others publish an active request while its job
 * runs, store a string list, open SQLite connections (read-only, pooled, or reporting the version
 * on failure), and fetch connector policy layers and tool lists from an API. Values needed after a
 * suspension are parked in firstArg before suspending, so firstArg serves both as an argument and
 * as scratch space.
 */
package unnamed

import android.os.Looper
import androidx.sqlite.SQLiteConnection
import com.m57.hermescontrol.data.model.ConnectorPolicy
import com.m57.hermescontrol.data.model.ConnectorTool
import java.util.ArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.abs

/**
 * Several suspend lambdas merged into one class; [stateIndex] selects the body that runs.
 */
class ConnectorSuspendLambda : CoroutineLambda, Function1Callback<Any?, Any?> {
    /**
     * First captured argument. Bodies 6, 8 and the else body also overwrite it to carry a
     * connection, the API or the pool forward, and body 7 parks its open failure here, because
     * locals do not survive a suspension.
     */
    var firstArg: Any? = null
    /**
     * Second captured argument. It is never reassigned, so a body can read it again after
     * resuming, as the else body does when it checks closed.
     */
    val secondArg: Any?
    var label = 0
    /**
     * Selects the body in both invoke and invokeSuspend. 10 and any value without its own case
     * fall to the else body, which opens the pool connection.
     */
    val stateIndex: Int

    /**
     * Used only for body 9. The slug goes into secondArg and the API into firstArg, the reverse of
     * the parameter order, so invoke's case 9 passes secondArg first to rebuild the same layout.
     */
    constructor(firstArg: String?, secondArg: ConnectorApi?, completion: CoroutineContinuation<Any?>?) : super(
        1,
        completion
    ) {
        stateIndex = 9
        this.secondArg = firstArg
        this.firstArg = secondArg
    }


    /**
     * Two-argument form used by bodies 0 to 5; the arguments are stored in the order given.
     */
    constructor(firstArg: Any?, secondArg: Any?, completion: CoroutineContinuation<Any?>?, stateIndex: Int) : super(
        1,
        completion
    ) {
        this.stateIndex = stateIndex
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Single-argument form for bodies 6, 7, 8 and the else body. firstArg starts null and is free
     * to hold values across a suspension.
     */
    constructor(secondArg: Any?, completion: CoroutineContinuation<Any?>?, stateIndex: Int) : super(1, completion) {
        this.stateIndex = stateIndex
        this.secondArg = secondArg
    }

    /**
     * Creates a fresh instance for the given completion and runs it.
     */
    override fun invoke(p1: Any?): Any? {
        // Each call copies the captured arguments into a new instance, so its label and scratch
        // state start at zero. Running the receiver itself would let a second invocation see the
        // first one's label and firstArg.
        val unit = Unit
        val completion = p1 as CoroutineContinuation<Any?>?
        return when (stateIndex) {
            0 -> ConnectorSuspendLambda(
                this.firstArg as AppHolder?,
                this.secondArg as String?,
                completion,
                0
            ).invokeSuspend(
                unit
            )

            1 -> ConnectorSuspendLambda(
                this.firstArg as AnchoredDragState?,
                this.secondArg as AnchorChangeListener?,
                completion,
                1
            ).invokeSuspend(
                unit
            )

            2 -> ConnectorSuspendLambda(
                this.firstArg as AnchoredDragState?,
                this.secondArg as AnchorChangeListener?,
                completion,
                2
            ).invokeSuspend(
                unit
            )

            3 -> ConnectorSuspendLambda(
                this.firstArg as TextActionModeController?,
                this.secondArg as TextActionRequest?,
                completion,
                3
            ).invokeSuspend(unit)

            4 -> ConnectorSuspendLambda(
                this.firstArg as RequestHost?,
                this.secondArg as PendingRequest?,
                completion,
                4
            ).invokeSuspend(
                unit
            )

            5 -> ConnectorSuspendLambda(
                this.firstArg as ListStore?,
                this.secondArg as List<String?>?,
                completion,
                5
            ).invokeSuspend(
                unit
            )

            // Bodies 6 to 8 and the else body carry only secondArg, so the copy's firstArg begins
            // null.
            6 -> ConnectorSuspendLambda(this.secondArg as ConnectionFactory?, completion, 6).invokeSuspend(
                unit
            )

            7 -> ConnectorSuspendLambda(this.secondArg as DatabaseOpener?, completion, 7).invokeSuspend(
                unit
            )

            8 -> ConnectorSuspendLambda(
                this.secondArg as ConnectorApi?,
                completion,
                8
            ).invokeSuspend(
                unit
            )

            9 -> ConnectorSuspendLambda(
                this.secondArg as String?,
                this.firstArg as ConnectorApi?,
                completion
            ).invokeSuspend(
                unit
            )

            else -> ConnectorSuspendLambda(
                this.secondArg as ConnectionPool?,
                completion,
                10
            ).invokeSuspend(
                unit
            )
        }
    }



    /**
     * Continues the selected body from where label says it stopped. `$result` holds the awaited
     * value or failure and is checked with throwIfFailure before it is used. Returning
     * COROUTINE_SUSPENDED hands control back until the continuation resumes this same instance. A
     * label outside a body's known branches is reported as an illegal state.
     */
    override fun invokeSuspend(`$result`: Any?): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (this.stateIndex) {
            0 -> {
                when (this.label) {
                    0 -> {
                        // A failure delivered to a fresh start is rethrown before any work is
                        // done; every body begins this way.
                        ResultChecks.throwIfFailure(`$result`)
                        val cr = (this.firstArg as AppHolder).handler
                        val furtherContent = this.secondArg as String?
                        this.label = 1
                        if (cr.handle(furtherContent, this) === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }

            1 -> {
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        val scrollPosition = this.firstArg as AnchoredDragState
                        val firstVisibleItemIndex = AnchorsReader(scrollPosition, 3)
                        this.label = 1
                        // Suspends for as long as the collection of the AnchorsReader values runs,
                        // each value being handled by an AnchorSuspendBlock built with variant 2.
                        // The body returns Unit only after the collection returns.
                        if (StateCollectors.collectLatestValue(firstVisibleItemIndex, AnchorSuspendBlock(this.secondArg as AnchorChangeListener?, scrollPosition, null, 2), this) === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }

            2 -> {
                val scrollPosition = this.firstArg as AnchoredDragState

                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        val firstVisibleItemIndex = TargetReader(scrollPosition, 2)
                        this.label = 1
                        // Same pattern as body 1, but it collects TargetReader values with variant
                        // 3 of AnchorSuspendBlock, and it does more work once the collection ends.
                        if (SnapshotCollectors.collectValues(firstVisibleItemIndex, AnchorSuspendBlock(this.secondArg as AnchorChangeListener?, scrollPosition, null, 3), this) === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // After the collection ends, the state snaps to the closest anchor only if the
                // offset is already within 0.5 of it. Example: offset 99.7 with the anchor at 100
                // gives 0.3 and settles, while 99.4 gives 0.6 and leaves the state alone. When
                // closestAnchor returns null, nothing changes.
                val scrollableState = scrollPosition.anchors()
                val pageCoordinate = scrollPosition.offsetState
                val nearest = scrollableState.closestAnchor(pageCoordinate.floatValue())
                if (nearest != null) {
                    val offset = scrollPosition.anchors().positionOf(nearest)
                    // The && short-circuits, so confirmValueChange is consulted only when the
                    // offset is close enough, and it can still refuse the change.
                    if (abs(pageCoordinate.floatValue() - offset) < 0.5f && scrollPosition.confirmValueChange.invoke(nearest) as Boolean) {
                        scrollPosition.currentValue.setValue(nearest)
                        scrollPosition.settleTo(nearest)
                    }
                }
                return Unit
            }

            3 -> {
                val helper = this.firstArg as TextActionModeController
                val status = helper.status
                val view = helper.view
                // failure keeps any error raised while awaiting the session, so the cleanup below
                // still runs before the error is rethrown.
                var failure: Throwable? = null

                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        val session = ActionModeSession()
                        val request = this.secondArg as TextActionRequest?
                        var callback = TextActionCallback(
                            session,
                            MenuItemHandler(helper, request, 0),
                            MenuItemHandler(helper, request, 1),
                            view
                        )
                        // An optional transform may replace the callback; a null result keeps the
                        // one built above.
                        val transform = helper.callbackTransform
                        if (transform != null) {
                            val transformed = transform.invoke(callback) as TextActionCallback?
                            if (transformed != null) {
                                callback = transformed
                            }
                        }
                        // When the view has no handler, the comparison is made against null, so
                        // the posting path is taken.
                        if (Looper.myLooper() != view.getHandler()
                                ?.getLooper()
                        ) {
                            // Not on the view's thread: start the action mode from there instead
                            val starter = StartActionModeRunnable(helper, callback, session, 0)
                            helper.pendingStart = starter
                            view.post(starter)
                        } else {
                            // 1 requests a floating action mode
                            val mode = view.startActionMode(FloatingCallbackWrapper(callback), 1)
                            // If the view refuses to start a mode, the body returns at once. It
                            // does not wait, and it skips the reset and finish steps below.
                            if (mode == null) {
                                return Unit
                            }
                            helper.actionMode = mode
                        }
                        try {
                            this.label = 1
                            // Suspends until the session's finished signal completes. label 1
                            // sends the resume to the branch that only checks for failure.
                            if (session.finished.await(this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    1 -> {
                        try {
                            ResultChecks.throwIfFailure(`$result`)
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // Cleanup runs after both normal completion and failure: reset the status, finish
                // the mode on the view's thread, drop any pending start, clear actionMode, then
                // rethrow.
                status.reset()

                if (Looper.myLooper() != view.getHandler()
                        ?.getLooper()
                ) {
                    // The finish runnable is created once and cached in pendingFinish, so later
                    // cleanups post the same instance.
                    val runnable = helper.pendingFinish ?: IndexedRunnable(helper, 3).also {
                        helper.pendingFinish = it
                    }
                    view.post(runnable)
                } else {
                    val menu = helper.actionMode
                    menu?.finish()
                }

                // removeCallbacks matches by instance, which is why the start runnable is kept
                // in pendingStart.
                helper.pendingStart?.let { view.removeCallbacks(it) }
                // Cleared after finishing, so a later request cannot reuse a mode that has ended.
                helper.actionMode = null

                if (failure != null) {
                    throw failure
                }
                return Unit
            }

            4 -> {
                // Publishes the pending request as the host's active one while its job runs, and
                // clears it afterwards even if joining throws. A null request is still published;
                // the !! then throws inside the try, so the value is cleared and the exception
                // rethrown.
                val _state = this.secondArg as PendingRequest?
                val mutableState = (this.firstArg as RequestHost).activeRequest
                var failure: Throwable? = null

                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        try {
                            mutableState.setValue(_state)
                            this.label = 1
                            if (_state!!.job.join(this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    1 -> {
                        try {
                            ResultChecks.throwIfFailure(`$result`)
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                mutableState.setValue(null)
                if (failure != null) {
                    throw failure
                }
                return Unit
            }

            5 -> {
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        this.label = 1
                        // Delegates to ListStore.store with this as the continuation, and finishes
                        // with Unit whatever value the store produced.
                        if (ListStore.store(
                                this.firstArg as ListStore?,
                                this.secondArg as List<String?>?,
                                this
                            ) === coroutine_suspended
                        ) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }

            6 -> {
                var obj: Any?
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        this.label = 1
                        obj = (this.secondArg as ConnectionFactory).open(this)
                        if (obj == coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        obj = `$result`
                    }

                    2 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        // Resuming at label 2 returns the connection saved in firstArg and does
                        // not open another.
                        return this.firstArg
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val connection = obj as SQLiteConnection
                this.firstArg = obj
                this.label = 2
                SqlStatements.execute(connection, "PRAGMA query_only = 1")
                return obj
            }

            7 -> {
                // Opens the database and returns ValuePair(outcome, true). If opening throws, the
                // error becomes an OpenFailure that carries the version read from the opener's
                // versionSource, so the caller gets a result value and no exception.
                val opener = this.secondArg as DatabaseOpener?
                var outcome: OpenOutcome? = null
                var failure: Throwable? = null
                var version: Any? = null

                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        try {
                            this.label = 1
                            val opened = DatabaseOpener.open(opener, true, this)
                            if (opened === coroutine_suspended) {
                                return coroutine_suspended
                            }
                            outcome = opened as OpenOutcome?
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    1 -> {
                        try {
                            ResultChecks.throwIfFailure(`$result`)
                            outcome = `$result` as OpenOutcome?
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }

                    2 -> {
                        // Resuming after the version read restores the open failure parked in
                        // firstArg. If the read itself failed, throwIfFailure rethrows that error
                        // instead, and the open failure is lost.
                        failure = this.firstArg as Throwable
                        ResultChecks.throwIfFailure(`$result`)
                        version = `$result`
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                if (failure != null) {
                    // label 2 means the version has already arrived through `$result`, so it is
                    // not read a second time.
                    if (this.label != 2) {
                        // Opening failed: read the version to report together with the failure
                        val source = opener!!.versionSource()
                        this.firstArg = failure
                        this.label = 2
                        version = source.readVersion()
                        if (version === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }
                    // Example: an open that throws, followed by a version read of 3, yields
                    // ValuePair(OpenFailure(error, 3), true). The version must be a Number, or the
                    // cast throws.
                    outcome = OpenFailure(failure, (version as Number).toInt())
                }
                return ValuePair(outcome, true)
            }

            8 -> {
                // Requests the policy layers for the current account key, then builds the result
                // from the response's effective record plus its layers.
                var api = this.secondArg as ConnectorApi?
                val response: Any?
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        val endpoint = ConnectorEndpoints.policyLayers
                        val request = PolicyRequest(ClientSession.instance.accountKey.value as String)
                        // The API is parked in firstArg so the resumed branch can restore it after
                        // the request suspends.
                        this.firstArg = api
                        this.label = 1
                        response = ApiCalls.send(endpoint, request, this)
                        if (response === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        api = this.firstArg as ConnectorApi?
                        ResultChecks.throwIfFailure(`$result`)
                        response = `$result`
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                val root = ConnectorApi.responseObject(api, response)
                // A missing layers entry gives an empty list, so the result then has no member
                // policy and no other layers.
                val layersValue = root.get("layers") as JsonValue?
                val layersList = if (layersValue != null) {
                    JsonValues.toList(layersValue)
                } else {
                    JsonValueList(EmptyValues.LIST)
                }
                val layers = ArrayList<JsonRecord>(CollectionSizes.sizeOrDefault(layersList, 10))
                for (item in layersList.values) {
                    layers.add(JsonValues.toRecord(item))
                }

                // Only the first layer whose kind is member becomes memberPolicy; with none, it
                // stays null.
                var memberLayer: JsonRecord? = null
                for (layer in layers) {
                    if (ConnectorApi.stringField(layer, "kind") == "member") {
                        memberLayer = layer
                        break
                    }
                }

                // The effective entry must be present, because the !! throws when it is missing.
                // Its revision field is passed along to parsePolicy.
                val effectiveRecord = JsonValues.toRecord(root.get("effective")!! as JsonValue)
                val basePolicy = ConnectorApi.parsePolicy(effectiveRecord, ConnectorApi.stringField(effectiveRecord, "revision"))
                var memberPolicy: ConnectorPolicy? = null
                if (memberLayer != null) {
                    // A member layer must have a body, or the !! throws.
                    val body = memberLayer.get("body")!!
                    memberPolicy = ConnectorApi.parsePolicy(
                        JsonValues.toRecord(body as JsonValue),
                        ConnectorApi.stringField(memberLayer, "revision")
                    )
                }

                // Every layer not of kind member becomes an entry of otherPolicies, in response
                // order. A second member layer ends up in neither place. Example: layers [org,
                // member, team] give memberPolicy from member and otherPolicies [org, team].
                val otherLayers = ArrayList<JsonRecord>()
                for (layer in layers) {
                    if (ConnectorApi.stringField(layer, "kind") != "member") {
                        otherLayers.add(layer)
                    }
                }
                val otherPolicies = ArrayList<ConnectorPolicy>(CollectionSizes.sizeOrDefault(otherLayers, 10))
                for (layer in otherLayers) {
                    val body = layer.get("body")!!
                    otherPolicies.add(
                        ConnectorApi.parsePolicy(
                            JsonValues.toRecord(body as JsonValue),
                            ConnectorApi.stringField(layer, "revision")
                        )
                    )
                }

                // Keeps the effective policy's first seven fields and replaces the member and layer policies
                return basePolicy.copy(
                    basePolicy.component1(),
                    basePolicy.component2(),
                    basePolicy.component3(),
                    basePolicy.component4(),
                    basePolicy.component5(),
                    basePolicy.component6(),
                    basePolicy.component7(),
                    memberPolicy,
                    otherPolicies
                )
            }

            9 -> {
                val slug = this.secondArg as String?
                val api = this.firstArg as ConnectorApi?
                val response: Any?
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        // An invalid slug fails with Failed requirement. before any request is
                        // sent.
                        if (!ConnectorSlug.isValid(slug)) {
                            Failures.illegalArgument("Failed requirement.")
                            return null
                        }
                        val endpoint = ConnectorEndpoints.toolList
                        // The request carries the slug and the current account key, and null for
                        // its third field.
                        val request = ToolListRequest(slug, ClientSession.instance.accountKey.value as String, null)
                        this.label = 1
                        response = ApiCalls.send(endpoint, request, this)
                        if (response === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        response = `$result`
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // The response object must contain tools, or the !! throws. Each entry becomes one
                // ConnectorTool, in order.
                val toolsValue = ConnectorApi.responseObject(api, response as JsonValue?).get("tools")!!
                val toolsList = JsonValues.toList(toolsValue as JsonValue)
                val tools = ArrayList<ConnectorTool>(CollectionSizes.sizeOrDefault(toolsList, 10))
                for (item in toolsList.values) {
                    val record = JsonValues.toRecord(item)
                    // deprecated is true only when the field's text is exactly true. An absent
                    // field or any other text gives false.
                    val deprecated = record.get("deprecated") as JsonValue?
                    tools.add(
                        ConnectorTool(
                            ConnectorApi.stringField(record, "slug"),
                            ConnectorApi.stringField(record, "name"),
                            ConnectorApi.stringField(record, "description"),
                            ConnectorApi.stringField(record, "facet"),
                            (if (deprecated != null) JsonValues.textOrNull(JsonValues.toPrimitive(deprecated)) else null) == "true",
                            ConnectorApi.stringListField(record, "hints")
                        )
                    )
                }
                return tools
            }

            else -> {
                val pool: ConnectionPool
                val opened: Any?
                when (this.label) {
                    0 -> {
                        ResultChecks.throwIfFailure(`$result`)
                        // Opens the pool's connection at most once. If one already exists, the
                        // body returns at once; otherwise the pool is parked in firstArg across
                        // the factory call.
                        pool = this.secondArg as ConnectionPool
                        if (pool.connection != null) {
                            return Unit
                        }
                        val factory = pool.connectionFactory
                        this.firstArg = pool
                        this.label = 1
                        opened = factory.open(this)
                        if (opened === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }

                    1 -> {
                        pool = this.firstArg as ConnectionPool
                        ResultChecks.throwIfFailure(`$result`)
                        opened = `$result`
                    }

                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                // The new connection is stored before closed is checked, so it is the one closed
                // below. A pool closed while the open was in progress has its fresh connection
                // closed, and the call ends with SQLite error code 21.
                pool.connection = opened as SQLiteConnection?
                if ((this.secondArg as ConnectionPool).closed) {
                    // The pool was closed while the connection was being opened
                    val connection = (this.secondArg as ConnectionPool).connection
                        ?: RuntimeChecks.throwUninitialized("connection")
                    connection.close()
                    // The throw leaves the closed connection stored in pool.connection, so a later
                    // run of this body sees it as present and returns without opening.
                    SqliteErrors.throwError(21, "Connection pool is closed")
                }
                return Unit
            }
        }
    }
}
