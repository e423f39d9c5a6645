package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Plain text of nodes (for labels, lengths, colour names and operator names given as arguments)
 * and the argument readers that need more than one token.
 */
public final class StringUtils {
    private StringUtils() {}

    /** A TeX length: a signed decimal and a unit, e.g. "-1.5em". */
    public static final Regex pattern =
            new Regex("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)\\s*(?:em|ex|mu|pt|px|mm|cm|in|bp|pc|dd|cc|sp)");

    /** A node's plain text, as a function (for joinToString). */
    public static final Function1 PLAIN_TEXT = new Function1() {
        @Override
        public Object invoke(Object node) {
            return plainTextOf((MathNode) node);
        }
    };

    /**
     * The characters of a node: text as written, a symbol's character, a space for spacing, and
     * the concatenated text of a container's items; any other node is described in words.
     */
    public static String plainTextOf(MathNode node) {
        if (node == null) {
            return "";
        }
        if (node instanceof TextNode) {
            return ((TextNode) node).text;
        }
        if (node instanceof SymbolNode) {
            return ((SymbolNode) node).symbol;
        }
        if (node instanceof SpacingNode || node instanceof SpaceNode) {
            return " ";
        }
        if (node instanceof CommandText) {
            return ((CommandText) node).text;
        }
        if (node instanceof RawCommandNode) {
            return ((RawCommandNode) node).name;
        }
        if (node instanceof OperatorNameNode) {
            return ((OperatorNameNode) node).name;
        }
        if (node instanceof WordsNode && ((WordsNode) node).children.isEmpty()) {
            return ((WordsNode) node).text;
        }
        if (node instanceof GroupNode || node instanceof Group || node instanceof Row || node instanceof Block
                || node instanceof Cluster || node instanceof WordsNode) {
            return joinText(node.children());
        }
        return node.describe(PLAIN_TEXT);
    }

    /** The plain text of the nodes, one after the other. */
    public static String joinText(List nodes) {
        StringBuilder text = new StringBuilder();
        for (Object node : nodes) {
            text.append(plainTextOf((MathNode) node));
        }
        return text.toString();
    }

    /** The delimiter a \genfrac argument names: its text trimmed, with "." for none. */
    public static String delimiterText(MathNode node) {
        String text = StringsKt.trim((CharSequence) plainTextOf(node)).toString();
        return text.equals(".") ? "" : text;
    }

    /**
     * The character a delimiter stands for: | and vert for a bar, Vert for a double bar, langle and
     * rangle for angle brackets, lbrace and rbrace for braces, "." for none; a symbol command for
     * its character; anything else as written.
     */
    public static String escape(String name) {
        switch (name) {
            case ".":
                return "";
            case "|":
            case "vert":
            case "lvert":
            case "rvert":
                return "|";
            case "Vert":
            case "lVert":
            case "rVert":
                return "\u2016";
            case "langle":
                return "\u27E8";
            case "rangle":
                return "\u27E9";
            case "{":
            case "lbrace":
                return "{";
            case "}":
            case "rbrace":
                return "}";
            case "backslash":
                return "\\";
            default:
                String symbol = (String) MathCommandTable.symbols.get(name);
                return symbol != null ? symbol : name;
        }
    }

    /**
     * Reads a length written after a command (\above 1pt, \kern-3mu): spaces, a sign, digits and a
     * point, then the unit letters. Text read past the length is pushed back. Empty when no length
     * follows.
     */
    public static String parseAboveDimension(MathTokenizer parser, TokenCursor tokens) {
        tokens.skipIgnored();
        StringBuilder text = new StringBuilder();
        int units = 0;
        while (!tokens.isAtEnd() && tokens.peekToken() instanceof TextToken && units < 2) {
            String next = ((TextToken) tokens.peekToken()).text;
            char c = next.isEmpty() ? ' ' : next.charAt(0);
            boolean number = Character.isDigit(c) || c == '.' || (text.length() == 0 && (c == '+' || c == '-'));
            if (number && units == 0) {
                text.append(tokens.takeChar().text);
            } else if (Character.isLetter(c) && text.length() > 0) {
                text.append(tokens.takeChar().text);
                units++;
            } else {
                break;
            }
        }
        return text.toString();
    }

    /** The text of a braced argument, or else a length written after the command (\kern3mu). */
    public static String readGroupText(MathTokenizer parser, TokenCursor tokens) throws Exception {
        tokens.skipIgnored();
        if (tokens.peekToken() instanceof BraceOpenToken) {
            return StringsKt.trim((CharSequence) plainTextOf(parser.parseArgument())).toString();
        }
        return parseAboveDimension(parser, tokens);
    }

    /**
     * Reads the index list of \tensor and \indices, e.g. {^a_b^c}: each ^ or _ with its argument
     * becomes a superscript or subscript on an empty base, in order. Empty without a braced list.
     */
    public static List parseArgumentList(MathTokenizer parser, TokenCursor tokens) throws Exception {
        ArrayList scripts = new ArrayList();
        tokens.skipIgnored();
        if (!(tokens.peekToken() instanceof BraceOpenToken)) {
            return scripts;
        }
        tokens.advance();
        while (!tokens.isAtEnd() && !(tokens.peekToken() instanceof BraceCloseToken)) {
            Token token = tokens.peekToken();
            if (token instanceof SuperscriptToken || token instanceof SubscriptToken) {
                tokens.advance();
                MathNode script = parser.parseArgument();
                if (script == null) {
                    script = new TextNode(null, "");
                }
                scripts.add(token instanceof SuperscriptToken
                        ? new Superscript(new TextNode(null, ""), script, null)
                        : new Subscript(new TextNode(null, ""), script, null));
            } else if (token instanceof WhitespaceToken) {
                tokens.advance();
            } else {
                MathNode node = parser.parseExpression();
                if (node != null) {
                    scripts.add(node);
                }
            }
        }
        if (tokens.peekToken() instanceof BraceCloseToken) {
            tokens.advance();
        }
        return scripts;
    }

    /**
     * Reads one side of \sideset, e.g. {_a^b}: the pair (subscript, superscript), each null when
     * not given.
     */
    public static Pair parseScriptPair(MathTokenizer parser, TokenCursor tokens) throws Exception {
        MathNode sub = null;
        MathNode sup = null;
        for (Object script : parseArgumentList(parser, tokens)) {
            if (script instanceof Superscript) {
                sup = ((Superscript) script).script;
            } else if (script instanceof Subscript) {
                sub = ((Subscript) script).script;
            }
        }
        return new Pair(sub, sup);
    }
}
