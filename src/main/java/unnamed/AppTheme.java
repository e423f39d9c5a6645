package unnamed;

public abstract class AppTheme {

    public static final ThemeSpec THEME;

    static {
        long black = LayoutPolicy.color(4278190080L);
        long gray0d = LayoutPolicy.color(4279045389L);
        long gray1a = LayoutPolicy.color(4279900698L);
        long gray26 = LayoutPolicy.color(4280690214L);
        long gray80 = LayoutPolicy.color(4286611584L);
        long gray40 = LayoutPolicy.color(4282400832L);
        long grayB3 = LayoutPolicy.color(4289967027L);
        long white = LayoutPolicy.color(4294967295L);
        long grayCc = LayoutPolicy.color(4291611852L);
        long gray99 = LayoutPolicy.color(4288256409L);
        long gray80Alt = LayoutPolicy.color(4286611584L);
        long gray12 = LayoutPolicy.color(4279374354L);
        // Arguments are positional and all longs, so swapping two still compiles but gives a role
        // the wrong color. gray80 and gray80Alt hold the same value.
        ThemeColorSet colorSet = new ThemeColorSet(white, black, gray26, white, grayCc, black, gray1a, grayCc, gray99,
                black, gray1a, gray99, black, white, black, white, gray1a, grayB3, black, gray26, white, white, black,
                black, grayCc, grayCc, black, black, gray99, gray99, black, black, black, black, gray0d, gray1a,
                gray26, white, black, gray12, gray80, gray40, ArgbColor.defaultValue,
                new ThemeColors(gray99, gray1a, black, grayCc, gray1a, black, white, gray1a, black, white, gray80Alt,
                        gray1a, black, 8192));
        // Only a dark variant is built; the third argument is null.
        THEME = new ThemeSpec(ThemeVariant.DARK_ONLY, colorSet, null);
    }
}
