/*
 * Runs McpServersViewModel against a GatewayStandIn given MCP routes by serveMcp, checking the
 * toasts the view model shows and the server records held in McpStandIn. Actions complete
 * asynchronously, so the helpers pump the UI thread until a state condition holds. toastAfter
 * clears the toast first, so that it waits for the message of the next action. The last test
 * checks ServerStatus.of alone, without the gateway.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.McpServer
import com.m57.hermescontrol.data.model.McpServerTestResponse
import gateway.GatewayStandIn
import gateway.McpStandIn
import gateway.serveMcp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import kotlinx.coroutines.flow.update

/** The MCP servers job through McpServersViewModel and ApiClient against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class McpServersTest {
    private lateinit var gateway: GatewayStandIn
    /**
     * Gateway-side records of the servers, read to see what each action sent.
     */
    private lateinit var mcp: McpStandIn

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        // Here startGatewayForApp builds the gateway and returns it; the MCP routes are added
        // afterwards.
        gateway = startGatewayForApp()
        mcp = gateway.serveMcp()
    }

    @After
    fun stop() = gateway.close()

    /**
     * Runs UI-thread tasks, delayed ones included, every 10 ms until done holds, failing with the
     * current state after 15 s; returns the state that satisfied done.
     */
    private fun McpServersViewModel.await(what: String, done: (McpServersUiState) -> Boolean): McpServersUiState {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "waiting for $what: ${uiState.value}" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
        return uiState.value
    }

    private fun McpServersViewModel.toastAfter(action: McpServersViewModel.() -> Unit): String? {
        // Clearing the toast first keeps an old message from ending the wait, even when the next
        // action repeats the same text.
        uiState.update { it.copy(toastMessage = null) }
        action()
        return await("a message") { it.toastMessage != null }.toastMessage
    }

    /**
     * servers is cast so its elements can be read as McpServer records.
     */
    private val McpServersUiState.list get() = servers as List<McpServer>
    /**
     * single fails when the name is missing or listed twice.
     */
    private fun McpServersViewModel.server(name: String) = uiState.value.list.single { it.name == name }

    @Test
    fun serversAreAddedTestedAuthorizedToggledEditedInstalledAndRemoved() {
        val vm = McpServersViewModel()
        vm.await("the first load") { !it.isLoading }
        assertTrue(vm.uiState.value.list.isEmpty())

        // A server with neither command nor URL is refused by the app before any call.
        vm.onNameChanged("empty")
        assertEquals("Enter a command or a URL", vm.toastAfter { addServer() })
        assertTrue(mcp.servers.isEmpty())

        // Args are split on whitespace; the double space leaves no empty argument in the gateway
        // record.
        vm.onNameChanged("fs"); vm.onCommandChanged("npx"); vm.onArgsChanged("-y  server-fs")
        assertEquals("Server 'fs' added", vm.toastAfter { addServer() })
        // The URL server is stored with oauth as its auth, exactly as given.
        vm.setAddMode(McpAddMode.URL); vm.onNameChanged("docs"); vm.onUrlChanged("https://docs.example/mcp"); vm.onAuthChanged("oauth")
        assertEquals("Server 'docs' added", vm.toastAfter { addServer() })
        vm.await("both listed") { it.list.size == 2 }
        assertEquals(listOf("-y", "server-fs"), mcp.servers.getValue("fs").args)
        assertEquals("oauth", mcp.servers.getValue("docs").auth)

        vm.testAllServers()
        // fs passes, and docs fails while it is not yet authorized, giving 1 passed, 1 failed.
        assertEquals("Tested 2 servers: 1 passed, 1 failed", vm.await("the tests") { !it.isTestingAll }.toastMessage)
        val results = vm.uiState.value.serverTestResults as Map<String, McpServerTestResponse>
        // The third argument says whether a test is running; false lets the last test result
        // decide.
        assertEquals(ServerStatus.HEALTHY, ServerStatus.of(vm.server("fs"), results["fs"], false))
        assertEquals(ServerStatus.NEEDS_AUTH, ServerStatus.of(vm.server("docs"), results["docs"], false))

        val opened = ArrayList<String>()
        // The opener records each URL it is handed, so the test can compare it with the flow's
        // authorization URL; pollMillis 20 keeps the polling interval short.
        vm.startOAuth(vm.server("docs"), { opened += it }, pollMillis = 20)
        val flow = vm.await("the flow") { it.activeOAuthFlow != null }.activeOAuthFlow!!
        assertEquals(listOf(flow.authorizationUrl), opened)
        mcp.completeFlow(flow.flowId)
        // The wait skips the starting message, so it returns the outcome of the flow.
        assertEquals("Server 'docs' authorized", vm.await("the end of the flow") { it.activeOAuthFlow == null && it.toastMessage != "Starting OAuth authorization\u2026" }.toastMessage)
        assertTrue(mcp.servers.getValue("docs").authorized)
        assertEquals("Server 'docs' passed", vm.toastAfter { testServer(server("docs")) })

        assertEquals("Server 'fs' disabled", vm.toastAfter { toggleServer(server("fs"), false) })
        assertFalse(mcp.servers.getValue("fs").enabled)
        // The gateway record changes before the listed server does, so the switch state is awaited
        // separately.
        vm.await("the switch off") { s -> !s.list.single { it.name == "fs" }.enabled }

        // editEnv opens the variables of fs; the key and value fields give one variable, stored by
        // saveEnv.
        vm.editEnv("fs"); vm.onEnvKeyChanged("ROOT"); vm.onEnvValueChanged("/srv")
        assertEquals("Server 'fs' updated", vm.toastAfter { saveEnv() })
        assertEquals(mapOf("ROOT" to "/srv"), mcp.servers.getValue("fs").env)

        vm.selectTab(McpServersTab.CATALOG)
        // The catalogue holds two entries; the query git leaves only github.
        vm.await("the catalogue") { !it.catalogLoading && it.catalogEntries.size == 2 }
        vm.onCatalogQueryChanged("git")
        val github = vm.filteredCatalog().single()
        vm.selectCatalogEntry(github)
        // Installing without its required variable is refused, naming the variable.
        assertEquals("Missing required variables: GITHUB_TOKEN", vm.toastAfter { installCatalogEntry() })
        vm.onCatalogEnvChanged("GITHUB_TOKEN", "ghp_x")
        assertEquals("Installed 'github'", vm.toastAfter { installCatalogEntry() })
        assertEquals(mapOf("GITHUB_TOKEN" to "ghp_x"), mcp.servers.getValue("github").env)
        // The list loaded after the install lands before the removal (else it would bring docs back).
        vm.await("github listed") { s -> s.list.any { it.name == "github" } }

        assertEquals("Server 'docs' removed", vm.toastAfter { deleteServer(server("docs")) })
        // After the removal the list holds fs then github, in that order.
        vm.await("the list after removal") { s -> s.list.map { it.name } == listOf("fs", "github") }
        assertEquals(setOf("fs", "github"), mcp.servers.keys)
    }

    @Test
    fun aRefusedToggleRestoresTheSwitchWithTheError() {
        val vm = McpServersViewModel()
        vm.onNameChanged("fs"); vm.onCommandChanged("npx")
        vm.toastAfter { addServer() }
        vm.await("the server") { it.list.size == 1 }
        // The gateway refuses the toggle while still listing the server (a list load may still land).
        gateway.routes.remove("PUT api/mcp/servers/fs/enabled")
        assertEquals("Failed to toggle server: not found", vm.toastAfter { toggleServer(server("fs"), false) })
        // The switch goes back to enabled once the toggle is refused.
        assertTrue(vm.server("fs").enabled)
    }

    @Test
    fun importAddsEachServerAndNamesTheOnesTheGatewayRefused() {
        val vm = McpServersViewModel()
        vm.onInputChanged("not json")
        assertEquals("Invalid JSON: no servers found", vm.toastAfter { importJson() })
        vm.onInputChanged("""{"mcpServers":{"a":{"command":"uvx","args":["srv-a"],"env":{"K":"v"}},"b":{"url":"https://b.example"},"c":{}}}""")
        // a and b are imported; c has neither command nor URL, and the gateway's refusal is named
        // in the toast.
        assertEquals("Imported 2 server(s); failed: c: command or url is required", vm.toastAfter { importJson() })
        assertEquals(mapOf("K" to "v"), mcp.servers.getValue("a").env)
        // A URL-only server is stored with the http transport.
        assertEquals("http", mcp.servers.getValue("b").transport)
        // The import dialog remains open after this import.
        assertTrue(vm.uiState.value.showImportDialog)
        // A server name taken twice is refused before any call.
        vm.onNameChanged("a"); vm.onCommandChanged("x")
        // Waits for a and b to be listed before adding a again.
        vm.await("the list") { it.list.size == 2 }
        assertEquals("Server 'a' already exists", vm.toastAfter { addServer() })
    }

    @Test
    fun theBadgeFollowsTestingThenTheLastTestThenTheGatewaysStatus() {
        val server = McpServer("s", auth = "oauth", status = "healthy")
        // Precedence: a running test gives TESTING; otherwise a failed result gives ERROR, or
        // NEEDS_AUTH for the 401 authorization message on this oauth server; with no result the
        // gateway's status decides, healthy giving HEALTHY and disabled giving OTHER.
        assertEquals(ServerStatus.TESTING, ServerStatus.of(server, McpServerTestResponse(true), true))
        assertEquals(ServerStatus.ERROR, ServerStatus.of(server, McpServerTestResponse(false, "boom"), false))
        assertEquals(ServerStatus.NEEDS_AUTH, ServerStatus.of(server, McpServerTestResponse(false, "401: authorization required"), false))
        assertEquals(ServerStatus.HEALTHY, ServerStatus.of(server, null, false))
        assertEquals(ServerStatus.OTHER, ServerStatus.of(McpServer("s", status = "disabled"), null, false))
    }
}
