/*
 * Models a modulus node in a math expression tree with an optional content node, a style and a
 * source range. describe renders it through renderScope, which turns the content into text.
 * children, withChildren and withSourceRange let tree walkers read and rebuild the node through
 * copy$default, which always keeps the style. equals and hashCode cover all three fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;

public final class ModOperator extends MathNode {
  public final MathNode content;
  
  public final ModStyle modStyle;
  
  public final SourceRange sourceRange;
  
  public ModOperator(MathNode content, ModStyle modStyle, SourceRange sourceRange) {
    this.content = content;
    this.modStyle = modStyle;
    this.sourceRange = sourceRange;
  }
  
  // Bit 1 of the mask keeps the original content, bit 4 the original source range.
  public static ModOperator copy$default(ModOperator original, MathNode content, SourceRange sourceRange, int mask) {
    MathNode newContent = (mask & 1) != 0 ? original.content : content;
    ModStyle style = original.modStyle;
    SourceRange newRange = (mask & 4) != 0 ? original.sourceRange : sourceRange;
    return new ModOperator(newContent, style, newRange);
  }
  
  @Override
  public final String describe(Function1 renderScope) {
    MathNode mathNode = this.content;
    String rendered;
    if (mathNode != null) {
      rendered = (String) renderScope.invoke(mathNode);
    } else {
      rendered = null;
    }
    // Ordinal 0 always gives "mod". Ordinal 1 gives "(mod x)", or "(mod)" without content. Ordinal
    // 2 gives "mod x", or "mod" without content. Example: content rendering as 7 with ordinal 1
    // yields "(mod 7)".
    int ordinal = modStyle.ordinal();
    if (ordinal != 0) {
      if (ordinal == 1) {
        if (rendered != null) {
          return "(mod " + rendered + ")";
        }
        return "(mod)";
      }
      if (ordinal != 2) {
        throw new NoWhenBranchMatchedException();
      }
      if (rendered != null) {
        return "mod ".concat(rendered);
      }
    }
    return "mod";
  }
  
  @Override
  public final List children() {
    // The list holds zero or one element, depending on whether content is null.
    return CollectionsKt.listOfNotNull(this.content);
  }
  
  @Override
  public final SourceRange getSourceRange() {
    return this.sourceRange;
  }
  
  @Override
  public final MathNode withChildren(ArrayList arguments) {
    // Mask 6 takes the content from the arguments and keeps the range. The first argument is read
    // only when content is non-null, and CollectionsKt.first throws on an empty list.
    return copy$default(this, this.content != null ? (MathNode) CollectionsKt.first(arguments) : null, null, 6);
  }
  
  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ModOperator)) {
      return false;
    }
    ModOperator operator = (ModOperator) other;
    if (!Intrinsics.areEqual(content, operator.content)) {
      return false;
    }
    if (modStyle != operator.modStyle) {
      return false;
    }
    if (!Intrinsics.areEqual(sourceRange, operator.sourceRange)) {
      return false;
    }
    return true;
  }
  
  @Override
  public final MathNode withSourceRange(SourceRange sourceRange) {
    // Mask 3 keeps the current content and takes the new source range.
    return copy$default(this, null, sourceRange, 3);
  }
  
  @Override
  public final int hashCode() {
    MathNode mathNode = this.content;
    int hash = (mathNode == null ? 0 : mathNode.hashCode()) * 31;
    int combined = (modStyle.hashCode() + hash) * 31;
    SourceRange range = this.sourceRange;
    return combined + (range != null ? range.hashCode() : 0);
  }
  
  @Override
  public final String toString() {
    return new StringBuilder("ModOperator(content=").append(content).append(", modStyle=")
        .append(modStyle).append(", sourceRange=").append(sourceRange).append(")").toString();
  }
}
