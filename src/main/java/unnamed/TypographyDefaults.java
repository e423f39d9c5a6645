/*
 * Builds one shared Typography once, at class load, from fifteen TextStyleHolder values passed in
 * a fixed order. Every style uses the default font family and the same trailing flag value. The
 * styles differ only in their two sp sizes, their FontWeights group and the spacing value in the
 * sixth position. The groups run DISPLAY, HEADLINE, TITLE, BODY, then one HEADLINE and two TITLE
 * styles, and the first size never rises within a group.
 */
package unnamed;

public abstract class TypographyDefaults {
    /**
     * Shared by every caller and set only in the static initializer below.
     */
    public static final Typography TYPOGRAPHY;

    static {
        FontWeights fontWeights = FontWeights.DISPLAY;
        long sp = ColorsKt.sp(44);
        long sp2 = ColorsKt.sp(52);
        long em = ColorsKt.em(-0.5d);
        FontFamilyValue fontFamily = FontFamilyHolder.DEFAULT;
        // In every style the ninth argument is 4 to 8 sp larger than the second; here it is 52
        // against 44.
        TextStyleHolder textStyleHolder = new TextStyleHolder(0L, sp, fontWeights, null, fontFamily, em, 0, 0, sp2, 16645977);

        TextStyleHolder textStyleHolder2 = new TextStyleHolder(0L, ColorsKt.sp(36), fontWeights, null, fontFamily, ColorsKt.em(-0.25d), 0, 0, ColorsKt.sp(44), 16645977);

        FontWeights fontWeights2 = FontWeights.HEADLINE;
        // The first three headline styles pass sp(0) in the sixth position, where the other styles
        // use an em value.
        TextStyleHolder textStyleHolder3 = new TextStyleHolder(0L, ColorsKt.sp(30), fontWeights2, null, fontFamily, ColorsKt.sp(0), 0, 0, ColorsKt.sp(38), 16645977);

        TextStyleHolder StyleDefinition4 = new TextStyleHolder(0L, ColorsKt.sp(28), fontWeights2, null, fontFamily, ColorsKt.sp(0), 0, 0, ColorsKt.sp(34), 16645977);

        TextStyleHolder TextStyleHolder = new TextStyleHolder(0L, ColorsKt.sp(24), fontWeights2, null, fontFamily, ColorsKt.sp(0), 0, 0, ColorsKt.sp(30), 16645977);

        TextStyleHolder TextStyleHolder2 = new TextStyleHolder(0L, ColorsKt.sp(20), fontWeights2, null, fontFamily, ColorsKt.em(0.1d), 0, 0, ColorsKt.sp(26), 16645977);

        // Built from the same arguments as the style just above: 20 and 26 sp with em 0.1.
        TextStyleHolder TextStyleHolder3 = new TextStyleHolder(0L, ColorsKt.sp(20), fontWeights2, null, fontFamily, ColorsKt.em(0.1d), 0, 0, ColorsKt.sp(26), 16645977);

        FontWeights fontWeights3 = FontWeights.TITLE;
        TextStyleHolder TextStyleHolder4 = new TextStyleHolder(0L, ColorsKt.sp(16), fontWeights3, null, fontFamily, ColorsKt.em(0.15d), 0, 0, ColorsKt.sp(22), 16645977);

        TextStyleHolder TextStyleHolder5 = new TextStyleHolder(0L, ColorsKt.sp(14), fontWeights3, null, fontFamily, ColorsKt.em(0.1d), 0, 0, ColorsKt.sp(20), 16645977);

        FontWeights fontWeights4 = FontWeights.BODY;
        TextStyleHolder TextStyleHolder6 = new TextStyleHolder(0L, ColorsKt.sp(16), fontWeights4, null, fontFamily, ColorsKt.em(0.25d), 0, 0, ColorsKt.sp(24), 16645977);

        TextStyleHolder TextStyleHolder7 = new TextStyleHolder(0L, ColorsKt.sp(14), fontWeights4, null, fontFamily, ColorsKt.em(0.2d), 0, 0, ColorsKt.sp(20), 16645977);

        TextStyleHolder TextStyleHolder8 = new TextStyleHolder(0L, ColorsKt.sp(12), fontWeights4, null, fontFamily, ColorsKt.em(0.4d), 0, 0, ColorsKt.sp(16), 16645977);

        // Switches back to the HEADLINE weights at 14 sp, between the body styles and the last
        // title styles.
        TextStyleHolder TextStyleHolder9 = new TextStyleHolder(0L, ColorsKt.sp(14), fontWeights2, null, fontFamily, ColorsKt.em(0.1d), 0, 0, ColorsKt.sp(20), 16645977);

        long sp3 = ColorsKt.sp(12);
        long sp4 = ColorsKt.sp(16);
        long em2 = ColorsKt.em(0.5d);
        // fontWeights5 and fontWeights6 read the same FontWeights.TITLE constant as fontWeights3.
        FontWeights fontWeights5 = FontWeights.TITLE;
        TextStyleHolder TextStyleHolder10 = new TextStyleHolder(0L, sp3, fontWeights5, null, fontFamily, em2, 0, 0, sp4, 16645977);

        long sp5 = ColorsKt.sp(11);
        long sp6 = ColorsKt.sp(16);
        long em3 = ColorsKt.em(0.5d);
        FontWeights fontWeights6 = FontWeights.TITLE;

        // The argument order fixes which style fills each Typography slot; the fifteenth style is
        // built inline from the 11 sp values above.
        TYPOGRAPHY = new Typography(textStyleHolder, textStyleHolder2, textStyleHolder3, StyleDefinition4, TextStyleHolder, TextStyleHolder2, TextStyleHolder3, TextStyleHolder4, TextStyleHolder5, TextStyleHolder6, TextStyleHolder7, TextStyleHolder8, TextStyleHolder9, TextStyleHolder10, new TextStyleHolder(0L, sp5, fontWeights6, null, fontFamily, em3, 0, 0, sp6, 16645977));
    }
}
