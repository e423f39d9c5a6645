/*
 * Describes a fixed x and y offset for a layout modifier that is always right-to-left aware.
 * create builds a fresh OffsetNode from the values. update rewrites an existing node in place and
 * asks for a new measure pass only when something changed. Equality and hashing use the two
 * offsets.
 */
package unnamed;

final class OffsetModifierElement extends ModifierElement {
    public final float offsetX;
    public final float offsetY;

    public OffsetModifierElement(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final ModifierNode create() {
        OffsetNode node = new OffsetNode();
        node.offsetX = offsetX;
        node.offsetY = offsetY;
        node.rtlAware = true;
        return node;
    }

    @Override
    public final void update(ModifierNode node) {
        OffsetNode o = (OffsetNode) node;
        // The check runs before the writes so that it compares against the node's old values. An
        // unchanged node that is already aware skips invalidating its measurement.
        if (!DpMath.isEqual(o.offsetX, offsetX) || !DpMath.isEqual(o.offsetY, offsetY) || !o.rtlAware) {
            NodeLookup.requireLayoutNode(o).invalidateMeasure(false);
        }
        o.offsetX = offsetX;
        o.offsetY = offsetY;
        o.rtlAware = true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        OffsetModifierElement other = (o instanceof OffsetModifierElement) ? (OffsetModifierElement) o : null;
        if (other == null) {
            return false;
        }
        if (!DpMath.isEqual(offsetX, other.offsetX)) {
            return false;
        }
        if (!DpMath.isEqual(offsetY, other.offsetY)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int h = Float.hashCode(offsetX);
        int basedOn = RecomposeHelper.hashFloat(offsetY, h * 31, 31);
        // rtlAware is always true, so its term is a constant and only the offsets vary the hash.
        return Boolean.hashCode(true) + basedOn;
    }

    @Override
    public final String toString() {
        return BidiIsolationKt.concat("OffsetModifierElement(x=", DpMath.format(offsetX), ", y=", DpMath.format(offsetY), ", rtlAware=true)");
    }
}
