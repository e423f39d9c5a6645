/*
 * Turns one LaTeX-style command into a MathNode, with the int given at construction choosing which
 * rule parse applies. Each rule pulls what it needs from the shared TokenCursor and MathTokenizer.
 * Braced arguments come through parseArgument, and bracket or row contents through
 * parseExpression, so the cursor position after the call reflects what the rule consumed. Rules
 * that find no argument fall back to an empty text node or to a text node holding the command
 * name. Only the derivative rule reads commandName.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MathCommandBuilder implements CommandParser2 {
    public final int type;

    public MathCommandBuilder(int i) {
        this.type = i;
    }

    @Override
    public final MathNode parse(TokenCursor tokenCursor, MathTokenizer mathParser, String commandName) throws Exception {
        int spacingIndex;
        String labelText;
        GroupNode optionalArgument;
        SpaceWidth spaceWidth = SpaceWidth.NORMAL;
        SpaceWidth spaceWidth2 = SpaceWidth.THICK;
        SpaceWidth spaceWidth3 = SpaceWidth.THIN;
        SpaceWidth spaceWidth4 = SpaceWidth.MEDIUM;
        // Types 0 to 28 each have a case; any other value, negative or larger, falls to default
        // and yields a quad space.
        switch (this.type) {
            case 0:
                MathNode argument = mathParser.parseArgument();
                if (argument == null) {
                    argument = new TextNode(null, "");
                }
                // Scans the argument's node list for the position of its first SpacingNode,
                // leaving -1 when there is none.
                List<MathNode> nodes = ListUtils.nodeAsList(argument);
                Iterator<MathNode> it = nodes.iterator();
                int index = 0;
                while (true) {
                    if (it.hasNext()) {
                        if (it.next() instanceof SpacingNode) {
                            spacingIndex = index;
                            break;
                        } else {
                            index++;
                        }
                    } else {
                        spacingIndex = -1;
                        break;
                    }
                }
                // Only the nodes before the first spacing node are matched
                String string = StringsKt.trim(StringUtils.joinText(spacingIndex >= 0 ? CollectionsKt.take(nodes, spacingIndex) : nodes)).toString();
                MatchResult match = NodeUtils.matchPattern.find(string, 0);
                // When the trimmed leading text has no match for the shared pattern, the whole
                // argument comes back wrapped as a group and nothing is split.
                if (match == null) {
                    return NodeUtils.wrapGroup(argument);
                }
                // From here the result is built from the matched text plus whatever is left: the
                // leading text with the match cut out, followed by the nodes after the first
                // spacing node.
                MathNode matchedNode = NodeUtils.buildNode(new TextNode(null, match.getValue()));
                List rest = CollectionsKt.createListBuilder();
                IntRange range = match.getRange();
                int startIndex = Integer.valueOf(range.getFirst()).intValue();
                // getLast is inclusive, so adding one gives an exclusive end; a three-character
                // match starting at index 2 gives start 2 and end 5, and an empty match gives
                // equal indices and keeps the string whole.
                int endIndex = Integer.valueOf(range.getLast() + 1).intValue();
                if (endIndex < startIndex) {
                    throw new IndexOutOfBoundsException("End index (" + endIndex + ") is less than start index (" + startIndex + ").");
                }
                int length = string.length();
                // The text with the matched range removed
                String remainder = (endIndex == startIndex ? string.subSequence(0, length) : new StringBuilder(length - (endIndex - startIndex)).append(string, 0, startIndex).append(string, endIndex, string.length())).toString();
                // An empty remainder adds nothing, so a match covering all the leading text
                // contributes only the matched node.
                if (remainder.length() > 0) {
                    rest.add(new TextNode(null, remainder));
                }
                if (spacingIndex >= 0) {
                    // Spacing nodes directly after the first one are dropped until a non-spacing
                    // node appears; from then on every node is kept, including later spacing
                    // nodes.
                    Iterable following = CollectionsKt.drop(nodes, spacingIndex + 1);
                    boolean foundNonSpacing = false;
                    ArrayList followingNodes = new ArrayList();
                    for (Object obj : following) {
                        if (foundNonSpacing) {
                            followingNodes.add(obj);
                        } else if (!((MathNode) obj instanceof SpacingNode)) {
                            followingNodes.add(obj);
                            foundNonSpacing = true;
                        }
                    }
                    rest.addAll(followingNodes);
                }
                List restList = CollectionsKt.build(rest);
                // Example: for nodes [text ab, spacing, spacing, text c] whose leading text joins
                // to ab, a match of only a gives rest [text b, text c], and the result is the
                // matched node, a thin space and rest as a wrapped group. With no rest, the
                // matched node stands alone.
                if (restList.isEmpty()) {
                    return matchedNode;
                }
                return new GroupNode(CollectionsKt.listOf(new MathNode[]{matchedNode, new SpacingNode(spaceWidth3, null), NodeUtils.wrapGroup(new GroupNode(restList, null))}), null);
            case 1:
                MathNode argument2 = mathParser.parseArgument();
                if (argument2 == null) {
                    argument2 = new TextNode(null, "");
                }
                return new AccentNode(argument2, AccentKind.VEC, null);
            case 2:
                // Reads an optional order in brackets; lineBreakNode stays null when there are no
                // brackets or they hold no expressions.
                GroupNode lineBreakNode = null;
                if (tokenCursor.peekToken() instanceof BracketOpenToken) {
                    tokenCursor.advance();
                    Regex regexPattern = StringUtils.pattern;
                    List orderNodes = new ArrayList();
                    // Stops at a closing bracket or at end of input; a missing closing bracket is
                    // tolerated and nothing extra is consumed.
                    while (!tokenCursor.isAtEnd()) {
                        Token token = tokenCursor.peekToken();
                        if (token != null && (token instanceof BracketCloseToken)) {
                            break;
                        }
                        MathNode expression = mathParser.parseExpression();
                        if (expression != null) {
                            orderNodes.add(expression);
                        }
                    }
                    if (tokenCursor.peekToken() instanceof BracketCloseToken) {
                        tokenCursor.advance();
                    }
                    if (orderNodes.isEmpty()) {
                        orderNodes = null;
                    }
                    if (orderNodes != null) {
                        lineBreakNode = new GroupNode(orderNodes, null);
                    }
                }
                MathNode argument3 = mathParser.parseArgument();
                if (argument3 == null) {
                    argument3 = new TextNode(null, "");
                }
                Token tokenLookAhead;
                int offset = 0;
                // Peeks past whitespace tokens without consuming them; end of input or an EOF
                // token leaves the lookahead null, so no second argument is read.
                while (true) {
                    tokenLookAhead = tokenCursor.lookAhead(offset);
                    if (tokenLookAhead == null || (tokenLookAhead instanceof EofToken)) {
                        tokenLookAhead = null;
                        break;
                    }
                    if (!(tokenLookAhead instanceof WhitespaceToken)) {
                        break;
                    }
                    offset++;
                }
                // A second argument in braces is the variable of the derivative
                MathNode variableNode = null;
                if (tokenLookAhead instanceof BraceOpenToken) {
                    variableNode = mathParser.parseArgument();
                }
                // pdv uses the partial symbol; every other command name uses an upright d.
                MathNode textNode = commandName.equals("pdv") ? new SymbolNode("partial", "∂", null) : new Group(CollectionsKt.listOf(new TextNode(null, "d")), MathFontVariant.ROMAN, null);
                // With two arguments the first is the function, placed in the numerator, and the
                // second becomes the variable. With one argument it is the variable, and the
                // numerator holds only the operator.
                MathNode functionNode = variableNode != null ? argument3 : null;
                if (variableNode != null) {
                    argument3 = variableNode;
                }
                // An order is raised on both the operator in the numerator and the variable in the
                // denominator, while the operator in the denominator stays plain.
                MathNode lineBreakNode2 = lineBreakNode != null ? new Superscript(textNode, lineBreakNode, null) : textNode;
                if (lineBreakNode != null) {
                    argument3 = new Superscript(argument3, lineBreakNode, null);
                }
                List numerator = CollectionsKt.createListBuilder();
                numerator.add(lineBreakNode2);
                if (functionNode != null) {
                    numerator.add(functionNode);
                }
                // Example: pdv[2]{f}{x} gives the numerator ∂^2 f over the denominator ∂ x^2, and
                // dv{x} gives d over d x.
                return new FractionNode(new GroupNode(CollectionsKt.build(numerator), null), new GroupNode(CollectionsKt.listOf(new MathNode[]{textNode, argument3}), null), null, 12);
            case 3:
                return NodeUtils.delimited(mathParser, "‖", "‖");
            // Cases 4 and 7 build the same delimiters, as do cases 5 and 8.
            case 4:
                return NodeUtils.delimited(mathParser, "⟨", "|");
            case 5:
                return NodeUtils.delimited(mathParser, "|", "⟩");
            case 6:
                return NodeUtils.delimited(mathParser, "⟨", "⟩");
            case 7:
                return NodeUtils.delimited(mathParser, "⟨", "|");
            case 8:
                return NodeUtils.delimited(mathParser, "|", "⟩");
            case 9:
                // Cases 9 to 11 share one rule. With no argument the command name comes back as
                // literal text. A text argument gives its text, a group joins its items' text, and
                // any other node gives an empty label.
                MathNode argument4 = mathParser.parseArgument();
                if (argument4 == null) {
                    return new TextNode(null, "\\label");
                }
                if (argument4 instanceof TextNode) {
                    labelText = ((TextNode) argument4).text;
                } else if (argument4 instanceof GroupNode) {
                    Regex regexPattern2 = StringUtils.pattern;
                    labelText = StringUtils.joinText(((GroupNode) argument4).items);
                } else {
                    labelText = "";
                }
                return new LabelNode(null, labelText);
            case 10:
                MathNode argument5 = mathParser.parseArgument();
                if (argument5 == null) {
                    return new TextNode(null, "\\ref");
                }
                if (argument5 instanceof TextNode) {
                    labelText = ((TextNode) argument5).text;
                } else if (argument5 instanceof GroupNode) {
                    Regex regexPattern3 = StringUtils.pattern;
                    labelText = StringUtils.joinText(((GroupNode) argument5).items);
                } else {
                    labelText = "";
                }
                return new RefNode(null, labelText);
            case 11:
                MathNode argument6 = mathParser.parseArgument();
                if (argument6 == null) {
                    return new TextNode(null, "\\eqref");
                }
                if (argument6 instanceof TextNode) {
                    labelText = ((TextNode) argument6).text;
                } else if (argument6 instanceof GroupNode) {
                    Regex regexPattern4 = StringUtils.pattern;
                    labelText = StringUtils.joinText(((GroupNode) argument6).items);
                } else {
                    labelText = "";
                }
                return new EqRefNode(null, labelText);
            case 12:
                Token nextToken = tokenCursor.peekToken();
                // Starred only when the next token is text that starts with an asterisk; that
                // token is then consumed before the argument is read.
                boolean starred = (nextToken instanceof TextToken) && StringsKt.startsWith(((TextToken) nextToken).text, "*", false);
                if (starred) {
                    Token starToken = tokenCursor.peekToken();
                    Objects.requireNonNull(starToken);
                    TextToken textToken = (TextToken) starToken;
                    tokenCursor.advance();
                    StringsKt.removePrefix(textToken.text, "*");
                }
                MathNode argument7 = mathParser.parseArgument();
                if (argument7 == null) {
                    argument7 = new TextNode(null, "");
                }
                return new StarNode(argument7, starred, null);
            case 13:
                // Produces a starred node whose body is an empty group, without reading any
                // tokens.
                return new StarNode(new GroupNode(EmptyList.INSTANCE, null), true, null);
            case 14:
                MathNode argument8 = mathParser.parseArgument();
                if (argument8 == null) {
                    argument8 = new TextNode(null, "");
                }
                Regex regexPattern5 = StringUtils.pattern;
                // The words are the joined text of a group's items, or of the single node when the
                // argument is not a group.
                return new WordsNode(argument8 instanceof GroupNode ? StringUtils.joinText(((GroupNode) argument8).items) : StringUtils.joinText(CollectionsKt.listOf(argument8)), null, null, 6);
            case 15:
                // Without an opening brace the command comes back as literal text and nothing is
                // consumed.
                if (!(tokenCursor.peekToken() instanceof BraceOpenToken)) {
                    return new TextNode(null, "\\substack");
                }
                tokenCursor.advance();
                ArrayList rows = new ArrayList();
                ArrayList currentRow = new ArrayList();
                // Rows are split on line-break tokens. The closing brace ends the loop and is
                // consumed, and end of input also ends it without error.
                while (!tokenCursor.isAtEnd()) {
                    Token rowToken = tokenCursor.peekToken();
                    if (rowToken instanceof BraceCloseToken) {
                        tokenCursor.advance();
                        break;
                    }
                    if (rowToken instanceof LineBreakToken) {
                        tokenCursor.advance();
                        rows.add(CollectionsKt.toList(currentRow));
                        currentRow = new ArrayList();
                    } else {
                        MathNode rowExpression = mathParser.parseExpression();
                        if (rowExpression != null) {
                            currentRow.add(rowExpression);
                        }
                    }
                }
                // A trailing row is kept only if it is non-empty, so a final line break adds no
                // empty row, while two line breaks in a row do add an empty one.
                if (!currentRow.isEmpty()) {
                    rows.add(currentRow);
                }
                return new MatrixNode(rows, null);
            case 16:
                // Unlike the derivative rule, an empty bracket pair still yields an empty group
                // here; only a missing bracket gives a null option.
                if (!(tokenCursor.peekToken() instanceof BracketOpenToken)) {
                    optionalArgument = null;
                } else {
                    tokenCursor.advance();
                    Regex regexPattern6 = StringUtils.pattern;
                    ArrayList optionNodes = new ArrayList();
                    while (!tokenCursor.isAtEnd()) {
                        Token optionToken = tokenCursor.peekToken();
                        if (optionToken == null || !(optionToken instanceof BracketCloseToken)) {
                            MathNode optionExpression = mathParser.parseExpression();
                            if (optionExpression != null) {
                                optionNodes.add(optionExpression);
                            }
                        } else {
                            break;
                        }
                    }
                    if (!tokenCursor.isAtEnd()) {
                        if (tokenCursor.peekToken() == null) {
                            throw new Exception("期望 ]，但到达文件末尾");
                        }
                        tokenCursor.advance();
                    }
                    optionalArgument = new GroupNode(optionNodes, null);
                }
                MathNode argument9 = mathParser.parseArgument();
                if (argument9 == null) {
                    argument9 = new TextNode(null, "");
                }
                return new OptionalNode(argument9, optionalArgument, null);
            // Cases 17 to 28 read no tokens and emit fixed spacing, except 18, which gives a
            // zero-width space, and 20, which gives a line break.
            case 17:
                return new SpacingNode(spaceWidth, null);
            case 18:
                return new SpaceNode(null, "0pt");
            case 19:
                return new SpacingNode(spaceWidth, null);
            case 20:
                return new LineBreak(null);
            case 21:
                return new SpacingNode(spaceWidth3, null);
            case 22:
                return new SpacingNode(spaceWidth3, null);
            case 23:
                return new SpacingNode(spaceWidth4, null);
            case 24:
                return new SpacingNode(spaceWidth4, null);
            case 25:
                return new SpacingNode(spaceWidth4, null);
            case 26:
                return new SpacingNode(spaceWidth2, null);
            case 27:
                return new SpacingNode(spaceWidth2, null);
            case 28:
                return new SpacingNode(SpaceWidth.QQUAD, null);
            default:
                return new SpacingNode(SpaceWidth.QUAD, null);
        }
    }
}
