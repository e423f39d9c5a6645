/*
 * Turns one already-recognised math command into a MathNode, choosing the behaviour by the
 * commandId fixed at construction. A case reads its arguments through the MathTokenizer
 * (parseArgument, parseAtom) and, where it needs to look ahead, the TokenCursor (peekToken,
 * advance, runGuarded); a missing argument usually becomes an empty TextNode rather than an error.
 * Most cases build nodes directly; cases 0, 3, 4 and 5 hand off to a CommandParser run under
 * runGuarded, and cases 7 and 8 also read limits through ParserSupport.parseLimits. The command
 * name s becomes the node name in case 6 and picks delimiters in case 14.
 */
package unnamed;

import java.util.List;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Holds only the final commandId, but its cases may advance the cursor they are given and change
 * parser2.globalFlag.
 */
public final class MathCommandHandler implements CommandParser2 {

    /**
     * Selects the branch of parse; any value outside 0 to 28 reaches the default case.
     */
    public final int commandId;

    public MathCommandHandler(int commandId) {
        this.commandId = commandId;
    }

    /**
     * Each branch starts with s.getClass(), which throws NullPointerException for a null command
     * name before any token is consumed.
     */
    @Override
    public final MathNode parse(
            final TokenCursor parser,
                                final MathTokenizer parser2,
            final String s
    ) throws Exception {
        final int id = this.commandId;

        // THIN spacing is shared by cases 14, 23, 25 and 28, which place it between their parts.
        SpaceWidth small = SpaceWidth.THIN;

        // Default name text for cases 7 and 8; it stays empty when no branch below extracts a
        // name, which leads to their fallback text.
        String str = "";
        switch (id) {

            case 0: {
                s.getClass();
                // Cases 0, 3, 4 and 5 differ only in the mode number given to CommandParser (3, 2,
                // 0 and 1); runGuarded runs it and its result is cast to MathNode.
                return (MathNode) parser.runGuarded(new CommandParser(parser, parser2, 3));
            }
            case 1: {
                s.getClass();

                // globalFlag is raised for the duration of parseAtom; if it is still true when
                // parseAtom returns, the missing-assignment error is reported.
                parser2.globalFlag = true;
                MathNode result;
                try {
                    result = parser2.parseAtom();
                    if (result == null) {
                        // A null atom becomes an empty TextNode, so this case still returns a
                        // node.
                        result = new TextNode(
                                null, "");
                    }

                    if (parser2.globalFlag) {
                        MathParseHelpers.report(
                                parser, parser2,
                                "Expected an assignment after \\global");
                    }
                } finally {
                    // The finally block lowers the flag even when parseAtom or report throws, so a
                    // failure here cannot leave it set for later commands.
                    parser2.globalFlag = false;
                }
                return result;
            }
            case 2: {
                s.getClass();

                // Case 2 reads nothing and yields an empty TextNode.
                return new TextNode(null, "");
            }
            case 3: {
                s.getClass();

                return (MathNode) parser.runGuarded(new CommandParser(parser, parser2, 2));
            }
            case 4: {
                s.getClass();


                return (MathNode) parser.runGuarded(new CommandParser(parser, parser2, 0));
            }
            case 5: {
                s.getClass();


                return (MathNode) parser.runGuarded(new CommandParser(parser, parser2, 1));
            }
            case 6: {
                s.getClass();

                // Case 6 keeps the command name itself as a RawCommandNode without reading any
                // argument.
                final RawCommandNode command = new RawCommandNode(null, s);
                return command;
            }
            case 7: {
                s.getClass();

                // The optional star is found by peeking: only a TextToken whose text equals "*"
                // counts, and only then is it consumed, so any other token stays for
                // parseArgument.
                Token token = parser.peekToken();
                boolean justStar;
                if (token instanceof TextToken) {
                    justStar = Intrinsics.areEqual(((TextToken) token).text, "*");
                } else {
                    justStar = false;
                }
                if (justStar) {
                    parser.advance();
                }
                final MathNode nextGroup = parser2.parseArgument();

                // A missing argument returns the literal text \operatorname instead of failing.
                if (nextGroup == null) {
                    final TextNode fallback = new TextNode(null, "\\operatorname");
                    return fallback;
                }

                MathNode group = nextGroup;
                String text = str;
                // The name is taken from a TextNode's text or the joined items of a GroupNode; any
                // other node kind leaves it empty.
                if (group instanceof TextNode) {
                    text = ((TextNode) group).text;
                } else if (group instanceof GroupNode) {
                    text = StringUtils.joinText(((GroupNode) group).items);
                }
                if (text.length() == 0) {
                    final TextNode fallback2 = new TextNode(null, "\\operatorname");
                    return fallback2;
                }

                // parseLimits reads optional limits after the name and returns subscript,
                // superscript and limits mode in that order; either script may be null.
                Triple triple = ParserSupport.parseLimits(
                        parser2, parser);

                MathNode sub = (MathNode) triple.getFirst();
                MathNode sup = (MathNode) triple.getSecond();
                LimitsMode limitsMode = (LimitsMode) triple.getThird();

                // With neither script the result is a plain OperatorNameNode and the limits mode
                // is dropped; otherwise an OperatorNode carries both scripts, the mode and the
                // star flag, so name "x" with only a subscript gives OperatorNode("x", sub, null,
                // mode, justStar).
                if (sub == null && sup == null) {
                    final OperatorNameNode operator = new OperatorNameNode(null, text);
                    return operator;
                }

                return new OperatorNode(text, sub, sup, limitsMode, justStar, null);
            }
            case 8: {
                s.getClass();


                final MathNode base = parser2.parseArgument();
                if (base == null) {
                    final TextNode fallback = new TextNode(null, "\\mathop");
                    return fallback;
                }

                // The type tests below look at the node returned by ListUtils.unwrap, not at the
                // raw argument.
                MathNode transformed = ListUtils.unwrap(base);
                // An argument that is already an operator is rebuilt with newly read limits laid
                // over its own: a new script replaces the old one only when present, and a mode
                // other than AUTO overrides the stored one. Example: op has subscript a and limits
                // L, and the new read gives superscript b with AUTO, so the result has subscript
                // a, superscript b, limits L and keeps op.movable.
                if (transformed instanceof OperatorNode) {

                    final Triple triple = ParserSupport.parseLimits(
                            parser2, parser);

                    MathNode sub = (MathNode) triple.getFirst();

                    MathNode sup = (MathNode) triple.getSecond();


                    LimitsMode limitsMode = (LimitsMode) triple.getThird();

                    final OperatorNode op = (OperatorNode) transformed;
                    String name = op.name;

                    MathNode newSub = sub == null ? op.sub : sub;
                    MathNode newSup = sup == null ? op.sup : sup;
                    LimitsMode finalLimits;
                    if (limitsMode != LimitsMode.AUTO) {
                        finalLimits = limitsMode;
                    } else {

                        finalLimits = op.limits;
                    }

                    boolean movable = op.movable;

                    final OperatorNode operator2 = new OperatorNode(name, newSub, newSup, finalLimits, movable, null);
                    return operator2;
                }

                // Otherwise the name is pulled from whichever of seven node kinds matches, tested
                // in this order; any other kind leaves str empty.
                if (transformed instanceof TextNode) {
                    str = ((TextNode) transformed).text;
                } else if (transformed instanceof GroupNode) {

                    str = StringUtils.joinText(((GroupNode) transformed).items);
                } else if (transformed instanceof OperatorNameNode) {

                    str = ((OperatorNameNode) transformed).name;
                } else if (transformed instanceof RawCommandNode) {

                    str = ((RawCommandNode) transformed).name;
                } else if (transformed instanceof SymbolNode) {

                    str = ((SymbolNode) transformed).symbol;
                } else if (transformed instanceof CommandText) {

                    str = ((CommandText) transformed).text;
                } else if (transformed instanceof WordsNode) {

                    str = ((WordsNode) transformed).text;
                }
                // An empty name returns the literal text \mathop.
                if (str.length() == 0) {
                    final TextNode fallback3 = new TextNode(null, "\\mathop");
                    return fallback3;
                }

                Triple triple = ParserSupport.parseLimits(
                        parser2, parser);

                MathNode sub = (MathNode) triple.getFirst();
                MathNode sup = (MathNode) triple.getSecond();
                LimitsMode limitsMode = (LimitsMode) triple.getThird();

                // Unlike case 7, an OperatorNode is built here even when both scripts are null,
                // and its fifth argument is always true.
                final OperatorNode operatorFinal = new OperatorNode(str, sub, sup, limitsMode, true, null);

                return operatorFinal;
            }
            case 9: {
                s.getClass();

                // Cases 9 and 11 build a ModOperator with no operand, differing only in style BMOD
                // or MOD; case 10 reads one argument, passed on even when null, for PMOD.
                ModStyle command = ModStyle.BMOD;

                final ModOperator mod = new ModOperator((MathNode) null, command, null);
                return mod;
            }
            case 10: {
                s.getClass();

                final MathNode modulo = parser2.parseArgument();
                ModStyle command = ModStyle.PMOD;

                final ModOperator mod2 = new ModOperator(modulo, command, null);
                return mod2;
            }
            case 11: {
                s.getClass();


                ModStyle command = ModStyle.MOD;

                final ModOperator mod3 = new ModOperator((MathNode) null, command, null);
                return mod3;
            }
            case 12: {
                s.getClass();

                // Cases 12, 13 and 26 delegate to NodeUtils.delimited with a fixed pair of
                // delimiters: bars, angle brackets or parentheses.
                return NodeUtils.delimited(
                        parser2, "|", "|");
            }
            case 13: {
                s.getClass();

                return NodeUtils.delimited(
                        parser2, "⟨", "⟩");
            }
            case 14: {
                s.getClass();

                final MathNode secondGroup = parser2.parseArgument();
                final MathNode third = parser2.parseArgument();

                MathNode second = secondGroup;
                // Each missing argument becomes an empty TextNode, so the delimited node always
                // holds four items.
                if (secondGroup == null) {
                    second = new TextNode(null, "");
                }
                MathNode then = third;
                if (third == null) {
                    then = new TextNode(null, "");
                }


                // Only the exact name "comm" selects square brackets; any other name routed here
                // gets braces.
                final String leftDelimiter = s.equals("comm") ? "[" : "{";


                final String rightDelimiter = s.equals("comm") ? "]" : "}";

                // Item order is first argument, comma, thin space, second argument; arguments a
                // and b under the name "comm" give a, comma, space, b inside square brackets.
                final MathNode[] array = new MathNode[]{second, new TextNode(null, ","), new SpacingNode(small, null), then};
                List list = CollectionsKt.listOf(array);
                final DelimitedNode comm = new DelimitedNode(null, leftDelimiter, rightDelimiter, list);
                return comm;
            }
            case 15: {
                s.getClass();

                final MathNode modelsText = parser2.parseArgument();
                MathNode result;
                if (modelsText == null) {
                    result = new TextNode(null, "");
                } else {
                    result = modelsText;
                }

                List modulusModels = ListUtils.nodeAsList(result);

                // The argument's node list is wrapped with an empty left delimiter and a bar on
                // the right.
                final DelimitedNode mod4 = new DelimitedNode(null, "", "|", modulusModels);
                return mod4;
            }
            case 16: {
                s.getClass();

                final MathNode binomN = parser2.parseArgument();
                MathNode result;
                if (binomN == null) {
                    result = new TextNode(null, "");
                } else {
                    result = binomN;
                }

                // Case 16 returns NodeUtils.plain of the argument, or of an empty TextNode when it
                // is missing.
                MathNode binomNModels = NodeUtils.plain(result);
                return binomNModels;
            }
            case 17: {
                s.getClass();

                final MathNode chemGroup = parser2.parseArgument();

                MathNode chemGroupN;
                if (chemGroup == null) {
                    chemGroupN = new TextNode(null, "");
                } else {
                    chemGroupN = chemGroup;
                }

                List chemModels = CollectionsKt.listOf(chemGroupN);
                // The argument's text is joined and trimmed before matching, so surrounding spaces
                // are ignored: " # " becomes "#".
                CharSequence normalized = StringsKt.trim((CharSequence) StringUtils.joinText(chemModels));
                String bondCode = normalized.toString();


                Pair result = null;
                switch (bondCode) {
                    // "-" falls through to "1" and that pair returns at once; "=" with "2", "#"
                    // with "3", and "~" with "1.5" likewise share a result and break to the shared
                    // return.
                    case "-":

                    case "1":
                        result = new Pair(
                                "singlebond", "−");
                        return new SymbolNode(
                                (String) result.getFirst(), (String) result.getSecond(), null);
                    case "=":

                    case "2":
                        result = new Pair(
                                "doublebond", "=");
                        break;
                    case "#":

                    case "3":
                        result = new Pair(
                                "triplebond", "≡");
                        break;
                    case "~":

                    case "1.5":
                        result = new Pair(
                                "aromaticbond", "∼");
                        break;
                    // Any other text, including an empty one, becomes a SymbolNode named "bond"
                    // that shows the trimmed text as given; "4" gives ("bond", "4").
                    default:
                        result = new Pair(
                                "bond", bondCode);
                }
                return new SymbolNode(
                        (String) result.getFirst(), (String) result.getSecond(), null);
            }
            case 18: {
                s.getClass();


                // Cases 18 to 20 read nothing and return fixed one-character text: a slash, then
                // two characters written as Unicode escapes.
                return new TextNode(null, "/");
            }
            case 19: {
                s.getClass();

                return new TextNode(null, "\u00b2");
            }
            case 20: {
                s.getClass();


                return new TextNode(null, "\u00b3");
            }
            case 21: {
                s.getClass();

                final MathNode vector = parser2.parseArgument();
                MathNode result;
                if (vector == null) {
                    result = new TextNode(null, "");
                } else {
                    result = vector;
                }

                List vf = ListUtils.nodeAsList(result);
                // The argument's node list is wrapped in a Group with the BOLD_SYMBOL font
                // variant.
                MathFontVariant boldFont = MathFontVariant.BOLD_SYMBOL;

                final Group boldSym = new Group(vf, boldFont, null);
                return boldSym;
            }
            case 22: {
                s.getClass();

                final MathNode vecOf = parser2.parseArgument();
                MathNode result;
                if (vecOf == null) {
                    result = new TextNode(null, "");
                } else {
                    result = vecOf;
                }

                // Cases 22 and 24 both return NodeUtils.styled of the argument, substituting an
                // empty TextNode when it is missing.
                return NodeUtils.styled(result);
            }
            case 23: {
                s.getClass();

                final MathNode mod2v = parser2.parseArgument();
                MathNode result;
                if (mod2v == null) {
                    result = new TextNode(null, "");
                } else {
                    result = mod2v;
                }
                // Cases 23 and 25 read two arguments in order, make the first plain and the second
                // styled, and join them with a thin space in one GroupNode.
                MathNode left = NodeUtils.plain(result);


                MathNode mod2v2 = parser2.parseArgument();
                MathNode result2;
                if (mod2v2 == null) {
                    result2 = new TextNode(null, "");
                } else {
                    result2 = mod2v2;
                }
                Group right = NodeUtils.styled(result2);


                final MathNode[] array2 = new MathNode[]{left, new SpacingNode(small, null), right};
                List combo = CollectionsKt.listOf(array2);
                final GroupNode result3 = new GroupNode(combo, null);
                return result3;
            }
            case 24: {
                s.getClass();

                final MathNode mod2s = parser2.parseArgument();

                MathNode result;
                if (mod2s == null) {
                    result = new TextNode(null, "");
                } else result = mod2s;


                return NodeUtils.styled(result);
            }
            case 25: {
                s.getClass();

                final MathNode mod2m = parser2.parseArgument();

                MathNode left;
                if (mod2m == null) {
                    left = new TextNode(null, "");
                } else left = mod2m;
                left = NodeUtils.plain(left);


                MathNode mod2m2 = parser2.parseArgument();
                MathNode result2;
                if (mod2m2 == null) {
                    result2 = new TextNode(null, "");
                } else {
                    result2 = mod2m2;
                }
                Group right = NodeUtils.styled(result2);


                final SpacingNode spacingNode = new SpacingNode(small, null);
                final MathNode[] array3 = new MathNode[]{left, spacingNode, right};
                List combo2 = CollectionsKt.listOf(array3);
                final GroupNode result3 = new GroupNode(combo2, null);
                return result3;
            }
            case 26: {
                s.getClass();

                return NodeUtils.delimited(
                        parser2, "(", ")");
            }
            case 27: {
                s.getClass();

                final MathNode volume = parser2.parseArgument();

                MathNode result;
                if (volume == null) {
                    result = new TextNode(null, "");
                } else {
                    result = volume;
                }
                MathNode volLower = NodeUtils.plain(result);


                MathNode volume1 = parser2.parseArgument();
                MathNode result2;
                if (volume1 == null) {
                    result2 = new TextNode(null, "");
                } else {
                    result2 = volume1;
                }
                MathNode volUpper = NodeUtils.plain(result2);


                // The en dash sits between the two plain arguments, so arguments 1 and 5 give a
                // group of 1, dash, 5.
                final TextNode textNode = new TextNode(null, "–");
                final MathNode[] array4 = new MathNode[]{volLower, textNode, volUpper};
                List volumeModels = CollectionsKt.listOf(array4);
                final GroupNode result3 = new GroupNode(volumeModels, null);
                return result3;
            }
            case 28: {
                s.getClass();

                MathNode volumePrime = parser2.parseArgument();

                MathNode resultPrime;
                if (volumePrime == null) {
                    resultPrime = new TextNode(null, "");
                } else resultPrime = volumePrime;
                // Case 28 reads three arguments: the first two form a plain range around an en
                // dash, and the third, styled, follows after a thin space, giving a nested group
                // of range, space, third.
                resultPrime = NodeUtils.plain(resultPrime);


                MathNode volumeLower = parser2.parseArgument();
                MathNode result;
                if (volumeLower == null) {
                    result = new TextNode(null, "");
                } else {
                    result = volumeLower;
                }
                MathNode primeModels = NodeUtils.plain(result);


                MathNode volumeUpper = parser2.parseArgument();
                MathNode resultUpper;
                if (volumeUpper == null) {
                    resultUpper = new TextNode(null, "");
                } else resultUpper = volumeUpper;
                Group volumeModels = NodeUtils.styled(resultUpper);


                final TextNode textNode2 = new TextNode(null, "–");
                final MathNode[] array5 = new MathNode[]{resultPrime, textNode2, primeModels};
                List lower = CollectionsKt.listOf(array5);


                final GroupNode lowerFinal = new GroupNode(lower, null);
                final SpacingNode spacingNode2 = new SpacingNode(small, null);
                final MathNode[] array6 = new MathNode[]{lowerFinal, spacingNode2, volumeModels};
                List finalList = CollectionsKt.listOf(array6);
                final GroupNode result3 = new GroupNode(finalList, null);
                return result3;
            }
            default: {
                s.getClass();

                MathNode volumeLower = parser2.parseArgument();

                MathNode result;
                if (volumeLower == null) {
                    result = new TextNode(null, "");
                } else {
                    result = volumeLower;
                }


                // The default case appends a degree SymbolNode after the argument, or after an
                // empty TextNode when none was read.
                final SymbolNode degree = new SymbolNode("degree", "°", null);
                final MathNode[] array = new MathNode[]{result, degree};
                List list = CollectionsKt.listOf(array);
                final GroupNode lowerFinal = new GroupNode(list, null);
                return lowerFinal;
            }
        }
    }
}
