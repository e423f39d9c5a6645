package unnamed;

/**
 * In the body of an operator declared with \DeclareMathOperator, closes the group that holds the
 * operator's name, so \operatorname reads the name as its argument. style tells how the name is
 * set.
 */
public final class OperatorUnwrapper extends BraceCloseToken implements MarkerToken {
    public final OperatorNames style;

    /** Made without a range; a macro expansion places it at the macro call. */
    public OperatorUnwrapper(OperatorNames style) {
        this(style, null);
    }

    public OperatorUnwrapper(OperatorNames style, SourceRange range) {
        super(range);
        style.getClass();
        this.style = style;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new OperatorUnwrapper(this.style, sourceRange);
    }

    @Override
    public final String toString() {
        return "OperatorUnwrapper(style=" + this.style + ", range=" + this.range + ")";
    }
}
