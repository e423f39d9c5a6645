/*
 * Exercises MathTokenizer on token lists built by the tokens helper, since the parser reads Token
 * objects rather than a string. parse runs parseUntil with a stop test that rejects every token,
 * so no token ends the parse early. The tests cast the returned nodes to their concrete types and
 * check their fields and source ranges, and the ParseIssue entries left in the parser's errors
 * list. assertRebuilds checks, throughout a tree, that each node's children and withChildren
 * agree.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

/**
 * Parses TeX math with the engine's parser (MathTokenizer over a token list, macro expansion
 * through its MacroExpander) and checks the nodes and the issues it records.
 */
public class MathTokenizerTest {

    /**
     * Tokens of a formula, split the way the parser reads them (the first commit has no lexer, so
     * the test writes its tokens itself): \name or \x is a control sequence, \begin{x} and \end{x}
     * open and close environments, \\ is a row break, braces, brackets, ^, _, ' and & are their own
     * tokens, a space is white space, and every other character is a text token.
     */
    static List<Token> tokens(String formula) {
        ArrayList<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < formula.length()) {
            char c = formula.charAt(i);
            int start = i;
            // A backslash starts one of four forms, tried in order: a row break \\, \begin{…} or
            // \end{…}, a letter name, or a single non-letter character.
            if (c == '\\') {
                i++;
                if (i < formula.length() && formula.charAt(i) == '\\') {
                    i++;
                    tokens.add(new LineBreakToken(new SourceRange(start, i)));
                    continue;
                }
                int nameStart = i;
                // A control word takes every following letter, so \frac{a} stops at the brace with
                // the name frac.
                while (i < formula.length() && Character.isLetter(formula.charAt(i))) {
                    i++;
                }
                // With no letters, the one next character is the name, as in \( or \#; at the end
                // of input nothing is taken, so a trailing backslash yields a CommandToken with an
                // empty name.
                if (i == nameStart && i < formula.length()) {
                    i++;
                }
                String name = formula.substring(nameStart, i);
                // The environment name is everything up to the next }, and one token covers the
                // whole of it: \begin{pmatrix} at 0 gives the range 0 to 15.
                if ((name.equals("begin") || name.equals("end")) && i < formula.length() && formula.charAt(i) == '{') {
                    int close = formula.indexOf('}', i);
                    String env = formula.substring(i + 1, close);
                    i = close + 1;
                    SourceRange range = new SourceRange(start, i);
                    tokens.add(name.equals("begin") ? new BeginToken(env, range) : new EndToken(env, range));
                    continue;
                }
                // The range covers the backslash and the name: \frac at 0 gives 0 to 5.
                tokens.add(new CommandToken(name, new SourceRange(start, i), true, false));
                continue;
            }
            // Every token from here on is one character wide.
            i++;
            SourceRange range = new SourceRange(start, i);
            switch (c) {
                case '{': tokens.add(new BraceOpenToken(range)); break;
                case '}': tokens.add(new BraceCloseToken(range)); break;
                case '[': tokens.add(new BracketOpenToken(range)); break;
                case ']': tokens.add(new BracketCloseToken(range)); break;
                case '^': tokens.add(new SuperscriptToken(range)); break;
                case '_': tokens.add(new SubscriptToken(range)); break;
                case '\'': tokens.add(new PrimeToken(range)); break;
                case '&': tokens.add(new AlignmentToken(range)); break;
                case ' ': tokens.add(new WhitespaceToken(range)); break;
                // Each remaining character, digits and operators included, becomes its own
                // TextToken, so x_1 gives x, the subscript token and 1.
                default: tokens.add(new TextToken(String.valueOf(c), range, false));
            }
        }
        // The end token has an empty range at the formula's length.
        tokens.add(new EofToken(new SourceRange(formula.length(), formula.length())));
        return tokens;
    }

    /**
     * Stop predicate that never matches any token.
     */
    static final Function1<Token, Boolean> TO_END = token -> false;

    static MathTokenizer parser(String formula) {
        return new MathTokenizer(0, tokens(formula));
    }

    static List parse(MathTokenizer parser) throws Exception {
        return parser.parseUntil(TO_END);
    }

    static String text(Object node) {
        return ((TextNode) node).text;
    }

    /** The single node of a braced group. */
    static MathNode only(MathNode group) {
        List items = ((GroupNode) group).items;
        // Fails unless the group holds exactly one item.
        assertEquals(1, items.size());
        return (MathNode) items.get(0);
    }

    @Test
    public void parsesFractionRootScriptsAndEnvironment() throws Exception {
        MathTokenizer parser = parser("\\frac{a}{b}+\\sqrt[3]{x_1^2}\\begin{pmatrix}a&b\\\\c&d\\end{pmatrix}");
        List nodes = parse(parser);

        // Four top-level nodes: the fraction, the + text, the root and the matrix; the scripts
        // nest inside the root's radicand.
        assertEquals(4, nodes.size());
        assertTrue(parser.errors.isEmpty());

        FractionNode fraction = (FractionNode) nodes.get(0);
        assertEquals("a", text(only(fraction.numerator)));
        assertEquals("b", text(only(fraction.denominator)));
        assertEquals(DisplayMode.NORMAL, fraction.style);
        // A command's node covers the command and its arguments.
        assertEquals(new SourceRange(0, 11), fraction.getSourceRange());

        assertEquals("+", text(nodes.get(1)));

        OptionalNode root = (OptionalNode) nodes.get(2);
        assertEquals("3", text(only(root.index)));
        // x_1^2 parses as a Superscript whose base is the Subscript x_1, so the superscript wraps
        // the already subscripted base.
        Superscript power = (Superscript) only(root.radicand);
        Subscript base = (Subscript) power.base;
        assertEquals("x", text(base.base));
        assertEquals("1", text(base.script));
        assertEquals("2", text(power.script));

        MatrixNode matrix = (MatrixNode) nodes.get(3);
        // pmatrix gives parentheses as its delimiter.
        assertEquals(Delimiter.PAREN, matrix.delimiter);
        assertEquals(2, matrix.rows.size());
        List first = (List) matrix.rows.get(0);
        List second = (List) matrix.rows.get(1);
        assertEquals("a", text(only((MathNode) first.get(0))));
        assertEquals("b", text(only((MathNode) first.get(1))));
        assertEquals("c", text(only((MathNode) second.get(0))));
        assertEquals("d", text(only((MathNode) second.get(1))));
        // One \\ between the two rows gives exactly one entry in rowGaps, null for a bare \\.
        assertEquals(1, matrix.rowGaps.size());
        assertNull(matrix.rowGaps.get(0));
    }

    @Test
    public void expandsUserMacros() throws Exception {
        // The definition comes back as its own node, a MacroCall, and \sq{y} follows as the
        // expansion of #1^2 with y in place of #1.
        MathTokenizer parser = parser("\\newcommand{\\sq}[1]{#1^2}\\sq{y}");
        List nodes = parse(parser);

        // The errors list is the failure message, so any unexpected issue is shown.
        assertTrue(parser.errors.toString(), parser.errors.isEmpty());
        assertTrue(nodes.get(0) instanceof MacroCall);
        Superscript square = (Superscript) nodes.get(1);
        assertEquals("y", text(square.base));
        assertEquals("2", text(square.script));
    }

    @Test
    public void symbolsAndLargeOperators() throws Exception {
        // The large operator keeps its limits in sub and sup instead of becoming script nodes;
        // \sum maps to U+2211 and \alpha to U+03B1.
        List nodes = parse(parser("\\sum_{i}^{n}\\alpha"));

        OperatorNode sum = (OperatorNode) nodes.get(0);
        assertEquals("\u2211", sum.name);
        assertEquals("i", text(only(sum.sub)));
        assertEquals("n", text(only(sum.sup)));
        assertEquals("\u03b1", ((SymbolNode) nodes.get(1)).symbol);
    }

    /** Every node gives back an equal node when rebuilt from its own children. */
    static void assertRebuilds(MathNode node) {
        // Recurses through the tree, comparing each node with one rebuilt from a fresh copy of its
        // own children; equality must compare contents for this to pass.
        List children = node.children();
        assertEquals(node, node.withChildren(new ArrayList(children)));
        for (Object child : children) {
            assertRebuilds((MathNode) child);
        }
    }

    @Test
    public void nodesRebuildFromTheirChildren() throws Exception {
        List nodes = parse(parser("\\sideset{_a^b}{}\\sum_{i=1}^n\\frac{\\sqrt[3]{x}}{\\hat{y}}"
                + "\\begin{pmatrix}1&2\\\\3&4\\end{pmatrix}\\overset{!}{=}\\pmod{p}\\begin{LTR}a\\end{LTR}"));
        // Six top-level nodes with the fraction second, so \sideset and the \sum it decorates make
        // up the first.
        assertEquals(6, nodes.size());
        for (Object node : nodes) {
            assertRebuilds((MathNode) node);
        }
        // Changing a child is seen in the rebuilt node.
        MathNode fraction = (MathNode) nodes.get(1);
        // Child 1 of a fraction is its denominator: replacing it with z shows in the rebuilt
        // node's denominator.
        ArrayList children = new ArrayList(fraction.children());
        children.set(1, new TextNode(null, "z"));
        assertEquals("z", text(((FractionNode) fraction.withChildren(children)).denominator));
    }

    @Test
    public void secondSuperscriptIsAnError() throws Exception {
        // Tokens sit at x 0, ^ 1, a 2, ^ 3, b 4, so the issue's range 3 to 4 points at the second
        // ^.
        MathTokenizer parser = parser("x^a^b");
        List nodes = parse(parser);

        assertEquals(1, parser.errors.size());
        ParseIssue issue = (ParseIssue) parser.errors.get(0);
        assertEquals("Double superscript", issue.message);
        assertEquals(Severity.ERROR, issue.severity);
        assertEquals(MathErrorCode.INVALID_ARGUMENT, issue.code);
        assertEquals(new SourceRange(3, 4), issue.range);
        // The first superscript stays; the second one is dropped.
        Superscript power = (Superscript) nodes.get(0);
        assertEquals("a", text(power.script));
    }

    @Test
    public void unclosedGroupIsAnError() throws Exception {
        // The brace opening the second argument sits at 8 (after \frac at 0 to 5, {a} at 5 to 8),
        // and the issue range 8 to 9 points at that unclosed brace.
        MathTokenizer parser = parser("\\frac{a}{b");
        List nodes = parse(parser);

        assertEquals(1, parser.errors.size());
        ParseIssue issue = (ParseIssue) parser.errors.get(0);
        assertEquals("Missing }", issue.message);
        assertEquals(MathErrorCode.MISSING_BRACE, issue.code);
        assertEquals(new SourceRange(8, 9), issue.range);
        // What was read is kept.
        FractionNode fraction = (FractionNode) nodes.get(0);
        assertEquals("b", text(only(fraction.denominator)));
    }

    @Test
    public void trailingBackslashIsAnError() throws Exception {
        MathTokenizer parser = parser("a\\");
        parse(parser);

        ParseIssue issue = (ParseIssue) parser.errors.get(0);
        assertEquals("Trailing backslash does not form a control sequence", issue.message);
        assertEquals(MathErrorCode.UNKNOWN_COMMAND, issue.code);
    }

    @Test
    public void missingMacroDelimiterIsAnError() throws Exception {
        // \def\f#1.{#1} makes the argument end at a full stop; the call \f xy has none before the
        // end.
        MathTokenizer parser = parser("\\def\\f#1.{#1}\\f xy");
        parse(parser);

        ParseIssue issue = (ParseIssue) parser.errors.get(0);
        assertEquals("Missing macro argument delimiter", issue.message);
        assertEquals(MathErrorCode.MACRO_ERROR, issue.code);
    }
}
