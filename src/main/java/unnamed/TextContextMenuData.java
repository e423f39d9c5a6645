package unnamed;

import java.util.List;

public final class TextContextMenuData {
    /**
     * Shared instance with no components, so callers can skip allocating an empty list.
     */
    public static final TextContextMenuData EMPTY = new TextContextMenuData(EmptyLists.INSTANCE);
    public final List components;

    public TextContextMenuData(List components) {
        this.components = components;
    }

    @Override
    public final String toString() {
        // Each component is printed on its own tab-indented line under the class name.
        return BidiIsolationKt.concat("TextContextMenuData(components=", JoinUtil.joinToString(this.components, "\n\t", null, 56), ")");
    }
}
