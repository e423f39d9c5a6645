// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the MCP server
// routes `api/mcp/…`. Servers added are kept in memory with their environment; a test answers from
// what the server was given (a URL or command, and no unset required variable), an OAuth flow is
// completed by the test through [McpStandIn.completeFlow], and the catalogue installs its entries.
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A configured MCP server as the stand-in keeps it. */
class McpServerEntry(
    val name: String,
    var transport: String,
    var command: String?,
    var args: List<String>,
    var url: String?,
    var env: MutableMap<String, String>,
    var headers: Map<String, String>,
    var auth: String?,
    var enabled: Boolean = true,
    var authorized: Boolean = false,
    var lastError: String? = null,
)

/** A catalogue entry: what installing it adds, and the variables it asks for (name to required). */
class McpCatalogItem(val name: String, val description: String, val command: String, val args: List<String>, val env: Map<String, Boolean>)

class McpStandIn(val gateway: GatewayStandIn) {
    val servers = ConcurrentHashMap<String, McpServerEntry>()
    val catalog = listOf(
        McpCatalogItem("filesystem", "Read and write files", "npx", listOf("-y", "server-filesystem"), emptyMap()),
        McpCatalogItem("github", "GitHub repositories and issues", "npx", listOf("-y", "server-github"), mapOf("GITHUB_TOKEN" to true)),
    )
    /** OAuth flows by id: the server and its status ("pending" until completed). */
    val flows = ConcurrentHashMap<String, Pair<String, String>>()

    /** Completes the OAuth flow [flowId] as a user authorizing in the browser would. */
    fun completeFlow(flowId: String) {
        val (name, _) = flows[flowId] ?: return
        flows[flowId] = name to "completed"
        servers[name]?.authorized = true
    }

    fun toJson(s: McpServerEntry): JsonObject = buildJsonObject {
        put("name", s.name)
        put("transport", s.transport)
        s.command?.let { put("command", it) }
        put("args", buildJsonArray { s.args.forEach { add(JsonPrimitive(it)) } })
        s.url?.let { put("url", it) }
        put("enabled", s.enabled)
        put("status", if (!s.enabled) "disabled" else if (s.auth == "oauth" && !s.authorized) "needs_auth" else if (s.lastError != null) "error" else "healthy")
        s.lastError?.let { put("error", it) }
        s.auth?.let { put("auth", it) }
    }

    /** The error a test of [s] meets, or null. */
    fun problem(s: McpServerEntry): String? = when {
        !s.enabled -> "server is disabled"
        s.command == null && s.url == null -> "no command or url"
        s.auth == "oauth" && !s.authorized -> "401: authorization required"
        else -> catalog.firstOrNull { it.name == s.name }?.env?.filter { it.value && s.env[it.key].isNullOrBlank() }?.keys?.firstOrNull()?.let { "$it is not set" }
    }

    /** Registers the per-server routes of [name]. */
    fun serveServer(name: String) {
        val routes = gateway.routes
        routes["PUT api/mcp/servers/$name"] = { request ->
            val s = servers[name]
            val body = body(request)
            if (s == null || body == null) json(404, """{"detail":"Server '$name' not found"}""") else {
                body.text("command")?.let { s.command = it }
                body.text("url")?.let { s.url = it }
                (body["args"] as? JsonArray)?.let { a -> s.args = a.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } }
                (body["env"] as? JsonObject)?.forEach { (k, v) -> s.env[k] = (v as? JsonPrimitive)?.contentOrNull.orEmpty() }
                json(200, toJson(s).toString())
            }
        }
        routes["DELETE api/mcp/servers/$name"] = {
            if (servers.remove(name) == null) json(404, """{"detail":"Server '$name' not found"}""") else {
                listOf("PUT api/mcp/servers/$name", "DELETE api/mcp/servers/$name", "PUT api/mcp/servers/$name/enabled", "POST api/mcp/servers/$name/test", "POST api/mcp/servers/$name/auth").forEach { routes.remove(it) }
                json(200, "{}")
            }
        }
        routes["PUT api/mcp/servers/$name/enabled"] = { request ->
            val enabled = (body(request)?.get("enabled") as? JsonPrimitive)?.contentOrNull?.toBooleanStrictOrNull()
            val s = servers[name]
            when {
                s == null -> json(404, """{"detail":"Server '$name' not found"}""")
                enabled == null -> json(422, """{"detail":"enabled is required"}""")
                else -> { s.enabled = enabled; json(200, "{}") }
            }
        }
        routes["POST api/mcp/servers/$name/test"] = {
            val s = servers[name]
            if (s == null) json(404, """{"detail":"Server '$name' not found"}""") else {
                val problem = problem(s)
                s.lastError = problem
                json(200, buildJsonObject {
                    put("ok", problem == null)
                    problem?.let { put("error", it) }
                    if (problem == null) put("tools", buildJsonArray { add(buildJsonObject { put("name", "${s.name}_echo"); put("schema_chars", 40 + s.name.length) }) })
                }.toString())
            }
        }
        routes["POST api/mcp/servers/$name/auth"] = {
            val s = servers[name]
            when {
                s == null -> json(404, """{"detail":"Server '$name' not found"}""")
                s.auth != "oauth" -> json(400, """{"detail":"Server '$name' does not use OAuth"}""")
                else -> {
                    val id = "flow_" + (flows.size + 1)
                    flows[id] = name to "pending"
                    routes["GET api/mcp/oauth/flows/$id"] = {
                        val (_, status) = flows.getValue(id)
                        json(200, buildJsonObject { put("flow_id", id); put("authorization_url", "${gateway.baseUrl}oauth/$id"); put("status", status) }.toString())
                    }
                    json(200, buildJsonObject { put("flow_id", id); put("authorization_url", "${gateway.baseUrl}oauth/$id"); put("status", "pending") }.toString())
                }
            }
        }
    }

    /** Adds a server from a request body, or the error answer. */
    fun add(body: JsonObject): MockResponse {
        val name = body.text("name")?.trim().orEmpty()
        val command = body.text("command")
        val url = body.text("url")
        return when {
            name.isEmpty() || name.contains('/') -> json(422, """{"detail":"invalid server name"}""")
            servers.containsKey(name) -> json(409, """{"detail":"Server '$name' already exists"}""")
            command == null && url == null -> json(422, """{"detail":"command or url is required"}""")
            else -> {
                val s = McpServerEntry(
                    name, body.text("transport") ?: if (url != null) "http" else "stdio", command,
                    (body["args"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty(), url,
                    (body["env"] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }.orEmpty().toMutableMap(),
                    (body["headers"] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }.orEmpty(),
                    body.text("auth"),
                )
                servers[name] = s
                serveServer(name)
                json(200, toJson(s).toString())
            }
        }
    }
}

private fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
private fun body(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()


/** Serves the MCP routes; returns the state to inspect. */
fun GatewayStandIn.serveMcp(): McpStandIn {
    val mcp = McpStandIn(this)
    routes["GET api/mcp/servers"] = {
        json(200, buildJsonObject { put("servers", JsonArray(mcp.servers.values.sortedBy { it.name }.map<McpServerEntry, JsonElement> { mcp.toJson(it) })) }.toString())
    }
    routes["POST api/mcp/servers"] = { request -> body(request)?.let { mcp.add(it) } ?: json(400, """{"detail":"invalid body"}""") }
    routes["GET api/mcp/catalog"] = {
        json(200, buildJsonObject {
            put("entries", buildJsonArray {
                mcp.catalog.forEach { c ->
                    add(buildJsonObject {
                        put("name", c.name); put("description", c.description); put("transport", "stdio"); put("command", c.command)
                        put("args", buildJsonArray { c.args.forEach { add(JsonPrimitive(it)) } })
                        put("env", buildJsonArray { c.env.forEach { (k, r) -> add(buildJsonObject { put("key", k); put("required", r) }) } })
                        put("installed", mcp.servers.containsKey(c.name))
                    })
                }
            })
        }.toString())
    }
    routes["POST api/mcp/catalog/install"] = { request ->
        val body = body(request)
        val item = mcp.catalog.firstOrNull { it.name == body?.text("name") }
        val env = (body?.get("env") as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }.orEmpty()
        val missing = item?.env?.filter { it.value && env[it.key].isNullOrBlank() }?.keys.orEmpty()
        when {
            item == null -> json(404, """{"detail":"not in the catalog"}""")
            missing.isNotEmpty() -> json(422, """{"detail":"missing ${missing.joinToString()}"}""")
            else -> {
                val answer = mcp.add(buildJsonObject {
                    put("name", item.name); put("transport", "stdio"); put("command", item.command)
                    put("args", buildJsonArray { item.args.forEach { add(JsonPrimitive(it)) } })
                    put("env", buildJsonObject { env.forEach { (k, v) -> put(k, v) } })
                })
                if (answer.code == 200) json(200, """{"ok":true,"message":"installed ${item.name}"}""") else answer
            }
        }
    }
    return mcp
}
