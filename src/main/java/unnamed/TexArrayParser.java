/*
 * Builds array, cases and matrix nodes from the token stream inside a LaTeX environment by driving
 * a shared MathTokenizer. Each loop peeks one token and treats \cr, \\, & and the matching \end as
 * structure. Everything else goes to parser.parseExpression, and the collected nodes are combined
 * with mergeScripts. Each \cr or \\ adds one entry to the row-gap list: null for \cr, or for a \\
 * without a readable [dimension]. parseMatrix gathers the arraystretch macro, the arraycolsep
 * string variable, the delimiter from the environment name and an optional column spec, then hands
 * the body to parseTable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/// Parses LaTeX array, matrix, and cases environments.
/// Handles &, \\ and \cr separators.
public final class TexArrayParser {
    /**
     * Every method moves this shared cursor, so each must be called at the token position it
     * expects.
     */
    public final MathTokenizer parser;

    public TexArrayParser(MathTokenizer parser) {
        this.parser = parser;
    }

    /**
     * Splits each row into a left and a right side at the first &, and later & tokens keep filling
     * the right side. For "a & b \\ c", the rows are (a, b) and (c, empty group).
     */
    public ArrayNode parseRows(String closingName, CasesStyle columns) throws Exception {
        var rows = new ArrayList<Pair>();
        var rowGaps = new ArrayList<DimensionValue>();
        var left = new ArrayList<MathNode>();
        var right = new ArrayList<MathNode>();
        var inRight = false;
        while (!parser.tokens.isAtEnd()) {
            var t = parser.tokens.peekToken();
            // \cr ends a row without reading a gap dimension and records null. A row is kept only
            // if its left side is non-empty, so rows with only a right side are dropped.
            if (t instanceof CommandToken ct && Intrinsics.areEqual(ct.name, "cr")) {
                if (!left.isEmpty()) rows.add(new Pair(new GroupNode(parser.mergeScripts(left), null), new GroupNode(parser.mergeScripts(right), null)));
                left = new ArrayList<>();
                right = new ArrayList<>();
                parser.tokens.advance();
                inRight = false;
                rowGaps.add(null);
                continue;
            }
            var token = parser.tokens.peekToken();
            // An \end with a different name is consumed and ignored.
            if (token instanceof EndToken endTok) {
                if (endTok.name.equals(closingName)) {
                    // At the closing \end, the last row is kept only if a side holds something
                    // other than SpacingNode, so a trailing \\ adds no empty row.
                    if (containsNonSpace(left) || containsNonSpace(right)) rows.add(new Pair(new GroupNode(parser.mergeScripts(left), null), new GroupNode(parser.mergeScripts(right), null)));
                    parser.tokens.advance();
                    break;
                }
                parser.tokens.advance();
                continue;
            }
            if (token instanceof AlignmentToken) {
                parser.tokens.advance();
                inRight = true;
                continue;
            }
            if (token instanceof LineBreakToken) {
                if (!left.isEmpty()) rows.add(new Pair(new GroupNode(parser.mergeScripts(left), null), new GroupNode(parser.mergeScripts(right), null)));
                left = new ArrayList<>();
                right = new ArrayList<>();
                parser.tokens.advance();
                inRight = false;
                // The gap is recorded even when the row was dropped, so rowGaps can be longer than
                // rows.
                rowGaps.add(parseDimension());
                continue;
            }
            var expr = parser.parseExpression();
            if (expr != null) {
                if (inRight) right.add(expr);
                else left.add(expr);
            }
        }
        // If the tokens run out before the closing \end, the unfinished last row is not added.
        return new ArrayNode(rows, columns, null, rowGaps);
    }

    /**
     * Stops at the matching \end and consumes it. Any other \end is passed to parseExpression
     * rather than skipped.
     */
    public List<MathNode> parseUntil(String closingName) throws Exception {
        var nodes = new ArrayList<MathNode>();
        while (!parser.tokens.isAtEnd()) {
            if (parser.tokens.peekToken() instanceof EndToken) {
                var endTok = (EndToken) parser.tokens.peekToken();
                if (endTok.name.equals(closingName)) {
                    parser.tokens.advance();
                    break;
                }
            }
            var expr = parser.parseExpression();
            if (expr != null) nodes.add(expr);
        }
        return parser.mergeScripts(nodes);
    }

    public MatrixNode parseMatrix(String envName, boolean plain) throws Exception {
        var arrayStretch = parseArrayStretch();

        Map stringVars = parser.stringVars;
        // A missing stringVars map is treated as empty, so columnGap is null when arraycolsep is
        // not set.
        var columnGap = (String) (stringVars == null ? MapsKt.emptyMap() : stringVars).get("arraycolsep");

        // One trailing * is removed, so a starred name maps like its plain form: "bmatrix*" gives
        // BRACKET, and unknown names give PLAIN.
        Delimiter open = switch (StringsKt.removeSuffix(envName, "*")) {
            case "pmatrix" -> Delimiter.PAREN;
            case "bmatrix" -> Delimiter.BRACKET;
            case "Bmatrix" -> Delimiter.BRACE;
            case "vmatrix" -> Delimiter.VBAR;
            case "Vmatrix" -> Delimiter.DOUBLE_VBAR;
            default -> Delimiter.PLAIN;
        };

        // Optional [...] argument on starred environments
        String colAlign = null;
        // Only a starred environment followed directly by [ reads the argument. Text and
        // command-name tokens are joined and other tokens are dropped, so [ r ] gives "r".
        if (envName.endsWith("*") && parser.tokens.peekToken() instanceof BracketOpenToken) {
            parser.tokens.advance();
            var argBuilder = new StringBuilder();
            while (!parser.tokens.isAtEnd() && !(parser.tokens.peekToken() instanceof BracketCloseToken)) {
                var arg = parser.tokens.advance();
                if (arg instanceof TextToken lt) argBuilder.append(lt.text);
                else if (arg instanceof CommandToken ct) argBuilder.append(ct.name);
            }
            // The ] is consumed only if present. A blank argument after trimming leaves colAlign
            // null.
            if (parser.tokens.peekToken() instanceof BracketCloseToken) parser.tokens.advance();
            var arg = StringsKt.trim(argBuilder.toString()).toString();
            if (!arg.isEmpty()) colAlign = arg;
        }

        // The matrix body is parsed with envName as the closing name and rules disabled, so dash
        // lines stay inside cells.
        var result = parseTable(envName, false);
        return new MatrixNode(result.rows, open, plain, null, result.separators, colAlign, arrayStretch, columnGap);
    }


    /// Parses \def\arraystretch{value} if present.
    public float parseArrayStretch() {
        // Look up \arraystretch in parser macros
        var arrayStretchMacro = (MacroDefinition) parser.getMacros().get("arraystretch");
        // Without the macro, the stretch is 1.0 and no error is recorded.
        if (arrayStretchMacro == null) return 1.0f;

        var value = StringsKt.toFloatOrNull(MathParseHelpers.singleText(parser.parseFrom(arrayStretchMacro.body)));
        // A non-numeric, NaN, infinite, zero or negative value records an error and falls back to
        // 1.0. A body of "0" gives 1.0 plus an error.
        if (value == null || Double.isNaN(value) || Double.isInfinite(value) || value <= 0) {
            // The error points at the token before the cursor, or at SourceRange.EMPTY when there
            // is none or it has no range.
            var previous = parser.tokens.lookAhead(-1);
            SourceRange range;
            if (previous == null || (range = previous.getRange()) == null) range = SourceRange.EMPTY;
            parser.errors.add(new ParseIssue(range, "arraystretch must be positive", Severity.ERROR, MathErrorCode.INVALID_ARGUMENT));
            return 1.0f;
        }

        return (float) value;
    }

    /// Reads {text} argument for alignment.
    public String readText() {
        // With no opening brace, nothing is consumed and "c" is returned.
        if (!(parser.tokens.peekToken() instanceof BraceOpenToken)) return "c";
        parser.tokens.advance();

        var text = new StringBuilder();
        // Only consecutive text tokens are read. At the first other token reading stops, and that
        // token stays unread; the } is consumed only if it comes next.
        while (!parser.tokens.isAtEnd() && !(parser.tokens.peekToken() instanceof BraceCloseToken)) {
            var token = parser.tokens.peekToken();
            if (token instanceof TextToken) {
                text.append(((TextToken) token).text);
                parser.tokens.advance();
            } else break;
        }

        if (parser.tokens.peekToken() instanceof BraceCloseToken) parser.tokens.advance();
        return text.toString();
    }

    /**
     * Builds one node per row. There is no & branch here, so alignment tokens go to
     * parseExpression as content.
     */
    public CasesNode parseCases(String closingName) throws Exception {
        var rows = new ArrayList<MathNode>();
        var rowGapsArr = new ArrayList<DimensionValue>();
        var currentRow = new ArrayList<MathNode>();
        while (!parser.tokens.isAtEnd()) {
            var t = parser.tokens.peekToken();
            if (t instanceof CommandToken ct && Intrinsics.areEqual(ct.name, "cr")) {
                if (!currentRow.isEmpty()) rows.add(new GroupNode(parser.mergeScripts(currentRow), null));
                currentRow = new ArrayList<>();
                parser.tokens.advance();
                rowGapsArr.add(null);
                continue;
            }
            var token = parser.tokens.peekToken();
            if (token instanceof EndToken endTok) {
                if (endTok.name.equals(closingName)) {
                    // Unlike parseRows, the last row is kept whenever it is non-empty, even if it
                    // holds only spacing.
                    if (!currentRow.isEmpty()) rows.add(new GroupNode(parser.mergeScripts(currentRow), null));
                    parser.tokens.advance();
                    break;
                }
                parser.tokens.advance();
                continue;
            }
            if (token instanceof LineBreakToken) {
                if (!currentRow.isEmpty()) rows.add(new GroupNode(parser.mergeScripts(currentRow), null));
                currentRow = new ArrayList<>();
                parser.tokens.advance();
                rowGapsArr.add(parseDimension());
                continue;
            }
            var expr = parser.parseExpression();
            if (expr != null) currentRow.add(expr);
        }
        return new CasesNode(null, closingName, rows, rowGapsArr);
    }

    /**
     * Matches a signed number such as 3, 3. or .5, optional whitespace, then one listed unit.
     * matchEntire requires the whole trimmed text to match.
     */
    public static final Regex dimensionPattern = new Regex("([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))\\s*(em|ex|mu|pt|mm|cm|in|bp|pc|dd|cc|sp)");

    /// Parses an optional bracket dimension spec [dimension] for \\.
    public DimensionValue parseDimension() {
        // Scans ahead first without consuming anything. If EOF, an \end, a \\ or no token comes
        // before ], it returns null and leaves [ in place to be parsed as content.
        if (!(parser.tokens.peekToken() instanceof BracketOpenToken)) return null;

        var lookahead = 1;
        for (; ; lookahead++) {
            var token = parser.tokens.lookAhead(lookahead);
            if (token instanceof BracketCloseToken) break;
            if (token instanceof EofToken || token instanceof EndToken || token instanceof LineBreakToken || token == null) return null;
        }

        parser.tokens.advance();
        var raw = new StringBuilder();
        // Consumes the lookahead - 1 tokens between the brackets, keeping only text from
        // TextToken.
        for (var i = 0; i < lookahead - 1; i++) {
            var token = parser.tokens.advance();
            if (token instanceof TextToken) raw.append(((TextToken) token).text);
            else if (token instanceof TextToken) raw.append(((TextToken) token).text);
        }

        parser.tokens.advance();
        var rawStr = StringsKt.trim(raw.toString()).toString();
        var dimMatch = dimensionPattern.matchEntire(rawStr);
        // The bracketed tokens stay consumed when the text does not match. "[2ex]" gives
        // DimensionValue(2.0, "ex"), while "[2]" gives null.
        if (dimMatch == null) return null;

        return new DimensionValue(Double.parseDouble((String) ((List) dimMatch.getGroupValues()).get(1)), (String) ((List) dimMatch.getGroupValues()).get(2));
    }

    public TableParts parseTable(String closingName, boolean allowRules) throws Exception {
        var rows = new ArrayList<List<MathNode>>();
        var rowGapsArr = new ArrayList<DimensionValue>();
        var currentRow = new ArrayList<MathNode>();
        var currentCell = new ArrayList<MathNode>();
        // Each cell gets its own scope. The scope is popped and pushed again at every &, \cr and
        // \\, and the finally pops the last one, so pushes and pops balance even when parsing
        // throws.
        parser.pushScope();

        try {
            while (!parser.tokens.isAtEnd()) {
                var t = parser.tokens.peekToken();
                if (t instanceof CommandToken ct && Intrinsics.areEqual(ct.name, "cr")) {
                    // \cr adds the pending cell only if it is non-empty, but adds the row even if
                    // it is empty.
                    if (!currentCell.isEmpty()) currentRow.add(new GroupNode(parser.mergeScripts(currentCell), null));
                    rows.add(currentRow);
                    currentRow = new ArrayList<>();
                    currentCell = new ArrayList<>();
                    parser.tokens.advance();
                    parser.popScope();
                    parser.pushScope();
                    rowGapsArr.add(null);
                    continue;
                }
                var token = parser.tokens.peekToken();
                if (token instanceof EndToken endTok) {
                    if (endTok.name.equals(closingName)) {
                        // At the closing \end, the last cell is kept only with non-spacing content
                        // and the row only if non-empty, so a trailing \\ adds no empty row.
                        if (containsNonSpace(currentCell)) currentRow.add(new GroupNode(parser.mergeScripts(currentCell), null));
                        if (!currentRow.isEmpty()) rows.add(currentRow);
                        parser.tokens.advance();
                        break;
                    }
                    parser.tokens.advance();
                    continue;
                }
                if (token instanceof AlignmentToken) {
                    // & always adds the cell, even an empty one, so "a & & b" gives three cells
                    // with an empty middle group.
                    currentRow.add(new GroupNode(parser.mergeScripts(currentCell), null));
                    currentCell = new ArrayList<>();
                    parser.tokens.advance();
                    parser.popScope();
                    parser.pushScope();
                    continue;
                }
                if (token instanceof LineBreakToken) {
                    if (!currentCell.isEmpty()) currentRow.add(new GroupNode(parser.mergeScripts(currentCell), null));
                    rows.add(currentRow);
                    currentRow = new ArrayList<>();
                    currentCell = new ArrayList<>();
                    parser.tokens.advance();
                    parser.popScope();
                    parser.pushScope();
                    rowGapsArr.add(parseDimension());
                    continue;
                }
                var expr = parser.parseExpression();
                if (expr != null) {
                    // With rules allowed, a dash line or divider flushes the pending cell and row
                    // and then becomes a row of its own with one element.
                    if (allowRules && (expr instanceof DashLineNode || expr instanceof DividerNode)) {
                        if (containsNonSpace(currentCell)) {
                            currentRow.add(new GroupNode(parser.mergeScripts(currentCell), null));
                            currentCell = new ArrayList<>();
                        }

                        if (!currentRow.isEmpty()) {
                            rows.add(currentRow);
                            currentRow = new ArrayList<>();
                        }

                        rows.add(CollectionsKt.listOf(expr));
                    } else {
                        currentCell.add(expr);
                    }
                }
            }
        } finally {
            parser.popScope();
        }

        return new TableParts(rows, rowGapsArr);
    }

    /**
     * Returns false for an empty list and for a list made only of SpacingNode items.
     */
    public static boolean containsNonSpace(ArrayList<MathNode> nodes) {
        return !nodes.isEmpty() && nodes.stream().anyMatch(n -> !(n instanceof SpacingNode));
    }
}
