package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Stops MathTokenizer.parseUntil at the bar token that closes |...| or ||...||: a DelimiterToken
 * with the same count as the opener. mask is the default-argument mask of the constructor call.
 */
public final class DelimiterStop implements Function1 {
    public final int count;
    public final int mask;

    public DelimiterStop(int count, int mask) {
        this.count = count;
        this.mask = mask;
    }

    @Override
    public final Object invoke(Object token) {
        return token instanceof DelimiterToken && ((DelimiterToken) token).count == this.count;
    }
}
