/*
 * Accumulates ints in a growable array where only the first size slots count; build copies just
 * those slots into a new IntArrayValue.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuilder extends ArrayBuilder {
   public int[] values;
   public int size;

   @Override
   public final int length() {
      return this.size;
   }

   @Override
   public final Object build() {
      int[] copy = Arrays.copyOf(this.values, this.size);
      return new IntArrayValue(copy);
   }

   @Override
   public final void ensureCapacity(int capacity) {
      int[] values = this.values;
      if (values.length < capacity) {
         int newSize = values.length * 2;
         // Grows to twice the old length or to capacity, whichever is larger: length 4 with
         // capacity 5 gives 8, and capacity 20 gives 20.
         this.values = Arrays.copyOf(values, capacity < newSize ? newSize : capacity);
      }
   }
}
