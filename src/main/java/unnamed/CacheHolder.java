package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class CacheHolder {
    /**
     * The holder's store; CacheCleanup kind 2 trims it to its own limit.
     */
    public CacheStore store;

    /**
     * One shared value, built through FactoryLambda kind 24.
     */
    public static final Lazy DEFAULT;

    static {
        FactoryLambda factory = new FactoryLambda(24);
        DEFAULT = LazyKt.lazy(factory);
    }
}
