package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.internal.tls.OkHostnameVerifier

private const val DNS_LABEL_RELAY_SUFFIX = ".relay.aiturk.invalid"

internal suspend fun relayPairingJob(
  pb1: PairingClient,
  qb1: PairingTarget,
  s1: String,
  s2: String,
  sFlag: Boolean,
): Result2 {
  val b = qb1.fingerprint
  val b1 = pb1.httpClient
  // One pinCheck instance is shared by the trust manager and the hostname verifier built below.
  val pinCheck = { _: Any? -> b }
  val sg = PinningTrustManager(CertificatePins.platformTrustManager.value, pinCheck, { _: Any? -> listOf(b) })
  val builder = b1.newBuilder()
  val sslContext = SSLContext.getInstance("TLS")
  sslContext.init(null, arrayOf<TrustManager>(sg), null)
  val socketFactory: SSLSocketFactory = sslContext.socketFactory
  builder.sslSocketFactory(socketFactory, sg)
  val rg = PinningHostnameVerifier(OkHostnameVerifier) { pinCheck(it) }
  // A different verifier clears the cached routes, so routes cached under the previous verifier
  // are not reused.
  builder.hostnameVerifier(rg)
  val t1 = builder.build()

  var relayFailure: Failure2? = null
  val dnsLabel = qb1.relay
  // Without a relayKey there is no relay attempt, and LAN failures are returned unchanged.
  if (dnsLabel != null) {
    val x = ("https://" + dnsLabel + DNS_LABEL_RELAY_SUFFIX + "/").toHttpUrl()
    relayFailure =
      when (val fb = pb1.probe(t1, x)) {
        is PairingOk -> {
          if (!fb.pairingOpen) {
            return Failure2(ErrorCode.PAIRING_CLOSED, "relay:pairing_closed")
          }
          // The relay address is host and port, e.g. label "abc" gives "abc.relay.aiturk.invalid:443".
          val s2Pair = dnsLabel + DNS_LABEL_RELAY_SUFFIX + ":443"
          return pb1.claimPairing(t1, x, s2Pair, null, b, s1, s2)
        }
        is ErrorOutcome -> {
          val a = fb.code
          val errorCode = a.toRelayErrorCode()
          // A "pin" reason is reported as "tls:pin"; any other reason r becomes "relay:r".
          Failure2(errorCode, if (a == "pin") "tls:pin" else "relay:$a")
        }
      }
  }

  // Relay unavailable or failed: pair over the LAN, prefixing LAN errors with the relay reason.
  val lanResult = pb1.pairOverLan(t1, qb1, s1, s2, sFlag)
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
  ready: MutableState<Any?>,
  started: MutableState<Any?>,
  scope: CoroutineScope,
  firstState: MutableState<Any?>,
  secondState: MutableState<Any?>,
  thirdState: MutableState<Any?>,
  controller: LazyListState,
) {
  // started is set before the 600 ms delay, so a second call during the wait returns here and the
  // prompt is shown at most once.
  if (!(ready.value as Boolean) || !enabled || started.value as Boolean) return
  started.value = true
  delay(600L)
  RelayPairingPrompt.show(enabled, scope, firstState, secondState, thirdState, controller)
}

/**
 * The prompt that relayPairingWait shows once; the first commit holds no more of it than its call,
 * so this is its plainest working form: the first state shows it while pairing through the relay
 * is enabled, and the list scrolls to its top, where the prompt stands.
 */
internal object RelayPairingPrompt {
  fun show(
    enabled: Boolean,
    scope: CoroutineScope,
    firstState: MutableState<Any?>,
    secondState: MutableState<Any?>,
    thirdState: MutableState<Any?>,
    controller: LazyListState,
  ) {
    firstState.value = enabled
    scope.launch { controller.scrollToItem(0) }
  }
}
