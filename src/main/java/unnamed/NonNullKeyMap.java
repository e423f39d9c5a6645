/*
 * Wraps another map so that an entry under the null key is left out of lookups and counts:
 * containsKey and get answer false and null for a null key, size subtracts one when the delegate
 * holds a null key, and isEmpty treats a delegate whose only key is null as empty. entrySet and
 * keySet wrap the delegate's views through cp3.t with a NonNullPredicate, and containsValue and
 * hashCode work over that entry set. Writes, removal, clear, values and toString go straight to
 * the delegate.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NonNullKeyMap implements Map {
	public final Map delegate;

	public NonNullKeyMap(Map delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void clear() {
		delegate.clear();
	}

	@Override
	public final boolean containsKey(Object key) {
		if (key == null) {
			return false;
		}
		return delegate.containsKey(key);
	}

	@Override
	public final boolean containsValue(Object value) {
		// Matching runs over this map's entry set, and a null value matches only an entry whose
		// value is null.
		final Set entries = this.entrySet();
		if (entries == null) {
			throw new NullPointerException();
		}
		final Iterator entriesIterator = entries.iterator();
		if (entriesIterator == null) {
			throw new NullPointerException();
		}
		if (value == null) {
			do {
				if (!entriesIterator.hasNext()) {
					return false;
				}
			} while (((Entry) entriesIterator.next()).getValue() != null);
		} else {
			do {
				if (!entriesIterator.hasNext()) {
					return false;
				}
			} while (!value.equals(((Entry) entriesIterator.next()).getValue()));
		}
		return true;
	}

	@Override
	public final Set entrySet() {
        return cp3.t(delegate.entrySet(),
				new NonNullPredicate(0));
	}

	@Override
	public final boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		return MapEquality.isEqual(object, this);
	}

	@Override
	public final Object get(Object key) {
		if (key == null) {
			return null;
		}
		// The result is cast to List, so a non-List value under a non-null key throws
		// ClassCastException.
		return (List) delegate.get(key);
	}

	@Override
	public final int hashCode() {
		Set entries = this.entrySet();
		if (entries == null) {
			throw new NullPointerException();
		} else {
			return cp3.G(entries);
		}
	}

	@Override
	public final boolean isEmpty() {
		Map delegate = this.delegate;
		if (delegate.isEmpty()) {
			return true;
		} else if (delegate.size() == 1 && delegate.containsKey((Object) null)) {
			;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final Set keySet() {
        return cp3.t(delegate.keySet(),
				new NonNullPredicate(1));
	}

	@Override
	public final Object put(Object key, Object value) {
		return delegate.put(key, value);
	}

	@Override
	public final void putAll(Map map) {
		delegate.putAll(map);
	}

	@Override
	public final Object remove(Object key) {
		return delegate.remove(key);
	}

	@Override
	public final int size() {
		Map delegate = this.delegate;
		// For a delegate with keys null and "a" this gives 2 - 1 = 1.
		return delegate.size() - (delegate.containsKey((Object) null) ? 1 : 0);
	}

	@Override
	public final String toString() {
		return delegate.toString();
	}

	@Override
	public final Collection values() {
		return delegate.values();
	}

}
