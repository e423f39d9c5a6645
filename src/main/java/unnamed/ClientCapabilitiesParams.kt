package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Params of `client.capabilities`: whether the app answers requests from the gateway. */
@Serializable
data class ClientCapabilitiesParams(
    @SerialName("server_requests") val serverRequests: Boolean = true,
)
