package unnamed;

import java.util.ArrayList;

/**
 * Reads the content of the chemistry commands \ce and \cf for the macro expander: target is the
 * parser they read with. kind is the default-argument mask of the constructor call.
 */
public final class MacroSettings {
    public final Object target;
    public final int kind;

    public MacroSettings(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Parses expressions up to the closing brace (braced: the brace itself is left for the caller)
     * or, unbraced, up to the next space; both stop at the end of the formula.
     */
    public final ArrayList collectList(boolean braced, boolean untilSpace) throws Exception {
        MathTokenizer parser = (MathTokenizer) this.target;
        ArrayList items = new ArrayList();
        while (!parser.tokens.isAtEnd()) {
            Token next = parser.tokens.peekToken();
            if (braced && next instanceof BraceCloseToken) {
                break;
            }
            if (untilSpace && next instanceof WhitespaceToken) {
                break;
            }
            MathNode node = parser.parseExpression();
            if (node != null) {
                items.add(node);
            }
        }
        return items;
    }
}
