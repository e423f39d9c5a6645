package unnamed

import gateway.GatewayStandIn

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
