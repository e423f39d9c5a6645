/*
 * Composable content lambda that wraps the incoming modifier with a remembered state callback and
 * emits one layout node measured with the top-start policy from BoxLayouts. It then renders its
 * content through ContentRenderer.render. The Int argument carries change flags, and when nothing
 * relevant changed the whole group is skipped.
 */
package unnamed;

public final class ComposeContentLambda implements CoroutineFunction3 {
    public final StateHolder modifier;
    public final long elevation;
    public final TextStyleHolder shape;
    public final SuspendFunction2 colors;

    public ComposeContentLambda(MutableStateHolder stateHolder, long elevation, TextStyleHolder textStyleFlow, SuspendFunction2 coroutineScope) {
        this.modifier = stateHolder;
        this.elevation = elevation;
        this.shape = textStyleFlow;
        this.colors = coroutineScope;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        SizedModifier sizedModifier = (SizedModifier) obj;
        UiComposer composer = (UiComposer) obj2;
        int iIntValue = ((Number) obj3).intValue();
        // Bits 2 and 4 record whether the modifier is unchanged or changed; they are computed here
        // only when the caller left both clear.
        if ((iIntValue & 6) == 0) {
            iIntValue |= composer.changed(sizedModifier) ? 4 : 2;
        }
        // The body runs unless the masked flags equal 18, that is, bit 16 and the unchanged bit
        // set with bit 1 clear; bit 1 is also passed separately.
        if (composer.shouldExecute(iIntValue & 1, (iIntValue & 19) != 18)) {
            StateHolder state = this.modifier;
            boolean stateChanged = composer.changed(state);
            Object remembered = composer.rememberedValue();
            // The callback is rebuilt when the state differs from the last composition or nothing
            // was remembered yet, so it always wraps the current state.
            if (stateChanged || remembered == ComposerSentinel.EMPTY) {
                remembered = new StateLambda(state, 2);
                composer.updateRememberedValue(remembered);
            }
            SizedModifier withCallback = ModifierFactory.withCallback(sizedModifier, (Function1Callback) remembered);
            LayoutMeasurePolicy measurePolicy = BoxLayouts.measurePolicyFor(AppHelper.TOP_START, false);
            int keyHash = SnapshotParser.compositeKeyHash(composer);
            CompositionLocals locals = composer.currentLocalMap();
            SizedModifier materialized = LayoutPolicy.materializeModifier(composer, withCallback);
            composer.startReusableNode();
            // A new node is created only while inserting; on recomposition the existing node is
            // reused and only its properties are updated.
            if (composer.inserting) {
                composer.createNode(ComposeNodeConstants.NODE_FACTORY);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(AppHelper.SIZE_MAPPER_26, composer, measurePolicy);
            NodeUpdater.set(AppHelper.SIZE_MAPPER_25, composer, locals);
            NodeParameterKey nodeParameterKey = AppHelper.SIZE_MAPPER_27;
            // The key hash is written only on insertion or when the stored value differs from it.
            if (composer.inserting || !EqualityKt.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                StringResourceLoader.applyKeyHash(keyHash, composer, keyHash, nodeParameterKey);
            }
            NodeUpdater.set(AppHelper.SIZE_MAPPER_24, composer, materialized);
            ContentRenderer.render(this.elevation, this.shape, this.colors, composer, 0);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
