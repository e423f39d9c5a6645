/*
 * A shared CoroutineScope, held in m, whose context is empty: it carries no Job or dispatcher, so
 * launches have no parent to cancel them.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;

public final class ad2 implements CoroutineScope {
    public static final ad2 m = new ad2();

    @Override
    public final CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
