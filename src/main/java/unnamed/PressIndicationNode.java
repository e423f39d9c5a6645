/*
 * Draws a translucent overlay on top of a node's content from three public flags: a stronger tint
 * while pressed and a lighter one while focused or hovered. onAttach starts a coroutine in the
 * node's scope with a block built from this node, and draw reads the flags each time it runs.
 */
package unnamed;

public final class PressIndicationNode extends ModifierNode implements DrawNode {
    public boolean pressed;
    public boolean focused;
    public boolean hovered;
    public final InteractionEvents interactionSource;

    public PressIndicationNode(InteractionEvents interactionSource) {
        this.interactionSource = interactionSource;
    }

    @Override
    public final void onAttach() {
        CoroutineBuilders.launch(this.getCoroutineScope(), null, new NodeCoroutineBlock(this, null, 9), 3);
    }

    @Override
    public final void draw(NodeDrawScope pressProgress) {
        // Content is drawn first so the overlay sits on top of it.
        pressProgress.drawContent();
        DrawingScope ripple = pressProgress.canvasScope;
        // Pressed takes priority over focus and hover. The 0.3-alpha rect covers the whole size
        // and the method returns, so the 0.1 tint is never stacked on it.
        if (pressed) {
            DrawingScope.drawRectDefault(pressProgress, ArgbColor.withAlpha(0.3F, ArgbColor.BASE_COLOR), 0L, ripple.getSize(), 0.0F, null, 122);
            return;
        }

        if (focused || hovered) {
            DrawingScope.drawRectDefault(pressProgress, ArgbColor.withAlpha(0.1F, ArgbColor.BASE_COLOR), 0L, ripple.getSize(), 0.0F, null, 122);
        }
    }
}
