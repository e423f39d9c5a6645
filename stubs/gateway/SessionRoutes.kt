// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the session
// list routes under `api/sessions` (list, search, stats, rename, delete, bulk delete, prune, empty
// sessions), each session's messages (`GET api/sessions/{id}/messages`) and the JSON-RPC method
// `session.list`. The stand-in's one store of sessions, kept in memory, keyed by id: chat
// (ChatRoutes.kt) opens its sessions in it, other routes add theirs with `sessions.add(...)` /
// `sessions.addMessage(...)`. A session belongs to
// the agent profile active when it was added; the lists answer the active profile's sessions.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A message of a stand-in session, as the messages route serves it. */
data class StoredMessage(val id: String, val role: String, val content: String, val timestamp: Double)

/** A session the stand-in holds: what it was given, its messages, and the chat running in it. */
class StoredSession(
    val id: String,
    @Volatile var title: String?,
    val source: String?,
    val model: String?,
    val startedAt: Double,
    @Volatile var lastActive: Double,
) {
    val messages: MutableList<StoredMessage> = CopyOnWriteArrayList()
    @Volatile var pinned: Boolean = false
    @Volatile var hidden: Boolean = false
    @Volatile var profile: String = "default"
    /** Prompts of this session are answered one after another, in the order they came. */
    val turns: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "stand-in chat $id").apply { isDaemon = true } }
    /** The turn streaming now (null: idle), and whether it was asked to stop. */
    @Volatile var streaming: String? = null
    @Volatile var interrupted: String? = null
    /** Guidance from session.steer for the turn streaming now. */
    val guidance = ConcurrentLinkedQueue<String>()

    fun toJson(): JsonObject = buildJsonObject {
        put("id", id)
        put("source", source)
        put("title", title)
        put("preview", messages.firstOrNull()?.content?.take(80))
        put("model", model)
        put("started_at", startedAt)
        put("last_active", lastActive)
        put("message_count", messages.size)
        put("pinned", pinned)
        put("hidden", hidden)
    }
}

/** The sessions of one stand-in, keyed by id. */
class SessionStore(private val gateway: GatewayStandIn) {
    val byId = ConcurrentHashMap<String, StoredSession>()

    /** Adds (or replaces) a session; [lastActive] in epoch seconds, now unless given. */
    fun add(
        id: String,
        title: String? = null,
        source: String? = "api",
        messages: List<String> = emptyList(),
        model: String? = null,
        lastActive: Double = System.currentTimeMillis() / 1000.0,
    ): StoredSession {
        val session = StoredSession(id, title, source, model, lastActive, lastActive)
        session.messages += messages.map { message(it, lastActive) }
        session.profile = gateway.agentProfiles.active
        byId[id] = session
        // The table is keyed by exact path, so each session gets its own rename and delete routes.
        gateway.routes["PATCH api/sessions/$id"] = { request -> rename(id, request) }
        gateway.routes["DELETE api/sessions/$id"] = { remove(listOf(id)); json(200, "null") }
        gateway.routes["GET api/sessions/$id/messages"] = { request -> messages(session, request) }
        changed(id)
        return session
    }

    /** Adds a message text to a session (added when unknown), which makes it the most recent. */
    fun addMessage(id: String, text: String) {
        val session = byId[id] ?: add(id)
        session.messages += message(text, System.currentTimeMillis() / 1000.0)
        session.lastActive = System.currentTimeMillis() / 1000.0
    }

    /** Removes the sessions with [ids]; returns the ids it held. */
    fun remove(ids: Collection<String>): List<String> = ids.filter { id ->
        (byId.remove(id) != null).also {
            if (it) {
                gateway.routes.remove("PATCH api/sessions/$id")
                gateway.routes.remove("DELETE api/sessions/$id")
                gateway.routes.remove("GET api/sessions/$id/messages")
                changed(id)
            }
        }
    }

    /** Sessions of [source] (any when null) less those of [excluded] sources, most recent first. */
    fun list(source: String?, excluded: String?): List<StoredSession> {
        val skip = excluded?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        return byId.values
            .filter { it.profile == gateway.agentProfiles.active && (source == null || it.source == source) && it.source !in skip }
            .sortedByDescending { it.lastActive }
    }

    /** Tells the open sockets that the sessions changed (a `change` event, as lists watch for). */
    private fun changed(id: String) {
        gateway.push("change", null, buildJsonObject { put("kind", "session"); put("session_id", id) })
    }

    private fun message(text: String, at: Double) = StoredMessage("msg_" + UUID.randomUUID().toString().take(8), "user", text, at)

    /** A page of [session]'s messages (`limit`, `offset`). */
    private fun messages(session: StoredSession, request: RecordedRequest): MockResponse {
        val limit = request.int("limit", 150)
        val offset = request.int("offset", 0)
        val all = session.messages.toList()
        return json(200, buildJsonObject {
            put("session_id", session.id)
            put("messages", JsonArray(all.drop(offset).take(limit).map { m ->
                buildJsonObject { put("id", m.id); put("role", m.role); put("content", m.content); put("timestamp", m.timestamp) }
            }))
            put("offset", offset)
            put("total", all.size)
        }.toString())
    }

    private fun rename(id: String, request: RecordedRequest): MockResponse {
        val session = byId[id] ?: return json(404, """{"detail":"Session not found"}""")
        val body = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
            ?: return json(400, """{"detail":"invalid body"}""")
        body["title"]?.jsonPrimitive?.contentOrNull?.let {
            if (it.isBlank()) return json(400, """{"detail":"Title cannot be empty"}""")
            session.title = it
        }
        body["pinned"]?.jsonPrimitive?.booleanOrNull?.let { session.pinned = it }
        body["hidden"]?.jsonPrimitive?.booleanOrNull?.let { session.hidden = it }
        changed(id)
        return json(200, "null")
    }
}

private val stores = ConcurrentHashMap<GatewayStandIn, SessionStore>()

/** The sessions this stand-in holds (routes of other jobs add theirs here). */
val GatewayStandIn.sessions: SessionStore get() = stores.getOrPut(this) { SessionStore(this) }

private fun json(status: Int, body: String) =
    MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()

private fun RecordedRequest.int(name: String, default: Int) = url.queryParameter(name)?.toIntOrNull() ?: default

/** Serves the session list routes and `session.list` from [sessions]. */
fun GatewayStandIn.serveSessions(): SessionStore {
    val store = sessions
    routes["GET api/sessions"] = { request ->
        val limit = request.int("limit", 100)
        val offset = request.int("offset", 0)
        val all = store.list(request.url.queryParameter("source"), request.url.queryParameter("exclude_sources"))
        json(200, buildJsonObject {
            put("sessions", JsonArray(all.drop(offset).take(limit).map { it.toJson() }))
            put("total", all.size)
            put("limit", limit)
            put("offset", offset)
        }.toString())
    }
    routes["GET api/sessions/search"] = { request ->
        val q = request.url.queryParameter("q")?.trim().orEmpty()
        val limit = request.int("limit", 20)
        val offset = request.int("offset", 0)
        if (q.isEmpty()) {
            json(400, """{"detail":"q is required"}""")
        } else {
            // Full text: the title and every message, case-insensitive.
            val hits = store.list(request.url.queryParameter("source"), request.url.queryParameter("exclude_sources")).mapNotNull { s ->
                val text = listOfNotNull(s.title).plus(s.messages.map { it.content }).firstOrNull { it.contains(q, ignoreCase = true) }
                text?.let { s to it }
            }
            val page = hits.drop(offset).take(limit)
            val more = offset + page.size < hits.size
            json(200, buildJsonObject {
                put("results", buildJsonArray {
                    page.forEach { (s, text) ->
                        add(buildJsonObject {
                            put("session_id", s.id)
                            put("source", s.source)
                            put("title", s.title)
                            put("snippet", text.take(120))
                            put("model", s.model)
                            put("session_started", s.startedAt)
                        })
                    }
                })
                put("next_offset", offset + page.size)
                put("has_more", more)
            }.toString())
        }
    }
    routes["GET api/sessions/stats"] = {
        val all = store.list(null, null)
        json(200, buildJsonObject {
            put("total_sessions", all.size)
            put("total_messages", all.sumOf { it.messages.size })
            put("database_size", all.sumOf { s -> s.messages.sumOf { it.content.length.toLong() } + (s.title?.length ?: 0) })
            put("by_source", JsonObject(all.groupingBy { it.source ?: "unknown" }.eachCount().mapValues { JsonPrimitive(it.value) }))
        }.toString())
    }
    routes["POST api/sessions/bulk-delete"] = { request ->
        val ids = runCatching {
            (Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject["ids"] as JsonArray).map { it.jsonPrimitive.content }
        }.getOrNull()
        if (ids == null) {
            json(400, """{"detail":"ids is required"}""")
        } else {
            val deleted = store.remove(ids)
            json(200, buildJsonObject {
                put("deleted", deleted.size)
                put("failed", JsonArray(ids.filter { it !in deleted }.map { JsonPrimitive(it) }))
            }.toString())
        }
    }
    routes["POST api/sessions/prune"] = { request ->
        val body = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
        val days = body?.get("older_than_days")?.jsonPrimitive?.intOrNull
        if (days == null || days < 1) {
            json(400, """{"detail":"older_than_days must be at least 1"}""")
        } else {
            val source = body["source"]?.jsonPrimitive?.contentOrNull
            val cutoff = System.currentTimeMillis() / 1000.0 - days * 86_400.0
            store.remove(store.list(source, null).filter { it.lastActive < cutoff }.map { it.id })
            json(200, "null")
        }
    }
    routes["GET api/sessions/empty/count"] = {
        json(200, buildJsonObject { put("count", store.list(null, null).count { it.messages.isEmpty() }) }.toString())
    }
    routes["DELETE api/sessions/empty"] = {
        val deleted = store.remove(store.list(null, null).filter { it.messages.isEmpty() }.map { it.id })
        json(200, buildJsonObject { put("deleted", deleted.size) }.toString())
    }
    methods["session.list"] = { call ->
        val limit = call.params["limit"]?.jsonPrimitive?.intOrNull ?: 50
        buildJsonObject {
            put("sessions", JsonArray(store.list(null, null).take(limit).map { it.toJson() }))
        }
    }
    return store
}
