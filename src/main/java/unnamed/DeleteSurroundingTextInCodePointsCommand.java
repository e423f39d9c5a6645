/*
 * Deletes a given number of code points on each side of the selection in an editing buffer,
 * counting a surrogate pair as one, and rejects negative counts at construction. applyTo measures
 * both spans in chars, clamped to the buffer ends. It then deletes the span after the selection
 * before the span ahead of it.
 */
package unnamed;

import androidx.compose.ui.text.input.EditCommand;
import androidx.compose.ui.text.input.EditingBuffer;
import androidx.compose.ui.text.internal.InlineClassHelperKt;

public final class DeleteSurroundingTextInCodePointsCommand implements EditCommand {
    public final int lengthBeforeCursor;
    public final int lengthAfterCursor;

    public DeleteSurroundingTextInCodePointsCommand(int lengthBeforeCursor, int lengthAfterCursor) {
        this.lengthBeforeCursor = lengthBeforeCursor;
        this.lengthAfterCursor = lengthAfterCursor;
        if (!(lengthBeforeCursor >= 0 && lengthAfterCursor >= 0)) {
            InlineClassHelperKt.throwIllegalArgumentException("Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, were " + lengthBeforeCursor + " and " + lengthAfterCursor + " respectively.");
        }
    }

    @Override
    public final void applyTo(EditingBuffer eb) {
        // Count chars before the cursor, treating a surrogate pair as one code point.
        int before = 0;
        // Each step adds 1 char, or 2 when the two chars just before the counted span form a
        // high/low surrogate pair. Example: for "a😀|" with selectionStart 3 and one code point,
        // the chars at 1 and 2 form a pair, so before becomes 2 and the emoji's two chars are
        // deleted.
        for (int step = 0; step < this.lengthBeforeCursor; step++) {
            int curI = before + 1;
            int selectionStart = eb.getSelectionStart$ui_text();
            // When the span would reach the buffer start, before is clamped to selectionStart.
            // Asking for more code points than exist removes only what is there.
            if (selectionStart <= curI) {
                before = selectionStart;
                break;
            }
            char c = eb.get$ui_text(selectionStart - curI - 1);
            char c2 = eb.get$ui_text(eb.getSelectionStart$ui_text() - curI);
            if (Character.isHighSurrogate(c) && Character.isLowSurrogate(c2)) {
                before += 2;
            } else {
                before = curI;
            }
        }
        // Same for the chars after the cursor.
        int after = 0;
        for (int step = 0; step < this.lengthAfterCursor; step++) {
            int curI2 = after + 1;
            int selectionEnd = eb.getSelectionEnd$ui_text();
            int textLength = eb.getLength$ui_text();
            // At the end of the text, after becomes the count of chars left past selectionEnd;
            // this branch is also taken when exactly one char remains.
            if (selectionEnd + curI2 >= textLength) {
                after = textLength - eb.getSelectionEnd$ui_text();
                break;
            }
            char c3 = eb.get$ui_text(eb.getSelectionEnd$ui_text() + curI2 - 1);
            char c4 = eb.get$ui_text(eb.getSelectionEnd$ui_text() + curI2);
            if (Character.isHighSurrogate(c3) && Character.isLowSurrogate(c4)) {
                after += 2;
            } else {
                after = curI2;
            }
        }
        // The after span goes first: removing text past the selection leaves selectionStart
        // unchanged, so the before span is still cut at the right place.
        int end = eb.getSelectionEnd$ui_text();
        eb.delete$ui_text(end, after + end);
        int start = eb.getSelectionStart$ui_text();
        eb.delete$ui_text(start - before, start);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeleteSurroundingTextInCodePointsCommand)) {
            return false;
        }
        DeleteSurroundingTextInCodePointsCommand command = (DeleteSurroundingTextInCodePointsCommand) other;
        if (this.lengthBeforeCursor != command.lengthBeforeCursor) {
            return false;
        }
        return this.lengthAfterCursor == command.lengthAfterCursor;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * lengthBeforeCursor + lengthAfterCursor; for example, (2, 3) gives 65.
        int hashCode = this.lengthBeforeCursor;
        return Integer.hashCode(this.lengthAfterCursor) + (hashCode * 31);
    }

    @Override
    public final String toString() {
        return "DeleteSurroundingTextInCodePointsCommand(lengthBeforeCursor=" + this.lengthBeforeCursor + ", lengthAfterCursor=" + this.lengthAfterCursor + ")";
    }
}
