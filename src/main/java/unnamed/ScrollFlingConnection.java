/*
 * Links nested scroll events to a scroll state, acting only on the float in the high 32 bits of
 * each packed offset. Under source 1, S clamps that amount and hands it to the state's scroller.
 * Under source 2, v0 throws CancellationException. K0 returns a fixed transform of available.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ScrollFlingConnection implements b14 {
    public final qi1 scrollState;

    public ScrollFlingConnection(qi1 scrollState, n73 layoutDirection) {
        this.scrollState = scrollState;
        this.layoutDirection = layoutDirection;
    }
    public final n73 layoutDirection;

    @Override
    public final Object K0(long consumed, long available, j71 continuation) {
        return new dn6(dn6.a(available, 0.0f, 0.0f, 1));
    }

    @Override
    public final long S(int source, long available) {
        if (source == 1) {
            qa4 state = this.scrollState;
            // Nothing is done unless state.l() is more than 1e-6 away from zero and the high-half
            // amount is nonzero; otherwise S returns 0L.
            if (Math.abs(state.l()) > 1.0E-6d && Math.abs(Float.intBitsToFloat((int) (available >> 32))) > 0.0f) {
                ha4 info = state.m();
                float lower = state.l() * state.o();
                // upper sits info.b plus info.c away from lower, on the side opposite the sign of
                // l.
                float upper = ((info.b + info.c) * (-Math.signum(state.l()))) + lower;
                if (state.l() > 0.0f) {
                    // Keep the bounds in ascending order before clamping.
                    float swap = lower;
                    lower = upper;
                    upper = swap;
                }
                float clamped = ji5.v(Float.intBitsToFloat((int) (available >> 32)), lower, upper);
                boolean isRtl = this.layoutDirection == n73.Rtl;
                yi1 scroller = state.k;
                // Right-to-left passes clamped directly; otherwise the sign is flipped going in
                // and again coming out.
                float scrolled = isRtl ? scroller.e(clamped) : -scroller.e(-clamped);
                // The high half carries the scrolled amount; the low half keeps available's
                // low-half float unchanged.
                return (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (available & 4294967295L)))) & 4294967295L) | (((long) Float.floatToRawIntBits(scrolled)) << 32);
            }
        }
        return 0L;
    }

    @Override
    public final long v0(int source, long consumed, long available) {
        if (source == 2 && Float.intBitsToFloat((int) (available >> 32)) != 0.0f) {
            throw new CancellationException("Scroll cancelled");
        }
        return 0L;
    }
}
