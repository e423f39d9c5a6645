/*
 * Holds one shared zero-length int array, created in the static initializer.
 */
package unnamed;

import androidx.collection.MutableIntSet;

public abstract class IntArrays {

    public static final int[] empty;

    static {
        new MutableIntSet(0);
        empty = new int[0];
    }
}
