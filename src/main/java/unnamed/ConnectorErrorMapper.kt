// Written for the connectors job: the gateway's connector error codes as the app tells them apart.
package unnamed

import com.m57.hermescontrol.data.model.ConnectorError
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

object ConnectorErrorMapper {
    const val NOT_OWNER = 4003
    const val OPERATION_COMPLETED = 4004
    const val UNAVAILABLE = 4005
    const val UNSUPPORTED_RUNTIME = 4010
    const val METHOD_NOT_FOUND = -32601

    /** The connector error for a gateway error [code]; [detail] (when it is text) is its message. */
    @JvmStatic
    fun mapApiError(code: Int, detail: JsonElement?): ConnectorError {
        val message = (detail as? JsonPrimitive)?.takeIf { it.isString }?.content
        return when (code) {
            NOT_OWNER -> ConnectorError.NotOwner
            UNAVAILABLE -> ConnectorError.Unavailable(message)
            UNSUPPORTED_RUNTIME -> ConnectorError.UnsupportedRuntime(message)
            // A gateway without the connector methods.
            METHOD_NOT_FOUND -> ConnectorError.UnsupportedBackend(message ?: "This gateway does not support connectors")
            else -> ConnectorError.Other(message)
        }
    }
}
