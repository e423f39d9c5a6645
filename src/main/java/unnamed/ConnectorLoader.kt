/*
 * Fetches four connector-related results concurrently in the caller's scope and merges them into
 * the repository's shared state with one atomic update, but only if a refresh check for the
 * account still passes.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

class ConnectorLoader(
    private val repository: ConnectorRepository,
    private val accountId: Long,
) {
    suspend fun load(scope: CoroutineScope) {
        // Every fetch starts before any await, so the four requests overlap.
        val connectorsDeferred = scope.async { repository.fetchGlobal() }
        val accountDeferred = scope.async { repository.fetchAccount() }
        val localAccountDeferred = scope.async { repository.fetchLocalAccount() }
        val policyDeferred = scope.async { repository.fetchToolPolicy() }

        val connectors = connectorsDeferred.await()
        val account = accountDeferred.await()
        val localAccount = localAccountDeferred.await()
        val policy = policyDeferred.await()

        // Runs only after all four results arrive; when it fails, the fetched data is dropped and
        // the state is left unchanged.
        if (!repository.shouldRefresh(accountId)) return

        repository.state.update {
            it.copy(
                isLoading = false,
                errorMessage = connectors.errorOrNull()?.message
                    ?: account.errorMessageOf()
                    ?: localAccount.errorMessageOf()
                    ?: policy.errorMessageOf(),
                connectors = account.payloadOf().orEmpty(),
                globalConnectors = connectors.getOrNull().orEmpty(),
                localConnectors = localAccount.payloadOf().orEmpty(),
                toolPolicy = policy.payloadOf(),
            )
        }
    }
}
