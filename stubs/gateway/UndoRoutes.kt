// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): `/undo [N]`
// through `slash.exec` takes the last N prompts (default 1) out of a chat session, each with the
// replies after it, once the turn running is done, and answers "prefill" with the earliest prompt
// taken out; with no prompt to take out it says so. Other commands go to the `slash.exec` served
// before (by `serveCommands()`), if any. Must be served after `serveChat()` and `serveCommands()`.
package gateway

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Serves `/undo` on the sessions of [chat]. */
fun GatewayStandIn.serveUndo(chat: Chat) {
    val before = methods["slash.exec"]
    methods["slash.exec"] = handler@{ call ->
        val line = call.params.text("command")?.trim() ?: throw RpcFailure(-32602, "Missing command")
        val parts = line.split(Regex("\\s+"))
        if (parts[0] != "undo") return@handler before?.invoke(call) ?: throw RpcFailure(-32000, "No such command: /${parts[0]}")
        val s = call.params.text("session_id")?.let { chat.sessions[it] } ?: throw RpcFailure(-32602, "Unknown session")
        val steps = parts.getOrNull(1)?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        // The turns already taken are done first, so no reply lands after the undo.
        s.turns.submit {}.get(10, TimeUnit.SECONDS)
        val prompts = s.messages.withIndex().filter { it.value.role == "user" }
        if (prompts.isEmpty()) return@handler buildJsonObject { put("type", "exec"); put("output", "Nothing to undo.") }
        val first = prompts[(prompts.size - steps).coerceAtLeast(0)]
        val kept = s.messages.take(first.index)
        s.messages.clear()
        s.messages += kept
        buildJsonObject { put("type", "prefill"); put("message", first.value.content); put("notice", "") }
    }
}
