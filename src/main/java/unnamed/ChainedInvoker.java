/*
 * Callback that takes a Composer and a boxed change value and calls StringResolver.itemList with
 * the stored list, model and updated flags.
 */
package unnamed;

import java.util.List;

public final class ChainedInvoker implements Function2Callback {

    public final int kind;
    public final List items;
    public final ItemListModel model;
    public final int changedFlags;

    public ChainedInvoker(List items, ItemListModel model, int changedFlags, int kind) {
        this.kind = kind;
        this.items = items;
        this.model = model;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object apply(Object composer, Object changed) {
        Composer it = (Composer) composer;
        ((Integer) changed).getClass();
        switch (kind) {
            case 0:
                // Bit 1 is ORed into the stored flags before updating; both switch branches do the
                // same work.
                StringResolver.itemList(items, model, it, ComposeFlags.updateChangedFlags(changedFlags | 1));
                return Unit.INSTANCE;
            default:
                StringResolver.itemList(items, model, it, ComposeFlags.updateChangedFlags(changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
