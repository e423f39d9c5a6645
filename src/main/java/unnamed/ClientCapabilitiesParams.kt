package unnamed

import kotlinx.serialization.Serializable

/** Params of `client.capabilities`: whether the app answers requests from the gateway. */
@Serializable(with = ClientCapabilitiesParamsSerializer::class)
class ClientCapabilitiesParams(@JvmField val serverRequests: Boolean = true) {
    /** Used by the serializer; [seen] marks the elements read. */
    constructor(seen: Int, serverRequests: Boolean) : this(serverRequests)
}
