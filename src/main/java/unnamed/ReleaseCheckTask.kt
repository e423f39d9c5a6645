package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * The release check that GitHubReleaseClient.fetchReleasesAsync runs on the IO dispatcher. It walks
 * the repository's releases list, newest first, page by page along the rel="next" links that
 * parseNextPageUrl accepts, and answers the first release that is published (not a draft), is not
 * a prerelease unless [includePrereleases], and carries an APK asset, as an [UpdateAvailable]. It
 * answers null when no release qualifies, or when the repository has no releases (404).
 */
class ReleaseCheckTask(
    private val client: GitHubReleaseClient,
    private val includePrereleases: Boolean,
) : (CoroutineScope, Continuation<UpdateInfo?>) -> Any? {
    override fun invoke(scope: CoroutineScope, completion: Continuation<UpdateInfo?>): Any? {
        var url: String? = client.baseUrl.trimEnd('/') + "/releases"
        while (url != null) {
            scope.ensureActive()
            val page = client.fetchRelease(url) ?: return null
            for (element in Json.parseToJsonElement(page.body).jsonArray) {
                val release = element.jsonObject
                if (release.flag("draft") || (release.flag("prerelease") && !includePrereleases)) continue
                val tag = release.text("tag_name") ?: continue
                val apk = release["assets"]?.jsonArray?.map { it.jsonObject }
                    ?.firstOrNull { it.text("name")?.endsWith(".apk", ignoreCase = true) == true } ?: continue
                val apkUrl = apk.text("browser_download_url") ?: continue
                return UpdateAvailable(apk["size"]?.jsonPrimitive?.longOrNull ?: -1L, tag, apkUrl, release.text("body").orEmpty())
            }
            url = page.nextUrl
        }
        return null
    }

    private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

    private fun JsonObject.flag(key: String): Boolean = this[key]?.jsonPrimitive?.booleanOrNull == true
}
