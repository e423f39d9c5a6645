/*
 * TreeSet ordered by a given comparator; elements that compare as equal count as duplicates.
 */
package unnamed;

import java.util.Comparator;
import java.util.TreeSet;

@SuppressWarnings("serial")
public final class ComparatorSortedSet extends TreeSet<Object> {

    public ComparatorSortedSet(Comparator<?> comparator) {
        super( (Comparator)comparator );
    }
}
