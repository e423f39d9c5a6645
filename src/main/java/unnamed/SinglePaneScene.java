/*
 * Navigation scene that shows exactly one entry, whose entry list is a singleton of that entry,
 * while the previous entries are kept as given. The content holder is built once in the
 * constructor from a factory bound to this scene, and the getters return the stored values.
 * Equality requires the exact same class and equal key, entry, previous entries and entry list.
 */
package unnamed;

import java.util.List;

public final class SinglePaneScene implements Scene {
    public final Object key;
    public final PaneEntry entry;
    public final List previousEntries;
    public final List entries;
    public final StateHolder stateHolder;

    public SinglePaneScene(Object key, PaneEntry entry, List list) {
        this.key = key;
        this.entry = entry;
        this.previousEntries = list;
        // Built once here, so getEntries returns the same one-element list on every call.
        this.entries = CollectionUtils.singletonList(entry);
        // The factory receives this scene before construction finishes, with entry and entries
        // already set.
        ScopeFactory scopeFactory = new ScopeFactory(this, 0);
        this.stateHolder = new StateHolder(scopeFactory, true, -322904035);
    }

    @Override
    public final List getPreviousEntries() {
        return this.previousEntries;
    }

    @Override
    public final StateHolder getContent() {
        return this.stateHolder;
    }

    @Override
    public final List getEntries() {
        return this.entries;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SinglePaneScene.class != obj.getClass()) {
            return false;
        }
        SinglePaneScene singlePaneScene = (SinglePaneScene) obj;
        return EqualityKt.equalsNullable(this.key, singlePaneScene.key) && EqualityKt.equalsNullable(this.entry, singlePaneScene.entry) && this.previousEntries.equals(singlePaneScene.previousEntries) && EqualityKt.equalsNullable(this.entries, singlePaneScene.entries);
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    /**
     * The additions reduce to 31 times the sum of the four hashes, so hashes 1, 2, 3 and 4 give
     * 310.
     */
    @Override
    public final int hashCode() {
        int keyHash = this.key.hashCode() * 31;
        int entryHash = this.entry.hashCode() * 31 + keyHash;
        int previousHash = this.previousEntries.hashCode() * 31 + entryHash;
        return this.entries.hashCode() * 31 + previousHash;
    }

    @Override
    public final String toString() {
        return "SinglePaneScene(key=" + this.key + ", entry=" + this.entry + ", previousEntries=" + this.previousEntries + ", entries=" + this.entries + ")";
    }
}
