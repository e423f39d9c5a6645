package unnamed

import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.BulkDeleteRequest
import com.m57.hermescontrol.data.model.PruneRequest
import com.m57.hermescontrol.data.model.SessionListResponse
import com.m57.hermescontrol.data.model.SessionRenameRequest
import com.m57.hermescontrol.data.ws.WsEvent
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.Job

// The coroutine bodies SessionListViewModel launches, and the list actions its screen calls.

/** Sessions per page of the list. */
private const val PAGE_SIZE = 50

/** Wait before a change that arrived while offline is fetched again. */
private const val RECONNECT_DELAY_MS = 1_000L

/** The first page of [category] (cron sessions are the automations, hidden among conversations). */
private suspend fun fetchPage(category: SessionCategory, offset: Int): ApiResult<SessionListResponse> =
    ApiClient.call {
        listSessions(
            PAGE_SIZE, offset, "recent",
            SessionListViewModel.automationsFilter(category), SessionListViewModel.conversationsFilter(category),
        )
    }

private fun current(): ServerConfig? = runCatching { AppHolder.currentServer() }.getOrNull()

/**
 * The view model's own jobs by [kind]: 0 follows the gateway's change events, 1 loads the list of
 * each gateway in use, 2 retries a failed load once the socket is live, 13 loads the stats.
 */
class SessionListJob(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: SessionListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                vm.connectionJob = currentCoroutineContext()[Job]
                WsConnectCoroutine(vm)
            }
            1 -> {
                // The list belongs to the gateway in use: it is (re)loaded from scratch for each. Started
                // from the view model's init, this waits until its construction has finished.
                yield()
                AppHolder.snapshotFlow.map { current() }.distinctUntilChanged().collect { vm.resetAll() }
            }
            2 -> {
                // loadSessions records its load job after launching this one.
                yield()
                vm.loadJob?.join()
                if (vm._state.value.errorMessage != null) vm.scheduleReconnect(vm.generation)
            }
            else -> {
                when (val result = ApiClient.call { getSessionStats() }) {
                    is ApiSuccess -> vm._state.update {
                        it.copy(isLoadingStats = false, stats = SessionStats(result.data.totalSessions, result.data.totalMessages))
                    }
                    is ApiFailure -> vm._state.update { it.copy(isLoadingStats = false, statsError = result.error.message) }
                }
            }
        }
    }
}

/** Keeps the live status of each session ("running", …) from the socket's session events. */
class SessionEventsJob(
    private val counter: AtomicInteger,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: SessionListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val socket = vm.connection ?: return
        socket.events.collect { event ->
            val update: Pair<String, String?>? = when (event) {
                is WsEvent.SessionInfo -> event.sessionId?.let { it to (event.data?.get("status") as? String) }
                is WsEvent.MessageComplete -> event.sessionId?.let { it to null }
                else -> null
            }
            if (update != null) {
                counter.incrementAndGet()
                vm._state.update {
                    val statuses = it.liveStatuses.toMutableMap()
                    if (update.second == null) statuses.remove(update.first) else statuses[update.first] = update.second
                    it.copy(liveStatuses = statuses)
                }
            }
        }
    }
}

/** Tries the refetch again after a pause, for the same socket generation. */
class ReconnectDelayJob(
    private val vm: SessionListViewModel,
    private val transportGeneration: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(RECONNECT_DELAY_MS)
        vm.tryReconnect(transportGeneration)
    }
}

/**
 * Refetches the first page after a change event, in place (no spinner), up to [attempts] times on
 * failure; a change that arrived meanwhile gets one more refetch.
 */
class ReconnectJob(
    private val vm: SessionListViewModel,
    private val transportGeneration: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val attempts: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            do {
                vm.reconnectRequested = false
                val gen = vm.sequence
                val category = vm._state.value.section
                var tries = 0
                while (true) {
                    val result = fetchPage(category, 0)
                    if (transportGeneration != vm.generation || gen != vm.sequence) return
                    if (result is ApiSuccess) {
                        if (!vm.applyCorruptSessions(result.data)) {
                            vm.pageIndex = 1
                            vm.pageStates["0"] = result.data
                            vm._state.update {
                                it.copy(
                                    sessions = result.data.sessions,
                                    total = result.data.total,
                                    hasMore = result.data.total > result.data.sessions.size,
                                    errorMessage = null,
                                )
                            }
                        }
                        break
                    }
                    if (++tries >= attempts) break
                    delay(RECONNECT_DELAY_MS * tries)
                }
            } while (vm.reconnectRequested)
        } finally {
            vm.connectPending = false
        }
    }
}

/** Loads the first page; a result for another category, reset or gateway is dropped. */
class LoadSessionsJob(
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: SessionListViewModel,
    private val category: SessionCategory,
    private val generation: Long,
    private val server: ServerConfig?,
    private val cacheKey: String?,
    private val storageKey: String?,
    @Suppress("UNUSED_PARAMETER") statusGeneration: Long,
    @Suppress("UNUSED_PARAMETER") statusServer: ServerConfig?,
    private val cachedResponse: SessionListResponse?,
    @Suppress("UNUSED_PARAMETER") forceRefresh: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = fetchPage(category, 0)
        if (generation != vm.sequence || vm._state.value.section != category || current() != server) return
        when (result) {
            is ApiSuccess -> {
                val response = result.data
                if (cacheKey != null) vm.responseCache.put(cacheKey, response)
                if (storageKey != null) {
                    AppHolder.securePrefs?.edit()
                        ?.putString("sessions_page_$storageKey", NetworkModule.json.encodeToString(SessionListResponse.serializer(), response))
                        ?.apply()
                }
                if (vm.applyCorruptSessions(response)) return
                vm.pageIndex = 1
                vm.pageStates.clear()
                vm.pageStates["0"] = response
                vm._state.update {
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        sessions = response.sessions,
                        total = response.total,
                        hasMore = response.total > response.sessions.size,
                        errorMessage = null,
                    )
                }
            }
            is ApiFailure -> vm._state.update {
                // Cached sessions stay shown; the error says why they may be old.
                it.copy(isLoading = false, isLoadingMore = false, errorMessage = result.error.message, sessions = cachedResponse?.sessions ?: it.sessions)
            }
        }
    }
}

/** Loads the page after [pageIndex], from the offset the previous page gives. */
class LoadMoreJob(
    private val pageIndex: Int,
    private val generation: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val server: ServerConfig?,
    private val current: SessionsUiState,
    private val vm: SessionListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val previous = vm.pageStates[(pageIndex - 1).toString()] as? SessionListResponse
        val offset = if (previous != null) vm.nextOffset(previous, current.sessions.size) else current.sessions.size
        val result = fetchPage(current.section, offset)
        if (generation != vm.sequence || current() != server) return
        when (result) {
            is ApiSuccess -> {
                val response = result.data
                if (vm.applyCorruptSessions(response)) return
                vm.pageStates[pageIndex.toString()] = response
                vm.pageIndex = pageIndex + 1
                vm._state.update {
                    val merged = (it.sessions + response.sessions).distinctBy { session -> session.id }
                    it.copy(
                        isLoadingMore = false,
                        sessions = merged,
                        total = response.total,
                        // A page that adds nothing ends paging.
                        hasMore = merged.size > it.sessions.size && response.total > merged.size,
                    )
                }
            }
            is ApiFailure -> vm._state.update { it.copy(isLoadingMore = false, errorMessage = result.error.message) }
        }
    }
}

/** Counts the sessions without messages, for the cleanup offer. */
class StatusRefreshJob(
    private val generation: Long,
    private val vm: SessionListViewModel,
    private val server: ServerConfig?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = ApiClient.call { countEmptySessions() }
        if (generation != vm.sequence || current() != server) return
        if (result is ApiSuccess) vm._state.update { it.copy(emptyCount = result.data.count) }
    }
}

/** Prunes the sessions of the current category older than [days] days, then reloads. */
class LoadOlderJob(
    private val days: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: SessionListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val source = SessionListViewModel.automationsFilter(vm._state.value.section)
        when (val result = ApiClient.call { pruneSessions(PruneRequest(days, source)) }) {
            is ApiSuccess -> {
                vm._state.update { it.copy(isPruning = false, toastMessage = "Pruned sessions older than $days days") }
                vm.loadSessions(true)
            }
            is ApiFailure -> vm._state.update { it.copy(isPruning = false, toastMessage = "Prune failed: " + result.error.message) }
        }
    }
}

/** Runs the first page of a search. */
class SearchJob(
    private val vm: SessionListViewModel,
    private val query: String,
    private val category: SessionCategory,
    private val generation: Long,
    private val server: ServerConfig?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.performSearch(query, category, generation, server, 0)
    }
}

/** Loads the next page of the current search, from the offset the last page gave. */
fun SessionListViewModel.loadMoreSearch() {
    val current = _state.value
    val offset = current.searchNextOffset ?: return
    if (current.isSearching || current.isLoadingMoreSearch || !current.searchHasMore || current.searchQuery.isBlank()) return
    _state.update { it.copy(isLoadingMoreSearch = true, searchLoadMoreError = null) }
    val gen = epoch
    val server = current()
    searchMoreJob = viewModelScope.launch { performSearch(current.searchQuery, current.section, gen, server, offset) }
}

/** Saves the title being edited; a blank one is refused with the code's message. */
fun SessionListViewModel.commitRename() {
    val current = _state.value
    val sessionId = current.renamingSessionId ?: return
    val title = current.renameDraft
    if (title.isBlank()) {
        _state.update { it.copy(renamingSessionId = null, renameDraft = "", toastMessage = "Title cannot be empty") }
        return
    }
    viewModelScope.launch {
        when (val result = ApiClient.call { renameSession(sessionId, SessionRenameRequest(title = title)) }) {
            is ApiSuccess -> _state.update {
                it.copy(
                    renamingSessionId = null,
                    renameDraft = "",
                    sessions = it.sessions.map { s -> if (s.id == sessionId) s.copy(title = title) else s },
                )
            }
            is ApiFailure -> _state.update { it.copy(toastMessage = "Rename failed: " + result.error.message) }
        }
    }
}

/** Asks to confirm deleting one session (null: dismiss). */
fun SessionListViewModel.confirmDelete(sessionId: String?) {
    _state.update { it.copy(sessionToDeleteConfirm = sessionId) }
}

/** Deletes the session awaiting confirmation. */
fun SessionListViewModel.deleteConfirmed() {
    val sessionId = _state.value.sessionToDeleteConfirm ?: return
    _state.update { it.copy(sessionToDeleteConfirm = null, deletingSessionIds = it.deletingSessionIds + sessionId) }
    viewModelScope.launch {
        val result = ApiClient.call { deleteSession(sessionId) }
        _state.update {
            val deleting = it.deletingSessionIds - sessionId
            when (result) {
                is ApiSuccess -> it.copy(
                    deletingSessionIds = deleting,
                    sessions = it.sessions.filter { s -> s.id != sessionId },
                    total = maxOf(0, it.total - 1),
                )
                is ApiFailure -> it.copy(deletingSessionIds = deleting, toastMessage = "Delete failed: " + result.error.message)
            }
        }
    }
}

/** Asks to confirm deleting the selected sessions; nothing selected asks nothing. */
fun SessionListViewModel.requestBulkDelete() {
    if (_state.value.selectedIds.isEmpty()) return
    _state.update { it.copy(showBulkDeleteConfirm = true) }
}

/** Deletes the selected sessions in one request; those the gateway could not delete stay selected. */
fun SessionListViewModel.bulkDelete() {
    val ids = _state.value.selectedIds.map { it.toString() }
    if (ids.isEmpty()) return
    _state.update { it.copy(showBulkDeleteConfirm = false, isDeletingBulk = true) }
    viewModelScope.launch {
        when (val result = ApiClient.call { deleteSessionsBulk(BulkDeleteRequest(ids)) }) {
            is ApiSuccess -> {
                val failed = result.data.failed.toSet()
                _state.update {
                    it.copy(
                        isDeletingBulk = false,
                        isSelecting = failed.isNotEmpty(),
                        selectedIds = failed,
                        sessions = it.sessions.filter { s -> s.id !in ids || s.id in failed },
                        total = maxOf(0, it.total - result.data.deleted),
                        toastMessage = "Deleted ${result.data.deleted} sessions",
                    )
                }
            }
            is ApiFailure -> _state.update { it.copy(isDeletingBulk = false, toastMessage = "Delete failed: " + result.error.message) }
        }
    }
}

/** Shows or hides the prune dialog. */
fun SessionListViewModel.showPrune(show: Boolean) {
    _state.update { it.copy(showPruneDialog = show) }
}

/** Offers to remove the sessions without messages. */
fun SessionListViewModel.requestEmptyCleanup() {
    _state.update { it.copy(showEmptyCleanupDialog = true) }
}

/** Removes every session without messages, then reloads. */
fun SessionListViewModel.deleteEmptySessions() {
    _state.update { it.copy(showEmptyCleanupDialog = false, isCleaningEmpty = true) }
    viewModelScope.launch {
        when (val result = ApiClient.call { deleteEmptySessions() }) {
            is ApiSuccess -> {
                _state.update { it.copy(isCleaningEmpty = false, emptyCount = 0, toastMessage = "Removed ${result.data.deleted} empty sessions") }
                loadSessions(true)
            }
            is ApiFailure -> _state.update { it.copy(isCleaningEmpty = false, toastMessage = "Cleanup failed: " + result.error.message) }
        }
    }
}
