/*
 * Fetches a connector with the revision of the repository's current policy member, or an empty
 * string when the policy, member or revision is null.
 */
package unnamed

class ConnectorRevisionFetcher(
    private val repository: ConnectorRepository,
    private val connectorId: String,
    private val forceRefresh: Boolean,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val revision = repository
            .state
            .value
            .policy
            ?.member
            ?.revision
        return repository.client.fetch(connectorId, forceRefresh, revision ?: "")
    }
}
