/*
 * A measure policy that copies the scope's layout direction, density and font scale into the
 * node's state and then runs the stored content function on the constraints. The function runs
 * with either the node state or the node's lookahead scope. The matching counter is reset first,
 * and the result is wrapped with that counter's value and a flag naming the path taken.
 */
package unnamed;

import java.util.List;

public final class LayoutMeasureWrapper extends MeasurePolicyBase {
    public final SuspendFunction2 content;
    public final LayoutNodeState owner;

    public LayoutMeasureWrapper(LayoutNodeState layoutNode, SuspendFunction2 suspendFunction2, String str) {
        super(str);
        this.owner = layoutNode;
        this.content = suspendFunction2;
    }

    @Override
    public final MeasureOutcome measure(MeasureScopeInfo measureScope, List list, long constraints) {
        LayoutNodeState layoutNode = this.owner;
        LayoutState layoutState = layoutNode.state;
        // These values are copied before the content runs, so the content measures with the
        // current density and direction.
        layoutState.direction = measureScope.getLayoutDirection();
        layoutState.density = measureScope.getDensity();
        layoutState.fontScale = measureScope.getFontScale();
        // A lookahead pass, or a node without a lookahead root, uses the node state and
        // measureCount. Any other pass uses the lookahead scope and lookaheadCount.
        if (measureScope.isLookingAhead() || layoutNode.nodeData.lookaheadRoot == null) {
            // The counter is reset so that the wrapper records only the count produced during this
            // call.
            layoutNode.measureCount = 0;
            MeasureOutcome result = (MeasureOutcome) this.content.advance(layoutState, new ConstraintsValue(constraints));
            // The trailing 1 marks the node-state path; the other path passes 0.
            return new MeasureResultWrapper(result, layoutNode, layoutNode.measureCount, result, 1);
        }
        layoutNode.lookaheadCount = 0;
        MeasureOutcome result2 = (MeasureOutcome) this.content.advance(layoutNode.lookaheadScope, new ConstraintsValue(constraints));
        return new MeasureResultWrapper(result2, layoutNode, layoutNode.lookaheadCount, result2, 0);
    }
}
