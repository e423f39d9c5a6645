/*
 * Composable content that fills its space with a box holding a nested-scroll lazy list and an
 * optional overlaid indicator. When the composer says to execute, it emits the box node and builds
 * the list's item content as a MessageListRenderer. That renderer is kept in the slot table and
 * rebuilt only when one of its sixteen inputs changes. The indicator is then emitted only if
 * showIcon is set; otherwise the whole group is skipped. The list modifier uses style as its
 * nested-scroll connection, and modifier is passed as the list's second modifier argument.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ListItemContent implements SuspendFunction2 {

    public final SwipeScrollConnection style;
    public final Dimensions modifier;
    public final List items;
    public final ShapeSpec shape;
    public final ColorSpec colors;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final boolean selected;
    public final TypographySpec typography;
    public final boolean checked;
    public final int count;
    public final String label;
    public final boolean visible;
    public final boolean expanded;
    public final Map extras;
    public final Integer badge;
    public final MutableParams contentPadding;

    public final boolean showIcon;

    public ListItemContent(SwipeScrollConnection style, Dimensions modifier,
                           List items, ShapeSpec shape, ColorSpec colors,
                           String title, String subtitle, boolean enabled,
                           boolean selected, TypographySpec typography, boolean checked,
                           int count, String label, boolean visible,
                           boolean expanded, Map extras, Integer badge,
                           MutableParams contentPadding, boolean showIcon) {
        this.style = style;
        this.modifier = modifier;
        this.items = items;
        this.shape = shape;
        this.colors = colors;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.selected = selected;
        this.typography = typography;
        this.checked = checked;
        this.count = count;
        this.label = label;
        this.visible = visible;
        this.expanded = expanded;
        this.extras = extras;
        this.badge = badge;
        this.contentPadding = contentPadding;
        this.showIcon = showIcon;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        Composer comp = (Composer) composer;
        int intValue = (Integer) flags;
        // The second argument is true unless the low two bits of flags equal 2; for example flags
        // 2 gives false, so the composer may skip, while 0, 1 or 3 force execution.
        if (comp.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            EmptyModifier root = EmptyModifier.INSTANCE;
            SizedModifier boxModifier = ModifierBuilder.fillMaxSize(root, 1.0F);
            MeasurePolicy policy = BoxLayouts.measurePolicy(LayoutDefaults.DEFAULT_ALIGNMENT, false);
            // Long.hashCode folds the 64-bit compound key into an int by XOR of its two halves; it
            // is stored on the node as the composite hash.
            int hashCode = Long.hashCode(comp.compoundKey);
            LocalMap locals = comp.currentLocals();
            SizedModifier materialized = ModifierMaterializer.materialize(comp, boxModifier);
            ComposeNodeConstants.COMPANION.getClass();
            // Emit the surrounding box node, creating it on first composition and reusing it afterwards.
            comp.startReusableNode();
            if (comp.inserting) {
                comp.createNode(NodeConstructors.CONSTRUCTOR);
            } else {
                comp.useNode();
            }
            // Node properties are set right after the node is started and before the list and
            // indicator are emitted, so those become children of this box until endGroup(true).
            NodeUpdater.set(LayoutDefaults.SET_MEASURE_POLICY, comp, policy);
            NodeUpdater.set(LayoutDefaults.SET_LOCALS, comp, locals);
            Integer hash = hashCode;
            NodeUpdater.set(LayoutDefaults.SET_COMPOSITE_HASH, comp, hash);
            NodeUpdater.updateHash(comp);
            NodeUpdater.set(LayoutDefaults.SET_MODIFIER, comp, materialized);
            SizedModifier listModifier = UnlockComposables.nestedScroll(ModifierBuilder.fillMaxSize(root, 1.0F), this.style, null);
            PaddingValuesSpec padding = PaddingKt.paddingValues(1, 0.0F);
            List items = this.items;
            // Inputs are combined with non-short-circuit |, so every changed check runs and
            // records its value on each pass; || would stop at the first change and leave later
            // slots stale.
            boolean invalid = comp.changedInstance(items);
            ShapeSpec shape = this.shape;
            invalid = invalid | comp.changed(shape);
            ColorSpec colors = this.colors;
            invalid = invalid | comp.changedInstance(colors);
            String title = this.title;
            invalid = invalid | comp.changed(title);
            String subtitle = this.subtitle;
            invalid = invalid | comp.changed(subtitle);
            boolean enabled = this.enabled;
            invalid = invalid | comp.changedBoolean(enabled);
            boolean selected = this.selected;
            invalid = invalid | comp.changedBoolean(selected);
            TypographySpec typography = this.typography;
            invalid = invalid | comp.changedInstance(typography);
            boolean checked = this.checked;
            invalid = invalid | comp.changedBoolean(checked);
            int count = this.count;
            invalid = invalid | comp.changedInt(count);
            String label = this.label;
            invalid = invalid | comp.changed(label);
            boolean visible = this.visible;
            invalid = invalid | comp.changedBoolean(visible);
            boolean expanded = this.expanded;
            invalid = invalid | comp.changedBoolean(expanded);
            Map extras = this.extras;
            invalid = invalid | comp.changedInstance(extras);
            Integer badge = this.badge;
            invalid = invalid | comp.changed(badge);
            MutableParams contentPadding = this.contentPadding;
            invalid = invalid | comp.changedInstance(contentPadding);
            Object content = comp.rememberedValue();
            // The renderer is rebuilt when any input changed, or on first composition when the
            // slot still holds the empty marker; otherwise the same instance is reused.
            if (invalid || content == ComposerEmptyHolder.EMPTY) {
                // Argument order differs from the field order: contentPadding comes second and
                // extras comes before checked.
                content = new MessageListRenderer(items, contentPadding, shape, colors, title, subtitle, enabled,
                        selected, typography, extras, checked, count, label, visible, expanded, badge);
                comp.updateRememberedValue(content);
            }
            Function1Callback listContent = (Function1Callback) content;
            SnapshotParser.lazyList(listModifier, this.modifier, padding, null, null, null, false, null, listContent,
                    comp, 384, 504);

            // Each branch opens a replace group with its own key, so toggling showIcon swaps the
            // group instead of matching indicator slots against the empty branch.
            if (this.showIcon) {
                comp.startReplaceGroup(1114279299);
                AlignmentValue alignment = LayoutDefaults.OVERLAY_ALIGNMENT;
                // The modifier chain aligns to the overlay alignment, then pads by 12, then sizes
                // to 24.
                IndicatorKt.indicator(ModifierBuilder.size(
                        PaddingKt.padding(BoxScopeHolder.INSTANCE.align(root, alignment), 12.0F), 24.0F),
                        0L, 0.0F, 0L, 0, 0.0F, comp, 0, 62);
                comp.endGroup(false);
            } else {
                comp.startReplaceGroup(1114459006);
                comp.endGroup(false);
            }
            // Closes the box node started above, after both the list and any indicator were
            // emitted inside it.
            comp.endGroup(true);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
