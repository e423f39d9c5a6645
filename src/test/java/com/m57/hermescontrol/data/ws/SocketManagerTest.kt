/*
 * Tests SocketManager and EventSequencer against GatewayStandIn servers reached over TLS.
 * startGateway and manager record what they create, so tearDown can disconnect every manager,
 * close every gateway and cancel the shared scope. Tests wait on connection states with awaitState
 * or poll conditions with awaitTrue, both bounded at 30 seconds. Restart cases close a gateway and
 * start a new one on the same port with the same token and certificate, so the stored address
 * works again.
 */
package com.m57.hermescontrol.data.ws

import android.content.Context
import android.net.ConnectivityManager
import gateway.GatewayStandIn
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import unnamed.ConnectionStatus
import unnamed.EventReplayResponse
import unnamed.RpcMethods
import unnamed.SocketSettings
import com.m57.hermescontrol.HermesControlApp

/** The app's socket layer against the gateway stand-in: connect, a JSON-RPC round trip, pushed events, reconnect, auth. */
@RunWith(RobolectricTestRunner::class)
class SocketManagerTest {
    /**
     * Shared by every manager and sequencer built here. SupervisorJob keeps one failing child from
     * cancelling the rest, and tearDown cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gateways = mutableListOf<GatewayStandIn>()
    private val managers = mutableListOf<SocketManager>()

    @After
    fun tearDown() {
        managers.forEach { it.disconnect() }
        gateways.forEach { it.close() }
        scope.cancel()
    }

    /**
     * Port 0 is the default for a first start. Restarts pass the previous gateway's port so the
     * stored address still points at the new one.
     */
    private fun startGateway(gateway: GatewayStandIn = GatewayStandIn(), port: Int = 0): GatewayStandIn {
        gateway.start(port)
        gateways += gateway
        return gateway
    }

    private fun manager(gateway: GatewayStandIn, token: String): SocketManager {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        // The app finds the gateway through its stored address and token.
        val settings = SocketSettings()
        settings.store(gateway.baseUrl, token)
        val certs = gateway.clientCertificates()
        // OkHttp client whose TLS trusts the gateway's certificates.
        val http = OkHttpClient.Builder().sslSocketFactory(certs.sslSocketFactory(), certs.trustManager).build()
        // A fresh SocketSettings is passed rather than the one used to store, so the address and
        // token must come back from storage.
        return SocketManager(scope, Any(), SocketSettings(), { http }).also { managers += it }
    }

    /**
     * Completes when the state flow first emits the wanted state, or fails after 30 seconds.
     */
    private fun awaitState(manager: SocketManager, state: ConnectionStatus) = runBlocking {
        withTimeout(30_000) { manager.connectionState.first { it == state } }
    }

    @Test
    fun connectsPingsReceivesEventsAndReconnects() = runBlocking {
        val gateway = startGateway()
        val manager = manager(gateway, gateway.token)
        // Started UNDISPATCHED so the collector subscribes before connect, and gateway.ready
        // cannot be emitted before anyone listens.
        val ready = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { manager.events.first { it is WsEvent.GatewayReady } } }
        // A request made before the socket is open is queued and sent once it opens.
        val early = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { manager.call(RpcMethods.GATEWAY_PING, mapOf("early" to true), 15_000L) }
        manager.connect()
        awaitState(manager, ConnectionStatus.CONNECTED)
        // gateway.ready carries the gateway's replay epoch under replay_epoch.
        assertEquals(gateway.epoch, (ready.await() as WsEvent.GatewayReady).data?.get("replay_epoch"))
        assertEquals("true", (early.await() as JsonObject)["echo"]!!.jsonObject["early"]!!.jsonPrimitive.content)
        // Once the early call is answered, nothing should remain in the client's queue.
        assertTrue(manager.client.queue.isEmpty())

        // gateway.ping round trip: the stand-in echoes the params it was sent.
        val result = withTimeout(30_000) {
            manager.call(RpcMethods.GATEWAY_PING, mapOf("probe" to 42), 10_000L)
        } as JsonObject
        assertEquals("true", result["pong"]!!.jsonPrimitive.content)
        assertEquals(42, result["echo"]!!.jsonObject["probe"]!!.jsonPrimitive.int)
        // gateway.received holds each raw frame the gateway got.
        assertTrue(gateway.received.any { it.contains("\"gateway.ping\"") })
        // Every request is a JSON-RPC 2.0 frame, as the first commit's replies to the gateway are.
        assertTrue(gateway.received.all { it.contains("\"jsonrpc\":\"2.0\"") })

        // A pushed event with a session seq reaches the app's event flow.
        val complete = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { manager.events.first { it is WsEvent.MessageComplete } } }
        // push takes a method, a session id (null for none) and the event data.
        gateway.push(WsMethods.MESSAGE_COMPLETE, "s1", buildJsonObject { put("text", "done") })
        val event = complete.await() as WsEvent.MessageComplete
        assertEquals("s1", event.sessionId)
        assertEquals("done", event.data["text"])

        // A change event is also republished on the app-wide EventBus.
        gateway.push(WsMethods.CHANGE, null, buildJsonObject { put("kind", "sessions") })
        val change = withTimeout(30_000) {
            EventBus.readOnlyEvents.first { it is WsEvent.ChangeEvent && it.kind == "sessions" }
        } as WsEvent.ChangeEvent
        assertEquals("sessions", change.data["kind"])

        // The gateway goes away: the app shows reconnecting, then reconnects when it is back.
        val port = gateway.port
        // Closing drops the socket. A new gateway with the same token and certificate on the same
        // port makes the stored address valid again.
        gateway.close()
        awaitState(manager, ConnectionStatus.RECONNECTING)
        val again = startGateway(GatewayStandIn(gateway.token, gateway.certificate), port)
        awaitState(manager, ConnectionStatus.CONNECTED)
        val second = withTimeout(30_000) { manager.call(RpcMethods.GATEWAY_PING, null, 10_000L) } as JsonObject
        // The reply's epoch is the new gateway's, showing the call reached the restarted one.
        assertEquals(again.epoch, second["epoch"]!!.jsonPrimitive.content)
    }

    @Test
    fun lostNetworkShowsNoNetworkAndReconnectsWhenBack() {
        val gateway = startGateway()
        val manager = manager(gateway, gateway.token)
        val context = RuntimeEnvironment.getApplication() as Context
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // run returns true here because a gateway is stored; with an empty token the next test
        // sees false.
        assertTrue(SocketStartupTask(manager, SocketSettings(), connectivity).run())
        awaitState(manager, ConnectionStatus.CONNECTED)

        // The network goes, then the gateway can't be reached: no retries, "no network".
        val network = ShadowNetwork.newInstance(1)
        // Every network callback registered with the shadow ConnectivityManager is told the
        // network is lost.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        val port = gateway.port
        gateway.close()
        awaitState(manager, ConnectionStatus.NO_NETWORK)

        // It comes back: the socket reconnects at once.
        startGateway(GatewayStandIn(gateway.token, gateway.certificate), port)
        // Available is sent only after the gateway is back, so the immediate reconnect finds it
        // listening.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        awaitState(manager, ConnectionStatus.CONNECTED)
    }

    @Test
    fun aGatewayStoredAfterTheStartStillHearsTheNetworkGo() {
        val gateway = startGateway()
        // An empty token stands for nothing paired yet.
        val manager = manager(gateway, "")
        val connectivity = (RuntimeEnvironment.getApplication() as Context).getSystemService(ConnectivityManager::class.java)
        // Nothing is paired yet: the start opens no socket. Pairing later stores the gateway and connects.
        assertFalse(SocketStartupTask(manager, SocketSettings(), connectivity).run())
        // Stored after run returned false, so the later connect picks this address up from
        // storage.
        SocketSettings().store(gateway.baseUrl, gateway.token)
        manager.connect()
        awaitState(manager, ConnectionStatus.CONNECTED)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        gateway.close()
        // NO_NETWORK is still reached, so a network callback was registered even though the start
        // opened no socket.
        awaitState(manager, ConnectionStatus.NO_NETWORK)
    }

    @Test
    fun eventsMissedWhileDisconnectedAreReplayed() = runBlocking {
        val gateway = startGateway()
        val manager = manager(gateway, gateway.token)
        manager.connect()
        awaitState(manager, ConnectionStatus.CONNECTED)
        val first = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { manager.events.first { it is WsEvent.MessageComplete } } }
        gateway.push(WsMethods.MESSAGE_COMPLETE, "s1", buildJsonObject { put("n", 1) })
        first.await()

        // The socket drops; an event pushed meanwhile reaches no socket and is only logged.
        val missed = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            withTimeout(30_000) { manager.events.first { it is WsEvent.MessageComplete && it.data["n"] == 2 } }
        }
        // dropSockets cuts the connections while the gateway keeps running, so the manager moves
        // to RECONNECTING.
        gateway.dropSockets()
        awaitState(manager, ConnectionStatus.RECONNECTING)
        // Pushed while no socket is open. The missed collector completes only if reconnecting
        // fetches the event through session.events.
        gateway.push(WsMethods.MESSAGE_COMPLETE, "s1", buildJsonObject { put("n", 2) })
        assertEquals("s1", (missed.await() as WsEvent.MessageComplete).sessionId)
        assertTrue(gateway.received.any { it.contains("\"session.events\"") })
    }

    @Test
    fun anEventArrivingWhileTheReplayBufferIsFlushedLosesNoBufferedOne() {
        // The replay fetch suspends on fetched until the test completes it, holding the sequencer
        // in its resync window.
        val fetched = CompletableDeferred<Unit>()
        val sent = CopyOnWriteArrayList<Any?>()
        lateinit var sequencer: EventSequencer
        // Returns a factory for the event rather than the event, since dispatch takes a lambda.
        fun event(n: Int) = { WsEvent.MessageComplete("s1", mapOf("n" to n)) }
        // The first lambda fetches the replay and the second receives delivered events.
        // Dispatching seq 4 from inside the second re-enters the sequencer during a flush.
        sequencer = EventSequencer(scope, { fetched.await(); EventReplayResponse() }, { e ->
            sent += (e as WsEvent.MessageComplete).data["n"]
            // Seq 4 comes live while seq 2, buffered during the replay, is being flushed.
            if (e.data["n"] == 2) sequencer.dispatch("s1", 4, event(4))
        }, {}, { _, _ -> })
        // Seq 1 is delivered before the resync. Seqs 2 and 3 arrive during it and are buffered
        // until the replay fetch completes.
        sequencer.dispatch("s1", 1, event(1))
        sequencer.startResync()
        sequencer.dispatch("s1", 2, event(2))
        sequencer.dispatch("s1", 3, event(3))
        fetched.complete(Unit)
        awaitTrue { 4 in sent }
        // Order 1, 2, 3, 4: seq 4, dispatched while 2 was being flushed, waits behind 3 instead of
        // overtaking it or causing it to be dropped.
        assertEquals(listOf(1, 2, 3, 4), sent.toList())
    }

    @Test
    fun readyGatewayIsToldTheCapabilitiesAndItsReplayEpochIsFollowed() = runBlocking {
        val gateway = startGateway()
        val manager = manager(gateway, gateway.token)
        manager.connect()
        awaitState(manager, ConnectionStatus.CONNECTED)
        // On gateway.ready the app says it answers the gateway's requests, and keeps the epoch.
        awaitTrue { gateway.capabilities.isNotEmpty() && manager.sequencer.currentSessionId == gateway.epoch }
        // Exactly one capabilities entry is expected, with server_requests true.
        assertEquals("true", gateway.capabilities.values.single()["server_requests"]!!.jsonPrimitive.content)

        // A restarted gateway has a new epoch, which the app follows.
        val port = gateway.port
        gateway.close()
        val again = startGateway(GatewayStandIn(gateway.token, gateway.certificate), port)
        awaitTrue { manager.sequencer.currentSessionId == again.epoch }
    }

    /**
     * Polls every 10 ms for up to 30 seconds, for conditions that are not exposed as a flow.
     */
    private fun awaitTrue(test: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!test()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun aMalformedStoredAddressIsRetriedNotThrown() {
        val gateway = startGateway()
        val manager = manager(gateway, gateway.token)
        // An address typed without its scheme can't be made a URL: the socket is retried.
        SocketSettings().store("gateway.local:9119", gateway.token)
        manager.connect()
        awaitState(manager, ConnectionStatus.RECONNECTING)
    }

    @Test
    fun wrongTokenShowsAuthExpired() {
        val gateway = startGateway()
        // A newly made token that the gateway does not hold.
        val manager = manager(gateway, GatewayStandIn.newToken())
        manager.connect()
        awaitState(manager, ConnectionStatus.AUTH_EXPIRED)
        // By the time AUTH_EXPIRED shows, exactly one refused upgrade has been counted.
        assertEquals(1, gateway.refusedUpgrades)
    }
}
