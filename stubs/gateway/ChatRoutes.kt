// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): chat in a
// session. `session.create` opens a session, `session.resume` reopens one, `prompt.submit` stores
// the prompt and streams a reply computed from it (the prompt's words in reverse order, behind a
// count of them) as pushed events `message.start`, `thinking.delta` and `reasoning.delta` (what it
// does), `message.token` (one word each) and `message.done`; `session.interrupt` stops the reply that is streaming; `session.steer` adds
// guidance to the streaming reply (refused with 4009 when none streams) and `session.redirect`
// stops it and answers the new prompt instead; `session.branch` copies a session into a new one. Its sessions, with their
// messages, are the stand-in's one session store (SessionRoutes.kt: listed, searched, renamed, deleted,
// pruned, and their messages served by `GET api/sessions/{id}/messages`); any session held there resumes.
// `message.done` carries the reply's `usage` (a token per word of the prompt in, of the reply out), which analytics counts.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Chat over [sessions], the stand-in's session store. */
class Chat(val sessions: ConcurrentHashMap<String, StoredSession>) {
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
    val chat = Chat(sessions.byId)
    fun now() = System.currentTimeMillis() / 1000.0
    fun session(id: String?): StoredSession = id?.let { chat.sessions[it] } ?: throw RpcFailure(-32602, "Unknown session: $id")
    methods["session.create"] = { _ ->
        val s = sessions.add("sess_" + UUID.randomUUID().toString().take(8))
        buildJsonObject { put("session_id", s.id) }
    }
    // A branch is a new session holding a copy of the messages so far (no `session.branch_whole` here).
    methods["session.branch"] = { call ->
        val from = session(call.params["session_id"]?.jsonPrimitive?.content)
        val s = sessions.add("sess_" + UUID.randomUUID().toString().take(8), call.params["name"]?.jsonPrimitive?.content)
        s.messages += from.messages
        buildJsonObject { put("session_id", s.id); call.params["name"]?.let { put("title", it) } }
    }
    methods["session.resume"] = { call ->
        val s = session(call.params["session_id"]?.jsonPrimitive?.content)
        buildJsonObject { put("session_id", s.id); put("message_count", s.messages.size) }
    }
    /** Keeps prompt [text] of session [s] and streams its reply once the turns before it are done; gives the prompt's id. */
    fun submit(s: StoredSession, text: String): String {
        val prompt = StoredMessage("msg_" + UUID.randomUUID().toString().take(8), "user", text, now())
        s.messages += prompt
        s.lastActive = prompt.timestamp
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
            val tokens = reply.split(" ").count { it.isNotEmpty() }
            push("message.done", s.id, buildJsonObject {
                put("message_id", turn)
                put("status", if (stopped) "interrupted" else "complete")
                put("tokens", tokens)
                put("usage", buildJsonObject { put("input_tokens", count); put("output_tokens", tokens) })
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
