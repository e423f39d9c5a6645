/*
 * Immutable node holding a name, argument nodes, options and a nullable source range; its children
 * are the arguments. copy always keeps name and options, and takes arguments and range either from
 * the old node or from the passed values according to mask bits. withChildren and withSourceRange
 * use copy to replace just one of those two. Equality and hashing use all four fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class Command extends MathNode {
  public final String name;
  public final List arguments;
  public final List options;
  public final SourceRange sourceRange;

  public Command(SourceRange sourceRange, String name, List arguments, List options) {
    super();
    // Each getClass call throws NullPointerException on null, so only sourceRange may be null.
    name.getClass();
    arguments.getClass();
    options.getClass();
    this.name = name;
    this.arguments = arguments;
    this.options = options;
    this.sourceRange = sourceRange;
  }

  public static Command copy(Command command, ArrayList arguments, SourceRange sourceRange, int mask) {
    List argList = arguments;
    String name = command.name;
    // Bit 2 keeps the command's own arguments and bit 8 its own range; with a bit clear the passed
    // value is used, even when it is null.
    if ((mask & 2) != 0) argList = command.arguments;

    List options = command.options;
    SourceRange range = (mask & 8) != 0 ? command.sourceRange : sourceRange;

    name.getClass();
    argList.getClass();
    options.getClass();
    return new Command(range, name, argList, options);
  }

  /**
   * Calls the visitor once per argument in list order, drops its results, and always returns an
   * empty string.
   */
  @Override
  public final String describe(Function1 visitor) {
    for (MathNode o : (List<MathNode>) arguments) {
      visitor.invoke(o);
    }
    return "";
  }

  @Override
  public final List children() {
    return arguments;
  }

  @Override
  public final SourceRange getSourceRange() {
    return sourceRange;
  }

  @Override
  public final MathNode withChildren(ArrayList arguments) {
    // Mask 13 (8|4|1) leaves bit 2 clear, so the new arguments replace the old ones while bit 8
    // keeps the range.
    return copy(this, arguments, null, 13);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Command)) {
      return false;
    }
    Command other = (Command) o;
    if (!Intrinsics.areEqual(name, other.name)) {
      return false;
    }
    if (!Intrinsics.areEqual(arguments, other.arguments)) {
      return false;
    }
    if (!Intrinsics.areEqual(options, other.options)) {
      return false;
    }
    if (!Intrinsics.areEqual(sourceRange, other.sourceRange)) {
      return false;
    }
    return true;
  }

  @Override
  public final MathNode withSourceRange(SourceRange sourceRange) {
    // Mask 7 (4|2|1) keeps the arguments through bit 2 and, with bit 8 clear, takes the given
    // range.
    return copy(this, null, sourceRange, 7);
  }

  @Override
  public final int hashCode() {
    int result =
        ((name.hashCode() * 31 + arguments.hashCode()) * 31 + options.hashCode()) * 31;
    SourceRange range = this.sourceRange;
    return result + (range == null ? 0 : range.hashCode());
  }

  @Override
  public final String toString() {
    return "Command(name="
        + name
        + ", arguments="
        + arguments
        + ", options="
        + options
        + ", sourceRange="
        + sourceRange
        + ")";
  }
}
