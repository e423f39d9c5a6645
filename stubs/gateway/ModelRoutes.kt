// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): models,
// providers, the mixture-of-agents configuration and provider OAuth logins, kept in memory. The
// provider's OAuth sign-in site is an outside service; [SignInSite] stands in for it, serving over
// plain HTTP on this machine the page a login's `auth_url` names, which shows the code a user reads
// off it once signed in (closed with the stand-in). `api/model/set` with `base_url` sets the main
// provider's base URL (an http(s) URL; blank for the default).
package gateway

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

/** A provider the stand-in offers, with its models, and whether the user is logged in to it by OAuth. */
class StandInProvider(val slug: String, val models: List<String>, val oauth: Boolean, @Volatile var loggedIn: Boolean = false)

/** The OAuth sign-in site of the providers (an outside service): a code per login session once the user signs in. */
class SignInSite : java.io.Closeable {
    val codes = ConcurrentHashMap<String, String>()
    private val server = MockWebServer()
    fun signIn(sessionId: String): String = codes.getOrPut(sessionId) { UUID.randomUUID().toString().take(8) }

    /** Serves the page `oauth/{provider}/authorize?session_id=…`: the user, signed in, is shown the login's code. */
    fun start(): SignInSite {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val sessionId = request.url.queryParameter("session_id")
                if (sessionId == null || !Regex("/oauth/[^/]+/authorize").matches(request.url.encodedPath)) return MockResponse.Builder().code(404).body("Not found").build()
                return MockResponse.Builder().addHeader("Content-Type", "text/html; charset=utf-8")
                    .body("<html><body><p>Signed in. Your code: <b>${signIn(sessionId)}</b></p><p>Paste it into the app.</p></body></html>").build()
            }
        }
        server.start()
        return this
    }

    /** The site's address of [path]. */
    fun url(path: String): String = server.url(path).toString()

    override fun close() = server.close()
}

class OAuthLogin(val providerId: String, @Volatile var status: String = "pending", @Volatile var error: String? = null)

class ModelsState(val providers: List<StandInProvider>) {
    @Volatile var currentProvider: String = providers.first().slug
    @Volatile var currentModel: String = providers.first().models.first()
    /** The main provider's base URL, null for its default. */
    @Volatile var baseUrl: String? = null
    /** Auxiliary task to "provider/model", or "auto". */
    val auxiliary = ConcurrentHashMap(mapOf("vision" to "auto", "compression" to "auto", "title" to "auto"))
    @Volatile var moa: JsonObject = buildJsonObject { put("enabled", false) }
    val logins = ConcurrentHashMap<String, OAuthLogin>()
    val signInSite = SignInSite().start()
}

/** Serves the model, provider OAuth and MoA routes over [providers]; returns the state to inspect. */
fun GatewayStandIn.serveModels(
    providers: List<StandInProvider> = listOf(
        StandInProvider("local", listOf("small-chat", "large-chat"), oauth = false),
        StandInProvider("cloud", listOf("cloud-fast", "cloud-deep"), oauth = true),
    ),
): ModelsState {
    val state = ModelsState(providers)
    beside += state.signInSite
    fun provider(slug: String?) = state.providers.firstOrNull { it.slug == slug }

    routes["GET api/model/options"] = {
        respondJson(200, buildJsonObject {
            put("providers", buildJsonArray {
                state.providers.forEach { p ->
                    add(buildJsonObject {
                        put("slug", p.slug)
                        put("name", p.slug)
                        put("configured", !p.oauth || p.loggedIn)
                        put("is_current", p.slug == state.currentProvider)
                        put("models", buildJsonArray { p.models.forEach { m -> add(buildJsonObject { put("id", m) }) } })
                    })
                }
            })
            put("current_model", state.currentModel)
            put("current_provider", state.currentProvider)
            put("base_url", state.baseUrl)
        }.toString())
    }
    // The model in use, its context window (a "large"/"deep" model has 131072 tokens, any other 32768).
    routes["GET api/model/info"] = {
        val context = if ("large" in state.currentModel || "deep" in state.currentModel) 131072 else 32768
        respondJson(200, buildJsonObject {
            put("model", state.currentModel)
            put("provider", state.currentProvider)
            put("context_length", context)
            put("effective_context_length", context)
        }.toString())
    }
    routes["GET api/model/auxiliary"] = {
        respondJson(200, buildJsonObject {
            put("main", buildJsonObject { put("provider", state.currentProvider); put("model", state.currentModel) })
            put("tasks", buildJsonArray {
                state.auxiliary.toSortedMap().forEach { (task, value) ->
                    add(buildJsonObject {
                        put("task", task)
                        put("provider", value.substringBefore('/'))
                        put("model", value.substringAfter('/', ""))
                    })
                }
            })
        }.toString())
    }
    routes["POST api/model/set"] = { request ->
        val body = request.bodyJson()
        val scope = body?.text("scope")
        val slug = body?.text("provider")
        val model = body?.text("model").orEmpty()
        val task = body?.text("task")
        val baseUrl = body?.text("base_url")
        val p = provider(slug)
        fun refused(error: String) = respondJson(200, buildJsonObject { put("ok", false); put("error", error) }.toString())
        when {
            scope == "auxiliary" && task == null && slug == "auto" -> {
                state.auxiliary.keys.forEach { state.auxiliary[it] = "auto" }
                respondJson(200, """{"ok":true}""")
            }
            scope != "main" && scope != "auxiliary" -> respondDetail(400, "Unknown scope: $scope")
            scope == "auxiliary" && (task == null || !state.auxiliary.containsKey(task)) -> refused("Unknown auxiliary task: $task")
            p == null -> refused("Unknown provider: $slug")
            model !in p.models -> refused("Unknown model for ${p.slug}: $model")
            p.oauth && !p.loggedIn -> refused("Provider ${p.slug} is not logged in")
            scope == "main" && !baseUrl.isNullOrEmpty() && !Regex("^https?://[^/\\s]+(/\\S*)?$").matches(baseUrl) -> refused("Invalid base URL: $baseUrl")
            else -> {
                if (scope == "main") { state.currentProvider = p.slug; state.currentModel = model } else state.auxiliary[task!!] = "${p.slug}/$model"
                if (scope == "main" && baseUrl != null) state.baseUrl = baseUrl.ifEmpty { null }
                respondJson(200, buildJsonObject { put("ok", true); put("provider", p.slug); put("model", model) }.toString())
            }
        }
    }
    routes["GET api/model/moa"] = { respondJson(200, state.moa.toString()) }
    routes["PUT api/model/moa"] = { request ->
        val body = request.bodyJson()
        val unknown = body?.let { Json.encodeToString(JsonObject.serializer(), it) }
            ?.let { Regex("\"provider\":\"([^\"]*)\"").findAll(it).map { m -> m.groupValues[1] }.firstOrNull { s -> provider(s) == null } }
        when {
            body == null -> respondDetail(422, "A MoA configuration is required")
            unknown != null -> respondDetail(400, "Unknown provider: $unknown")
            else -> { state.moa = body; respondJson(200, body.toString()) }
        }
    }
    routes["GET api/providers/oauth"] = {
        respondJson(200, buildJsonObject {
            put("providers", buildJsonArray {
                state.providers.filter { it.oauth }.forEach { p ->
                    add(buildJsonObject { put("id", p.slug); put("name", p.slug); put("flow", "pkce"); put("logged_in", p.loggedIn) })
                }
            })
        }.toString())
    }
    state.providers.filter { it.oauth }.forEach { p ->
        routes["POST api/providers/oauth/${p.slug}/start"] = {
            val sessionId = UUID.randomUUID().toString()
            state.logins[sessionId] = OAuthLogin(p.slug)
            routes["GET api/providers/oauth/${p.slug}/poll/$sessionId"] = {
                val login = state.logins.getValue(sessionId)
                respondJson(200, buildJsonObject { put("status", login.status); login.error?.let { put("error_message", it) } }.toString())
            }
            routes["DELETE api/providers/oauth/sessions/$sessionId"] = {
                val login = state.logins.getValue(sessionId)
                val was = login.status == "pending"
                if (was) login.status = "cancelled"
                respondJson(200, buildJsonObject { put("ok", was) }.toString())
            }
            respondJson(200, buildJsonObject {
                put("session_id", sessionId)
                put("flow", "pkce")
                put("auth_url", state.signInSite.url("/oauth/${p.slug}/authorize?session_id=$sessionId"))
                put("expires_in", 600)
                put("poll_interval", 2)
            }.toString())
        }
        routes["POST api/providers/oauth/${p.slug}/submit"] = { request ->
            val body = request.bodyJson()
            val sessionId = body?.text("session_id")
            val login = sessionId?.let { state.logins[it] }
            val issued = sessionId?.let { state.signInSite.codes[it] }
            when {
                login == null || login.providerId != p.slug -> respondDetail(404, "Unknown OAuth session")
                login.status != "pending" -> respondJson(200, buildJsonObject { put("ok", false); put("status", login.status); put("message", "The login has ended: ${login.status}") }.toString())
                issued == null || body.text("code") != issued -> respondJson(200, buildJsonObject { put("ok", false); put("status", "pending"); put("message", "The code was not accepted") }.toString())
                else -> {
                    login.status = "approved"
                    p.loggedIn = true
                    respondJson(200, buildJsonObject { put("ok", true); put("status", "approved") }.toString())
                }
            }
        }
        routes["DELETE api/providers/oauth/${p.slug}"] = {
            p.loggedIn = false
            respondJson(200, """{"ok":true}""")
        }
    }
    return state
}
