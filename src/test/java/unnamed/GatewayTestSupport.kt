package unnamed

import com.m57.hermescontrol.data.ws.SocketManager
import gateway.GatewayStandIn
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/**
 * Test helper: starts the gateway stand-in on a free port and points the app's REST client and TLS
 * trust at it, as a pairing with it would (its certificate pinned for its address, its token).
 */
fun startGatewayForApp(gateway: GatewayStandIn = GatewayStandIn()): GatewayStandIn {
    gateway.start()
    CertificatePins.pin("127.0.0.1:${gateway.port}", gateway.fingerprint)
    ApiClient.configure(gateway.baseUrl, gateway.token)
    return gateway
}

/** Test helper: the app's socket to [gateway] in [scope], its address and token stored, the stand-in's certificate trusted; connecting. */
fun connectAppSocket(gateway: GatewayStandIn, scope: CoroutineScope): SocketManager {
    SocketSettings().store(gateway.baseUrl, gateway.token)
    val certs = gateway.clientCertificates()
    val http = OkHttpClient.Builder().sslSocketFactory(certs.sslSocketFactory(), certs.trustManager).build()
    return SocketManager(scope, Any(), SocketSettings(), { http }).also { it.connect() }
}
