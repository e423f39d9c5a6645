/*
 * Renders a markdown string as a Compose column. The text is parsed into blocks, runs of 16 or
 * more groupable list items are folded into ListGroup blocks, and each block is drawn by a branch
 * chosen from its runtime type. Results are cached in composer slots and recomputed only when
 * their inputs change: the parsed block list, the shared MarkdownStyle, right-to-left checks,
 * resolved URLs and the built text of grouped lists. A change word packed at entry decides whether
 * the body runs at all, and parts of it are forwarded, shifted into place, to child renderers. On
 * exit a restart object holding the resolved arguments is registered, so the composer can re-run
 * this function on its own.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Has no fields and no instances; its only member besides the static initializer is the composable
 * renderMarkdown.
 */
public abstract class MarkdownRenderer {
    static {
        Pattern.compile("https?://[^\\s)>\\[\\]\"'\u2018\u2019]+").getClass();
    }

    /**
     * Composable entry point that must run inside an active composition. The defaults word has one
     * bit per omitted optional argument: bit 2 for isDarkTheme, bit 3 for highlightQuery, bit 4
     * for highlightMatches, bit 5 for modifier and bit 6 for onLinkClicked. Omitted arguments are
     * replaced by false, the empty string, false, Modifier.Companion and a remembered handler.
     * Every start call below is matched by an end call before the method returns.
     */
    public static final void renderMarkdown(String markdownContent, long textColor, boolean isDarkTheme, String highlightQuery, boolean highlightMatches, Modifier modifier, Function1 onLinkClicked, Composer composer, int changed, int defaults) {
        // Alignment and updater functions are fetched once. They are reused by every node this
        // method emits: the root column, the video and image boxes and the footnotes column.
        Alignment.Horizontal start = Alignment.Companion.getStart();
        Arrangement.Vertical top = Arrangement.INSTANCE.getTop();
        Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
        Function2 setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
        Function2 setCompositionLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
        Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
        // Calling getClass on a null reference throws NullPointerException, so a null
        // markdownContent fails here before any group is opened.
        markdownContent.getClass();
        // Opens the restart group that endRestartGroup closes at the bottom, so everything
        // composed in between can be re-run as one unit.
        composer.startRestartGroup(1733302950);
        // Each parameter owns a three-bit slot starting at bit 1: content uses bits 1-3, textColor
        // bits 4-6, isDarkTheme 7-9, query 10-12, highlightMatches 13-15, modifier 16-18 and
        // onLinkClicked 19-21. Within a slot the higher value (4, 32, 256, and so on) records a
        // change seen by the composer and the lower value (2, 16, 128, and so on) records none.
        // Bits already set in changed are kept.
        int flags = changed | (composer.changed(markdownContent) ? 4 : 2) | (composer.changed(textColor) ? 32 : 16);
        int darkThemeDefault = defaults & 4;
        int flags1;
        // An omitted argument gets both bits of its slot (0x180 here) instead of asking the
        // composer, so the equality tests below never read it as changed.
        if (darkThemeDefault != 0) {
            flags1 = flags | 0x180;
        } else {
            flags1 = flags | (composer.changed(isDarkTheme) ? 256 : 128);
        }
        int queryDefault = defaults & 8;
        int flags2;
        String query;
        if (queryDefault != 0) {
            // Omitted query: its slot is filled with both bits, and the raw argument is kept until
            // the defaults are applied inside the executing branch.
            flags2 = flags1 | 0xc00;
            query = highlightQuery;
        } else {
            query = highlightQuery;
            flags2 = flags1 | (composer.changed(highlightQuery) ? 2048 : 1024);
        }
        int matchesDefault = defaults & 0x10;
        int flags3;
        if (matchesDefault != 0) {
            flags3 = flags2 | 0x6000;
        } else {
            flags3 = flags2 | (composer.changed(highlightMatches) ? 16384 : 8192);
        }
        int modifierDefault = defaults & 0x20;
        int flags4;
        Modifier actualModifier;
        if (modifierDefault != 0) {
            // Omitted modifier: same treatment. actualModifier holds the raw argument for now so
            // the skip path can hand it back unchanged.
            flags4 = flags3 | 0x30000;
            actualModifier = modifier;
        } else {
            actualModifier = modifier;
            flags4 = flags3 | (composer.changed(modifier) ? 131072 : 65536);
        }
        int callbackDefault = defaults & 0x40;
        int dirtyFlags;
        if (callbackDefault != 0) {
            dirtyFlags = flags4 | 0x180000;
        } else {
            // changedInstance compares the callback by identity, not by equals, so a new lambda
            // instance with the same behaviour still counts as changed.
            dirtyFlags = flags4 | (composer.changedInstance(onLinkClicked) ? 1048576 : 524288);
        }
        Function1 actualCallback;
        // The mask keeps bit 0 and the low bit of each of the seven slots. 599186 is 0x92492, the
        // value when every slot reports unchanged and bit 0 is clear. If any slot differs, or bit
        // 0 forces it, the body runs; otherwise the composer may skip it.
        if (composer.shouldExecute((dirtyFlags & 0x92493) != 599186, dirtyFlags & 1)) {
            // Defaults are applied only in the executing branch; the skip branch below passes the
            // raw arguments back to the restart object.
            isDarkTheme = darkThemeDefault != 0 ? false : isDarkTheme;
            query = queryDefault != 0 ? "" : query;
            if (matchesDefault != 0) {
                highlightMatches = false;
            }
            Modifier emptyModifier = Modifier.Companion;
            if (modifierDefault != 0) {
                actualModifier = emptyModifier;
            }
            Object empty = Composer.Companion.getEmpty();
            // The default handler lives in its own remembered slot, so one instance survives
            // recompositions and is not seen as a new callback each time.
            if (callbackDefault != 0) {
                Object handlerValue = composer.rememberedValue();
                if (handlerValue == empty) {
                    handlerValue = new DefaultLinkHandler(29);
                    composer.updateRememberedValue(handlerValue);
                }
                actualCallback = (Function1) handlerValue;
            } else {
                actualCallback = onLinkClicked;
            }
            // Both colour inputs come from composition locals: the render style is derived from
            // the ambient colour scheme, and the accent is the primary field of the ambient
            // ThemeColors.
            RenderStyle renderStyle = RenderStyles.fromColorScheme((ColorScheme) composer.consume(RenderStyles.localColorScheme));
            long accentColor = ((ThemeColors) composer.consume(LocalColors.local)).primary;
            // Re-parsing is needed when content's slot holds 4 or isDarkTheme's slot holds 256,
            // that is, when either was seen to change. A defaulted isDarkTheme leaves 0x180 in its
            // slot, and 0x180 masked with 0x380 is not 256, so it never triggers a re-parse.
            int parseInvalid = ((dirtyFlags & 0xe) == 4 ? 1 : 0) | ((dirtyFlags & 0x380) == 256 ? 1 : 0);
            Object blocksValue = composer.rememberedValue();
            // An empty slot on first composition also forces parsing, so blocksValue is always a
            // List by the time it is cast below.
            if (parseInvalid != 0 || blocksValue == empty) {
                ArrayList parsed = MarkdownParser.parseBlocks(markdownContent);
                // A list shorter than 16 blocks cannot hold a run of 16 items, so it is stored as
                // parsed without copying.
                if (parsed.size() < 16) {
                    blocksValue = parsed;
                } else {
                    // Runs of 16 or more groupable list items are merged into a single ListGroup.
                    int size = parsed.size();
                    ArrayList grouped = new ArrayList<>(size);
                    blocksValue = grouped;
                    int index = 0;
                    // index walks the parsed list. For a groupable item, end moves past every
                    // consecutive groupable ListItem, and index then jumps to end, so each block
                    // is visited exactly once.
                    while (index < parsed.size()) {
                        MarkdownBlock block = (MarkdownBlock) parsed.get(index);
                        // A ListItem that is not groupable ends a run and is copied singly through
                        // the else branch, like any other block type.
                        if (block instanceof ListItem && ListItems.isGroupable((ListItem) block)) {
                            int end;
                            for (end = index + 1; end < parsed.size(); end++) {
                                MarkdownBlock next = (MarkdownBlock) parsed.get(end);
                                if (!(next instanceof ListItem) || !ListItems.isGroupable((ListItem) next)) {
                                    break;
                                }
                            }
                            // Example: [Heading, 17 groupable items, Paragraph] becomes [Heading,
                            // ListGroup of 17, Paragraph]. A run of 15 items is instead appended
                            // unchanged as 15 separate blocks.
                            if (end - index >= 16) {
                                Iterable run = (Iterable) parsed.subList(index, end);
                                int capacity = CollectionsKt.collectionSizeOrDefault(run, 10);
                                ArrayList items = new ArrayList<>(capacity);
                                for (MarkdownBlock item : (Iterable<MarkdownBlock>) run) {
                                    // Null-checks each element before the cast; a null inside a
                                    // run throws NullPointerException here.
                                    item.getClass();
                                    items.add((ListItem) item);
                                }
                                grouped.add(new ListGroup(items));
                            } else {
                                grouped.addAll((Collection) parsed.subList(index, end));
                            }
                            index = end;
                        } else {
                            grouped.add(block);
                            index++;
                        }
                    }
                }
                // The result is stored whether or not grouping took place, replacing the previous
                // parse for this slot.
                composer.updateRememberedValue(blocksValue);
            }
            List blocks = (List) blocksValue;
            TextUnitKt.getSp(20);
            ColorPairDefaults pairDefaults = ColorPairs.defaults;
            ColorPair firstPair = ColorPairDefaults.first;
            ColorPair secondPair = ColorPairDefaults.second;
            pairDefaults.getClass();
            firstPair.getClass();
            secondPair.getClass();
            // MarkdownStyle is rebuilt only when the density, the remembered measurer or the text
            // settings change, so every block below shares one instance across recompositions.
            DensityConverter density = (DensityConverter) composer.consume(CompositionLocalsKt.getLocalDensity());
            MathContext textMeasurer = StringResolver.rememberMeasurer(composer);
            TextSettings textSettings = MarkdownPreviewDefaults.rememberSettings(composer);
            boolean styleInvalid = composer.changed(density) | composer.changed(textMeasurer) | composer.changed(textSettings);
            Object styleValue = composer.rememberedValue();
            if (styleInvalid || styleValue == empty) {
                styleValue = new MarkdownStyle(density, textMeasurer, textSettings);
                composer.updateRememberedValue(styleValue);
            }
            MarkdownStyle markdownStyle = (MarkdownStyle) styleValue;
            // The root column fills the width on top of the caller's modifier and stacks children
            // from the top, aligned to the start edge.
            Modifier columnModifier = SizeKt.fillMaxWidth(actualModifier, 1.0F);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0);
            int keyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, columnModifier);
            ComposeUiNode.Companion.getClass();
            // Node emission: on first composition a UI node is created with the platform
            // constructor; on later passes the existing node is reused. The four updaters then
            // push measure policy, locals, key hash and modifier into it. The matching endNode
            // sits after the block loop.
            composer.startReusableNode();
            boolean inserting = composer.getInserting();
            Function0 nodeConstructor = ComposeUiNode.Companion.getConstructor();
            if (inserting) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            Updaters.set(setMeasurePolicy, composer, columnPolicy);
            Updaters.set(setCompositionLocals, composer, localMap);
            CompositeKeys.setHash(keyHash, composer, setCompositeKeyHash, composer);
            Updaters.set(setModifier, composer, materialized);
            // Wraps the block loop. Inside it, each block kind opens its own replace group with a
            // distinct key, so a different block type at the same position gets fresh slots
            // instead of reading another kind's remembered values.
            composer.startReplaceGroup(2035424867);
            for (MarkdownBlock block : (List<MarkdownBlock>) blocks) {
                // A null block aborts composition with the exception returned by
                // ComposerSupport.invalidBlock. The same call ends the type chain for blocks that
                // match no branch below.
                if (block == null) {
                    throw ComposerSupport.invalidBlock(2035425973, composer, false);
                }
                if (block instanceof FencedCode) {
                    composer.startReplaceGroup(-1327030946);
                    FencedCode fencedCode = (FencedCode) block;
                    String code = fencedCode.code;
                    String language = fencedCode.language;
                    // The copy action has no keys, so it is created once for this position and
                    // reused on every recomposition.
                    Object copyValue = composer.rememberedValue();
                    if (copyValue == empty) {
                        copyValue = new CopyCodeAction(0);
                        composer.updateRememberedValue(copyValue);
                    }
                    Function1 onCopy = (Function1) copyValue;
                    // Shifting by one slot moves this function's query slot (bits 10-12) to bits
                    // 13-15 and its highlightMatches slot (bits 13-15) to bits 16-18. Those match
                    // the fifth and sixth arguments of CodeBlockRenderer.render, so the callee can
                    // skip work when they are unchanged.
                    int shifted = dirtyFlags << 3;
                    CodeBlockRenderer.render(code, language, onCopy, null, query, highlightMatches, composer, shifted & 0xe000 | 0x180 | shifted & 0x70000);
                    composer.endReplaceGroup();
                } else if (block instanceof MathBlock) {
                    composer.startReplaceGroup(-1326580330);
                    String expression = ((MathBlock) block).expression;
                    // Math is drawn at 18 sp with a brush built from textColor and
                    // ColorMath.baseColor, full width with 6 units of vertical padding.
                    long fontSize = TextUnitKt.getSp(18);
                    ColorPairDefaults mathDefaults = ColorPairs.defaults;
                    int baseIndex = ColorMath.baseIndex;
                    long baseColor = ColorMath.baseColor;
                    mathDefaults.getClass();
                    ColorBrush brush = new ColorBrush(new ColorPair(textColor, baseColor));
                    TextSpanStyleHolder mathStyle = new TextSpanStyleHolder(fontSize, brush, 236);
                    LabelRenderer.render(expression, PaddingModifiers.paddingSymmetric(SizeKt.fillMaxWidth(emptyModifier, 1.0F), 0.0F, 6.0F, 1), mathStyle, false, composer, 560);
                    composer.endReplaceGroup();
                } else if (block instanceof HorizontalRule) {
                    composer.startReplaceGroup(-1326044495);
                    // The rule uses textColor at 25% alpha with 8 units of vertical padding, so it
                    // follows the text colour in both themes.
                    MarkdownWidgets.divider(PaddingModifiers.paddingSymmetric(emptyModifier, 0.0F, 8.0F, 1), 0.0F, MarkdownComposeBridge.withAlpha(0.25F, textColor), composer, 6, 2);
                    composer.endReplaceGroup();
                } else {
                    boolean isHeading = block instanceof Heading;
                    // direction is reset to Rtl for every block. The RTL check in each branch
                    // either keeps it or replaces it with the ambient direction, so right-to-left
                    // text forces Rtl while other text inherits the surrounding direction rather
                    // than forcing Ltr.
                    LayoutDirection direction = LayoutDirection.Rtl;
                    if (isHeading) {
                        composer.startReplaceGroup(-1325747329);
                        Heading heading = (Heading) block;
                        int level = heading.level;
                        TextStyleHolder headingStyle;
                        // Levels 1 to 5 select the matching heading style. Any other level, such
                        // as 0 or 6, falls back to body. Each choice reads the typography local
                        // inside its own keyed group.
                        if (level != 1) {
                            if (level != 2) {
                                if (level != 3) {
                                    if (level != 4) {
                                        if (level != 5) {
                                            composer.startReplaceGroup(2035458247);
                                            headingStyle = ((Typography) composer.consume(LocalTypography.local)).body;
                                            composer.endReplaceGroup();
                                        } else {
                                            composer.startReplaceGroup(2035455942);
                                            headingStyle = ((Typography) composer.consume(LocalTypography.local)).heading5();
                                            composer.endReplaceGroup();
                                        }
                                    } else {
                                        composer.startReplaceGroup(2035453734);
                                        headingStyle = ((Typography) composer.consume(LocalTypography.local)).heading4;
                                        composer.endReplaceGroup();
                                    }
                                } else {
                                    composer.startReplaceGroup(2035451495);
                                    headingStyle = ((Typography) composer.consume(LocalTypography.local)).heading3();
                                    composer.endReplaceGroup();
                                }
                            } else {
                                composer.startReplaceGroup(2035449193);
                                headingStyle = ((Typography) composer.consume(LocalTypography.local)).heading2;
                                composer.endReplaceGroup();
                            }
                        } else {
                            composer.startReplaceGroup(2035446858);
                            headingStyle = ((Typography) composer.consume(LocalTypography.local)).heading1;
                            composer.endReplaceGroup();
                        }
                        // The right-to-left test is cached per heading text and rerun only when
                        // that text changes.
                        boolean textChanged = composer.changed(heading.text);
                        Object rtlValue = composer.rememberedValue();
                        if (textChanged || rtlValue == empty) {
                            rtlValue = BidiUtils.isRtl(heading.text);
                            composer.updateRememberedValue(rtlValue);
                        }
                        boolean rtl = (Boolean) rtlValue;
                        // Both outcomes open a group, the RTL one left empty, so the
                        // ambient-direction read sits in a group of its own and the two cases
                        // never share slots.
                        if (rtl) {
                            composer.startReplaceGroup(2035464479);
                        } else {
                            composer.startReplaceGroup(2035465443);
                            direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                        }
                        composer.endReplaceGroup();
                        // The content lambda is remembered under a fixed key and receives the
                        // chosen style, the RTL flag and the highlight settings.
                        // CompositionLocalProvider exposes the chosen direction to everything it
                        // composes.
                        CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction), ComposableLambdaKt.rememberComposableLambda(-1724128547, true, new BlockContent(block, headingStyle, rtl, textColor, markdownStyle, query, highlightMatches, accentColor, renderStyle), composer, 54),
                                composer, 56);
                        composer.endReplaceGroup();
                    } else {
                        // ListGroup is tested before the single ListItem branch. The group's
                        // members are drawn as one annotated text rather than one composable per
                        // item.
                        boolean isGroup = block instanceof ListGroup;
                        String altText = null;
                        if (isGroup) {
                            composer.startReplaceGroup(-1324020474);
                            DensityConverter groupDensity = (DensityConverter) composer.consume(CompositionLocalsKt.getLocalDensity());
                            TextStyleHolder groupStyle = TextStyleHolder.copy(((Typography) composer.consume(LocalTypography.local)).bodyMedium(), 0L, 0L, null, null, null, 0L, null, 0, 1, 0L, null,
                                    16711679);
                            MathContext groupMeasurer = StringResolver.rememberMeasurer(composer);
                            ListGroup group = (ListGroup) block;
                            // The cached text is rebuilt when the group, density or style change,
                            // when the textColor, query or highlightMatches slots hold their
                            // changed values (32, 2048, 16384), or when accentColor or renderStyle
                            // change.
                            boolean groupChanged = composer.changed(group) | composer.changed(groupDensity) | composer.changed(groupStyle) | (dirtyFlags & 0x70) == 32 | (dirtyFlags & 0x1c00) == 2048
                                    | (dirtyFlags & 0xe000) == 16384 | composer.changed(accentColor) | composer.changed(renderStyle);
                            Object textValue = composer.rememberedValue();
                            if (groupChanged || textValue == empty) {
                                // The measurer combines density, the remembered text measurer and
                                // groupStyle. It is used to measure the bullet prefix so wrapped
                                // lines can line up after it.
                                TextWidthMeasurer measurer = new TextWidthMeasurer(groupDensity, groupMeasurer, groupStyle, 26);
                                group.getClass();
                                groupDensity.getClass();
                                query.getClass();
                                AnnotatedTextBuilder builder = new AnnotatedTextBuilder();
                                ArrayList items = group.items;
                                int size = items.size();
                                int position = 0;
                                int cursor = 0;
                                while (cursor < size) {
                                    Object element = items.get(cursor);
                                    cursor++;
                                    // position tracks the item index. The negative check catches
                                    // int overflow past Integer.MAX_VALUE and throws before the
                                    // value is used.
                                    int nextPosition = position + 1;
                                    if (position < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    ListItem item = (ListItem) element;
                                    // Each nesting level adds 16 dp of indent, converted to sp by
                                    // the density. Example: level 2 gives 32 dp, which is 32 sp at
                                    // density and font scale 1.
                                    long indent = groupDensity.dpToSp(item.level * 16);
                                    // The bullet glyph cycles with the nesting level.
                                    int bulletKind = item.level % 3;
                                    String bullet;
                                    // A remainder of 0 takes the else-branch literal, 1 the second
                                    // literal of the ternary and 2 the first. Level 4 has
                                    // remainder 1 and so matches level 1.
                                    if (bulletKind != 0) {
                                        bullet = bulletKind != 1 ? "\u25aa" : "\u25e6";
                                    } else {
                                        bullet = "\u2022";
                                    }
                                    String prefix = bullet.concat("\u00a0\u00a0");
                                    float indentValue = UnitValue.value(indent);
                                    // Continuation lines are indented by the level indent plus the
                                    // measured prefix width. Example: indent 32 sp and a prefix 10
                                    // sp wide give a first line at 32 and wrapped lines at 42,
                                    // aligned under the item text.
                                    long restLineIndent = TextUnits.pack(UnitValue.value(((UnitValue) measurer.measure(prefix)).packed) + indentValue, 4294967296L);
                                    TextIndent textIndent = new TextIndent(indent, restLineIndent);
                                    long unspecified = UnitValue.unspecified;
                                    ParagraphStyleData paragraphStyle = new ParagraphStyleData(0, 0, unspecified, textIndent, null, null, 0, 0, null);
                                    int length = builder.text.length();
                                    // A paragraph-style range opens at the current text length and
                                    // is registered both in the builder's paragraph ranges and in
                                    // its open-range stack. rangeIndex remembers which range to
                                    // close.
                                    StyleRange range = new StyleRange(paragraphStyle, length, 0, 12);
                                    ArrayList ranges = builder.paragraphRanges;
                                    ranges.add(range);
                                    builder.openRanges.add(range);
                                    int rangeIndex = ranges.size() - 1;
                                    // The finally block closes the range even when inline parsing
                                    // throws, keeping the builder's open ranges balanced.
                                    try {
                                        builder.append(prefix);
                                        Regex inlinePattern = MarkdownInline.URL_PATTERN;
                                        // Item text goes through inline parsing with the same
                                        // colour, highlight and accent inputs as other blocks. The
                                        // final argument is false here.
                                        builder.append(MarkdownInline.parseInline(item.text, textColor, query, highlightMatches, accentColor, renderStyle, false));
                                        // Items are separated by a newline; the last item gets
                                        // none, so the text does not end with an empty line.
                                        if (position < items.size() - 1) {
                                            builder.append('\n');
                                        }
                                    } finally {
                                        builder.pop(rangeIndex);
                                    }
                                    position = nextPosition;
                                }
                                // The finished annotated text is cached and reused until one of
                                // the keys above changes.
                                textValue = builder.toAnnotatedText();
                                composer.updateRememberedValue(textValue);
                            }
                            // Shifting by three moves the textColor slot (bits 4-6) to bits 7-9,
                            // the third argument of annotatedText, which is where textColor is
                            // passed.
                            TextViews.annotatedText((AnnotatedText) textValue, PaddingModifiers.paddingSymmetric(SizeKt.fillMaxWidth(emptyModifier, 1.0F), 0.0F, 1.0F, 1), textColor, 0L, null, null, 0L, 0L, 0, false, 0, 0,
                                    null, null, groupStyle, composer, dirtyFlags << 3 & 0x380 | 0x30, 0, 262136);
                            composer.endReplaceGroup();
                        } else if (block instanceof ListItem) {
                            composer.startReplaceGroup(-1322140882);
                            ListItem listItem = (ListItem) block;
                            int level = listItem.level;
                            String text = listItem.text;
                            // The indent is the nesting level times 16, in dp as a float. The
                            // TaskItem and OrderedItem branches compute it the same way.
                            float indent = level * 16;
                            boolean textChanged = composer.changed(text);
                            Object rtlValue = composer.rememberedValue();
                            if (textChanged || rtlValue == empty) {
                                rtlValue = BidiUtils.isRtl(text);
                                composer.updateRememberedValue(rtlValue);
                            }
                            boolean rtl = (Boolean) rtlValue;
                            if (rtl) {
                                composer.startReplaceGroup(2035564287);
                            } else {
                                composer.startReplaceGroup(2035565251);
                                direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                            }
                            composer.endReplaceGroup();
                            // IndentedBlockContent is shared by the three list kinds. Its last
                            // argument is 0 here, 1 for task items and 2 for ordered items, and
                            // the link callback is passed so links in the item can be opened.
                            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction),
                                    ComposableLambdaKt.rememberComposableLambda(-1510511461, true, new IndentedBlockContent(indent, block, textColor, rtl, markdownStyle, query, highlightMatches, accentColor, renderStyle, actualCallback, 0), composer, 54),
                                    composer, 56);
                            composer.endReplaceGroup();
                        } else if (block instanceof TaskItem) {
                            composer.startReplaceGroup(-1319275521);
                            TaskItem bulletItem = (TaskItem) block;
                            int level = bulletItem.level;
                            String text = bulletItem.text;
                            float indent = level * 16;
                            boolean textChanged = composer.changed(text);
                            Object rtlValue = composer.rememberedValue();
                            if (textChanged || rtlValue == empty) {
                                rtlValue = BidiUtils.isRtl(text);
                                composer.updateRememberedValue(rtlValue);
                            }
                            boolean rtl = (Boolean) rtlValue;
                            if (rtl) {
                                composer.startReplaceGroup(2035656351);
                            } else {
                                composer.startReplaceGroup(2035657315);
                                direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                            }
                            composer.endReplaceGroup();
                            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction),
                                    ComposableLambdaKt.rememberComposableLambda(743780730, true, new IndentedBlockContent(indent, block, textColor, rtl, markdownStyle, query, highlightMatches, accentColor, renderStyle, actualCallback, 1), composer, 54), composer,
                                    56);
                            composer.endReplaceGroup();
                        } else if (block instanceof OrderedItem) {
                            composer.startReplaceGroup(-1316074151);
                            OrderedItem orderedItem = (OrderedItem) block;
                            int level = orderedItem.level;
                            String text = orderedItem.text;
                            float indent = level * 16;
                            boolean textChanged = composer.changed(text);
                            Object rtlValue = composer.rememberedValue();
                            if (textChanged || rtlValue == empty) {
                                rtlValue = BidiUtils.isRtl(text);
                                composer.updateRememberedValue(rtlValue);
                            }
                            boolean rtl = (Boolean) rtlValue;
                            if (rtl) {
                                composer.startReplaceGroup(2035760255);
                            } else {
                                composer.startReplaceGroup(2035761219);
                                direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                            }
                            composer.endReplaceGroup();
                            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction),
                                    ComposableLambdaKt.rememberComposableLambda(-1296894375, true, new IndentedBlockContent(indent, block, textColor, rtl, markdownStyle, query, highlightMatches, accentColor, renderStyle, actualCallback, 2), composer, 54),
                                    composer, 56);
                            composer.endReplaceGroup();
                        } else if (block instanceof Blockquote) {
                            composer.startReplaceGroup(-1313477343);
                            Blockquote blockquote = (Blockquote) block;
                            boolean textChanged = composer.changed(blockquote.text);
                            Object rtlValue = composer.rememberedValue();
                            if (textChanged || rtlValue == empty) {
                                rtlValue = BidiUtils.isRtl(blockquote.text);
                                composer.updateRememberedValue(rtlValue);
                            }
                            boolean rtl = (Boolean) rtlValue;
                            if (rtl) {
                                composer.startReplaceGroup(2035842047);
                            } else {
                                composer.startReplaceGroup(2035843011);
                                direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                            }
                            composer.endReplaceGroup();
                            // A quote gets the same direction handling as a paragraph; its content
                            // lambda also receives the link callback.
                            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction),
                                    ComposableLambdaKt.rememberComposableLambda(957397816, true, new BlockContent(textColor, block, rtl, markdownStyle, query, highlightMatches, accentColor, renderStyle, actualCallback), composer, 54), composer, 56);
                            composer.endReplaceGroup();
                        } else if (block instanceof VideoEmbed) {
                            composer.startReplaceGroup(-1310726434);
                            VideoEmbed video = (VideoEmbed) block;
                            // The resolved URL is cached and recomputed only when the video uri
                            // changes.
                            boolean urlChanged = composer.changed(video.uri);
                            Object urlValue = composer.rememberedValue();
                            if (urlChanged || urlValue == empty) {
                                urlValue = ComposeHelpers.resolveUrl(video.uri);
                                composer.updateRememberedValue(urlValue);
                            }
                            String videoUrl = (String) urlValue;
                            // The expanded state is keyed on the uri, so a new uri replaces the
                            // state with a fresh false one.
                            boolean stateKeyChanged = composer.changed(video.uri);
                            Object stateValue = composer.rememberedValue();
                            if (stateKeyChanged || stateValue == empty) {
                                stateValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                                composer.updateRememberedValue(stateValue);
                            }
                            MutableState expanded = (MutableState) stateValue;
                            // Each video sits in a full-width box with 4 units of vertical
                            // padding, emitted with the same create-or-reuse node steps as the
                            // root column.
                            Modifier boxModifier = PaddingModifiers.paddingSymmetric(SizeKt.fillMaxWidth(emptyModifier, 1.0F), 0.0F, 4.0F, 1);
                            MeasurePolicy boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
                            int boxKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                            CompositionLocalMap boxLocals = composer.getCurrentCompositionLocalMap();
                            Modifier boxMaterialized = ComposedModifierKt.materializeModifier(composer, boxModifier);
                            ComposeUiNode.Companion.getClass();
                            composer.startReusableNode();
                            if (composer.getInserting()) {
                                composer.createNode(nodeConstructor);
                            } else {
                                composer.useNode();
                            }
                            Updaters.set(setMeasurePolicy, composer, boxPolicy);
                            Updaters.set(setCompositionLocals, composer, boxLocals);
                            CompositeKeys.setHash(boxKeyHash, composer, setCompositeKeyHash, composer);
                            Updaters.set(setModifier, composer, boxMaterialized);
                            // The preview's action is rebuilt only when the state object itself
                            // changes, not when its value flips.
                            boolean expandedChanged = composer.changed(expanded);
                            Object openValue = composer.rememberedValue();
                            if (expandedChanged || openValue == empty) {
                                openValue = new StateToggleAction(expanded, 25);
                                composer.updateRememberedValue(openValue);
                            }
                            MarkdownWidgets.videoPreview(videoUrl, null, null, null, (Function0) openValue, composer, 0, 14);
                            // The player dialog is composed only while the state holds true. The
                            // other branch opens an empty group so both outcomes keep distinct
                            // group keys.
                            if ((Boolean) expanded.getValue()) {
                                composer.startReplaceGroup(204623372);
                                boolean dismissChanged = composer.changed(expanded);
                                Object dismissValue = composer.rememberedValue();
                                if (dismissChanged || dismissValue == empty) {
                                    dismissValue = new StateToggleAction(expanded, 26);
                                    composer.updateRememberedValue(dismissValue);
                                }
                                VideoPlayerDialog.show(videoUrl, (Function0) dismissValue, null, null, composer, 0, 12);
                                composer.endReplaceGroup();
                            } else {
                                composer.startReplaceGroup(204893413);
                                composer.endReplaceGroup();
                            }
                            // Closes the box node, then this branch's replace group, in the
                            // reverse order of opening.
                            composer.endNode();
                            composer.endReplaceGroup();
                        } else if (block instanceof LinkReference) {
                            composer.startReplaceGroup(-1309623640);
                            LinkReference image = (LinkReference) block;
                            String rawUrl = image.url;
                            String url = image.url;
                            boolean rawUrlChanged = composer.changed(rawUrl);
                            Object urlValue = composer.rememberedValue();
                            if (rawUrlChanged || urlValue == empty) {
                                urlValue = ComposeHelpers.resolveUrl(url);
                                composer.updateRememberedValue(urlValue);
                            }
                            String imageUrl = (String) urlValue;
                            // Case-insensitive GIF test: "Photo.GIF" and "data:image/gif;..." both
                            // count. The flag is cached per url and later passed both to the image
                            // widget and to the click action.
                            boolean urlChanged = composer.changed(url);
                            Object gifValue = composer.rememberedValue();
                            if (urlChanged || gifValue == empty) {
                                gifValue = StringsKt.endsWith(url, ".gif", true) || StringsKt.startsWith(url, "data:image/gif", true);
                                composer.updateRememberedValue(gifValue);
                            }
                            boolean isGif = (Boolean) gifValue;
                            Modifier boxModifier = PaddingModifiers.paddingSymmetric(SizeKt.fillMaxWidth(emptyModifier, 1.0F), 0.0F, 4.0F, 1);
                            MeasurePolicy boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
                            int boxKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                            CompositionLocalMap boxLocals = composer.getCurrentCompositionLocalMap();
                            Modifier boxMaterialized = ComposedModifierKt.materializeModifier(composer, boxModifier);
                            ComposeUiNode.Companion.getClass();
                            composer.startReusableNode();
                            if (composer.getInserting()) {
                                composer.createNode(nodeConstructor);
                            } else {
                                composer.useNode();
                            }
                            Updaters.set(setMeasurePolicy, composer, boxPolicy);
                            Updaters.set(setCompositionLocals, composer, boxLocals);
                            CompositeKeys.setHash(boxKeyHash, composer, setCompositeKeyHash, composer);
                            Updaters.set(setModifier, composer, boxMaterialized);
                            String description = image.altText;
                            // A blank alt text such as "" or "  " leaves altText null, so the
                            // widget receives no description. altText is declared per block, so
                            // one image's description never carries over to the next.
                            if (!StringsKt.isBlank(description)) {
                                altText = description;
                            }
                            // The click action is rebuilt when the callback slot holds its changed
                            // value (1048576), when the block instance changes, or when the GIF
                            // flag changes.
                            boolean clickChanged = (0x380000 & dirtyFlags) == 1048576 | composer.changedInstance(block) | composer.changed(isGif);
                            Object clickValue = composer.rememberedValue();
                            if (clickChanged || clickValue == empty) {
                                clickValue = new ImageClickAction(actualCallback, block, isGif, 2);
                                composer.updateRememberedValue(clickValue);
                            }
                            MarkdownWidgets.image(imageUrl, altText, isGif, (Function0) clickValue, null, composer, 0);
                            composer.endNode();
                            composer.endReplaceGroup();
                        } else if (block instanceof DefinitionList) {
                            composer.startReplaceGroup(-1308192432);
                            DefinitionList definitionList = (DefinitionList) block;
                            // The any-RTL result is cached against the definitions list and
                            // recomputed only when that list changes.
                            boolean definitionsChanged = composer.changed(definitionList.definitions);
                            Object rtlValue = composer.rememberedValue();
                            if (definitionsChanged || rtlValue == empty) {
                                Iterable definitions = (Iterable) definitionList.definitions;
                                // True when any term or description is written right-to-left.
                                boolean anyRtl;
                                search: {
                                    // An empty collection skips the search and yields false. Each
                                    // definition is checked term first: an RTL term jumps straight
                                    // to true. Otherwise the do-while walks the descriptions and
                                    // falls through to true at the first RTL one, while running
                                    // out of descriptions moves on to the next definition.
                                    if (!(definitions instanceof Collection) || !((Collection) definitions).isEmpty()) {
                                        definitionLoop: for (Definition definition : (Iterable<Definition>) definitions) {
                                            if (!BidiUtils.isRtl(definition.term)) {
                                                List descriptions = definition.descriptions;
                                                if (descriptions.isEmpty()) {
                                                    continue;
                                                }
                                                int size = descriptions.size();
                                                int cursor = 0;
                                                Object descriptionText;
                                                do {
                                                    if (cursor >= size) {
                                                        continue definitionLoop;
                                                    }
                                                    descriptionText = descriptions.get(cursor);
                                                    cursor++;
                                                } while (!BidiUtils.isRtl((String) descriptionText));
                                            }
                                            anyRtl = true;
                                            break search;
                                        }
                                    }
                                    anyRtl = false;
                                }
                                rtlValue = anyRtl;
                                composer.updateRememberedValue(rtlValue);
                            }
                            if ((Boolean) rtlValue) {
                                composer.startReplaceGroup(2036021087);
                            } else {
                                composer.startReplaceGroup(2036022051);
                                direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                            }
                            composer.endReplaceGroup();
                            // The whole definition list is drawn under one direction; a single RTL
                            // term or description makes the whole list Rtl.
                            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction), ComposableLambdaKt.rememberComposableLambda(944192544, true, new DefinitionListContent(block, textColor, 1), composer, 54), composer, 56);
                            composer.endReplaceGroup();
                        } else {
                            int currentFlags = dirtyFlags;
                            // TableRenderer's arguments line up with this function's slots
                            // (textColor second, query fourth, highlightMatches fifth), so those
                            // bits pass through unshifted; 0x200 is set in the markdownStyle slot.
                            if (block instanceof MarkdownTable) {
                                composer.startReplaceGroup(-1305937151);
                                MarkdownTable table = (MarkdownTable) block;
                                dirtyFlags = currentFlags;
                                TableRenderer.render(table, textColor, markdownStyle, query, highlightMatches, accentColor, renderStyle, null, composer,
                                        currentFlags & 0x70 | 0x200 | currentFlags & 0x1c00 | currentFlags & 0xe000);
                                composer.endReplaceGroup();
                            } else {
                                dirtyFlags = currentFlags;
                                if (block instanceof LinkDefinitionList) {
                                    // Footnotes start with a divider at 20% alpha and 6 units of
                                    // vertical padding, then a full-width column holding a bold
                                    // label-style title and one entry per definition.
                                    composer.startReplaceGroup(-1305414584);
                                    MarkdownWidgets.divider(PaddingModifiers.paddingSymmetric(emptyModifier, 0.0F, 6.0F, 1), 0.0F, MarkdownComposeBridge.withAlpha(0.2F, textColor), composer, 6, 2);
                                    Modifier footnotesModifier = SizeKt.fillMaxWidth(emptyModifier, 1.0F);
                                    MeasurePolicy footnotesPolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0);
                                    int footnotesKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                                    CompositionLocalMap footnotesLocals = composer.getCurrentCompositionLocalMap();
                                    Modifier footnotesMaterialized = ComposedModifierKt.materializeModifier(composer, footnotesModifier);
                                    ComposeUiNode.Companion.getClass();
                                    composer.startReusableNode();
                                    if (composer.getInserting()) {
                                        composer.createNode(nodeConstructor);
                                    } else {
                                        composer.useNode();
                                    }
                                    Updaters.set(setMeasurePolicy, composer, footnotesPolicy);
                                    Updaters.set(setCompositionLocals, composer, footnotesLocals);
                                    CompositeKeys.setHash(footnotesKeyHash, composer, setCompositeKeyHash, composer);
                                    Updaters.set(setModifier, composer, footnotesMaterialized);
                                    TextStyleHolder titleStyle = TextStyleHolder.copy(((Typography) composer.consume(LocalTypography.local)).label, 0L, 0L, FontWeights.bold, null, null, 0L, null, 0, 0, 0L,
                                            null, 16777211);
                                    TextViews.text("Footnotes", PaddingModifiers.paddingEach(emptyModifier, 0.0F, 0.0F, 0.0F, 2.0F, 7), textColor, 0L, null, null, null, 0L,
                                            null, 0L, 0, false, 0, 0, null, titleStyle, composer, dirtyFlags << 3 & 0x380 | 0x36, 0, 131064);
                                    composer.startReplaceGroup(-380172405);
                                    List footnotes = ((LinkDefinitionList) block).definitions;
                                    int size = footnotes.size();
                                    int cursor = 0;
                                    while (cursor < size) {
                                        Object element = footnotes.get(cursor);
                                        cursor++;
                                        LinkDefinition footnote = (LinkDefinition) element;
                                        // Direction for each footnote is decided from its url text
                                        // and cached per url.
                                        boolean footnoteChanged = composer.changed(footnote.url);
                                        Object rtlValue = composer.rememberedValue();
                                        if (footnoteChanged || rtlValue == empty) {
                                            rtlValue = BidiUtils.isRtl(footnote.url);
                                            composer.updateRememberedValue(rtlValue);
                                        }
                                        boolean rtl = (Boolean) rtlValue;
                                        LayoutDirection footnoteDirection;
                                        // direction is still Rtl in this branch because nothing
                                        // earlier reassigned it, so RTL footnotes get Rtl and the
                                        // rest inherit the ambient direction.
                                        if (rtl) {
                                            composer.startReplaceGroup(490259634);
                                            composer.endReplaceGroup();
                                            footnoteDirection = direction;
                                        } else {
                                            composer.startReplaceGroup(490260598);
                                            footnoteDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                                            composer.endReplaceGroup();
                                        }
                                        CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(footnoteDirection),
                                                ComposableLambdaKt.rememberComposableLambda(-1774062929, true, new ParagraphContent(footnote, textColor, rtl, markdownStyle, query, highlightMatches, accentColor, renderStyle), composer, 54),
                                                composer, 56);
                                    }
                                    // This is the only closing call in this branch for the two
                                    // replace groups and the footnotes column node opened above.
                                    ComposerSupport.endGroups(composer, false, true, false);
                                } else {
                                    // Any block type not matched by an earlier branch, including a
                                    // ListItem subtype not handled above, aborts composition here.
                                    if (!(block instanceof Paragraph)) {
                                        throw ComposerSupport.invalidBlock(2035425973, composer, false);
                                    }
                                    composer.startReplaceGroup(-1302971629);
                                    Paragraph paragraph = (Paragraph) block;
                                    boolean textChanged = composer.changed(paragraph.text);
                                    Object rtlValue = composer.rememberedValue();
                                    if (textChanged || rtlValue == empty) {
                                        rtlValue = BidiUtils.isRtl(paragraph.text);
                                        composer.updateRememberedValue(rtlValue);
                                    }
                                    boolean rtl = (Boolean) rtlValue;
                                    if (rtl) {
                                        composer.startReplaceGroup(2036182591);
                                    } else {
                                        composer.startReplaceGroup(2036183555);
                                        direction = (LayoutDirection) composer.consume(CompositionLocalsKt.getLocalLayoutDirection());
                                    }
                                    composer.endReplaceGroup();
                                    // ParagraphContent receives the paragraph block, the RTL flag
                                    // and the shared style. Footnotes use the same class with a
                                    // different argument order.
                                    CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(direction),
                                            ComposableLambdaKt.rememberComposableLambda(-882865475, true, new ParagraphContent(block, rtl, textColor, markdownStyle, query, highlightMatches, accentColor, renderStyle), composer, 54), composer,
                                            56);
                                    composer.endReplaceGroup();
                                }
                            }
                        }
                    }
                }
            }
            // Closes the loop group and then the root column node, matching the order in which
            // they were opened.
            composer.endReplaceGroup();
            composer.endNode();
        } else {
            // When nothing changed, the previous output is kept as is and the raw callback is
            // handed back for the restart object.
            composer.skipToGroupEnd();
            actualCallback = onLinkClicked;
        }
        // endRestartGroup returns null when nothing read during this pass can trigger a re-run;
        // otherwise the restart object is stored with the resolved query, modifier and callback
        // and the original changed and defaults words.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new RenderMarkdownRestart(markdownContent, textColor, isDarkTheme, query, highlightMatches, actualModifier, actualCallback, changed, defaults));
        }
    }
}
