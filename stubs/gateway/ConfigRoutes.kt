// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the config
// routes api/config (GET, PUT), api/config/raw (GET, PUT, as YAML), api/config/defaults and
// api/config/schema. The config is what was last PUT (as a map or as YAML), kept in memory; the
// defaults are the stand-in's own starting config, and the schema describes its keys, flattened
// with dots.
package gateway

import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

/** The stand-in's config: [current] as last saved; [reloads] counts the saves it applied. */
class GatewayConfig(val defaults: JsonObject) {
    val current = AtomicReference(defaults)
    @Volatile var reloads = 0

    companion object {
        /** The starting config of the stand-in. */
        val DEFAULTS: JsonObject = Json.parseToJsonElement(
            """{"model":{"default":"model-a","provider":"prov"},"agent":{"max_turns":90,"reasoning_effort":"medium","verbose":false},"display":{"theme":"dark"},"timezone":"UTC"}""",
        ).jsonObject
    }
}

private fun toPlain(e: JsonElement): Any? = when (e) {
    is JsonNull -> null
    is JsonObject -> e.mapValuesTo(LinkedHashMap()) { toPlain(it.value) }
    is JsonArray -> e.map(::toPlain)
    is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.longOrNull ?: e.doubleOrNull
}

private fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    is List<*> -> JsonArray(v.map(::toJson))
    is Boolean -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}

/** Serves the config routes; returns the config to inspect. */
fun GatewayStandIn.serveConfig(config: GatewayConfig = GatewayConfig(GatewayConfig.DEFAULTS)): GatewayConfig {
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun fail(status: Int, detail: String) = json(status, buildJsonObject { put("detail", detail) }.toString())
    val yaml = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })

    fun flatten(prefix: String, obj: JsonObject, into: MutableMap<String, JsonElement>) {
        obj.forEach { (k, v) -> if (v is JsonObject) flatten("$prefix$k.", v, into) else into["$prefix$k"] = v }
    }

    routes["GET api/config"] = { json(200, config.current.get().toString()) }
    routes["GET api/config/defaults"] = { json(200, config.defaults.toString()) }
    routes["PUT api/config"] = { request ->
        val body = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
        val sent = body?.get("config") as? JsonObject
        if (sent == null) fail(422, "config must be an object") else {
            config.current.set(sent)
            config.reloads++
            json(200, "")
        }
    }
    routes["GET api/config/raw"] = {
        json(200, buildJsonObject {
            put("yaml", yaml.dump(toPlain(config.current.get())))
            put("path", "config.yaml")
        }.toString())
    }
    routes["PUT api/config/raw"] = { request ->
        val text = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject["yaml"]!!.jsonPrimitive.content }.getOrNull()
        val parsed = text?.let { runCatching { yaml.load<Any?>(it) } }
        when {
            parsed == null -> fail(422, "yaml is required")
            parsed.isFailure -> fail(400, "Invalid YAML: " + parsed.exceptionOrNull()!!.message!!.lineSequence().first())
            parsed.getOrNull() !is Map<*, *> -> fail(400, "Invalid YAML: the top level must be a mapping")
            else -> {
                config.current.set(toJson(parsed.getOrNull()) as JsonObject)
                config.reloads++
                json(200, "")
            }
        }
    }
    routes["GET api/config/schema"] = {
        // Each key of the defaults, flattened, typed by its default value.
        val flat = LinkedHashMap<String, JsonElement>()
        flatten("", config.defaults, flat)
        json(200, buildJsonObject {
            put("fields", buildJsonObject {
                flat.forEach { (key, value) ->
                    put(key, buildJsonObject {
                        val p = value as? JsonPrimitive
                        put("type", when {
                            p == null -> "list"
                            p.isString -> if (key == "agent.reasoning_effort") "select" else "string"
                            p.booleanOrNull != null -> "boolean"
                            else -> "number"
                        })
                        // A top-level key has no category (the app shows it under "general").
                        if ('.' in key) put("category", key.substringBefore('.'))
                        put("default", value)
                        if (key == "agent.reasoning_effort") put("options", buildJsonArray { listOf("low", "medium", "high").forEach { add(JsonPrimitive(it)) } })
                    })
                }
            })
            put("category_order", JsonArray(flat.keys.map { if ('.' in it) it.substringBefore('.') else "general" }.distinct().map(::JsonPrimitive)))
        }.toString())
    }
    return config
}
