/*
 * Shared instance that appends a weight spec with the given fill flag to a modifier.
 */
package unnamed;

public final class WeightModifier implements WeightScope {
   public static final WeightModifier instance = new WeightModifier();

   @Override
   public final SizedModifier weight(SizedModifier modifier, float weight, boolean fill) {
      // The negated test sends NaN as well as zero and negatives to the failure call; infinity is
      // clamped just below.
      if (!(weight > 0.0)) {
         Checks.illegalArgument("invalid weight; must be greater than zero");
      }

      if (weight > Float.MAX_VALUE) {
         weight = Float.MAX_VALUE;
      }

      return modifier.then(new WeightModifierSpec(weight, fill));
   }
}
