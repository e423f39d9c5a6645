package unnamed;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

/**
 * Reads one macro argument as raw tokens, run by TokenCursor.runGuarded so nothing is expanded
 * while it is read. kind 1 reads an undelimited argument: a braced group without its braces, or
 * else one token (one character of plain text); at the end of the formula it is empty. kind 0
 * reads an optional [...] argument without its brackets (brackets inside braces do not end it),
 * or gives null when no [ follows.
 */
public final class TokenCursorTask implements Function0 {
    public final TokenCursor cursor;
    public final int kind;

    public TokenCursorTask(TokenCursor cursor, int kind) {
        this.cursor = cursor;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        TokenCursor cursor = this.cursor;
        cursor.skipIgnored();
        ArrayList tokens = new ArrayList();
        if (this.kind == 0) {
            if (!(cursor.peekToken() instanceof BracketOpenToken)) {
                return null;
            }
            cursor.advance();
            int depth = 0;
            while (!cursor.isAtEnd()) {
                Token token = cursor.peekToken();
                if (token instanceof BraceOpenToken) {
                    depth++;
                } else if (token instanceof BraceCloseToken) {
                    depth--;
                } else if (depth == 0 && token instanceof BracketCloseToken) {
                    cursor.advance();
                    break;
                }
                tokens.add(cursor.advance());
            }
            return tokens;
        }
        if (cursor.isAtEnd()) {
            return tokens;
        }
        if (!(cursor.peekToken() instanceof BraceOpenToken)) {
            tokens.add(cursor.nextSafe());
            return tokens;
        }
        cursor.advance();
        int depth = 1;
        while (!cursor.isAtEnd()) {
            Token token = cursor.advance();
            if (token instanceof BraceOpenToken) {
                depth++;
            } else if (token instanceof BraceCloseToken) {
                depth--;
                if (depth == 0) {
                    break;
                }
            }
            tokens.add(token);
        }
        return tokens;
    }
}
