// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the analytics
// routes api/analytics/usage and api/analytics/models, computed from the sessions the stand-in
// holds (its event log, where chat's `message.done` carries each reply's usage): events whose payload carries "usage" ({model, provider, input_tokens,
// output_tokens, cache_read, reasoning, estimated_cost}) count as API calls, "tool" (with "error")
// as tool calls, "skill" (with "action": view or manage) as skill use; "at" (epoch seconds, else
// the time the route is asked) places an event in a day. "profile" picks the sessions of that
// profile ("profile" in the payload, else "default").
package gateway

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** One event of a held session, as analytics reads it. */
private class Counted(val session: String, val profile: String, val day: LocalDate, val at: Double, val payload: JsonObject)

/** Serves the analytics routes. */
fun GatewayStandIn.serveAnalytics() {
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun fail(detail: String) = json(400, buildJsonObject { put("detail", detail) }.toString())
    fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull
    fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.longOrNull ?: 0L
    fun JsonObject.dbl(key: String) = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0

    /** The held events of [profile] within the last [days] days, or the reason the window is refused. */
    fun window(request: RecordedRequest): Pair<Int, List<Counted>>? {
        val days = request.url.queryParameter("days")?.toIntOrNull() ?: 30
        if (days !in 1..365) return null
        val profile = request.url.queryParameter("profile") ?: "default"
        val now = Instant.now().epochSecond.toDouble()
        val first = LocalDate.now(ZoneOffset.UTC).minusDays(days - 1L)
        val events = eventLog.flatMap { (session, log) ->
            log.mapNotNull { event ->
                val payload = event["params"]?.jsonObject?.get("payload")?.jsonObject ?: return@mapNotNull null
                val at = payload.dbl("at").takeIf { it > 0 } ?: now
                val day = Instant.ofEpochMilli((at * 1000).toLong()).atZone(ZoneOffset.UTC).toLocalDate()
                Counted(session, payload.str("profile") ?: "default", day, at, payload)
            }
        }
        return days to events.filter { it.profile == profile && !it.day.isBefore(first) }
    }

    routes["GET api/analytics/usage"] = route@{ request ->
        val (days, events) = window(request) ?: return@route fail("days must be between 1 and 365")
        val calls = events.mapNotNull { e -> e.payload["usage"]?.jsonObject?.let { e to it } }
        val body = buildJsonObject {
            put("period_days", days)
            put("totals", buildJsonObject {
                put("total_input", calls.sumOf { it.second.num("input_tokens") })
                put("total_output", calls.sumOf { it.second.num("output_tokens") })
                put("total_cache_read", calls.sumOf { it.second.num("cache_read") })
                put("total_reasoning", calls.sumOf { it.second.num("reasoning") })
                put("total_estimated_cost", calls.sumOf { it.second.dbl("estimated_cost") })
                put("total_sessions", events.map { it.session }.distinct().size)
                put("total_api_calls", calls.size)
            })
            put("daily", buildJsonArray {
                calls.groupBy { it.first.day }.toSortedMap().forEach { (day, c) ->
                    add(buildJsonObject {
                        put("day", day.toString())
                        put("input_tokens", c.sumOf { it.second.num("input_tokens") })
                        put("output_tokens", c.sumOf { it.second.num("output_tokens") })
                        put("sessions", c.map { it.first.session }.distinct().size)
                        put("estimated_cost", c.sumOf { it.second.dbl("estimated_cost") })
                    })
                }
            })
            put("by_model", buildJsonArray {
                calls.groupBy { it.second.str("model") ?: "unknown" }.forEach { (model, c) ->
                    add(buildJsonObject {
                        put("model", model)
                        put("input_tokens", c.sumOf { it.second.num("input_tokens") })
                        put("output_tokens", c.sumOf { it.second.num("output_tokens") })
                        put("sessions", c.map { it.first.session }.distinct().size)
                        put("estimated_cost", c.sumOf { it.second.dbl("estimated_cost") })
                    })
                }
            })
            val skills = events.filter { it.payload.str("skill") != null }
            put("skills", buildJsonObject {
                put("summary", buildJsonObject {
                    put("views", skills.count { it.payload.str("action") != "manage" })
                    put("manages", skills.count { it.payload.str("action") == "manage" })
                })
                put("top_skills", buildJsonArray {
                    skills.groupBy { it.payload.str("skill")!! }.entries.sortedByDescending { it.value.size }.forEach { (skill, s) ->
                        add(buildJsonObject {
                            put("skill", skill)
                            put("view_count", s.count { it.payload.str("action") != "manage" })
                            put("manage_count", s.count { it.payload.str("action") == "manage" })
                            put("last_used_at", s.maxOf { it.at })
                        })
                    }
                })
            })
            put("tools", buildJsonArray {
                events.filter { it.payload.str("tool") != null }.groupBy { it.payload.str("tool")!! }.entries
                    .sortedByDescending { it.value.size }.forEach { (tool, t) ->
                        add(buildJsonObject {
                            put("tool", tool)
                            put("count", t.size)
                            put("errors", t.count { it.payload["error"]?.jsonPrimitive?.booleanOrNull == true })
                        })
                    }
            })
        }
        json(200, body.toString())
    }

    routes["GET api/analytics/models"] = route@{ request ->
        val (days, events) = window(request) ?: return@route fail("days must be between 1 and 365")
        val calls = events.mapNotNull { e -> e.payload["usage"]?.jsonObject?.let { e to it } }
        json(200, buildJsonObject {
            put("period_days", days)
            put("models", buildJsonArray {
                calls.groupBy { it.second.str("model") ?: "unknown" }.forEach { (model, c) ->
                    add(buildJsonObject {
                        put("model", model)
                        c.firstNotNullOfOrNull { it.second.str("provider") }?.let { put("provider", it) }
                        put("sessions", c.map { it.first.session }.distinct().size)
                        put("api_calls", c.size)
                        put("input_tokens", c.sumOf { it.second.num("input_tokens") })
                        put("output_tokens", c.sumOf { it.second.num("output_tokens") })
                        put("estimated_cost", c.sumOf { it.second.dbl("estimated_cost") })
                    })
                }
            })
        }.toString())
    }
}
