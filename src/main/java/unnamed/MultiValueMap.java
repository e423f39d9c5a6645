/*
 * Stores several values per key in a `MutableScatterMap`. A key with one value maps to that value
 * directly; a key with more maps to a `MutableObjectList`. `putValue` promotes a single value to a
 * list on the second insert. Both removal helpers delete the key once its list empties and
 * collapse a one-element list back to its element. `flattenValues` walks the map's control bytes
 * and collects every value, unpacking lists. The static helpers take any map, while the instance
 * only wraps one for equality, hashing and printing.
 */
package unnamed;

import androidx.collection.MutableObjectList;
import androidx.collection.MutableScatterMap;
import androidx.collection.ObjectListKt;
import androidx.collection.internal.RuntimeHelpersKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class MultiValueMap {

    public final MutableScatterMap map;

    public MultiValueMap(MutableScatterMap map) {
        this.map = map;
    }

    public static final void putValue(MutableScatterMap map, Object key, Object value) {
        boolean absent;
        Object existing;
        // `findInsertIndex` gives the slot already holding the key, or a negative value when the
        // key is absent.
        int index = map.findInsertIndex(key);
        if (index < 0) {
            absent = true;
            existing = null;
        } else {
            absent = false;
            existing = map.values[index];
        }
        // Three cases follow. An existing list gets the value appended in place. A lone existing
        // value becomes the list [existing, value]. No existing value stores `value` as is.
        // Putting a, then b, then c yields a, then [a, b], then [a, b, c].
        if (existing instanceof MutableObjectList) {
            MutableObjectList valueList = (MutableObjectList) existing;
            valueList.add(value);
            value = valueList;
        } else if (existing != null) {
            Object[] emptyArray = new Object[0];
            MutableObjectList valueList = new MutableObjectList(2);
            valueList.add(existing);
            valueList.add(value);
            value = valueList;
        }
        if (absent) {
            // a negative index encodes the free slot as its bitwise complement
            int slot = ~index;
            map.keys[slot] = key;
            map.values[slot] = value;
        } else {
            map.values[index] = value;
        }
    }

    /**
     * Pops the most recently added value for `key`. A missing key returns null. A lone value is
     * removed with its key and returned.
     */
    public static final Object removeLastValue(MutableScatterMap map, Object key) {
        Object stored = map.get(key);
        if (stored == null) {
            return null;
        }
        if (!(stored instanceof MutableObjectList)) {
            map.remove(key);
            return stored;
        }
        MutableObjectList valueList = (MutableObjectList) stored;
        // An empty list stored as a value throws `NoSuchElementException`.
        if (valueList.isEmpty()) {
            RuntimeHelpersKt.throwNoSuchElementException("List is empty.");
            return null;
        }
        int lastIndex = valueList._size - 1;
        Object value = valueList.get(lastIndex);
        valueList.removeAt(lastIndex);
        // `getClass()` fails with `NullPointerException` if a null element was stored.
        value.getClass();
        if (valueList.isEmpty()) {
            map.remove(key);
        }
        // Collapses a list left with one element, so [a, b] returns b and the key then maps to a
        // alone.
        if (valueList._size == 1) {
            map.put(key, valueList.first());
        }
        return value;
    }

    /**
     * Removes every value for `key` that `composeValue` reports true for. A lone value is removed
     * with its key when it matches.
     */
    public static final void removeMatchingValues(MutableScatterMap map, Object key, Function1 composeValue) {
        Object stored = map.get(key);
        if (stored == null) {
            return;
        }
        if (!(stored instanceof MutableObjectList)) {
            if (((Boolean) composeValue.invoke(stored)).booleanValue()) {
                map.remove(key);
                return;
            }
            return;
        }
        MutableObjectList valueList = (MutableObjectList) stored;
        int size = valueList._size;
        int removed = 0;
        Object[] elements = valueList.content;
        IntRange range = RangesKt.until(0, size);
        int current = range.getFirst();
        int last = range.getLast();
        // This compacts the list in place. Each element is first copied back by the count removed
        // so far, then tested; a match bumps the count, so the next survivor overwrites it.
        // Removing b from [a, b, c] gives a at 0, b then c at 1, and `removed` = 1.
        if (current <= last) {
            while (true) {
                elements[current - removed] = elements[current];
                if (((Boolean) composeValue.invoke(elements[current])).booleanValue()) {
                    removed++;
                }
                if (current == last) {
                    break;
                } else {
                    current++;
                }
            }
        }
        // Nulls the vacated tail, [size - removed, size), so removed elements are no longer
        // referenced.
        ArraysKt.fill(elements, null, size - removed, size);
        valueList._size -= removed;
        if (valueList.isEmpty()) {
            map.remove(key);
        }
        // As in `removeLastValue`, a single survivor replaces its list in the map.
        if (valueList._size != 1) {
            return;
        }
        map.put(key, valueList.first());
    }

    /**
     * An empty map yields the shared empty list rather than a new one.
     */
    public static final MutableObjectList flattenValues(MutableScatterMap map) {
        if (map.isEmpty()) {
            MutableObjectList valueList = (MutableObjectList) ObjectListKt.emptyObjectList();
            valueList.getClass();
            return valueList;
        }
        MutableObjectList result = new MutableObjectList();
        Object[] values = map.values;
        long[] metadata = map.metadata;
        // Metadata is read one 64-bit word per group of 8 slot control bytes; `lastGroup` is the
        // index of the last group scanned.
        int lastGroup = metadata.length - 2;
        int group = 0;
        if (lastGroup < 0) {
            return result;
        }
        while (true) {
            long word = metadata[group];
            // skip groups in which every slot is empty or deleted
            if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                // Earlier groups scan all 8 slots. When `group == lastGroup`, `~0 >>> 31` is 1, so
                // only 7 slots are scanned and the loop then stops.
                int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                for (int slot = 0; slot < slotCount; slot++) {
                    // A control byte below 128 marks an occupied slot.
                    if ((255 & word) < 128) {
                        // Slot index is group * 8 + position, e.g. group 2, position 3 gives 19.
                        int valueIndex = (group << 3) + slot;
                        Object value = values[valueIndex];
                        if (value instanceof MutableObjectList) {
                            result.addAll((MutableObjectList) values[valueIndex]);
                        } else {
                            Object single = values[valueIndex];
                            single.getClass();
                            result.add(single);
                        }
                    }
                    // Shifts the next slot's control byte into the low 8 bits.
                    word >>= 8;
                }
                if (slotCount != 8) {
                    break;
                }
            }
            if (group == lastGroup) {
                break;
            }
            group++;
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof MultiValueMap) && this.map.equals(((MultiValueMap) obj).map);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public final String toString() {
        return "MultiValueMap(map=" + this.map + ")";
    }
}
