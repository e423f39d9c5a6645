// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): environment
// variables (`api/env`) and the credential pool of each provider (`api/credentials/pool`), kept in
// memory. The variables it knows of start unset; any other key set through the app is added.
package gateway

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A variable the stand-in knows of, with its value once set. */
class EnvVar(val category: String, val description: String?, val isPassword: Boolean, @Volatile var value: String? = null)

class PooledKey(val key: String, val label: String?)

class KeysState {
    val env = ConcurrentHashMap(
        mapOf(
            "CLOUD_API_KEY" to EnvVar("Providers", "API key of the cloud provider", true),
            "CLOUD_BASE_URL" to EnvVar("Providers", "Base URL of the cloud provider", false),
            "SEARCH_API_KEY" to EnvVar("Tools", "API key of the web search tool", true),
        ),
    )
    /** Keys per provider, in the order added; a key's index is its place in the list. */
    val pool = ConcurrentHashMap<String, CopyOnWriteArrayList<PooledKey>>()
}

/** The form of a secret the gateway shows without revealing it: its last four characters. */
private fun redact(value: String) = if (value.length <= 4) "****" else "…" + value.takeLast(4)

/** Serves the environment-variable and credential-pool routes; returns the state to inspect. */
fun GatewayStandIn.serveKeys(): KeysState {
    val keys = KeysState()

    routes["GET api/env"] = {
        respondJson(200, buildJsonObject {
            keys.env.toSortedMap().forEach { (name, v) ->
                put(name, buildJsonObject {
                    put("is_set", v.value != null)
                    v.value?.let { put("redacted_value", if (v.isPassword) redact(it) else it) }
                    v.description?.let { put("description", it) }
                    put("category", v.category)
                    put("is_password", v.isPassword)
                })
            }
        }.toString())
    }
    routes["PUT api/env"] = { request ->
        val body = request.bodyJson()
        val key = body?.text("key")?.trim()
        val value = body?.text("value")
        when {
            key.isNullOrEmpty() -> respondDetail(400, "key is required")
            !Regex("^[A-Za-z_][A-Za-z0-9_]*$").matches(key) -> respondDetail(400, "Invalid variable name: $key")
            value == null -> respondDetail(422, "value is required")
            else -> {
                keys.env.getOrPut(key) { EnvVar("Custom", null, key.endsWith("KEY") || key.endsWith("TOKEN")) }.value = value
                respondJson(200, """{"ok":true}""")
            }
        }
    }
    routes["DELETE api/env"] = { request ->
        val key = request.bodyJson()?.text("key")
        val v = key?.let { keys.env[it] }
        if (v?.value == null) respondDetail(404, "$key is not set")
        else { v.value = null; respondJson(200, """{"ok":true}""") }
    }
    routes["POST api/env/reveal"] = { request ->
        val key = request.bodyJson()?.text("key")
        val value = key?.let { keys.env[it]?.value }
        if (value == null) respondDetail(404, "$key is not set")
        else respondJson(200, buildJsonObject { put("key", key); put("value", value) }.toString())
    }

    fun registerDeletes() {
        routes.keys.filter { it.startsWith("DELETE api/credentials/pool/") }.forEach { routes.remove(it) }
        keys.pool.forEach { (provider, list) ->
            list.indices.forEach { index ->
                routes["DELETE api/credentials/pool/${URLEncoder.encode(provider, "UTF-8").replace("+", "%20")}/$index"] = {
                    synchronized(keys) {
                        list.removeAt(index)
                        if (list.isEmpty()) keys.pool.remove(provider)
                        registerDeletes()
                    }
                    respondJson(200, buildJsonObject { put("ok", true); put("message", "Removed key $index of $provider") }.toString())
                }
            }
        }
    }

    routes["GET api/credentials/pool"] = {
        respondJson(200, buildJsonObject {
            put("providers", buildJsonArray {
                keys.pool.toSortedMap().forEach { (provider, list) ->
                    add(buildJsonObject {
                        put("provider", provider)
                        put("entries", buildJsonArray {
                            list.forEachIndexed { index, k ->
                                add(buildJsonObject {
                                    put("index", index)
                                    k.label?.let { put("label", it) }
                                    put("key_preview", redact(k.key))
                                    put("status", "ok")
                                })
                            }
                        })
                    })
                }
            })
        }.toString())
    }
    routes["POST api/credentials/pool"] = { request ->
        val body = request.bodyJson()
        val provider = body?.text("provider")?.trim()
        val key = body?.text("apiKey")?.trim()
        when {
            provider.isNullOrEmpty() -> respondDetail(400, "provider is required")
            key.isNullOrEmpty() -> respondDetail(400, "api_key is required")
            else -> {
                synchronized(keys) {
                    keys.pool.getOrPut(provider) { CopyOnWriteArrayList() }.add(PooledKey(key, body.text("label")))
                    registerDeletes()
                }
                respondJson(200, buildJsonObject { put("ok", true); put("message", "Added a key to $provider") }.toString())
            }
        }
    }
    return keys
}
