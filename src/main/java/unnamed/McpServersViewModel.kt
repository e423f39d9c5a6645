/*
 * Backs the MCP servers screen with one MutableStateFlow of McpServersUiState, and every action
 * changes it through the copy extension. Gateway calls go through ApiClient.call on the injected
 * dispatcher and come back as ApiSuccess or ApiFailure; a failure becomes a toast or an error
 * message built by failureMessage. Most writes that succeed end with refreshServers, which cancels
 * any load still running so the newest list wins. The testingServers set marks servers as busy:
 * toggle, delete, OAuth and single tests do nothing for a busy server. oauthPollJob keeps at most
 * one OAuth poll running.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.AddMcpServerRequest
import com.m57.hermescontrol.data.model.McpCatalogEntry
import com.m57.hermescontrol.data.model.McpCatalogInstallRequest
import com.m57.hermescontrol.data.model.McpOAuthFlowResponse
import com.m57.hermescontrol.data.model.McpServer
import com.m57.hermescontrol.data.model.McpServerTestResponse
import com.m57.hermescontrol.data.model.McpServerToggleRequest
import com.m57.hermescontrol.data.model.McpServerUpdateRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The two tabs of the MCP servers screen: the configured servers and the catalogue. */
enum class McpServersTab { INSTALLED, CATALOG }

/** How a server is added by hand: a command run over stdio, or a URL reached over HTTP. */
enum class McpAddMode { COMMAND, URL }

/** The badge of a server card, in the order the card reads them: healthy, needs auth, error, testing, the server's own status. */
enum class ServerStatus {
    /**
     * The checks in of are made in this order: testing, the last test result, the gateway status,
     * an auth error, and any other error.
     */
    HEALTHY, NEEDS_AUTH, ERROR, TESTING, OTHER;

    companion object {
        /** A server being tested shows testing; else its last test, else the status the gateway reports. */
        @JvmStatic
        fun of(server: McpServer, test: McpServerTestResponse?, testing: Boolean): ServerStatus = when {
            // Being tested comes first, and a stored test result comes before the gateway's
            // status. For example, a failed test with auth "oauth" and the error "HTTP 401" gives
            // NEEDS_AUTH; the same error with any other auth gives ERROR.
            testing -> TESTING
            test != null -> if (test.ok) HEALTHY else if (needsAuth(server, test.error)) NEEDS_AUTH else ERROR
            server.status == "healthy" || server.status == "connected" -> HEALTHY
            server.status == "needs_auth" || needsAuth(server, server.error) -> NEEDS_AUTH
            server.status == "error" || !server.error.isNullOrBlank() -> ERROR
            else -> OTHER
        }

        /**
         * The "401" match is case-sensitive, but "auth" is matched ignoring case, so an error such
         * as "Unauthorized" also counts. Servers whose auth is not "oauth" never count as needing
         * auth.
         */
        private fun needsAuth(server: McpServer, error: String?): Boolean =
            server.auth == "oauth" && error != null && (error.contains("401") || error.contains("auth", ignoreCase = true))
    }
}

/** Kotlin's copy for the Java state class, by field name. */
fun McpServersUiState.copy(
    selectedTab: McpServersTab = this.selectedTab,
    isLoading: Boolean = this.isLoading,
    servers: List<McpServer> = this.servers as List<McpServer>,
    errorMessage: String? = this.errorMessage,
    toastMessage: String? = this.toastMessage,
    showAddForm: Boolean = this.showAddForm,
    addMode: McpAddMode = this.addMode,
    addServerName: String = this.addServerName,
    addServerUrl: String = this.addServerUrl,
    addServerCommand: String = this.addServerCommand,
    addServerArgs: String = this.addServerArgs,
    addServerAuth: String = this.addServerAuth,
    addServerBearerToken: String = this.addServerBearerToken,
    addingServer: Boolean = this.addingServer,
    showImportDialog: Boolean = this.showImportDialog,
    importJsonInput: String = this.importJsonInput,
    isImportingJson: Boolean = this.isImportingJson,
    serverTestResults: Map<String, McpServerTestResponse> = this.serverTestResults as Map<String, McpServerTestResponse>,
    testingServers: Set<String> = this.testingServers as Set<String>,
    isTestingAll: Boolean = this.isTestingAll,
    editingEnvFor: String? = this.editingEnvFor,
    envKeyInput: String = this.envKeyInput,
    envValueInput: String = this.envValueInput,
    catalogQuery: String = this.catalogQuery,
    catalogEntries: List<McpCatalogEntry> = this.catalogEntries as List<McpCatalogEntry>,
    catalogLoading: Boolean = this.catalogLoading,
    catalogError: String? = this.catalogError,
    installingCatalogEntry: String? = this.installingCatalogEntry,
    catalogInstallEnv: Map<String, String> = this.catalogInstallEnv as Map<String, String>,
    activeOAuthFlow: McpOAuthFlowResponse? = this.activeOAuthFlow,
): McpServersUiState = McpServersUiState(
    selectedTab, isLoading, servers, errorMessage, toastMessage, showAddForm, addMode, addServerName, addServerUrl,
    addServerCommand, addServerArgs, addServerAuth, addServerBearerToken, addingServer, showImportDialog, importJsonInput,
    isImportingJson, serverTestResults, testingServers, isTestingAll, editingEnvFor, envKeyInput, envValueInput,
    catalogQuery, catalogEntries, catalogLoading, catalogError, installingCatalogEntry, catalogInstallEnv, activeOAuthFlow,
)

/**
 * The MCP servers screen's state and actions: the configured servers with their state, adding one
 * by hand or from a pasted `mcpServers` JSON, editing its environment, enabling, testing, removing,
 * OAuth authorization (the flow polled until it ends), and installing from the catalogue with its
 * environment variables. All calls go to the gateway through [ApiClient].
 */
class McpServersViewModel(
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    // The screen starts on the installed tab, in command mode, not loading, and with every list,
    // map and input empty.
    @JvmField
    val uiState = MutableStateFlow(
        McpServersUiState(
            McpServersTab.INSTALLED, false, emptyList<McpServer>(), null, null, false, McpAddMode.COMMAND, "", "", "", "",
            "", "", false, false, "", false, emptyMap<String, McpServerTestResponse>(), emptySet<String>(), false, null,
            "", "", "", emptyList<McpCatalogEntry>(), false, null, null, emptyMap<String, String>(), null,
        ),
    )

    /** The running poll of an OAuth flow; one at a time. */
    @JvmField var oauthPollJob: Job? = null

    init {
        refreshServers(true)
        // The block given to onProfileSwitch drops the servers, test results, busy marks and OAuth
        // flow left from before, then reloads without showing the loading state.
        onProfileSwitch {
            uiState.update { it.copy(isLoading = false, servers = emptyList<McpServer>(), errorMessage = null, serverTestResults = emptyMap<String, McpServerTestResponse>(), testingServers = emptySet<String>(), isTestingAll = false, activeOAuthFlow = null) }
            refreshServers(false)
        }
    }

    // The Java state holds a raw list, so it is cast back to McpServer items here.
    private val servers: List<McpServer> get() = uiState.value.servers as List<McpServer>

    /** The load under way; a newer one cancels it, so an older list can't overwrite a newer one. */
    private var refreshJob: Job? = null

    /** Loads the configured servers; [showLoading] shows the loading state meanwhile. */
    fun refreshServers(showLoading: Boolean) {
        // The old error is cleared only when loading is shown; a quiet refresh leaves it until the
        // result arrives.
        if (showLoading) uiState.update { it.copy(isLoading = true, errorMessage = null) }
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The call runs on the dispatcher, while the state update happens back in
            // viewModelScope. A cancelled job never reaches either branch.
            when (val result = withContext(dispatcher) { ApiClient.call { getMcpServers() } }) {
                is ApiSuccess -> uiState.update { it.copy(isLoading = false, servers = result.data.servers, errorMessage = null) }
                is ApiFailure -> uiState.update { it.copy(isLoading = false, errorMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to load MCP servers")) }
            }
        }
    }

    fun selectTab(tab: McpServersTab) {
        uiState.update { it.copy(selectedTab = tab) }
        // The catalogue loads the first time its tab is opened. While the loaded list is empty,
        // each new visit to the tab loads it again.
        if (tab == McpServersTab.CATALOG && uiState.value.catalogEntries.isEmpty()) loadCatalog()
    }

    /** A server is busy while it is tested. */
    fun isServerBusy(name: String): Boolean = (uiState.value.testingServers as Set<String>).contains(name)

    // --- Adding a server ---

    fun setShowAddForm(show: Boolean) = uiState.update { it.copy(showAddForm = show) }
    fun setAddMode(mode: McpAddMode) = uiState.update { it.copy(addMode = mode) }
    fun onNameChanged(text: String) = uiState.update { it.copy(addServerName = text) }
    fun onUrlChanged(text: String) = uiState.update { it.copy(addServerUrl = text) }
    fun onCommandChanged(text: String) = uiState.update { it.copy(addServerCommand = text) }
    fun onArgsChanged(text: String) = uiState.update { it.copy(addServerArgs = text) }
    fun onAuthChanged(text: String) = uiState.update { it.copy(addServerAuth = text) }
    fun onBearerTokenChanged(text: String) = uiState.update { it.copy(addServerBearerToken = text) }

    /**
     * Adds the server of the form: a name and, by the add mode, a command (with space-separated
     * arguments) or a URL; a bearer token goes as the Authorization header.
     */
    fun addServer() {
        val state = uiState.value
        val name = state.addServerName.trim()
        // The URL and command are each kept only in their own mode and only when not blank. So in
        // URL mode a typed command is ignored, and a blank URL leads to "Enter a command or a
        // URL".
        val url = state.addServerUrl.trim().takeIf { state.addMode == McpAddMode.URL && it.isNotEmpty() }
        val command = state.addServerCommand.trim().takeIf { state.addMode == McpAddMode.COMMAND && it.isNotEmpty() }
        val problem = when {
            name.isEmpty() -> "Server name is required"
            // The duplicate check compares the trimmed name exactly with the names of the servers
            // loaded so far.
            servers.any { it.name == name } -> "Server '$name' already exists"
            url == null && command == null -> "Enter a command or a URL"
            else -> null
        }
        if (problem != null) {
            uiState.update { it.copy(toastMessage = problem) }
            return
        }
        val token = state.addServerBearerToken.trim()
        // Arguments are split on runs of white space: "-y   pkg" gives ["-y", "pkg"], and blank
        // arguments give an empty list because the single "" is filtered out. Arguments are sent
        // only with a command, the bearer header only in URL mode, and a blank auth is sent as
        // null.
        val request = AddMcpServerRequest(
            name = name,
            transport = if (url != null) "http" else "stdio",
            command = command,
            args = command?.let { state.addServerArgs.trim().split(Regex("\\s+")).filter { it.isNotEmpty() } },
            url = url,
            headers = if (url != null && token.isNotEmpty()) mapOf("Authorization" to "Bearer $token") else null,
            auth = state.addServerAuth.trim().ifEmpty { null },
        )
        // The form stays marked as adding until the call ends; whatever the outcome, addingServer
        // is set back to false.
        uiState.update { it.copy(addingServer = true) }
        viewModelScope.launch {
            when (val result = withContext(dispatcher) { ApiClient.call { addMcpServer(request) } }) {
                is ApiSuccess -> {
                    uiState.update {
                        it.copy(
                            addingServer = false, showAddForm = false, addServerName = "", addServerUrl = "", addServerCommand = "",
                            addServerArgs = "", addServerAuth = "", addServerBearerToken = "", toastMessage = "Server '$name' added",
                        )
                    }
                    refreshServers(false)
                }
                is ApiFailure -> uiState.update { it.copy(addingServer = false, toastMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to add server")) }
            }
        }
    }

    // --- Importing a JSON configuration ---

    fun setShowImportDialog(show: Boolean) = uiState.update { it.copy(showImportDialog = show) }

    /** The pasted JSON of the import dialog. */
    fun onInputChanged(text: String) = uiState.update { it.copy(importJsonInput = text) }

    /** Adds each server of a pasted `{"mcpServers": {name: {command, args, url, env, headers}}}` (or the bare map). */
    fun importJson() {
        // Input that does not parse, or whose top level is not an object, gives null and leads to
        // the toast below.
        val root = runCatching { Json.parseToJsonElement(uiState.value.importJsonInput) as? JsonObject }.getOrNull()
        // The mcpServers object is used when there is one; otherwise the root itself is taken as
        // the map of servers. Entries whose value is not an object are dropped: {"a": {...}, "b":
        // 1} imports only a.
        val entries = (root?.get("mcpServers") as? JsonObject ?: root)?.entries?.mapNotNull { (name, value) -> (value as? JsonObject)?.let { name to it } }
        if (entries.isNullOrEmpty()) {
            uiState.update { it.copy(toastMessage = "Invalid JSON: no servers found") }
            return
        }
        uiState.update { it.copy(isImportingJson = true) }
        viewModelScope.launch {
            var added = 0
            val failures = ArrayList<String>()
            // Servers are added one call at a time, in the map's order, and a failure does not
            // stop the ones after it.
            for ((name, spec) in entries) {
                fun text(key: String) = (spec[key] as? JsonPrimitive)?.contentOrNull
                // An env or header value that is not a primitive, or is JSON null, becomes an
                // empty string.
                fun map(key: String) = (spec[key] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }
                val url = text("url")
                val request = AddMcpServerRequest(
                    name, if (url != null) "http" else "stdio", text("command"),
                    (spec["args"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }, url, map("env"), map("headers"), text("auth"),
                )
                when (val result = withContext(dispatcher) { ApiClient.call { addMcpServer(request) } }) {
                    is ApiSuccess -> added++
                    is ApiFailure -> failures += "$name: ${result.error.message}"
                }
            }
            // The dialog stays open with its input only when a server failed. For 3 entries with
            // one failure, the toast reads "Imported 2 server(s); failed: name: message".
            uiState.update {
                it.copy(
                    isImportingJson = false,
                    showImportDialog = failures.isNotEmpty(),
                    importJsonInput = if (failures.isEmpty()) "" else it.importJsonInput,
                    toastMessage = "Imported $added server(s)" + if (failures.isEmpty()) "" else "; failed: " + failures.joinToString("; "),
                )
            }
            refreshServers(false)
        }
    }

    // --- Editing a server's environment ---

    fun editEnv(name: String?) = uiState.update { it.copy(editingEnvFor = name, envKeyInput = "", envValueInput = "") }
    fun onEnvKeyChanged(text: String) = uiState.update { it.copy(envKeyInput = text) }
    fun onEnvValueChanged(text: String) = uiState.update { it.copy(envValueInput = text) }

    /** Sets the typed variable in the environment of the server being edited. */
    fun saveEnv() {
        val state = uiState.value
        // Without a server being edited, saveEnv does nothing. The key is trimmed but the value is
        // sent as typed.
        val name = state.editingEnvFor ?: return
        val key = state.envKeyInput.trim()
        if (key.isEmpty()) {
            uiState.update { it.copy(toastMessage = "Variable name is required") }
            return
        }
        viewModelScope.launch {
            val request = McpServerUpdateRequest(env = mapOf(key to state.envValueInput))
            when (val result = withContext(dispatcher) { ApiClient.call { updateMcpServer(name, request) } }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(editingEnvFor = null, envKeyInput = "", envValueInput = "", toastMessage = "Server '$name' updated") }
                    refreshServers(false)
                }
                is ApiFailure -> uiState.update { it.copy(toastMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to update server")) }
            }
        }
    }

    // --- Per-server actions ---

    /**
     * Enables or disables [server]: shown at once, put back with the error when the gateway
     * refuses. A server a plugin brings along is left alone.
     */
    fun toggleServer(server: McpServer, enable: Boolean) {
        // Servers owned by a plugin, and servers being tested, are not changed.
        if (server.isPluginOwned || isServerBusy(server.name)) return
        val previous = server.enabled
        // The switch flips at once, before the gateway answers.
        uiState.update { s -> s.copy(servers = (s.servers as List<McpServer>).map { if (it.name == server.name) it.copy(enabled = enable) else it }) }
        viewModelScope.launch {
            when (val result = withContext(dispatcher) { ApiClient.call { setMcpServerEnabled(server.name, McpServerToggleRequest(enable)) } }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(toastMessage = "Server '" + server.name + "' " + (if (enable) "enabled" else "disabled")) }
                    // A list loaded before the change would show the switch as it was.
                    refreshServers(false)
                }
                is ApiFailure -> {
                    val message = failureMessage(this@McpServersViewModel, result.error, "Failed to toggle server")
                    // On failure only that server's enabled flag is set back to its value from
                    // before the call, found by name.
                    uiState.update { s ->
                        s.copy(servers = (s.servers as List<McpServer>).map { if (it.name == server.name) it.copy(enabled = previous) else it }, toastMessage = message)
                    }
                }
            }
        }
    }

    fun deleteServer(server: McpServer) {
        if (server.isPluginOwned || isServerBusy(server.name)) return
        viewModelScope.launch {
            // A deleted server is removed from the local list and its test result dropped, with no
            // reload from the gateway.
            when (val result = withContext(dispatcher) { ApiClient.call { deleteMcpServer(server.name) } }) {
                is ApiSuccess -> uiState.update { s ->
                    s.copy(
                        servers = (s.servers as List<McpServer>).filter { it.name != server.name },
                        serverTestResults = s.serverTestResults as Map<String, McpServerTestResponse> - server.name,
                        toastMessage = "Server '" + server.name + "' removed",
                    )
                }
                is ApiFailure -> uiState.update { it.copy(toastMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to remove server")) }
            }
        }
    }

    fun testServer(server: McpServer) {
        if (isServerBusy(server.name)) return
        // Marks the server as busy so that toggle, delete, OAuth and a second test ignore it until
        // the test ends.
        uiState.update { it.copy(testingServers = it.testingServers as Set<String> + server.name) }
        viewModelScope.launch {
            val response = test(server.name)
            uiState.update {
                it.copy(
                    testingServers = it.testingServers as Set<String> - server.name,
                    serverTestResults = it.serverTestResults as Map<String, McpServerTestResponse> + (server.name to response),
                    toastMessage = if (response.ok) "Server '" + server.name + "' passed" else "Server '" + server.name + "' failed: " + (response.error ?: response.message ?: ""),
                )
            }
        }
    }

    /** Tests every enabled server at once: "Tested 3 servers: 2 passed, 1 failed". */
    fun testAllServers() {
        // Only enabled servers are tested. The isTestingAll flag stops a second run from starting
        // while one is under way.
        val targets = servers.filter { it.enabled }
        if (targets.isEmpty() || uiState.value.isTestingAll) return
        val names = targets.map { it.name }.toSet()
        uiState.update { it.copy(toastMessage = "Testing ${targets.size} server(s)\u2026", testingServers = it.testingServers as Set<String> + names, isTestingAll = true) }
        viewModelScope.launch {
            // Each test runs as its own async child of viewModelScope, so the tests run at the
            // same time and the update waits for all of them.
            val results = targets.map { server -> async { server.name to test(server.name) } }.awaitAll().toMap()
            val passed = results.values.count { it.ok }
            uiState.update {
                it.copy(
                    toastMessage = "Tested ${targets.size} servers: $passed passed, ${targets.size - passed} failed",
                    serverTestResults = it.serverTestResults as Map<String, McpServerTestResponse> + results,
                    testingServers = it.testingServers as Set<String> - names,
                    isTestingAll = false,
                )
            }
        }
    }

    // A failed call never throws here: it becomes a failed response carrying the error's message,
    // so callers always get a result to store.
    private suspend fun test(name: String): McpServerTestResponse =
        when (val result = withContext(dispatcher) { ApiClient.call { testMcpServer(name) } }) {
            is ApiSuccess -> result.data
            is ApiFailure -> McpServerTestResponse(false, result.error.message)
        }

    /**
     * Starts the OAuth authorization of [server]: the authorization URL goes to [openUrl] and the
     * flow is polled every [pollMillis] until it is no longer pending.
     */
    fun startOAuth(server: McpServer, openUrl: (String) -> Unit, pollMillis: Long = 2000) {
        if (server.isPluginOwned || isServerBusy(server.name)) return
        // A poll already running for another server is cancelled before the new flow starts.
        oauthPollJob?.cancel()
        uiState.update { it.copy(toastMessage = "Starting OAuth authorization\u2026") }
        oauthPollJob = viewModelScope.launch {
            val flow = when (val result = withContext(dispatcher) { ApiClient.call { startMcpServerAuth(server.name) } }) {
                is ApiSuccess -> result.data
                is ApiFailure -> {
                    uiState.update { it.copy(toastMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to start OAuth")) }
                    return@launch
                }
            }
            // The flow is stored before its URL is checked, so it is still in the state when the
            // empty-URL toast shows.
            uiState.update { it.copy(activeOAuthFlow = flow) }
            if (flow.authorizationUrl.isEmpty()) {
                uiState.update { it.copy(toastMessage = "Failed to start OAuth: No authorization URL returned") }
                return@launch
            }
            openUrl(flow.authorizationUrl)
            // The loop ends on a finished status or a failed poll, or when the job is cancelled;
            // delay is where cancellation takes effect.
            while (true) {
                delay(pollMillis)
                when (val polled = withContext(dispatcher) { ApiClient.call { getMcpOAuthFlow(flow.flowId) } }) {
                    is ApiSuccess -> {
                        val status = polled.data.status
                        uiState.update { it.copy(activeOAuthFlow = polled.data) }
                        // A missing status counts as still pending, so polling goes on.
                        if (status == null || status == "pending") continue
                        // Any other finished status, such as "expired", gives the toast "OAuth
                        // authorization expired" and no reload.
                        val done = status == "completed" || status == "success" || status == "authorized"
                        uiState.update {
                            it.copy(
                                activeOAuthFlow = null,
                                toastMessage = if (done) "Server '" + server.name + "' authorized" else "OAuth authorization $status",
                            )
                        }
                        if (done) refreshServers(false)
                        return@launch
                    }
                    is ApiFailure -> {
                        // One failed poll ends the flow; it is not retried.
                        uiState.update { it.copy(activeOAuthFlow = null, toastMessage = failureMessage(this@McpServersViewModel, polled.error, "OAuth authorization failed")) }
                        return@launch
                    }
                }
            }
        }
    }

    // --- The catalogue ---

    fun onCatalogQueryChanged(text: String) = uiState.update { it.copy(catalogQuery = text) }

    /** The catalogue entries whose name or description holds the query. */
    fun filteredCatalog(): List<McpCatalogEntry> {
        val state = uiState.value
        val query = state.catalogQuery.trim()
        return (state.catalogEntries as List<McpCatalogEntry>).filter {
            // The match ignores case, a blank query keeps every entry, and a missing description
            // counts as empty.
            query.isEmpty() || it.name.contains(query, true) || it.description.orEmpty().contains(query, true)
        }
    }

    fun loadCatalog() {
        // No job is kept here, so each call starts its own load and the last one to finish sets
        // the entries.
        uiState.update { it.copy(catalogLoading = true, catalogError = null) }
        viewModelScope.launch {
            when (val result = withContext(dispatcher) { ApiClient.call { getMcpCatalog() } }) {
                is ApiSuccess -> uiState.update { it.copy(catalogLoading = false, catalogEntries = result.data.entries) }
                is ApiFailure -> uiState.update { it.copy(catalogLoading = false, catalogError = failureMessage(this@McpServersViewModel, result.error, "Failed to load catalog")) }
            }
        }
    }

    /** Opens the install of [entry] (its environment variables to fill), or closes it with null. */
    fun selectCatalogEntry(entry: McpCatalogEntry?) =
        uiState.update { it.copy(installingCatalogEntry = entry?.name, catalogInstallEnv = emptyMap()) }

    // Blank values are kept while typing; installCatalogEntry drops them before sending.
    fun onCatalogEnvChanged(key: String, value: String) =
        uiState.update { it.copy(catalogInstallEnv = it.catalogInstallEnv as Map<String, String> + (key to value)) }

    /** Installs the selected catalogue entry once its required variables are filled. */
    fun installCatalogEntry() {
        val state = uiState.value
        val name = state.installingCatalogEntry ?: return
        // The selected entry must still be in the loaded catalogue; if it is not, nothing happens.
        val entry = (state.catalogEntries as List<McpCatalogEntry>).firstOrNull { it.name == name } ?: return
        // Values that are only white space are dropped, so they neither count as filled nor get
        // sent.
        val env = (state.catalogInstallEnv as Map<String, String>).filterValues { it.isNotBlank() }
        // A required key whose value is "  " is listed as missing, and the install is not sent.
        val missing = entry.env.filter { it.required && env[it.key] == null }.map { it.key }
        if (missing.isNotEmpty()) {
            uiState.update { it.copy(toastMessage = "Missing required variables: " + missing.joinToString(", ")) }
            return
        }
        viewModelScope.launch {
            when (val result = withContext(dispatcher) { ApiClient.call { installMcpCatalogEntry(McpCatalogInstallRequest(name, env)) } }) {
                is ApiSuccess -> {
                    uiState.update { it.copy(installingCatalogEntry = null, catalogInstallEnv = emptyMap(), toastMessage = "Installed '$name'") }
                    refreshServers(false)
                    // The catalogue is loaded again along with the servers after an install.
                    loadCatalog()
                }
                is ApiFailure -> uiState.update { it.copy(toastMessage = failureMessage(this@McpServersViewModel, result.error, "Failed to install '$name'")) }
            }
        }
    }

    companion object {
        /** The message shown for a failed call: "[prefix]: the error's message". */
        @JvmStatic
        fun failureMessage(viewModel: McpServersViewModel, error: ApiError, prefix: String): String = prefix + ": " + error.message
    }
}
