package unnamed

import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.launch

/** Points the app's connections at a connection profile: its pins, address and token. */
object ProfileConnector {
    /** The app's socket, set by the Application; null where none runs. */
    @JvmStatic var socket: (() -> SocketManager)? = null

    /** Configures REST for the profile, (re)opens the socket on it and reloads the gateway's status and agent profile. */
    @JvmStatic
    fun connect(profileId: String) {
        if (!configure(profileId)) return
        socket?.invoke()?.let {
            it.disconnect()
            it.connect()
            it.scope.launch { GatewayInfo.load() }
        }
    }

    /** The profile's pins and REST address and token; false when there is no such profile. */
    @JvmStatic
    fun configure(profileId: String): Boolean {
        val prefs = AppHolder.securePrefs ?: return false
        CertificatePins.load(prefs)
        val entry = AppHolder.profiles().firstOrNull { it.id == profileId } ?: return false
        ApiClient.configure(entry.url, AppHolder.getProfileToken(profileId))
        return true
    }
}
