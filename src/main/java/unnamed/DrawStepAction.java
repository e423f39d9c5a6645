/*
 * Placement callback that places a stored Placeable at offset (0, 0) inside a graphics layer
 * configured from its other fields.
 */
package unnamed;

public final class DrawStepAction implements Function1Callback {

    public final Placeable target;
    public final LayerParams paint;
    public final boolean flag;
    public final float x;
    public final float y;
    public final LayerShape shape;

    public DrawStepAction(Placeable target, LayerParams paint, boolean flag, float x, float y, LayerShape shape) {
        super();
        this.target = target;
        this.paint = paint;
        this.flag = flag;
        this.x = x;
        this.y = y;
        this.shape = shape;
    }

    @Override
    public final Object apply(Object scope) {
        PlacementScope placementScope = (PlacementScope) scope;
        // A fresh LayerBlock is built on every call from the final paint, flag, position and shape
        // fields, so each placement uses the values captured at construction.
        LayerBlock holder = new LayerBlock(this.paint, this.flag, this.x, this.y, this.shape);
        PlacementScope.placeWithLayer(placementScope, this.target, 0, 0, holder, 4);
        return Unit.INSTANCE;
    }
}
