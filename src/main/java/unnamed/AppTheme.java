/*
 * Builds one dark-only ColorSource when the class loads. Twelve colours are created from packed
 * values and passed by position into a ColorPalette and its nested ExtendedColors, so each
 * argument's role is set only by the parameter order of those constructors.
 */
package unnamed;

import androidx.compose.ui.graphics.ColorKt;

public abstract class AppTheme {

    public static final ColorSource THEME;

    static {
        long black = ColorKt.Color(4278190080L);
        long gray0d = ColorKt.Color(4279045389L);
        long gray1a = ColorKt.Color(4279900698L);
        long gray26 = ColorKt.Color(4280690214L);
        long gray80 = ColorKt.Color(4286611584L);
        long gray40 = ColorKt.Color(4282400832L);
        long grayB3 = ColorKt.Color(4289967027L);
        long white = ColorKt.Color(4294967295L);
        long grayCc = ColorKt.Color(4291611852L);
        long gray99 = ColorKt.Color(4288256409L);
        // Built from the same packed value as gray80, so the two locals hold equal colours.
        long gray80Alt = ColorKt.Color(4286611584L);
        long gray12 = ColorKt.Color(4279374354L);
        // Slots are matched to colours only by order, so inserting or moving one argument shifts
        // every later slot; one slot takes ColorKt.UnspecifiedColor instead of a built colour.
        ColorPalette colorSet = new ColorPalette(white, black, gray26, white, grayCc, black, gray1a, grayCc, gray99,
                black, gray1a, gray99, black, white, black, white, gray1a, grayB3, black, gray26, white, white, black,
                black, grayCc, grayCc, black, black, gray99, gray99, black, black, black, black, gray0d, gray1a,
                gray26, white, black, gray12, gray80, gray40, ColorKt.UnspecifiedColor,
                new ExtendedColors(gray99, gray1a, black, grayCc, gray1a, black, white, gray1a, black, white, gray80Alt,
                        gray1a, black, 8192));
        THEME = new ColorSource(ThemeVariant.DARK_ONLY, colorSet, null);
    }
}
