/*
 * Turns backslash commands in a math expression into tree nodes, with one handler instance per
 * command family and the family number fixed at construction. parse hands the call to one private
 * routine chosen by kind. Each routine consumes its arguments from the shared MathTokenizer with
 * parseArgument, or inspects the current token through TokenHelpers, in a fixed order, because
 * every read advances the token stream. A missing argument mostly becomes empty text, though a few
 * commands give back their own name as text instead. The counter-style commands write into the
 * tokenizer's localCounters map and counterScope, and later commands look names up in that map.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

/**
 * One class stands in for many commands; callers build one instance per kind and register it as a
 * CommandParser2.
 */
public final class CommandHandler implements CommandParser2 {

    /**
     * Selects the routine used by parse; 0 to 28 each map to one routine, and any other value,
     * including negatives, falls through to parseOiintOperator.
     */
    public final int kind;

    public CommandHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        switch (kind) {
            case 0: return parseSideset(tokens, parser, name);
            case 1: return parseTensor(tokens, parser, name);
            case 2: return parseBareTensor(tokens, parser, name);
            case 3: return parsePrescript(tokens, parser, name);
            case 4: return parseStackelement(tokens, parser, name);
            case 5: return parseStackrel(tokens, parser, name);
            case 6: return parseNewcounter(tokens, parser, name);
            case 7: return parseSetcounter(tokens, parser, name);
            case 8: return parseFormatcounter(tokens, parser, name);
            case 9: return parsePrepOne(tokens, parser, name);
            case 10: return parseArrayOne(tokens, parser, name);
            case 11: return parsePrepTwo(tokens, parser, name);
            case 12: return parseLeftRight(tokens, parser, name);
            case 13: return parseShortDelimiter(tokens, parser, name);
            case 14: return parseDelimSize(tokens, parser, name);
            case 15: return parseFraction(tokens, parser, name);
            case 16: return parseDisplayFraction(tokens, parser, name);
            case 17: return parseTextFraction(tokens, parser, name);
            case 18: return parseContinuedFraction(tokens, parser, name);
            case 19: return parseScripted(tokens, parser, name);
            case 20: return parseTextScripted(tokens, parser, name);
            case 21: return parseDisplayScripted(tokens, parser, name);
            case 22: return parseRulelessFraction(tokens, parser, name);
            case 23: return parseBinom(tokens, parser, name);
            case 24: return parseBegingroup(tokens, parser, name);
            case 25: return parseEndgroup(tokens, parser, name);
            case 26: return parseOperatorname(tokens, parser, name);
            case 27: return parseWrapper(tokens, parser, name);
            case 28: return parseIntOperator(tokens, parser, name);
            // Catches every kind outside 0 to 28, not just 29.
            default: return parseOiintOperator(tokens, parser, name);
        }
    }

    /**
     * The base is read first; when it is missing, the literal text \tensor comes back and no
     * script list is read at all.
     */
    private MathNode parseTensor(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode base = parser.parseArgument();
        if (base == null) {
            return new TextNode(null, "\\tensor");
        }
        // Every argument after the base is collected as a script of the tensor.
        List<MathNode> scripts = StringUtils.parseArgumentList(parser, tokens);
        return new TensorNode(base, scripts, null);
    }

    /**
     * Same as parseTensor but with no base argument: an empty text node stands in as the base and
     * every argument is a script.
     */
    private MathNode parseBareTensor(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        List<MathNode> scripts = StringUtils.parseArgumentList(parser, tokens);
        return new TensorNode(new TextNode(null, ""), scripts, null);
    }

    /**
     * Reads two script pairs (first is the subscript, second the superscript) before the base, so
     * the left scripts are written before the right ones.
     */
    private MathNode parseSideset(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        Pair left = StringUtils.parseScriptPair(parser, tokens);
        MathNode lsub = (MathNode) left.getFirst();
        MathNode lsup = (MathNode) left.getSecond();
        Pair right = StringUtils.parseScriptPair(parser, tokens);
        MathNode rsub = (MathNode) right.getFirst();
        MathNode rsup = (MathNode) right.getSecond();
        MathNode base = parser.parseArgument();
        // By this point both script pairs are consumed, so a missing base discards them and yields
        // only the literal command text.
        if (base == null) {
            return new TextNode(null, "\\sideset");
        }
        return new SideSet(lsub, lsup, rsub, rsup, base, null);
    }

    /**
     * Three mandatory arguments in the order subscript, superscript, base; any one missing returns
     * the literal text, with the earlier arguments already consumed.
     */
    private MathNode parsePrescript(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode sub = parser.parseArgument();
        if (sub == null) {
            return new TextNode(null, "\\prescript");
        }
        MathNode sup = parser.parseArgument();
        if (sup == null) {
            return new TextNode(null, "\\prescript");
        }
        MathNode base = parser.parseArgument();
        if (base == null) {
            return new TextNode(null, "\\prescript");
        }
        // An argument that parsed to a group with no items, or to text that is blank, counts as
        // absent, so PrescriptNode gets null for it; for example a subscript of whitespace only
        // becomes null while a superscript "2" is kept.
        MathNode subNode = sub;
        if ((subNode instanceof GroupNode && ((GroupNode) subNode).items.isEmpty())
            || (subNode instanceof TextNode && StringsKt.isBlank(((TextNode) subNode).text))) {
            subNode = null;
        }
        // Same emptiness rule as for the subscript above, applied to the superscript.
        MathNode supNode = sup;
        if ((supNode instanceof GroupNode && ((GroupNode) supNode).items.isEmpty())
            || (supNode instanceof TextNode && StringsKt.isBlank(((TextNode) supNode).text))) {
            supNode = null;
        }
        return new PrescriptNode(subNode, supNode, base, null);
    }

    /**
     * First argument is the upper part, second the base; a missing one becomes empty text so a
     * StackElement is always built.
     */
    private MathNode parseStackelement(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode base = parser.parseArgument();
        if (base == null) base = new TextNode(null, "");
        // Here the top goes in the second constructor slot; parseStackrel puts it in the third,
        // and that slot is the only difference between the two routines.
        return new StackElement(base, top, null, null);
    }

    private MathNode parseStackrel(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode base = parser.parseArgument();
        if (base == null) base = new TextNode(null, "");
        // Same argument order as parseStackelement, but the top lands in the third slot instead of
        // the second.
        return new StackElement(base, null, top, null);
    }

    private MathNode parseNewcounter(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // Each argument is flattened to its joined text and trimmed; a missing argument passes
        // through nodeAsListOrEmpty and so becomes an empty string instead of failing.
        String counterName = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsListOrEmpty(parser.parseArgument()))).toString();
        String resetName = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsListOrEmpty(parser.parseArgument()))).toString();
        String formatName = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsListOrEmpty(parser.parseArgument()))).toString();
        // The stored value is derived from the reset and format names; when expandMacro gives null
        // nothing is stored, but the arguments are still consumed.
        String value = ParseHelpers.expandMacro(parser, resetName, formatName);
        if (value != null) {
            // The map is created lazily, on the first counter write.
            if (parser.localCounters == null) {
                parser.localCounters = new LinkedHashMap<>();
            }
            // putScoped returns the updated scope, which must be written back to counterScope or
            // the scope change is lost.
            parser.counterScope = parser.putScoped(parser.localCounters, parser.counterScope, counterName, value, false);
        }
        // Produces no visible output; the command only changes tokenizer state.
        return new TextNode(null, "");
    }

    private MathNode parseSetcounter(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        String counterName = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsListOrEmpty(parser.parseArgument()))).toString();
        String valueArg = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsListOrEmpty(parser.parseArgument()))).toString();
        // The value argument is first tried as a key of an existing entry; for example with "a"
        // stored as "5", setting b from "a" stores "5", while setting b from "7" stores the
        // literal "7".
        String resolved = parser.localCounters != null ? parser.localCounters.get(valueArg) : null;
        String value = resolved != null ? resolved : valueArg;
        // Lazy creation as in parseNewcounter, needed here because the lookup above tolerates a
        // null map.
        if (parser.localCounters == null) {
            parser.localCounters = new LinkedHashMap<>();
        }
        // The returned scope replaces counterScope, exactly as in parseNewcounter.
        parser.counterScope = parser.putScoped(parser.localCounters, parser.counterScope, counterName, value, false);
        return new TextNode(null, "");
    }

    private MathNode parseFormatcounter(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // Only the optional name is read; without one, the command yields empty text and leaves
        // the rest of the stream alone.
        String label = ParseHelpers.readOptionalName(parser);
        if (label == null) return new TextNode(null, "");
        // The label goes into a Block of kind 4 with no child items.
        return new Block(4, label, EmptyList.INSTANCE);
    }

    /**
     * With a label, the items go into Block 12; without one, they become a plain group. A
     * missing argument yields empty text even after a label was read.
     */
    private MathNode parsePrepOne(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // The optional label is read before the mandatory argument, so its tokens are consumed
        // first.
        String label = ParseHelpers.readOptionalName(parser);
        MathNode arg = parser.parseArgument();
        if (arg == null) return new TextNode(null, "");
        // A group argument is unwrapped to its items, and any other node is wrapped in a
        // one-element list, so the result never holds a group directly inside a group.
        java.util.List<MathNode> items = arg instanceof GroupNode ? ((GroupNode) arg).items : ListUtils.nodeAsList(arg);
        if (label != null) {
            return new Block(12, label, items);
        }
        return new GroupNode(items, null);
    }

    /**
     * Reads a type argument and then a content argument; if either is missing, empty text comes
     * back, and the type argument is already consumed when the content is the one missing.
     */
    private MathNode parseArrayOne(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode typeArg = parser.parseArgument();
        if (typeArg == null) return new TextNode(null, "");
        String typeKey = StringUtils.plainTextOf(typeArg);
        // The type text is first looked up in localCounters, so a stored name can stand in for it;
        // if no entry is found, the plain text is used as is.
        String type = (parser.localCounters != null ? parser.localCounters.get(typeKey) : null);
        if (type == null) type = typeKey;
        MathNode contentArg = parser.parseArgument();
        if (contentArg == null) return new TextNode(null, "");
        // Content is unwrapped from a group the same way as in parsePrepOne.
        java.util.List<MathNode> items = contentArg instanceof GroupNode ? ((GroupNode) contentArg).items : ListUtils.nodeAsList(contentArg);
        return new ColorBoxNode(items, type, null, 12);
    }

    /**
     * Three arguments in order: length, type and content; each of the first two is resolved
     * through localCounters with a fallback to its plain text.
     */
    private MathNode parsePrepTwo(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode lenArg = parser.parseArgument();
        if (lenArg == null) return new TextNode(null, "");
        String lenKey = StringUtils.plainTextOf(lenArg);
        // A key with no entry, or a null map, leaves the literal text as the length.
        String lengthExpr = (parser.localCounters != null ? parser.localCounters.get(lenKey) : null);
        if (lengthExpr == null) lengthExpr = lenKey;
        MathNode typeArg = parser.parseArgument();
        if (typeArg == null) return new TextNode(null, "");
        String typeKey = StringUtils.plainTextOf(typeArg);
        String type = (parser.localCounters != null ? parser.localCounters.get(typeKey) : null);
        if (type == null) type = typeKey;
        MathNode contentArg = parser.parseArgument();
        if (contentArg == null) return new TextNode(null, "");
        // Any missing argument returns empty text, with all earlier arguments already consumed.
        java.util.List<MathNode> items = contentArg instanceof GroupNode ? ((GroupNode) contentArg).items : ListUtils.nodeAsList(contentArg);
        return new ColorBoxNode(items, type, lengthExpr, 8);
    }

    /**
     * The opening delimiter comes from the current token and defaults to "(" when the token is
     * none of the handled kinds; a "." in text or command form gives an empty string.
     */
    private MathNode parseLeftRight(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        String left = "(";
        Token currentToken = TokenHelpers.currentToken(tokens);
        if (currentToken instanceof TextToken) {
            String text = ((TextToken) currentToken).text;
            left = ".".equals(text) ? "" : text;
        } else if (currentToken instanceof BraceOpenToken) {
            left = "{";
        } else if (currentToken instanceof BracketOpenToken) {
            left = "[";
        } else if (currentToken instanceof CommandToken) {
            String command = ((CommandToken) currentToken).name;
            String escaped = command;
            // Named delimiters map to their symbols, and an unknown command name is kept as it is;
            // for example langle becomes ⟨ while foo stays "foo".
            switch (escaped) {
                case ".": left = ""; break;
                case "lvert": left = "|"; break;
                case "vert": left = "|"; break;
                case "{": left = "{"; break;
                case "Vert": left = "\u2016"; break;
                case "lVert": left = "\u2016"; break;
                case "lfloor": left = "\u230A"; break;
                case "lceil": left = "\u2308"; break;
                case "lbrace": left = "{"; break;
                case "|": left = "\u2016"; break;
                case "langle": left = "\u27E8"; break;
                case "lmoustache": left = "\u23B0"; break;
                case "lgroup": left = "\u27EE"; break;
                default: left = escaped; break;
            }
        }

        java.util.List<MathNode> items = new java.util.ArrayList<>();
        // Collects whole expressions until the input ends or a \right command is next; a null
        // expression is skipped rather than added.
        while (!tokens.isAtEnd()) {
            if (tokens.peekToken() instanceof CommandToken) {
                CommandToken cp = (CommandToken) tokens.peekToken();
                if ("right".equals(cp.name)) break;
            }
            MathNode expr = parser.parseExpression();
            if (expr != null) items.add(expr);
        }

        // \right is consumed only when present; at the end of input nothing is advanced and the
        // closing delimiter is read from whatever currentToken then gives.
        if (tokens.peekToken() instanceof CommandToken) {
            CommandToken cp = (CommandToken) tokens.peekToken();
            if ("right".equals(cp.name)) {
                tokens.advance();
            }
        }

        currentToken = TokenHelpers.currentToken(tokens);
        // Used when there is no current token or it is of an unhandled kind.
        String right = ")";
        if (currentToken != null) {
            if (currentToken instanceof TextToken) {
                String text = ((TextToken) currentToken).text;
                right = ".".equals(text) ? "" : text;
            } else if (currentToken instanceof BraceCloseToken) {
                right = "}";
            } else if (currentToken instanceof BracketCloseToken) {
                right = "]";
            } else if (currentToken instanceof CommandToken) {
                String command = ((CommandToken) currentToken).name;
                String escaped = command;
                // Mirrors the opening table with the right-hand names; unknown names again pass
                // through unchanged.
                switch (escaped) {
                    case ".": right = ""; break;
                    case "rvert": right = "|"; break;
                    case "vert": right = "|"; break;
                    case "}": right = "}"; break;
                    case "Vert": right = "\u2016"; break;
                    case "rVert": right = "\u2016"; break;
                    case "rfloor": right = "\u230B"; break;
                    case "rceil": right = "\u2309"; break;
                    case "rbrace": right = "}"; break;
                    case "|": right = "\u2016"; break;
                    case "rangle": right = "\u27E9"; break;
                    case "rmoustache": right = "\u23B1"; break;
                    case "rgroup": right = "\u27EF"; break;
                    default: right = escaped; break;
                }
            }
        }

        return new DelimitedNode(null, left, right, items);
    }

    /**
     * Text and command names pass through StringUtils.escape here, unlike in parseDelimSize; the
     * default is "|" and the size is fixed at 1.8.
     */
    private MathNode parseShortDelimiter(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        String delim = "|";
        Token currentToken = TokenHelpers.currentToken(tokens);
        if (currentToken instanceof TextToken) {
            delim = StringUtils.escape(((TextToken) currentToken).text);
        } else if (currentToken instanceof BraceOpenToken) {
            delim = "{";
        } else if (currentToken instanceof BraceCloseToken) {
            delim = "}";
        } else if (currentToken instanceof BracketOpenToken) {
            delim = "[";
        } else if (currentToken instanceof BracketCloseToken) {
            delim = "]";
        } else if (currentToken instanceof CommandToken) {
            delim = StringUtils.escape(((CommandToken) currentToken).name);
        }
        return new DelimiterNode(delim, 1.8f, 8);
    }

    private MathNode parseDelimSize(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        float size = 1.0f;
        String base = name;
        // A single leading l, r or m is stripped, case-sensitively, before matching the size; for
        // example "lbigg" becomes "bigg" and gets 2.4.
        if (StringsKt.startsWith(base, "l", false) || StringsKt.startsWith(base, "r", false) || StringsKt.startsWith(base, "m", false)) {
            base = base.substring(1);
        }
        // A base that matches none of the four cases keeps the size 1.0.
        switch (base) {
            case "bigg": size = 2.4f; break;
            case "Bigg": size = 3.0f; break;
            case "big": size = 1.2f; break;
            case "Big": size = 1.8f; break;
        }
        String delim = "(";
        Token currentToken = TokenHelpers.currentToken(tokens);
        if (currentToken instanceof TextToken) {
            delim = ((TextToken) currentToken).text;
        } else if (currentToken instanceof BraceOpenToken) {
            delim = "{";
        } else if (currentToken instanceof BraceCloseToken) {
            delim = "}";
        } else if (currentToken instanceof BracketOpenToken) {
            delim = "[";
        } else if (currentToken instanceof BracketCloseToken) {
            delim = "]";
        } else if (currentToken instanceof CommandToken) {
            String command = ((CommandToken) currentToken).name;
            String escaped = command;
            // One table covers both left and right forms, plus the backslash; any other command
            // name is used verbatim as the delimiter.
            switch (escaped) {
                case "|": delim = "\u2016"; break;
                case "}": delim = "}"; break;
                case "Vert": delim = "\u2016"; break;
                case "vert": delim = "|"; break;
                case "rVert": delim = "\u2016"; break;
                case "rfloor": delim = "\u230B"; break;
                case "rceil": delim = "\u2309"; break;
                case "{": delim = "{"; break;
                case "rvert": delim = "|"; break;
                case "langle": delim = "\u27E8"; break;
                case "lmoustache": delim = "\u23B0"; break;
                case "rbrace": delim = "}"; break;
                case "rangle": delim = "\u27E9"; break;
                case "rmoustache": delim = "\u23B1"; break;
                case "lVert": delim = "\u2016"; break;
                case "\\": delim = "\\"; break;
                case "lbrace": delim = "{"; break;
                case "lfloor": delim = "\u230A"; break;
                case "lceil": delim = "\u2308"; break;
                case "lvert": delim = "|"; break;
                case "lgroup": delim = "\u27EE"; break;
                case "rgroup": delim = "\u27EF"; break;
                default: delim = escaped; break;
            }
        }
        return new DelimiterNode(delim, size, 12);
    }

    /**
     * The four plain fraction routines are identical apart from the DisplayMode; a missing part
     * becomes empty text, so a fraction is always built.
     */
    private MathNode parseFraction(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode numerator = parser.parseArgument();
        if (numerator == null) numerator = new TextNode(null, "");
        MathNode denominator = parser.parseArgument();
        if (denominator == null) denominator = new TextNode(null, "");
        return new FractionNode(numerator, denominator, DisplayMode.NORMAL, 8);
    }

    /**
     * Same as parseFraction, with DisplayMode.DISPLAY.
     */
    private MathNode parseDisplayFraction(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode numerator = parser.parseArgument();
        if (numerator == null) numerator = new TextNode(null, "");
        MathNode denominator = parser.parseArgument();
        if (denominator == null) denominator = new TextNode(null, "");
        return new FractionNode(numerator, denominator, DisplayMode.DISPLAY, 8);
    }

    /**
     * Same as parseFraction, with DisplayMode.TEXT.
     */
    private MathNode parseTextFraction(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode numerator = parser.parseArgument();
        if (numerator == null) numerator = new TextNode(null, "");
        MathNode denominator = parser.parseArgument();
        if (denominator == null) denominator = new TextNode(null, "");
        return new FractionNode(numerator, denominator, DisplayMode.TEXT, 8);
    }

    /**
     * Same as parseFraction, with DisplayMode.CONTINUED.
     */
    private MathNode parseContinuedFraction(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode numerator = parser.parseArgument();
        if (numerator == null) numerator = new TextNode(null, "");
        MathNode denominator = parser.parseArgument();
        if (denominator == null) denominator = new TextNode(null, "");
        return new FractionNode(numerator, denominator, DisplayMode.CONTINUED, 8);
    }

    /**
     * The three scripted routines build a Binomial from top and bottom and differ only in
     * ScriptMode; missing parts become empty text.
     */
    private MathNode parseScripted(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode bottom = parser.parseArgument();
        if (bottom == null) bottom = new TextNode(null, "");
        return new Binomial(top, bottom, ScriptMode.NORMAL, null, 8);
    }

    /**
     * Same as parseScripted, with ScriptMode.TEXT.
     */
    private MathNode parseTextScripted(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode bottom = parser.parseArgument();
        if (bottom == null) bottom = new TextNode(null, "");
        return new Binomial(top, bottom, ScriptMode.TEXT, null, 8);
    }

    /**
     * Same as parseScripted, with ScriptMode.DISPLAY.
     */
    private MathNode parseDisplayScripted(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode bottom = parser.parseArgument();
        if (bottom == null) bottom = new TextNode(null, "");
        return new Binomial(top, bottom, ScriptMode.DISPLAY, null, 8);
    }

    private MathNode parseRulelessFraction(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode numerator = parser.parseArgument();
        if (numerator == null) numerator = new TextNode(null, "");
        MathNode denominator = parser.parseArgument();
        if (denominator == null) denominator = new TextNode(null, "");
        MathNode fraction = new FractionNode(numerator, denominator, DisplayMode.RULELESS, 8);
        // Only the command name splitdfrac wraps the ruleless fraction in a display-style Row;
        // every other name gets the bare fraction.
        if (name.equals("splitdfrac")) {
            return new Row(ListUtils.nodeAsList(fraction), MathStyle.DISPLAY, null);
        }
        return fraction;
    }

    private MathNode parseBinom(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // Six arguments in fixed order: left delimiter, right delimiter, rule thickness, style
        // number, top and bottom; a missing one is read as empty text.
        MathNode leftArg = parser.parseArgument();
        String delim1 = StringUtils.delimiterText(leftArg == null ? new TextNode(null, "") : leftArg);
        MathNode rightArg = parser.parseArgument();
        String delim2 = StringUtils.delimiterText(rightArg == null ? new TextNode(null, "") : rightArg);
        MathNode thicknessArg = parser.parseArgument();
        String thickness = StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsList(thicknessArg == null ? new TextNode(null, "") : thicknessArg))).toString();
        MathNode styleArg = parser.parseArgument();
        // A style that is not a plain integer after trimming, or is empty, becomes null and so
        // leaves the defaults in place.
        Integer style = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) StringUtils.joinText(ListUtils.nodeAsList(styleArg == null ? new TextNode(null, "") : styleArg))).toString());
        MathNode top = parser.parseArgument();
        if (top == null) top = new TextNode(null, "");
        MathNode bottom = parser.parseArgument();
        if (bottom == null) bottom = new TextNode(null, "");
        // A zero rule thickness (optionally with a unit) draws no fraction bar.
        Pattern zeroThickness = Pattern.compile("[+-]?0+(?:\\.0+)?(?:[A-Za-z]+)?");
        DisplayMode mode = DisplayMode.NORMAL;
        // The thickness test wins over the style: thickness "0pt" with style 0 gives RULELESS, not
        // DISPLAY. An empty thickness does not match, because at least one zero is needed.
        if (zeroThickness.matcher(thickness).matches()) {
            mode = DisplayMode.RULELESS;
        } else if (style != null && style.intValue() == 0) {
            mode = DisplayMode.DISPLAY;
        } else if (style != null && style.intValue() == 1) {
            mode = DisplayMode.TEXT;
        }
        MathNode fraction = new FractionNode(top, bottom, mode, 8);
        // Styles 2 and 3 wrap the fraction in a script-style Row while the mode stays NORMAL or
        // RULELESS; for example style 2 with an empty thickness gives a ruled fraction inside a
        // SCRIPT row.
        if (style != null && style.intValue() == 2) {
            fraction = new Row(ListUtils.nodeAsList(fraction), MathStyle.SCRIPT, null);
        } else if (style != null && style.intValue() == 3) {
            fraction = new Row(ListUtils.nodeAsList(fraction), MathStyle.SCRIPT_SCRIPT, null);
        }
        // Delimiters are added when at least one side is non-empty; the other side may then be an
        // empty string, and the fraction, or its Row, goes inside.
        if (delim1.length() > 0 || delim2.length() > 0) {
            return new DelimitedNode(null, delim1, delim2, ListUtils.nodeAsList(fraction));
        }
        return fraction;
    }

    private MathNode parseBegingroup(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // Takes the token one step back from the tokenizer's own cursor, not from the tokens
        // argument, and fails with IllegalStateException when there is none.
        Token brace = parser.tokens.lookAhead(-1);
        if (brace == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // The flag is true only for the exact name begingroup.
        return parser.parseBraced(brace, name.equals("begingroup"));
    }

    private MathNode parseEndgroup(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // The range of the token one step back, taken from the tokens argument, is used both for
        // the error and for the returned node.
        Token cmd = tokens.lookAhead(-1);
        if (cmd == null) {
            throw new IllegalStateException("Required value was null.");
        }
        SourceRange range = cmd.getRange();
        // The stray closer is recorded as an error rather than thrown, so parsing carries on with
        // an empty group in its place.
        parser.errors.add(new ParseIssue(range, "Unexpected group closer: \\" + name, Severity.ERROR, MathErrorCode.UNEXPECTED_TOKEN));
        return new GroupNode(EmptyList.INSTANCE, range);
    }

    private MathNode parseOperatorname(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode nameArg = parser.parseArgument();
        if (nameArg == null) return new TextNode(null, "");
        // The first argument's items are joined into the name text, and the second argument
        // supplies the child items; if either is missing, empty text comes back.
        String opName = StringUtils.joinText(nameArg instanceof GroupNode ? ((GroupNode) nameArg).items : ListUtils.nodeAsList(nameArg));
        MathNode argNode = parser.parseArgument();
        if (argNode == null) return new TextNode(null, "");
        java.util.List<MathNode> items = argNode instanceof GroupNode ? ((GroupNode) argNode).items : ListUtils.nodeAsList(argNode);
        return new LinkNode(null, opName, items);
    }

    private MathNode parseWrapper(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        MathNode opArg = parser.parseArgument();
        if (opArg == null) return new TextNode(null, "");
        // Only the name argument is read, and the node gets no child items.
        String opName = StringUtils.joinText(opArg instanceof GroupNode ? ((GroupNode) opArg).items : ListUtils.nodeAsList(opArg));
        return new LinkNode(null, opName, EmptyList.INSTANCE);
    }

    private MathNode parseIntOperator(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        // The integral parse is wrapped in a DeferredParse and run through runGuarded; the
        // trailing 1 is the only difference from parseOiintOperator, which passes 0.
        return (MathNode) tokens.runGuarded(new DeferredParse(tokens, parser, name, 1));
    }

    private MathNode parseOiintOperator(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        return (MathNode) tokens.runGuarded(new DeferredParse(tokens, parser, name, 0));
    }
}
