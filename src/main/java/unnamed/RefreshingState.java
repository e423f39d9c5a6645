/*
 * Load state carrying the list of items held before a refresh; equality, hashing and the text form
 * all come from that list alone.
 */
package unnamed;

import java.util.List;

public final class RefreshingState implements ListLoadState {
   public final List previousItems;

   public RefreshingState(List previousItems) {
      // getClass on a null list throws NullPointerException, so a state is never built without a
      // list.
      previousItems.getClass();
      this.previousItems = previousItems;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RefreshingState)) {
         return false;
      } else {
         RefreshingState state = (RefreshingState)other;
         return !EqualityKt.areEqual(this.previousItems, state.previousItems) ? false : true;
      }
   }

   @Override
   public final int hashCode() {
      return this.previousItems.hashCode();
   }

   @Override
   public final String toString() {
      return RecomposeHelper.wrap("Refreshing(previousItems=", ")", this.previousItems);
   }
}
