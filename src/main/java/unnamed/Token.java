package unnamed;

/**
 * One token of a TeX math formula. Every token knows the source range it was read from, and can
 * be copied to another range (macro expansion gives its result the range of the macro call).
 */
public abstract class Token {
    public Token() {}

    /** The range the token was read from, or null for a token that was made, not read. */
    public abstract SourceRange getRange();

    /** A copy of this token placed at the given range; the token itself is not changed. */
    public abstract Token withRange(SourceRange sourceRange);
}
