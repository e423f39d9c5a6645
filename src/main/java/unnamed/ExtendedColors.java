package unnamed;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Written for the recovery (the first commit names this class but does not hold it; AppTheme
 * builds it, there under the name ThemeColors, as the last part of its palette): a palette's
 * colours beyond the material3 scheme, as packed Compose Color values. ColorSchemeFactory takes the
 * error roles from g (error), h (errorContainer), i (onError) and j (onErrorContainer); the first
 * commit names no role for the others.
 */
public final class ExtendedColors {
    public final long a;
    public final long b;
    public final long c;
    public final long d;
    public final long e;
    public final long f;
    public final long g;
    public final long h;
    public final long i;
    public final long j;
    public final long k;
    public final long l;
    public final long m;
    public final long n;

    /**
     * Fourteen colours, of which the first thirteen are passed; bit 13 of {@code defaults} (8192,
     * as AppTheme passes it) leaves the fourteenth, n, at its default, Color.Unspecified.
     */
    public ExtendedColors(long a, long b, long c, long d, long e, long f, long g, long h, long i, long j, long k, long l,
            long m, int defaults) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = ColorKt.UnspecifiedColor;
    }
}
