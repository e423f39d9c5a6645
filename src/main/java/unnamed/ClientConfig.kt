package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Where [RelaySocket] opens relay channels: [baseUrl] followed by the relay id, a WebSocket through [client]. */
class ClientConfig(@JvmField val baseUrl: String, @JvmField val client: Lazy<OkHttpClient>)

/**
 * The relay that gateways are reached through: a setting, none until set (the start and the tests
 * point it at the relay stand-in); read on each connect to a relay host.
 */
object ClientConfigHolder {
    @JvmField
    @Volatile
    var CONFIG: ClientConfig? = null

    /** Points relay channels at [baseUrl] ("wss://…/", the relay id is appended), or at none. */
    @JvmStatic
    fun useRelay(baseUrl: String?) {
        CONFIG = baseUrl?.let {
            ClientConfig(it, lazy {
                // Connect, read and write timeouts of 10 seconds; redirects are not followed.
                OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build()
            })
        }
    }
}
