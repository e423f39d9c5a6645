// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): chat in a
// session. `session.create` opens a session, `session.resume` reopens one, `prompt.submit` stores
// the prompt and streams a reply computed from it (the prompt's words in reverse order, behind a
// count of them) as pushed events `message.start`, `thinking.delta` and `reasoning.delta` (what it
// does), `message.token` (one word each) and `message.done`; `session.interrupt` stops the reply that is streaming; `session.steer` adds
// guidance to the streaming reply (refused with 4009 when none streams) and `session.redirect`
// stops it and answers the new prompt instead; `session.branch` copies a session into a new one. Sessions and their messages are kept in memory and served by
// `GET api/sessions/{id}/messages`.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

/** A message of a stand-in session, as the messages route serves it. */
data class StoredMessage(val id: String, val role: String, val content: String, val timestamp: Double)

class ChatSession(val id: String) {
    val messages = CopyOnWriteArrayList<StoredMessage>()
    /** Prompts of this session are answered one after another, in the order they came. */
    val turns: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "stand-in chat $id").apply { isDaemon = true } }
    /** The turn streaming now (null: idle), and whether it was asked to stop. */
    @Volatile var streaming: String? = null
    @Volatile var interrupted: String? = null
    /** Guidance from session.steer for the turn streaming now. */
    val guidance = java.util.concurrent.ConcurrentLinkedQueue<String>()
}

class Chat {
    val sessions = ConcurrentHashMap<String, ChatSession>()
    /** Pause between two streamed tokens. */
    @Volatile var tokenDelayMs = 20L

    companion object {
        /** The stand-in's reply to [prompt]: its words in reverse order, behind their count. */
        fun replyTo(prompt: String): String {
            val words = prompt.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            return "Echo (${words.size} words): " + words.reversed().joinToString(" ")
        }
    }
}

/** Serves chat in a session; returns the chat to inspect. */
fun GatewayStandIn.serveChat(): Chat {
    val chat = Chat()
    fun now() = System.currentTimeMillis() / 1000.0
    fun session(id: String?): ChatSession = id?.let { chat.sessions[it] } ?: throw RpcFailure(-32602, "Unknown session: $id")
    /** Opens session [s]: kept, and its messages served over REST. */
    fun open(s: ChatSession) {
        chat.sessions[s.id] = s
        routes["GET api/sessions/${s.id}/messages"] = { request ->
            val limit = request.url.queryParameter("limit")?.toIntOrNull() ?: 150
            val offset = request.url.queryParameter("offset")?.toIntOrNull() ?: 0
            val all = s.messages.toList()
            val page = all.drop(offset).take(limit)
            val body = buildJsonObject {
                put("session_id", s.id)
                put("messages", JsonArray(page.map { m ->
                    buildJsonObject { put("id", m.id); put("role", m.role); put("content", m.content); put("timestamp", m.timestamp) }
                }))
                put("offset", offset)
                put("total", all.size)
            }
            MockResponse.Builder().code(200).addHeader("Content-Type", "application/json").body(body.toString()).build()
        }
    }
    methods["session.create"] = { _ ->
        val s = ChatSession("sess_" + UUID.randomUUID().toString().take(8))
        open(s)
        buildJsonObject { put("session_id", s.id) }
    }
    // A branch is a new session holding a copy of the messages so far (no `session.branch_whole` here).
    methods["session.branch"] = { call ->
        val from = session(call.params["session_id"]?.jsonPrimitive?.content)
        val s = ChatSession("sess_" + UUID.randomUUID().toString().take(8))
        s.messages += from.messages
        open(s)
        buildJsonObject { put("session_id", s.id); call.params["name"]?.let { put("title", it) } }
    }
    methods["session.resume"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        buildJsonObject { put("session_id", s.id); put("message_count", s.messages.size) }
    }
    /** Keeps prompt [text] of session [s] and streams its reply once the turns before it are done; gives the prompt's id. */
    fun submit(s: ChatSession, text: String): String {
        val prompt = StoredMessage("msg_" + UUID.randomUUID().toString().take(8), "user", text, now())
        s.messages += prompt
        val turn = "msg_" + UUID.randomUUID().toString().take(8)
        s.turns.execute {
            s.streaming = turn
            push("message.start", s.id, buildJsonObject { put("message_id", turn); put("prompt_id", prompt.id) })
            val count = text.trim().split(Regex("\\s+")).count { it.isNotEmpty() }
            push("thinking.delta", s.id, buildJsonObject { put("token", "Counting $count words.") })
            push("reasoning.delta", s.id, buildJsonObject { put("token", " Reversing them.") })
            val reply = StringBuilder()
            var stopped = false
            for ((i, word) in Chat.replyTo(text).split(" ").withIndex()) {
                Thread.sleep(chat.tokenDelayMs)
                if (s.interrupted == turn) { stopped = true; break }
                val token = if (i == 0) word else " $word"
                reply.append(token)
                push("message.token", s.id, buildJsonObject { put("message_id", turn); put("token", token) })
                // Guidance sent with session.steer goes into the reply that streams.
                s.guidance.poll()?.let { g ->
                    reply.append(" (noted: $g)")
                    push("message.token", s.id, buildJsonObject { put("message_id", turn); put("token", " (noted: $g)") })
                }
            }
            s.messages += StoredMessage(turn, "assistant", reply.toString(), now())
            s.streaming = null
            push("message.done", s.id, buildJsonObject {
                put("message_id", turn)
                put("status", if (stopped) "interrupted" else "complete")
                put("tokens", reply.split(" ").count { it.isNotEmpty() })
            })
        }
        return prompt.id
    }
    methods["prompt.submit"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        val text = call.params["text"]?.jsonPrimitive?.content ?: throw RpcFailure(-32602, "Missing text")
        if (text.isBlank()) throw RpcFailure(-32602, "Empty prompt")
        buildJsonObject { put("status", "accepted"); put("message_id", submit(s, text)) }
    }
    // Steering adds guidance to the reply streaming now; with none streaming there is nothing to steer.
    methods["session.steer"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        val text = call.params["text"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: throw RpcFailure(-32602, "Empty prompt")
        if (s.streaming == null) throw RpcFailure(4009, "Nothing to steer: no turn is running")
        s.messages += StoredMessage("msg_" + UUID.randomUUID().toString().take(8), "user", text, now())
        s.guidance.add(text)
        buildJsonObject { put("status", "steered") }
    }
    // Redirecting stops the reply streaming now and answers the new prompt instead; idle, the prompt is just queued.
    methods["session.redirect"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        val text = call.params["text"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: throw RpcFailure(-32602, "Empty prompt")
        val turn = s.streaming
        if (turn != null) s.interrupted = turn
        buildJsonObject { put("status", if (turn != null) "redirected" else "queued"); put("message_id", submit(s, text)) }
    }
    methods["session.interrupt"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        val turn = s.streaming
        if (turn != null) s.interrupted = turn
        buildJsonObject { put("status", if (turn != null) "interrupted" else "not_interrupted") }
    }
    return chat
}
