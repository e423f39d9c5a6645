package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing cover all four fields, so two commands that differ only in sourceRange are
 * unequal.
 */
public final class Command extends MathNode {
  public final String name;
  public final List arguments;
  public final List options;
  public final er5 sourceRange;

  public Command(er5 sourceRange, String name, List arguments, List options) {
    super();
    // getClass() throws NullPointerException on a null name, arguments or options; sourceRange may
    // be null.
    name.getClass();
    arguments.getClass();
    options.getClass();
    this.name = name;
    this.arguments = arguments;
    this.options = options;
    this.sourceRange = sourceRange;
  }

  /**
   * Bit 2 of mask keeps the command's own arguments instead of the given list. Bit 8 keeps its
   * sourceRange instead of the given one. Name and options always come from command. With 13 (bits
   * 1, 4, 8) the new arguments and the old range are used; with 7 (bits 1, 2, 4) the old arguments
   * and the new range.
   */
  public static Command copy(Command command, ArrayList arguments, er5 sourceRange, int mask) {
    List argList = arguments;
    String name = command.name;
    if ((mask & 2) != 0) argList = command.arguments;

    List options = command.options;
    er5 range = (mask & 8) != 0 ? command.sourceRange : sourceRange;

    name.getClass();
    argList.getClass();
    options.getClass();
    return new Command(range, name, argList, options);
  }

  @Override
  public final String visit(NodeVisitor visitor) {
    // Every argument must be a MathNode or the cast fails; the result is always the empty string.
    for (MathNode o : (List<MathNode>) arguments) {
      visitor.c(o);
    }
    return "";
  }

  @Override
  public final List getArguments() {
    return arguments;
  }

  @Override
  public final er5 getSourceRange() {
    return sourceRange;
  }

  @Override
  public final MathNode withArguments(ArrayList arguments) {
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
    if (!EqualityKt.g(name, other.name)) {
      return false;
    }
    if (!EqualityKt.g(arguments, other.arguments)) {
      return false;
    }
    if (!EqualityKt.g(options, other.options)) {
      return false;
    }
    if (!EqualityKt.g(sourceRange, other.sourceRange)) {
      return false;
    }
    return true;
  }

  @Override
  public final MathNode withSourceRange(er5 sourceRange) {
    return copy(this, null, sourceRange, 7);
  }

  @Override
  public final int hashCode() {
    int result =
        HashUtilsKt.combine(HashUtilsKt.combine(name.hashCode() * 31, 31, arguments), 31, options);
    er5 range = this.sourceRange;
    // A null range adds 0 to the hash.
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
