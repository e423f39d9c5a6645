/*
 * Holds two JSON strings, usage and models, as an immutable value that kotlinx.serialization reads
 * and writes through CachedWindowSerializer. The seenMask constructor lets a decoder build an
 * instance and fill any field it did not read with an empty string. equals, hashCode and toString
 * all cover both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;

@Serializable(with = CachedWindowSerializer.class)
public final class CachedWindow {
   public static final CachedWindowCompanion Companion = new CachedWindowCompanion();
   public final String usageJson;
   public final String modelsJson;

   public CachedWindow(String usageJson, String modelsJson) {
      this.usageJson = usageJson;
      this.modelsJson = modelsJson;
   }

   // Fields whose bit is missing from seenMask default to an empty string.
   public CachedWindow(String usageJson, String modelsJson, int seenMask) {
      // Example: seenMask 2 keeps the passed modelsJson but sets usageJson to "" and ignores the
      // passed usage value; seenMask 3 keeps both values.
      if ((seenMask & 1) == 0) {
         this.usageJson = "";
      } else {
         this.usageJson = usageJson;
      }
      if ((seenMask & 2) == 0) {
         this.modelsJson = "";
         return;
      }
      this.modelsJson = modelsJson;
   }

   @Override
   public final String toString() {
      return "CachedWindow(usageJson=" + this.usageJson + ", modelsJson=" + this.modelsJson + ")";
   }

   @Override
   public final int hashCode() {
      // Combines the two fields that equals compares as result * 31 + next, usageJson first.
      int result = this.usageJson.hashCode();
      result = result * 31 + this.modelsJson.hashCode();
      return result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CachedWindow)) {
         return false;
      } else {
         CachedWindow window = (CachedWindow)other;
         if (!Intrinsics.areEqual(this.usageJson, window.usageJson)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.modelsJson, window.modelsJson);
         }
      }
   }
}
