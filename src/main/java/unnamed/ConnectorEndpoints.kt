// Written for the connectors job: the gateway's JSON-RPC methods for account connectors.
package unnamed

import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot
import kotlinx.serialization.builtins.nullable

/** The connector methods the app calls on the socket (`HermesControlApp.socketManager`). */
object ConnectorEndpoints {
    /** The connectors the gateway offers: `{catalog: [...]}`. */
    @JvmField val CATALOG = RpcMethod("connectors.catalog")

    /** The account's connectors and connected accounts: `{available, connectors, accounts}`. */
    @JvmField val LIST = RpcMethod("connectors.list")

    /** The account's connector policy: `{policy}`. */
    @JvmField val POLICY = RpcMethod("connectors.policy")

    /** The tools of one connector: `{tools: [...]}`. */
    @JvmField val TOOLS = RpcMethod("connectors.tools")

    /** Starts connecting a connector; the result is the operation's first snapshot. */
    @JvmField val CONNECT = RpcMethod("connectors.connect", null, ConnectionOperationSnapshot.serializer())

    /** The current snapshot of an operation (null: it no longer exists). */
    @JvmField val OPERATION_STATUS = RpcMethod("connectors.operation.status", StatusParamsSerializer, ConnectionOperationSnapshot.serializer().nullable)

    /** An action on an operation (acknowledge, or the targets' answers). */
    @JvmField val OPERATION_EXECUTE = RpcMethod("connectors.operation.execute", ScopedOperation.serializer())

    /** Cancels an operation; one already completed answers 4004. */
    @JvmField val OPERATION_CANCEL = RpcMethod("connectors.operation.cancel", StatusParamsSerializer)

    /** Whether a connection still exists: `{connection_id, status}`. */
    @JvmField val CONNECTION_STATUS = RpcMethod("connectors.connection.status")

    /** Removes a connected account. */
    @JvmField val DISCONNECT = RpcMethod("connectors.disconnect")

    /** Turns a connector on or off in the account's policy; the result carries the new policy. */
    @JvmField val ENABLE = RpcMethod("connectors.enable")

    /** Turns one tool of a connector on or off in the account's policy; the result carries the new policy. */
    @JvmField val TOOL_ENABLE = RpcMethod("connectors.tool.enable")
}
