package unnamed

import okhttp3.OkHttpClient

/** The answer of a gateway's `aiturk/pair/hello`, or why none came. */
sealed interface PairingOutcome
data class PairingOk(val endpoint: Endpoint?, val pairingOpen: Boolean) : PairingOutcome
data class ErrorOutcome(val code: String) : PairingOutcome

/** The result of a pairing step: a value, or an [ErrorCode] with a detail tag such as "lan:timeout". */
sealed class Result2
data class Success2(val value: Any?) : Result2()
data class Failure2(val errorCode: ErrorCode, val detail: String) : Result2()

/** Why pairing failed, as shown to the user. */
enum class ErrorCode {
    PC_UNREACHABLE,
    LAN_PERMISSION,
    PAIRING_CLOSED,
    PAIRING_LOCKED,
    WRONG_CODE,
    INVALID_REQUEST,
    GATEWAY_UNAVAILABLE,
    UNEXPECTED_RESPONSE,
}

/** A claimed pairing: where the gateway answered, the token it issued and what it said of itself. */
data class PairingClaim(
    val baseUrl: String,
    val address: String,
    val endpoint: Endpoint?,
    val fingerprint: String,
    val token: String,
    val deviceId: String,
    val pcName: String,
    val version: String,
)

/** The HTTP client that pairing starts from; pairing adds its own timeouts and TLS pin on top. */
object HttpClientProvider {
    @JvmStatic
    fun create(): OkHttpClient = NetworkModule.baseClientBuilder().build()
}

/** The gateway/relay path's failure tag: certificate failures count as "pin". */
internal fun classifyNetworkFailure(e: java.io.IOException): String = NetworkErrorClassifier.classifyRequestFailure(e)

internal fun classifyIoException(e: java.io.IOException): String = NetworkErrorClassifier.classifyIoException(e)

/** A failure reached through the relay: the PC is not reachable through it, or its answer was wrong. */
internal fun String.toRelayErrorCode(): ErrorCode =
    if (this == "bad_response") ErrorCode.UNEXPECTED_RESPONSE else ErrorCode.GATEWAY_UNAVAILABLE

/** A relay given as a bare id or as an https URL whose first host label is the id. */
internal fun normalizeRelayUrl(value: String): String? =
    RelayHost.parseRelayId(value.trim().removePrefix("https://").substringBefore('/').substringBefore('.'))

/** The device name sent with a claim: trimmed, at most 60 characters. */
internal fun String.normalizeDeviceName(): String = trim().take(60)

/** What [CertificatePinStore.pinCertificate] stores of a claimed pairing. */
data class PairingInfo(
    val address: String,
    val name: String,
    val pinAddress: String,
    val fingerprint: String,
    val token: String,
)
