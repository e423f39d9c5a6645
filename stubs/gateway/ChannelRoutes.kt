// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the messaging
// platform routes `api/messaging/…`. The platforms the gateway knows, with the variables each asks
// for, are fixed; what the app sets is kept in memory. Telegram is an outside service: a test of a
// platform checks only that its token has the platform's form, and a Telegram onboarding is
// completed by the test through [Channels.completeOnboarding], as a user opening the link would.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A platform the gateway knows: its variables (name to required) and the form of its token. */
class ChannelPlatform(val id: String, val name: String, val fields: Map<String, Boolean>, val tokenKey: String, val tokenForm: Regex) {
    val values = ConcurrentHashMap<String, String>()
    @Volatile var enabled = false
    val configured: Boolean get() = fields.filter { it.value }.keys.all { !values[it].isNullOrBlank() }
}

/** A Telegram onboarding: "pending" until completed, then "linked" with the bot and user. */
class ChannelOnboarding(val id: String, val code: String) {
    @Volatile var status = "pending"
    @Volatile var botUsername: String? = null
    @Volatile var userId: String? = null
    @Volatile var token: String? = null
}

class Channels {
    val platforms = listOf(
        ChannelPlatform("telegram", "Telegram", linkedMapOf("TELEGRAM_BOT_TOKEN" to true, "TELEGRAM_ALLOWED_USERS" to false), "TELEGRAM_BOT_TOKEN", Regex("^\\d+:[A-Za-z0-9_-]{20,}$")),
        ChannelPlatform("discord", "Discord", linkedMapOf("DISCORD_BOT_TOKEN" to true, "DISCORD_ALLOWED_USERS" to false), "DISCORD_BOT_TOKEN", Regex("^[A-Za-z0-9_.-]{30,}$")),
        ChannelPlatform("slack", "Slack", linkedMapOf("SLACK_BOT_TOKEN" to true, "SLACK_APP_TOKEN" to true), "SLACK_BOT_TOKEN", Regex("^xoxb-[A-Za-z0-9-]+$")),
    )
    val onboardings = ConcurrentHashMap<String, ChannelOnboarding>()

    fun platform(id: String) = platforms.single { it.id == id }

    /** Completes the onboarding [pairingId] as the user messaging the bot [botUsername] would. */
    fun completeOnboarding(pairingId: String, botUsername: String, userId: String, token: String) {
        val onboarding = onboardings[pairingId] ?: return
        onboarding.botUsername = botUsername
        onboarding.userId = userId
        onboarding.token = token
        onboarding.status = "linked"
    }
}

private fun channelJson(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
private fun channelDetail(status: Int, text: String) = channelJson(status, buildJsonObject { put("detail", text) }.toString())
private fun channelBody(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()

private fun channelPlatformJson(p: ChannelPlatform) = buildJsonObject {
    put("id", p.id)
    put("name", p.name)
    put("enabled", p.enabled)
    put("configured", p.configured)
    put("status", if (!p.configured) "not_configured" else if (p.enabled) "connected" else "disabled")
    put("fields", JsonArray(p.fields.map { (key, required) -> buildJsonObject { put("key", key); put("required", required) } }))
    put("values", JsonObject(p.values.mapValues { JsonPrimitive(it.value) }))
}

/** Serves the messaging platform routes; returns the state to inspect. */
fun GatewayStandIn.serveChannels(): Channels {
    val channels = Channels()
    routes["GET api/messaging/platforms"] = {
        channelJson(200, buildJsonObject { put("platforms", JsonArray(channels.platforms.map(::channelPlatformJson))) }.toString())
    }
    for (p in channels.platforms) {
        routes["PUT api/messaging/platforms/${p.id}"] = { request ->
            val b = channelBody(request)
            val values = (b?.get("values") as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() }.orEmpty()
            val unknown = values.keys.firstOrNull { it !in p.fields }
            val enable = (b?.get("enabled") as? JsonPrimitive)?.booleanOrNull
            val after = p.values + values.filterValues { it.isNotBlank() }
            val missing = p.fields.filter { it.value && after[it.key].isNullOrBlank() }.keys.firstOrNull()
            when {
                b == null -> channelDetail(400, "body is required")
                unknown != null -> channelDetail(400, "Unknown field '$unknown' for ${p.id}")
                enable == true && missing != null -> channelDetail(400, "$missing is required to enable ${p.name}")
                else -> {
                    // A blank value removes the variable; one not sent stays as it was.
                    values.forEach { (k, v) -> if (v.isBlank()) p.values.remove(k) else p.values[k] = v }
                    if (enable != null) p.enabled = enable
                    if (!p.configured) p.enabled = false
                    channelJson(200, buildJsonObject { put("ok", true); put("platform", p.id); put("hot_served", false) }.toString())
                }
            }
        }
        routes["DELETE api/messaging/platforms/${p.id}"] = {
            p.values.clear()
            p.enabled = false
            channelJson(200, buildJsonObject { put("ok", true) }.toString())
        }
        routes["POST api/messaging/platforms/${p.id}/test"] = {
            val token = p.values[p.tokenKey]
            val missing = p.fields.filter { it.value && p.values[it.key].isNullOrBlank() }.keys.firstOrNull()
            val (ok, message) = when {
                missing != null -> false to "$missing is not set"
                !p.tokenForm.matches(token.orEmpty()) -> false to "${p.name} rejected the token"
                else -> true to "${p.name} answered"
            }
            channelJson(200, buildJsonObject { put("ok", ok); put("message", message) }.toString())
        }
    }
    routes["POST api/messaging/telegram/onboarding/start"] = {
        val id = UUID.randomUUID().toString()
        val onboarding = ChannelOnboarding(id, UUID.randomUUID().toString().take(8))
        channels.onboardings[id] = onboarding
        val base = "api/messaging/telegram/onboarding/$id"
        routes["GET $base"] = {
            val o = channels.onboardings[id]
            if (o == null) channelDetail(404, "Onboarding not found") else channelJson(200, buildJsonObject {
                put("status", o.status)
                o.botUsername?.let { put("bot_username", it) }
                o.userId?.let { put("user_id", it) }
            }.toString())
        }
        routes["POST $base/apply"] = {
            val o = channels.onboardings[id]
            when {
                o == null -> channelDetail(404, "Onboarding not found")
                o.status != "linked" -> channelDetail(409, "Onboarding is not complete")
                else -> {
                    val telegram = channels.platform("telegram")
                    telegram.values["TELEGRAM_BOT_TOKEN"] = o.token.orEmpty()
                    telegram.values["TELEGRAM_ALLOWED_USERS"] = o.userId.orEmpty()
                    telegram.enabled = true
                    channels.onboardings.remove(id)
                    channelJson(200, buildJsonObject { put("ok", true); put("message", "Telegram linked to @${o.botUsername}") }.toString())
                }
            }
        }
        routes["DELETE $base"] = {
            if (channels.onboardings.remove(id) == null) channelDetail(404, "Onboarding not found") else channelJson(200, "{}")
        }
        channelJson(200, buildJsonObject {
            put("pairing_id", id)
            put("url", "https://t.me/standin_bot?start=${onboarding.code}")
            put("code", onboarding.code)
            put("expires_at", System.currentTimeMillis() / 1000.0 + 600)
        }.toString())
    }
    return channels
}
