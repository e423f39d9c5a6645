package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MathCommandFactory implements CommandParser2 {

    public final int kind;

    public MathCommandFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        List borderKinds;
        MathNode phantomContent;
        List styledContent;
        float shift;
        MathStyle crampedStyle;
        MathStyle innerStyle;
        boolean dashed = false;
        String spaceWidth = "0pt";
        switch (this.kind) {
            case 0:
                name.getClass();
                return new SpacingNode(SpaceWidth.NEGATIVE_THIN, null);
            case 1:
                name.getClass();
                return new SpacingNode(SpaceWidth.NEGATIVE_THIN, null);
            case 2:
                name.getClass();
                return new SpaceNode(null, "0.5em");
            case 3:
                name.getClass();
                return new SpaceNode(null, "0.5em");
            case 4:
                name.getClass();
                return new SpaceNode(null, "-0.222em");
            case 5:
                name.getClass();
                return new SpaceNode(null, "-0.277em");
            case 6:
                name.getClass();
                MathNode spaceArg = parser.parseArgument();
                if (spaceArg instanceof TextNode) {
                    spaceWidth = ((TextNode) spaceArg).text;
                } else if (spaceArg instanceof GroupNode) {
                    Regex regexPattern = StringUtils.pattern;
                    spaceWidth = StringUtils.joinText(((GroupNode) spaceArg).items);
                }
                return new SpaceNode(null, spaceWidth);
            case 7:
                name.getClass();
                return new SpaceNode(null, StringUtils.readGroupText(parser, tokens));
            case 8:
                name.getClass();
                return new RowNode(CollectionsKt.listOf(new TextNode(null, "(")), null);
            case 9:
                name.getClass();
                MathNode borderArg = parser.parseArgument();
                if (borderArg == null) {
                    borderArg = new TextNode(null, "");
                }
                Iterable parts = StringsKt.split(StringUtils.plainTextOf(borderArg), new char[]{',', ' '}, false, 0);
                ArrayList kinds = new ArrayList();
                for (String part : (Iterable<String>) parts) {
                    BorderKind.instance.getClass();
                    part.getClass();
                    Iterator kindIterator = BorderKind.VALUES.iterator();
                    Object found;
                    while (true) {
                        if (!kindIterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = kindIterator.next();
                        if (((BorderKind) found).key.equals(StringsKt.trim(part).toString().toLowerCase(Locale.ROOT))) {
                            break;
                        }
                    }
                    BorderKind borderKind = (BorderKind) found;
                    if (borderKind != null) {
                        kinds.add(borderKind);
                    }
                }
                List notations = CollectionsKt.toList(CollectionsKt.distinct(kinds));
                String bracketArg = MathAttributes.readBracketArg(tokens);
                Map attributes;
                if (bracketArg == null || StringsKt.isBlank(bracketArg)) {
                    attributes = MapsKt.emptyMap();
                } else {
                    Sequence matches = new Regex("([A-Za-z][A-Za-z0-9_-]*)\\s*=\\s*\"([^\"]*)\"").findAll(bracketArg, 0);
                    attributes = new LinkedHashMap();
                    Iterator matchIterator = matches.iterator();
                    while (matchIterator.hasNext()) {
                        MatchResult matchResult = (MatchResult) matchIterator.next();
                        attributes.put(((List) matchResult.getGroupValues()).get(1), ((List) matchResult.getGroupValues()).get(2));
                    }
                }
                MathNode body = parser.parseArgument();
                if (body == null) {
                    body = new TextNode(null, "");
                }
                return new TableNode(ListUtils.nodeAsList(body), notations, attributes, 8);
            case 10:
                name.getClass();
                String bboxArg = MathAttributes.readBracketArg(tokens);
                Regex lengthPattern = MathAttributes.pattern;
                Pair bboxSpec = null;
                if (bboxArg == null || StringsKt.isBlank(bboxArg)) {
                    bboxSpec = new Pair(EmptyList.INSTANCE, Collections.singletonMap("\u0000bbox", "true"));
                } else {
                    Map bboxAttributes = MapsKt.mutableMapOf(new Pair("\u0000bbox", "true"));
                    Iterable bboxParts = StringsKt.split(bboxArg, new char[]{','}, false, 0);
                    ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(bboxParts, 10));
                    Iterator partIterator = bboxParts.iterator();
                    while (partIterator.hasNext()) {
                        trimmedParts.add(StringsKt.trim((String) partIterator.next()).toString());
                    }
                    ArrayList nonEmptyParts = new ArrayList();
                    Iterator trimmedIterator = trimmedParts.iterator();
                    while (trimmedIterator.hasNext()) {
                        Object item = trimmedIterator.next();
                        if (((String) item).length() > 0) {
                            nonEmptyParts.add(item);
                        }
                    }
                    boolean hasBorder = false;
                    Iterator optionIterator = nonEmptyParts.iterator();
                    while (optionIterator.hasNext()) {
                        String option = (String) optionIterator.next();
                        if (StringsKt.startsWith(option, "border:", true)) {
                            String borderValue = StringsKt.trim(StringsKt.substringAfter(option, ':', option)).toString();
                            MatchResult colorMatch = MathAttributes.colors.find(borderValue, 0);
                            if (colorMatch != null) {
                                bboxAttributes.put("border", colorMatch.getValue());
                                bboxAttributes.put("mathcolor", ((List) colorMatch.getGroupValues()).get(3));
                                hasBorder = true;
                            } else if (lengthPattern.matches(borderValue)) {
                                bboxAttributes.put("border", borderValue.concat(" solid currentColor"));
                                hasBorder = true;
                            }
                        } else if (lengthPattern.matches(option)) {
                            bboxAttributes.put("padding", option);
                        } else if (MathAttributes.colorPattern.matches(option)) {
                            bboxAttributes.put("mathbackground", option);
                        }
                    }
                    if (hasBorder) {
                        borderKinds = CollectionsKt.listOf(BorderKind.BOX);
                    } else {
                        borderKinds = EmptyList.INSTANCE;
                    }
                    bboxSpec = new Pair(borderKinds, bboxAttributes);
                }
                List bboxNotations = (List) bboxSpec.getFirst();
                Map bboxAttrMap = (Map) bboxSpec.getSecond();
                MathNode bboxBody = parser.parseArgument();
                if (bboxBody == null) {
                    bboxBody = new TextNode(null, "");
                }
                return new TableNode(ListUtils.nodeAsList(bboxBody), bboxNotations, bboxAttrMap, 8);
            case 11:
                name.getClass();
                MathNode bracketBody = parser.parseArgument();
                if (bracketBody == null) {
                    bracketBody = new TextNode(null, "");
                }
                return new BracketNode(ListUtils.nodeAsList(bracketBody), null);
            case 12:
                name.getClass();
                Alignment alignment = Alignment.BOTH;
                if (tokens.peekToken() instanceof BracketOpenToken) {
                    tokens.advance();
                    StringBuilder sb = new StringBuilder();
                    while (!tokens.isAtEnd() && !(tokens.peekToken() instanceof BracketCloseToken)) {
                        Token alignToken = tokens.peekToken();
                        if (alignToken instanceof TextToken) {
                            sb.append(((TextToken) alignToken).text);
                        }
                        tokens.advance();
                    }
                    if (tokens.peekToken() instanceof BracketCloseToken) {
                        tokens.advance();
                    }
                    String alignSpec = StringsKt.trim(sb.toString()).toString();
                    if (Intrinsics.areEqual(alignSpec, "t")) {
                        alignment = Alignment.TOP;
                    } else if (Intrinsics.areEqual(alignSpec, "b")) {
                        alignment = Alignment.BOTTOM;
                    }
                }
                MathNode alignedBody = parser.parseArgument();
                if (alignedBody == null) {
                    alignedBody = new TextNode(null, "");
                }
                return new AlignedNode(ListUtils.nodeAsList(alignedBody), alignment, null);
            case 13:
                name.getClass();
                MathNode rowBody = parser.parseArgument();
                if (rowBody == null) {
                    rowBody = new TextNode(null, "");
                }
                return new RowNode(ListUtils.nodeAsList(rowBody), null);
            case 14:
                name.getClass();
                MathNode boxBody = parser.parseArgument();
                if (boxBody == null) {
                    boxBody = new TextNode(null, "");
                }
                return new BoxNode(ListUtils.nodeAsList(boxBody), null);
            case 15:
                name.getClass();
                if (tokens.isAtEnd()) {
                    phantomContent = new TextNode(null, "");
                } else {
                    MathNode atom = parser.parseAtom();
                    if (atom == null) {
                        atom = new TextNode(null, "");
                    }
                    phantomContent = atom;
                }
                return new PhantomNode(phantomContent, null);
            case 16:
                name.getClass();
                MathNode size4Body = parser.parseArgument();
                if (size4Body == null) {
                    size4Body = new TextNode(null, "");
                }
                return new SizedNode(4, ListUtils.nodeAsList(size4Body));
            case 17:
                name.getClass();
                MathNode clapBody = parser.parseArgument();
                if (clapBody == null) {
                    clapBody = new TextNode(null, "");
                }
                return new OverlapNode(ListUtils.nodeAsList(clapBody), OverlapType.CLAP, null);
            case 18:
                name.getClass();
                MathNode llapBody = parser.parseArgument();
                if (llapBody == null) {
                    llapBody = new TextNode(null, "");
                }
                return new OverlapNode(ListUtils.nodeAsList(llapBody), OverlapType.LLAP, null);
            case 19:
                name.getClass();
                MathNode rlapBody = parser.parseArgument();
                if (rlapBody == null) {
                    rlapBody = new TextNode(null, "");
                }
                return new OverlapNode(ListUtils.nodeAsList(rlapBody), OverlapType.RLAP, null);
            case 20:
                name.getClass();
                Regex raiseLengthPattern = StringUtils.pattern;
                MathNode raiseArg = parser.parseArgument();
                if (raiseArg == null) {
                    raiseArg = new TextNode(null, "0pt");
                }
                String raiseBy = StringsKt.trim(StringUtils.joinText(CollectionsKt.listOf(raiseArg))).toString();
                // Up to two optional groups are consumed and ignored
                for (int i = 0; i < 2; i++) {
                    if (tokens.peekToken() instanceof BracketOpenToken) {
                        tokens.advance();
                        Regex raiseGroupPattern = StringUtils.pattern;
                        ArrayList raiseGroupItems = new ArrayList();
                        while (!tokens.isAtEnd()) {
                            Token raiseToken = tokens.peekToken();
                            if (raiseToken != null && (raiseToken instanceof BracketCloseToken)) {
                                break;
                            }
                            MathNode groupItem = parser.parseExpression();
                            if (groupItem != null) {
                                raiseGroupItems.add(groupItem);
                            }
                        }
                        if (tokens.peekToken() instanceof BracketCloseToken) {
                            tokens.advance();
                        }
                    }
                }
                MathNode raiseBody = parser.parseArgument();
                if (raiseBody == null) {
                    raiseBody = new TextNode(null, "");
                }
                return new BoxSpecNode(BoxKind.RAISE_BOX, ListUtils.nodeAsList(raiseBody), null, null, raiseBy, 44);
            case 21:
                name.getClass();
                String ruleRaise = "0pt";
                if (tokens.peekToken() instanceof BracketOpenToken) {
                    tokens.advance();
                    Regex ruleGroupPattern = StringUtils.pattern;
                    ArrayList ruleGroupItems = new ArrayList();
                    while (!tokens.isAtEnd()) {
                        Token ruleToken = tokens.peekToken();
                        if (ruleToken != null && (ruleToken instanceof BracketCloseToken)) {
                            break;
                        }
                        MathNode groupItem = parser.parseExpression();
                        if (groupItem != null) {
                            ruleGroupItems.add(groupItem);
                        }
                    }
                    if (tokens.peekToken() instanceof BracketCloseToken) {
                        tokens.advance();
                    }
                    ruleRaise = StringsKt.trim(StringUtils.joinText(ruleGroupItems)).toString();
                }
                Regex ruleLengthPattern = StringUtils.pattern;
                MathNode ruleWidthArg = parser.parseArgument();
                if (ruleWidthArg == null) {
                    ruleWidthArg = new TextNode(null, "0pt");
                }
                String ruleWidth = StringsKt.trim(StringUtils.joinText(CollectionsKt.listOf(ruleWidthArg))).toString();
                MathNode ruleHeightArg = parser.parseArgument();
                if (ruleHeightArg == null) {
                    ruleHeightArg = new TextNode(null, "0pt");
                }
                return new BoxSpecNode(BoxKind.RULE, null, ruleWidth, StringsKt.trim(StringUtils.joinText(CollectionsKt.listOf(ruleHeightArg))).toString(), ruleRaise, 34);
            case 22:
                name.getClass();
                if (tokens.peekToken() instanceof BracketOpenToken) {
                    tokens.advance();
                    Regex kernGroupPattern = StringUtils.pattern;
                    ArrayList kernGroupItems = new ArrayList();
                    while (!tokens.isAtEnd()) {
                        Token kernToken = tokens.peekToken();
                        if (kernToken != null && (kernToken instanceof BracketCloseToken)) {
                            break;
                        }
                        MathNode groupItem = parser.parseExpression();
                        if (groupItem != null) {
                            kernGroupItems.add(groupItem);
                        }
                    }
                    if (tokens.peekToken() instanceof BracketCloseToken) {
                        tokens.advance();
                    }
                    Float parsedShift = StringsKt.toFloatOrNull(StringsKt.trim(StringUtils.joinText(kernGroupItems)).toString());
                    if (parsedShift != null) {
                        shift = parsedShift;
                    } else {
                        shift = 2.0f;
                    }
                } else {
                    shift = 2.0f;
                }
                return new SpaceNode(null, (-shift) + "em");
            case 23:
                name.getClass();
                MathNode circleBody = parser.parseArgument();
                if (circleBody == null) {
                    circleBody = new TextNode(null, "");
                }
                return new TableNode(ListUtils.nodeAsList(circleBody), CollectionsKt.listOf(BorderKind.CIRCLE), null, 12);
            case 24:
                name.getClass();
                MathNode size6Body = parser.parseArgument();
                if (size6Body == null) {
                    size6Body = new TextNode(null, "");
                }
                return new SizedNode(6, ListUtils.nodeAsList(size6Body));
            case 25:
                name.getClass();
                ArrayList corners = new ArrayList(4);
                for (int index = 0; index < 4; index++) {
                    MathNode corner = parser.parseArgument();
                    if (corner == null) {
                        corner = new GroupNode(EmptyList.INSTANCE, null);
                    }
                    corners.add(corner);
                }
                return new PlaceholderNode((MathNode) corners.get(0), (MathNode) corners.get(1), (MathNode) corners.get(2), (MathNode) corners.get(3), null);
            case 26:
                name.getClass();
                crampedStyle = MathStyle.CRAMPED;
                if (tokens.peekToken() instanceof BracketOpenToken) {
                    tokens.advance();
                    Regex styleGroupPattern = StringUtils.pattern;
                    ArrayList styleGroupItems = new ArrayList();
                    while (!tokens.isAtEnd()) {
                        Token styleToken = tokens.peekToken();
                        if (styleToken != null && (styleToken instanceof BracketCloseToken)) {
                            break;
                        }
                        MathNode groupItem = parser.parseExpression();
                        if (groupItem != null) {
                            styleGroupItems.add(groupItem);
                        }
                    }
                    if (tokens.peekToken() instanceof BracketCloseToken) {
                        tokens.advance();
                    }
                    Object firstItem = CollectionsKt.firstOrNull(styleGroupItems);
                    Row styleChangeNode = firstItem instanceof Row ? (Row) firstItem : null;
                    if (styleChangeNode != null) {
                        innerStyle = styleChangeNode.style;
                    } else {
                        innerStyle = null;
                    }
                    if (innerStyle != null) {
                        // Picks the cramped variant of the inner style
                        switch (innerStyle) {
                            case DISPLAY:
                                crampedStyle = MathStyle.CRAMPED_DISPLAY;
                                break;
                            case TEXT:
                                crampedStyle = MathStyle.CRAMPED_TEXT;
                                break;
                            case SCRIPT:
                                crampedStyle = MathStyle.CRAMPED_SCRIPT;
                                break;
                            case SCRIPT_SCRIPT:
                                crampedStyle = MathStyle.CRAMPED_SCRIPT_SCRIPT;
                                break;
                            default:
                                break;
                        }
                    }
                }
                MathNode styledArg = parser.parseArgument();
                if (styledArg != null) {
                    styledContent = CollectionsKt.listOf(styledArg);
                } else {
                    styledContent = EmptyList.INSTANCE;
                }
                return new Row(styledContent, crampedStyle, null);
            case 27:
                name.getClass();
                MathNode wordsArg = parser.parseArgument();
                if (wordsArg == null) {
                    wordsArg = new TextNode(null, "");
                }
                Iterable wordItems = wordsArg instanceof GroupNode ? ((GroupNode) wordsArg).items : CollectionsKt.listOf(wordsArg);
                ArrayList unwrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(wordItems, 10));
                Iterator itemIterator = wordItems.iterator();
                while (itemIterator.hasNext()) {
                    unwrapped.add(ListUtils.unwrap((MathNode) itemIterator.next()));
                }
                if (!unwrapped.isEmpty()) {
                    Iterator unwrappedIterator = unwrapped.iterator();
                    while (unwrappedIterator.hasNext()) {
                        MathNode node = (MathNode) unwrappedIterator.next();
                        if (!(node instanceof WordsNode) || !((WordsNode) node).children.isEmpty()) {
                            return new WordsNode("", null, unwrapped, 2);
                        }
                    }
                }
                return new WordsNode(CollectionsKt.joinToString(unwrapped, "", "", "", -1, "...", new ItemDescriber(StringUtils.PLAIN_TEXT, 25)), null, null, 6);
            case 28:
                name.getClass();
                if (name.equals("hdashline")) {
                    dashed = true;
                }
                return new DashLineNode(null, dashed);
            default:
                name.getClass();
                tokens.skipIgnored();
                Token nextToken = tokens.peekToken();
                TextToken textToken = nextToken instanceof TextToken ? (TextToken) nextToken : null;
                // An optional '=' may precede the length
                if (Intrinsics.areEqual(textToken != null ? textToken.text : null, "=")) {
                    tokens.advance();
                }
                parser.setStringVar("arraycolsep", StringUtils.readGroupText(parser, tokens));
                return new TextNode(null, "");
        }
    }
}
