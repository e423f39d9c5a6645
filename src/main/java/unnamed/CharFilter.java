/*
 * Declares a value getter and a yes-or-no test over source characters from start to end.
 */
package unnamed;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

public interface CharFilter {

    Object getValue();

    boolean accept(CharSequence source, int start, int end, TypefaceEmojiRasterizer dest);

}
