/*
 * Compose ViewConfiguration returning constants: a 300 ms double-tap timeout, a 400 ms long-press
 * timeout, no minimum double-tap gap, and a touch slop of 16.
 */
package unnamed;

import androidx.compose.ui.platform.ViewConfiguration;

public final
class FixedMetricsConfig implements ViewConfiguration {
	@Override
	public final long getDoubleTapTimeoutMillis() {
		return 300L;
	}

	@Override
	public final long getLongPressTimeoutMillis() {
		return 400L;
	}

	@Override
	public final long getDoubleTapMinTimeMillis() {
		return 0L;
	}

	@Override
	public final float getTouchSlop() {
		return 16.0F;
	}
}
