package unnamed;

public abstract class CacheHolder {
    /**
     * One shared value, built through FactoryLambda kind 24.
     */
    public static final LazyValue DEFAULT;

    static {
        FactoryLambda factory = new FactoryLambda(24);
        DEFAULT = new LazyValue(factory);
    }
}
