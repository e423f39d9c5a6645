/*
 * Describes a lens node for the node tree. create builds a LensNode from the two offset callbacks
 * and the alignment factory. update copies them into an existing node, resets zoom, size, corner
 * radius, elevation and two flags to fixed values, and recreates the lens when a setting, the view
 * or the density differs from the previous state, then updates the lens. Equality is by identity,
 * while hashCode mixes the callbacks, the alignment and the fixed values.
 */
package unnamed;

import android.view.View;

public final class PositionElement extends NodeElement {
    public final Function1Callback offsetStart;
    public final Function1Callback offsetEnd;
    public final LensFactory alignment;

    public PositionElement(Function1Callback offsetStart, Function1Callback offsetEnd, LensFactory alignmentCallback) {
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
        this.alignment = alignmentCallback;
    }

    @Override
    public final UiNode create() {
        return new LensNode(this.offsetStart, this.offsetEnd, this.alignment);
    }

    @Override
    public final void update(UiNode uiNode) {
        // Old values are captured before being overwritten so the comparison below can detect what
        // changed.
        LensNode node = (LensNode) uiNode;
        float zoom = node.zoom;
        long size = node.size;
        float cornerRadius = node.cornerRadius;
        boolean useTextDefault = node.useTextDefault;
        float elevation = node.elevation;
        boolean clippingEnabled = node.clippingEnabled;
        LensFactory previousAlignment = node.alignment;
        View view = node.view;
        DensityInfo density = node.density;
        node.offsetStart = this.offsetStart;
        node.zoom = Float.NaN;
        node.useTextDefault = true;
        node.size = 9205357640488583168L;
        node.cornerRadius = Float.NaN;
        node.elevation = Float.NaN;
        node.clippingEnabled = true;
        node.offsetEnd = this.offsetEnd;
        LensFactory alignment = this.alignment;
        node.alignment = alignment;
        View currentView = LayoutPolicy.requireView(node);
        DensityInfo currentDensity = NodeLookups.requireLayoutNode(node).density;
        // Recreation is considered only when the node already has a lens; updateLens runs in
        // either case.
        if (node.lens != null) {
            SemanticsKey positionKey = LensKeys.positionKey;
            // Each clause compares a previous value with the one just written; a zoom change
            // forces recreation only if alignment.canUpdateZoom() is false, so a previous zoom of
            // 2.0 with canUpdateZoom false triggers recreateLens.
            if ((!Float.isNaN(Float.NaN) || !Float.isNaN(zoom)) && Float.NaN != zoom && !alignment.canUpdateZoom()
                    || 9205357640488583168L != size || !DpUtils.dpEquals(Float.NaN, cornerRadius)
                    || !DpUtils.dpEquals(Float.NaN, elevation) || true != useTextDefault || true != clippingEnabled
                    || !alignment.equals(previousAlignment) || !currentView.equals(view)
                    || !EqualityKt.areEqual(currentDensity, density)) {
                node.recreateLens();
            }
        }
        node.updateLens();
    }

    @Override
    public final boolean equals(Object obj) {
        // Only the same instance compares equal, even though hashCode is derived from field
        // values.
        return this == obj;
    }

    @Override
    public final int hashCode() {
        // Chains 31-multiplied hashes of offsetStart, the fixed NaN floats, the fixed size and the
        // two true flags, then adds offsetEnd and alignment.
        int hash = HashUtilsKt.hashBoolean(RecomposeHelper.hashFloat(Float.NaN,
                RecomposeHelper.hashFloat(Float.NaN,
                BidiIsolationKt.hashLong(9205357640488583168L, HashUtilsKt.hashBoolean(
                        RecomposeHelper.hashFloat(Float.NaN, this.offsetStart.hashCode() * 961, 31), 31, true), 31),
                31), 31),
                31, true);
        int combined = (this.offsetEnd.hashCode() + hash) * 31;
        return this.alignment.hashCode() + combined;
    }
}
