// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the plugin hub
// routes `api/dashboard/plugins/…`, `api/dashboard/plugin-providers`, `api/dashboard/agent-plugins/…`
// and the achievements plugin `api/plugins/hermes-achievements/…`. Installed plugins, their
// versions, visibility and providers are kept in memory; the catalogue's latest versions can be
// raised by a test (as a publisher would), and an update that adds capabilities waits for consent.
// Achievements are worked out from what was done with plugins, and unlock on a rescan.
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A plugin of the catalogue: its latest version and whether that version asks for new capabilities. */
class CatalogPlugin(val name: String, val description: String, @Volatile var latest: String, @Volatile var newCapabilities: Boolean = false)

/** An installed agent plugin. */
class InstalledPlugin(val name: String, @Volatile var version: String, @Volatile var enabled: Boolean = false)

class PluginStandIn(val gateway: GatewayStandIn) {
    val catalog = ConcurrentHashMap<String, CatalogPlugin>().apply {
        listOf(
            CatalogPlugin("memory-plus", "Long-term memory", "1.0.0"),
            CatalogPlugin("web-tools", "Browsing tools", "2.1.0"),
            CatalogPlugin("compressor-lite", "Context compressor", "0.3.0"),
        ).forEach { put(it.name, it) }
    }
    val installed = ConcurrentHashMap<String, InstalledPlugin>()
    /** Dashboard plugins and whether each is shown. */
    val dashboard = ConcurrentHashMap(mapOf("hermes-achievements" to true, "usage-panel" to true))
    val providers = ConcurrentHashMap<String, String>()
    var updates = 0

    /** Achievement id to its name, and the count (installed plugins or updates) it needs. */
    private val rules = listOf(
        Triple("first_plugin", "First plugin", { installed.size to 1 }),
        Triple("collector", "Collector", { installed.size to 3 }),
        Triple("tinkerer", "Tinkerer", { updates to 1 }),
    )
    /** Unlocked achievements with the time (seconds) they unlocked. */
    val unlocked = ConcurrentHashMap<String, Long>()

    fun achievementsJson(): String = buildJsonObject {
        put("achievements", buildJsonArray {
            rules.forEach { (id, name, measure) ->
                val (have, need) = measure()
                add(buildJsonObject {
                    put("id", id); put("name", name); put("category", "plugins"); put("criteria", "Reach $need (now $have)")
                    put("state", if (unlocked.containsKey(id)) "unlocked" else "locked")
                    put("progress", have.toDouble()); put("next_threshold", need.toDouble()); put("progress_pct", have * 100.0 / need)
                    unlocked[id]?.let { put("unlocked_at", it.toDouble()) }
                })
            }
        })
        put("unlocked", unlocked.size)
        put("total", rules.size)
    }.toString()

    fun rescan() {
        val now = System.currentTimeMillis() / 1000
        rules.forEach { (id, _, measure) -> val (have, need) = measure(); if (have >= need) unlocked.putIfAbsent(id, now) }
    }

    fun recentJson(): String = buildJsonArray {
        unlocked.entries.sortedByDescending { it.value }.forEach { (id, at) ->
            add(buildJsonObject { put("id", id); put("name", rules.first { it.first == id }.second); put("unlocked_at", at.toDouble()) })
        }
    }.toString()

    fun pluginJson(name: String, version: String?, enabled: Boolean, visible: Boolean = true, kind: String) = buildJsonObject {
        put("name", name); version?.let { put("version", it) }; put("enabled", enabled); put("visible", visible); put("kind", kind)
        catalog[name]?.let { put("description", it.description) }
        put("runtime_status", if (enabled) "running" else "stopped")
    }

    /** Registers the routes of agent plugin [name]. */
    fun serveAgentPlugin(name: String) {
        val base = "api/dashboard/agent-plugins/$name"
        listOf(true, false).forEach { enable ->
            gateway.routes["POST $base/" + if (enable) "enable" else "disable"] = {
                val p = installed[name]
                if (p == null) json(404, """{"detail":"Plugin '$name' is not installed"}""") else { p.enabled = enable; json(200, "{}") }
            }
        }
        gateway.routes["POST $base/update"] = { request ->
            val p = installed[name]
            val c = catalog[name]
            val force = (body(request)?.get("force_refresh") as? JsonPrimitive)?.booleanOrNull ?: false
            when {
                p == null || c == null -> json(404, """{"detail":"Plugin '$name' is not installed"}""")
                p.version == c.latest -> json(200, """{"ok":true,"unchanged":true,"old_version":"${p.version}","new_version":"${p.version}"}""")
                c.newCapabilities && !force -> json(200, """{"ok":false,"consent_required":true,"old_version":"${p.version}","new_version":"${c.latest}"}""")
                else -> {
                    val old = p.version
                    p.version = c.latest
                    updates++
                    json(200, """{"ok":true,"old_version":"$old","new_version":"${c.latest}"}""")
                }
            }
        }
    }
}

private fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
private fun body(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()

/** Serves the plugin hub and achievements routes; returns the state to inspect. */
fun GatewayStandIn.servePlugins(): PluginStandIn {
    val p = PluginStandIn(this)
    routes["GET api/dashboard/plugins/hub"] = {
        json(200, buildJsonObject {
            put("plugins", buildJsonArray { p.dashboard.toSortedMap().forEach { (n, v) -> add(p.pluginJson(n, null, true, v, "dashboard")) } })
            put("agent_plugins", buildJsonArray { p.installed.values.sortedBy { it.name }.forEach { add(p.pluginJson(it.name, it.version, it.enabled, kind = "agent")) } })
            put("providers", buildJsonObject { p.providers.forEach { (k, v) -> put(k, v) } })
        }.toString())
    }
    routes["GET api/dashboard/plugins/catalog"] = {
        json(200, buildJsonObject {
            put("plugins", buildJsonArray {
                p.catalog.values.sortedBy { it.name }.forEach { c ->
                    add(buildJsonObject { put("name", c.name); put("description", c.description); put("version", c.latest); put("installed", p.installed.containsKey(c.name)) })
                }
            })
        }.toString())
    }
    p.dashboard.keys.forEach { name ->
        routes["POST api/dashboard/plugins/$name/visibility"] = { request ->
            when (val visible = (body(request)?.get("visible") as? JsonPrimitive)?.booleanOrNull) {
                null -> json(422, """{"detail":"visible is required"}""")
                else -> { p.dashboard[name] = visible; json(200, "{}") }
            }
        }
    }
    routes["PUT api/dashboard/plugin-providers"] = { request ->
        val sent = (body(request)?.get("providers") as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }
        val unknown = sent?.values?.firstOrNull { !p.installed.containsKey(it) }
        when {
            sent == null -> json(422, """{"detail":"providers is required"}""")
            unknown != null -> json(422, """{"detail":"Plugin '$unknown' is not installed"}""")
            else -> { p.providers.clear(); p.providers.putAll(sent); json(200, "{}") }
        }
    }
    routes["POST api/dashboard/agent-plugins/install"] = { request ->
        val body = body(request)
        val identifier = (body?.get("identifier") as? JsonPrimitive)?.contentOrNull.orEmpty().substringAfterLast('/')
        val force = (body?.get("force") as? JsonPrimitive)?.booleanOrNull ?: false
        val c = p.catalog[identifier]
        when {
            c == null -> json(404, """{"detail":"Plugin '$identifier' not found"}""")
            p.installed.containsKey(identifier) && !force -> json(409, """{"detail":"Plugin '$identifier' is already installed"}""")
            else -> {
                p.installed[identifier] = InstalledPlugin(identifier, c.latest)
                p.serveAgentPlugin(identifier)
                json(200, "{}")
            }
        }
    }
    val base = "api/plugins/hermes-achievements"
    routes["GET $base/achievements"] = { json(200, p.achievementsJson()) }
    routes["GET $base/recent-unlocks"] = { json(200, p.recentJson()) }
    routes["POST $base/rescan"] = { p.rescan(); json(200, p.achievementsJson()) }
    routes["POST $base/reset-state"] = { p.unlocked.clear(); json(200, "{}") }
    return p
}
