/*
 * Math node with a required base and up to four optional scripts at its corners. describe prints
 * the base followed by the present scripts, children lists them in a fixed order, and withChildren
 * rebuilds a node by consuming a list in that same order, skipping slots that are empty here. All
 * rebuilds go through copy$default, whose mask picks which fields are kept from the source.
 * Equality, hash and text form cover all six fields, including the source range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

public final class SideSet extends MathNode {
   public final MathNode leftSub;
   public final MathNode leftSup;
   public final MathNode rightSub;
   public final MathNode rightSup;
   public final MathNode base;
   public final SourceRange sourceRange;

   public SideSet(MathNode leftSub, MathNode leftSup, MathNode rightSub, MathNode rightSup, MathNode base, SourceRange sourceRange) {
      this.leftSub = leftSub;
      this.leftSup = leftSup;
      this.rightSub = rightSub;
      this.rightSup = rightSup;
      this.base = base;
      this.sourceRange = sourceRange;
   }

   /**
    * Each set mask bit keeps the source's field instead of the argument: 1 leftSub, 2 leftSup, 4
    * rightSub, 8 rightSup, 16 base, 32 sourceRange. Example: mask 32 takes the five nodes from the
    * arguments and the range from the source.
    */
   public static SideSet copy$default(SideSet source, MathNode leftSub, MathNode leftSup, MathNode rightSub, MathNode rightSup, MathNode base, SourceRange sourceRange, int mask) {
      if ((mask & 1) != 0) {
         leftSub = source.leftSub;
      }

      if ((mask & 2) != 0) {
         leftSup = source.leftSup;
      }

      if ((mask & 4) != 0) {
         rightSub = source.rightSub;
      }

      if ((mask & 8) != 0) {
         rightSup = source.rightSup;
      }

      if ((mask & 16) != 0) {
         base = source.base;
      }

      if ((mask & 32) != 0) {
         sourceRange = source.sourceRange;
      }

      // A null base here throws NullPointerException, so every copy must end with a base.
      base.getClass();
      return new SideSet(leftSub, leftSup, rightSub, rightSup, base, sourceRange);
   }

   @Override
   public final String describe(Function1 printer) {
      // The printer is applied to the base and then to each present script in turn.
      String baseText = (String)printer.invoke(this.base);
      ArrayList parts = new ArrayList();
      MathNode node = this.leftSub;
      if (node != null) {
         parts.add("left sub " + printer.invoke(node));
      }

      node = this.leftSup;
      if (node != null) {
         parts.add("left super " + printer.invoke(node));
      }

      node = this.rightSub;
      if (node != null) {
         parts.add("right sub " + printer.invoke(node));
      }

      node = this.rightSup;
      if (node != null) {
         parts.add("right super " + printer.invoke(node));
      }

      // Example: if the printer yields x, 1 and 2 for a base with leftSub and rightSup, the result
      // is "x with left sub 1, right super 2"; with no scripts it is "x with " and nothing after.
      // The -1 limit means no truncation.
      return baseText + " with " + CollectionsKt.joinToString(parts, ", ", "", "", -1, "...", null);
   }

   /**
    * Order is leftSub, leftSup, rightSub, rightSup, base, with nulls dropped. withChildren
    * depends on this order.
    */
   @Override
   public final List children() {
      MathNode leftSub = this.leftSub;
      MathNode leftSup = this.leftSup;
      MathNode rightSub = this.rightSub;
      MathNode rightSup = this.rightSup;
      MathNode base = this.base;
      return CollectionsKt.listOfNotNull(leftSub, leftSup, rightSub, rightSup, base);
   }

   @Override
   public final SourceRange getSourceRange() {
      return this.sourceRange;
   }

   @Override
   public final MathNode withChildren(ArrayList children) {
      MathNode leftSub = this.leftSub;
      MathNode newRightSup = null;
      int index = 0;
      MathNode newLeftSub;
      if (leftSub != null) {
         newLeftSub = (MathNode)children.get(0);
         index = 1;
      } else {
         newLeftSub = null;
      }

      MathNode newLeftSup;
      if (this.leftSup != null) {
         newLeftSup = (MathNode)children.get(index);
         index++;
      } else {
         newLeftSup = null;
      }

      MathNode newRightSub;
      if (this.rightSub != null) {
         newRightSub = (MathNode)children.get(index);
         index++;
      } else {
         newRightSub = null;
      }

      if (this.rightSup != null) {
         newRightSup = (MathNode)children.get(index);
         index++;
      }

      // Mask 32 keeps this node's source range; the base is whatever entry follows the scripts.
      return copy$default(this, newLeftSub, newLeftSup, newRightSub, newRightSup, (MathNode)children.get(index), null, 32);
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SideSet) {
            SideSet sideSet = (SideSet)other;
            // base is compared with equals directly since it is never null; the nullable fields
            // use null-safe comparison.
            if (Intrinsics.areEqual(this.leftSub, sideSet.leftSub)
               && Intrinsics.areEqual(this.leftSup, sideSet.leftSup)
               && Intrinsics.areEqual(this.rightSub, sideSet.rightSub)
               && Intrinsics.areEqual(this.rightSup, sideSet.rightSup)
               && this.base.equals(sideSet.base)
               && Intrinsics.areEqual(this.sourceRange, sideSet.sourceRange)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final MathNode withSourceRange(SourceRange sourceRange) {
      // Mask 31 keeps all five nodes and replaces only the range, which may be null.
      return copy$default(this, null, null, null, null, null, sourceRange, 31);
   }

   @Override
   public final int hashCode() {
      MathNode node = this.leftSub;
      int rangeHash = 0;
      int leftSubHash;
      if (node == null) {
         leftSubHash = 0;
      } else {
         leftSubHash = node.hashCode();
      }

      node = this.leftSup;
      int leftSupHash;
      if (node == null) {
         leftSupHash = 0;
      } else {
         leftSupHash = node.hashCode();
      }

      node = this.rightSub;
      int rightSubHash;
      if (node == null) {
         rightSubHash = 0;
      } else {
         rightSubHash = node.hashCode();
      }

      MathNode rightSup = this.rightSup;
      int rightSupHash;
      if (rightSup == null) {
         rightSupHash = 0;
      } else {
         rightSupHash = rightSup.hashCode();
      }

      int baseHash = this.base.hashCode();
      SourceRange sourceRange = this.sourceRange;
      if (sourceRange != null) {
         rangeHash = sourceRange.hashCode();
      }

      // Standard 31-multiplier fold in field order, with absent scripts and a null range
      // contributing 0.
      return rangeHash + ((baseHash + (((leftSubHash * 31 + leftSupHash) * 31 + rightSubHash) * 31 + rightSupHash) * 31) * 31);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("SideSet(leftSub=");
      builder.append(this.leftSub);
      builder.append(", leftSup=");
      builder.append(this.leftSup);
      builder.append(", rightSub=");
      builder.append(this.rightSub);
      builder.append(", rightSup=");
      builder.append(this.rightSup);
      builder.append(", base=");
      builder.append(this.base);
      builder.append(", sourceRange=");
      builder.append(this.sourceRange);
      builder.append(")");
      return builder.toString();
   }
}
