package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The stored gateway the socket connects to: its address and token, kept in the app's
 * SharedPreferences (written when the app is paired or the address is set in settings).
 */
class SocketSettings(private val prefs: SharedPreferences) {
    constructor(context: Context) : this(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))

    /** The gateway's base address; the app's default when none is stored. */
    fun serverUrl(): String = prefs.getString(KEY_SERVER_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_SERVER_URL

    fun authToken(): String = prefs.getString(KEY_AUTH_TOKEN, null) ?: ""

    fun clientId(): String? = prefs.getString(KEY_CLIENT_ID, null)

    fun store(serverUrl: String, authToken: String) {
        prefs.edit().putString(KEY_SERVER_URL, serverUrl).putString(KEY_AUTH_TOKEN, authToken).apply()
    }

    companion object {
        const val PREFS = "hermes_connection"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_AUTH_TOKEN = "auth_token"
        const val KEY_CLIENT_ID = "client_id"
        const val DEFAULT_SERVER_URL = "https://127.0.0.1:9119/"

        /** The base address with exactly one trailing slash. */
        @JvmStatic
        fun normalizeBase(url: String): String = url.trim().trimEnd('/') + "/"
    }
}
