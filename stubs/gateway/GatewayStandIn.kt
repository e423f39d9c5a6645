// A plain stand-in for the gateway, which is a server not rebuilt here (the real one runs agents and
// commands other machines). It serves HTTPS on 127.0.0.1 with a certificate made at start, the
// WebSocket `api/ws?token=…` with JSON-RPC requests, replies and pushed events, and keeps what it is
// sent in memory, answering from it. Jobs add their REST routes to `routes` and their JSON-RPC
// methods to `methods`. Start: see README ("Stand-ins"); tests start it in-process on a free port.
package gateway

import java.io.Closeable
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import stubs.account.AccountStandIn
import stubs.releases.Release
import stubs.releases.ReleaseServerStandIn

/** A JSON-RPC request received on a socket. */
class RpcCall(val socket: WebSocket, val id: String, val method: String, val params: JsonObject)

/** Thrown by a method handler to answer with a JSON-RPC error. */
class RpcFailure(val code: Int, message: String) : Exception(message)

class GatewayStandIn(
    /** The token the app must present (`api/ws?token=…`, `Authorization: Bearer …`). */
    val token: String = newToken(),
    /** The server's certificate; a new one unless given (a restarted stand-in may keep its own). */
    val certificate: HeldCertificate = newCertificate(),
) : Closeable {
    private val json = Json { ignoreUnknownKeys = true }
    private var server: MockWebServer? = null

    /** Makes the listening sockets, so that [close] frees the port at once. */
    private val listening = object : javax.net.ServerSocketFactory() {
        val made = CopyOnWriteArrayList<java.net.ServerSocket>()
        override fun createServerSocket(): java.net.ServerSocket = java.net.ServerSocket().also { made += it }
        override fun createServerSocket(port: Int) = throw UnsupportedOperationException()
        override fun createServerSocket(port: Int, backlog: Int) = throw UnsupportedOperationException()
        override fun createServerSocket(port: Int, backlog: Int, address: InetAddress) = throw UnsupportedOperationException()
    }

    /** Changes on every start, so the app knows to replay its sessions. */
    @Volatile var epoch: String = UUID.randomUUID().toString()
        private set

    /** REST routes: "GET api/…" (path without the leading slash) to the handler. */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()

    /** JSON-RPC methods by name; a handler returns the result or throws [RpcFailure]. */
    val methods = ConcurrentHashMap<String, (RpcCall) -> JsonElement>()

    /** Every text frame the app sent, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** Replies of the app to the gateway's own requests, by id. */
    val replies = ConcurrentHashMap<String, JsonObject>()

    /** Capabilities each socket announced. */
    val capabilities = ConcurrentHashMap<WebSocket, JsonObject>()

    /** Events pushed per session, as replayed by `session.events`. */
    val eventLog = ConcurrentHashMap<String, MutableList<JsonObject>>()

    /** Open sockets. */
    val sockets = CopyOnWriteArraySet<WebSocket>()

    /** Outside services served beside the gateway (the providers' sign-in site, the start's account and release stand-ins), closed with it. */
    val beside = CopyOnWriteArrayList<Closeable>()

    /** Socket upgrades refused for a wrong token. */
    @Volatile var refusedUpgrades = 0
        private set

    init {
        methods["gateway.ping"] = { call ->
            buildJsonObject {
                put("pong", true)
                put("server_time", System.currentTimeMillis())
                put("epoch", epoch)
                put("sockets", sockets.size)
                put("received", received.size)
                put("echo", call.params)
            }
        }
        methods["client.capabilities"] = { call ->
            capabilities[call.socket] = call.params
            call.params
        }
        methods["session.events"] = { call ->
            val sessionId = call.params["session_id"]?.jsonPrimitive?.content
                ?: throw RpcFailure(-32602, "session_id is required")
            val after = call.params["after_seq"]?.jsonPrimitive?.int ?: 0
            val log = eventLog[sessionId].orEmpty().toList()
            val latest = log.lastOrNull()?.get("seq")?.jsonPrimitive?.int ?: 0
            buildJsonObject {
                put("session_id", sessionId)
                put("replay_epoch", epoch)
                put("latest_seq", latest)
                // A seq newer than any the gateway holds can't be replayed from.
                put("reset", after > latest)
                put("events", JsonArray(log.filter { it["seq"]!!.jsonPrimitive.int > after }))
            }
        }
    }

    val port: Int get() = server?.port ?: error("not started")

    /** The base address the app stores, e.g. `https://127.0.0.1:9119/`. */
    val baseUrl: String get() = "https://127.0.0.1:$port/"

    /** SHA-256 of the leaf certificate, as the app pins it (URL-safe base64, unpadded). */
    val fingerprint: String
        get() = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.certificate.encoded))

    /** A client trust store holding this stand-in's certificate. */
    fun clientCertificates(): HandshakeCertificates =
        HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()

    /** Starts serving on 127.0.0.1:[port] (0: a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        // A fixed port is bound with SO_REUSEADDR, so a stand-in started again later can bind it
        // while connections of this one linger; port 0 picks a free one first.
        if (port == 0) return start(java.net.ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort })
        // A port just given up by a stopped stand-in may take a moment to be free again.
        val deadline = System.currentTimeMillis() + 10_000
        var s: MockWebServer
        while (true) {
            s = MockWebServer()
            s.serverSocketFactory = listening
            s.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
            s.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = route(request)
            }
            try {
                s.start(InetAddress.getByName("127.0.0.1"), port)
                break
            } catch (e: java.net.BindException) {
                s.close()
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
        server = s
        epoch = UUID.randomUUID().toString()
        return s.port
    }

    /** Pushes event [method] to every open socket; with a [sessionId] it gets the session's next seq. */
    fun push(method: String, sessionId: String?, payload: JsonObject = JsonObject(emptyMap())): JsonObject {
        val params = buildJsonObject {
            if (sessionId != null) {
                val log = eventLog.getOrPut(sessionId) { CopyOnWriteArrayList() }
                synchronized(log) {
                    val seq = (log.lastOrNull()?.get("seq")?.jsonPrimitive?.int ?: 0) + 1
                    put("session_id", sessionId)
                    put("seq", seq)
                }
            }
            put("epoch", epoch)
            put("payload", payload)
        }
        if (sessionId != null) {
            eventLog.getValue(sessionId).add(buildJsonObject {
                put("method", method)
                put("session_id", sessionId)
                put("seq", params["seq"]!!)
                put("params", params)
            })
        }
        val frame = buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", method)
            put("params", params)
        }.toString()
        sockets.forEach { it.send(frame) }
        return params
    }

    /** Sends a request of the gateway to the app (its reply lands in [replies]) and returns its id. */
    fun request(method: String, params: JsonObject): String {
        val id = UUID.randomUUID().toString()
        val frame = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", id)
            put("method", method)
            put("params", params)
        }.toString()
        sockets.forEach { it.send(frame) }
        return id
    }

    /** Closes every open socket with [code] (the server stays up). */
    fun dropSockets(code: Int = 1012, reason: String = "Service restart") {
        sockets.forEach { it.close(code, reason) }
    }

    /** True when [request] carries the token as a bearer header or `token` query parameter. */
    fun authorized(request: RecordedRequest): Boolean =
        request.headers["Authorization"] == "Bearer $token" || request.url.queryParameter("token") == token

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath.removePrefix("/")
        if (path == "api/ws") {
            if (request.url.queryParameter("token") != token) {
                refusedUpgrades++
                return MockResponse.Builder().code(401).body("{\"detail\":\"unauthorized\"}").build()
            }
            return MockResponse.Builder().webSocketUpgrade(SocketHandler()).build()
        }
        val handler = routes["${request.method} $path"]
            ?: return MockResponse.Builder().code(404).body("{\"detail\":\"not found\"}").build()
        if (!path.startsWith("aiturk/pair/") && !authorized(request)) return MockResponse.Builder().code(401).body("{\"detail\":\"unauthorized\"}").build()
        return handler(request)
    }

    private inner class SocketHandler : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
            val ready = buildJsonObject {
                put("jsonrpc", "2.0")
                put("method", "gateway.ready")
                put("params", buildJsonObject {
                    put("replay_epoch", epoch)
                    put("server_time", System.currentTimeMillis())
                })
            }
            webSocket.send(ready.toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received.add(text)
            val frame = try {
                json.parseToJsonElement(text).jsonObject
            } catch (e: Exception) {
                webSocket.send(error(JsonNull, -32700, "Parse error"))
                return
            }
            val id = frame["id"]
            val method = (frame["method"] as? JsonPrimitive)?.content
            if (method == null) {
                // A reply of the app to one of the gateway's requests.
                (id as? JsonPrimitive)?.content?.let { replies[it] = frame }
                return
            }
            if (id == null || id is JsonNull) return
            val handler = methods[method]
            val reply = if (handler == null) {
                error(id, -32601, "Method not found: $method")
            } else {
                try {
                    val params = frame["params"] as? JsonObject ?: JsonObject(emptyMap())
                    val result = handler(RpcCall(webSocket, (id as JsonPrimitive).content, method, params))
                    buildJsonObject {
                        put("jsonrpc", "2.0")
                        put("id", id)
                        put("result", result)
                    }.toString()
                } catch (e: RpcFailure) {
                    error(id, e.code, e.message ?: "")
                }
            }
            webSocket.send(reply)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }

        private fun error(id: JsonElement, code: Int, message: String): String = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", id)
            put("error", buildJsonObject {
                put("code", code)
                put("message", message)
            })
        }.toString()
    }

    /** Stops serving; open sockets are cut (the server closes their connections). */
    override fun close() {
        sockets.clear()
        listening.made.forEach { it.close() }
        listening.made.clear()
        server?.close()
        server = null
        beside.forEach { it.close() }
    }

    companion object {
        /** A token of the form the app stores (`amd_` and 43 url-safe characters). */
        fun newToken(): String {
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            return "amd_" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }

        fun newCertificate(): HeldCertificate = HeldCertificate.Builder()
            .commonName("127.0.0.1")
            .addSubjectAlternativeName("127.0.0.1")
            .addSubjectAlternativeName("localhost")
            .build()
    }
}

/**
 * `main [port] [token]`: serves until killed. Port and token default to $GATEWAY_PORT (else 9119)
 * and $GATEWAY_TOKEN (else a new one); prints the address, token and certificate fingerprint, and
 * the pairing code and link (naming $GATEWAY_LAN_HOST, else 10.0.0.2, as its LAN address), last.
 * Beside it, on free ports of this machine, it starts the outside services the app's jobs call and
 * prints their addresses: the account stand-in (stubs/account) with one user, the release stand-in
 * (stubs/releases) holding one release newer than the app's and its APK, and the providers' sign-in site.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: System.getenv("GATEWAY_PORT")?.toInt() ?: 9119
    val token = args.getOrNull(1) ?: System.getenv("GATEWAY_TOKEN")?.takeIf { it.isNotBlank() } ?: GatewayStandIn.newToken()
    val gateway = GatewayStandIn(token)
    gateway.start(port)
    val pairing = gateway.servePairing()
    gateway.serveStartup()
    val chat = gateway.serveChat()
    gateway.serveCommands()
    gateway.serveUndo(chat)
    gateway.servePrompts()
    gateway.serveSessions()
    gateway.serveKanban()
    gateway.serveCron()
    gateway.serveWebhooks()
    gateway.serveMcp()
    gateway.serveProfiles()
    val models = gateway.serveModels()
    gateway.serveKeys()
    gateway.serveOps()
    gateway.serveAnalytics()
    gateway.serveConfig()
    gateway.servePlugins()
    gateway.serveSkills()
    gateway.serveDevices(pairing)
    gateway.serveChannels()
    gateway.serveConnectors()
    gateway.serveToolsets()
    gateway.serveFiles()
    gateway.serveBotRoster()
    gateway.serveAudio()
    gateway.serveVault()
    gateway.serveAttachments()
    gateway.serveChatContext(chat)
    gateway.serveGroupRooms()
    gateway.serveBilling()
    // The link names a LAN address, as a gateway's does; the app is pointed at this machine for it.
    val lanAddress = (System.getenv("GATEWAY_LAN_HOST")?.takeIf { it.isNotBlank() } ?: "10.0.0.2") + ":" + gateway.port
    val account = AccountStandIn().start().also { gateway.beside += it }
    val user = account.addUser("ada@example.org", "stand-in-secret", "Ada")
    val releases = ReleaseServerStandIn().start().also { gateway.beside += it }
    val release = Release("v0.3.0", "Newer than the app's 0.2.0-beta.7", apk = ByteArray(64_000) { (it % 251).toByte() })
    releases.publish(release)
    println("gateway stand-in: ${gateway.baseUrl} token=$token sha256=${gateway.fingerprint}")
    println("account stand-in: ${account.baseUrl} user: ${user.email} password: ${user.password}")
    println("release stand-in: ${releases.repositoryUrl} release: ${release.tag} ${release.apkName} (${release.apk!!.size} bytes)")
    println("sign-in site: ${models.signInSite.url("/")} (the page of a provider's login, at the address the app shows)")
    println("pairing code: ${pairing.code} link: ${pairing.link(gateway.fingerprint, lanAddress)}")
    Runtime.getRuntime().addShutdownHook(Thread { gateway.close() })
    Thread.currentThread().join()
}
