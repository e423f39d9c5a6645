// Written for the connectors job: the account connectors screen's data and actions, on the
// gateway's connector methods over the socket.
package unnamed

import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import com.m57.hermescontrol.data.model.ConnectorAccount
import com.m57.hermescontrol.data.model.ConnectorCatalogEntry
import com.m57.hermescontrol.data.model.ConnectorError
import com.m57.hermescontrol.data.model.ConnectorItem
import com.m57.hermescontrol.data.model.ConnectorPolicy
import com.m57.hermescontrol.data.model.ConnectorTool
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * The account connectors of [scope]'s gateway for [owner] (the account, or one session): the
 * catalogue, the connectors and connected accounts, the policy and each connector's tools, in
 * [state]; connecting follows the operation's snapshots until it settles.
 */
class ConnectorRepository(
    private val socket: SocketManager,
    private val coroutineScope: CoroutineScope,
    scope: ContextWindow?,
    @JvmField val owner: ConnectorOwner = ConnectorOwner.account(),
) {
    @JvmField val state = MutableStateFlow(AccountConnectorsState(scope, 0))
    /** Bumped by each load, so a load that a newer one overtook publishes nothing. */
    @JvmField var loadGeneration = 0L
    @JvmField var loadJob: Job? = null
    @JvmField val pendingJobs = ArrayList<Job>()
    /** The connect operation being followed, as last seen (null: none). */
    @JvmField val operation = MutableStateFlow<ConnectionOperationSnapshot?>(null)
    /** The operation's snapshots as applied (older or stale ones dropped), and the action sent for it (cancel). */
    internal val store = SnapshotStore(Transport { request ->
        when (request) {
            is ExecuteRequest -> call(ConnectorEndpoints.OPERATION_EXECUTE, request.operation)
            is CancelRequest -> call(ConnectorEndpoints.OPERATION_CANCEL, request.params)
        }
    }, owner.kind == "account").also { store -> owner.id?.let { store.setSessionId(it) } }
    /** Pause between two status requests of an operation. */
    @JvmField var pollIntervalMs = 300L

    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** Fetches a connector's tools for the policy revision the app holds. */
    @JvmField val client = ToolsClient()

    inner class ToolsClient {
        /** The tools of [connector]; [forceRefresh] asks the gateway not to answer from its cache. */
        suspend fun fetch(connector: String, forceRefresh: Boolean, revision: String): List<ConnectorTool> {
            val reply = call(ConnectorEndpoints.TOOLS, params { put("connector", connector); put("force", forceRefresh); put("revision", revision) })
            return decode(ListSerializer(ConnectorTool.serializer()), (reply as JsonElement).jsonObject["tools"]).orEmpty()
        }
    }

    /** Loads the catalogue, the connectors with the accounts, and the policy, all at once. */
    fun refresh(): Job {
        val generation = ++loadGeneration
        loadJob?.cancel()
        state.update { it.with(loading = true, error = null) }
        return coroutineScope.launch {
            try {
                val catalog = async { call(ConnectorEndpoints.CATALOG, null) }
                val listing = async { call(ConnectorEndpoints.LIST, ownerParams()) }
                val policy = async { call(ConnectorEndpoints.POLICY, ownerParams()) }
                val list = (listing.await() as JsonElement).jsonObject
                val entries = decode(ListSerializer(ConnectorCatalogEntry.serializer()), (catalog.await() as JsonElement).jsonObject["catalog"])
                val items = decode(ListSerializer(ConnectorItem.serializer()), list["connectors"])
                val accounts = decode(ListSerializer(ConnectorAccount.serializer()), list["accounts"])
                val rules = policyOf(policy.await())
                if (generation != loadGeneration) return@launch
                state.update {
                    it.with(loading = false, error = null, catalog = entries.orEmpty(), connectorStates = items.orEmpty(),
                        accounts = accounts.orEmpty(), policy = rules)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == loadGeneration) state.update { it.with(loading = false, error = messageOf(e, "Failed to load connectors")) }
            }
        }.also { loadJob = it }
    }

    /**
     * The connection the app works in is now [window] (as the first commit's ContinuationDispatcher
     * case 0 does): the load and actions running for the previous one are cancelled, the operation
     * followed is dropped, and [window]'s connectors load; with no connection nothing loads.
     */
    fun switchContext(window: ContextWindow?) {
        loadGeneration += 1
        loadJob?.cancel()
        synchronized(pendingJobs) { pendingJobs.toList().also { pendingJobs.clear() } }.forEach { it.cancel() }
        store.reset()
        owner.id?.let { store.setSessionId(it) }
        operation.value = null
        state.value = AccountConnectorsState(window, 511)
        if (window != null) refresh() else state.update { it.with(loading = false) }
    }

    /**
     * Connects [connector]: starts the operation, then asks its status until it settles, and
     * reloads. Only one action runs at a time; while one does, another is not sent.
     */
    fun connect(connector: String): Job? = action("Failed to connect") {
        val started = call(ConnectorEndpoints.CONNECT, params { put("connector", connector) }) as ConnectionOperationSnapshot
        operation.value = started
        store.applySnapshot(started, fromTerminal = true)
        follow(started.opId)
        reload()
    }

    private suspend fun follow(opId: String) {
        while (true) {
            val status = ConnectorsOperationStatusParams(owner, opId, AppHolder.getActiveProfile())
            val snapshot = call(ConnectorEndpoints.OPERATION_STATUS, status) as ConnectionOperationSnapshot?
            // An operation that no longer exists has nothing more to show.
            if (snapshot == null) {
                operation.value = null
                return
            }
            operation.value = snapshot
            store.applySnapshot(snapshot, fromTerminal = false)
            if (snapshot.settled) return
            delay(pollIntervalMs)
        }
    }

    /** Cancels the operation being followed; it stops at its next status. The error of a refused cancel shows. */
    fun cancelOperation(): Job? {
        val opId = operation.value?.takeIf { !it.settled }?.opId ?: return null
        return coroutineScope.launch {
            store.cancelOperation(opId)
            store.readonlyState.value.error?.let { error -> state.update { it.with(error = "Failed to cancel: " + error.code) } }
        }.also { track(it) }
    }

    /**
     * Answers target [targetName] of the operation being followed: its [values] ([approved]) or a
     * skip; the operation goes on at its next status. The error of a refused answer shows.
     */
    fun respondToTarget(targetName: String, values: Map<String, String?>, approved: Boolean): Job =
        coroutineScope.launch {
            store.respondToTarget(targetName, values, approved)
            store.readonlyState.value.error?.let { error -> state.update { it.with(error = "Failed to answer: " + error.code) } }
        }.also { track(it) }

    /** Turns [connector] on or off for the account. */
    fun setEnabled(connector: String, enabled: Boolean): Job? = action("Failed to update connector") {
        val reply = call(ConnectorEndpoints.ENABLE, params { put("connector", connector); put("enabled", enabled) })
        val rules = policyOf(reply)
        state.update { s ->
            s.with(policy = rules, connectorStates = s.connectorStates.map { item ->
                item as ConnectorItem
                if (item.connector == connector) item.copy(enabled = enabled) else item
            })
        }
    }

    /** Turns [tool] of [connector] on or off for the account. */
    fun setToolEnabled(connector: String, tool: String, enabled: Boolean): Job? = action("Failed to update tool") {
        val reply = call(ConnectorEndpoints.TOOL_ENABLE, params { put("connector", connector); put("tool", tool); put("enabled", enabled) })
        val rules = policyOf(reply)
        state.update { it.with(policy = rules) }
    }

    /** Removes the connected account [connectionId]. */
    fun disconnect(connectionId: String): Job? = action("Failed to disconnect") {
        require(connectionId.isNotBlank()) { "A connection id is required" }
        call(ConnectorEndpoints.DISCONNECT, params { put("connection_id", connectionId) })
        reload()
    }

    /** Loads the tools of [connector]; while they load, it is in toolsLoading. */
    fun loadTools(connector: String, forceRefresh: Boolean = false): Job {
        state.update { it.with(toolsLoading = it.toolsLoading + connector) }
        val generation = loadGeneration
        return coroutineScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val tools = ConnectorRevisionFetcher(this@ConnectorRepository, connector, forceRefresh).invoke() as List<ConnectorTool>
                if (generation == loadGeneration) state.update { it.with(tools = it.tools + (connector to tools)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == loadGeneration) state.update { it.with(error = messageOf(e, "Failed to load tools")) }
            } finally {
                state.update { it.with(toolsLoading = it.toolsLoading - connector) }
            }
        }.also { track(it) }
    }

    /** Whether the policy enables [connector]. */
    fun isEnabled(connector: String): Boolean =
        state.value.policy?.member?.connectors?.contains(connector)
            ?: (state.value.connectorStates.firstOrNull { (it as ConnectorItem).connector == connector } as ConnectorItem?)?.enabled
            ?: false

    /** Whether a policy the account inherits keeps [connector] from being turned on. */
    fun isLocked(connector: String): Boolean =
        state.value.policy?.inherited.orEmpty().any { it.connectors != null && connector !in it.connectors!! }

    /** Whether the policy turns [tool] of [connector] off. */
    fun isToolDisabled(connector: String, tool: String): Boolean =
        state.value.policy?.member?.tools?.get(connector)?.contains(tool) == true

    /** Whether a policy the account inherits keeps [tool] of [connector] off (as ConnectorRow locks a tool). */
    fun isToolLocked(connector: String, tool: ConnectorTool): Boolean =
        state.value.policy?.inherited.orEmpty().any { !it.toolEnabled(connector, tool) }

    /** Runs [block] as the one action in flight (busy while it runs); its failure becomes the error. */
    private fun action(failure: String, block: suspend () -> Unit): Job? {
        var started = false
        state.update { started = false; if (it.busy) it else it.with(busy = true, error = null).also { started = true } }
        if (!started) return null
        return coroutineScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.with(error = messageOf(e, failure)) }
            } finally {
                state.update { it.with(busy = false) }
            }
        }.also { track(it) }
    }

    private suspend fun reload() {
        refresh().join()
    }

    private fun track(job: Job) {
        synchronized(pendingJobs) { pendingJobs += job }
        job.invokeOnCompletion { synchronized(pendingJobs) { pendingJobs -= job } }
    }

    private fun ownerParams(): JsonObject = params { }

    private fun params(fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit): JsonObject = buildJsonObject {
        put("owner", json.encodeToJsonElement(ConnectorOwner.serializer(), owner))
        AppHolder.getActiveProfile()?.let { put("profile", it) }
        fill()
    }

    private suspend fun call(method: RpcMethod, params: Any?): Any? = socket.call(method, params)

    private fun policyOf(reply: Any?): ConnectorPolicy? =
        (reply as JsonElement).jsonObject["policy"]?.let { decode(ConnectorPolicy.serializer(), it) }

    private fun <T> decode(serializer: KSerializer<T>, element: Any?): T? =
        (element as JsonElement?)?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.let { json.decodeFromJsonElement(serializer, it) }

    companion object {
        /** The text to show for [e]: a connector error's own message, else the exception's, else [fallback]. */
        @JvmStatic
        fun messageOf(e: Exception, fallback: String): String {
            if (e is ApiException) {
                val error = ConnectorErrorMapper.mapApiError(e.code, e.detail)
                return error.message ?: e.message ?: fallback
            }
            return e.message ?: fallback
        }

        private fun AccountConnectorsState.with(
            loading: Boolean = this.loading,
            error: String? = this.error,
            catalog: List<*> = this.catalog,
            connectorStates: List<*> = this.connectorStates,
            accounts: List<*> = this.accounts,
            tools: Map<*, *> = this.tools,
            toolsLoading: Set<*> = this.toolsLoading,
            policy: ConnectorPolicy? = this.policy,
            busy: Boolean = this.busy,
        ) = AccountConnectorsState(loading, error, catalog, connectorStates, accounts, tools, toolsLoading, policy, busy, scope)
    }
}
