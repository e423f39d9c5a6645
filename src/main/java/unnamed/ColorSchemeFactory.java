/*
 * Supplies a colour value chosen by kind from a ColorSource each time invoke runs. Kinds 0 and 1
 * build a new ThemeColors from the primary or the alternate palette, copying the palette's fields
 * in a fixed order. Kind 2 returns the primary palette's R member, and any other kind returns the
 * alternate palette's R. When the alternate palette is null, kind 1 and the default branch return
 * null instead of failing.
 */
package unnamed;

public final class ColorSchemeFactory implements Callback {
    /**
     * Selects the invoke branch: 0, 1 and 2 are distinct cases, and every other value falls to the
     * default branch.
     */
    public final int kind;
    public final ColorSource source;

    public ColorSchemeFactory(ColorSource source, int id) {
        this.kind = id;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object obj = null;
        ColorSource source = this.source;
        switch (kind) {
            case 0:
                ColorPalette colorPalette = source.palette;
                CompositionValue localColors = ThemeColorLocals.colors;
                obj = new ThemeColors(colorPalette.a, colorPalette.b, colorPalette.c, colorPalette.d, colorPalette.N, colorPalette.e, colorPalette.f, colorPalette.g, colorPalette.h, colorPalette.i, colorPalette.j, colorPalette.k, colorPalette.l, colorPalette.m, colorPalette.n, colorPalette.o, colorPalette.p, colorPalette.q, colorPalette.r, colorPalette.a, colorPalette.L, colorPalette.M, colorPalette.R.g, colorPalette.R.i, colorPalette.R.h, colorPalette.R.j, colorPalette.O, colorPalette.P, colorPalette.Q, colorPalette.t, colorPalette.s, colorPalette.I, colorPalette.J, colorPalette.K, colorPalette.H, colorPalette.G, colorPalette.u, colorPalette.v, colorPalette.w, colorPalette.x, colorPalette.y, colorPalette.z, colorPalette.A, colorPalette.B, colorPalette.C, colorPalette.D, colorPalette.E, colorPalette.F);
                break;
            case 1:
                ColorPalette colorPalette2 = source.alternatePalette;
                // With no alternate palette the result stays null, so callers must handle a null
                // value.
                if (colorPalette2 != null) {
                    CompositionValue localColors2 = ThemeColorLocals.colors;
                    obj = new ThemeColors(colorPalette2.a, colorPalette2.b, colorPalette2.c, colorPalette2.d, colorPalette2.N, colorPalette2.e, colorPalette2.f, colorPalette2.g, colorPalette2.h, colorPalette2.i, colorPalette2.j, colorPalette2.k, colorPalette2.l, colorPalette2.m, colorPalette2.n, colorPalette2.o, colorPalette2.p, colorPalette2.q, colorPalette2.r, colorPalette2.a, colorPalette2.L, colorPalette2.M, colorPalette2.R.g, colorPalette2.R.i, colorPalette2.R.h, colorPalette2.R.j, colorPalette2.O, colorPalette2.P, colorPalette2.Q, colorPalette2.t, colorPalette2.s, colorPalette2.I, colorPalette2.J, colorPalette2.K, colorPalette2.H, colorPalette2.G, colorPalette2.u, colorPalette2.v, colorPalette2.w, colorPalette2.x, colorPalette2.y, colorPalette2.z, colorPalette2.A, colorPalette2.B, colorPalette2.C, colorPalette2.D, colorPalette2.E, colorPalette2.F);
                    break;
                }
                break;
            case 2:
                obj = source.palette.R;
                break;
            default:
                // Same null rule as kind 1, but it yields only the alternate palette's R member.
                ColorPalette colorPalette3 = source.alternatePalette;
                if (colorPalette3 != null) {
                    obj = colorPalette3.R;
                    break;
                }
                break;
        }
        return obj;
    }
}
