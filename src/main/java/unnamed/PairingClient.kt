package unnamed

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield

class PairingClient {
    private val baseUrl: qk2 = pk2().apply { f(null, "https://gateway.example/") }.c()
    private val httpClient: b54 = clientHolder.value
    private val lanTimeout: Long = 2500L
    private val probeTimeout: Long = 10000L
    private val backoff: Callback = Callback {
        yield()
    }

    suspend fun pairOverLan(
        httpClient: b54,
        target: PairingTarget,
        payload: String,
        deviceName: String,
        allowLan: Boolean,
    ): Any? {
        // The empty-candidate check comes before the permission check, so a target with no
        // candidates reports PC_UNREACHABLE even when LAN is not allowed.
        if (target.candidates.isEmpty()) {
            return Failure2(ErrorCode.PC_UNREACHABLE, "lan:no_candidates")
        }
        if (!allowLan) {
            return Failure2(ErrorCode.LAN_PERMISSION, "lan:permission")
        }
        val lan: PairingOutcome = raceCandidates(httpClient, target.candidates)

        return when (lan) {
            is PairingOk -> {
                // A server that answers hello but has pairing switched off is rejected before any
                // claim is sent.
                if (!lan.pairingOpen) {
                    Failure2(ErrorCode.PAIRING_CLOSED, "lan:pairing_closed")
                } else {
                    val selected = lan.endpoint
                    if (selected == null) {
                        kotlin.error("Required value was null.")
                    } else {
                        val lanUrl = pk2().apply { f(null, selected.baseUrl()) }.c()
                        val lanName = "${selected.host}:${selected.port}"
                        claimPairing(httpClient, lanUrl, lanName, selected, target.fingerprint, payload, deviceName)
                    }
                }
            }

            is ErrorOutcome -> {
                // Only "permission" maps to LAN_PERMISSION. Every other probe failure, including
                // "timeout", is PC_UNREACHABLE.
                val code = if (lan.code == "permission") {
                    ErrorCode.LAN_PERMISSION
                } else {
                    ErrorCode.PC_UNREACHABLE
                }
                Failure2(code, "lan:${lan.code}")
            }
        }
    }

    private suspend fun requestHello(httpClient: b54, baseUrl: qk2, endpoint: Endpoint?): PairingOutcome = try {
        val request = t05(
            u8(5).apply {
                m = baseUrl.g().apply { a("aiturk/pair/hello") }.c()
                t()
            },
        )
        rv4(httpClient, request, false).n().use { response ->
            val body = parseJsonBody(response)
            when {
                response.p != 200 -> ErrorOutcome("http_${response.p}")
                // Status is checked first. A 200 still fails unless "app" is exactly "aiturk-ide".
                body?.getStringField("app") != "aiturk-ide" -> ErrorOutcome("bad_response")
                else -> PairingOk(
                    endpoint,
                    (body?.get("pairing") as? kv2)?.let { qu2.e(it) } ?: false,
                )
            }
        }
    } catch (e: IOException) {
        // A null endpoint marks the gateway path, which uses classifyNetworkFailure. LAN
        // candidates use classifyIoException.
        ErrorOutcome(if (endpoint == null) classifyNetworkFailure(e) else classifyIoException(e))
    }

    suspend fun probe(httpClient: b54, baseUrl: qk2): PairingOutcome {
        val probeClient = b54(
            httpClient.a().apply {
                a(probeTimeout, TimeUnit.MILLISECONDS)
                b(probeTimeout, TimeUnit.MILLISECONDS)
                w = pv6.b("timeout", probeTimeout, TimeUnit.MILLISECONDS)
            },
        )
        // The outer limit is 500 ms past the client timeouts, so a request normally fails with its
        // own I/O error before this deadline. A null result here becomes "timeout".
        return R(probeTimeout + 500L) {
            requestHello(probeClient, baseUrl, null)
        } ?: ErrorOutcome("timeout")
    }

    private suspend fun raceCandidates(
        httpClient: b54,
        candidates: List<Endpoint>,
    ): PairingOutcome {
        val probeClient = b54(
            httpClient.a().apply {
                a(lanTimeout, TimeUnit.MILLISECONDS)
                b(lanTimeout, TimeUnit.MILLISECONDS)
                w = pv6.b("timeout", lanTimeout, TimeUnit.MILLISECONDS)
            },
        )
        // Concurrent async children append here, so the list must tolerate parallel writes.
        val failureCodes = CopyOnWriteArrayList<String>()
        // Probes all candidates at once; failures are collected for the summary below.
        val winner: PairingOk? = R(lanTimeout + 500L) {
            coroutineScope {
                candidates.map { endpoint ->
                    async {
                        val baseUrl = pk2().apply { f(null, endpoint.baseUrl()) }.c()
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
            // "timeout" is last in retryableErrors, so any other retryable code collected still
            // outranks it.
            failureCodes += "timeout"
        }
        // Codes are ranked, not taken in arrival order. The first entry of retryableErrors found
        // wins, then the first "http_" code, then whatever came first. For example, ["http_500",
        // "refused", "tls"] gives "tls" because it is earlier in retryableErrors.
        val code = (
            retryableErrors.firstOrNull(failureCodes::contains)
                ?: failureCodes.firstOrNull { code ->
                    code.startsWith("http_")
                }
                ?: failureCodes.firstOrNull()
            ) ?: "timeout"
        return ErrorOutcome(code)
    }

    fun resolveGateway(json: gv2?): Result2 {
        val fingerprint = json?.getStringField("fp")
        if (json == null || fingerprint == null || !PairingUri.isValidFingerprint(fingerprint)) {
            return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        val urls: List<String?> = when (val element = json.get("urls")) {
            null, is dv2 -> emptyList()

            is fu2 -> element.map { url ->
                (url as? kv2)
                    ?.takeIf { primitive ->
                        primitive.b()
                    }
                    ?.a()
            }

            else -> return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        val endpoints = urls.map { url ->
            if (url != null && url.startsWith("https://")) {
                PairingUri.parseEndpoint(url.removePrefix("https://").removeSuffix("/"))
            } else {
                null
            }
        }
        // The limit of 4 counts entries before de-duplication. One non-https or unparsable URL
        // rejects the whole response.
        if (endpoints.size > 4 || endpoints.any { it == null }) {
            return Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        }
        val relay = when (val element = json.get("relay")) {
            null, is dv2 -> null

            is kv2 -> element.takeIf { it.b() }
                ?.a()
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
        // At least one endpoint or a relay is required.
        val witnessOnly = endpoints.isEmpty() && relay == null
        return if (witnessOnly) {
            Failure2(
                ErrorCode.GATEWAY_UNAVAILABLE,
                "resolve:bad_response",
            )
        } else {
            Success2(
                PairingTarget(
                    fingerprint,
                    relay,
                    endpoints.filterNotNull().toSet().toList(),
                ),
            )
        }
    }

    suspend fun claimPairing(
        httpClient: b54,
        baseUrl: qk2,
        code: String,
        endpoint: Endpoint?,
        pairingName: String,
        payload: String,
        deviceName: String,
    ): Any? = try {
        val paths = gv2(
            mapOf(
                "code" to qu2.c(payload),
                "device_name" to qu2.c(deviceName.normalizeDeviceName()),
            ),
        )
        val request = t05(
            u8(5).apply {
                m = baseUrl.g().apply { a("aiturk/pair/claim") }.c()
                A(
                    "POST",
                    paths.toString().m(jsonMediaType),
                )
            },
        )
        val claimClient = b54(
            httpClient.a().apply {
                f = false
                w = pv6.b(
                    "timeout",
                    15000L,
                    TimeUnit.MILLISECONDS,
                )
            },
        )
        rv4(claimClient, request, false).n().use { response ->
            val body = parseJsonBody(response)
            val error = body?.getStringField("error")
            when (response.p) {
                200 -> parseClaim(body, baseUrl, code, endpoint, pairingName)
                else -> {
                    // A known "error" field in the body overrides the status. For example, a 400
                    // with "wrong_code" gives WRONG_CODE. Status alone decides only when the field
                    // is absent or unknown.
                    val failure = when {
                        error == "pairing_closed" -> ErrorCode.PAIRING_CLOSED
                        error == "pairing_locked" -> ErrorCode.PAIRING_LOCKED
                        error == "wrong_code" -> ErrorCode.WRONG_CODE
                        error == "invalid_request" -> ErrorCode.INVALID_REQUEST
                        response.p == 400 -> ErrorCode.INVALID_REQUEST
                        response.p == 401 -> ErrorCode.WRONG_CODE
                        response.p == 410 -> ErrorCode.PAIRING_CLOSED
                        response.p == 413 -> ErrorCode.INVALID_REQUEST
                        else -> ErrorCode.UNEXPECTED_RESPONSE
                    }
                    val errorCode = when (failure) {
                        ErrorCode.INVALID_REQUEST -> "invalid_request"
                        ErrorCode.WRONG_CODE -> "wrong_code"
                        ErrorCode.PAIRING_CLOSED -> "pairing_closed"
                        ErrorCode.PAIRING_LOCKED -> "pairing_locked"
                        else -> "http_${response.p}"
                    }
                    Failure2(failure, "claim:$errorCode")
                }
            }
        }
    } catch (e: IOException) {
        // Without an endpoint the claim went through the relay, so its error is reported with a
        // "relay_" prefix.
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
        val clientHolder = lazy {
            HttpClientProvider.create()
        }
        val jsonMediaType: to3 = "application/json; charset=utf-8".s()
        val retryableErrors = listOf(
            "permission",
            "tls",
            "bad_response",
            "refused",
            "unreachable",
            "timeout",
        )
        /**
         * A token is "amd_" followed by exactly 43 characters from letters, digits, "_" and "-".
         */
        val tokenPattern = Regex("^amd_[A-Za-z0-9_-]{43}$")

        /**
         * Any read or parse failure, or a body that is not an object, yields null.
         */
        private fun parseJsonBody(response: u15): gv2? = runCatching {
            val buffer = b90()
            response.s.K().use { source ->
                // Reads at most 16 KiB of the body.
                var size: Long
                // Reading stops after 16384 bytes. A longer body is cut there before parsing.
                do {
                    size = buffer.n
                } while (size < 16384L && source.t(buffer, 16384L - size) != -1L)
            }
            du2.d.d(buffer.J()) as? gv2
        }.getOrNull()

        private fun gv2.getStringField(field: String): String? =
            (get(field) as? kv2)
                ?.takeIf { it.b() }
                ?.a()

        private fun parseClaim(
            json: gv2?,
            baseUrl: qk2,
            code: String,
            endpoint: Endpoint?,
            pairingName: String,
        ): Result2 {
            val token = json?.getStringField("token")
            // Without a well-formed token the whole claim is treated as a bad response, even on
            // HTTP 200.
            return if (json == null || token == null || !tokenPattern.matches(token)) {
                Failure2(ErrorCode.UNEXPECTED_RESPONSE, "claim:bad_response")
            } else {
                Success2(
                    PairingClaim(
                        baseUrl.i,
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
