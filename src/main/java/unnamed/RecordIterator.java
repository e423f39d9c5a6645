/*
 * Read-only iterator that keeps an owner, an index, a coder and a count copied from owner.t when
 * it is built. Calling remove always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;

public final class RecordIterator implements Iterator, yv2 {

   /**
    * Starts at 0, the default for an int field.
    */
   public int position;

   public final fq3 coder;

   public final jo5 owner;
   public final int index;
   public final int expectedCount;

   public RecordIterator(jo5 owner, int index, jb2 source, fq3 coder) {
      this.owner = owner;
      this.index = index;
      this.coder = coder;
      // Copied once, so later changes to owner.t do not alter it.
      this.expectedCount = owner.t;
   }

   @Override
   public boolean hasNext() {
      throw null;
   }

   @Override
   public Object next() {
      throw null;
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
