// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): slash commands,
// tool approvals and clarifying questions in chat. `slash.exec` runs the built-in `/status`;
// `process.stop` stops the background processes (tool commands ending in `&`);
// `commands.catalog` lists the commands below and `command.dispatch` runs one: `/note TEXT` keeps a note for the session, `/notes` lists the notes
// kept, `/help` lists the commands; an unknown one is refused. A prompt "run COMMAND" makes the agent
// ask for a tool approval (a request `approval` of the gateway to the app) unless the command was
// allowed "always" before; `approval.respond` records the choice and then runs the tool (the
// stand-in's one tool is `echo`) or reports it denied. A prompt "choose A or B ..." makes it ask a
// clarifying question (`clarify.request`); `clarify.respond` records the answer and the agent
// replies with it. Other prompts go to the chat's own `prompt.submit`. Must be served after
// `serveChat()`.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A tool run waiting for the user's approval. */
data class PendingApproval(val sessionId: String, val command: String)

/** A clarifying question waiting for the user's answer. */
data class PendingClarify(val sessionId: String, val question: String, val choices: List<String>)

class CommandsStandIn {
    /** Notes kept with `/note`, by session. */
    val notes = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()
    val approvals = ConcurrentHashMap<String, PendingApproval>()
    val clarifies = ConcurrentHashMap<String, PendingClarify>()
    /** The answers received, in order: approval choices and clarify answers, by request id. */
    val answers = CopyOnWriteArrayList<Pair<String, String>>()
    /** Commands allowed "always": they run without asking again. */
    val alwaysAllowed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Background processes running; `process.stop` stops them all. */
    val background = java.util.concurrent.atomic.AtomicInteger()
}

/** Streams [text] as the agent's reply in session [sessionId]. */
private fun GatewayStandIn.cmdReply(sessionId: String, text: String) {
    val turn = "msg_" + UUID.randomUUID().toString().take(8)
    push("message.start", sessionId, buildJsonObject { put("message_id", turn) })
    push("message.token", sessionId, buildJsonObject { put("message_id", turn); put("token", text) })
    push("message.done", sessionId, buildJsonObject { put("message_id", turn); put("status", "complete") })
}

/** Runs [command] with the tool as the agent does: `tool.start`, then `tool.complete` (with `error` when it failed), then its output as the reply. */
private fun GatewayStandIn.cmdRunAndReply(sessionId: String, command: String, state: CommandsStandIn) {
    val toolId = "tool_" + UUID.randomUUID().toString().take(8)
    push("tool.start", sessionId, buildJsonObject { put("tool_id", toolId); put("name", "terminal") })
    val output = cmdRunTool(command, state)
    push("tool.complete", sessionId, buildJsonObject { put("tool_id", toolId); if (output.endsWith("command not found")) put("error", output) })
    cmdReply(sessionId, output)
}

/** The stand-in's tool: `echo` prints its arguments; anything else is not found. A command ending in `&` runs in the background. */
private fun cmdRunTool(command: String, state: CommandsStandIn): String {
    if (command.trim().endsWith("&")) return "[${state.background.incrementAndGet()}] started in the background"
    val parts = command.trim().split(" ", limit = 2)
    return if (parts[0] == "echo") parts.getOrElse(1) { "" } else "${parts[0]}: command not found"
}

/** Serves slash commands, approvals and clarifying questions; returns their state to inspect. */
fun GatewayStandIn.serveCommands(): CommandsStandIn {
    val state = CommandsStandIn()
    val help = linkedMapOf("/help" to "List the commands", "/status" to "Show this session's state", "/note" to "Keep a note for this session", "/notes" to "List this session's notes", "/greet" to "Ask the agent to greet someone")
    methods["commands.catalog"] = { _ ->
        buildJsonObject { put("commands", JsonArray(help.map { (name, about) -> JsonArray(listOf(JsonPrimitive(name), JsonPrimitive(about))) })) }
    }
    methods["command.dispatch"] = handler@{ call ->
        val sessionId = call.params.text("session_id") ?: throw RpcFailure(-32602, "Missing session_id")
        val name = call.params.text("name") ?: throw RpcFailure(-32602, "Missing name")
        val arg = call.params.text("arg").orEmpty().trim()
        val kept = state.notes.getOrPut(sessionId) { CopyOnWriteArrayList() }
        // A skill gives the agent a prompt to send instead of output.
        if (name == "greet") return@handler buildJsonObject { put("type", "skill"); put("message", "greet $arg") }
        val output = when (name) {
            "help" -> help.entries.joinToString("\n") { "${it.key} — ${it.value}" }
            "note" -> if (arg.isEmpty()) throw RpcFailure(-32602, "Usage: /note TEXT") else { kept += arg; "Noted (${kept.size})." }
            "notes" -> kept.mapIndexed { i, n -> "${i + 1}. $n" }.joinToString("\n")
            else -> throw RpcFailure(-32601, "Unknown command: /$name is not a quick/plugin/skill command")
        }
        buildJsonObject { put("type", "exec"); put("output", output); if (name == "notes" && kept.isEmpty()) put("warning", "no notes kept") }
    }
    // The gateway's own command line runs built-in commands (here `/status`); any other is refused
    // and left to command.dispatch.
    methods["slash.exec"] = { call ->
        val sessionId = call.params.text("session_id") ?: throw RpcFailure(-32602, "Missing session_id")
        val line = call.params.text("command") ?: throw RpcFailure(-32602, "Missing command")
        val name = line.trim().split(" ")[0]
        if (name != "status") throw RpcFailure(-32000, "No such command: /$name")
        buildJsonObject { put("output", "Session $sessionId: ${state.notes[sessionId]?.size ?: 0} notes kept") }
    }
    methods["process.stop"] = { _ -> buildJsonObject { put("killed", state.background.getAndSet(0)) } }
    val chatPrompt = methods.getValue("prompt.submit")
    methods["prompt.submit"] = handler@{ call ->
        val sessionId = call.params.text("session_id") ?: return@handler chatPrompt(call)
        val text = call.params.text("text").orEmpty().trim()
        val accepted = buildJsonObject { put("status", "accepted") }
        if (text.startsWith("run ")) {
            val command = text.removePrefix("run ").trim()
            if (command in state.alwaysAllowed) {
                Thread { cmdRunAndReply(sessionId, command, state) }.start()
                return@handler accepted
            }
            val requestId = "appr_" + UUID.randomUUID().toString().take(8)
            state.approvals[requestId] = PendingApproval(sessionId, command)
            request("approval", buildJsonObject {
                put("session_id", sessionId); put("request_id", requestId); put("command", command)
                put("description", "Run a shell command"); put("choices", JsonArray(listOf("once", "session", "always", "deny").map { JsonPrimitive(it) }))
            })
            return@handler accepted
        }
        if (text.startsWith("choose ")) {
            val choices = text.removePrefix("choose ").split(" or ").map { it.trim() }.filter { it.isNotEmpty() }
            val requestId = "clar_" + UUID.randomUUID().toString().take(8)
            state.clarifies[requestId] = PendingClarify(sessionId, "Which one?", choices)
            push("clarify.request", sessionId, buildJsonObject {
                put("request_id", requestId); put("question", "Which one?"); put("choices", JsonArray(choices.map { JsonPrimitive(it) }))
            })
            return@handler accepted
        }
        chatPrompt(call)
    }
    methods["approval.respond"] = { call ->
        val requestId = call.params.text("request_id") ?: throw RpcFailure(-32602, "Missing request_id")
        val choice = call.params.text("choice") ?: throw RpcFailure(-32602, "Missing choice")
        if (choice !in listOf("once", "session", "always", "deny")) throw RpcFailure(-32602, "Unknown choice: $choice")
        val pending = state.approvals.remove(requestId) ?: throw RpcFailure(-32602, "No approval waiting: $requestId")
        state.answers += requestId to choice
        if (choice == "always") state.alwaysAllowed += pending.command
        Thread {
            if (choice == "deny") cmdReply(pending.sessionId, "Denied: `${pending.command}` was not run.") else cmdRunAndReply(pending.sessionId, pending.command, state)
        }.start()
        buildJsonObject { put("status", "ok") }
    }
    methods["clarify.respond"] = { call ->
        val requestId = call.params.text("request_id") ?: throw RpcFailure(-32602, "Missing request_id")
        val answer = call.params.text("answer") ?: throw RpcFailure(-32602, "Missing answer")
        val pending = state.clarifies.remove(requestId) ?: throw RpcFailure(-32602, "No question waiting: $requestId")
        state.answers += requestId to answer
        Thread { cmdReply(pending.sessionId, "You chose: $answer") }.start()
        buildJsonObject { put("status", "ok") }
    }
    return state
}
