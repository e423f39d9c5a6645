package unnamed

/**
 * The parameters of a request handed to [com.m57.hermescontrol.data.ws.SocketManager.callRpc]:
 * three optional values; CacheCleanup kind 0 leaves all three empty.
 */
class RequestParams(val first: Any?, val second: Any?, val third: Any?)
