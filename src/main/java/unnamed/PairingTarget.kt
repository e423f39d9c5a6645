package unnamed

/** A gateway to pair with: its TLS leaf fingerprint, an optional relay id and its LAN addresses. */
data class PairingTarget(val fingerprint: String, val relay: String?, val candidates: List<Endpoint>)

/** A LAN address of the gateway. */
data class Endpoint(val host: String, val port: Int) {
    fun baseUrl(): String = "https://$host:$port/"
}

/** A parsed pairing link: the gateway and the pairing code it carries. */
data class PairingInvite(val target: PairingTarget, val code: String)

/** What [PairingUri.parsePairingUri] makes of a link. */
sealed class PairingResult
data class PairingSuccess(val invite: PairingInvite) : PairingResult()
data class PairingFailure(val error: PairingError) : PairingResult()

/** Why a pairing link was refused. */
enum class PairingError {
    NOT_AITURK,
    UNSUPPORTED_VERSION,
    MALFORMED,
    BAD_FINGERPRINT,
    BAD_RELAY,
    BAD_ADDRESS_COUNT,
    BAD_ADDRESS,
    BAD_CODE,
}

/** Relay ids: one DNS label, the host label under which the relay reaches the gateway. */
object RelayHost {
    @JvmField
    val RELAY_PATTERN = Regex("^[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?$")

    @JvmStatic
    fun parseRelayId(id: String): String? = id.takeIf { RELAY_PATTERN.matches(it) }
}
