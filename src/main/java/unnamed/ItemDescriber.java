package unnamed;

import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * The transform a node's describe hands to joinToString: each item is turned into the words that
 * describeChild gives for it. kind tells what the items are: 1 a table row (a list of nodes, joined
 * by spaces), 2 a cases row (a pair of value and condition, joined by " if "); any other kind (13
 * for DirectedText, 0 for the other nodes) a single MathNode.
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
        switch (this.kind) {
            case 1:
                return CollectionsKt.joinToString((List) item, " ", "", "", -1, "...", new ItemDescriber(this.describeChild, 0));
            case 2:
                Pair pair = (Pair) item;
                return this.describeChild.invoke(pair.getFirst()) + " if " + this.describeChild.invoke(pair.getSecond());
            default:
                return (CharSequence) this.describeChild.invoke((MathNode) item);
        }
    }
}
