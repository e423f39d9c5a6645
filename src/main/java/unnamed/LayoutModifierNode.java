/*
 * Places one layout modifier node in a chain of layout coordinators. Measure and the four
 * intrinsic sizes go through node, which is given this coordinator and the wrapped one, while
 * drawing goes to the wrapped coordinator first. A lookahead delegate exists from construction
 * when the constants carry a lookahead root; otherwise ensureLookaheadDelegate creates it later.
 * Once the delegate exists, alignment lines come from its cached table. Nodes whose kind set has
 * bit 512 are refused, both at construction and in updateNode.
 */
package unnamed;

public final class LayoutModifierNode extends LayoutCoordinator {
    /**
     * Shared outline paint for layout bounds: bounds color, stroke width 1 and style 1, built once
     * in the static block.
     */
    public static final LinePaint BOUNDS_PAINT;
    public LayoutModifierNode2 node;
    public LayoutLookaheadNode lookaheadDelegate;

    static {
        LinePaint paint = Paints.newPaint();
        int mode = ColorValues.defaultMode;
        paint.setColor(ColorValues.boundsColor);
        paint.setStrokeWidth(1.0F);
        paint.setStyle(1);
        BOUNDS_PAINT = paint;
    }

    public LayoutModifierNode(ComposeNodeConstants composeNodeConstants, LayoutModifierNode2 layoutModifierNode2) {
        super(composeNodeConstants);
        this.node = layoutModifierNode2;
        // Created eagerly only under a lookahead root, and null until ensureLookaheadDelegate runs
        // otherwise.
        this.lookaheadDelegate = composeNodeConstants.lookaheadRoot != null ? new LayoutLookaheadNode(this) : null;
        if ((((ModifierNode) layoutModifierNode2).node.kindSet & 512) != 0) {
            NodeErrors.unsupportedNode();
            throw null;
        }
    }

    public final void updateNode(LayoutModifierNode2 layoutModifierNode2) {
        // A node equal to the current one is accepted even with bit 512 set. A different node with
        // that bit is reported, and the old node is kept.
        if (!layoutModifierNode2.equals(this.node) && (((ModifierNode) layoutModifierNode2).node.kindSet & 512) != 0) {
            NodeErrors.unsupportedNode();
            return;
        }
        this.node = layoutModifierNode2;
    }

    @Override
    public final int minIntrinsicWidth(int i) {
        return this.node.minIntrinsicWidth(this, this.wrapped, i);
    }

    @Override
    public final void ensureLookaheadDelegate() {
        if (this.lookaheadDelegate == null) {
            this.lookaheadDelegate = new LayoutLookaheadNode(this);
        }
    }

    @Override
    public final LookaheadNode getLookaheadDelegate() {
        return this.lookaheadDelegate;
    }

    @Override
    public final void placeSelf(long j, float f, Function1Callback function1Callback) {
        placeWithBlock(j, f, function1Callback);
        // In shallow placing, placeWithBlock records the position, but onPlaced and child
        // placement do not run.
        if (this.shallowPlacing) {
            return;
        }
        onPlaced();
        PlaceableCoordinator coordinator = this.wrapped;
        boolean z = coordinator.placingForAlignment;
        // While children are placed, the wrapped coordinator takes this coordinator's alignment
        // flag; its own value is restored afterwards.
        coordinator.placingForAlignment = placingForAlignment;
        getMeasureResult().placeChildren();
        coordinator.placingForAlignment = z;
    }

    @Override
    public final ModifierNode getTail() {
        return ((ModifierNode) this.node).node;
    }

    @Override
    public final int maxIntrinsicWidth(int i) {
        return this.node.maxIntrinsicWidth(this, this.wrapped, i);
    }

    @Override
    public final int calculateAlignmentLine(AlignmentLine alignmentLine) {
        LookaheadNode lookaheadNode = this.lookaheadDelegate;
        if (lookaheadNode != null) {
            AlignmentLineMap lineMap = lookaheadNode.cachedLines;
            // An alignment line missing from the lookahead cache yields Integer.MIN_VALUE, with no
            // fallback computation.
            int d = lineMap.indexOf(alignmentLine);
            if (d >= 0) {
                return lineMap.values[d];
            }
            return Integer.MIN_VALUE;
        }
        return UiHelpers.alignmentLineOf(this, alignmentLine);
    }

    @Override
    public final int minIntrinsicHeight(int i) {
        return this.node.minIntrinsicHeight(this, this.wrapped, i);
    }

    @Override
    public final int maxIntrinsicHeight(int i) {
        return this.node.maxIntrinsicHeight(this, this.wrapped, i);
    }

    @Override
    public final void performDraw(DrawCanvas drawCanvas, GraphicsLayerRef graphicsLayerRef) {
        this.wrapped.draw(drawCanvas, graphicsLayerRef);
        if (((OwnerView) NodeOwners.requireOwner(this.layoutNode)).getShowLayoutBounds()) {
            LayoutCoordinator coordinator = this.wrapped;
            // The outline is drawn only when the owner shows layout bounds and this modifier
            // either changes the size or moves the wrapped content away from the origin.
            if (coordinator != null && (!SizeValues.equalsSize(this.measuredSize, coordinator.measuredSize) || !OffsetValues.equalsOffset(coordinator.position, 0L))) {
                long j = this.measuredSize;
                // measuredSize packs the width in the high 32 bits and the height in the low 32.
                // The half-pixel inset keeps the 1-pixel stroke within the bounds: for 100 by 40,
                // the rectangle runs from (0.5, 0.5) to (99.5, 39.5).
                drawCanvas.drawRect(0.5f, 0.5f, ((int) (j >> 32)) - 0.5f, ((int) (j & 4294967295L)) - 0.5f, BOUNDS_PAINT);
            }
        }
    }

    @Override
    public final MeasuredNode measure(long j) {
        // Constraints are stored before node.measure is called, and onMeasured runs only once the
        // result has been set.
        setMeasurementConstraints(j);
        setMeasureResult(this.node.measure(this, this.wrapped, j));
        onMeasured();
        return this;
    }
}
