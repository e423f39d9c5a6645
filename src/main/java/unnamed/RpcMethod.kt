package unnamed

import kotlinx.serialization.KSerializer

/**
 * A JSON-RPC method of the gateway: its [name], the serializer of its params (null: params are a
 * plain map or absent) and of its result (null: the result is returned as a JsonElement).
 */
class RpcMethod(
    @JvmField val name: String,
    @JvmField val paramsSerializer: KSerializer<*>? = null,
    @JvmField val resultSerializer: KSerializer<*>? = null,
)
