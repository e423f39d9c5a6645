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
 * link does (the LAN address taken to be this machine), and waits until the app's socket connects; gives the stand-in's pairings.
 */
fun pairAppByLink(gateway: GatewayStandIn, app: com.m57.hermescontrol.HermesControlApp): gateway.Pairing {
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
    return pairing
}

/** Test helper: [gateway] stored as the active profile "home" with its token, and the app's socket connected to it. */
fun connectAppToGateway(gateway: GatewayStandIn, app: com.m57.hermescontrol.HermesControlApp) {
    AppHolder.saveProfiles(listOf(ServerEntry("home", "Home", gateway.baseUrl)))
    AppHolder.setProfileToken("home", gateway.token)
    AppHolder.setActiveProfile("home")
    ProfileConnector.connect("home")
    val deadline = System.currentTimeMillis() + 15_000
    while (app.socketManager.connectionState.value != ConnectionStatus.CONNECTED) {
        check(System.currentTimeMillis() < deadline) { "not connected" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
