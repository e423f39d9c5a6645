/*
 * Each instance parses one command kind, reading its arguments through the parser and returning a
 * node for the formula, or an error node from MathParseHelpers when the arguments don't fit.
 */
package unnamed;

import java.util.List;
import kotlin.text.StringsKt;

/**
 * Table and direction commands: kind 0 \setlength{\name}{length}, 1 \cline{first-last},
 * 2 \multicolumn{count}{spec}{content}, 3 \RLE and 5 \textarabic, 6 \texthebrew (right to left),
 * 4 \LRE (left to right).
 */
public final class LayoutCommandHandler implements CommandParser2 {
    public final int kind;

    public LayoutCommandHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        switch (this.kind) {
            case 0: {
                // The name is read before the value argument, and the value is parsed even when no
                // name was found, so the cursor is already past both when the error node is made.
                String length = MathParseHelpers.readCommandName(tokens);
                String value = StringsKt.trim((CharSequence) StringUtils.plainTextOf(parser.parseArgument())).toString();
                if (length == null) {
                    return MathParseHelpers.errorNode(tokens, parser, "Expected a length command after \\setlength");
                }
                // The value is stored in the parser's variables, and the empty text node keeps the
                // command invisible in the formula.
                parser.setStringVar(length, value);
                return new TextNode(null, "");
            }
            case 1: {
                String columns = StringsKt.trim((CharSequence) StringUtils.plainTextOf(parser.parseArgument())).toString();
                List bounds = StringsKt.split(columns, new char[]{'-'}, false, 0);
                Integer first = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) bounds.get(0)).toString());
                // With no dash, the one number is both bounds: "3" gives 3 to 3, "2-5" gives 2 to
                // 5, and "5-2" fails the check below.
                Integer last = bounds.size() > 1 ? StringsKt.toIntOrNull(StringsKt.trim((CharSequence) bounds.get(1)).toString()) : first;
                if (first == null || last == null || last < first) {
                    return MathParseHelpers.errorNode(tokens, parser, "Expected columns first-last after \\cline");
                }
                return new DividerNode(first, last, null);
            }
            case 2: {
                Integer count = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) StringUtils.plainTextOf(parser.parseArgument())).toString());
                String spec = StringsKt.trim((CharSequence) StringUtils.plainTextOf(parser.parseArgument())).toString();
                MathNode content = parser.parseArgument();
                // A missing, non-numeric or below-one count becomes 1, so "0" spans one column.
                return new MulticolumnNode(count == null || count < 1 ? 1 : count, spec, ListUtils.nodeAsListOrEmpty(content), null);
            }
            default: {
                MathNode content = parser.parseArgument();
                // Only kind 4 is left to right; kinds 3, 5 and 6, and any other unlisted kind,
                // land here as right to left.
                Direction direction = this.kind == 4 ? Direction.LTR : Direction.RTL;
                return new DirectedText(ListUtils.nodeAsListOrEmpty(content), direction, null);
            }
        }
    }
}
