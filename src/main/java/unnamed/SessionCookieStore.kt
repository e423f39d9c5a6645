package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SessionCookieStore(val context: Context, val preferencesProvider: SuspendResultSource) : CookieJar {
    val cookieJarLazy = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    val cookieNameLazy = lazy { context.packageName + ".cookies" }
    val cookieValueLazy = lazy { context.getSharedPreferences(cookieNameLazy.value, Context.MODE_PRIVATE) }

    fun cookieKey(host: String): String = "cookies::$host"

    // Moves a session token stored under the legacy preference key into a cookie.
    suspend fun loadSessionCookie(host: String): List<Cookie> {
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
            Cookie.Builder().apply {
                name("hermes_session_at")
                hostOnlyDomain(host)
                value(trimmedToken)
                // Expires ten years from now.
                expiresAt(System.currentTimeMillis() + 315360000000L)
                path("/")
                httpOnly()
            }.build()
        }.getOrNull()?.let { listOf(it) } ?: emptyList()
    }

    // The cookies of each host are kept in the preferences named by cookieNameLazy, under
    // cookieKey(host), as a JSON list of Set-Cookie strings.
    override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(this) {
        stored(url).filter { it.expiresAt > System.currentTimeMillis() && it.matches(url) }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = synchronized(this) {
        // A cookie replaces the stored one of the same name and path; an expired one removes it.
        val kept = stored(url).filter { old -> cookies.none { it.name == old.name && it.path == old.path } }
        val merged = kept + cookies.filter { it.expiresAt > System.currentTimeMillis() }
        val encoded = cookieJarLazy.encodeToString(ListSerializer(String.serializer()), merged.map { it.toString() })
        cookieValueLazy.value.edit().putString(cookieKey(url.host), encoded).apply()
    }

    private fun stored(url: HttpUrl): List<Cookie> {
        val raw = cookieValueLazy.value.getString(cookieKey(url.host), null) ?: return emptyList()
        val lines = runCatching { cookieJarLazy.decodeFromString(ListSerializer(String.serializer()), raw) }.getOrNull()
        return lines.orEmpty().mapNotNull { Cookie.parse(url, it) }
    }
}
