package com.m57.hermescontrol

import android.app.Application
import android.net.ConnectivityManager
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.SocketStartupTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.AppHolder
import unnamed.AppInitializer
import unnamed.CacheCleanup
import unnamed.GatewayInfo
import unnamed.NetworkModule
import unnamed.ProfileConnector
import unnamed.SessionCookieStore
import unnamed.SessionHelper
import unnamed.SocketSettings

/** The app's Application: runs the start-up work of the first commit, then connects to the gateway. */
open class HermesControlApp : Application() {
    /** The app-wide scope the start-up work and the settings store run on. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The start-up work, launched by onCreate. */
    lateinit var startup: Job
        private set

    /** The start's cache cleanup (CacheCleanup kind 1: pasted images older than 7 days removed). */
    lateinit var cacheCleanup: Job
        private set

    /** The app's live link to the gateway: the socket, its JSON-RPC calls and pushed events. */
    val socketManager: SocketManager by lazy {
        SocketManager(appScope, Any(), SocketSettings(), { NetworkModule.webSocketClient.value.newBuilder().cookieJar(ApiClient.cookieJar).build() })
    }

    override fun onCreate() {
        super.onCreate()
        val initializer = AppInitializer(null, this, appScope, SessionHelper())
        // The gateway's clients keep and send the session cookie (the first commit's shared clients take the cookie store).
        ApiClient.cookieJar = SessionCookieStore(this) { AppHolder.securePrefs }
        ProfileConnector.socket = { socketManager }
        // Notifications of the socket's events while the app is in the background.
        try {
            startService(android.content.Intent(this, com.m57.hermescontrol.notification.ChatNotificationService::class.java))
        } catch (e: IllegalStateException) {
            // The platform refuses a service start while the app has no visible activity; the app starts without it.
        }
        @Suppress("UNCHECKED_CAST")
        cacheCleanup = appScope.launch(block = CacheCleanup(this, System.currentTimeMillis(), null, 1) as suspend CoroutineScope.() -> Unit)
        startup = appScope.launch {
            // initialize() records a failure in AppHolder.initState before rethrowing it.
            runCatching { initializer.initialize() }.onSuccess {
                // A known gateway: its pins, address and token for REST, then the socket.
                AppHolder.activeProfileKey()?.let { ProfileConnector.configure(it) }
                SocketStartupTask(socketManager, SocketSettings(), getSystemService(ConnectivityManager::class.java)).run()
                if (!AppHolder.snapshot?.token.isNullOrBlank()) GatewayInfo.load()
            }
        }
    }
}
