/*
 * Equality key wrapping a single Font: two keys match when their fonts are equal, and toString
 * always reports loaderKey=null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.text.font.Font;

/**
 * Cache key for a font; no loader key is carried.
 */
public final class FontKey {

    public final Font font;

    public FontKey(Font font) {
        super();
        this.font = font;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof FontKey
                    && Intrinsics.areEqual(font, ((FontKey) other).font))) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Calls font.hashCode() directly, so hashing needs a non-null font, although equals
        // accepts null fonts.
        return font.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Key(font=" + font + ", loaderKey=null)";
    }

}
