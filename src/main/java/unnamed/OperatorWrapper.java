package unnamed;

/**
 * In the body of an operator declared with \DeclareMathOperator, opens the group that holds the
 * operator's name, so \operatorname reads the name as its argument. style tells how the name is
 * set.
 */
public final class OperatorWrapper extends BraceOpenToken implements MarkerToken {
    public final OperatorNames style;

    /** Made without a range; a macro expansion places it at the macro call. */
    public OperatorWrapper(OperatorNames style) {
        this(style, null);
    }

    public OperatorWrapper(OperatorNames style, SourceRange range) {
        super(range);
        style.getClass();
        this.style = style;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new OperatorWrapper(this.style, sourceRange);
    }

    @Override
    public final String toString() {
        return "OperatorWrapper(style=" + this.style + ", range=" + this.range + ")";
    }
}
