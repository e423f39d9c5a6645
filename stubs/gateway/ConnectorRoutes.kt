// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): account
// connectors over JSON-RPC. The catalogue is the stand-in's configuration; connecting starts an
// operation (`connectors.connect`) that advances one step each time its status is asked
// (`connectors.operation.status`) and settles by adding the connected account; `connectors.enable`
// and `connectors.tool.enable` change the account's policy; connections are removed with
// `connectors.disconnect`; `connectors.operation.cancel` settles an operation without connecting.
// A connector with required variables ([Connectors.requiredEnv]) holds its operation until they are
// answered through `connectors.operation.execute` (kept with the connection, [Connectors.connectionEnv]).
// An operation answers only the owner that started it: any other owner gets error 4003 (not owner),
// as does a session of another account asking for its connectors.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A connector the gateway offers, with its tools (slug to name). */
class CatalogConnector(val slug: String, val name: String, val description: String, val tools: Map<String, String>)

/** A connect operation as the stand-in keeps it. */
class ConnectOperation(val opId: String, val owner: JsonObject, val connector: String) {
    @Volatile var seq = 0L
    @Volatile var settled = false
    @Volatile var cancelled = false
    /** The variables still to be answered before the operation goes on. */
    @Volatile var needs: List<String> = emptyList()
    @Volatile var values: Map<String, String> = emptyMap()
}

class Connectors(val catalog: List<CatalogConnector>) {
    /** Connected accounts: connection id to connector slug. */
    val connections = ConcurrentHashMap<String, String>()
    val operations = ConcurrentHashMap<String, ConnectOperation>()
    /** Connectors the account's policy enables, and per connector the tools it turns off. */
    val enabled: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val disabledTools = ConcurrentHashMap<String, MutableSet<String>>()
    @Volatile var revision = 0
    /** The connectors an inherited (organisation) policy allows; null: no such policy. */
    @Volatile var orgAllowed: Set<String>? = null

    /** The policy revision the last tools request was made for. */
    @Volatile var toolsRevision: String? = null

    /** Sessions of another account: their connectors answer 4003 (not owner). */
    @Volatile var foreignSessions: Set<String> = emptySet()
    /** Whether connectors are available to sessions. */
    @Volatile var availableToSessions = true

    /** Variables a connector asks for before it connects, and those answered per connection id. */
    val requiredEnv = ConcurrentHashMap<String, List<String>>()
    val connectionEnv = ConcurrentHashMap<String, Map<String, String>>()

    /** Status polls an operation needs before it settles. */
    @Volatile var stepsToSettle = 2L
}

/** Serves the connector methods; returns the connectors to inspect. */
fun GatewayStandIn.serveConnectors(
    catalog: List<CatalogConnector> = listOf(
        CatalogConnector("github", "GitHub", "Repositories and issues", mapOf("list_issues" to "List issues", "create_issue" to "Create issue")),
        CatalogConnector("calendar", "Calendar", "Events and invitations", mapOf("list_events" to "List events")),
    ),
): Connectors {
    val connectors = Connectors(catalog)
    fun connectorOf(call: RpcCall): CatalogConnector {
        val slug = call.params.text("connector")
        return connectors.catalog.firstOrNull { it.slug == slug } ?: throw RpcFailure(4040, "Unknown connector: $slug")
    }
    fun ownerOf(call: RpcCall): JsonObject = call.params["owner"] as? JsonObject ?: throw RpcFailure(-32602, "owner is required")
    fun connectedSlugs() = connectors.connections.values.toSet()
    fun snapshot(op: ConnectOperation) = buildJsonObject {
        put("op_id", op.opId)
        op.owner.text("id")?.takeIf { op.owner.text("kind") == "session" }?.let { put("session_id", it) }
        put("seq", op.seq)
        put("settled", op.settled)
        put("account_owned", op.owner.text("kind") == "account")
        put("targets", buildJsonArray {
            add(buildJsonObject {
                put("name", op.connector)
                put("connector", op.connector)
                put("status", if (op.cancelled) "cancelled" else if (op.settled) "connected" else "pending")
                put("required_env", buildJsonArray {
                    op.needs.forEach { name -> add(buildJsonObject { put("key", name); put("name", name); put("secret", true) }) }
                })
            })
        })
    }
    fun policy() = buildJsonObject {
        put("revision", connectors.revision.toString())
        connectors.orgAllowed?.let { allowed ->
            put("inherited", buildJsonArray {
                add(buildJsonObject { put("connectors", buildJsonArray { allowed.sorted().forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }) })
            })
        }
        put("member", buildJsonObject {
            put("revision", connectors.revision.toString())
            put("connectors", buildJsonArray { connectors.enabled.sorted().forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } })
            put("tools", buildJsonObject {
                connectors.disabledTools.forEach { (slug, tools) ->
                    put(slug, buildJsonArray { tools.sorted().forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } })
                }
            })
        })
    }

    methods["connectors.catalog"] = { _ ->
        buildJsonObject {
            put("catalog", buildJsonArray {
                connectors.catalog.forEach { c ->
                    add(buildJsonObject { put("slug", c.slug); put("name", c.name); put("description", c.description) })
                }
            })
        }
    }
    methods["connectors.list"] = { call ->
        val connected = connectedSlugs()
        val owner = call.params["owner"] as? JsonObject
        val session = owner?.text("id")?.takeIf { owner.text("kind") == "session" }
        if (session != null && session in connectors.foreignSessions) throw RpcFailure(4003, "Not the owner of this session")
        buildJsonObject {
            put("available", session == null || connectors.availableToSessions)
            put("connectors", buildJsonArray {
                connectors.catalog.forEach { c ->
                    add(buildJsonObject {
                        put("connector", c.slug)
                        put("name", c.name)
                        put("connected", c.slug in connected)
                        put("enabled", c.slug in connectors.enabled)
                        put("connection_status", if (c.slug in connected) "Connected" else null)
                    })
                }
            })
            put("accounts", buildJsonArray {
                connectors.connections.entries.sortedBy { it.key }.forEach { (id, slug) ->
                    add(buildJsonObject { put("connection_id", id); put("connector", slug); put("status", "connected") })
                }
            })
        }
    }
    methods["connectors.policy"] = { _ -> buildJsonObject { put("policy", policy()) } }
    methods["connectors.tools"] = { call ->
        val c = connectorOf(call)
        connectors.toolsRevision = call.params.text("revision")
        buildJsonObject {
            put("revision", connectors.revision.toString())
            put("tools", buildJsonArray {
                c.tools.forEach { (slug, name) ->
                    add(buildJsonObject { put("slug", slug); put("name", name); put("description", "$name in ${c.name}"); put("facet", c.slug) })
                }
            })
        }
    }
    methods["connectors.connect"] = { call ->
        val c = connectorOf(call)
        if (c.slug in connectedSlugs()) throw RpcFailure(4009, "${c.name} is already connected")
        val op = ConnectOperation("op_" + UUID.randomUUID().toString().take(8), ownerOf(call), c.slug)
        op.needs = connectors.requiredEnv[c.slug].orEmpty()
        connectors.operations[op.opId] = op
        snapshot(op)
    }
    methods["connectors.operation.status"] = { call ->
        val op = connectors.operations[call.params.text("op_id")]
        if (op == null) JsonNull as JsonElement else {
            if (ownerOf(call) != op.owner) throw RpcFailure(4003, "Not the owner of this operation")
            synchronized(op) {
                if (!op.settled && op.needs.isEmpty()) {
                    op.seq += 1
                    if (op.seq >= connectors.stepsToSettle) {
                        op.settled = true
                        val id = "conn_" + UUID.randomUUID().toString().take(8)
                        connectors.connections[id] = op.connector
                        if (op.values.isNotEmpty()) connectors.connectionEnv[id] = op.values
                        if (connectors.orgAllowed?.contains(op.connector) != false) connectors.enabled += op.connector
                        connectors.revision += 1
                    }
                }
            }
            snapshot(op)
        }
    }
    methods["connectors.operation.execute"] = { call ->
        val op = connectors.operations[call.params.text("op_id")] ?: throw RpcFailure(4040, "Unknown operation")
        if (ownerOf(call) != op.owner) throw RpcFailure(4003, "Not the owner of this operation")
        val action = call.params["action"] as? JsonObject ?: throw RpcFailure(-32602, "action is required")
        synchronized(op) {
            if (op.settled) throw RpcFailure(4004, "Operation already completed")
            val answer = (action["responses"] as? kotlinx.serialization.json.JsonArray)?.map { it.jsonObject }?.firstOrNull { it.text("name") == op.connector }
            if (answer != null) {
                if (answer.text("intent") == "approved") {
                    val values = (answer["values"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content }.orEmpty()
                    op.needs.firstOrNull { values[it].isNullOrBlank() }?.let { throw RpcFailure(-32602, "$it is required") }
                    op.values = values
                } else {
                    op.settled = true
                    op.cancelled = true
                }
                op.needs = emptyList()
                op.seq += 1
            }
        }
        snapshot(op)
    }
    methods["connectors.operation.cancel"] = { call ->
        val op = connectors.operations[call.params.text("op_id")] ?: throw RpcFailure(4040, "Unknown operation")
        if (ownerOf(call) != op.owner) throw RpcFailure(4003, "Not the owner of this operation")
        synchronized(op) {
            if (op.settled) throw RpcFailure(4004, "Operation already completed")
            op.settled = true
            op.cancelled = true
            op.seq += 1
        }
        snapshot(op)
    }
    methods["connectors.connection.status"] = { call ->
        val id = call.params.text("connection_id") ?: throw RpcFailure(-32602, "connection_id is required")
        buildJsonObject { put("connection_id", id); put("status", if (connectors.connections.containsKey(id)) "connected" else "removed") }
    }
    methods["connectors.disconnect"] = { call ->
        val id = call.params.text("connection_id") ?: throw RpcFailure(-32602, "connection_id is required")
        val slug = connectors.connections.remove(id) ?: throw RpcFailure(4041, "Unknown connection: $id")
        if (slug !in connectedSlugs()) connectors.enabled -= slug
        buildJsonObject { put("connection_id", id); put("status", "removed") }
    }
    methods["connectors.enable"] = { call ->
        val c = connectorOf(call)
        val on = call.params["enabled"]?.jsonPrimitive?.booleanOrNull ?: throw RpcFailure(-32602, "enabled is required")
        if (on && c.slug !in connectedSlugs()) throw RpcFailure(4005, "${c.name} is not connected")
        if (on && connectors.orgAllowed?.contains(c.slug) == false) throw RpcFailure(4006, "${c.name} is locked by policy")
        if (on) connectors.enabled += c.slug else connectors.enabled -= c.slug
        connectors.revision += 1
        buildJsonObject { put("policy", policy()) }
    }
    methods["connectors.tool.enable"] = { call ->
        val c = connectorOf(call)
        val tool = call.params.text("tool")?.takeIf { it in c.tools } ?: throw RpcFailure(4040, "Unknown tool: ${call.params.text("tool")}")
        val on = call.params["enabled"]?.jsonPrimitive?.booleanOrNull ?: throw RpcFailure(-32602, "enabled is required")
        val off = connectors.disabledTools.getOrPut(c.slug) { ConcurrentHashMap.newKeySet() }
        if (on) off -= tool else off += tool
        connectors.revision += 1
        buildJsonObject { put("policy", policy()) }
    }
    return connectors
}
