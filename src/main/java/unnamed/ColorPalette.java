package unnamed;

/**
 * Written for the recovery (the first commit names this class but does not hold it; AppTheme
 * builds it, there under the name ThemeColorSet, and ColorSchemeFactory reads it): one palette of a
 * colour preset, as packed Compose Color values. The fields keep the names ColorSchemeFactory reads.
 * Positions, as ColorSchemeFactory maps them to the material3 ColorScheme roles: a-d primary,
 * onPrimary, primaryContainer, onPrimaryContainer; e-h the secondary four; i-l the tertiary four;
 * m background, n onBackground, o surface, p onSurface, q surfaceVariant, r onSurfaceVariant;
 * s surfaceDim, t surfaceBright; u-F the twelve fixed colours (primaryFixed ... onTertiaryFixedVariant);
 * G surfaceContainerLowest, H surfaceContainerLow, I surfaceContainer, J surfaceContainerHigh,
 * K surfaceContainerHighest; L inverseSurface, M inverseOnSurface, N inversePrimary; O outline,
 * P outlineVariant, Q scrim; R the palette's further colours (the error four among them).
 */
public final class ColorPalette {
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
    public final long o;
    public final long p;
    public final long q;
    public final long r;
    public final long s;
    public final long t;
    public final long u;
    public final long v;
    public final long w;
    public final long x;
    public final long y;
    public final long z;
    public final long A;
    public final long B;
    public final long C;
    public final long D;
    public final long E;
    public final long F;
    public final long G;
    public final long H;
    public final long I;
    public final long J;
    public final long K;
    public final long L;
    public final long M;
    public final long N;
    public final long O;
    public final long P;
    public final long Q;
    public final ExtendedColors R;

    public ColorPalette(long a, long b, long c, long d, long e, long f, long g, long h, long i, long j, long k, long l,
            long m, long n, long o, long p, long q, long r, long s, long t, long u, long v, long w, long x,
            long y, long z, long A, long B, long C, long D, long E, long F, long G, long H, long I, long J,
            long K, long L, long M, long N, long O, long P, long Q, ExtendedColors R) {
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
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
        this.D = D;
        this.E = E;
        this.F = F;
        this.G = G;
        this.H = H;
        this.I = I;
        this.J = J;
        this.K = K;
        this.L = L;
        this.M = M;
        this.N = N;
        this.O = O;
        this.P = P;
        this.Q = Q;
        this.R = R;
    }
}
