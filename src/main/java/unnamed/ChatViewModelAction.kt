package unnamed

/**
 * An action of a [ChatViewModel] run by [com.m57.hermescontrol.data.ws.SocketManager.callRpc] with
 * its request, carrying the time [now] it was made; CacheCleanup kind 0 makes kind 0. The first
 * commit holds no body for it: kind 0 takes the request and changes nothing further.
 */
class ChatViewModelAction(
    @JvmField val viewModel: ChatViewModel,
    @JvmField val now: Long,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(request: Any?) = Unit
}
