// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the toolset
// routes `api/tools/toolsets…`, the memory routes `api/memory…` (the memory files, reset, the
// memory providers' config and setup) and `api/learning/graph`. Toolsets, their providers and env
// values, the memory files and the providers' config are kept in memory and answered from; the
// learning graph is worked out from the memory entries.
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A provider a toolset can run on, with the env keys it needs. */
class ToolsetProviderSpec(val name: String, val description: String, val env: List<String>)

/** A toolset: its tools, providers (the first is the default), env keys of its own and an optional post-setup step. */
class ToolsetSpec(
    val name: String,
    val label: String,
    val description: String,
    val tools: List<String>,
    val providers: List<ToolsetProviderSpec> = emptyList(),
    val env: List<String> = emptyList(),
    val postSetup: String? = null,
    @Volatile var enabled: Boolean = false,
    @Volatile var provider: String? = providers.firstOrNull()?.name,
) {
    /** The env keys the toolset needs as it stands: its own and its active provider's. */
    fun neededEnv(): List<String> = env + (providers.firstOrNull { it.name == provider }?.env ?: emptyList())
}

/** A memory provider's config field. */
class MemoryFieldSpec(val key: String, val label: String, val secret: Boolean = false, val required: Boolean = false)

class ToolsetsStandIn {
    val toolsets = ConcurrentHashMap<String, ToolsetSpec>().apply {
        listOf(
            ToolsetSpec("web", "Web search", "Search and read web pages", listOf("web_search", "web_extract"),
                providers = listOf(ToolsetProviderSpec("firecrawl", "Firecrawl", listOf("FIRECRAWL_API_KEY")), ToolsetProviderSpec("tavily", "Tavily", listOf("TAVILY_API_KEY")))),
            ToolsetSpec("browser", "Browser", "Drive a headless browser", listOf("browser_navigate", "browser_click"),
                env = listOf("BROWSER_PROFILE_DIR"), postSetup = "install-browser"),
            ToolsetSpec("terminal", "Terminal", "Run shell commands", listOf("terminal"), enabled = true),
        ).forEach { put(it.name, it) }
    }
    /** Env values set through the toolsets, by key. */
    val env = ConcurrentHashMap<String, String>()
    /** Post-setup steps run, as "toolset:key". */
    val postSetupRuns = mutableListOf<String>()

    /** The memory files: agent memory and the user profile, one entry a line. */
    @Volatile var memory: String = ""
    @Volatile var user: String = ""
    val memoryLimit = 2200
    val userLimit = 1375
    @Volatile var memoryProvider: String = "honcho"
    val providerFields = ConcurrentHashMap(mapOf(
        "honcho" to listOf(MemoryFieldSpec("api_key", "API key", secret = true, required = true), MemoryFieldSpec("workspace", "Workspace", required = true), MemoryFieldSpec("peer_name", "Peer name")),
        "mem0" to listOf(MemoryFieldSpec("api_key", "API key", secret = true, required = true)),
    ))
    /** The providers' config values, by provider then key. */
    val providerConfig = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>()
    /** Providers whose setup has run. */
    val providersSetUp = ConcurrentHashMap.newKeySet<String>()

    fun configured(t: ToolsetSpec) = t.neededEnv().all { !env[it].isNullOrBlank() }

    fun toolsetJson(t: ToolsetSpec) = buildJsonObject {
        put("name", t.name); put("label", t.label); put("description", t.description)
        put("enabled", t.enabled); put("configured", configured(t))
        put("tools", buildJsonArray { t.tools.forEach { add(JsonPrimitive(it)) } })
    }

    private fun envJson(keys: List<String>) = buildJsonArray {
        keys.forEach { k -> add(buildJsonObject { put("key", k); put("is_set", !env[k].isNullOrBlank()) }) }
    }

    fun configJson(t: ToolsetSpec) = buildJsonObject {
        put("name", t.name)
        put("providers", buildJsonArray {
            t.providers.forEach { p -> add(buildJsonObject { put("name", p.name); put("description", p.description); put("env", envJson(p.env)) }) }
        })
        t.provider?.let { put("active_provider", it) }
        put("env", envJson(t.neededEnv()))
        t.postSetup?.let { put("post_setup", it) }
    }

    private fun entries(text: String) = text.lines().map { it.trim() }.filter { it.isNotEmpty() }

    fun memoryJson() = buildJsonObject {
        put("memory", memory); put("user", user)
        put("memory_chars", memory.length); put("user_chars", user.length)
        put("memory_limit", memoryLimit); put("user_limit", userLimit)
        put("provider", memoryProvider)
    }

    /** One node per memory entry; entries that share a word of five letters or more are linked. */
    fun graphJson(profile: String?) = buildJsonObject {
        val nodes = entries(memory).map { "memory" to it } + entries(user).map { "user" to it }
        val words = nodes.map { (_, text) -> text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 5 }.toSet() }
        put("nodes", buildJsonArray {
            nodes.forEachIndexed { i, (kind, text) -> add(buildJsonObject { put("id", "n$i"); put("label", text); put("kind", kind); put("weight", words[i].size.toDouble()) }) }
        })
        put("edges", buildJsonArray {
            for (i in nodes.indices) for (j in i + 1 until nodes.size) {
                val shared = words[i].intersect(words[j]).size
                if (shared > 0) add(buildJsonObject { put("source", "n$i"); put("target", "n$j"); put("weight", shared.toDouble()) })
            }
        })
        profile?.let { put("profile", it) }
    }

    fun providerConfigJson(name: String) = buildJsonObject {
        val values = providerConfig[name] ?: emptyMap<String, String>()
        val fields = providerFields.getValue(name)
        put("provider", name)
        put("fields", buildJsonArray {
            fields.forEach { f ->
                add(buildJsonObject {
                    put("key", f.key); put("label", f.label); put("type", if (f.secret) "password" else "text")
                    put("secret", f.secret); put("required", f.required)
                    // A secret is never sent back; only whether it is set shows.
                    values[f.key]?.let { v -> put("value", if (f.secret) "" else v) }
                })
            }
        })
        put("configured", fields.filter { it.required }.all { !values[it.key].isNullOrBlank() })
    }
}

/** Serves the toolset, memory and learning-graph routes; returns what they keep, to inspect. */
fun GatewayStandIn.serveToolsets(): ToolsetsStandIn {
    val stand = ToolsetsStandIn()
    routes["GET api/tools/toolsets"] = { respondJson(200, buildJsonArray { stand.toolsets.values.sortedBy { it.name }.forEach { add(stand.toolsetJson(it)) } }.toString()) }
    stand.toolsets.values.forEach { t ->
        val base = "api/tools/toolsets/${t.name}"
        routes["GET $base/config"] = { respondJson(200, stand.configJson(t).toString()) }
        routes["PUT $base"] = { request ->
            val enabled = request.bodyJson()?.get("enabled")?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull()
            if (enabled == null) respondDetail(422, "enabled must be true or false")
            else { t.enabled = enabled; respondJson(200, "{}") }
        }
        routes["PUT $base/provider"] = { request ->
            val provider = request.bodyJson()?.text("provider")
            if (t.providers.none { it.name == provider }) respondDetail(400, "Unknown provider '$provider' for toolset '${t.name}'")
            else { t.provider = provider; respondJson(200, buildJsonObject { put("ok", true); put("provider", provider) }.toString()) }
        }
        routes["PUT $base/env"] = { request ->
            val values = request.bodyJson()?.get("values")?.jsonObject
            val unknown = values?.keys?.firstOrNull { it !in t.env && t.providers.none { p -> it in p.env } }
            when {
                values == null -> respondDetail(422, "values is required")
                unknown != null -> respondDetail(400, "'$unknown' is not an env var of toolset '${t.name}'")
                else -> {
                    // A blank value clears the key.
                    values.forEach { (k, v) -> val s = v.jsonPrimitive.contentOrNull; if (s.isNullOrBlank()) stand.env.remove(k) else stand.env[k] = s }
                    respondJson(200, buildJsonObject { put("ok", true); put("updated", buildJsonArray { values.keys.forEach { add(JsonPrimitive(it)) } }) }.toString())
                }
            }
        }
        routes["POST $base/post-setup"] = { request ->
            val key = request.bodyJson()?.text("key")
            if (t.postSetup == null || key != t.postSetup) respondDetail(400, "Toolset '${t.name}' has no post-setup step '$key'")
            else {
                synchronized(stand.postSetupRuns) { stand.postSetupRuns += "${t.name}:$key" }
                val missing = t.neededEnv().filter { stand.env[it].isNullOrBlank() }
                val output = if (missing.isEmpty()) "$key: done" else "$key: missing " + missing.joinToString(", ")
                respondJson(200, buildJsonObject { put("ok", missing.isEmpty()); put("output", output) }.toString())
            }
        }
    }

    routes["GET api/memory"] = { respondJson(200, stand.memoryJson().toString()) }
    routes["POST api/memory/reset"] = { request ->
        when (val target = request.bodyJson()?.text("target")) {
            "memory" -> { stand.memory = ""; respondJson(200, buildJsonObject { put("ok", true); put("message", "Memory cleared") }.toString()) }
            "user" -> { stand.user = ""; respondJson(200, buildJsonObject { put("ok", true); put("message", "User profile cleared") }.toString()) }
            "all" -> { stand.memory = ""; stand.user = ""; respondJson(200, buildJsonObject { put("ok", true); put("message", "Memory and user profile cleared") }.toString()) }
            else -> respondDetail(400, "Unknown reset target '$target'")
        }
    }
    routes["GET api/learning/graph"] = { request -> respondJson(200, stand.graphJson(request.url.queryParameter("profile")).toString()) }
    stand.providerFields.keys.forEach { name ->
        val base = "api/memory/providers/$name"
        routes["GET $base/config"] = { respondJson(200, stand.providerConfigJson(name).toString()) }
        routes["PUT $base/config"] = { request ->
            val values = request.bodyJson()?.get("values")?.jsonObject
            val fields = stand.providerFields.getValue(name)
            val unknown = values?.keys?.firstOrNull { k -> fields.none { it.key == k } }
            when {
                values == null -> respondDetail(422, "values is required")
                unknown != null -> respondDetail(400, "Unknown field '$unknown' for provider '$name'")
                else -> {
                    val config = stand.providerConfig.getOrPut(name) { ConcurrentHashMap() }
                    values.forEach { (k, v) -> val s = (v as? JsonPrimitive)?.contentOrNull; if (s.isNullOrBlank()) config.remove(k) else config[k] = s }
                    respondJson(200, buildJsonObject { put("ok", true); put("message", "Saved ${values.size} field(s)") }.toString())
                }
            }
        }
        routes["POST $base/setup"] = { request ->
            val config = stand.providerConfig.getOrPut(name) { ConcurrentHashMap() }
            request.bodyJson()?.get("values")?.jsonObject?.forEach { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }?.let { config[k] = it } }
            val missing = stand.providerFields.getValue(name).filter { it.required && config[it.key].isNullOrBlank() }
            if (missing.isNotEmpty()) {
                respondJson(200, buildJsonObject { put("ok", false); put("message", "Missing " + missing.joinToString(", ") { it.label }) }.toString())
            } else {
                stand.providersSetUp += name
                stand.memoryProvider = name
                respondJson(200, buildJsonObject { put("ok", true); put("message", "Provider '$name' is set up and active"); put("output", "connected to ${config["workspace"] ?: name}") }.toString())
            }
        }
    }
    return stand
}
