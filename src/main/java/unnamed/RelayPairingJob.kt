package unnamed

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import kotlinx.coroutines.delay

private const val DNS_LABEL_RELAY_SUFFIX = ".relay.example"

internal suspend fun relayPairingJob(
  pb1: PairingClient,
  qb1: PairingTarget,
  s1: String,
  s2: String,
  sFlag: Boolean,
): Result2 {
  val b = qb1.deviceId
  val b1 = pb1.httpClient
  val e = pb1.networkConfig
  // One pinCheck instance is shared by the trust manager and the hostname verifier built below.
  val pinCheck = TaskFieldUpdate(b, 0)
  val sg = PinningTrustManager(SystemTrustStore, pinCheck, TaskFieldUpdate(b, 1))
  val builder = b1.newBuilder()
  val sslContext = SSLContext.getInstance("TLS")
  sslContext.init(null, arrayOf<TrustManager>(sg), null)
  val socketFactory: SSLSocketFactory = sslContext.socketFactory
  builder.sslSocketFactory(WrappedSslSocketFactory(socketFactory), sg)
  val rg = PinnedHostnameVerifier(BaseHostnameVerifier(), pinCheck)
  // A different verifier clears the cached routes, so routes cached under the previous verifier
  // are not reused.
  if (rg !== builder.hostnameVerifier) builder.routeCache = null
  builder.hostnameVerifier = rg
  HttpClientSetup.configure(builder, e)
  val t1 = HttpClient(builder)

  var relayFailure: Failure2? = null
  val dnsLabel = qb1.relayKey?.let { RelayLabels.labelFor(it) }
  // Without a relayKey there is no relay attempt, and LAN failures are returned unchanged.
  if (dnsLabel != null) {
    val urlBuilder = UrlBuilder()
    urlBuilder.parse(null, "https://" + dnsLabel + DNS_LABEL_RELAY_SUFFIX + "/")
    val x = urlBuilder.build()
    relayFailure =
      when (val fb = PairingClient.probeRelay(pb1, t1, x)) {
        is PairingOk -> {
          if (!fb.pairingOpen) {
            return Failure2(ErrorCode.PAIRING_CLOSED, "relay:pairing_closed")
          }
          // The relay address is host and port, e.g. label "abc" gives "abc.relay.example:443".
          val s2Pair = dnsLabel + DNS_LABEL_RELAY_SUFFIX + ":443"
          return pb1.connectRelay(t1, x, s2Pair, null, b, s1, s2)
        }
        is ErrorOutcome -> {
          val a = fb.reason
          val errorCode = PairingErrors.errorCodeFor(a)
          // A "pin" reason is reported as "tls:pin"; any other reason r becomes "relay:r".
          Failure2(errorCode, if (a == "pin") "tls:pin" else "relay:$a")
        }
      }
  }

  // Relay unavailable or failed: pair over the LAN, prefixing LAN errors with the relay reason.
  val lanResult = PairingClient.pairOverLan(pb1, t1, qb1, s1, s2, sFlag)
  // Only LAN failures whose detail starts with "lan:" are merged; they keep the relay's error
  // code, e.g. "relay:r,lan:x".
  if (lanResult is Failure2 && relayFailure != null) {
    val lanDetail = lanResult.detail
    if (lanDetail.startsWith("lan:")) {
      return Failure2(relayFailure.errorCode, relayFailure.detail + "," + lanDetail)
    }
  }
  return lanResult
}

internal suspend fun relayPairingWait(
  enabled: Boolean,
  ready: ValueHolder,
  started: ValueHolder,
  scope: CoroutineScope3,
  firstState: ValueHolder,
  secondState: ValueHolder,
  thirdState: ValueHolder,
  controller: ListController,
) {
  // started is set before the 600 ms delay, so a second call during the wait returns here and the
  // prompt is shown at most once.
  if (!(ready.value as Boolean) || !enabled || started.value as Boolean) return
  started.value = true
  delay(600L)
  RelayPairingPrompt.show(enabled, scope, firstState, secondState, thirdState, controller)
}
