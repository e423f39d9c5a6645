package unnamed;

public final class DeleteAllCommand implements EditCommand {
    @Override
    public final void apply(TextWriter textWriter) {
        // Empty text over 0 to the length clears the whole buffer.
        textWriter.appendText("", 0, ((TextBuffer) textWriter.buffer).getLength());
    }

    @Override
    public final boolean equals(Object obj) {
        // Stateless, so all instances are equal.
        return obj instanceof DeleteAllCommand;
    }

    @Override
    public final int hashCode() {
        return ClassRef.of(DeleteAllCommand.class).hashCode();
    }

    @Override
    public final String toString() {
        return "DeleteAllCommand()";
    }
}
