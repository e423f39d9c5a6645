/*
 * Edit command that empties the editing buffer by replacing the whole range, from 0 to its length,
 * with an empty string.
 */
package unnamed;

import androidx.compose.ui.text.input.EditCommand;
import androidx.compose.ui.text.input.EditingBuffer;
import kotlin.jvm.internal.Reflection;

public final class DeleteAllCommand implements EditCommand {
    @Override
    public final void applyTo(EditingBuffer textWriter) {
        textWriter.replace$ui_text(0, textWriter.getLength$ui_text(), "");
    }

    /**
     * Every instance equals every other, so the hash comes from the class alone and is the same
     * for all instances.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof DeleteAllCommand;
    }

    @Override
    public final int hashCode() {
        return Reflection.getOrCreateKotlinClass(DeleteAllCommand.class).hashCode();
    }

    @Override
    public final String toString() {
        return "DeleteAllCommand()";
    }
}
