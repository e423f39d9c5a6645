/*
 * Replays an icon composable with a captured modifier, size and content; kind 0 selects
 * IconsKt.iconBox and any other value IconFrameKt.iconFrame.
 */
package unnamed;

public final class IconLambdaWrapper implements SuspendFunction2 {

    public final int kind;
    public final SizedModifier modifier;
    public final float size;
    public final ComposableContent content;

    public IconLambdaWrapper(SizedModifier modifier, float size,
                              ComposableContent content,
                              int unusedMask, int kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.size = size;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        int mask = this.kind;
        SizedModifier localModifier = this.modifier;
        float localSize = this.size;
        ComposableContent localContent = this.content;
        Composer comp = (Composer) composer;
        ((Integer) flags).getClass();

        // The flags argument must be an Integer, but its value is not used. Kind 0 passes fixed
        // flags 391 and the frame branch 433, both run through updateFlags before the call.
        switch (mask) {
            case 0:
                IconsKt.iconBox(localModifier, localSize, localContent, comp,
                        EmptyValue.updateFlags(391));
                return Unit.INSTANCE;
            default:
                IconFrameKt.iconFrame(localModifier, localSize, localContent, comp,
                        EmptyValue.updateFlags(433));
                return Unit.INSTANCE;
        }
    }
}
