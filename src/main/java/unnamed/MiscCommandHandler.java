package unnamed;

import java.util.Set;

/**
 * kind 0 is \dots, which looks at what follows: before an operator (a character in first, a
 * command in second) it gives centred dots, else low dots. kind 1 is a heading command: first is
 * its name, second its SectionLevel.
 */
public final class MiscCommandHandler implements CommandParser2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public MiscCommandHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        if (this.kind == 1) {
            MathNode title = parser.parseArgument();
            return new SectionNode((SectionLevel) this.second, ListUtils.nodeAsListOrEmpty(title), null);
        }
        Token next = tokens.peekToken();
        boolean beforeOperator = false;
        if (next instanceof TextToken) {
            String text = ((TextToken) next).text;
            beforeOperator = !text.isEmpty() && ((Set) this.first).contains(text.charAt(0));
        } else if (next instanceof CommandToken) {
            beforeOperator = ((Set) this.second).contains(((CommandToken) next).name);
        }
        return beforeOperator ? new SymbolNode("cdots", "\u22EF", null) : new SymbolNode("ldots", "\u2026", null);
    }
}
