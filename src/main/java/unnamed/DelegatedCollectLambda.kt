/*
 * Suspend block that calls collectPrimary on the owner when switchId is 0, and collectSecondary
 * for any other value.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class DelegatedCollectLambda(
    val owner: CollectionHost,
    val switchId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (switchId == 0) {
            owner.collectPrimary()
        } else {
            owner.collectSecondary()
        }
    }
}
