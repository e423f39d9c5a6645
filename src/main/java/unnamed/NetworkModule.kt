package unnamed

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import javax.net.SocketFactory

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The HTTP plumbing shared by the REST client and the WebSocket: the JSON format, the OkHttp
 * client with the pinned TLS trust of the paired gateways, and the Retrofit instance on a base
 * address.
 */
object NetworkModule {
    @JvmField
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
        explicitNulls = false
        isLenient = true
    }

    /**
     * Where connections to LAN (site-local) addresses go instead, port kept; null (the default)
     * connects to them as given. A setting for hosts without that LAN: the start and the tests
     * point it at this machine, where the gateway stand-in listens.
     */
    @Volatile
    @JvmStatic
    var lanHost: String? = null

    private val lanSocketFactory = object : SocketFactory() {
        private val system = getDefault()
        // Relay hosts go through the relay channel (RelaySocket); every other host connects as given.
        override fun createSocket(): Socket = object : RelaySocket({ ClientConfigHolder.CONFIG ?: throw RelayException("network", null, null) }) {
            override fun connect(endpoint: SocketAddress, timeout: Int) {
                val host = lanHost
                val target = if (host != null && endpoint is InetSocketAddress && endpoint.address?.isSiteLocalAddress == true) {
                    InetSocketAddress(host, endpoint.port)
                } else endpoint
                super.connect(target, timeout)
            }
        }
        override fun createSocket(host: String, port: Int): Socket = system.createSocket(host, port)
        override fun createSocket(host: String, port: Int, local: InetAddress, localPort: Int): Socket =
            system.createSocket(host, port, local, localPort)
        override fun createSocket(host: InetAddress, port: Int): Socket = system.createSocket(host, port)
        override fun createSocket(host: InetAddress, port: Int, local: InetAddress, localPort: Int): Socket =
            system.createSocket(host, port, local, localPort)
    }

    /**
     * Relay hosts (`<relay id>.relay.aiturk.invalid`) have no address of their own: they resolve to
     * one that keeps the name, by which [RelaySocket] opens the relay channel.
     */
    private val relayDns = Dns { host ->
        val relayId = host.takeIf { it.endsWith(".relay.aiturk.invalid") }?.let { RelayHost.parseRelayId(it.removeSuffix(".relay.aiturk.invalid")) }
        if (relayId != null) listOf(InetAddress.getByAddress(host, ByteArray(4))) else Dns.SYSTEM.lookup(host)
    }

    /** The client without authentication, for the calls that carry none (pairing; [webSocketClient] derives from it). */
    @JvmField
    val sharedClient: Lazy<OkHttpClient> = lazy { baseClientBuilder().build() }

    /**
     * The client the gateway's WebSocket opens on (the first commit's DependencyProvider kind 10):
     * the shared client with read timeouts off, a ping every 30 seconds instead, and no redirects.
     */
    @JvmField
    val webSocketClient: Lazy<OkHttpClient> = lazy {
        sharedClient.value.newBuilder()
            .readTimeout(0L, TimeUnit.MILLISECONDS)
            .pingInterval(30L, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    @JvmStatic
    fun baseClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .socketFactory(lanSocketFactory)
        .proxySelector(RelayAwareProxySelector())
        .dns(relayDns)
        .sslSocketFactory(CertificatePins.socketFactory.value, CertificatePins.pinnedTrustManager.value)
        .hostnameVerifier(CertificatePins.hostnameVerifier.value)

    /**
     * A client for the gateway's REST API: it shares the pool of [sharedClient], sends the token
     * from [tokenProvider] as a bearer token on every request that has none, and keeps cookies in
     * [cookieJar].
     */
    @JvmStatic
    fun apiClient(tokenProvider: () -> String?, cookieJar: CookieJar = CookieJar.NO_COOKIES): OkHttpClient =
        sharedClient.value.newBuilder()
            .cookieJar(cookieJar)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val token = tokenProvider()
                if (token.isNullOrBlank() || request.header("Authorization") != null) {
                    chain.proceed(request)
                } else {
                    chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
                }
            })
            .build()

    /** Retrofit on [baseUrl] (a trailing "/" is added when missing), JSON through [json]. */
    @JvmStatic
    fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}
