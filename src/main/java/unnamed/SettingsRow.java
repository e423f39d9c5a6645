/*
 * Holds one settings entry, an icon, a label, an optional summary and a click action, with
 * equality and hashing over all four fields.
 */
package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsRow {
   public final ImageVector icon;
   public final String label;
   public final String summary;
   public final Function0 onClick;

   public SettingsRow(ImageVector icon, String label, String summary, Function0 onClick) {
      this.icon = icon;
      this.label = label;
      this.summary = summary;
      this.onClick = onClick;
   }

   @Override
   public final String toString() {
      return "SettingsRow(icon=" + this.icon + ", label=" + this.label + ", summary=" + this.summary + ", onClick=" + this.onClick + ")";
   }

   @Override
   public final int hashCode() {
      // Folds fields in declaration order as ((icon*31 + label)*31 + summary)*31 + onClick, with a
      // null summary counted as 0, so rows that are equal hash equally.
      int result = this.icon.hashCode() * 31;
      int withLabel = (result + this.label.hashCode()) * 31;
      result = (withLabel + (this.summary == null ? 0 : this.summary.hashCode())) * 31;
      return this.onClick.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      // Identity returns true at once; otherwise the other object must be a SettingsRow whose four
      // fields all match, onClick included, compared through the function object's own equals.
      if (this != other) {
         if (!(other instanceof SettingsRow)) {
            return false;
         }

         SettingsRow row = (SettingsRow)other;
         if (!this.icon.equals(row.icon)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.label, row.label)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.summary, row.summary)) {
            return false;
         }

         if (!Intrinsics.areEqual(this.onClick, row.onClick)) {
            return false;
         }
      }

      return true;
   }
}
