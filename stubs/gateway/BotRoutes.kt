// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the bot roster.
// Each profile is a bot; the roster metadata a profile carries (`bot_meta` in `api/profiles`: its
// groups, role, hidden) is the stand-in's configuration, added to the profile listing that
// serveProfiles answers (serve the profiles first).
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import mockwebserver3.MockResponse
import okio.Buffer

/** The roster metadata by profile name. */
class BotRoster {
    val meta = ConcurrentHashMap<String, JsonObject>()
}

/** Adds each profile's roster metadata to the profile listing; returns the roster to configure. */
fun GatewayStandIn.serveBotRoster(): BotRoster {
    val roster = BotRoster()
    val listing = routes["GET api/profiles"] ?: return roster
    routes["GET api/profiles"] = { request ->
        val answer = listing(request)
        val text = Buffer().also { answer.body?.writeTo(it) }.readUtf8()
        val body = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
        val profiles = body?.get("profiles") as? JsonArray
        if (body == null || profiles == null) answer else {
            val withMeta = JsonArray(profiles.map { p ->
                val name = p.jsonObject.text("name")
                roster.meta[name]?.let { JsonObject(p.jsonObject + ("bot_meta" to it)) } ?: p
            })
            MockResponse.Builder().code(answer.code).addHeader("Content-Type", "application/json")
                .body(JsonObject(body + ("profiles" to withMeta)).toString()).build()
        }
    }
    return roster
}
