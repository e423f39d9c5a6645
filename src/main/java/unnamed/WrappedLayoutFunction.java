/*
 * Adapts xm3.s to a two-argument call: it casts receiver to xg4, unboxes the Float value, passes
 * the stored pi2 array and boxes the float result.
 */
package unnamed;

/**
 * Two-argument function forwarding to xm3.s; the mode selects the boolean flag passed along.
 */
public final class WrappedLayoutFunction implements ma2 {
   public final int mode;
   public final pi2[] modifiers;

   public WrappedLayoutFunction(pi2[] modifiers, int mode) {
      this.mode = mode;
      this.modifiers = modifiers;
   }

   @Override
   public final Object n(Object receiver, Object value) {
      // Mode 0 passes false; every other mode passes true.
      switch (this.mode) {
         case 0:
            return Float.valueOf(xm3.s((xg4) receiver, false, this.modifiers, ((Float) value).floatValue()));
         default:
            return Float.valueOf(xm3.s((xg4) receiver, true, this.modifiers, ((Float) value).floatValue()));
      }
   }
}
