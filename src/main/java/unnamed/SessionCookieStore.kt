package unnamed

import android.content.Context
import android.content.SharedPreferences

class SessionCookieStore(val context: Context, val preferencesProvider: SuspendResultSource) {
    val cookieJarLazy = CollectionUtils.createLazy(HermesActionLambda(8))
    val cookieNameLazy = LazyValue(CookieNameSupplier(21))
    val cookieValueLazy = LazyValue(CookieValueSupplier(this, 23))

    fun cookieKey(host: String): String = "cookies::$host"

    // Moves a session token stored under the legacy preference key into a cookie.
    suspend fun loadSessionCookie(): List<SessionCookie> {
        val prefs = (preferencesProvider.loadPreferences() as SharedPreferences?) ?: return emptyList()
        val legacySessionToken = prefs.getString("session_cookie", null)?.takeIf { !it.isBlank() }
            ?: return emptyList()

        // The legacy key is removed before the cookie is built, so the migration is attempted at
        // most once even if building fails.
        prefs.edit().remove("session_cookie").apply()

        val trimmedToken = legacySessionToken.trim()
        if (trimmedToken.isEmpty()) {
            return emptyList()
        }

        // If the cookie cannot be built, the result is an empty list rather than an exception.
        return Result.runCatching {
            SessionCookieBuilder().apply {
                name("hermes_session_at")
                value(trimmedToken)
                // Expires ten years from now.
                expiresAt(System.currentTimeMillis() + 315360000000L)
                path("/")
                httpOnly = true
            }.build()
        }.getOrNull()?.let { CollectionUtils.listOfSingle(it) } ?: emptyList()
    }
}
