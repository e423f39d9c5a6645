package unnamed;

import java.util.List;

/**
 * Token reading for the definition commands (\newcommand, \newenvironment, \DeclareMathOperator,
 * \let...) and their error reporting.
 */
public final class MathParseHelpers {
    private MathParseHelpers() {}

    /**
     * Reads the name being defined: a control sequence, or one inside braces ({\foo}). Null when
     * something else follows.
     */
    public static String readCommandName(TokenCursor cursor) {
        cursor.skipIgnored();
        Token token = cursor.peekToken();
        if (token instanceof CommandToken) {
            cursor.nextSafe();
            return ((CommandToken) token).name;
        }
        if (token instanceof BraceOpenToken) {
            List group = cursor.collectLeading();
            if (group.size() == 1 && group.get(0) instanceof CommandToken) {
                return ((CommandToken) group.get(0)).name;
            }
        }
        return null;
    }

    /** Consumes a * right after the command (\newenvironment*, \DeclareMathOperator*); true if there was one. */
    public static boolean consumeFlag(TokenCursor cursor) {
        Token token = cursor.peekToken();
        if (token instanceof TextToken && ((TextToken) token).text.startsWith("*")) {
            cursor.takeChar();
            return true;
        }
        return false;
    }

    /** The tokens written back as source text, e.g. [x, \alpha] gives "x\alpha". */
    public static String singleText(List tokens) {
        StringBuilder text = new StringBuilder();
        for (Object token : tokens) {
            if (token instanceof TextToken) {
                text.append(((TextToken) token).text);
            } else if (token instanceof CommandToken) {
                text.append('\\').append(((CommandToken) token).name);
            } else if (token instanceof WhitespaceToken) {
                text.append(' ');
            } else if (token instanceof BraceOpenToken) {
                text.append('{');
            } else if (token instanceof BraceCloseToken) {
                text.append('}');
            } else if (token instanceof BracketOpenToken) {
                text.append('[');
            } else if (token instanceof BracketCloseToken) {
                text.append(']');
            } else if (token instanceof SuperscriptToken) {
                text.append('^');
            } else if (token instanceof SubscriptToken) {
                text.append('_');
            } else if (token instanceof AlignmentToken) {
                text.append('&');
            } else if (token instanceof PrimeToken) {
                text.append('\'');
            }
        }
        return text.toString();
    }

    /** Records an error at the cursor's position. */
    public static void report(TokenCursor cursor, MathTokenizer parser, String message) {
        cursor.reportError(message, MathErrorCode.INVALID_ARGUMENT);
    }

    /** Records an error at the cursor's position; the formula gets an empty node in place of the command. */
    public static MathNode errorNode(TokenCursor cursor, MathTokenizer parser, String message) {
        report(cursor, parser, message);
        return new TextNode(null, "");
    }
}
