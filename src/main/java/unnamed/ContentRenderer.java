package unnamed;

/**
 * The kind field picks one of six text renderings. Kinds 0, 1 and 4 render the same way, and any
 * other value goes to the default branch.
 */
public final class ContentRenderer implements ma2 {
    public final int kind;
    public final String label;

    public ContentRenderer(String label, int kind) {
        this.kind = kind;
        this.label = label;
    }

    @Override
    public final Object n(Object obj, Object obj2) {
        hb2 composer;
        // Every branch returns this same unit value, so callers get nothing that depends on the
        // kind.
        nj6 unit = nj6.a;
        boolean z = false;
        switch (this.kind) {
            case 0:
                composer = (hb2) obj;
                int intValue = ((Number) obj2).intValue();
                // The second argument is true unless the low two bits of the int are exactly 2.
                // For example, 6 (binary 110) gives false and 7 gives true. When V returns false,
                // Y is called and nothing is rendered.
                if (composer.V(intValue & 1, (intValue & 3) != 2 ? true : z)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.Y();
                }
                break;
            case 1:
                composer = (hb2) obj;
                final int intValue2 = ((Number) obj2).intValue();
                if (composer.V(intValue2 & 1, (intValue2 & 3) != 2 ? true : z)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.Y();
                }
                break;
            case 2:
                composer = (hb2) obj;
                int intValue3 = ((Number) obj2).intValue();
                if (composer.V(intValue3 & 1, (intValue3 & 3) != 2 ? true : z)) {
                    x72 fontWeight = x72.t;
                    // Only this kind passes a long from the composer and fontWeight, and its two
                    // int flags (1572864, 262074) differ from the shared 0 and 262142. Change
                    // these together.
                    final long j = ((ht0) composer.j(jt0.a)).a;
                    i76.b(this.label, null, j, 0L, null, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 1572864, 0, 262074);
                } else {
                    composer.Y();
                }
                break;
            case 3:
                composer = (hb2) obj;
                int intValue4 = ((Number) obj2).intValue();
                if (composer.V(intValue4 & 1, (intValue4 & 3) != 2 ? true : z)) {
                    // Only kind 3 runs the label through LabelFormatter.format before rendering.
                    i76.b(LabelFormatter.format(this.label), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.Y();
                }
                break;
            case 4:
                composer = (hb2) obj;
                int intValue5 = ((Number) obj2).intValue();
                if (composer.V(intValue5 & 1, (intValue5 & 3) != 2 ? true : z)) {
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                } else {
                    composer.Y();
                }
                break;
            default:
                composer = (hb2) obj;
                int intValue6 = ((Number) obj2).intValue();
                if (composer.V(intValue6 & 1, (intValue6 & 3) != 2 ? true : z)) {
                    final f86 textStyle = ((ai6) composer.j(ci6.a)).o;
                    // The default kind passes 1 as the thirteenth argument and textStyle taken
                    // from the composer, with its own flag values 24576 and 114686.
                    i76.b(this.label, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 1, 0, null, textStyle, composer, 0, 24576, 114686);
                    return unit;
                }
                composer.Y();
                break;
        }
        return unit;
    }
}
