package unnamed;

import java.util.List;
import kotlin.collections.ArraysKt;

/**
 * A notation of \enclose (the MathML menclose notations) or of \bbox and \circled: key is the
 * name written in the formula.
 */
public enum BorderKind {
    BOX("box"),
    ROUNDED_BOX("roundedbox"),
    CIRCLE("circle"),
    LEFT("left"),
    RIGHT("right"),
    TOP("top"),
    BOTTOM("bottom"),
    UP_DIAGONAL_STRIKE("updiagonalstrike"),
    DOWN_DIAGONAL_STRIKE("downdiagonalstrike"),
    VERTICAL_STRIKE("verticalstrike"),
    HORIZONTAL_STRIKE("horizontalstrike"),
    UP_DIAGONAL_ARROW("updiagonalarrow"),
    MADRUWB("madruwb"),
    ACTUARIAL("actuarial"),
    RADICAL("radical"),
    LONGDIV("longdiv"),
    PHASOR_ANGLE("phasorangle");

    /** All notations in declaration order, searched by key. */
    public static final List VALUES = ArraysKt.asList(values());

    /** The companion through which the lookup by key is reached. */
    public static final Companion instance = new Companion();

    public final String key;

    BorderKind(String key) {
        this.key = key;
    }

    /** Holder of the lookup by key; the lookup itself runs over VALUES at the call site. */
    public static final class Companion {
        Companion() {}
    }
}
