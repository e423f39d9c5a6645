package unnamed

/**
 * The stored gateway the socket connects to: the active connection profile's address and token, as
 * AppHolder holds them (written when the app is paired or the address is set in settings).
 */
class SocketSettings {
    /** The gateway's base address; the app's default when none is stored. */
    fun serverUrl(): String = AppHolder.snapshot?.serverUrl?.takeIf { it.isNotBlank() } ?: DEFAULT_SERVER_URL

    fun authToken(): String = AppHolder.snapshot?.token ?: ""

    /** No client id is stored; the socket opens without one. */
    fun clientId(): String? = null

    fun store(serverUrl: String, authToken: String) {
        AppHolder.setServerUrl(serverUrl)
        AppHolder.setToken(authToken)
    }

    companion object {
        const val DEFAULT_SERVER_URL = AppHolder.DEFAULT_SERVER_URL

        /** The base address with exactly one trailing slash. */
        @JvmStatic
        fun normalizeBase(url: String): String = url.trim().trimEnd('/') + "/"
    }
}
