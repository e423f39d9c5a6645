package unnamed

/** The outcome of the settings' connection test. */
sealed class ConnectionResult

/** The gateway answered `gateway.ping`. */
object ConnectionSuccess : ConnectionResult()

/** The ping failed; [error] says why. */
class ConnectionFailure(@JvmField val error: Throwable) : ConnectionResult()

/** Tests the connection to the active gateway: a `gateway.ping` through the app's socket. */
suspend fun testConnection(): ConnectionResult {
    val socket = ProfileConnector.socket?.invoke() ?: return ConnectionFailure(IllegalStateException("No connection to the gateway"))
    return try {
        socket.call(RpcMethods.GATEWAY_PING, null, 10_000L)
        ConnectionSuccess
    } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
        ConnectionFailure(e)
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        ConnectionFailure(e)
    }
}

/** The connection-test positions of [SettingsSnapshot.copy] by name; the others keep their values. */
fun SettingsSnapshot.copy(testing: Boolean = this.testing, connectionStatus: String? = this.connectionStatus, saved: Boolean = this.saved): SettingsSnapshot =
    SettingsSnapshot.copy(this, null, null, null, false, false, null, false, null, testing, connectionStatus, saved, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, (1 shl 8 or (1 shl 9) or (1 shl 10)).inv(), 15)
