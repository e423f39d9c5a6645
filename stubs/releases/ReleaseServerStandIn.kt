// A stand-in for the release server (GitHub's REST API for the app's repository, an outside server
// not rebuilt here). It serves the repository's releases list, newest first, a few releases per
// page with the rel="next" Link header the real API paginates with, and the APK file each release
// carries, all kept in memory. GitHubReleaseClient is pointed at it through its releaseServerUrl
// setting (repositoryUrl below). Test-only; not app code.
package stubs.releases

import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import mockwebserver3.SocketEffect
import okio.Buffer

/** A release as the server keeps it: its tag, notes, flags and the APK it carries (if any). */
class Release(
    val tag: String,
    val notes: String = "",
    val draft: Boolean = false,
    val prerelease: Boolean = false,
    val apkName: String? = "app-release.apk",
    val apk: ByteArray? = null,
)

class ReleaseServerStandIn(
    private val owner: String = "example-owner",
    private val repository: String = "example-app",
    private val perPage: Int = 2,
) : Closeable {
    /** The releases, newest first, as the list serves them. */
    val releases = CopyOnWriteArrayList<Release>()

    /** The paths asked for, in order. */
    val requestedPaths = CopyOnWriteArrayList<String>()

    /** When set, APK downloads stop halfway through and the connection is cut (a failed download). */
    @Volatile var cutDownloads = false

    /** When set, the releases list answers with this HTTP status (a failing server). */
    @Volatile var failWith: Int? = null

    /** When set, the rel="next" links point at this address instead of the server's own. */
    @Volatile var nextLinkBase: String? = null

    private val server = MockWebServer()

    /** The repository's API address, for GitHubReleaseClient.releaseServerUrl. */
    val repositoryUrl: String get() = server.url("/repos/$owner/$repository").toString()

    fun start(): ReleaseServerStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        return this
    }

    /** Publishes [release] as the newest one. */
    fun publish(release: Release) = releases.add(0, release)

    override fun close() = server.close()

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.url
        requestedPaths.add(url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: ""))
        val releasesPath = "/repos/$owner/$repository/releases"
        if (request.method == "GET" && url.encodedPath == releasesPath) {
            failWith?.let { return MockResponse.Builder().code(it).body("{\"message\":\"Server Error\"}").build() }
            val page = url.queryParameter("page")?.toIntOrNull() ?: 1
            val all = releases.toList()
            val from = ((page - 1) * perPage).coerceIn(0, all.size)
            val to = (from + perPage).coerceAtMost(all.size)
            val builder = MockResponse.Builder().addHeader("Content-Type", "application/json")
                .body(releasesJson(all.subList(from, to)).toString())
            if (to < all.size) {
                builder.addHeader("Link", "<${nextLinkBase ?: server.url(releasesPath)}?page=${page + 1}>; rel=\"next\"")
            }
            return builder.build()
        }
        val download = Regex("^/$owner/$repository/releases/download/([^/]+)/([^/]+)$").find(url.encodedPath)
        val release = download?.let { match -> releases.firstOrNull { it.tag == match.groupValues[1] && it.apkName == match.groupValues[2] } }
        if (request.method == "GET" && release?.apk != null) {
            val apk = release.apk
            val builder = MockResponse.Builder().addHeader("Content-Type", "application/vnd.android.package-archive")
            if (cutDownloads) {
                // The full length is announced but only half the bytes come before the connection closes.
                builder.body(Buffer().write(apk, 0, apk.size / 2))
                    .setHeader("Content-Length", apk.size)
                    .onResponseEnd(SocketEffect.ShutdownConnection)
            } else {
                builder.body(Buffer().write(apk))
            }
            return builder.build()
        }
        return MockResponse.Builder().code(404).addHeader("Content-Type", "application/json")
            .body("{\"message\":\"Not Found\"}").build()
    }

    private fun releasesJson(page: List<Release>): JsonArray = buildJsonArray {
        for (release in page) {
            add(buildJsonObject {
                put("tag_name", release.tag)
                put("name", release.tag)
                put("body", release.notes)
                put("draft", release.draft)
                put("prerelease", release.prerelease)
                putJsonArray("assets") {
                    if (release.apkName != null && release.apk != null) {
                        add(buildJsonObject {
                            put("name", release.apkName)
                            put("size", release.apk.size)
                            put("content_type", "application/vnd.android.package-archive")
                            put("browser_download_url", server.url("/$owner/$repository/releases/download/${release.tag}/${release.apkName}").toString())
                        })
                    }
                }
            })
        }
    }
}
