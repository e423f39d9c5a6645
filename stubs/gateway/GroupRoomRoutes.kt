// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the bots and
// group rooms kept in profiles' data. `profile.data.set` and `profile.config.update` store the keys
// of `data` for `profile` (a later key replaces an earlier one); `GET api/profiles` then shows a
// profile's "hermes-bots" as its `bot_meta` and its "hermes-bots-groups" as its `group_chat_sync`.
// Served after `serveProfiles`, whose listing it adds to. A bot answers in a chat session opened
// with its profile, as any chat session does.
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okio.Buffer

/** Serves the profiles' data; returns it by profile, to inspect. */
fun GatewayStandIn.serveGroupRooms(): Map<String, Map<String, JsonObject>> {
    val data = ConcurrentHashMap<String, ConcurrentHashMap<String, JsonObject>>()
    val store: (RpcCall) -> JsonObject = { call ->
        val profile = call.params["profile"]?.jsonPrimitive?.content ?: throw RpcFailure(-32602, "profile is required")
        val keys = call.params["data"] as? JsonObject ?: throw RpcFailure(-32602, "data is required")
        val held = data.getOrPut(profile) { ConcurrentHashMap() }
        keys.forEach { (key, value) -> (value as? JsonObject)?.let { held[key] = it } }
        buildJsonObject { put("ok", kotlinx.serialization.json.JsonPrimitive(true)) }
    }
    methods["profile.data.set"] = store
    methods["profile.config.update"] = store
    val listing = routes.getValue("GET api/profiles")
    routes["GET api/profiles"] = { request ->
        val buffer = Buffer()
        listing(request).body?.writeTo(buffer)
        val body = Json.parseToJsonElement(buffer.readUtf8()).jsonObject
        val profiles = (body["profiles"] as JsonArray).map { p ->
            val o = p.jsonObject
            val held = data[o.getValue("name").jsonPrimitive.content].orEmpty()
            JsonObject(o + listOfNotNull(held["hermes-bots"]?.let { "bot_meta" to it }, held["hermes-bots-groups"]?.let { "group_chat_sync" to it }))
        }
        respondJson(200, JsonObject(body + ("profiles" to JsonArray(profiles))).toString())
    }
    return data
}
