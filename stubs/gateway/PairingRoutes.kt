// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the pairing
// routes `aiturk/pair/hello` and `aiturk/pair/claim`. A claim with the stand-in's pairing code
// gets its token; the devices that claimed are kept in memory.
package gateway

import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse

/** A device that claimed the pairing: its name as sent and the id the stand-in gave it. */
data class PairedDevice(val name: String, val id: String)

class Pairing(val code: String) {
    /** Whether claims are taken; a closed pairing answers `pairing_closed`. */
    @Volatile var open = true
    val devices = CopyOnWriteArrayList<PairedDevice>()

    /** The link the app scans or opens, for the gateway reached at [address] ("host:port"). */
    fun link(fingerprint: String, address: String) = "aiturk://pair?v=1&fp=$fingerprint&u=$address&c=$code"

    companion object {
        private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        fun newCode(): String = SecureRandom().let { r -> (1..8).map { ALPHABET[r.nextInt(ALPHABET.length)] }.joinToString("") }
    }
}

/** Serves the pairing routes with [code]; returns the pairing to inspect. */
fun GatewayStandIn.servePairing(code: String = Pairing.newCode()): Pairing {
    val pairing = Pairing(code)
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    routes["GET aiturk/pair/hello"] = {
        json(200, buildJsonObject { put("app", "aiturk-ide"); put("pairing", pairing.open) }.toString())
    }
    routes["POST aiturk/pair/claim"] = { request ->
        val body = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
        val sent = body?.get("code")?.jsonPrimitive?.content
        val name = body?.get("device_name")?.jsonPrimitive?.content
        when {
            body == null || sent == null || name == null -> json(400, """{"error":"invalid_request"}""")
            !pairing.open -> json(410, """{"error":"pairing_closed"}""")
            sent != pairing.code -> json(401, """{"error":"wrong_code"}""")
            else -> {
                val device = PairedDevice(name, "dev_" + (pairing.devices.size + 1))
                pairing.devices += device
                json(200, buildJsonObject {
                    put("token", token)
                    put("device_id", device.id)
                    put("pc_name", "Gateway stand-in")
                    put("version", "stand-in")
                }.toString())
            }
        }
    }
    return pairing
}
