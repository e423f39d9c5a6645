package unnamed

/** The state of the gateway socket, shown in the connection status bar (ConnectionStatusContent). */
enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    NO_NETWORK,
    AUTH_EXPIRED,
}
