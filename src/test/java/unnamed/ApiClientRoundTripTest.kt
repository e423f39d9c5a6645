/*
 * Points the shared ApiClient at a fresh MockWebServer with a bearer token before each test, and
 * restores the default URL with no token after it. Most tests enqueue canned responses and make
 * one ApiClient.call with an ApiService2 method. They then check both the returned ApiSuccess or
 * ApiFailure and the request the server recorded. One test reads NetworkModule's WebSocket client
 * settings without making a request.
 */
package unnamed

import com.m57.hermescontrol.data.model.ActiveProfileResponse
import com.m57.hermescontrol.data.model.SetActiveProfileRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The app's own REST client (ApiClient, NetworkModule, ApiService2) against a MockWebServer. */
class ApiClientRoundTripTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        ApiClient.configure(server.url("/").toString(), "amd_test-token")
    }

    @After
    fun stop() {
        server.close()
        ApiClient.configure(ApiClient.DEFAULT_BASE_URL, null)
    }

    @Test
    fun aCallCarriesTheTokenAndDecodesTheAnswer() = runBlocking {
        // The extra "unknown" key shows that decoding ignores fields ActiveProfileResponse does
        // not declare.
        server.enqueue(MockResponse.Builder().code(200).body("{\"active\":\"work\",\"unknown\":1}").build())
        val result = ApiClient.call { getActiveProfile() }
        assertEquals(ApiSuccess(ActiveProfileResponse("work")), result)
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/api/profiles/active", request.url.encodedPath)
        assertEquals("Bearer amd_test-token", request.headers["Authorization"])

        // A 204 with no body still yields ApiSuccess(Unit). The request body is the JSON form of
        // SetActiveProfileRequest.
        server.enqueue(MockResponse.Builder().code(204).build())
        assertEquals(ApiSuccess(Unit), ApiClient.call { setActiveProfile(SetActiveProfileRequest("home")) })
        assertEquals("{\"name\":\"home\"}", server.takeRequest().body!!.utf8())

        server.enqueue(MockResponse.Builder().code(200).body("{\"agent\":{\"max_turns\":90},\"model\":\"m\"}").build())
        val config = (ApiClient.call { getConfig() } as ApiSuccess).data
        // getConfig gives back a raw JSON object, so nested values are reached by key; the number
        // 90 reads back as primitive content "90".
        assertEquals("90", config["agent"]!!.jsonObject["max_turns"]!!.jsonPrimitive.content)
        assertEquals("/api/config", server.takeRequest().url.encodedPath)
    }

    @Test
    fun theSocketsClientPingsEvery30SecondsAndFollowsNoRedirects() {
        // As the first commit's WebSocket client (DependencyProvider kind 10), derived from the shared one.
        val client = NetworkModule.webSocketClient.value
        // Pings every 30 s, and a read timeout of 0 means none, so an idle socket is not closed
        // for silence. The equal connection pool shows it shares sharedClient's pool.
        assertEquals(30_000, client.pingIntervalMillis)
        assertEquals(0, client.readTimeoutMillis)
        assertTrue(!client.followRedirects && !client.followSslRedirects)
        assertEquals(NetworkModule.sharedClient.value.connectionPool, client.connectionPool)
    }

    @Test
    fun anExpiredTokenComesBackAsAuthExpired() = runBlocking {
        // A 401 becomes ApiFailure carrying AuthExpiredError, whatever the body says.
        server.enqueue(MockResponse.Builder().code(401).body("{\"detail\":\"Unauthorized\"}").build())
        assertEquals(ApiFailure(AuthExpiredError()), ApiClient.call { getStatus() })
    }

    @Test
    fun aStoppedServerComesBackAsAClassifiedNetworkError() = runBlocking {
        // Closing the server before the call makes the connection refused. The error is classified
        // with kind "refused" and a message starting with "Network connection failure", the same
        // prefix the analytics screen shows.
        server.close()
        val result = ApiClient.call { getStatus() }
        val error = (result as ApiFailure).error as NetworkError
        assertEquals("refused", error.kind)
        assertTrue(error.message.startsWith("Network connection failure"))
    }
}
