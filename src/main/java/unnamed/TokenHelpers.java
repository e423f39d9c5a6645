package unnamed;

/**
 * Token reading for the delimiter commands (\left, \middle, \big...).
 */
public final class TokenHelpers {
    private TokenHelpers() {}

    /**
     * Reads the delimiter after the command: spaces are skipped, then one token is taken, a single
     * character of plain text. Null at the end of the formula.
     */
    public static Token currentToken(TokenCursor tokens) {
        tokens.skipIgnored();
        return tokens.nextSafe();
    }
}
