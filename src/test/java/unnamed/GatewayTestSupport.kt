package unnamed

import com.m57.hermescontrol.data.ws.SocketManager
import gateway.GatewayStandIn
import gateway.servePairing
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

/**
 * Test helper: pairs the app with the already started [gateway] by its pairing link, as a scanned
 * link does (the LAN address taken to be this machine), and waits until the app's socket connects.
 */
fun pairAppByLink(gateway: GatewayStandIn, app: com.m57.hermescontrol.HermesControlApp) {
    val pairing = gateway.servePairing()
    NetworkModule.lanHost = "127.0.0.1"
    val pairingVm = PairingViewModel(deviceName = "Test phone")
    pairingVm.onCodeChanged(pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}"))
    pairingVm.submitCode(true)
    val deadline = System.currentTimeMillis() + 20_000
    while (app.socketManager.connectionState.value != ConnectionStatus.CONNECTED && System.currentTimeMillis() < deadline) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
