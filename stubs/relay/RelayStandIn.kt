// A stand-in for the relay (an outside server, not rebuilt here) that lets the app reach a gateway
// it cannot reach on the LAN. It serves a WebSocket channel per relay id at `ws://127.0.0.1:<port>/<id>`
// and tunnels each channel's binary frames to and from a TCP connection to the host registered for
// that id (the gateway stand-in), as the app's RelaySocket expects: an unknown id is closed with
// 4404, a registered host that does not answer with 4503. The app is pointed at it through its relay
// setting (ClientConfigHolder.useRelay(relay.url)). Test-only; not app code.
package relay

import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class RelayStandIn : Closeable {
    private val server = MockWebServer()

    /** Relay id to the "host:port" its channels are tunnelled to. */
    val hosts = ConcurrentHashMap<String, String>()

    /** The ids of the channels opened, in order. */
    val channels = CopyOnWriteArrayList<String>()

    /** The relay's channel address, the app's relay setting: a relay id appended names a channel. */
    val url: String get() = "ws://127.0.0.1:${server.port}/"

    fun start(): RelayStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val id = request.url.encodedPath.removePrefix("/")
                channels += id
                return MockResponse.Builder().webSocketUpgrade(Tunnel(hosts[id])).build()
            }
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() = server.close()

    /** One channel: frames from the app go to the host, bytes from the host come back as frames. */
    private class Tunnel(private val target: String?) : WebSocketListener() {
        @Volatile private var socket: Socket? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (target == null) {
                webSocket.close(4404, "unknown")
                return
            }
            val connected = try {
                Socket().apply { connect(InetSocketAddress(target.substringBeforeLast(':'), target.substringAfterLast(':').toInt()), 5000) }
            } catch (e: IOException) {
                webSocket.close(4503, "host_offline")
                return
            }
            socket = connected
            Thread({
                val buffer = ByteArray(16384)
                try {
                    val input = connected.getInputStream()
                    while (true) {
                        val count = input.read(buffer)
                        if (count == -1) break
                        webSocket.send(buffer.toByteString(0, count))
                    }
                } catch (_: IOException) {
                }
                webSocket.close(1000, null)
            }, "relay-tunnel").apply { isDaemon = true }.start()
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            try {
                socket?.getOutputStream()?.write(bytes.toByteArray())
            } catch (_: IOException) {
                webSocket.close(1000, null)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            socket?.close()
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            socket?.close()
        }
    }
}
