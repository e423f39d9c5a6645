/*
 * Holds the session list screen's state in one StateFlow and drives loading, paging, searching,
 * selection and live-update reconnects through coroutine jobs launched in viewModelScope. Three
 * counters guard against stale work: sequence is bumped by resets and category switches and handed
 * to list loads, epoch is bumped by every search and checked by performSearch before it writes
 * results, and generation is bumped when live updates stop and gates tryReconnect. loadSessions
 * first shows a cached page from an in-memory LRU cache or secure preferences, then launches a
 * network load unless one is already running. The dialog, notice and editing methods each change
 * only one or two state fields.
 */
package unnamed

import android.util.LruCache

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.m57.hermescontrol.data.model.SessionInfo
import com.m57.hermescontrol.data.model.SessionListResponse
import com.m57.hermescontrol.data.model.SessionSearchResponse
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.WsEvent

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SessionListViewModel : ViewModel() {

    /**
     * Resolved again on every read, and null when ProfileConnector.socket is null or its call
     * returns null.
     */
    val connection: SocketManager? get() = ProfileConnector.socket?.invoke()

    val repository = ApiClient

    /**
     * The state starts in the conversations section with empty collections and zero stats; the
     * arguments are positional, so their order must match the SessionsUiState constructor.
     */
    val _state = MutableStateFlow(
        SessionsUiState(
            SessionCategory.CONVERSATIONS, false, false, emptyList(), 0, false, null, emptySet(), SessionStats(0, 0),
            false, null, false, emptySet(), null, "", emptySet(), false, false, 0, false, false, false, null, null,
            false, "", false, emptyList(), null, false, false, null, null, false, null, true, emptyMap(), emptyList(),
        )
    )

    /**
     * This is the read-only view for observers; every change goes through _state.update, which
     * applies a copy atomically.
     */
    val state: StateFlow<SessionsUiState> = _state.asStateFlow()

    /**
     * A CONFLATED channel keeps only the latest change event; stopLiveUpdates swaps in a new
     * channel, so code holding the old reference gets no further events.
     */
    var eventChannel = Channel<WsEvent.ChangeEvent>(Channel.CONFLATED)

    /**
     * Keys come from the server's memoryCacheKey, and loadSessions stores SessionListResponse
     * values here, casting them back on read.
     */
    val responseCache = LruCache<String, Any>(CACHE_SIZE)

    companion object {

        private const val CACHE_SIZE = 7

        /** Source filter excluded from the query: cron sessions are hidden among conversations. */
        fun conversationsFilter(ci: SessionCategory): String? = if (ci == SessionCategory.CONVERSATIONS) "cron" else null

        /** Source filter required by the query: automations are the cron sessions. */
        fun automationsFilter(ci: SessionCategory): String? = if (ci == SessionCategory.AUTOMATIONS) "cron" else null

        /** The search with retries as a static entry, the one its suspended frame (SuspendContinuation6) re-enters. */
        @JvmStatic
        suspend fun searchWithRetry(vm: SessionListViewModel, query: String, filter: SessionCategory, gen: Long, server: ServerConfig?, offset: Int) =
            vm.performSearch(query, filter, gen, server, offset)

    }

    /**
     * loadSessions reuses the list-load job while it is active instead of starting a second one.
     */
    var loadJob: Job? = null

    /**
     * This next-page job is cancelled by loadSessions, resetAll and selectCategory.
     */
    var pageJob: Job? = null

    var detailsJob: Job? = null

    /**
     * tryReconnect and loadSessions act only while this job is active.
     */
    var connectionJob: Job? = null

    var retryJob: Job? = null

    /**
     * This value is bumped by resetAll and stopLiveUpdates; tryReconnect proceeds only when its
     * argument equals the current value.
     */
    var generation: Long = 0

    /**
     * connectPending is set while a ReconnectJob is launched, and reconnectRequested records a
     * request that arrived meanwhile; stopLiveUpdates clears both.
     */
    var connectPending: Boolean = false

    var reconnectRequested: Boolean = false

    /**
     * List-load generation: loadSessions and loadNextPage pass the current value to their jobs,
     * and resetAll and selectCategory bump it.
     */
    var sequence: Long = 0

    var pageIndex: Int = 0

    var searchJob: Job? = null

    var searchMoreJob: Job? = null

    /**
     * Search generation: search pre-increments it and hands the new value to performSearch, which
     * discards its result once the value has moved on.
     */
    var epoch: Long = 0

    /**
     * Three jobs start when the model is created, and the events job shares a counter that starts
     * at zero; a profile switch reloads the list and may use the cache.
     */
    init {
        viewModelScope.launch(block = SessionListJob(0, null, this))
        viewModelScope.launch(block = SessionListJob(1, null, this))
        val counter = AtomicInteger(0)
        viewModelScope.launch(block = SessionEventsJob(counter, null, this))
        onProfileSwitch { loadSessions(false) }
    }

    /**
     * Cleared together with pageIndex by resetAll.
     */
    val pageStates = mutableMapOf<String, Any?>()

    /** Records sessions whose storage is reported as corrupt; returns true if any were found. */
    fun applyCorruptSessions(response: SessionListResponse): Boolean {
        // Only entries whose status is exactly "corrupt" count; their keys become
        // corruptStorageProfiles.
        val corruptIds = response.storage.filter { it.value == "corrupt" }.keys
        _state.update {
            if (corruptIds.isEmpty()) {
                it.copy(corruptStorageProfiles = emptySet())
            } else {
                // Existing sessions come first and distinctBy keeps the first occurrence, so an id
                // already shown keeps its old entry. hasMore is set to false, which blocks
                // loadNextPage.
                val merged = it.sessions + response.sessions
                it.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    sessions = merged.distinctBy { session -> session.id },
                    hasMore = false,
                    errorMessage = null,
                    corruptStorageProfiles = corruptIds,
                )
            }
        }
        return corruptIds.isNotEmpty()
    }

    /**
     * With offset 100 and limit 50 the next offset is 150; when limit is 0 or negative the
     * caller's offset advances by a fixed 50.
     */
    fun nextOffset(response: SessionListResponse, current: Int): Int {
        if (response.limit > 0) {
            return response.offset + response.limit
        }
        return current + 50
    }

    /**
     * All three counters are bumped before any job is cancelled, so results compared against them
     * are treated as stale. The reload afterwards may start from the cache.
     */
    fun resetAll() {
        sequence += 1
        epoch += 1
        generation += 1
        loadJob?.cancel()
        pageJob?.cancel()
        detailsJob?.cancel()
        searchJob?.cancel()
        searchMoreJob?.cancel()
        retryJob?.cancel()
        pageIndex = 0
        pageStates.clear()
        _state.update {
            it.copy(
                sessions = emptyList(),
                total = 0,
                hasMore = false,
                errorMessage = null,
                corruptStorageProfiles = emptySet(),
                stats = SessionStats(0, 0),
                isSelecting = false,
                selectedIds = emptySet(),
                emptyCount = 0,
                isSearching = false,
                searchResults = emptyList(),
                searchError = null,
                isLoadingMoreSearch = false,
                searchHasMore = false,
                searchNextOffset = null,
                searchLoadMoreError = null,
                projects = emptyList(),
            )
        }
        loadSessions(false)
    }

    /**
     * The search makes up to three requests, at attempts 0, 1 and 2. HTTP 5xx and 429 responses
     * are retried while attempt is below 2; other codes fail at once. Backoff before jitter is 500
     * ms after attempt 0 and 1000 ms after attempt 1.
     */
    suspend fun performSearch(
        query: String,
        filter: SessionCategory,
        gen: Long,
        server: ServerConfig?,
        offset: Int,
    ) {
        val maxRetries = 2
        var attempt = 0
        var lastException: IOException? = null
        var result: ApiResult<SessionSearchResponse>
        while (true) {
            try {
                val response = ApiClient.service().searchSessions(
                    query, null, automationsFilter(filter), conversationsFilter(filter), 20, offset,
                )
                if (response.isSuccessful) {
                    result = ApiSuccess(response.body() as SessionSearchResponse)
                    break
                }
                val code = response.code()
                // If reading the error body throws, the failure is reported with a null body
                // instead.
                val errorBody = try {
                    response.errorBody()?.string()
                } catch (e: Exception) {
                    null
                }
                if (!((code in 500..599 || code == 429) && attempt < maxRetries)) {
                    result = ApiFailure(httpError(code, errorBody))
                    break
                }
                // Server errors and rate limiting are retried with exponential backoff
                delay(withJitter((1 shl attempt) * 500L))
            } catch (e: IOException) {
                // An IOException fails immediately when it is not retryable or when the last
                // attempt is used; otherwise the search waits and keeps the exception for the
                // message.
                if (attempt == maxRetries || !isRetryableNetworkError(e)) {
                    result = ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
                    break
                }
                delay(withJitter((1 shl attempt) * 500L))
                lastException = e
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                result = ApiFailure(UnexpectedError("An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
                break
            }
            if (attempt == maxRetries) {
                result = ApiFailure(
                    NetworkError(
                        "Network connection failure after $maxRetries attempts: ${lastException?.message}",
                        lastException ?: IOException("Unknown connection error"),
                    )
                )
                break
            }
            attempt++
        }

        // If reading the current server throws, it counts as null, which matches only a search
        // started with a null server.
        val currentServer = runCatching { AppHolder.currentServer() }.getOrNull()
        // Drop results of a search that was superseded or belongs to another category or server
        if (gen != epoch || _state.value.section != filter || currentServer != server) return

        when (result) {
            is ApiSuccess -> {
                _state.update {
                    // Offset 0 replaces earlier results; any later offset appends to them, and
                    // distinctBy on session_id keeps the first copy.
                    val existing = if (offset == 0) emptyList() else it.searchResults
                    val response = result.data
                    val deduped = (existing + response.results).distinctBy { item -> item.session_id }
                    var nextOffset: Int? = response.next_offset
                    if (nextOffset != null) {
                        // Paging stops when the server reports no more, when next_offset does not
                        // move past the current offset, or when the page added nothing new. For
                        // example, a page at offset 20 that returns next_offset 20 ends paging, so
                        // the same page is not requested again.
                        if (!response.hasMore || nextOffset <= offset || deduped.size <= existing.size) {
                            nextOffset = null
                        }
                    }
                    it.copy(
                        isSearching = false,
                        searchResults = deduped,
                        searchError = null,
                        isLoadingMoreSearch = false,
                        searchHasMore = nextOffset != null,
                        searchNextOffset = nextOffset,
                        searchLoadMoreError = null,
                    )
                }
            }
            is ApiFailure -> {
                _state.update {
                    // A first-page failure shows the error message in searchError, while a
                    // load-more failure keeps existing results and sets a fixed message.
                    if (offset == 0) {
                        it.copy(isSearching = false, searchError = "Search failed: " + result.error.message)
                    } else {
                        it.copy(isLoadingMoreSearch = false, searchLoadMoreError = "Failed to load more")
                    }
                }
            }
        }
    }

    fun scheduleReconnect(transportGeneration: Long) {
        viewModelScope.launch(block = ReconnectDelayJob(this, transportGeneration, null))
    }

    /**
     * Leaving selection mode clears selectedIds, while entering it keeps them.
     */
    fun toggleEnabled() {
        _state.update {
            val enabled = it.isSelecting
            it.copy(isSelecting = !enabled, selectedIds = if (enabled) emptySet() else it.selectedIds)
        }
    }

    /**
     * The id is added if it is absent and removed if it is present.
     */
    fun toggleFilter(normalized: String) {
        _state.update {
            val filter = it.selectedIds.toMutableSet()
            if (filter.contains(normalized)) filter.remove(normalized) else filter.add(normalized)
            it.copy(selectedIds = filter)
        }
    }

    fun toggleCompactView() {
        _state.update {
            it.copy(pinnedExpanded = !it.pinnedExpanded)
        }
    }

    override fun onCleared() {
        stopLiveUpdates()
    }

    fun dismissNotice() {
        _state.update {
            it.copy(showEmptyCleanupDialog = false)
        }
    }

    fun clearNoticeMessage() {
        _state.update {
            it.copy(toastMessage = null)
        }
    }

    fun cancelEditing() {
        _state.update {
            it.copy(renamingSessionId = null, renameDraft = "")
        }
    }

    fun dismissConfirmDialog() {
        _state.update {
            it.copy(showBulkDeleteConfirm = false)
        }
    }

    fun dismissPrompt() {
        _state.update {
            it.copy(showPruneDialog = false)
        }
    }

    /**
     * Paging runs only when nothing is loading, more pages exist and no search query is set.
     * Setting isLoadingMore before the launch makes a repeat call do nothing until the job clears
     * the flag.
     */
    fun loadNextPage() {
        val current = _state.value
        if (!current.isLoading && !current.isLoadingMore && current.hasMore && !current.hasSearchQuery()) {
            val gen = sequence
            val server = runCatching { AppHolder.currentServer() }.getOrNull()
            val currentPageIndex = pageIndex
            _state.update {
                it.copy(isLoadingMore = true)
            }
            pageJob = viewModelScope.launch(block = LoadMoreJob(currentPageIndex, gen, null, server, current, this))
        }
    }

    /**
     * With no server the cache keys are null and the cache is skipped. For CONVERSATIONS the key
     * text is "CONVERSATIONS:null:cron", and for AUTOMATIONS it is "AUTOMATIONS:cron:null".
     */
    fun loadSessions(forceRefresh: Boolean) {
        val myGeneration = sequence
        val server = runCatching { AppHolder.currentServer() }.getOrNull()
        val currentCategory = _state.value.section
        val key = "${currentCategory.name}:${automationsFilter(currentCategory)}:${conversationsFilter(currentCategory)}"
        val cacheKey = server?.memoryCacheKey(key)
        val storageKey = server?.storageKey(key)
        var cachedResponse: SessionListResponse? = null
        // The memory cache is checked first, then secure preferences under "sessions_page_" plus
        // the storage key. A decode failure counts as a miss, and a hit from preferences is copied
        // into memory.
        if (!forceRefresh && cacheKey != null && storageKey != null) {
            cachedResponse = responseCache.get(cacheKey) as SessionListResponse?
            if (cachedResponse == null) {
                val stored = AppHolder.securePrefs?.getString("sessions_page_$storageKey", null)
                cachedResponse = if (stored != null) {
                    try {
                        NetworkModule.json.decodeFromString(SessionListResponse.serializer(), stored)
                    } catch (e: Exception) {
                        null
                    }
                } else null
                if (cachedResponse != null) {
                    responseCache.put(cacheKey, cachedResponse)
                }
            }
        }

        // If the cache holds 50 sessions and total is 120, hasMore is true and the total shown is
        // 120. If it holds 30 sessions and total is 120, hasMore is false and the total shown is
        // 30.
        if (cachedResponse != null) {
            val displayed: List<SessionInfo> = cachedResponse.sessions ?: emptyList()
            val shown = minOf(cachedResponse.sessions.size, 50)
            val total = cachedResponse.total
            val isFull = shown >= 50 && total > displayed.size
            val totalCount = if (isFull) total else displayed.size
            _state.update {
                it.copy(
                    isLoading = false,
                    sessions = displayed,
                    total = totalCount,
                    hasMore = isFull,
                    errorMessage = null,
                )
            }
        }

        pageJob?.cancel()
        val statusGeneration = sequence
        val statusServer = runCatching { AppHolder.currentServer() }.getOrNull()
        viewModelScope.launch(block = StatusRefreshJob(statusGeneration, this, statusServer, null))

        val lastConnectionJob = connectionJob
        // Only while a connection job is active, a reconnect is requested for the current
        // generation and retryJob is restarted.
        if (lastConnectionJob != null && lastConnectionJob.isActive) {
            tryReconnect(generation)
            retryJob?.cancel()
            retryJob = viewModelScope.launch(block = SessionListJob(2, null, this))
        }

        var job = loadJob
        // While a load is active it is reused. isLoading is raised only when nothing was shown
        // from the cache, so cached rows stay on screen without the loading state.
        if (job == null || !job.isActive) {
            if (cachedResponse == null) {
                _state.update {
                    it.copy(isLoading = true, errorMessage = null)
                }
            }
            job = viewModelScope.launch(
                block = LoadSessionsJob(
                    null, this, currentCategory, myGeneration, server, cacheKey, storageKey,
                    myGeneration, server, cachedResponse, forceRefresh,
                )
            )
        }
        loadJob = job
    }

    fun loadDetails() {
        var job = detailsJob
        // Stats loading follows the same rule: an active job is reused, otherwise isLoadingStats
        // is set and a new job starts.
        if (job == null || !job.isActive) {
            _state.update {
                it.copy(isLoadingStats = true, statsError = null)
            }
            job = viewModelScope.launch(block = SessionListJob(13, null, this))
        }
        detailsJob = job
    }

    fun startEditing(sessionId: String, title: String) {
        _state.update {
            it.copy(renamingSessionId = sessionId, renameDraft = title)
        }
    }

    fun loadMore(offset: Int) {
        // Offsets below 1 are ignored; otherwise the prune dialog closes, isPruning is set and the
        // job is launched.
        if (offset < 1) return
        _state.update {
            it.copy(showPruneDialog = false, isPruning = true)
        }
        viewModelScope.launch(block = LoadOlderJob(offset, null, this))
    }

    fun showNotice(message: String) {
        _state.update {
            it.copy(toastMessage = message)
        }
    }

    fun tryReconnect(transportGeneration: Long) {
        val job = connectionJob
        // All three conditions are needed: a live connection job, a matching generation, and a
        // socket reporting CONNECTED.
        if (job != null && job.isActive && transportGeneration == generation &&
            connection?.connectionState?.value == ConnectionStatus.CONNECTED
        ) {
            // Only one reconnect runs at a time; a request arriving meanwhile is remembered
            if (connectPending) {
                reconnectRequested = true
                return
            }
            connectPending = true
            viewModelScope.launch(block = ReconnectJob(this, transportGeneration, null, 3))
        }
    }

    fun selectCategory(category: SessionCategory) {
        // Selecting the current section again does nothing. Otherwise sequence and epoch are
        // bumped, running loads and searches are cancelled, and the list is emptied.
        if (_state.value.section == category) return
        sequence += 1
        loadJob?.cancel()
        pageJob?.cancel()
        searchJob?.cancel()
        searchMoreJob?.cancel()
        epoch += 1
        pageIndex = 0
        val query = _state.value.searchQuery
        _state.update {
            it.copy(
                section = category,
                isLoading = false,
                isLoadingMore = false,
                sessions = emptyList(),
                total = 0,
                hasMore = false,
                errorMessage = null,
                corruptStorageProfiles = emptySet(),
                isSelecting = false,
                selectedIds = emptySet(),
                isSearching = false,
                searchResults = emptyList(),
                searchError = null,
                sessionToDeleteConfirm = null,
            )
        }
        // A blank query reloads the list; any other query runs again in the new section.
        if (query.isBlank()) {
            loadSessions(false)
            return
        }
        search(query)
    }

    fun search(normalized: String) {
        // The pre-incremented epoch becomes this search's generation, so any older search still
        // running sees a mismatch and drops its results.
        val gen = ++epoch
        val currentFilter = _state.value.section
        searchJob?.cancel()
        searchMoreJob?.cancel()
        _state.update {
            it.copy(
                isSelecting = false,
                selectedIds = emptySet(),
                searchQuery = normalized,
                isSearching = !normalized.isBlank(),
                searchResults = emptyList(),
                searchError = null,
                isLoadingMoreSearch = false,
                searchHasMore = false,
                searchNextOffset = null,
                searchLoadMoreError = null,
            )
        }
        // Clearing the query reloads the list only if it is empty, so a list already shown stays
        // as it is.
        if (normalized.isBlank()) {
            if (_state.value.sessions.isEmpty()) loadSessions(false)
            return
        }
        val server = runCatching { AppHolder.currentServer() }.getOrNull()
        searchJob = viewModelScope.launch(block = SearchJob(this, normalized, currentFilter, gen, server, null))
    }

    /**
     * Bumping generation first makes any later tryReconnect call carrying the old value do
     * nothing. The flags are reset and live statuses are cleared.
     */
    fun stopLiveUpdates() {
        generation += 1
        connectionJob?.cancel()
        connectionJob = null
        retryJob?.cancel()
        retryJob = null
        connectPending = false
        reconnectRequested = false
        eventChannel = Channel(Channel.CONFLATED)
        _state.update {
            it.copy(liveStatuses = emptyMap())
        }
    }
}
