/*
 * Runs a set of unrelated suspendable jobs in one resumable class, with variant choosing the job:
 * an event loop over a channel, adding bots to a group chat, slash commands, store migrations,
 * attachment download and upload, Kanban task moves, saving downloads, exporting to a document,
 * building a share intent, loading profile models, guarded mutations, network image fetches and
 * work tied to a lifecycle stage. create copies the captured slots into a fresh instance and puts
 * the incoming argument into a slot chosen by variant; invoke then starts that copy through
 * invokeSuspend. invokeSuspend runs each job inline or hands it to a private method. Each body is
 * a state machine: label records where it suspended, any locals needed later are first written
 * into the six slots, and a resume enters the same body again at that label. Several jobs publish
 * their results through compare-and-set loops on a view model's state flow.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import com.m57.hermescontrol.data.model.ActiveProfileResponse
import com.m57.hermescontrol.data.model.AuxiliaryModelsResponse
import com.m57.hermescontrol.data.model.BotRosterMeta
import com.m57.hermescontrol.data.model.BulkTasksBody
import com.m57.hermescontrol.data.model.BulkTasksResponse
import com.m57.hermescontrol.data.model.GroupChatRoomMeta
import com.m57.hermescontrol.data.model.GroupChatSyncSnapshot
import com.m57.hermescontrol.data.model.KanbanAttachment
import com.m57.hermescontrol.data.model.KanbanBoard
import com.m57.hermescontrol.data.model.KanbanColumn
import com.m57.hermescontrol.data.model.KanbanTask
import com.m57.hermescontrol.data.model.ProfileInfo
import com.m57.hermescontrol.data.model.ProfilesResponse
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.data.model.UpdateTaskResponse
import com.m57.hermescontrol.data.ws.toAny
import com.m57.hermescontrol.data.ws.toJsonElement
import online.turkservis.aiturk.mobil.R
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

/**
 * Shared coroutine body for several jobs. [variant] selects the job; the six slots
 * hold the captured values and the locals kept across suspension points.
 */
class ActionCoroutine : SuspendBlock, BinaryFunction {

    /**
     * Resume point of the state machine. Each body sets it just before a call that may suspend and
     * reads it on entry. 0 means a fresh start; any value the body does not handle ends in
     * Failures.illegalState.
     */
    @JvmField
    var label: Int = 0

    /**
     * Chooses which job invokeSuspend, create and invoke run. It is fixed at construction and
     * copied unchanged by create, except in the fallback branch, which always yields 14.
     */
    @JvmField
    val variant: Int

    /**
     * General slot. Depending on variant, it holds a captured input or a local saved across a
     * suspension, such as a resolver, an iterator, a cursor or a lock.
     */
    @JvmField
    var first: Any? = null

    /**
     * General slot. create fills it with the invoke argument for variants 0, 9, 11 and 13, and
     * bodies reuse it for locals saved across suspensions.
     */
    @JvmField
    var second: Any? = null

    /**
     * General slot for captured inputs. Some bodies also overwrite it with locals before
     * suspending, for example the pending models call in loadProfileModels.
     */
    @JvmField
    var third: Any? = null

    /**
     * General slot. create fills it with the invoke argument for variants 3 and 12; other variants
     * use it for captured inputs or saved locals.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * General slot for captured inputs and saved locals.
     */
    @JvmField
    var fifth: Any? = null

    /**
     * Read-only slot set only by constructors. Bodies can read it but never reuse it for locals,
     * so a value placed here survives every suspension unchanged.
     */
    @JvmField
    val sixth: Any?

    constructor(
        context: Context?,
        url: String?,
        mimeType: String?,
        fileName: String?,
        failureMessage: String?,
        signal: MutableSignal?,
        completion: Resumable?
    ) : super(2, completion) {
        // Variant 8 is the download-saving job that saveDownload runs.
        variant = 8
        first = context
        second = url
        third = mimeType
        fourth = fileName
        // failureMessage goes into sixth and signal into fifth, the reverse of the parameter
        // order. The variant 8 branch of create reads them back in the same swapped order, so both
        // stay in place.
        sixth = failureMessage
        fifth = signal
    }

    constructor(viewModel: ProfileSettingsViewModel?, completion: Resumable?) : super(2, completion) {
        // Variant 11 keeps only the view model, in the read-only slot. create later puts the scope
        // into second.
        variant = 11
        sixth = viewModel
    }

    constructor(
        chat: ChatSession?,
        sessionId: String?,
        commandLine: String?,
        commandName: String?,
        commandArgs: String?,
        completion: Resumable?
    ) : super(2, completion) {
        // Variant 2 is the slash command job. first stays free so it can hold the first error
        // across the dispatch call.
        variant = 2
        second = chat
        third = sessionId
        fourth = commandLine
        fifth = commandName
        sixth = commandArgs
    }

    /**
     * Used where only two captured values are needed, for variants 3 and 12. They land in fifth
     * and sixth, which leaves the lower slots free for the invoke argument and for saved locals.
     */
    constructor(fifth: Any?, sixth: Any?, completion: Resumable?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * Used for variants whose captures fit in third to sixth, such as 0, 1, 9, 13 and 14. first
     * and second stay free for the invoke argument and for locals saved across suspensions.
     */
    constructor(
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        completion: Resumable?,
        variant: Int
    ) : super(2, completion) {
        this.variant = variant
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * Used when all six slots carry captured inputs, for variants 4 to 7 and 10.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        completion: Resumable?,
        variant: Int
    ) : super(2, completion) {
        this.variant = variant
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    // Uploads the picked files to the chosen location and removes the document again on failure.
    private fun exportToUri(result: Any?): Any? {
        // The context is read from third, while create puts the Context for variant 9 into third
        // and the scope into second.
        val context = third as Context
        val uri = sixth as Uri
        val scope = second as TaskScope?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val resolver: ContentResolver
        var failure: Throwable? = null
        // Label 1 means the IO call suspended and has now resumed. The resolver comes back from
        // first, and any failure of that call is caught so the cleanup below still runs.
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            resolver = first as ContentResolver
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            // This check runs outside the try, so a failure on a fresh start propagates without
            // touching the document.
            ResultChecks.throwOnFailure(result)
            resolver = context.contentResolver
            try {
                val target = third as Context?
                val address = fourth as String?
                val displayName = fifth as String?
                val writer = StreamWriterLambda(resolver, uri, null)
                // The scope and resolver are stored before the call because, if it suspends, the
                // resumed call can recover the resolver only from first.
                second = scope
                first = resolver
                label = 1
                // The export runs on the IO dispatcher. Its return value is only compared against
                // the suspension marker and is otherwise ignored; success is judged only by the
                // absence of an exception.
                val written = Coroutines.withContext(
                    IoDispatcher.INSTANCE,
                    ExportLambda(address, displayName, writer, target, null, 0),
                    this
                )
                if (written === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                failure = e
            }
        }
        // On success the result is the localized "saved" text, not anything produced by the write.
        if (failure == null) {
            return context.getString(R.string.media_player_saved)
        }
        // Remove the partly written document.
        val deleteFailed = try {
            DocumentsContract.deleteDocument(resolver, uri)
            false
        } catch (e: Throwable) {
            true
        }
        // The resolver's generic delete is tried only when the documents-contract delete threw.
        // Any failure of the fallback is ignored.
        if (deleteFailed) {
            try {
                resolver.delete(uri, null, null)
            } catch (e: Throwable) {
            }
        }
        // The original failure is always rethrown after cleanup, so the caller sees why the export
        // failed and not a cleanup error.
        throw failure
    }

    /**
     * Builds an Intent on the IO dispatcher and returns it, or null on any ordinary exception.
     * Cancellation is always rethrown so that cancelling the caller still stops the job.
     */
    private fun buildShareIntent(result: Any?): Any? {
        var value = result
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // A failure delivered on resume is turned into null here as well, matching the
            // first-run path.
            try {
                ResultChecks.throwOnFailure(value)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return null
            }
        } else {
            ResultChecks.throwOnFailure(value)
            try {
                // All six captured slots feed the builder lambda and the export lambda. No slot is
                // overwritten before suspending, because nothing is needed after the resume except
                // the result.
                val context = first as Context?
                val address = second as String?
                val displayName = third as String?
                val builder = IntentBuildLambda(
                    fourth as String?,
                    address,
                    context,
                    fifth as BinaryFunction?,
                    sixth as BinaryFunction?,
                    null
                )
                label = 1
                value = Coroutines.withContext(
                    IoDispatcher.INSTANCE,
                    ExportLambda(address, displayName, builder, context, null, 0),
                    this
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return null
            }
            if (value === suspended) {
                return suspended
            }
        }
        // A result that is not an Intent fails the cast and is turned into null like any other
        // exception.
        try {
            return value as Intent?
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
    }

    // Loads the active profile, the profile list and the auxiliary models in parallel.
    private fun loadProfileModels(result: Any?): Any? {
        // second holds the scope that create put there. It is cleared before each await because it
        // is not needed again.
        val scope = second as TaskScope?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        var activeResult: ApiResult? = null
        var profilesResult: ApiResult? = null
        var profilesCall: Awaitable? = null
        var modelsCall: Awaitable? = null
        var awaited: Any? = result
        var step = label
        // Label 0 starts all three requests. Labels 1 to 3 mean the active, profiles or models
        // await has resumed. Each resumed branch restores the calls and results saved in first,
        // third, fourth and fifth.
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                val context = IoDispatcher.INSTANCE
                // All three async requests are launched before the first await, so they run at the
                // same time on the IO dispatcher. The awaits below only gather their results in a
                // fixed order.
                val activeCall = Coroutines.async(scope, context, ProfileRequestLambda(2, null, 19), 2)
                profilesCall = Coroutines.async(scope, context, ProfileRequestLambda(2, null, 21), 2)
                modelsCall = Coroutines.async(scope, context, ProfileRequestLambda(2, null, 20), 2)
                // The pending profiles and models calls are parked in first and third. A resume at
                // label 1 can then still await them.
                second = null
                first = profilesCall
                third = modelsCall
                label = 1
                awaited = activeCall.awaitValue(this)
                if (awaited === suspended) {
                    return suspended
                }
                // step lets a fresh start fall through into the later stages without leaving the
                // method, while a resume jumps straight to the stage matching its label.
                step = 1
            }
            1 -> {
                modelsCall = third as Awaitable?
                profilesCall = first as AwaitableValue?
                ResultChecks.throwOnFailure(result)
            }
            2 -> {
                activeResult = fourth as ApiResult?
                modelsCall = third as Awaitable?
                ResultChecks.throwOnFailure(result)
            }
            3 -> {
                profilesResult = fifth as ApiResult?
                activeResult = fourth as ApiResult?
                ResultChecks.throwOnFailure(result)
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Second stage: take the active-profile result, save it in fourth, and await the profiles
        // list.
        if (step == 1) {
            activeResult = awaited as ApiResult?
            second = null
            first = null
            third = modelsCall
            fourth = activeResult
            label = 2
            awaited = profilesCall!!.await(this)
            if (awaited === suspended) {
                return suspended
            }
            step = 2
        }
        // Third stage: save the profiles result in fifth and await the auxiliary models. Both
        // earlier results are kept in slots in case this await suspends.
        if (step == 2) {
            profilesResult = awaited as ApiResult?
            second = null
            first = null
            third = null
            fourth = activeResult
            fifth = profilesResult
            label = 3
            awaited = modelsCall!!.await(this)
            if (awaited === suspended) {
                return suspended
            }
        }
        // A failed or missing active-profile result leaves active null, and then no profile lookup
        // happens.
        val modelsResult = awaited as ApiResult?
        val active: String? = if (activeResult is ApiSuccess) {
            (activeResult.data as ActiveProfileResponse).active
        } else {
            null
        }
        var info: ProfileInfo? = null
        var match: Any? = null
        // The active name is matched against the profile list by exact name. When there is no
        // match, or either request failed, match stays null and the current activeProfile in state
        // is kept.
        if (profilesResult is ApiSuccess && active != null) {
            for (profile in (profilesResult.data as ProfilesResponse).profiles) {
                if (profile.name == active) {
                    match = profile
                    break
                }
            }
            info = match as ProfileInfo?
            match = info
        }
        // If the models request failed, the main provider and model become empty strings and the
        // task list becomes empty, so the state update never gets nulls from this source.
        val hasModels = modelsResult is ApiSuccess
        val mainModel = if (hasModels) {
            val models = (modelsResult as ApiSuccess).data as AuxiliaryModelsResponse
            ValuePair(models.main.provider, models.main.model)
        } else {
            ValuePair("", "")
        }
        val auxiliaryTasks = if (hasModels) {
            ((modelsResult as ApiSuccess).data as AuxiliaryModelsResponse).tasks
        } else {
            EmptyListValue.INSTANCE
        }
        val state = (sixth as ProfileSettingsViewModel).state
        // The compare-and-set loop re-reads the state and retries if another writer changed it in
        // between, so that update is not overwritten.
        while (true) {
            val current = state.value
            val settings = current as ProfileSettingsState
            if (state.compareAndSet(
                    current,
                    ProfileSettingsState.copyWith(
                        settings, false, false, null, null,
                        if (match == null) settings.activeProfile else info,
                        null, null, null, mainModel.first as String?, mainModel.second as String?, auxiliaryTasks,
                        null, false, false, false, false, null, false, null, null, 915695
                    )
                )
            ) {
                break
            }
        }
        return UnitValue.INSTANCE
    }

    // Runs the block while holding the guard's lock, cancelling any mutation already running.
    private fun runMutation(result: Any?): Any? {
        // The guard comes from fifth and the block to run from sixth. create puts the caller's
        // scope into fourth, and the job is read from that scope.
        var guard = fifth as MutationGuard
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val mutation: Mutation
        val lock: LockHandle
        var block: UnaryFunction? = null
        var value: Any? = result
        var failure: Throwable? = null
        var runBlock = true
        if (label == 0) {
            ResultChecks.throwOnFailure(result)
            // The Mutation wraps the caller's job so a later mutation can cancel this one through
            // previous.job.
            val job = (fourth as TaskScope).scopeContext().get(JobKey.KEY)!! as TaskJob
            mutation = Mutation(job)
            val current = guard.current
            // Installs this mutation as the guard's current one. If another thread swaps current
            // between the read and the compare-and-set, the inner loop ends and the outer loop
            // reads the new value and tries again.
            acquire@ while (true) {
                val previous = current.get() as Mutation?
                if (previous != null) {
                    val priority = MutationPriority.Default
                    if (priority.compareTo(priority) < 0) {
                        throw CancellationException("Current mutation had a higher priority")
                    }
                }
                do {
                    if (current.compareAndSet(previous, mutation)) {
                        if (previous != null) {
                            // The mutation it replaces is cancelled with
                            // MutationInterruptedException, so at most one mutation keeps running
                            // per guard.
                            previous.job.cancel(MutationInterruptedException("Mutation interrupted"))
                        }
                        break@acquire
                    }
                } while (current.get() === previous)
            }
            // After taking the current slot, the coroutine also waits for the guard's mutex. A
            // cancelled previous mutation may still hold the lock until it unwinds.
            val mutex = guard.mutex
            lock = mutex
            block = sixth as UnaryFunction
            // The mutation, lock, block and guard are saved before locking. A resume at label 1
            // restores all four to run the block.
            fourth = mutation
            first = lock
            second = block
            third = guard
            label = 1
            if (mutex.lock(this) === suspended) {
                return suspended
            }
        } else if (label == 1) {
            guard = third as MutationGuard
            block = second as UnaryFunction
            lock = first as LockHandle
            mutation = fourth as Mutation
            ResultChecks.throwOnFailure(result)
        } else if (label == 2) {
            guard = second as MutationGuard
            lock = first as LockHandle
            mutation = fourth as Mutation
            runBlock = false
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        if (runBlock) {
            try {
                fourth = mutation
                first = lock
                second = guard
                third = null
                label = 2
                // The block is invoked with this object as its continuation, so when it suspends,
                // control comes back here with label 2.
                value = block!!.invoke(this)
            } catch (e: Throwable) {
                failure = e
            }
            if (failure == null && value === suspended) {
                return suspended
            }
        }
        // On failure the guard's current slot is cleared only if it still holds this mutation. The
        // catch then unlocks the mutex and rethrows the original failure.
        if (failure != null) {
            try {
                val current = guard.current
                // The empty loop retries the compare-and-set only while current still equals this
                // mutation. A newer mutation that has replaced it is left alone.
                while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
                }
                throw failure
            } catch (e: Throwable) {
                lock.unlock(null)
                throw e
            }
        }
        // The success path does the same conditional clearing, and it unlocks the mutex even when
        // the clearing itself throws.
        try {
            val current = guard.current
            while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
            }
        } catch (e: Throwable) {
            lock.unlock(null)
            throw e
        }
        lock.unlock(null)
        return value
    }

    /**
     * Writes the network response through the loader's cache, then returns a FetchedSource that
     * always has origin NETWORK. It comes from the cache snapshot when one exists, and otherwise
     * from the response body read into memory.
     */
    private fun fetchFromNetwork(result: Any?): Any? {
        val responseHolder = fifth as ObjectHolder
        val snapshotHolder = third as ObjectHolder
        val loader = fourth as NetworkImageLoader
        val response = second as NetResponse
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val origin = DataOrigin.NETWORK
        var contentType: String? = null
        var value = result
        // Label 2 means the body read has resumed and only the buffer handling below is left.
        // Labels 0 and 1 cover the cache write and the snapshot check.
        if (label != 2) {
            val holder: ObjectHolder
            if (label != 0) {
                if (label != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                holder = first as ObjectHolder
                ResultChecks.throwOnFailure(value)
            } else {
                ResultChecks.throwOnFailure(value)
                // The current snapshot and cached response come from the shared holders. They are
                // passed to writeToCache together with the fresh response from second.
                val snapshot = snapshotHolder.value as CacheSnapshot?
                val cachedResponse = responseHolder.value as NetResponse?
                second = response
                first = snapshotHolder
                label = 1
                // The returned value replaces the snapshot holder's content at the line below,
                // whether it came back directly or after a resume at label 1.
                value = NetworkImageLoader.writeToCache(loader, snapshot, cachedResponse, response, this)
                if (value === suspended) {
                    return suspended
                }
                holder = snapshotHolder
            }
            holder.value = value
            // The response is checked only after the cache write, so the write happens even for
            // responses that verify then rejects.
            NetworkImageLoader.verify(response)
            val snapshot = snapshotHolder.value
            // With a snapshot, the response holder is refilled from it and the image source is
            // read from it. The MIME type is resolved from the loader URL plus the cached
            // response's Content-Type when there is one.
            if (snapshot != null) {
                responseHolder.value = loader.responseFromSnapshot(snapshot as CacheSnapshot)
                val source = loader.sourceFromSnapshot(snapshotHolder.value as CacheSnapshot)
                val url = loader.url
                val cachedResponse = responseHolder.value as NetResponse?
                if (cachedResponse != null) {
                    val headers = cachedResponse.headers
                    if (headers != null) {
                        contentType = headers.contentType()
                    }
                }
                val mimeType = NetworkImageLoader.mimeTypeFor(url, contentType)
                return FetchedSource(source, mimeType, origin)
            }
            // Without a snapshot, the body must be read directly. A response with no body ends in
            // Failures.illegalState.
            val body = response.body
            if (body == null) {
                Failures.illegalState("body == null")
                return null
            }
            second = response
            first = null
            label = 2
            value = BodyReader.readFully(body, this)
            if (value === suspended) {
                return suspended
            }
        } else {
            ResultChecks.throwOnFailure(value)
        }
        val buffer = value as ByteStore
        // An empty body yields null instead of a source. For example, a zero-length buffer returns
        // null, while any positive size is wrapped with the MIME type taken from the live
        // response's headers.
        if (buffer.size > 0L) {
            val source = ImageSources.fromBuffer(buffer, loader.fileSystem())
            val mimeType = NetworkImageLoader.mimeTypeFor(loader.url, response.headers.contentType())
            return FetchedSource(source, mimeType, origin)
        }
        return null
    }

    /**
     * Sends a bulk status change for several tasks. The result is published as a message in the
     * Kanban state, and onFinished receives the ids that were not moved.
     */
    private fun moveTasksInBulk(result: Any?): Any? {
        val taskIds = second as List<String>
        val onFinished = sixth as UnaryFunction
        val viewModel = first as KanbanViewModel
        val state = viewModel.state
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val response: Any?
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultChecks.throwOnFailure(result)
            response = result
        } else {
            ResultChecks.throwOnFailure(result)
            // The first boolean of KanbanUiState.copyWith is set to true here and back to false in
            // both outcome branches, so it brackets the request.
            while (true) {
                val current = state.value
                if (state.compareAndSet(
                        current,
                        KanbanUiState.copyWith(
                            current as KanbanUiState, true, false, null, null, null, null, null, null, null, null,
                            null, null, false, false, false, null, null, null, null, null, null, false, 4194302
                        )
                    )
                ) {
                    break
                }
            }
            // The same note is sent as both the result and the comment of the bulk body.
            val note = fourth as String?
            val body = BulkTasksBody(taskIds, third as String?, result = note, comment = note)
            val repository = viewModel.repository
            val boardId = (fifth as KanbanBoard).id
            // The repository call runs on the repository's own dispatcher. A resume at label 1
            // simply treats the delivered value as the response.
            label = 1
            response = Coroutines.withContext(
                repository.dispatcher as DispatchContext,
                RepositoryCallLambda(repository, boardId, body, null, 1),
                this
            )
            if (response === suspended) {
                return suspended
            }
        }
        val outcome = response as ApiResult?
        if (outcome != null) {
            if (outcome is ApiSuccess) {
                val results = (outcome.data as BulkTasksResponse).results
                // Ids are split by each result's ok flag. Duplicates collapse because both lists
                // are turned into sets.
                val movedIds = CollectionOps.toSet(results.filter { it.ok }.map { it.id })
                val failedIds = CollectionOps.toSet(results.filter { !it.ok }.map { it.id })
                val firstFailure = results.firstOrNull { !it.ok }
                val error = firstFailure?.error
                // The message is chosen by counts. With 3 ok and 0 failed, the first branch is
                // used. With 0 ok and 2 failed, it is "Failed to move tasks: " plus the first
                // failing result's error, or "unknown error". With 2 ok and 1 failed, it is the
                // combined counts plus that error, or nothing if it is null.
                val message = if (failedIds.isEmpty()) {
                    TextBuilders.withCount(movedIds.size, "Moved ", " tasks to ", third as String?)
                } else if (movedIds.isEmpty()) {
                    "Failed to move tasks: " + (error ?: "unknown error")
                } else {
                    CountTexts.builderOf(movedIds.size, failedIds.size, "Moved ", " tasks, ", " failed: ")
                        .append(error ?: "")
                        .toString()
                }
                while (true) {
                    val current = state.value
                    val updated = KanbanUiState.copyWith(
                        current as KanbanUiState, false, false, null, null, null, null, null, null, null, null,
                        null, null, false, false, false, null, null, message, null, null, null, false, 4063230
                    )
                    if (state.compareAndSet(current, updated)) {
                        break
                    }
                }
                // The board is refreshed only after a successful response, and the callback then
                // gets only the failed ids.
                KanbanViewModel.refreshBoard(viewModel)
                onFinished.invoke(failedIds)
                return UnitValue.INSTANCE
            }
            // When the whole request fails, every requested id is reported back as failed and the
            // board is not refreshed.
            if (outcome is ApiFailure) {
                while (true) {
                    val current = state.value
                    if (state.compareAndSet(
                            current,
                            KanbanUiState.copyWith(
                                current as KanbanUiState, false, false, null, null, null, null, null, null, null,
                                null, null, null, false, false, false, null, null,
                                TextJoin.concat("Bulk move failed: ", outcome.error.message), null, null, null,
                                false, 4063230
                            )
                        )
                    ) {
                        break
                    }
                }
                onFinished.invoke(CollectionOps.toSet(taskIds))
                return UnitValue.INSTANCE
            }
        }
        // Reached only when the response is null or neither ApiSuccess nor ApiFailure.
        WhenErrors.noBranch()
        return null
    }

    // Moves one task to another column; on failure the task goes back to its previous status.
    private fun moveTask(result: Any?): Any? {
        // Slots: first holds the move request, second the optional text, third the view model,
        // fourth the task, fifth the board, and sixth the status to restore on failure.
        val task = fourth as KanbanTask
        val request = first as TaskMoveRequest
        val viewModel = third as KanbanViewModel
        val state = viewModel.state
        val text = second as String?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val response: Any?
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultChecks.throwOnFailure(result)
            response = result
        } else {
            ResultChecks.throwOnFailure(result)
            val status = request.status
            val attach = request.attachText
            // The text is attached as both comment and result only when the request asks for it
            // and the text is non-null and not blank. Otherwise both fields are null.
            val comment = if (attach && text != null && !StringOps.isBlank(text)) text else null
            val resultText = if (attach && text != null && !StringOps.isBlank(text)) text else null
            val body = UpdateTaskBody(status, result = resultText, comment = comment)
            val repository = viewModel.repository
            val taskId = task.id
            val boardId = (fifth as KanbanBoard).id
            label = 1
            response = Coroutines.withContext(
                repository.dispatcher as DispatchContext,
                TaskUpdateLambda(repository, boardId, taskId, body, null, 0),
                this
            )
            if (response === suspended) {
                return suspended
            }
        }
        // Like the bulk move, the outcome is either ApiSuccess or ApiFailure, and anything else
        // ends at WhenErrors.noBranch.
        val outcome = response as ApiResult?
        if (outcome != null) {
            if (outcome is ApiSuccess) {
                val updatedTask = (outcome.data as UpdateTaskResponse).task
                while (true) {
                    val current = state.value
                    val ui = current as KanbanUiState
                    // The server's returned task is preferred. If it is missing, the local task
                    // keeps its fields and only takes the requested status.
                    val status = updatedTask?.status ?: request.status
                    val tasks = (ui.tasks as Iterable<*>).map { item ->
                        val existing = item as KanbanTask
                        if (existing.id == task.id) {
                            if (updatedTask == null) existing.copy(status = status) else updatedTask
                        } else {
                            existing
                        }
                    }
                    val columns = (ui.columns as Iterable<*>).map { item ->
                        val column = item as KanbanColumn
                        var kept: List<KanbanTask> = column.tasks.filter { it.id != task.id }
                        if (TextCompare.sameText(column.name, status)) {
                            val moved = tasks.firstOrNull { it.id == task.id }
                            if (moved != null) {
                                kept = CollectionOps.plus(kept, moved) as List<KanbanTask>
                            }
                        }
                        column.copy(tasks = kept)
                    }
                    // Besides the new lists, the task id is removed from movingTaskIds, so the UI
                    // stops treating it as in flight.
                    if (state.compareAndSet(
                            current,
                            KanbanUiState.copyWith(
                                ui, false, false, SetOps.minus(ui.movingTaskIds, task.id), null, null, columns,
                                tasks, null, null, null, null, null, false, false, false, null, null, null, null,
                                null, null, false, 4194203
                            )
                        )
                    ) {
                        break
                    }
                }
                // After a successful move the board is reloaded from the repository, beyond the
                // local update above.
                KanbanViewModel.refreshBoard(viewModel)
                return UnitValue.INSTANCE
            }
            if (outcome is ApiFailure) {
                val error = outcome.error
                val httpError = error as? HttpApiError
                var blocked: BlockedParents? = null
                // A 409 reply lists the unfinished parent tasks that block the move.
                if (httpError != null && httpError.code == 409) {
                    val body = httpError.body
                    val split = if (StringOps.contains(body, "blocked by parent(s) not done", false)) {
                        ValuePair(
                            StringOps.substringAfter(body, "blocked by parent(s) not done", body),
                            TextPattern("\\(([^(),\\s]+), status=([^()]*)\\)")
                        )
                    } else if (StringOps.contains(body, "unsatisfied parent dependencies:", false)) {
                        ValuePair(
                            StringOps.substringBefore(
                                StringOps.substringAfter(body, "unsatisfied parent dependencies:", body),
                                ';'
                            ),
                            TextPattern("([^,;()\\s]+) \\(([^()]*)\\)")
                        )
                    } else {
                        null
                    }
                    if (split != null) {
                        val input = split.first as String
                        // The pattern is run over the selected text, and each match is turned into
                        // a pair. If nothing matches, pairs stays null and the generic failure
                        // text is used.
                        val matches = TextPattern.findAll(split.second as TextPattern, input)
                        val found = SequenceOps.toList(MappedSequence(matches, PairExtractor(10), 2))
                        val pairs: List<*>? = if ((found as Collection<*>).isEmpty()) null else found
                        if (pairs != null) {
                            // Ids and statuses are kept as two parallel lists in match order, so
                            // the nth id belongs to the nth status.
                            blocked = BlockedParents(
                                pairs.map { (it as ValuePair).first as String },
                                pairs.map { (it as ValuePair).second as String }
                            )
                        }
                    }
                }
                // A blocked move gets a message listing the parent ids, their statuses in
                // parentheses, and then the full reply body.
                val message = if (blocked != null) {
                    val ids = CollectionOps.joinToString(blocked.ids, null, null, null, null, 63)
                    val statuses = CollectionOps.joinToString(blocked.statuses, null, null, null, null, 63)
                    val detail = (error as HttpApiError).body
                    TextBuilders.builderOf("Move blocked by parents ", ids, " (", statuses, "): ")
                        .append(detail)
                        .toString()
                } else {
                    TextJoin.concat("Move failed: ", error.message)
                }
                val taskId = task.id
                // The failed move is undone by giving the task its earlier status from sixth and
                // rebuilding the columns the same way as on success, with the message stored in
                // state.
                val previousStatus = sixth as String?
                while (true) {
                    val current = state.value
                    val ui = current as KanbanUiState
                    val tasks = (ui.tasks as Iterable<*>).map { item ->
                        val existing = item as KanbanTask
                        if (existing.id == taskId) existing.copy(status = previousStatus) else existing
                    }
                    val columns = (ui.columns as Iterable<*>).map { item ->
                        val column = item as KanbanColumn
                        var kept: List<KanbanTask> = column.tasks.filter { it.id != taskId }
                        if (TextCompare.sameText(column.name, previousStatus)) {
                            val restored = tasks.firstOrNull { it.id == taskId }
                            if (restored != null) {
                                kept = CollectionOps.plus(kept, restored) as List<KanbanTask>
                            }
                        }
                        column.copy(tasks = kept)
                    }
                    if (state.compareAndSet(
                            current,
                            KanbanUiState.copyWith(
                                ui, false, false, SetOps.minus(ui.movingTaskIds, taskId), null, null, columns,
                                tasks, null, null, null, null, null, false, false, false, null, null, message,
                                null, null, null, false, 4063131
                            )
                        )
                    ) {
                        break
                    }
                }
                // The board is not refreshed after a failure; the local rollback above is the only
                // change.
                return UnitValue.INSTANCE
            }
        }
        WhenErrors.noBranch()
        return null
    }

    // Saves a download and reports the outcome; the busy signal is reset when done.
    private fun saveDownload(result: Any?): Any? {
        // Slots: first holds the context, second the URL, third the MIME type, fourth the file
        // name, fifth the busy signal, and sixth the failure text shown if saving throws.
        val fileName = fourth as String?
        val context = first as Context?
        val signal = fifth as MutableSignal?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        // Label 0 checks the start value. Labels 1 to 3 mean a resume after the save call, the
        // success notice or the failure notice; each of these is handled further down.
        when (label) {
            0 -> ResultChecks.throwOnFailure(result)
            1, 2, 3 -> {
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        try {
            // Label 3 means the failure notice has already been shown, so only its resume result
            // is checked before the signal is reset.
            if (label != 3) {
                var failure: Exception? = null
                try {
                    var saved: Any? = result
                    var showSaved = true
                    if (label == 0) {
                        // Below API level 29 nothing is saved and no notice is shown. The job only
                        // resets the signal and returns.
                        if (Build.VERSION.SDK_INT < 29) {
                            showSaved = false
                        } else {
                            val url = second as String?
                            var mimeType = third as String?
                            if (mimeType == "application/octet-stream") {
                                mimeType = null
                            }
                            if (mimeType == null) {
                                mimeType = MimeTypes.fromFileName(fileName)
                            }
                            label = 1
                            // The save is suspendable. Its return value, taken as a path string,
                            // is passed to the success notice.
                            saved = DownloadSaver.save(context, url, mimeType, fileName, this)
                            if (saved === suspended) {
                                return suspended
                            }
                        }
                    } else {
                        // After a resume at label 2 the success notice has already been shown, so
                        // it must not be shown again.
                        val resumedAt = label
                        ResultChecks.throwOnFailure(result)
                        if (resumedAt == 2) {
                            showSaved = false
                        }
                    }
                    if (showSaved) {
                        val savedPath = saved as String?
                        val notice = MainMessageLambda(context, savedPath, null, 0)
                        label = 2
                        if (Coroutines.withContext(MainDispatchers.MAIN, notice, this) === suspended) {
                            return suspended
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    failure = e
                }
                // Any ordinary exception from saving or from the success notice leads to a failure
                // notice on the main dispatcher that shows the text from sixth. Cancellation is
                // rethrown right away instead.
                if (failure != null) {
                    val notice = MainMessageLambda(context, sixth as String?, null, 1)
                    label = 3
                    if (Coroutines.withContext(MainDispatchers.MAIN, notice, this) === suspended) {
                        return suspended
                    }
                }
            } else {
                ResultChecks.throwOnFailure(result)
            }
        } catch (e: Throwable) {
            // The signal is reset on both the exceptional path and the normal path, so the busy
            // state never stays set after the job ends.
            Signals.reset(signal)
            throw e
        }
        Signals.reset(signal)
        return UnitValue.INSTANCE
    }

    /**
     * Starts a job: it creates a fresh instance with the argument and runs its first step right
     * away. Only the cast of the argument differs between variants.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val unit = UnitValue.INSTANCE
        when (variant) {
            3 -> return (create(completion as Resumable?, value) as ActionCoroutine).invokeSuspend(unit)
            13 -> {
                val response = value as NetResponse?
                return (create(completion as Resumable?, response) as ActionCoroutine).invokeSuspend(unit)
            }
            else -> {
                val scope = value as TaskScope?
                return (create(completion as Resumable?, scope) as ActionCoroutine).invokeSuspend(unit)
            }
        }
    }

    /**
     * Builds a new instance carrying this one's captured slots, so each run starts with label 0
     * and clean locals. The invoke argument is stored only for variants that use it, and ignored
     * for the rest.
     */
    override fun create(completion: Resumable?, value: Any?): Resumable {
        val sixth = this.sixth
        when (variant) {
            // For the event loop, the incoming scope goes into second, where the loop reads it to
            // launch handlers.
            0 -> {
                val next = ActionCoroutine(
                    third as EventChannel?,
                    fourth as ControlTarget?,
                    fifth as MutableSignal?,
                    sixth as MutableSignal?,
                    completion,
                    0
                )
                next.second = value
                return next
            }
            1 -> return ActionCoroutine(
                third as BotRosterViewModel?,
                fourth as List<*>?,
                fifth as String?,
                sixth as DoneCallback?,
                completion,
                1
            )
            2 -> return ActionCoroutine(
                second as ChatSession?,
                third as String?,
                fourth as String?,
                fifth as String?,
                sixth as String?,
                completion
            )
            // For migrations, the incoming value is the data to migrate, placed in fourth.
            3 -> {
                val next = ActionCoroutine(fifth as List<*>?, sixth as ArrayList<*>?, completion, 3)
                next.fourth = value
                return next
            }
            4 -> return ActionCoroutine(
                first as AttachmentViewModel?,
                second as String?,
                third as KanbanAttachment?,
                fourth as Resources?,
                fifth as Context?,
                sixth as Uri?,
                completion,
                4
            )
            5 -> return ActionCoroutine(
                first as AttachmentViewModel?,
                second as String?,
                third as String?,
                fourth as Resources?,
                fifth as Context?,
                sixth as Uri?,
                completion,
                5
            )
            6 -> return ActionCoroutine(
                first as KanbanViewModel?,
                second as List<*>?,
                third as String?,
                fourth as String?,
                fifth as KanbanBoard?,
                sixth as UnaryFunction?,
                completion,
                6
            )
            7 -> return ActionCoroutine(
                first as TaskMoveRequest?,
                second as String?,
                third as KanbanViewModel?,
                fourth as KanbanTask?,
                fifth as KanbanBoard?,
                sixth as String?,
                completion,
                7
            )
            // The slot order matches the variant 8 constructor, which puts failureMessage into
            // sixth and signal into fifth.
            8 -> return ActionCoroutine(
                first as Context?,
                second as String?,
                third as String?,
                fourth as String?,
                sixth as String?,
                fifth as MutableSignal?,
                completion
            )
            9 -> {
                val next = ActionCoroutine(
                    third as Context?,
                    fourth as String?,
                    fifth as String?,
                    sixth as Uri?,
                    completion,
                    9
                )
                next.second = value
                return next
            }
            10 -> return ActionCoroutine(
                first as Context?,
                second as String?,
                third as String?,
                fourth as String?,
                fifth as BinaryFunction?,
                sixth as BinaryFunction?,
                completion,
                10
            )
            // The incoming scope goes into second, where loadProfileModels passes it to async.
            11 -> {
                val next = ActionCoroutine(sixth as ProfileSettingsViewModel?, completion)
                next.second = value
                return next
            }
            // The incoming scope goes into fourth, where runMutation reads the caller's job.
            12 -> {
                val next = ActionCoroutine(fifth as MutationGuard?, sixth as UnaryFunction?, completion, 12)
                next.fourth = value
                return next
            }
            13 -> {
                val next = ActionCoroutine(
                    third as ObjectHolder?,
                    fourth as NetworkImageLoader?,
                    fifth as ObjectHolder?,
                    sixth as FetchOptions?,
                    completion,
                    13
                )
                next.second = value
                return next
            }
            else -> return ActionCoroutine(
                third as LifecycleHost?,
                fourth as LifecycleStage?,
                fifth as TaskScope?,
                sixth as BinaryFunction?,
                completion,
                14
            )
        }
    }

    /**
     * Runs one step of the job chosen by variant and returns its result or the suspension marker.
     * When a suspended step is resumed, result carries that call's value.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val unknownError = "Unknown error"
        val unit = UnitValue.INSTANCE
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (variant) {
            // Reads events from the channel until the channel has no more, and launches a handler
            // for each event that is not replaced.
            0 -> {
                val channel = third as EventChannel
                val cursor: ChannelCursor
                val scope: TaskScope?
                var hasNext: Any? = null
                var checked: Boolean
                // Label 1 is a resume after hasNext suspended. The cursor and scope come back from
                // first and second, and result holds the answer.
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    cursor = first as ChannelCursor
                    scope = second as TaskScope?
                    ResultChecks.throwOnFailure(result)
                    hasNext = result
                    checked = true
                } else {
                    ResultChecks.throwOnFailure(result)
                    scope = second as TaskScope?
                    cursor = channel.iterator()
                    checked = false
                }
                while (true) {
                    if (checked) {
                        if (hasNext as Boolean) {
                            val received = cursor.next()
                            // An event already queued behind it replaces the one just received.
                            val latest = ChannelResults.getOrNull(channel.tryReceive())
                            // For example, with A, B and C queued, A is received, B is taken by
                            // tryReceive and handled, A is dropped, and the next pass receives C.
                            val event = latest ?: received
                            // Each handler is launched in the caller's scope and not awaited, so
                            // the loop goes on to the next event at once.
                            Coroutines.launch(
                                scope,
                                null,
                                HandleEventLambda(
                                    event,
                                    fourth as ControlTarget?,
                                    fifth as MutableSignal?,
                                    sixth as MutableSignal?,
                                    null,
                                    3
                                ),
                                3
                            )
                            checked = false
                            continue
                        }
                        break
                    }
                    // The scope and cursor are saved before hasNext, because hasNext can suspend
                    // until an event arrives.
                    second = scope
                    first = cursor
                    label = 1
                    hasNext = cursor.hasNext(this)
                    if (hasNext === suspended) {
                        return suspended
                    }
                    checked = true
                }
                return unit
            }
            1 -> {
                // Adds the bots to the group, then stores the room in the default profile's sync snapshot.
                val memberNames = fourth as List<*>
                // Slots: third holds the roster view model, fourth the member names, fifth the
                // group name, and sixth the callback run when the job ends.
                val roster = third as BotRosterViewModel
                val groupName = fifth as String
                // Every early exit from this block goes to the cleanup after it, so the busy flag
                // is cleared and the callback runs even when some step fails.
                run sync@{
                    val profiles: List<*>
                    val names: Iterator<*>
                    if (label != 0) {
                        if (label != 1) {
                            // Label 2 is a resume after the sync call. Its result or failure is
                            // ignored.
                            if (label == 2) {
                                try {
                                    ResultChecks.throwOnFailure(result)
                                } catch (e: Exception) {
                                }
                                return@sync
                            }
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        names = second as Iterator<*>
                        profiles = first as List<*>
                        // A failed update of one bot does not stop the others.
                        try {
                            ResultChecks.throwOnFailure(result)
                        } catch (e: Exception) {
                        }
                    } else {
                        ResultChecks.throwOnFailure(result)
                        profiles = (roster.state.value as BotRosterState).profiles
                        names = memberNames.iterator()
                    }
                    // Names with no matching profile, and bots already in the group under
                    // TextCompare.sameText, are skipped.
                    while (names.hasNext()) {
                        val botName = names.next() as String
                        val info = profiles.firstOrNull { (it as ProfileInfo).name == botName } as ProfileInfo?
                            ?: continue
                        val meta = info.botMeta()
                        val allGroups = (meta?.allGroups ?: EmptyListValue.INSTANCE) as List<String>
                        if (allGroups.any { TextCompare.sameText(it, groupName) }) {
                            continue
                        }
                        val existing = info.botMeta()
                        // The new group is appended to the bot's list. The primary group stays the
                        // first existing one, or becomes the new group if the bot had none:
                        // ["ops"] plus "dev" gives ["ops","dev"] with primary "ops".
                        val base = existing ?: BotRosterMeta()
                        val groups = CollectionOps.plus(allGroups, groupName)
                        val primary = CollectionOps.firstOrNull(allGroups) as String?
                        val updated = base.copy(allGroups = groups, group = primary ?: groupName)
                        // The profiles and the name iterator are saved before the update because
                        // it may suspend. Failures of a single update are swallowed.
                        try {
                            first = profiles
                            second = names
                            label = 1
                            if (roster.updateBotMeta(botName, updated, null, this) === suspended) {
                                return suspended
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // The sync target is the profile marked default or named "default", otherwise
                    // the first profile. With no profiles, the sync is skipped.
                    val profile = try {
                        val defaultProfile = profiles.firstOrNull {
                            val candidate = it as ProfileInfo
                            candidate.is_default == true || candidate.name == "default"
                        } as ProfileInfo?
                        (defaultProfile ?: CollectionOps.firstOrNull(profiles) as ProfileInfo?) ?: return@sync
                    } catch (e: Exception) {
                        return@sync
                    }
                    val stored = try {
                        profile.groupChatSyncSnapshot()
                    } catch (e: Exception) {
                        return@sync
                    }
                    val emptyMap = EmptyMapValue.INSTANCE
                    // Without a stored snapshot, a fresh one with version 3 and no rooms is used.
                    val snapshot = stored ?: try {
                        GroupChatSyncSnapshot(3, rooms = emptyMap)
                    } catch (e: Exception) {
                        return@sync
                    }
                    try {
                        // Rooms are keyed by "name:" plus the group name, so adding the same group
                        // again replaces its entry instead of adding a second one.
                        val roomKey = "name:$groupName"
                        val roomName = fifth as String
                        val members = memberNames.map { RoomMembers.fromName(it as String) }
                        val createdAt = System.currentTimeMillis()
                        val updatedAt = System.currentTimeMillis()
                        val room = GroupChatRoomMeta(
                            name = roomName,
                            members = members,
                            createdAt = createdAt,
                            updatedAt = updatedAt
                        )
                        // An empty room map is replaced by a single-entry map. Otherwise a copy
                        // keeps the existing rooms and adds or replaces this room.
                        val rooms = (snapshot.rooms ?: emptyMap) as Map<String, GroupChatRoomMeta>
                        val updatedRooms: Map<String, GroupChatRoomMeta>
                        if (rooms.isEmpty()) {
                            updatedRooms = Collections.singletonMap(roomKey, room)
                        } else {
                            val copy = LinkedHashMap(rooms)
                            copy[roomKey] = room
                            updatedRooms = copy
                        }
                        // Entries in deleted whose key matches the room key or the bare group name
                        // are dropped. All other entries are kept in their original order.
                        val deleted = (snapshot.deleted ?: emptyMap) as Map<String, Long>
                        val kept = LinkedHashMap<String, Long>()
                        for (entry in deleted.entries) {
                            val key = entry.key
                            if (!TextCompare.sameText(key, roomKey) && !TextCompare.sameText(key, groupName)) {
                                kept[entry.key] = entry.value
                            }
                        }
                        // The snapshot is copied with version 3, the current time, the updated
                        // rooms and the filtered deleted map.
                        val synced = snapshot.copy(3, System.currentTimeMillis(), updatedRooms, kept)
                        val client = RpcClient.SHARED
                        val method = RpcMethods.PROFILE_DATA_SET
                        val profileName = profile.name
                        // The snapshot is sent as a map under one key, converted to JSON, and
                        // written to the chosen profile through PROFILE_DATA_SET.
                        val payload = Collections.singletonMap("hermes-bots-groups", synced.toMap())
                        val json = payload.toJsonElement()
                        val params = ProfileDataParams(json as JsonObjectValue, profileName, null)
                        first = null
                        second = null
                        // first and second are cleared because nothing after the sync call needs
                        // them.
                        label = 2
                        if (RpcClient.call(client, method, params, 0L, this, 12) !== suspended) {
                            return@sync
                        }
                        return suspended
                    } catch (e: Exception) {
                        return@sync
                    }
                }
                // Runs once the sync block is left by any path: success, skip or swallowed error.
                roster.setBusy(false)
                (sixth as DoneCallback).onDone()
                return unit
            }
            2 -> {
                // Runs a slash command and falls back to command.dispatch when that fails.
                val sessionId = third as String?
                val commandName = fifth as String?
                val chat = second as ChatSession
                // firstError keeps the failure of the slash.execute attempt. dispatchError keeps
                // the failure of the command.dispatch fallback.
                var firstError: Throwable? = null
                var dispatchError: Exception? = null
                var dispatchResponse: Any? = null
                var dispatched = false
                // Label 2 is a resume after the dispatch call. The first error is restored from
                // first, where it was saved before suspending.
                if (label == 2) {
                    firstError = first as Exception?
                    try {
                        ResultChecks.throwOnFailure(result)
                        dispatchResponse = result
                        dispatched = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        dispatchError = e
                    }
                } else {
                    var executeResponse: Any? = null
                    var executed = false
                    // Label 1 is a resume after slash.execute. Its failure is recorded as the
                    // first error, and the job falls through to dispatch.
                    if (label == 1) {
                        try {
                            ResultChecks.throwOnFailure(result)
                            executeResponse = result
                            executed = true
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            firstError = e
                        }
                    } else if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        try {
                            val params = CommandParams(sessionId, StringOps.dropPrefix("/", fourth as String?))
                            label = 1
                            executeResponse = RpcClient.call(chat.rpc, RpcMethods.SLASH_EXECUTE, params, 0L, this, 4)
                            if (executeResponse === suspended) {
                                return suspended
                            }
                            executed = true
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            firstError = e
                        }
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A reply map with a string "type" field is passed on whole to the chat.
                    // Otherwise its "output" and "warning" strings are shown as a system message.
                    if (executed) {
                        try {
                            val reply = (executeResponse as JsonValue).toAny()
                            val map = reply as? Map<String, Any?>
                            if (map != null && map["type"] is String) {
                                chat.handleCommandResult(map)
                                return unit
                            }
                            // Missing or blank output becomes "/name: no output". If warning is
                            // "slow", the message is "warning: slow", a newline, then that text.
                            var output = map?.get("output") as? String ?: ""
                            if (StringOps.isBlank(output)) {
                                output = "/$commandName: no output"
                            }
                            val warning = map?.get("warning") as? String ?: ""
                            chat.appendSystemMessage(
                                if (!StringOps.isBlank(warning)) "warning: $warning\n$output" else output
                            )
                            return unit
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            firstError = e
                        }
                    }
                    // Reached only if execute failed or its reply could not be handled. The first
                    // error is saved in first so a resume at label 2 can still choose between the
                    // two errors.
                    try {
                        val args = sixth as String?
                        val params = DispatchParams(commandName, args, sessionId)
                        first = firstError
                        label = 2
                        dispatchResponse = RpcClient.call(chat.rpc, RpcMethods.COMMAND_DISPATCH, params, 0L, this, 4)
                        if (dispatchResponse === suspended) {
                            return suspended
                        }
                        dispatched = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        dispatchError = e
                    }
                }
                if (dispatched) {
                    try {
                        val reply = (dispatchResponse as JsonValue).toAny()
                        val map = reply as? Map<String, Any?>
                        if (map != null && map["type"] is String) {
                            chat.handleCommandResult(map)
                            return unit
                        }
                        // A dispatch reply without a string "type" field is reported as an invalid
                        // response, not shown as output.
                        chat.appendSystemMessage("/$commandName: invalid response: command.dispatch")
                        return unit
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        dispatchError = e
                    }
                }
                // When the command is unknown to the dispatcher, the first error explains more.
                val pattern = Pattern.compile("not a quick/plugin/(?:bundle/)?skill command", 66)
                // Here dispatch has failed. If its message says the command is not a quick,
                // plugin, bundle or skill command, the first error from execute is shown instead.
                val message = dispatchError!!.message
                val shown = if (pattern.matcher(message ?: "").find()) firstError else dispatchError
                chat.appendSystemMessage("/$commandName: " + shown!!.message)
                return unit
            }
            3 -> {
                // Applies every migration that asks for it and queues its cleanup.
                val cleanups: MutableList<Any?>
                // Runs each migration in list order. Each one first decides through shouldMigrate
                // whether it applies to the current data, and the final data is returned.
                val migrations: Iterator<*>
                var data: Any?
                var migration: StoreMigration? = null
                var shouldMigrate: Any? = null
                var checked: Boolean
                // Label 1 is a resume after shouldMigrate, with the candidate in third and the
                // data in second. Label 2 is a resume after migrate, with the new data in result.
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        migrations = first as Iterator<*>
                        cleanups = fourth as MutableList<Any?>
                        ResultChecks.throwOnFailure(result)
                        data = result
                        checked = false
                    } else {
                        data = second
                        migration = third as StoreMigration
                        migrations = first as Iterator<*>
                        cleanups = fourth as MutableList<Any?>
                        ResultChecks.throwOnFailure(result)
                        shouldMigrate = result
                        checked = true
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    data = fourth
                    val all = fifth as List<*>
                    cleanups = sixth as ArrayList<Any?>
                    migrations = all.iterator()
                    checked = false
                }
                while (true) {
                    if (checked) {
                        if (shouldMigrate as Boolean) {
                            val current = migration!!
                            // The cleanup for a migration is queued before its migrate call, so it
                            // is recorded even if the migration then throws.
                            cleanups.add(MigrationCleanup(current, null, 2))
                            fourth = cleanups
                            first = migrations
                            third = null
                            second = null
                            label = 2
                            // The migrated data is passed to the next migration's check. For
                            // example, when only the second of three migrations applies, the data
                            // passes through it alone and one cleanup is queued.
                            data = current.migrate(data)
                            if (data === suspended) {
                                return suspended
                            }
                        }
                        checked = false
                    } else {
                        if (!migrations.hasNext()) {
                            return data
                        }
                        val next = migrations.next() as StoreMigration
                        migration = next
                        fourth = cleanups
                        first = migrations
                        third = next
                        second = data
                        label = 1
                        // The iterator, cleanup list, candidate and data are all saved before the
                        // check, because it may suspend.
                        shouldMigrate = next.shouldMigrate(data)
                        if (shouldMigrate === suspended) {
                            return suspended
                        }
                        checked = true
                    }
                }
            }
            4 -> {
                // Downloads an attachment and writes it to the chosen document.
                val resources = fourth as Resources
                val viewModel = first as AttachmentViewModel
                // Slots: first holds the view model, second the file name, third the attachment,
                // fourth the resources, fifth the context, and sixth the target URI.
                var failure: Exception? = null
                var saved = false
                // Label 2 is a resume after the write on the IO dispatcher. Label 1 is a resume
                // after the download through the repository.
                if (label == 2) {
                    try {
                        ResultChecks.throwOnFailure(result)
                        saved = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    val response: Any?
                    if (label == 1) {
                        ResultChecks.throwOnFailure(result)
                        response = result
                    } else if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        val fileName = second as String?
                        val attachmentId = (third as KanbanAttachment).id
                        label = 1
                        val repository = viewModel.repository
                        response = Coroutines.withContext(
                            repository.dispatcher as DispatchContext,
                            AttachmentLambda(repository, attachmentId, fileName, null, 1),
                            this
                        )
                        if (response === suspended) {
                            return suspended
                        }
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val download = response as ApiResult?
                    if (download == null) {
                        WhenErrors.noBranch()
                        return null
                    }
                    // A failed download shows the API error message and stops, without writing
                    // anything or showing the error string resource.
                    if (download !is ApiSuccess) {
                        if (download is ApiFailure) {
                            viewModel.showMessage(download.error.message)
                            return unit
                        }
                        WhenErrors.noBranch()
                        return null
                    }
                    // The downloaded data is written on the IO dispatcher with the context and
                    // target URI from fifth and sixth.
                    try {
                        val writer = SaveAttachmentLambda(download, fifth as Context?, sixth as Uri?, null, 17)
                        label = 2
                        if (Coroutines.withContext(IoDispatcher.INSTANCE, writer, this) === suspended) {
                            return suspended
                        }
                        saved = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                if (saved) {
                    try {
                        val text = resources.getString(R.string.kanban_attachment_saved)
                        viewModel.showMessage(text)
                        return unit
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                // Any non-cancellation failure of the write or of the success message ends here,
                // with its message or "Unknown error" put into the attachment error text.
                val message = failure!!.message
                val text = resources.getString(R.string.kanban_attachment_error, message ?: unknownError)
                viewModel.showMessage(text)
                return unit
            }
            5 -> {
                // Reads the picked file and uploads it as an attachment.
                val viewModel = first as AttachmentViewModel
                // Slots: first holds the view model, second and third the strings passed to
                // upload, fourth the resources, fifth the context, and sixth the picked URI.
                var failure: Exception? = null
                var picked: Any? = null
                var loaded = false
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                        picked = result
                        loaded = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    // The picked URI is read on the IO dispatcher. A resume at label 1 delivers
                    // the read result.
                    ResultChecks.throwOnFailure(result)
                    try {
                        val reader = ReadUriLambda(fifth as Context?, sixth as Uri?, null, 25)
                        label = 1
                        picked = Coroutines.withContext(IoDispatcher.INSTANCE, reader, this)
                        if (picked === suspended) {
                            return suspended
                        }
                        loaded = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                // upload is called right away, without suspending. Only an exception it throws
                // leads to the error message.
                if (loaded) {
                    try {
                        val file = picked as PickedFile?
                        viewModel.upload(second as String?, third as String?, file)
                        return unit
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                val resources = fourth as Resources
                val message = failure!!.message
                val text = resources.getString(R.string.kanban_attachment_error, message ?: unknownError)
                viewModel.showMessage(text)
                return unit
            }
            // Variants 6 to 13 run in separate methods. Each keeps its own label protocol on the
            // same fields.
            6 -> return moveTasksInBulk(result)
            7 -> return moveTask(result)
            8 -> return saveDownload(result)
            9 -> return exportToUri(result)
            10 -> return buildShareIntent(result)
            11 -> return loadProfileModels(result)
            12 -> return runMutation(result)
            13 -> return fetchFromNetwork(result)
            else -> {
                // Runs the block each time the lifecycle reaches the given stage, until it is destroyed.
                val lifecycle = third as LifecycleHost
                // The holders keep the launched job and the observer, so cleanup can reach them
                // whether the wait ends normally or with an exception.
                val jobHolder: ObjectHolder
                val observerHolder: ObjectHolder
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    // A lifecycle that is already destroyed returns at once, without registering
                    // anything.
                    if (lifecycle.currentStage == LifecycleStage.DESTROYED) {
                        return unit
                    }
                    jobHolder = ObjectHolder(0)
                    observerHolder = ObjectHolder(0)
                    var outcome: Any? = null
                    try {
                        val stage = fourth as LifecycleStage
                        val scope = fifth as TaskScope?
                        val block = sixth as BinaryFunction?
                        first = jobHolder
                        second = observerHolder
                        label = 1
                        // The coroutine suspends on a cancellable call instead of running a loop.
                        // What happens while it waits is driven by the observer registered with
                        // the lifecycle.
                        val call = SuspendedCall(1, ContinuationOps.intercepted(this))
                        call.initCancellability()
                        // The stage ordinal picks the pair of events: ordinal 2 starts on
                        // ON_CREATE and stops on ON_DESTROY, 3 uses ON_START and ON_STOP, and 4
                        // uses ON_RESUME and ON_PAUSE. Other ordinals give null for both.
                        val startEvent = when (stage.ordinal) {
                            2 -> LifecycleEvent.ON_CREATE
                            3 -> LifecycleEvent.ON_START
                            4 -> LifecycleEvent.ON_RESUME
                            else -> null
                        }
                        val stopEvent = when (stage.ordinal) {
                            2 -> LifecycleEvent.ON_DESTROY
                            3 -> LifecycleEvent.ON_STOP
                            4 -> LifecycleEvent.ON_PAUSE
                            else -> null
                        }
                        // The observer gets both events, the job holder, the scope, the pending
                        // call, a lock and the block.
                        val observer = RepeatObserver(startEvent, jobHolder, scope, stopEvent, call, SimpleLock(), block)
                        observerHolder.value = observer
                        lifecycle.addListener(observer)
                        // If registering or building the observer throws, the catch below cancels
                        // any job already in the holder and removes the observer before
                        // rethrowing.
                        outcome = call.getResult()
                    } catch (e: Throwable) {
                        (jobHolder.value as TaskJob?)?.cancel(null)
                        val observer = observerHolder.value as LifecycleListener?
                        if (observer != null) {
                            lifecycle.removeListener(observer)
                        }
                        throw e
                    }
                    if (outcome === suspended) {
                        return suspended
                    }
                } else {
                    // Label 1 is a resume of the waiting call. A failure is cleaned up the same
                    // way before it is rethrown.
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    observerHolder = second as ObjectHolder
                    jobHolder = first as ObjectHolder
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        (jobHolder.value as TaskJob?)?.cancel(null)
                        val observer = observerHolder.value as LifecycleListener?
                        if (observer != null) {
                            lifecycle.removeListener(observer)
                        }
                        throw e
                    }
                }
                (jobHolder.value as TaskJob?)?.cancel(null)
                // After a normal resume, the job is cancelled and the observer removed, so the
                // block stops running once this coroutine returns.
                val observer = observerHolder.value as LifecycleListener?
                if (observer != null) {
                    lifecycle.removeListener(observer)
                }
                return unit
            }
        }
    }
}
