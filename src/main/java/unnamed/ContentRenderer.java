/*
 * A two-argument composable callback that receives a Composer and an int of change flags. Its
 * kind, fixed at construction, selects how label is passed to i76.b. Each branch first asks
 * composer.shouldExecute whether to run and calls composer.skipToGroupEnd when it may not. Kinds
 * 0, 1 and 4 make identical calls, kind 2 adds values read through the composer, and kind 3
 * formats the label first. Any other kind passes the theme's small label text style, and every
 * call returns Unit.
 */
package unnamed;

import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentRenderer implements Function2 {
    /**
     * Selects the branch in invoke; every value outside 0 to 4 takes the default branch.
     */
    public final int kind;
    public final String label;

    public ContentRenderer(String label, int kind) {
        this.kind = kind;
        this.label = label;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer;
        Unit unit = Unit.INSTANCE;
        boolean z = false;
        switch (this.kind) {
            case 0:
                composer = (Composer) obj;
                int intValue = ((Number) obj2).intValue();
                // The second argument is true unless the low two bits of the int are exactly 2.
                // For example, 6 (binary 110) gives false and 7 gives true. When shouldExecute returns false,
                // skipToGroupEnd is called and nothing is rendered.
                if (composer.shouldExecute((intValue & 3) != 2 ? true : z, intValue & 1)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 1:
                composer = (Composer) obj;
                final int intValue2 = ((Number) obj2).intValue();
                if (composer.shouldExecute((intValue2 & 3) != 2 ? true : z, intValue2 & 1)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 2:
                composer = (Composer) obj;
                int intValue3 = ((Number) obj2).intValue();
                if (composer.shouldExecute((intValue3 & 3) != 2 ? true : z, intValue3 & 1)) {
                    // Reads field a of what composer.j returns for jt0.a and passes it, together
                    // with x72.t, using different flag arguments from the plain branches.
                    x72 fontWeight = x72.t;
                    final long j = ((ht0) composer.j(jt0.a)).a;
                    i76.b(this.label, null, j, 0L, null, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 1572864, 0, 262074);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 3:
                composer = (Composer) obj;
                int intValue4 = ((Number) obj2).intValue();
                if (composer.shouldExecute((intValue4 & 3) != 2 ? true : z, intValue4 & 1)) {
                    // Only this branch runs the label through LabelFormatter.format before passing
                    // it on.
                    i76.b(LabelFormatter.format(this.label), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 4:
                composer = (Composer) obj;
                int intValue5 = ((Number) obj2).intValue();
                if (composer.shouldExecute((intValue5 & 3) != 2 ? true : z, intValue5 & 1)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            default:
                composer = (Composer) obj;
                int intValue6 = ((Number) obj2).intValue();
                if (composer.shouldExecute((intValue6 & 3) != 2 ? true : z, intValue6 & 1)) {
                    // Reads the current Material 3 Typography from the composition and takes its
                    // labelSmall style, which is passed alongside the label.
                    final TextStyle textStyle = ((Typography) composer.consume(TypographyKt.getLocalTypography())).getLabelSmall();
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 1, 0, null, textStyle, composer, 0, 24576, 114686);
                    // Returns early; the result is the same Unit as the shared return below.
                    return unit;
                }
                composer.skipToGroupEnd();
                break;
        }
        return unit;
    }
}
