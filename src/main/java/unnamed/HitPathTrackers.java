/*
 * Holds two NodeLists created empty; clear resets only hitPointers, leaving previousHitPointers as
 * it is.
 */
package unnamed;

public final class HitPathTrackers {

    public final NodeList hitPointers;
    public final NodeList previousHitPointers;

    public HitPathTrackers() {
        this.hitPointers = new NodeList();
        this.previousHitPointers = new NodeList();
    }

    public final void clear() {
        this.hitPointers.apply(NodeFilters.RESET);
    }
}
