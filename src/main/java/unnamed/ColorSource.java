package unnamed;

/**
 * Written for the recovery (the first commit names this class but does not hold it; AppTheme
 * builds it, there under the name ThemeSpec, and ColorSchemeFactory reads it): one colour preset of
 * the theme. {@code variant} says which modes it covers; {@code palette} is its main palette and
 * {@code alternatePalette} the other mode's, null when the preset has only one (AppTheme's preset
 * is DARK_ONLY and passes null).
 */
public final class ColorSource {
    public final ThemeVariant variant;
    public final ColorPalette palette;
    public final ColorPalette alternatePalette;

    public ColorSource(ThemeVariant variant, ColorPalette palette, ColorPalette alternatePalette) {
        this.variant = variant;
        this.palette = palette;
        this.alternatePalette = alternatePalette;
    }
}
