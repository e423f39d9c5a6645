package unnamed;

/**
 * In the body of an operator declared with \DeclareMathOperator, closes the group that holds the
 * operator's name, so \operatorname reads the name as its argument. style tells how the name is
 * set.
 */
public final class OperatorUnwrapper extends BraceCloseToken implements MarkerToken {
    public final OperatorNames style;

    public OperatorUnwrapper(OperatorNames style) {
        super(null);
        style.getClass();
        this.style = style;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return this;
    }

    @Override
    public final String toString() {
        return "OperatorUnwrapper(style=" + this.style + ")";
    }
}
