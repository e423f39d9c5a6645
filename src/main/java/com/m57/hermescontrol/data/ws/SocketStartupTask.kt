package com.m57.hermescontrol.data.ws

import android.net.ConnectivityManager
import android.net.Network
import unnamed.SocketSettings

/**
 * Started with the app: opens the gateway socket when a gateway is stored (a token is known), and
 * tells the socket when the device's network goes and comes back.
 */
class SocketStartupTask(
    private val manager: SocketManager,
    private val settings: SocketSettings,
    private val connectivity: ConnectivityManager? = null,
) {
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = manager.client.networkChanged(true)

        override fun onLost(network: Network) = manager.client.networkChanged(false)
    }

    /** Returns whether the socket is being opened. */
    fun run(): Boolean {
        connectivity?.let {
            if (it.activeNetwork == null) manager.client.networkAvailable = false
            it.registerDefaultNetworkCallback(networkCallback)
        }
        if (settings.authToken().isBlank()) return false
        manager.connect()
        return true
    }
}
