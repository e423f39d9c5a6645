package unnamed

/** Sends a `gateway.ping` request carrying [pingValue] and waits for it to complete. */
suspend fun pingRemote(pingValue: Long) {
    val call = RemoteCalls.startRequest("gateway.ping", EmptyMapConstants.EMPTY, pingValue, isPing = true)
    call.await()
}
