// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the agent's
// questions that want a typed answer. A prompt "sudo COMMAND" makes the agent ask for the sudo
// password (a request `sudo` of the gateway to the app), "secret NAME" for the value of NAME
// (`secret`), "unlock vault" for the vault's password (`vault.unlock_prompt`), "code SITE" for a
// one-time code (`vault.code`) and "save login SITE" whether to keep the login (`vault.save_login`).
// The app answers on the socket (the request's result); the agent replies from the answer. A
// question not answered within `answerTimeoutMs` expires: the gateway withdraws it
// (`server_request.cancelled`). Other prompts go on to the prompt handler served before. Must be
// served after `serveChat()`.
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class PromptsStandIn {
    /** The sudo password and the vault's password the stand-in accepts. */
    @Volatile var sudoPassword = "opensesame"
    @Volatile var vaultPassword = "vaultpass"
    /** How long a question waits for its answer before it expires. */
    @Volatile var answerTimeoutMs = 20_000L
    /** Secrets the user gave, by name; logins kept in the vault. */
    val secrets = ConcurrentHashMap<String, String>()
    val savedLogins = CopyOnWriteArrayList<String>()
    /** The answers received, in order: the request's method and its result. */
    val answers = CopyOnWriteArrayList<Pair<String, JsonObject>>()
}

/** Streams [text] as the agent's reply in session [sessionId]. */
private fun GatewayStandIn.promptReply(sessionId: String, text: String) {
    val turn = "msg_" + UUID.randomUUID().toString().take(8)
    push("message.start", sessionId, buildJsonObject { put("message_id", turn) })
    push("message.token", sessionId, buildJsonObject { put("message_id", turn); put("token", text) })
    push("message.done", sessionId, buildJsonObject { put("message_id", turn); put("status", "complete") })
}

/** Serves the questions with a typed answer; returns their state to inspect. */
fun GatewayStandIn.servePrompts(): PromptsStandIn {
    val state = PromptsStandIn()
    /** Asks the app [method] and waits for its answer; on timeout the request is withdrawn and null given. */
    fun ask(sessionId: String, method: String, params: JsonObject): JsonObject? {
        val id = request(method, buildJsonObject {
            put("session_id", sessionId)
            put("request_id", "req_" + UUID.randomUUID().toString().take(8))
            params.forEach { (k, v) -> put(k, v) }
        })
        val deadline = System.currentTimeMillis() + state.answerTimeoutMs
        while (System.currentTimeMillis() < deadline) {
            replies.remove(id)?.let { frame ->
                val result = frame["result"]?.jsonObject ?: return null
                state.answers += method to result
                return result
            }
            Thread.sleep(20)
        }
        push("server_request.cancelled", sessionId, buildJsonObject { put("id", id); put("method", method) })
        return null
    }
    val before = methods.getValue("prompt.submit")
    methods["prompt.submit"] = handler@{ call ->
        val sessionId = call.params.text("session_id") ?: return@handler before(call)
        val text = call.params.text("text").orEmpty().trim()
        val words = text.split(Regex("\\s+"))
        val turn: (() -> String)? = when {
            words[0] == "sudo" && words.size > 1 -> { ->
                val answer = ask(sessionId, "sudo", JsonObject(emptyMap()))
                when {
                    answer == null -> "sudo: no password given"
                    answer.text("password") == state.sudoPassword -> "Ran `${text.removePrefix("sudo ").trim()}` as root."
                    else -> "sudo: incorrect password"
                }
            }
            words[0] == "secret" && words.size == 2 -> { ->
                val name = words[1]
                val value = ask(sessionId, "secret", buildJsonObject { put("env_var", name); put("prompt", "Enter $name") })?.text("value")
                if (value == null) "$name was not set." else { state.secrets[name] = value; "$name is set (${value.length} characters)." }
            }
            text == "unlock vault" -> { ->
                val answer = ask(sessionId, "vault.unlock_prompt", buildJsonObject { put("backend", "keepass"); put("display_name", "KeePass") })
                if (answer?.text("password") == state.vaultPassword) "Vault unlocked." else "Vault stays locked."
            }
            words[0] == "code" && words.size == 2 -> { ->
                val code = ask(sessionId, "vault.code", buildJsonObject { put("site", words[1]); put("hint", "sent by SMS") })?.text("code")
                if (code == null) "No code for ${words[1]}." else "Signed in to ${words[1]} with code $code."
            }
            text.startsWith("save login ") && words.size == 3 -> { ->
                val save = ask(sessionId, "vault.save_login", buildJsonObject { put("origin", "https://${words[2]}"); put("site", words[2]) })?.get("save")?.toString() == "true"
                if (save) { state.savedLogins += words[2]; "Login for ${words[2]} saved." } else "Login for ${words[2]} not saved."
            }
            else -> null
        }
        if (turn == null) return@handler before(call)
        Thread { promptReply(sessionId, turn()) }.start()
        buildJsonObject { put("status", "accepted") }
    }
    return state
}
