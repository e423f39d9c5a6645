/*
 * A LinkedHashMap from TypedKey to TypedValue that keeps at most 512 entries: when an insertion
 * takes the size to 513, removeEldestEntry drops the eldest entry. With the constructor's third
 * argument true the map is in access order, so reads refresh an entry and the least recently used
 * goes first; with false the oldest insertion goes first.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TypedLruCache extends LinkedHashMap<TypedKey, TypedValue> {
    @Override
    public final boolean containsKey(Object obj) {
        // These type checks answer an argument of another type directly, with false, null or the
        // given default, before the superclass is consulted.
        if (!(obj instanceof TypedKey)) {
            return false;
        }
        return super.containsKey((TypedKey) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof TypedValue)) {
            return false;
        }
        return super.containsValue((TypedValue) obj);
    }

    @Override
    public final TypedValue get(Object obj) {
        if (!(obj instanceof TypedKey)) {
            return null;
        }
        return (TypedValue) super.get((TypedKey) obj);
    }

    @Override
    public final TypedValue getOrDefault(Object obj, TypedValue typedValue) {
        if (!(obj instanceof TypedKey)) {
            return typedValue;
        }
        return (TypedValue) super.getOrDefault((TypedKey) obj, (TypedValue) typedValue);
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof TypedKey)) {
            return false;
        }
        if (!(obj2 instanceof TypedValue)) {
            return false;
        }
        return super.remove((TypedKey) obj, (TypedValue) obj2);
    }

    @Override
    public final TypedValue remove(Object obj) {
        if (!(obj instanceof TypedKey)) {
            return null;
        }
        return (TypedValue) super.remove((TypedKey) obj);
    }

    public TypedLruCache(int i, float f, boolean z) {
        super(i, f, z);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry<TypedKey, TypedValue> eldest) {
        return size() > 512;
    }
}
