// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the vault
// sources, the password stores the agent's browser logins come from. `vault.sources` lists them,
// `vault.source.enable` turns one on or off, `vault.unlock` unlocks a locked one when the password
// is its own (a wrong one leaves it locked and answers `unlocked: false`). Kept in memory.
package gateway

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A vault source as the stand-in keeps it, with the password that unlocks it. */
data class VaultStandInSource(
    val name: String,
    val displayName: String,
    val password: String,
    val enabled: Boolean,
    val locked: Boolean,
    val skillCount: Int,
)

class VaultStandIn {
    /** The sources by name, in the order they are listed. */
    val sources = ConcurrentHashMap<String, VaultStandInSource>()
}

fun GatewayStandIn.serveVault(): VaultStandIn {
    val state = VaultStandIn()
    state.sources["bitwarden"] = VaultStandInSource("bitwarden", "Bitwarden", "correct horse", enabled = true, locked = true, skillCount = 2)
    state.sources["keychain"] = VaultStandInSource("keychain", "Keychain", "", enabled = false, locked = false, skillCount = 0)
    fun source(call: RpcCall): VaultStandInSource {
        val name = call.params.text("name") ?: throw RpcFailure(-32602, "Missing name")
        return state.sources[name] ?: throw RpcFailure(-32602, "No vault source: $name")
    }
    methods["vault.sources"] = { _ ->
        buildJsonObject {
            put("sources", buildJsonArray {
                state.sources.values.sortedBy { it.name }.forEach { s ->
                    add(buildJsonObject {
                        put("name", s.name)
                        put("display_name", s.displayName)
                        put("enabled", s.enabled)
                        put("locked", s.locked)
                        put("skill_count", s.skillCount)
                    })
                }
            })
        }
    }
    methods["vault.source.enable"] = { call ->
        val s = source(call)
        val enabled = call.params["enabled"]?.jsonPrimitive?.booleanOrNull ?: throw RpcFailure(-32602, "Missing enabled")
        state.sources[s.name] = s.copy(enabled = enabled)
        buildJsonObject { put("status", "ok") }
    }
    methods["vault.unlock"] = { call ->
        val s = source(call)
        val unlocked = call.params.text("password") == s.password
        if (unlocked) state.sources[s.name] = s.copy(locked = false)
        buildJsonObject { put("unlocked", unlocked) }
    }
    return state
}
