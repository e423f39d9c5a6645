// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the kanban
// plugin's routes `api/plugins/kanban/…`. Boards, tasks, comments, events, worker logs and
// attachments are kept in memory, as they are sent; a board's routes are under
// `api/plugins/kanban/boards/{slug}`, registered as the board comes to be. `api/plugins/kanban/events`
// is a WebSocket sending the board's events (each with its `seq`) after `since`, then as they happen. A task with a parent that is not done can't go to ready, running or done: the
// move answers 409 naming the parents ("blocked by parent(s) not done: (id, status=…)").
package gateway

import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.Buffer

class KanbanStandInTask(
    val id: String,
    val board: String,
    var title: String,
    var body: String?,
    var status: String,
    var priority: Int,
    var assignee: String?,
    val parent: String?,
    val tags: List<String>,
    val createdAt: Double,
) {
    var updatedAt: Double = createdAt
    var archived = false
    var model: String? = null
    var provider: String? = null
    var reasoningEffort: String? = null
    val comments = CopyOnWriteArrayList<JsonObject>()
    val events = CopyOnWriteArrayList<JsonObject>()
    val attachments = CopyOnWriteArrayList<JsonObject>()
    val files = ConcurrentHashMap<String, ByteArray>()
    /** Worker runs: one starts when the task goes to running and ends with the status it leaves for. */
    val runs = CopyOnWriteArrayList<JsonObject>()
    val log = StringBuffer()

    fun json() = buildJsonObject {
        put("id", id)
        put("title", title)
        put("body", body)
        put("status", status)
        put("priority", priority)
        put("assignee", assignee)
        put("parent", parent)
        put("tags", JsonArray(tags.map(::JsonPrimitive)))
        put("model", model)
        put("provider", provider)
        put("reasoning_effort", reasoningEffort)
        put("created_at", createdAt)
        put("updated_at", updatedAt)
    }
}

/** The kanban plugin's data: boards by slug (one, "default", to start with) and their tasks. */
class KanbanStandIn {
    val boards = ConcurrentHashMap<String, JsonObject>()
    val tasks = ConcurrentHashMap<String, KanbanStandInTask>()
    private val nextId = AtomicInteger(1)

    /** Board events in order, as the event stream replays them after `since`. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** The open event sockets, by board: each new event of the board is sent on them. */
    val eventSockets = ConcurrentHashMap<WebSocket, String>()

    fun newId(prefix: String) = prefix + nextId.getAndIncrement()

    fun tasksOf(board: String) = tasks.values.filter { it.board == board && !it.archived }.sortedBy { it.id.removePrefix("t").toIntOrNull() ?: 0 }

    /** The parents of [task] that are not done, with their statuses. */
    fun openParents(task: KanbanStandInTask): List<KanbanStandInTask> =
        listOfNotNull(task.parent?.let { tasks[it] }).filter { it.status != "done" }

    fun event(task: KanbanStandInTask, kind: String, payload: JsonObject) {
        val now = System.currentTimeMillis() / 1000.0
        val event = buildJsonObject {
            put("kind", kind)
            put("payload", payload)
            put("created_at", now)
        }
        task.events += event
        val frame = synchronized(events) {
            buildJsonObject {
                put("seq", events.size + 1)
                put("board", task.board)
                put("task_id", task.id)
                put("kind", kind)
                put("payload", payload)
            }.also { events += it }
        }
        eventSockets.forEach { (socket, board) -> if (board == task.board) socket.send(frame.toString()) }
    }

    /** Moves [task] to [status]; the parents that block it, when any (the task is then left as it was). */
    fun move(task: KanbanStandInTask, status: String): List<KanbanStandInTask> {
        if (status in BLOCKABLE) {
            val open = openParents(task)
            if (open.isNotEmpty()) return open
        }
        if (task.status != status) {
            val now = System.currentTimeMillis() / 1000.0
            if (task.status == "running") {
                val last = task.runs.removeAt(task.runs.size - 1)
                task.runs += JsonObject(last + mapOf("status" to JsonPrimitive(status), "finished_at" to JsonPrimitive(now)))
            }
            if (status == "running") {
                task.runs += buildJsonObject { put("id", newId("r")); put("status", "running"); put("started_at", now) }
            }
            task.status = status
            task.updatedAt = now
            task.log.append("status: ").append(status).append('\n')
            event(task, "moved", buildJsonObject { put("status", status) })
        }
        return emptyList()
    }

    companion object {
        val COLUMNS = listOf("triage", "todo", "ready", "running", "blocked", "done")
        val BLOCKABLE = setOf("ready", "running", "done")
        val SLUG = Regex("^[a-z0-9][a-z0-9_-]*$")
    }
}

/** Serves the kanban plugin's routes; returns the data to inspect. */
fun GatewayStandIn.serveKanban(): KanbanStandIn {
    val kanban = KanbanStandIn()
    kanban.boards["default"] = buildJsonObject { put("id", "default"); put("name", "Default") }
    val json = Json { ignoreUnknownKeys = true }
    fun answer(status: Int, body: JsonElement) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body.toString()).build()
    fun detail(status: Int, text: String) = answer(status, buildJsonObject { put("detail", text) })
    fun body(request: RecordedRequest): JsonObject? = runCatching { json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
    fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    fun taskOf(request: RecordedRequest, id: String): KanbanStandInTask? {
        val task = kanban.tasks[id] ?: return null
        val board = request.url.queryParameter("board")
        return task.takeIf { board == null || board == it.board }
    }
    fun blocked(open: List<KanbanStandInTask>) =
        "blocked by parent(s) not done: " + open.joinToString(", ") { "(${it.id}, status=${it.status})" }

    fun serveTask(task: KanbanStandInTask) {
        val path = "api/plugins/kanban/boards/${task.board}/tasks/${task.id}"
        routes["GET $path"] = { request ->
            if (taskOf(request, task.id) == null) detail(404, "no such task") else {
                val filter = request.url.queryParameter("filter")
                answer(200, buildJsonObject {
                    put("task", buildJsonObject {
                        put("task", task.json())
                        put("comments", JsonArray(task.comments.toList()))
                        put("events", JsonArray(task.events.filter { filter == null || it.string("kind") == filter }))
                        put("attachments", JsonArray(task.attachments.toList()))
                        put("runs", JsonArray(task.runs.toList()))
                        put("children", JsonArray(kanban.tasks.values.filter { it.parent == task.id }.map { it.json() }))
                    })
                })
            }
        }
        routes["PATCH $path"] = { request ->
            val sent = body(request)
            when {
                taskOf(request, task.id) == null -> detail(404, "no such task")
                sent == null -> detail(400, "invalid body")
                else -> {
                    val status = sent.string("status")
                    val open = if (status != null) kanban.move(task, status) else emptyList()
                    if (open.isNotEmpty()) detail(409, blocked(open)) else {
                        sent.string("comment")?.takeIf { it.isNotBlank() }?.let { text ->
                            task.comments += buildJsonObject {
                                put("id", kanban.newId("c"))
                                put("author", "user")
                                put("body", text)
                                put("created_at", System.currentTimeMillis() / 1000.0)
                            }
                            kanban.event(task, "commented", buildJsonObject { put("author", "user") })
                        }
                        // The model override: a model with its provider, or cleared with both.
                        sent.string("model")?.let { task.model = it; task.provider = sent.string("provider") }
                        if (sent.string("clear_model") == "true") { task.model = null; task.provider = null }
                        sent.string("reasoning_effort")?.let { task.reasoningEffort = it }
                        if (sent.string("clear_reasoning_effort") == "true") task.reasoningEffort = null
                        answer(200, buildJsonObject { put("task", task.json()) })
                    }
                }
            }
        }
        routes["DELETE $path"] = { request ->
            if (taskOf(request, task.id) == null) detail(404, "no such task") else {
                kanban.tasks.remove(task.id)
                routes.keys.removeIf { it.substringAfter(' ').let { p -> p == path || p.startsWith("$path/") || p == "api/plugins/kanban/tasks/${task.id}/log" } }
                answer(200, buildJsonObject { put("ok", true) })
            }
        }
        routes["GET api/plugins/kanban/tasks/${task.id}/log"] = { request ->
            if (taskOf(request, task.id) == null) detail(404, "no such task") else answer(200, buildJsonObject { put("log", task.log.toString()) })
        }
        routes["POST $path/attachments"] = { request ->
            val sent = body(request)
            val name = sent?.string("filename")
            val data = sent?.string("data")?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() }
            if (taskOf(request, task.id) == null) detail(404, "no such task")
            else if (name == null || data == null) detail(400, "invalid attachment")
            else {
                val id = kanban.newId("a")
                task.files[id] = data
                val attachment = buildJsonObject {
                    put("id", id)
                    put("name", name)
                    put("mime_type", sent.string("mime_type"))
                    put("size", data.size)
                }
                task.attachments += attachment
                routes["GET $path/attachments/$id"] = { r ->
                    val bytes = task.files[id]
                    if (taskOf(r, task.id) == null || bytes == null) detail(404, "no such attachment")
                    else MockResponse.Builder().code(200).addHeader("Content-Type", "application/octet-stream").body(Buffer().write(bytes)).build()
                }
                answer(200, buildJsonObject { put("attachment", attachment) })
            }
        }
    }

    fun serveBoard(slug: String) {
        val base = "api/plugins/kanban/boards/$slug"
        routes["GET $base"] = {
            val tasks = kanban.tasksOf(slug)
            answer(200, buildJsonObject {
                put("board", kanban.boards.getValue(slug))
                put("columns", buildJsonArray {
                    for (column in KanbanStandIn.COLUMNS) add(buildJsonObject {
                        put("name", column)
                        put("tasks", JsonArray(tasks.filter { it.status == column }.map { it.json() }))
                    })
                })
            })
        }

        routes["POST $base/tasks"] = { request ->
            val sent = body(request)
            val title = sent?.string("title")?.trim()
            val parent = sent?.string("parent")
            when {
                sent == null || title.isNullOrEmpty() -> detail(400, "title is required")
                parent != null && kanban.tasks[parent]?.board != slug -> detail(400, "no such parent: $parent")
                else -> {
                    val triage = (sent["triage"] as? JsonPrimitive)?.booleanOrNull == true
                    val task = KanbanStandInTask(
                        id = kanban.newId("t"),
                        board = slug,
                        title = title,
                        body = sent.string("body"),
                        status = sent.string("status") ?: if (triage) "triage" else "todo",
                        priority = (sent["priority"] as? JsonPrimitive)?.intOrNull ?: 0,
                        assignee = sent.string("assignee"),
                        parent = parent,
                        tags = (sent["tags"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList(),
                        createdAt = System.currentTimeMillis() / 1000.0,
                    )
                    kanban.tasks[task.id] = task
                    kanban.event(task, "created", buildJsonObject { put("board", slug) })
                    serveTask(task)
                    answer(200, buildJsonObject { put("task", task.json()) })
                }
            }
        }
        routes["POST $base/tasks/bulk"] = { request ->
            val sent = body(request)
            val status = sent?.string("status")
            val ids = (sent?.get("ids") as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            if (ids != null && status == null && sent.string("archived") == "true") answer(200, buildJsonObject {
                // Archived together: each known task leaves the board.
                put("results", buildJsonArray {
                    for (id in ids) {
                        val task = kanban.tasks[id]?.takeIf { it.board == slug }
                        task?.archived = true
                        add(buildJsonObject {
                            put("id", id)
                            put("ok", task != null)
                            if (task == null) put("error", "no such task")
                        })
                    }
                })
            })
            else if (ids == null || status == null) detail(400, "ids and status are required")
            else answer(200, buildJsonObject {
                put("results", buildJsonArray {
                    for (id in ids) {
                        val task = kanban.tasks[id]?.takeIf { it.board == slug }
                        val open = task?.let { kanban.move(it, status) }
                        add(buildJsonObject {
                            put("id", id)
                            put("ok", open != null && open.isEmpty())
                            when {
                                task == null -> put("error", "no such task")
                                open!!.isNotEmpty() -> put("error", blocked(open))
                            }
                        })
                    }
                })
            })
        }
    }
    serveBoard("default")

    routes["GET api/plugins/kanban/boards"] = {
        answer(200, buildJsonObject { put("boards", JsonArray(kanban.boards.values.sortedBy { it.string("id") })) })
    }
    routes["POST api/plugins/kanban/boards"] = { request ->
        val sent = body(request)
        val slug = sent?.string("id") ?: sent?.string("slug")
        when {
            slug == null || !KanbanStandIn.SLUG.matches(slug) -> detail(400, "invalid board slug")
            kanban.boards.containsKey(slug) -> detail(409, "board exists: $slug")
            else -> {
                val board = buildJsonObject { put("id", slug); put("name", sent?.string("name") ?: slug) }
                kanban.boards[slug] = board
                serveBoard(slug)
                answer(200, buildJsonObject { put("board", board) })
            }
        }
    }
    routes["GET api/plugins/kanban/events"] = { request ->
        val slug = request.url.queryParameter("board")
        val since = request.url.queryParameter("since")?.toIntOrNull() ?: 0
        // A WebSocket: the board's events after `since`, then each new one as it happens.
        MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(kanban.events) {
                    kanban.events.filter { it.string("board") == slug && ((it["seq"] as JsonPrimitive).intOrNull ?: 0) > since }
                        .forEach { webSocket.send(it.toString()) }
                    if (slug != null) kanban.eventSockets[webSocket] = slug
                }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                kanban.eventSockets.remove(webSocket)
                webSocket.close(code, reason)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                kanban.eventSockets.remove(webSocket)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                kanban.eventSockets.remove(webSocket)
            }
        }).build()
    }
    return kanban
}
