// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the webhook
// routes `api/webhooks…`. Subscriptions and the switch for webhooks as a whole are kept in memory;
// a name must be new and of letters, digits, '-' and '_', as it becomes a path segment.
package gateway

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A subscription as the stand-in keeps it. */
class StandInWebhook(val name: String, val description: String?, val events: List<String>, val deliver: String?, val secret: String? = null) {
    @Volatile var enabled = true
}

class Webhooks {
    /** Whether webhooks are taken at all. */
    @Volatile var enabled = false
    val subscriptions = CopyOnWriteArrayList<StandInWebhook>()
}

/** Serves the webhook routes; returns the state to inspect. */
fun GatewayStandIn.serveWebhooks(): Webhooks {
    val webhooks = Webhooks()
    val validName = Regex("^[A-Za-z0-9_-]{1,64}$")
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun detail(status: Int, text: String) = json(status, buildJsonObject { put("detail", text) }.toString())
    fun body(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
    fun base() = baseUrl + "webhooks/"

    routes["GET api/webhooks"] = {
        json(200, buildJsonObject {
            put("enabled", webhooks.enabled)
            put("base_url", base())
            put("subscriptions", JsonArray(webhooks.subscriptions.map { hook ->
                buildJsonObject {
                    put("name", hook.name)
                    put("url", base() + hook.name)
                    put("description", hook.description)
                    put("events", buildJsonArray { hook.events.forEach { add(JsonPrimitive(it)) } })
                    put("deliver", hook.deliver)
                    put("enabled", hook.enabled)
                }
            }))
        }.toString())
    }
    routes["POST api/webhooks/enable"] = { request ->
        val on = (body(request)?.get("enabled") as? JsonPrimitive)?.booleanOrNull
        if (on == null) detail(400, "enabled is required") else {
            webhooks.enabled = on
            json(200, "{}")
        }
    }
    routes["POST api/webhooks"] = { request ->
        val b = body(request)
        val name = (b?.get("name") as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        when {
            b == null || name.isEmpty() -> detail(400, "name is required")
            !validName.matches(name) -> detail(400, "Invalid webhook name '$name'")
            webhooks.subscriptions.any { it.name == name } -> detail(409, "Webhook '$name' already exists")
            else -> {
                val events = (b["events"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
                val hook = StandInWebhook(name, (b["description"] as? JsonPrimitive)?.contentOrNull, events, (b["deliver"] as? JsonPrimitive)?.contentOrNull, (b["secret"] as? JsonPrimitive)?.contentOrNull)
                webhooks.subscriptions += hook
                routes["DELETE api/webhooks/$name"] = {
                    webhooks.subscriptions.remove(hook)
                    routes.remove("DELETE api/webhooks/$name")
                    routes.remove("PUT api/webhooks/$name/enabled")
                    json(200, buildJsonObject { put("ok", true); put("name", name) }.toString())
                }
                routes["PUT api/webhooks/$name/enabled"] = { req ->
                    val on = (body(req)?.get("enabled") as? JsonPrimitive)?.booleanOrNull
                    if (on == null) detail(400, "enabled is required") else {
                        hook.enabled = on
                        json(200, "{}")
                    }
                }
                json(200, buildJsonObject { put("name", name); put("url", base() + name); put("enabled", true) }.toString())
            }
        }
    }
    return webhooks
}
