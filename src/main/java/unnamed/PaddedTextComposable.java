/*
 * Composable lambda with two variants, chosen by which constructor is used. The variant built with
 * a callback renders a block quote: a row holding a thin translucent bar, an 8-unit spacer and the
 * quote text. That text is drawn as styled text when it splits into a single plain segment and as
 * rich text otherwise. The other variant renders a fenced code block as styled text in the code
 * font weight. Both variants skip their work when shouldExecute says so.
 */
package unnamed;

import java.util.List;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.IntrinsicKt;
import androidx.compose.foundation.layout.IntrinsicSize;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.layout.internal.InlineClassHelperKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class PaddedTextComposable implements Function2 {

    /**
     * Picks the branch in invoke: 1 for the code-block variant, 0 for the quote variant.
     */
    public final int switching_field;
    public final long color;
    /**
     * Holds the Markdown block being drawn.
     */
    public final MarkdownBlock debugName;
    public final boolean enabled;
    public final long extra;
    public final FontFamilyLayout layout;
    public final String receiver;
    public final boolean singleLine;
    public final TextOptions textStyle;
    /**
     * The base TextStyleHolder in variant 1 or the ContentCallback in variant 0, cast back in
     * invoke.
     */
    public final Object content;

    /**
     * Code-block variant; invoke will cast the block to FencedCode.
     */
    public PaddedTextComposable(MarkdownBlock block, TextStyleHolder baseStyle, boolean enabled, long color, TextOptions textStyle, String receiver, boolean singleLine, long extra, FontFamilyLayout layout) {
        this.switching_field = 1;
        this.debugName = block;
        this.content = baseStyle;
        this.enabled = enabled;
        this.color = color;
        this.textStyle = textStyle;
        this.receiver = receiver;
        this.singleLine = singleLine;
        this.extra = extra;
        this.layout = layout;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        boolean enabled = this.enabled;
        MarkdownBlock block = this.debugName;
        switch (this.switching_field) {
            case 0: {
                ContentCallback callback = (ContentCallback) this.content;
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                // shouldExecute receives whether the low two bits of changed differ from 2, and
                // the lowest bit. When it returns false, the group is skipped and nothing is
                // emitted.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    float weight = 1.0F;
                    // The row fills the width and takes its minimum intrinsic height, with 2 units
                    // of vertical padding. That bounded height lets the bar's fillMaxHeight match
                    // the text's height.
                    Modifier rowModifier = SizeModifiers.padding(IntrinsicKt.height(SizeKt.fillMaxWidth(Modifier.Companion, 1.0F), IntrinsicSize.Min), 0.0F, 2.0F, 1);
                    Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
                    MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 48);
                    int keyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                    CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifierKt.materializeModifier(composer, rowModifier);
                    // The row node is emitted by hand: created when inserting, reused otherwise.
                    // Its measure policy, locals, key hash and modifier are then set, and endNode
                    // below closes it.
                    composer.startReusableNode();
                    if (composer.getInserting()) {
                        composer.createNode(ComposeUiNode.Companion.getConstructor());
                    } else {
                        composer.useNode();
                    }
                    NodeUpdater.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, measurePolicy);
                    NodeUpdater.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, locals);
                    NodeUpdater.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), composer, Integer.valueOf(keyHash));
                    NodeUpdater.updateKeyHash(composer);
                    NodeUpdater.set(ComposeUiNode.Companion.getSetModifier(), composer, materialized);
                    // The bar is 3 wide, takes the full row height, has rounded corners of 2 and
                    // is filled with the colour at 35% alpha.
                    Modifier barModifier = ClipKt.clip(ModifierBuilder.size(Modifier.Companion, 3.0F).then(SizeKt.fillMaxHeight(Modifier.Companion, 1.0F)), Shapes.rounded(2.0F));
                    long color = this.color;
                    BoxLayouts.box(BorderModifiers.background(barModifier, ColorUtils.withAlpha(0.35F, color), ShapeConstants.RECTANGLE), composer, 0);
                    SpacerKt.Spacer(ModifierBuilder.size(Modifier.Companion, 8.0F), composer, 0);
                    // In this variant the block must be a Blockquote; any other type throws a
                    // ClassCastException.
                    Blockquote textBlock = (Blockquote) block;
                    String keyText = textBlock.text;
                    String text = textBlock.text;
                    // The split segments are remembered and recomputed only when the text changes
                    // or nothing has been stored yet.
                    boolean textChanged = composer.changed(keyText);
                    Object segments = composer.rememberedValue();
                    if (textChanged || segments == Composer.Companion.getEmpty()) {
                        segments = MarkdownParser.splitInline(text);
                        composer.updateRememberedValue(segments);
                    }
                    List list = (List) segments;
                    int size = list.size();
                    String receiver = this.receiver;
                    boolean singleLine = this.singleLine;
                    // A single TextSegment goes to styledText with a body style copied from the
                    // theme. Any other result goes to RichText.render together with the callback.
                    if (size == 1 && CollectionsKt.single(list) instanceof TextSegment) {
                        // The two branches use different group keys, so switching between them
                        // replaces the content instead of reusing it.
                        composer.startReplaceGroup(-444746984);
                        TextStyleHolder plainStyle = TextStyleHolder.copy(((TypeScale) composer.consume(TypographyLocals.LOCAL_TYPE_SCALE)).body, 0L, 0L, null, new FontSlant(1), null, 0L, null, 0,
                                enabled ? 2 : 1, 0L, null, 16711671);
                        // the weight must be positive
                        if (!(1.0F > 0.0)) {
                            InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero");
                        }
                        // In both branches the text gets a weight of 1 with fill, so it takes the
                        // width left after the bar and the spacer.
                        LayoutWeightElement weightModifier = new LayoutWeightElement(1.0F > Float.MAX_VALUE ? Float.MAX_VALUE : weight, true);
                        ChatComposables.styledText(text, color, this.textStyle, plainStyle, receiver, singleLine, this.extra, this.layout, weightModifier, Boolean.valueOf(enabled), composer, 512, 0);
                        composer.endReplaceGroup();
                    } else {
                        composer.startReplaceGroup(-443790820);
                        if (!(1.0F > 0.0)) {
                            InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero");
                        }
                        RichText.render(text, color, false, receiver, singleLine, new LayoutWeightElement(1.0F > Float.MAX_VALUE ? Float.MAX_VALUE : weight, true), callback,
                                composer, 0, 4);
                        composer.endReplaceGroup();
                    }
                    composer.endNode();
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                TextStyleHolder baseStyle = (TextStyleHolder) this.content;
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    // In this variant the block must be a FencedCode; any other type throws a
                    // ClassCastException.
                    String code = ((FencedCode) block).code;
                    // Copies the base style with the code font weight. The value after it is 2
                    // when enabled and 1 otherwise, as in the quote branch.
                    TextStyleHolder codeStyle = TextStyleHolder.copy(baseStyle, 0L, 0L, FontWeights.CODE, null, null, 0L, null, 0, enabled ? 2 : 1, 0L, null, 16711675);
                    // The code text gets 2 units of vertical padding and no weight.
                    Modifier padded = SizeModifiers.padding(Modifier.Companion, 0.0F, 2.0F, 1);
                    ChatComposables.styledText(code, this.color, this.textStyle, codeStyle, this.receiver, this.singleLine, this.extra, this.layout, padded, Boolean.valueOf(enabled), composer, 100663808, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }

    /**
     * Quote variant; invoke will cast the block to Blockquote.
     */
    public PaddedTextComposable(long color, MarkdownBlock block, boolean enabled, TextOptions textStyle, String receiver, boolean singleLine, long extra, FontFamilyLayout layout, ContentCallback callback) {
        this.switching_field = 0;
        this.color = color;
        this.debugName = block;
        this.enabled = enabled;
        this.textStyle = textStyle;
        this.receiver = receiver;
        this.singleLine = singleLine;
        this.extra = extra;
        this.layout = layout;
        this.content = callback;
    }
}
