package unnamed;

/**
 * Shared instance m, whose z() always returns du1.m.
 */
public final class ad2 implements CoroutineScope {
    public static final ad2 m = new ad2();

    @Override
    public final p81 z() {
        return du1.m;
    }
}
