/*
 * Checks a connector connection through the gateway. A discriminator of 0 fetches an operation
 * status under a fresh OperationKey, and any other value confirms that the connection was removed.
 * Both paths read the shared registry token, run the request, then parse the reply with the
 * gateway.
 */
package unnamed

class ConnectionRemovalCheck(
    val discriminator: Int,
    private val connectionId: String,
    private val gateway: ConnectorsApi,
) {

    suspend operator fun invoke(): Any? = if (discriminator == 0) checkOwner() else checkRemoved()

    private suspend fun checkOwner(): Any? {
        val operationKey = OperationKey.create()
        val accessToken = ModelRegistry.instance.token.value as String
        val params = ConnectorsOperationStatusParams(operationKey, connectionId, accessToken)
        val rawResult = ConnectorsRunner.execute(ConnectorEndpoints.OPERATION_STATUS, params)
        return ConnectorsApi.parseResult(gateway, rawResult)
    }

    private suspend fun checkRemoved(): Any? {
        val connection = connectionId

        // A blank connection id fails with IllegalArgumentException before any request is sent.
        require(!connection.isBlank())

        val accessToken = ModelRegistry.instance.token.value as String
        val params = ConnectionStatusParams(connection, accessToken)
        val rawResult = ConnectorsRunner.execute(ConnectorEndpoints.CONNECTION_STATUS, params)
        val result = ConnectorsApi.parseObject(gateway, rawResult)
        val statusOk = ConnectorsApi.getString(result, "status") == "removed" &&
                ConnectorsApi.getString(result, "connection_id") == connection
        // Fails with IllegalStateException unless the status is "removed" and the echoed
        // connection_id matches the id that was sent.
        check(statusOk)
        return Unit
    }

}
