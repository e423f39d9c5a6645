/*
 * Limits a child's height to a range derived from the minimum and maximum line counts of a
 * resolved text style. onAttach resolves the style against the layout direction, resolves the
 * font, starts observing reads and marks the node dirty. While the node is dirty, measure and the
 * intrinsic-height methods recompute the bounds by measuring with the style and converting line
 * counts into heights. The fields named minWidth and maxWidth hold these height bounds, with -1
 * read as unset. Density, remeasure and reset callbacks mark the node dirty and invalidate
 * measurement.
 */
package unnamed;

public final class TextMeasureNode extends ModifierNode implements LocalConsumerNode, LayoutModifierNode2, ReadObserverNode {
    public int minWidth;
    public int maxWidth;
    public FontResolution cachedParagraph;
    public boolean isDirty;
    public int minLines;
    public int maxLines;
    public TextStyleHolder resolvedStyle;
    public TextStyleHolder style;

    @Override
    public final boolean shouldAutoInvalidate() {
        // Opts out of automatic invalidation; the callbacks below call invalidateMeasurement
        // themselves.
        return false;
    }

    @Override
    public final LayoutResult measure(NodeMeasureScope scope, ChildMeasurable measurable, long constraints) {
        // Bounds are recomputed at most once per dirty period. requireResolvedStyle throws if this
        // runs before onAttach or after onDetach.
        if (this.isDirty) {
            TextStyleHolder textStyleHolder = this.requireResolvedStyle();
            FontResolver cacheOfPlatformStyledText = (FontResolver) NodeLocals.currentValueOf(this, LocalKeys.FONT_RESOLVER);

            this.updateLayout(scope, textStyleHolder, cacheOfPlatformStyledText);
            this.isDirty = false;
        }

        // A set lower bound is clamped into the incoming min/max height, while -1 keeps the
        // incoming minimum. For example, a bound of 40 with an incoming range of 0..30 becomes 30.
        int layoutWidthConstraint = this.minWidth != -1 ? RangeUtils.coerceIn(this.minWidth, LayoutConstraints.getMinHeight(constraints), LayoutConstraints.getMaxHeight(constraints)) : LayoutConstraints.getMinHeight(constraints);
        // The upper bound is treated the same way, with -1 keeping the incoming maximum.
        int layoutHeightConstraint = this.maxWidth != -1 ? RangeUtils.coerceIn(this.maxWidth, LayoutConstraints.getMinHeight(constraints), LayoutConstraints.getMaxHeight(constraints)) : LayoutConstraints.getMaxHeight(constraints);

        // The child is measured with copied constraints carrying these two bounds, and its own
        // size is reported.
        MeasuredChild child = measurable.measure(LayoutConstraints.copy(constraints, 0, 0, layoutWidthConstraint, layoutHeightConstraint, 3));
        return scope.layout(child.width, child.height, EmptyMapConstants.INSTANCE, new PlacementBlock(child, 9));
    }

    public final TextStyleHolder requireResolvedStyle() {
        TextStyleHolder it = this.resolvedStyle;
        if (it == null) {
            throw ErrorFactory.illegalState("Resolved style is not set.");
        }

        return it;
    }

    public final void updateLayout(NodeMeasureScope layout, TextStyleHolder style, FontResolver cache) {
        // Both bounds come from the same three line heights. A change to minLines or maxLines
        // therefore takes effect only after a dirty pass.
        MeasuredParagraph textWithMeasureLines = TextMeasurement.measure(style, layout, cache, 3, true).paragraph;
        int numLines = this.minLines;
        float width0 = textWithMeasureLines.getLineHeight(0);
        float width1 = textWithMeasureLines.getLineHeight(1);
        float width2 = textWithMeasureLines.getLineHeight(2);
        this.minWidth = LineHeights.heightForLines(width0, width1, width2, numLines, 1);
        this.maxWidth = LineHeights.heightForLines(width0, width1, width2, this.maxLines, Integer.MAX_VALUE);
    }

    @Override
    public final int minIntrinsicHeight(NodeIntrinsicScope intrinsicMeasurable, ChildMeasurable measurable, int size) {
        applyLineLimits(intrinsicMeasurable);
        // Equal bounds fix the height, so the child is not queried.
        if (this.minWidth == this.maxWidth) {
            return this.maxWidth;
        }

        // Otherwise the child's intrinsic height is clamped into the bounds; for example, 200 with
        // bounds 40..120 gives 120.
        int layoutHeight = measurable.minIntrinsicHeight(size);
        if (layoutHeight < this.minWidth) {
            layoutHeight = this.minWidth;
        }

        if (layoutHeight > this.maxWidth) {
            layoutHeight = this.maxWidth;
        }

        return layoutHeight;
    }

    @Override
    public final int maxIntrinsicHeight(NodeIntrinsicScope intrinsicMeasurable, ChildMeasurable measurable, int size) {
        applyLineLimits(intrinsicMeasurable);

        if (this.minWidth == this.maxWidth) {
            return this.maxWidth;
        }

        // The same clamp applies to the child's maximum intrinsic height; a child reporting 10
        // with bounds 40..120 gives 40.
        int layoutHeight = measurable.maxIntrinsicHeight(size);
        if (layoutHeight < this.minWidth) {
            layoutHeight = this.minWidth;
        }

        if (layoutHeight > this.maxWidth) {
            layoutHeight = this.maxWidth;
        }

        return layoutHeight;
    }

    /**
     * Brings the bounds up to date before the intrinsic methods use them. It may recompute them,
     * then turns a negative minimum into 0 and an unset maximum into Integer.MAX_VALUE.
     */
    public final void applyLineLimits(NodeIntrinsicScope layout) {
        if (this.isDirty) {
            TextStyleHolder textStyleHolder = this.requireResolvedStyle();
            FontResolver cacheOfPlatformStyledText = (FontResolver) NodeLocals.currentValueOf(this, LocalKeys.FONT_RESOLVER);

            this.updateLayout(layout, textStyleHolder, cacheOfPlatformStyledText);
            this.isDirty = false;
        }

        // measure later clamps these normalized values to the same heights it picks for -1: 0
        // becomes the incoming minimum and Integer.MAX_VALUE becomes the incoming maximum.
        this.minWidth = this.minWidth >= 0 ? this.minWidth : 0;
        this.maxWidth = this.maxWidth == -1 ? Integer.MAX_VALUE : this.maxWidth;
    }

    @Override
    public final void onAttach() {
        FontResolver cacheOfPlatformStyledText = (FontResolver) NodeLocals.currentValueOf(this, LocalKeys.FONT_RESOLVER);

        // Defaults are resolved for the current layout direction, and fields of the resolved style
        // drive the font resolution below.
        this.resolvedStyle = TextStyles.resolveDefaults(
                this.style,
                NodeLookup.requireLayoutNode(this).layoutDirection);

        FontFamilyHolder fontFamily = requireResolvedStyle().spanStyle.fontFamily;
        FontWeights fontWeight = requireResolvedStyle().spanStyle.fontWeight;
        if (fontWeight == null) {
            fontWeight = FontWeights.DEFAULT;
        }

        SpanDecoration spanDecoration = requireResolvedStyle().spanStyle.fontStyle;
        // A missing font style counts as 0 and a missing synthesis value as 65535 when the
        // resolver is called.
        int fontSyntheticStyle = spanDecoration == null ? 0 : spanDecoration.value;

        FontSynthesisValue fontSynthesis = requireResolvedStyle().spanStyle.fontSynthesis;
        int platformFontSupplier = fontSynthesis == null ? 65535 : fontSynthesis.value;

        this.cachedParagraph = ((FontResolverImpl) cacheOfPlatformStyledText).resolve(fontFamily, fontWeight, fontSyntheticStyle, platformFontSupplier);

        // Reads inside the observer block are tracked for this node. The node is then marked dirty
        // so the first measure computes the bounds.
        NodeObservers.observeReads(this, new TextMeasureNodeObserver(this, 0));
        this.isDirty = true;
    }

    @Override
    public final void onDetach() {
        // Clearing the style makes requireResolvedStyle throw until the next attach, and the false
        // flag keeps a detached node from recomputing.
        this.resolvedStyle = null;
        this.cachedParagraph = null;
        this.isDirty = false;
    }

    @Override
    public final void onDensityChanged() {
        // A density change alters line heights, so the bounds are recomputed at the next measure.
        this.isDirty = true;
        NodeInvalidation.invalidateMeasurement(this);
    }

    @Override
    public final void onRemeasure() {
        // The style is resolved again, picking up a changed style or layout direction, before
        // remeasurement is forced.
        this.resolvedStyle = TextStyles.resolveDefaults(
                this.style,
                NodeLookup.requireLayoutNode(this).layoutDirection);

        this.isDirty = true;
        NodeInvalidation.invalidateMeasurement(this);
    }

    @Override
    public final void onResetLayout() {
        // Observation restarts only while a font is resolved, that is, between attach and detach.
        if (this.cachedParagraph != null) {
            NodeObservers.observeReads(this, new TextMeasureNodeObserver(this, 1));
        }
        this.isDirty = true;
        NodeInvalidation.invalidateMeasurement(this);
    }
}
