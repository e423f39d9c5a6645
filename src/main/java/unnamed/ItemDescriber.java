package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The transform a node's describe hands to joinToString: each item (a MathNode) is turned into the
 * words that describeChild gives for it. kind tells which describe made it (13 for DirectedText);
 * all kinds describe the item the same way.
 */
public final class ItemDescriber implements Function1 {
    public final Function1 describeChild;
    public final int kind;

    public ItemDescriber(Function1 describeChild, int kind) {
        this.describeChild = describeChild;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        return (CharSequence) this.describeChild.invoke((MathNode) item);
    }
}
