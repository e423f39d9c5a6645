package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.ws.SocketManager
import gateway.GatewayStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.RuntimeEnvironment

/**
 * Base of the tests that run the app's view models on its socket to the gateway stand-in:
 * [startApp] waits for the app's start-up and starts [gateway] for the app, [connect] opens the
 * app's [socket] to it in [scope]; after each test the socket, the stand-in and the scope close.
 */
abstract class AppSocketTest {
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    protected val gateway = GatewayStandIn()
    protected lateinit var socket: SocketManager

    protected fun startApp() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        startGatewayForApp(gateway)
    }

    protected fun connect() {
        socket = connectAppSocket(gateway, scope)
    }

    @After
    fun closeSocket() {
        if (::socket.isInitialized) socket.disconnect()
        gateway.close()
        scope.cancel()
    }
}
