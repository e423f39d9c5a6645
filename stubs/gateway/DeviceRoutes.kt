// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): the pairing
// admin routes `api/pairing…`. Approved pairings are the devices that claimed [Pairing] (platform
// "app") and the requests approved here; pending ones are requests made through [Pairings.request],
// as a user asking the gateway's bot for access would make them, each with its code.
package gateway

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest

/** A pairing request or an approved pairing on a [platform] for a user. */
class PairingEntry(val platform: String, val userId: String, val userName: String?, val code: String?, val createdAt: Double)

class Pairings(private val pairing: Pairing) {
    val pending = CopyOnWriteArrayList<PairingEntry>()
    val approved = CopyOnWriteArrayList<PairingEntry>()

    /** Device ids of claimed devices whose access was revoked. */
    val revokedDevices = CopyOnWriteArrayList<String>()

    /** Records a request for access of [userId] on [platform]; returns its code. */
    fun request(platform: String, userId: String, userName: String?): String {
        val code = Pairing.newCode()
        pending += PairingEntry(platform, userId, userName, code, System.currentTimeMillis() / 1000.0)
        return code
    }

    /** The approved pairings, the devices that claimed the pairing code first. */
    fun approvedNow(): List<PairingEntry> =
        pairing.devices.filter { it.id !in revokedDevices }.map { PairingEntry("app", it.id, it.name, null, 0.0) } + approved
}

/** Serves the pairing admin routes over the devices of [pairing]; returns the state to inspect. */
fun GatewayStandIn.serveDevices(pairing: Pairing): Pairings {
    val pairings = Pairings(pairing)
    fun json(status: Int, body: String) = MockResponse.Builder().code(status).addHeader("Content-Type", "application/json").body(body).build()
    fun detail(status: Int, text: String) = json(status, buildJsonObject { put("detail", text) }.toString())
    fun body(request: RecordedRequest): JsonObject? = runCatching { Json.parseToJsonElement(request.body?.utf8() ?: "").jsonObject }.getOrNull()
    fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    fun PairingEntry.toJson() = buildJsonObject {
        put("platform", platform)
        put("user_id", userId)
        put("user_name", userName)
        if (code != null) put("code", code)
        put("created_at", createdAt)
    }

    routes["GET api/pairing"] = {
        json(200, buildJsonObject {
            put("pending", JsonArray(pairings.pending.map { it.toJson() }))
            put("approved", JsonArray(pairings.approvedNow().map { it.toJson() }))
        }.toString())
    }
    routes["POST api/pairing/approve"] = { request ->
        val b = body(request)
        val platform = b?.str("platform")
        val code = b?.str("code")?.trim()?.uppercase()
        val entry = pairings.pending.firstOrNull { it.platform == platform && it.code == code }
        when {
            platform == null || code.isNullOrEmpty() -> detail(400, "platform and code are required")
            entry == null -> detail(404, "No pending pairing with code $code on $platform")
            else -> {
                pairings.pending.remove(entry)
                pairings.approved += PairingEntry(entry.platform, entry.userId, entry.userName, null, System.currentTimeMillis() / 1000.0)
                json(200, "{}")
            }
        }
    }
    routes["POST api/pairing/revoke"] = { request ->
        val b = body(request)
        val platform = b?.str("platform")
        val userId = b?.str("user_id")
        val entry = pairings.approved.firstOrNull { it.platform == platform && it.userId == userId }
        val device = pairing.devices.firstOrNull { platform == "app" && it.id == userId && it.id !in pairings.revokedDevices }
        when {
            platform == null || userId == null -> detail(400, "platform and user_id are required")
            entry != null -> { pairings.approved.remove(entry); json(200, "{}") }
            device != null -> { pairings.revokedDevices += device.id; json(200, "{}") }
            else -> detail(404, "No approved pairing for $userId on $platform")
        }
    }
    routes["POST api/pairing/clear-pending"] = {
        pairings.pending.clear()
        json(200, "{}")
    }
    return pairings
}
