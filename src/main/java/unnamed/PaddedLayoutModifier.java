/*
 * Measures the child inside constraints reduced by the padding, then reports a size grown by that
 * padding and limited by the original constraints.
 */
package unnamed;

public final class PaddedLayoutModifier extends ModifierNode implements LayoutModifierNode2 {
    public float startPadding;
    public float topPadding;
    public float endPadding;
    public float bottomPadding;
    public boolean matchHeight;

    @Override
    public final MeasureResult measure(RequestFactory scope, Measurable measurable, long constraints) {
        // Each side rounds to whole pixels before summing, so two sides that each round to 8 give
        // 16.
        int horizontalPx = scope.roundToPx(this.startPadding) + scope.roundToPx(this.endPadding);
        int verticalPx = scope.roundToPx(this.topPadding) + scope.roundToPx(this.bottomPadding);
        Placeable measure = measurable.measure(ConstraintPacker.deflate(constraints, -horizontalPx, -verticalPx));
        int width = ConstraintPacker.width(measure.width + horizontalPx, constraints);
        int height = ConstraintPacker.height(measure.height + verticalPx, constraints);
        return scope.request(width, height, EmptyMapConstants.EMPTY, new PaddedMeasureBlock(20, this, measure));
    }
}
