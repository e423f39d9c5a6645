/*
 * Builds one math node for a command whose node type is chosen by kind, reading any arguments
 * through the parser and token cursor handed to parse. The kind also decides which type value is
 * cast to, so a value of the wrong type for its kind fails with a ClassCastException only when
 * parse runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;
import kotlin.Triple;
import kotlin.collections.EmptyList;

/**
 * The commands that differ only in a value: kind 0 accents (value an AccentKind), 1 extensible
 * arrows (ArrowKind), 2 large operators (value the set of operators whose limits go above and
 * below in display style), 3 atom classes (AtomKind), 4 math style switches (MathStyle), 5 size
 * switches (FontSize).
 */
public final class ValueCommandHandler implements CommandParser2 {
    public final Object value;
    public final int kind;

    public ValueCommandHandler(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        switch (this.kind) {
            case 0: {
                MathNode base = parser.parseArgument();
                // A missing argument (parseArgument gives null) becomes an empty TextNode, so the
                // accent always has a base.
                return new AccentNode(base == null ? new TextNode(null, "") : base, (AccentKind) this.value, null);
            }
            case 1: {
                // \xrightarrow[below]{above}: the optional text goes under the arrow.
                MathNode below = null;
                if (tokens.peekToken() instanceof BracketOpenToken) {
                    tokens.advance();
                    ArrayList items = new ArrayList();
                    // Reading stops at a ] or at the end of the formula; an unclosed [ is
                    // accepted, and the ] is consumed only if it is really there.
                    while (!tokens.isAtEnd() && !(tokens.peekToken() instanceof BracketCloseToken)) {
                        MathNode item = parser.parseExpression();
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    if (tokens.peekToken() instanceof BracketCloseToken) {
                        tokens.advance();
                    }
                    // An empty "[]" still gives an empty GroupNode below the arrow, while no [ at
                    // all leaves below null.
                    below = new GroupNode(items, null);
                }
                MathNode above = parser.parseArgument();
                return new ArrowNode((ArrowKind) this.value, above, below, null);
            }
            case 2: {
                // A name missing from the symbol table falls back to the command name itself as
                // the operator's text.
                String symbol = (String) MathCommandTable.symbols.get(name);
                boolean movable = ((Set) this.value).contains(name);
                Triple limits = ParserSupport.parseLimits(parser, tokens);
                return new OperatorNode(symbol != null ? symbol : name, (MathNode) limits.getFirst(),
                        (MathNode) limits.getSecond(), (LimitsMode) limits.getThird(), movable, null);
            }
            case 3: {
                MathNode argument = parser.parseArgument();
                return new AtomNode((AtomKind) this.value, ListUtils.nodeAsListOrEmpty(argument), null);
            }
            case 4:
                // Kinds 4 and 5 read no argument: they return an empty node that carries only the
                // style or size, and every kind above 4 lands in default and casts value to
                // FontSize.
                return new Row(EmptyList.INSTANCE, (MathStyle) this.value, null);
            default:
                return new Cluster(EmptyList.INSTANCE, (FontSize) this.value, null);
        }
    }
}
