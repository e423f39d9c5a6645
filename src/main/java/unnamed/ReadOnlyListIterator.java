/*
 * Two-way iterator over an AbstractList that reads elements by index and rejects add, set and
 * remove with UnsupportedOperationException. It records the list size once at construction and
 * bounds every step by that number, so later changes to the list's size are not seen.
 */
package unnamed;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator implements ListIterator, KMappedMarker {

    public final int size;

    public int index;

    public final AbstractList list;

    public ReadOnlyListIterator(AbstractList list, int index) {
        super();
        int iSize = list.size();
        // Rejects a start index outside 0 to size; an index equal to size is allowed and starts
        // the iterator at the end.
        AbstractList.Companion.checkPositionIndex$kotlin_stdlib(index, iSize);
        this.size = iSize;
        this.index = index;
        this.list = list;
    }

    public final Object elementAt(int i) {
        return this.list.get(i);
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int i = this.index;
            // next returns the element at index and then advances, while previous steps back
            // first, so next followed by previous yields the same element.
            this.index = i + 1;
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.index - 1;
            this.index = i;
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
