// A plain stand-in for the hosted account service (a sign-in service, not rebuilt here). It signs in
// the users it is given: it opens login flows, takes a user's email and password for a flow at its
// sign-in page (`signin?flow=…`, the flow's `auth_url`, a plain form; or [signIn]) and hands out an authorization code, exchanges that code for the
// session cookie `hermes_session_at`, and names the account a cookie belongs to. (Billing is asked
// of the gateway: stubs/gateway/BillingRoutes.kt.) All kept in memory; test-only, not app code.
package stubs.account

import java.io.Closeable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.HttpUrl.Companion.toHttpUrl

/** A user the service knows. */
class AccountUser(val email: String, val password: String, val displayName: String) {
    val id: String = UUID.randomUUID().toString()
}

class AccountStandIn : Closeable {
    private val server = MockWebServer()

    /** Users by email. */
    val users = ConcurrentHashMap<String, AccountUser>()

    /** Open login flows by id, each with the code handed out once its user signed in ("" before). */
    val flows = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, AccountUser>()

    /** Sessions by cookie value. */
    val sessions = ConcurrentHashMap<String, AccountUser>()

    val baseUrl: String get() = server.url("/").toString()

    fun start(): AccountStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        return this
    }

    override fun close() = server.close()

    fun addUser(email: String, password: String, displayName: String) =
        AccountUser(email, password, displayName).also { users[email] = it }

    /** What the sign-in page does: the authorization code for [flowId], or an error for a wrong password. */
    fun signIn(flowId: String, email: String, password: String): String {
        require(flows.containsKey(flowId)) { "No such login" }
        val user = users[email]?.takeIf { it.password == password } ?: throw IllegalArgumentException("Wrong email or password")
        val code = UUID.randomUUID().toString().take(8)
        flows[flowId] = code
        codes[code] = user
        return code
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath.removePrefix("/")
        return when {
            request.method == "POST" && path == "api/auth/flows" -> {
                val id = UUID.randomUUID().toString()
                flows[id] = ""
                json(200, buildJsonObject { put("flow_id", id); put("auth_url", server.url("/signin?flow=$id").toString()) }.toString())
            }
            request.method == "POST" && path == "api/auth/exchange" -> {
                val body = Json.parseToJsonElement(request.body?.utf8() ?: "{}").jsonObject
                val flowId = body["flow_id"]?.jsonPrimitive?.content
                val code = body["code"]?.jsonPrimitive?.content
                val user = codes[code]
                if (flowId == null || code == null || flows[flowId] != code || user == null) {
                    return json(400, """{"detail":"Invalid authorization code"}""")
                }
                flows.remove(flowId)
                codes.remove(code)
                val session = UUID.randomUUID().toString()
                sessions[session] = user
                MockResponse.Builder().code(200).addHeader("Content-Type", "application/json")
                    .addHeader("Set-Cookie", "hermes_session_at=$session; Path=/; HttpOnly")
                    .body(account(user)).build()
            }
            // The sign-in page: a form for the flow's user, answered with the code to paste into the app.
            request.method == "GET" && path == "signin" && flows.containsKey(request.url.queryParameter("flow")) -> page(
                "<form method=\"post\" action=\"/signin\"><input type=\"hidden\" name=\"flow\" value=\"${request.url.queryParameter("flow")}\">" +
                    "Email <input name=\"email\"> Password <input name=\"password\" type=\"password\"> <button>Sign in</button></form>",
            )
            request.method == "POST" && path == "signin" -> {
                val form = "http://form/?${request.body?.utf8().orEmpty()}".toHttpUrl()
                runCatching { signIn(form.queryParameter("flow").orEmpty(), form.queryParameter("email").orEmpty(), form.queryParameter("password").orEmpty()) }
                    .fold({ page("Signed in. Your authorization code: <b>$it</b>") }, { page(it.message.orEmpty()) })
            }
            request.method == "DELETE" && path.startsWith("api/auth/flows/") -> {
                flows.remove(path.removePrefix("api/auth/flows/"))
                MockResponse.Builder().code(204).build()
            }
            request.method == "GET" && path == "api/auth/me" -> {
                val user = sessionUser(request) ?: return json(401, """{"detail":"Not signed in"}""")
                json(200, account(user))
            }
            else -> json(404, """{"detail":"Not found"}""")
        }
    }

    private fun sessionUser(request: RecordedRequest): AccountUser? {
        val cookie = request.headers["Cookie"].orEmpty().split(";").map { it.trim() }
            .firstOrNull { it.startsWith("hermes_session_at=") }?.removePrefix("hermes_session_at=")
        return cookie?.let { sessions[it] }
    }

    private fun account(user: AccountUser) = buildJsonObject {
        put("id", user.id); put("email", user.email); put("display_name", user.displayName); put("plan", "free")
    }.toString()

    private fun page(body: String) =
        MockResponse.Builder().addHeader("Content-Type", "text/html; charset=utf-8").body("<html><body>$body</body></html>").build()

    private fun json(code: Int, body: String) =
        MockResponse.Builder().code(code).addHeader("Content-Type", "application/json").body(body).build()
}
