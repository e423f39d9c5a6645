package com.m57.hermescontrol.data.ws

import unnamed.SocketSettings

/** Started with the app: opens the gateway socket when a gateway is stored (a token is known). */
class SocketStartupTask(private val manager: SocketManager, private val settings: SocketSettings) {
    /** Returns whether the socket is being opened. */
    fun run(): Boolean {
        if (settings.authToken().isBlank()) return false
        manager.connect()
        return true
    }
}
