package unnamed

import java.util.concurrent.TimeUnit

/**
 * Builds [ApiService2] for one long request on the active gateway (the address, token and cookies
 * of [ApiClient]), with the read timeout set to [create]'s timeout.
 */
class ServiceFactory {
    fun create(timeoutMs: Long): ApiService2 {
        val client = NetworkModule.apiClient({ ApiClient.token }, ApiClient.cookieJar).newBuilder()
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        return NetworkModule.retrofit(ApiClient.baseUrl, client).create(ApiService2::class.java)
    }
}
