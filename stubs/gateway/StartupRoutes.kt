// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the REST routes
// the app calls at start: its status, the active agent profile and the config, answered from what
// the stand-in holds (its sockets, sessions and what was set).
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

/** The stand-in's agent profile in use and its config, kept in memory. */
class StartupState {
    @Volatile var activeProfile = "default"
    val config = ConcurrentHashMap<String, JsonElement>(mapOf("model" to JsonPrimitive("stand-in")))
}

fun GatewayStandIn.serveStartup(): StartupState {
    val state = StartupState()
    fun json(body: String) = MockResponse.Builder().code(200).addHeader("Content-Type", "application/json").body(body).build()
    routes["GET api/status"] = {
        val runtime = Runtime.getRuntime()
        json(buildJsonObject {
            put("version", "stand-in")
            put("gateway_running", true)
            put("gateway_state", "running")
            put("active_sessions", eventLog.size)
            put("memory", buildJsonObject { put("used_mb", (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576) })
        }.toString())
    }
    routes["GET api/profiles/active"] = { json(buildJsonObject { put("active", state.activeProfile) }.toString()) }
    routes["GET api/config"] = { json(JsonObject(state.config).toString()) }
    return state
}
