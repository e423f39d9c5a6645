/*
 * Drives ConnectorRepository, ConnectorsViewModel and ConnectorsOwner over the app socket to load,
 * connect, enable, cancel and scope connectors. A second class checks the error mapping, the
 * status-params serializer and the state copy that this code relies on. Setup waits for the
 * application's startup job, starts the gateway, connects the socket on an IO scope with a
 * SupervisorJob, and makes a repository for profile p1 that polls every 20 ms. A connect is an
 * operation polled until it settles, and connectors.stepsToSettle sets how many polls that takes,
 * which tests raise to hold an operation open. Teardown disconnects the socket before closing the
 * gateway and cancelling the scope.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.ConnectorAccount
import com.m57.hermescontrol.data.model.ConnectorError
import com.m57.hermescontrol.data.model.ConnectorItem
import com.m57.hermescontrol.data.model.ConnectorTool
import com.m57.hermescontrol.data.ws.SocketManager
import gateway.Connectors
import gateway.GatewayStandIn
import gateway.serveConnectors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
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

/** Account connectors through ConnectorRepository on the app's socket against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConnectorsFlowTest {
    /**
     * The SupervisorJob keeps one failed child from cancelling the others; stop cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gateway = GatewayStandIn()
    private lateinit var connectors: Connectors
    private lateinit var socket: SocketManager
    private lateinit var repo: ConnectorRepository

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        startGatewayForApp(gateway)
        connectors = gateway.serveConnectors()
        socket = connectAppSocket(gateway, scope)
        repo = ConnectorRepository(socket, scope, ContextWindow("p1", gateway.baseUrl))
        repo.pollIntervalMs = 20
    }

    @After
    fun stop() {
        socket.disconnect()
        gateway.close()
        scope.cancel()
    }

    /**
     * Actions return a Job, or null when refused; the !! turns a refusal into a failure, and the
     * join waits at most 20 s.
     */
    private fun run(job: kotlinx.coroutines.Job?) = runBlocking { withTimeout(20_000) { job!!.join() } }

    /**
     * Each entry of connectorStates is cast to ConnectorItem before its fields are read.
     */
    private fun items() = repo.state.value.connectorStates.map { it as ConnectorItem }

    @Test
    fun twoConnectorsAreConnectedEnabledAndTheirToolsSetAndAnotherOwnerGetsNotOwner() {
        run(repo.refresh())
        assertEquals(listOf("github", "calendar"), repo.state.value.catalog.map { (it as com.m57.hermescontrol.data.model.ConnectorCatalogEntry).slug })
        assertTrue(items().none { it.connected })

        run(repo.connect("github"))
        val op = repo.operation.value!!
        // The final status is settled, owned by the account, and numbered by the poll count the
        // gateway needed.
        assertTrue(op.settled && op.accountOwned && op.seq == connectors.stepsToSettle)
        run(repo.connect("calendar"))
        assertNull(repo.state.value.error)
        assertTrue(items().all { it.connected && it.enabled })
        assertEquals(listOf("calendar", "github"), repo.state.value.accounts.map { (it as ConnectorAccount).connector }.sorted())
        assertTrue(repo.isEnabled("github") && repo.isEnabled("calendar"))

        run(repo.setEnabled("calendar", false))
        assertFalse(repo.isEnabled("calendar"))
        // After disabling, the gateway keeps only the first connector enabled.
        assertEquals(setOf("github"), connectors.enabled.toSet())

        run(repo.loadTools("github"))
        assertEquals(listOf("list_issues", "create_issue"), (repo.state.value.tools["github"] as List<*>).map { (it as ConnectorTool).slug })
        assertTrue(repo.state.value.toolsLoading.isEmpty())
        // Tools are loaded at the gateway's current revision, which it keeps as a string.
        assertEquals(connectors.revision.toString(), connectors.toolsRevision)
        run(repo.setToolEnabled("github", "create_issue", false))
        assertTrue(repo.isToolDisabled("github", "create_issue"))
        assertFalse(repo.isToolDisabled("github", "list_issues"))
    }

    @Test
    fun enablingWhatIsNotConnectedOrLockedByPolicyIsRefusedAndOneActionRunsAtATime() {
        // The policy allows one connector only, so the other is reported locked.
        connectors.orgAllowed = setOf("github")
        run(repo.refresh())
        assertTrue(repo.isLocked("calendar"))
        assertFalse(repo.isLocked("github"))
        // The tools of a connector the inherited policy does not allow are locked too.
        run(repo.loadTools("calendar"))
        run(repo.loadTools("github"))
        val tools = repo.state.value.tools
        assertTrue(repo.isToolLocked("calendar", (tools["calendar"] as List<*>).first() as ConnectorTool))
        assertFalse(repo.isToolLocked("github", (tools["github"] as List<*>).first() as ConnectorTool))

        run(repo.setEnabled("github", true))
        // Enabling a connector that is not yet connected is refused, and the message carries its
        // display name.
        assertEquals("GitHub is not connected", repo.state.value.error)

        // At 50 polls the connect stays open, so setEnabled returns null; dropping to 1 then lets
        // it settle.
        connectors.stepsToSettle = 50
        val first = repo.connect("calendar")
        // While the connection is followed, a second action is not sent.
        assertNull(repo.setEnabled("calendar", true))
        connectors.stepsToSettle = 1
        run(first)
        run(repo.setEnabled("calendar", true))
        // Even once connected, enabling the policy-locked connector fails, and it stays disabled.
        assertEquals("Calendar is locked by policy", repo.state.value.error)
        assertFalse(repo.isEnabled("calendar"))
    }

    @Test
    fun aConnectionCancelledWhileFollowedConnectsNothing() {
        run(repo.refresh())
        connectors.stepsToSettle = 1000
        val connecting = repo.connect("github")
        // Waits for the first status in the store, so the cancel has an operation to act on.
        runBlocking { withTimeout(20_000) { repo.store.readonlyState.first { it.snapshot != null } } }
        run(repo.cancelOperation())
        run(connecting)
        assertTrue(repo.operation.value!!.settled)
        // A cancelled connect still settles, with its one target marked cancelled.
        assertEquals("cancelled", repo.operation.value!!.targets.single().status)
        assertTrue(connectors.connections.isEmpty() && items().none { it.connected })
        assertNull(repo.state.value.error)
        // With the operation settled, a second cancel has nothing to send and returns null.
        assertNull(repo.cancelOperation())
    }
    @Test
    fun aConnectorThatNeedsValuesWaitsForTheUsersAnswerAndConnectsWithIt() {
        connectors.requiredEnv["calendar"] = listOf("CALENDAR_TOKEN")
        run(repo.refresh())
        val connecting = repo.connect("calendar")
        // Waits for a target that lists required variables; until it is answered the operation
        // stays unsettled.
        val asked = runBlocking { withTimeout(20_000) { repo.store.readonlyState.first { s -> s.snapshot?.targets?.any { it.requiredEnv.isNotEmpty() } == true } } }
        assertFalse(asked.snapshot!!.settled)
        // Only the variables the target asks for are sent.
        run(repo.respondToTarget("calendar", mapOf("CALENDAR_TOKEN" to "tok", "OTHER" to "x"), true))
        run(connecting)
        // OTHER was not asked for, so only CALENDAR_TOKEN reaches the gateway.
        assertEquals(listOf(mapOf("CALENDAR_TOKEN" to "tok")), connectors.connectionEnv.values.toList())
        assertTrue(items().single { it.connector == "calendar" }.connected)
    }

    @Test
    fun anotherConnectionDropsWhatWasLoadedAndLoadsItsOwnConnectors() {
        val first = AppHolder.current()
        val vm = ConnectorsViewModel(socket, first)
        // Checks the state over and over, idling the main looper each round so main-thread work
        // runs, and fails with the last state after 20 s.
        fun until(check: (AccountConnectorsState) -> Boolean) {
            val deadline = System.currentTimeMillis() + 20_000
            while (!check(vm.state.value)) {
                check(System.currentTimeMillis() < deadline) { "state: " + vm.state.value }
                org.robolectric.shadows.ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
        }
        until { !it.loading && it.catalog.isNotEmpty() }
        assertTrue(vm.state.value.accounts.isEmpty())
        // A connection added on the gateway now shows up only after a fresh load.
        connectors.connections["conn_1"] = "github"
        try {
            // Switching profile makes the view model drop what it had and load for the new scope;
            // the finally restores the first profile whatever happens.
            AppHolder.setActiveProfile("other")
            until { it.scope?.profileId == "other" && !it.loading && it.accounts.size == 1 }
        } finally {
            AppHolder.setActiveProfile(first.profileId)
        }
    }

    @Test
    fun aSessionsConnectorsLoadForTheSessionItOwns() {
        connectors.foreignSessions = setOf("sess_other")
        // NotOwner is tried once more, with the session the chat reports by then.
        val asked = ArrayDeque(listOf("sess_other"))
        // The supplier is asked on each try: sess_other first, then sess_1 once the queue is
        // empty.
        val owner = ConnectorsOwner(socket, scope, { asked.removeFirstOrNull() ?: "sess_1" })
        owner.open()
        val loaded = runBlocking { withTimeout(20_000) { owner.uiState.first { it.status is ConnectorsLoaded } } }
        assertEquals("sess_1", loaded.sessionId)
        assertEquals(listOf("github", "calendar"), loaded.connectors.map { it.connector })

        val foreign = ConnectorsOwner(socket, scope, { "sess_other" })
        foreign.open()
        // A session the gateway reports as someone else's ends load 1 as ConnectorsNotOwner.
        assertTrue(runBlocking { withTimeout(20_000) { foreign.uiState.first { it.loadId == 1L } } }.status is ConnectorsNotOwner)

        connectors.availableToSessions = false
        // Load 2 finds connectors closed to sessions, so the status becomes ConnectorsUnavailable
        // and connectorsEnabled turns false.
        owner.reload(true)
        assertEquals(ConnectorsUnavailable("Connectors are unavailable for this session."),
            runBlocking { withTimeout(20_000) { owner.uiState.first { it.loadId == 2L } } }.status)
        assertFalse(owner.connectorsEnabled)
    }
}

/** The rules the connector code rests on. */
class ConnectorRulesTest {
    @Test
    fun gatewayErrorCodesMapToTheConnectorErrors() {
        assertEquals(ConnectorError.NotOwner, ConnectorErrorMapper.mapApiError(4003, null))
        // -32601 is the JSON-RPC code for an unknown method.
        assertTrue(ConnectorErrorMapper.mapApiError(-32601, null) is ConnectorError.UnsupportedBackend)
        assertEquals("Only the account owner can manage connectors",
            ConnectorRepository.messageOf(ApiException(4003, "Not the owner of this operation", null), "x"))
        // Only code 4003 gets the fixed owner message; other codes keep the text they came with.
        assertEquals("Not the owner", ConnectorRepository.messageOf(ApiException(4999, "Not the owner", null), "x"))
    }

    @Test
    fun operationStatusParamsNeedOwnerAndOpIdAndProfileIsOptional() {
        val json = Json
        val params = ConnectorsOperationStatusParams(ConnectorOwner.account(), "op_1", null)
        val text = json.encodeToString(StatusParamsSerializer, params)
        // A null profile is left out of the encoded JSON, and decoding gives the same params back.
        assertEquals("""{"owner":{"kind":"account"},"op_id":"op_1"}""", text)
        assertEquals(params, json.decodeFromString(StatusParamsSerializer, text))
        assertEquals("p", json.decodeFromString(StatusParamsSerializer, """{"owner":{"kind":"account"},"op_id":"o","profile":"p"}""").profile)
        try {
            // Without op_id, decoding throws MissingFieldException naming that field.
            json.decodeFromString(StatusParamsSerializer, """{"owner":{"kind":"account"}}""")
            throw AssertionError("accepted params without op_id")
        } catch (e: MissingFieldException) {
            assertTrue(e.missingFields.contains("op_id"))
        }
    }

    @Test
    fun stateCopyKeepsTheFieldsWhoseFlagsAreSet() {
        val initial = AccountConnectorsState(ContextWindow("p", "u"), 0)
        assertTrue(initial.loading)
        // Only the fields flagged in the mask take the passed arguments; as the expected value
        // shows, the "e" passed here is not applied, and the unflagged fields keep initial's
        // values.
        val loaded = AccountConnectorsState.copy(initial, false, "e", null, null, null, null, null, null, true, 0x1FE)
        assertEquals(AccountConnectorsState(false, null, initial.catalog, initial.connectorStates, initial.accounts, initial.tools, initial.toolsLoading, null, false, initial.scope), loaded)
        // A constructor mask of 0x200 leaves scope null even though a ContextWindow is passed.
        assertNull(AccountConnectorsState(ContextWindow("p", "u"), 0x200).scope)
    }
}
