/*
 * Pairs this device with a host over HTTP. resolveGateway turns a gateway JSON reply into a
 * PairingTarget. pairOverLan sends a hello probe to each LAN candidate, then posts a claim to the
 * chosen host if its pairing is open. probe sends the same hello request to one base URL with
 * longer timeouts. HTTP errors and IOExceptions become Failure2 or ErrorOutcome values rather than
 * exceptions, and every response body is read through parseJsonBody, which caps it at 16 KiB.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

class PairingClient {
    private val baseUrl: HttpUrl = "https://gateway.example/".toHttpUrl()
    /**
     * Every instance shares one client from the companion's lazy holder, which is created on the
     * first construction.
     */
    internal val httpClient: OkHttpClient = clientHolder.value
    /**
     * Per-request LAN limit in milliseconds; raceCandidates gives the whole race 500 ms more.
     */
    private val lanTimeout: Long = 2500L
    /**
     * Per-request limit in milliseconds for probe, which also allows 500 ms more for the coroutine
     * deadline.
     */
    private val probeTimeout: Long = 10000L
    private val backoff: suspend () -> Unit = {
        yield()
    }

    /**
     * Checks run in order, so an empty candidate list is reported as PC_UNREACHABLE even when
     * allowLan is false. The claim goes to the chosen endpoint's base URL, with "host:port" passed
     * as the code argument and the target fingerprint as pairingName.
     */
    suspend fun pairOverLan(
        httpClient: OkHttpClient,
        target: PairingTarget,
        payload: String,
        deviceName: String,
        allowLan: Boolean,
    ): Result2 {
        if (target.candidates.isEmpty()) {
            return Failure2(ErrorCode.PC_UNREACHABLE, "lan:no_candidates")
        }
        if (!allowLan) {
            return Failure2(ErrorCode.LAN_PERMISSION, "lan:permission")
        }
        val lan: PairingOutcome = raceCandidates(httpClient, target.candidates)

        return when (lan) {
            is PairingOk -> {
                // A host that answers but reports pairing as false, or leaves it out, is treated
                // as closed.
                if (!lan.pairingOpen) {
                    Failure2(ErrorCode.PAIRING_CLOSED, "lan:pairing_closed")
                } else {
                    val selected = lan.endpoint
                    // raceCandidates builds each PairingOk with its own non-null candidate, so
                    // this throws IllegalStateException only if that stops holding.
                    if (selected == null) {
                        kotlin.error("Required value was null.")
                    } else {
                        val lanUrl = selected.baseUrl().toHttpUrl()
                        val lanName = "${selected.host}:${selected.port}"
                        claimPairing(httpClient, lanUrl, lanName, selected, target.fingerprint, payload, deviceName)
                    }
                }
            }

            is ErrorOutcome -> {
                // Only a "permission" code maps to LAN_PERMISSION; timeouts, refusals and HTTP
                // codes all become PC_UNREACHABLE, and the message keeps the raw code, e.g.
                // "lan:http_503".
                val code = if (lan.code == "permission") {
                    ErrorCode.LAN_PERMISSION
                } else {
                    ErrorCode.PC_UNREACHABLE
                }
                Failure2(code, "lan:${lan.code}")
            }
        }
    }

    /**
     * A non-200 status wins over the body's content, and a 200 needs "app" to be exactly the
     * string "aiturk-ide". A null endpoint marks a gateway call and selects classifyNetworkFailure
     * for IOExceptions, while a LAN endpoint selects classifyIoException. Other exception types
     * propagate.
     */
    private suspend fun requestHello(httpClient: OkHttpClient, baseUrl: HttpUrl, endpoint: Endpoint?): PairingOutcome = try {
        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("aiturk/pair/hello").build())
            .get().build()
        httpClient.newCall(request).execute().use { response ->
            val body = parseJsonBody(response)
            when {
                response.code != 200 -> ErrorOutcome("http_${response.code}")
                body?.getStringField("app") != "aiturk-ide" -> ErrorOutcome("bad_response")
                else -> PairingOk(
                    endpoint,
                    (body?.get("pairing") as? JsonPrimitive)?.booleanOrNull ?: false,
                )
            }
        }
    } catch (e: IOException) {
        ErrorOutcome(if (endpoint == null) classifyNetworkFailure(e) else classifyIoException(e))
    }

    /**
     * Uses a derived client with 10-second connect, read and call timeouts. The coroutine deadline
     * is 500 ms longer, and if it expires the result is ErrorOutcome("timeout").
     */
    suspend fun probe(httpClient: OkHttpClient, baseUrl: HttpUrl): PairingOutcome {
        val probeClient = httpClient.newBuilder()
            .connectTimeout(probeTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(probeTimeout, TimeUnit.MILLISECONDS)
            .callTimeout(probeTimeout, TimeUnit.MILLISECONDS)
            .build()
        return withTimeoutOrNull(probeTimeout + 500L) {
            requestHello(probeClient, baseUrl, null)
        } ?: ErrorOutcome("timeout")
    }

    /**
     * awaitAll waits for every probe, so the winner is the first success in candidate order, not
     * the fastest one. A quick reply from a later candidate loses to a slower reply from an
     * earlier one.
     */
    private suspend fun raceCandidates(
        httpClient: OkHttpClient,
        candidates: List<Endpoint>,
    ): PairingOutcome {
        val probeClient = httpClient.newBuilder()
            .connectTimeout(lanTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(lanTimeout, TimeUnit.MILLISECONDS)
            .callTimeout(lanTimeout, TimeUnit.MILLISECONDS)
            .build()
        // The list is thread-safe because the async probes may append to it from different threads
        // at once.
        val failureCodes = CopyOnWriteArrayList<String>()
        // Probes all candidates at once; failures are collected for the summary below.
        val winner: PairingOk? = withTimeoutOrNull(lanTimeout + 500L) {
            coroutineScope {
                candidates.map { endpoint ->
                    async {
                        val baseUrl = endpoint.baseUrl().toHttpUrl()
                        when (val result = requestHello(probeClient, baseUrl, endpoint)) {
                            is PairingOk -> result

                            is ErrorOutcome -> {
                                failureCodes += result.code
                                null
                            }
                        }
                    }
                }.awaitAll().filterNotNull().firstOrNull()
            }
        }
        if (winner != null) {
            return winner
        }
        // Some candidates did not answer before the deadline.
        if (failureCodes.size < candidates.size) {
            // If the outer deadline cancels the race, fewer codes than candidates were recorded,
            // so the missing answers are counted as one timeout.
            failureCodes += "timeout"
        }
        // Picks the first retryableErrors entry that is present, in that list's order, then the
        // first http_ code, then the first code recorded. For example, ["http_503", "refused"]
        // gives "refused" and ["http_503", "other"] gives "http_503". An empty list, as with no
        // candidates, gives "timeout".
        val code = (
            retryableErrors.firstOrNull(failureCodes::contains)
                ?: failureCodes.firstOrNull { code ->
                    code.startsWith("http_")
                }
                ?: failureCodes.firstOrNull()
            ) ?: "timeout"
        return ErrorOutcome(code)
    }

    /**
     * Any malformed part fails the whole reply with GATEWAY_UNAVAILABLE and
     * "resolve:bad_response"; nothing is partly accepted.
     */
    fun resolveGateway(json: JsonObject?): Result2 {
        val fingerprint = json?.getStringField("fp")
        if (json == null || fingerprint == null || !PairingUri.isValidFingerprint(fingerprint)) {
            return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        // A missing or null urls field means there are no direct endpoints. Array elements that
        // are not strings become null and are rejected below.
        val urls: List<String?> = when (val element = json.get("urls")) {
            null, is JsonNull -> emptyList()

            is JsonArray -> element.map { url ->
                (url as? JsonPrimitive)
                    ?.takeIf { primitive ->
                        primitive.isString
                    }
                    ?.content
            }

            else -> return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        val endpoints = urls.map { url ->
            if (url != null && url.startsWith("https://")) {
                PairingUri.parseAddress(url.removePrefix("https://").removeSuffix("/"))
            } else {
                null
            }
        }
        // The limit of 4 is checked before duplicates are removed, so five copies of one URL still
        // fail.
        if (endpoints.size > 4 || endpoints.any { it == null }) {
            return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        // A missing or JSON-null relay means no relay. A non-string relay, or one that
        // normalizeRelayUrl turns into null, fails the reply.
        val relay = when (val element = json.get("relay")) {
            null, is JsonNull -> null

            is JsonPrimitive -> element.takeIf { it.isString }
                ?.content
                ?.let(::normalizeRelayUrl)
                ?: return Failure2(
                    ErrorCode.GATEWAY_UNAVAILABLE,
                    "resolve:bad_response",
                )

            else -> return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        // A reply needs at least one endpoint or a relay to be usable.
        val witnessOnly = endpoints.isEmpty() && relay == null
        return if (witnessOnly) {
            Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        } else {
            // toSet keeps first-occurrence order while dropping endpoints that are equal by
            // Endpoint's equals.
            Success2(
                PairingTarget(
                    fingerprint,
                    relay,
                    endpoints.filterNotNull().toSet().toList(),
                ),
            )
        }
    }

    /**
     * Sends payload as "code" and the normalized device name in a JSON POST. The code parameter is
     * not sent; it is passed through to the resulting PairingClaim, along with baseUrl, endpoint
     * and pairingName.
     */
    suspend fun claimPairing(
        httpClient: OkHttpClient,
        baseUrl: HttpUrl,
        code: String,
        endpoint: Endpoint?,
        pairingName: String,
        payload: String,
        deviceName: String,
    ): Result2 = try {
        val paths = JsonObject(
            mapOf(
                "code" to JsonPrimitive(payload),
                "device_name" to JsonPrimitive(deviceName.normalizeDeviceName()),
            ),
        )
        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("aiturk/pair/claim").build())
            .method(
                "POST",
                paths.toString().toRequestBody(jsonMediaType),
            ).build()
        // Connection retries are turned off so OkHttp does not resend this POST on its own, and
        // the whole call is capped at 15 seconds.
        val claimClient = httpClient.newBuilder()
            .retryOnConnectionFailure(false)
            .callTimeout(
                15000L,
                TimeUnit.MILLISECONDS,
            ).build()
        claimClient.newCall(request).execute().use { response ->
            val body = parseJsonBody(response)
            val error = body?.getStringField("error")
            when (response.code) {
                200 -> parseClaim(body, baseUrl, code, endpoint, pairingName)
                else -> {
                    // A recognized "error" string outranks the status code. A 401 with error
                    // "pairing_locked" gives PAIRING_LOCKED, a 401 with no error gives WRONG_CODE,
                    // and a 500 gives UNEXPECTED_RESPONSE.
                    val failure = when {
                        error == "pairing_closed" -> ErrorCode.PAIRING_CLOSED
                        error == "pairing_locked" -> ErrorCode.PAIRING_LOCKED
                        error == "wrong_code" -> ErrorCode.WRONG_CODE
                        error == "invalid_request" -> ErrorCode.INVALID_REQUEST
                        response.code == 400 -> ErrorCode.INVALID_REQUEST
                        response.code == 401 -> ErrorCode.WRONG_CODE
                        response.code == 410 -> ErrorCode.PAIRING_CLOSED
                        response.code == 413 -> ErrorCode.INVALID_REQUEST
                        else -> ErrorCode.UNEXPECTED_RESPONSE
                    }
                    // Known failures get a fixed tag; all other failures keep the status, e.g.
                    // "claim:http_500".
                    val errorCode = when (failure) {
                        ErrorCode.INVALID_REQUEST -> "invalid_request"
                        ErrorCode.WRONG_CODE -> "wrong_code"
                        ErrorCode.PAIRING_CLOSED -> "pairing_closed"
                        ErrorCode.PAIRING_LOCKED -> "pairing_locked"
                        else -> "http_${response.code}"
                    }
                    Failure2(failure, "claim:$errorCode")
                }
            }
        }
    } catch (e: IOException) {
        // A null endpoint means the claim went through the gateway or relay, so the network code
        // is mapped with toRelayErrorCode and tagged relay_. LAN claims use the same
        // permission-or-unreachable split as pairOverLan.
        if (endpoint == null) {
            val errorCode = classifyNetworkFailure(e)
            Failure2(errorCode.toRelayErrorCode(), "claim:relay_$errorCode")
        } else {
            val errorCode = classifyIoException(e)
            Failure2(
                if (errorCode == "permission") ErrorCode.LAN_PERMISSION else ErrorCode.PC_UNREACHABLE,
                "claim:lan_$errorCode",
            )
        }
    }

    private companion object {
        /**
         * Kotlin's lazy defaults to synchronized mode, so the client is built once even if
         * instances are created on several threads.
         */
        val clientHolder = lazy {
            HttpClientProvider.create()
        }
        val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        /**
         * The order of this list is the priority raceCandidates uses when candidates fail in
         * different ways.
         */
        val retryableErrors = listOf(
            "permission",
            "tls",
            "bad_response",
            "refused",
            "unreachable",
            "timeout",
        )
        /**
         * A claim token must be "amd_" followed by exactly 43 letters, digits, underscores or
         * hyphens.
         */
        val tokenPattern = Regex("^amd_[A-Za-z0-9_-]{43}$")

        /**
         * Any failure, including malformed JSON or a top-level value that is not an object, gives
         * null instead of an exception.
         */
        private fun parseJsonBody(response: Response): JsonObject? = runCatching {
            val buffer = Buffer()
            response.body.source().use { source ->
                // Reads at most 16 KiB of the body.
                var size: Long
                // Keeps reading until 16384 bytes are buffered or the source ends. A larger body
                // is cut at that limit and the cut text is parsed as it is.
                do {
                    size = buffer.size
                } while (size < 16384L && source.read(buffer, 16384L - size) != -1L)
            }
            Json.parseToJsonElement(buffer.readUtf8()) as? JsonObject
        }.getOrNull()

        /**
         * Returns null for a missing field and for numbers, booleans, JSON null, arrays or
         * objects; only JSON strings count.
         */
        private fun JsonObject.getStringField(field: String): String? =
            (get(field) as? JsonPrimitive)
                ?.takeIf { it.isString }
                ?.content

        /**
         * A 200 reply without a valid token is treated as a bad response. device_id, pc_name and
         * version are optional and default to empty, and pc_name is trimmed and then cut to 60
         * characters.
         */
        private fun parseClaim(
            json: JsonObject?,
            baseUrl: HttpUrl,
            code: String,
            endpoint: Endpoint?,
            pairingName: String,
        ): Result2 {
            val token = json?.getStringField("token")
            return if (json == null || token == null || !tokenPattern.matches(token)) {
                Failure2(ErrorCode.UNEXPECTED_RESPONSE, "claim:bad_response")
            } else {
                Success2(
                    PairingClaim(
                        baseUrl.toString(),
                        code,
                        endpoint,
                        pairingName,
                        token,
                        json.getStringField("device_id").orEmpty(),
                        json.getStringField("pc_name").orEmpty().trim().take(60),
                        json.getStringField("version").orEmpty(),
                    ),
                )
            }
        }
    }
}
