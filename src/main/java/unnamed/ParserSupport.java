package unnamed;

import kotlin.Triple;

/**
 * Limits of operators.
 */
public final class ParserSupport {
    private ParserSupport() {}

    /**
     * Reads what follows an operator: \limits, \nolimits or \displaylimits (the last one read
     * counts), then its ^ and _ scripts in any order. Gives (sub, sup, limits mode); a script not
     * given is null, and the mode is AUTO unless set.
     */
    public static Triple parseLimits(MathTokenizer parser, TokenCursor tokens) throws Exception {
        LimitsMode limits = LimitsMode.AUTO;
        MathNode sub = null;
        MathNode sup = null;
        while (true) {
            Token token = tokens.peekToken();
            if (token instanceof CommandToken) {
                String name = ((CommandToken) token).name;
                if (name.equals("limits")) {
                    limits = LimitsMode.LIMITS;
                } else if (name.equals("nolimits")) {
                    limits = LimitsMode.NOLIMITS;
                } else if (name.equals("displaylimits")) {
                    limits = LimitsMode.AUTO;
                } else {
                    break;
                }
                tokens.advance();
                continue;
            }
            if (!(token instanceof SuperscriptToken) && !(token instanceof SubscriptToken)) {
                break;
            }
            tokens.advance();
            MathNode script = parser.parseArgument();
            if (script == null) {
                script = new TextNode(null, "");
            }
            if (token instanceof SuperscriptToken) {
                sup = script;
            } else {
                sub = script;
            }
        }
        return new Triple(sub, sup, limits);
    }
}
