package unnamed;

/**
 * Values are fixed: a() 300, b() 400, d() 0 and f() 16.0. Nothing here changes at run time.
 */
public final
class FixedMetricsConfig implements uo6 {
	@Override
	public final long a() {
		return 300L;
	}

	@Override
	public final long b() {
		return 400L;
	}

	@Override
	public final long d() {
		return 0L;
	}

	@Override
	public final float f() {
		return 16.0F;
	}
}
