/*
 * Walks a MutableParams map slot by slot and yields an entry, a key or a value, depending on mode.
 * The constructor records the map's modCount so that checkModification can compare against it on
 * every next call. It then calls advance once before the first element is read. Each next call
 * checks for modification and bounds-checks index against map.length. It then stores the slot in
 * lastIndex, reads the element and calls advance again.
 */
package unnamed;

import java.util.Iterator;

public final class ElementIterator extends MapIteratorBase implements Iterator, MutableIteratorMarker {
    public final int mode;

    public ElementIterator(MutableParams map, int mode) {
        super(0);
        this.mode = mode;
        map.getClass();
        this.map = map;
        // lastIndex stays -1 until next first returns an element.
        lastIndex = -1;
        // Snapshot taken at construction; checkModification in each branch of next compares
        // against it.
        expectedModCount = map.modCount;
        advance();
    }

    // Mode 0 yields entries, mode 1 keys and any other mode values.
    @Override
    public final Object next() {
        int mode = this.mode;
        Object result = null;
        switch (mode) {
            case 0:
                {
                    checkModification();
                    int index = this.index;
                    MutableParams map = (MutableParams) this.map;
                    // Once index reaches map.length, Errors.noSuchElement is called instead of
                    // reading a slot.
                    if (index < map.length) {
                        this.index = index + 1;
                        this.lastIndex = index;
                        // The entry is built from the map and the slot index, not from a key and
                        // value pair read here.
                        result = new MapEntryRef(map, index);
                        advance();
                    } else {
                        Errors.noSuchElement();
                    }
                    return result;
                }
            case 1:
                {
                    checkModification();
                    int index = this.index;
                    MutableParams map = (MutableParams) this.map;
                    if (index < map.length) {
                        this.index = index + 1;
                        this.lastIndex = index;
                        result = map.keys[index];
                        advance();
                    } else {
                        Errors.noSuchElement();
                    }
                    return result;
                }
            default:
                {
                    checkModification();
                    int index = this.index;
                    MutableParams map = (MutableParams) this.map;
                    if (index < map.length) {
                        this.index = index + 1;
                        this.lastIndex = index;
                        Object[] values = map.values;
                        // Only throws early when the values array is null; lastIndex equals the
                        // index just consumed.
                        values.getClass();
                        result = values[this.lastIndex];
                        advance();
                    } else {
                        Errors.noSuchElement();
                    }
                    return result;
                }
        }
    }
}
