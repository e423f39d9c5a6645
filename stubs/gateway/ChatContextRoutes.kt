// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): what a chat
// session reports of itself, over the sessions of [Chat]. `session.usage` gives its context use
// (a token per word of its messages) and its input/output tokens; `session.compress` keeps only a
// one-line summary of the messages so far and answers with a summary headline and token line;
// `GET api/sessions/{id}` gives the token totals; `GET api/sessions/{id}/timeline` lists the
// user prompts (`row_id` is a message's place in the session, from 1) and
// `GET api/sessions/{id}/messages/around?row_id&limit` the messages around one, with whether older
// or newer ones remain. After each turn `message.complete` announces the reply (its text and
// completion id), as a gateway does when a turn ends. `session.list` also lists the chat sessions (stored id "stored_" + the runtime
// id, `runtime_session_id`, the first prompt as title) after any stored ones. A prompt "todo: a; x b; -b1; c" has the agent write its plan first, as a
// tool message {"todos": [...]}: items split at ";", one starting "-" a subtask of the item before,
// one starting "x " completed, the rest pending. Each session's routes come with its `session.create` (served after `serveChat`).
// `slash.exec` takes `/model M --provider P --session`, the session's model switch (served after `serveCommands`).
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private fun words(text: String) = text.split(Regex("\\s+")).count { it.isNotEmpty() }

/** Serves the usage, compression, detail, timeline and around routes of [chat]'s sessions; gives the compressions per session. */
fun GatewayStandIn.serveChatContext(chat: Chat): Map<String, Int> {
    val compressions = ConcurrentHashMap<String, Int>()
    fun session(id: String?): StoredSession = id?.let { chat.sessions[it] } ?: throw RpcFailure(-32602, "Unknown session: $id")
    fun tokens(s: StoredSession, role: String) = s.messages.filter { it.role == role }.sumOf { words(it.content) }
    fun entry(m: StoredMessage, row: Int) = buildJsonObject { put("row_id", row); put("id", m.id); put("role", m.role); put("content", m.content); put("timestamp", m.timestamp) }

    methods["session.usage"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        buildJsonObject {
            put("contextUsed", s.messages.sumOf { words(it.content) })
            put("inputTokens", tokens(s, "user"))
            put("outputTokens", tokens(s, "assistant"))
            put("compressions", compressions[s.id] ?: 0)
        }
    }
    // `/model M --provider P --session` through `slash.exec` makes P/M the session's model (its detail's "model");
    // other commands go to the `slash.exec` served before, if any.
    val models = ConcurrentHashMap<String, String>()
    val slash = methods["slash.exec"]
    methods["slash.exec"] = handler@{ call ->
        val parts = call.params.text("command")?.trim()?.split(Regex("\\s+")) ?: throw RpcFailure(-32602, "Missing command")
        if (parts[0] != "model") return@handler slash?.invoke(call) ?: throw RpcFailure(-32000, "No such command: /${parts[0]}")
        val s = session(call.params.text("session_id"))
        val model = parts.getOrNull(1) ?: throw RpcFailure(-32602, "Usage: /model MODEL --provider PROVIDER --session")
        val provider = parts.getOrNull(parts.indexOf("--provider") + 1)?.takeIf { "--provider" in parts }
        models[s.id] = listOfNotNull(provider, model).joinToString("/")
        buildJsonObject { put("type", "exec"); put("output", "Model set to ${models[s.id]} for this session.") }
    }
    methods["session.compress"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        val before = s.messages.sumOf { words(it.content) }
        val count = s.messages.size
        val summary = StoredMessage("msg_summary_${compressions.merge(s.id, 1, Int::plus)}", "system", "Summary of $count messages", System.currentTimeMillis() / 1000.0)
        s.messages.clear()
        s.messages += summary
        buildJsonObject {
            put("summary", buildJsonObject {
                put("headline", "Compressed $count messages")
                put("token_line", "$before → ${words(summary.content)} tokens")
            })
        }
    }
    val list = methods["session.list"]
    methods["session.list"] = { call ->
        val stored = (list?.invoke(call) as? kotlinx.serialization.json.JsonObject)?.get("sessions") as? JsonArray ?: JsonArray(emptyList())
        buildJsonObject {
            put("sessions", JsonArray(stored + chat.sessions.values.map { s ->
                buildJsonObject {
                    put("id", "stored_" + s.id)
                    put("runtime_session_id", s.id)
                    s.messages.firstOrNull { it.role == "user" }?.let { put("title", it.content) }
                }
            }))
        }
    }
    val submit = methods.getValue("prompt.submit")
    methods["prompt.submit"] = { call ->
        val text = call.params["text"]?.jsonPrimitive?.content.orEmpty()
        val result = submit(call)
        // Once the turn is over (the session's turns run in order), the completed reply is announced.
        session(call.params["session_id"]?.jsonPrimitive?.content).let { s ->
            s.turns.execute {
                val reply = s.messages.lastOrNull { it.role == "assistant" } ?: return@execute
                push("message.complete", s.id, buildJsonObject { put("text", reply.content); put("completion_id", reply.id) })
            }
        }
        if (text.startsWith("todo:")) {
            var parent: String? = null
            val todos = text.removePrefix("todo:").split(";").map { it.trim() }.filter { it.isNotEmpty() }.mapIndexed { i, item ->
                val id = "t${i + 1}"
                val sub = item.startsWith("-")
                if (!sub) parent = id
                val body = item.removePrefix("-").trim()
                buildJsonObject {
                    put("id", id)
                    put("content", body.removePrefix("x ").trim())
                    put("status", if (body.startsWith("x ")) "completed" else "pending")
                    if (sub) put("parent", parent)
                }
            }
            session(call.params["session_id"]?.jsonPrimitive?.content).messages +=
                StoredMessage("msg_todo_" + System.nanoTime(), "tool", buildJsonObject { put("todos", JsonArray(todos)) }.toString(), System.currentTimeMillis() / 1000.0)
        }
        result
    }
    val create = methods.getValue("session.create")
    methods["session.create"] = { call ->
        val result = create(call)
        val id = result.jsonPrimitive("session_id")
        val s = chat.sessions.getValue(id)
        routes["GET api/sessions/$id"] = {
            respondJson(200, buildJsonObject {
                put("id", id)
                models[id]?.let { put("model", it) }
                put("input_tokens", tokens(s, "user"))
                put("output_tokens", tokens(s, "assistant"))
                put("message_count", s.messages.size)
            }.toString())
        }
        routes["GET api/sessions/$id/timeline"] = { request ->
            val limit = request.url.queryParameter("limit")?.toIntOrNull() ?: 50
            val after = request.url.queryParameter("after_row_id")?.toIntOrNull() ?: 0
            val prompts = s.messages.mapIndexed { i, m -> i + 1 to m }.filter { (row, m) -> m.role == "user" && row > after }
            val page = prompts.take(limit)
            respondJson(200, buildJsonObject {
                put("entries", JsonArray(page.map { (row, m) ->
                    buildJsonObject { put("row_id", row); put("role", m.role); put("kind", "prompt"); put("preview", m.content.take(80)); put("timestamp", m.timestamp) }
                }))
                put("pagination", buildJsonObject {
                    put("has_more", prompts.size > page.size)
                    if (prompts.size > page.size) put("next_cursor", page.last().first.toString())
                })
            }.toString())
        }
        routes["GET api/sessions/$id/messages/around"] = { request ->
            val row = request.url.queryParameter("row_id")?.toIntOrNull() ?: 1
            val limit = request.url.queryParameter("limit")?.toIntOrNull() ?: 20
            val all = s.messages.toList()
            if (row < 1 || row > all.size) respondDetail(404, "Message not found: $row") else {
                val from = (row - 1 - limit / 2).coerceAtLeast(0)
                val to = (from + limit).coerceAtMost(all.size)
                respondJson(200, buildJsonObject {
                    put("messages", JsonArray((from until to).map { entry(all[it], it + 1) }))
                    put("pagination", buildJsonObject { put("has_older", from > 0); put("has_newer", to < all.size) })
                }.toString())
            }
        }
        result
    }
    return compressions
}

private fun kotlinx.serialization.json.JsonElement.jsonPrimitive(key: String): String =
    (this as kotlinx.serialization.json.JsonObject).getValue(key).jsonPrimitive.content
