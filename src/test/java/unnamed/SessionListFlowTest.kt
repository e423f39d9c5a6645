/*
 * Drives SessionListViewModel against GatewayStandIn with its session routes served, through the
 * app's REST client and, where a test needs change events, its live socket. Setup waits for app
 * startup and then starts the gateway; teardown disconnects the app's socket before closing the
 * gateway. waitFor polls state while idling the main looper, and connectSocket makes the gateway
 * the active profile and blocks until the socket reports CONNECTED. Some steps edit _state
 * directly to reach a branch, or call internal helpers such as applyCorruptSessions and nextOffset
 * with hand-made responses.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.SessionInfo
import com.m57.hermescontrol.data.model.SessionListResponse
import gateway.GatewayStandIn
import gateway.serveSessions
import gateway.sessions
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The session list through the app's own view model, REST client and socket, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionListFlowTest {
    /**
     * JUnit creates a fresh test instance for each test, so each test gets its own gateway.
     */
    private val gateway = GatewayStandIn()
    private val app get() = RuntimeEnvironment.getApplication() as HermesControlApp

    @Before
    fun start() {
        runBlocking { app.startup.join() }
        startGatewayForApp(gateway)
        gateway.serveSessions()
    }

    @After
    fun stop() {
        // The socket is disconnected before the gateway closes, so the shared socket manager does
        // not stay attached to a closed server.
        app.socketManager.disconnect()
        gateway.close()
    }

    /**
     * Polls until ok accepts the state and returns it; fails with the last state after 20 seconds.
     */
    private fun waitFor(vm: SessionListViewModel, what: String, ok: (SessionsUiState) -> Boolean): SessionsUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!ok(vm.state.value)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what; state: ${vm.state.value}")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return vm.state.value
    }

    /** Makes the stand-in the app's active gateway, so its socket (and change events) reach the app. */
    private fun connectSocket() {
        val id = "sessions-test"
        // Any earlier entry with this id is dropped first, so repeated runs do not pile up
        // duplicate entries.
        AppHolder.saveProfiles(AppHolder.profiles().filter { it.id != id } + ServerEntry(id, "Stand-in", gateway.baseUrl))
        AppHolder.setProfileToken(id, gateway.token)
        AppHolder.setActiveProfile(id)
        CertificatePins.pin("127.0.0.1:${gateway.port}", gateway.fingerprint)
        ProfileConnector.connect(id)
        val deadline = System.currentTimeMillis() + 20_000
        // The loop only sleeps between reads, without idling the looper, while it waits for the
        // socket state to become CONNECTED.
        while (app.socketManager.connectionState.value != ConnectionStatus.CONNECTED) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("socket: ${app.socketManager.connectionState.value}")
            Thread.sleep(20)
        }
    }

    /**
     * Ids are compared as a set, so the checks ignore list order.
     */
    private fun ids(state: SessionsUiState) = state.sessions.map { it.id }.toSet()

    @Test
    fun browseSearchRenameDeleteBulkDeleteAndLiveUpdates() {
        val store = gateway.sessions
        // The two lastActive values put s1 ahead of s2 when sorted by recent activity.
        store.add("s1", "Deploy notes", messages = listOf("deploy the api"), lastActive = 3_000_000_000.0)
        store.add("s2", "Groceries", messages = listOf("buy milk", "and bread"), lastActive = 2_999_000_000.0)
        // A session whose source is cron belongs to automations, not conversations.
        store.add("c1", "Nightly report", source = "cron", messages = listOf("report of the night"))
        // e1 has no messages, and it makes up the emptyCount of 1.
        store.add("e1", "Nothing yet")
        connectSocket()
        val vm = SessionListViewModel()

        // Conversations leave out the cron sessions; the empty one is counted for cleanup.
        var state = waitFor(vm, "conversations") { ids(it) == setOf("s1", "s2", "e1") && it.emptyCount == 1 }
        // s1 and s2 come first, newest first; e1 carries no lastActive.
        assertEquals(listOf("s1", "s2"), state.sessions.take(2).map { it.id })
        vm.selectCategory(SessionCategory.AUTOMATIONS)
        waitFor(vm, "automations") { ids(it) == setOf("c1") }
        vm.selectCategory(SessionCategory.CONVERSATIONS)
        waitFor(vm, "back to conversations") { ids(it) == setOf("s1", "s2", "e1") }

        // Full-text search finds a message; a blank search shows the full list again.
        vm.search("milk")
        state = waitFor(vm, "search") { !it.isSearching && it.searchResults.isNotEmpty() }
        assertEquals(listOf("s2"), state.searchResults.map { it.session_id })
        vm.search("")
        assertTrue(vm.state.value.searchResults.isEmpty())
        assertFalse(vm.state.value.hasSearchQuery())

        // A blank title is refused with the code's own message, and nothing is sent.
        vm.startEditing("s2", "Groceries")
        // The draft is set directly in _state to the whitespace-only title.
        vm._state.update { it.copy(renameDraft = "   ") }
        vm.commitRename()
        // A blank title is refused locally, and the gateway's title is unchanged.
        assertEquals("Title cannot be empty", vm.state.value.toastMessage)
        assertEquals("Groceries", store.byId.getValue("s2").title)
        vm.startEditing("s2", "Groceries")
        vm._state.update { it.copy(renameDraft = "Shopping") }
        vm.commitRename()
        waitFor(vm, "rename") { it.renamingSessionId == null && it.sessions.any { s -> s.title == "Shopping" } }
        assertEquals("Shopping", store.byId.getValue("s2").title)

        // Delete one, then bulk delete the selection.
        vm.confirmDelete("s1")
        // confirmDelete marks the session, and deleteConfirmed sends the delete.
        vm.deleteConfirmed()
        waitFor(vm, "delete") { "s1" !in ids(it) && it.deletingSessionIds.isEmpty() }
        assertFalse(store.byId.containsKey("s1"))
        // After toggleEnabled, toggleFilter adds s2 and e1 to the selection that bulk delete acts
        // on.
        vm.toggleEnabled()
        vm.toggleFilter("s2")
        vm.toggleFilter("e1")
        vm.requestBulkDelete()
        assertTrue(vm.state.value.showBulkDeleteConfirm)
        vm.bulkDelete()
        state = waitFor(vm, "bulk delete") { !it.isDeletingBulk && it.sessions.isEmpty() }
        // The toast counts the two removed sessions, and only the cron session c1 is left on the
        // gateway.
        assertEquals("Deleted 2 sessions", state.toastMessage)
        assertEquals(setOf("c1"), store.byId.keys)

        // A session made elsewhere on the gateway shows up through the change event.
        store.add("n1", "From the desktop", messages = listOf("hello"))
        // n1 is added after the socket connected, and it reaches the list only through the change
        // event.
        waitFor(vm, "live update") { ids(it) == setOf("n1") }
    }

    @Test
    fun searchPagesUntilTheServerHasNoMore() {
        (1..25).forEach { gateway.sessions.add("p$it", "Plan $it", messages = listOf("plan number $it")) }
        // No socket is connected here, so the list comes from REST alone.
        val vm = SessionListViewModel()
        waitFor(vm, "list") { it.total == 25 }
        vm.search("plan")
        var state = waitFor(vm, "first page") { !it.isSearching && it.searchResults.isNotEmpty() }
        // The first page holds 20 results, and the next offset is 20.
        assertEquals(20, state.searchResults.size)
        assertTrue(state.searchHasMore)
        assertEquals(20, state.searchNextOffset)
        // While a search is running, Load more does nothing (ActionFunctionReference case 11).
        vm._state.update { it.copy(isSearching = true) }
        vm.loadMoreSearch()
        assertFalse(vm.state.value.isLoadingMoreSearch)
        vm._state.update { it.copy(isSearching = false) }
        vm.loadMoreSearch()
        // The second page adds the remaining 5, making 25 in all.
        state = waitFor(vm, "second page") { !it.isLoadingMoreSearch && it.searchResults.size == 25 }
        // The last page ends paging.
        assertFalse(state.searchHasMore)
        // A null next offset together with searchHasMore false ends paging.
        assertNull(state.searchNextOffset)
    }

    @Test
    fun aFailedSearchSaysSoAndAPruneOfZeroDaysIsIgnored() {
        // A lastActive of 1000 seconds lies far older than 30 days, so the prune removes old.
        gateway.sessions.add("old", "Old one", messages = listOf("x"), lastActive = 1_000.0)
        gateway.sessions.add("new", "New one", messages = listOf("y"))
        val vm = SessionListViewModel()
        waitFor(vm, "list") { ids(it) == setOf("old", "new") }

        // A blank search runs nothing; a search the gateway fails says why.
        vm.search(" ")
        assertFalse(vm.state.value.isSearching)
        // With the search route removed, the gateway answers not found, and that text appears in
        // searchError.
        gateway.routes.remove("GET api/sessions/search")
        vm.search("x")
        val failed = waitFor(vm, "failed search") { !it.isSearching }
        assertEquals("Search failed: not found", failed.searchError)

        // loadMore(0) starts no prune.
        vm.loadMore(0)
        assertFalse(vm.state.value.isPruning)
        // A next page still loading when the prune reloads the list is cancelled (loadSessions), and
        // the reload ends its "loading more", or paging stays blocked.
        vm._state.update { it.copy(isLoadingMore = true) }
        // loadMore(30) prunes sessions older than 30 days and reloads the list.
        vm.loadMore(30)
        val pruned = waitFor(vm, "prune") { !it.isPruning && !it.isLoading && ids(it) == setOf("new") }
        assertEquals("Pruned sessions older than 30 days", pruned.toastMessage)
        // The reload clears isLoadingMore, which had been set by hand before the prune.
        assertFalse(pruned.isLoadingMore)
        assertEquals(setOf("new"), gateway.sessions.byId.keys)
    }

    @Test
    fun corruptStorageStopsPagingAndOffsetsFollowTheServer() {
        val vm = SessionListViewModel()
        waitFor(vm, "first load") { !it.isLoading }
        vm._state.update { it.copy(sessions = listOf(SessionInfo("a")), hasMore = true) }
        // Profile work reports corrupt while home reports ok, and session a arrives with a
        // different title.
        val corrupt = SessionListResponse(listOf(SessionInfo("a", title = "other"), SessionInfo("b")), 10, 50, 0, mapOf("work" to "corrupt", "home" to "ok"))
        // It returns true because a profile reports corrupt.
        assertTrue(vm.applyCorruptSessions(corrupt))
        val state = vm.state.value
        // The sessions held win over incoming ones with the same id, and paging stops.
        assertEquals(listOf(null, null), state.sessions.map { it.title })
        assertEquals(listOf("a", "b"), state.sessions.map { it.id })
        assertFalse(state.hasMore)
        assertEquals(setOf("work"), state.corruptStorageProfiles)
        // With no corrupt profile it returns false and clears the corrupt set, and the sessions
        // stay as they were.
        assertFalse(vm.applyCorruptSessions(SessionListResponse(emptyList(), 0, 0, 0, mapOf("home" to "ok"))))
        assertTrue(vm.state.value.corruptStorageProfiles.isEmpty())
        assertEquals(listOf("a", "b"), vm.state.value.sessions.map { it.id })

        // These response values give 150, the sum of 50 and 100, with 7 passed as the second
        // argument.
        assertEquals(150, vm.nextOffset(SessionListResponse(emptyList(), 0, 50, 100), 7))
        // With 0 in place of 50, the result is 57 instead.
        assertEquals(57, vm.nextOffset(SessionListResponse(emptyList(), 0, 0, 100), 7))
    }
}
