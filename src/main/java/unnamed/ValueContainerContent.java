/*
 * Composes a container layout node whose modifier is tagged "Container" and carries a block built
 * from the state's value getter, the colors and the settings. It then composes content inside that
 * node with top-start alignment. When the composer reports nothing to do, it skips the rest of the
 * group.
 */
package unnamed;

public final class ValueContainerContent implements SuspendFunction2 {
    public final ComposableBlock content;
    public final ComposeProvider state;
    public final ContainerSettings settings;
    public final ContainerColors colors;

    public ValueContainerContent(ComposeProvider state, ContainerSettings settings, ContainerColors colors, ComposableBlock content) {
        this.state = state;
        this.settings = settings;
        this.colors = colors;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerValue, Object changedValue) {
        Composer composer = (Composer) composerValue;
        int changed = ((Number) changedValue).intValue();
        if (composer.shouldRun(changed & 1, (changed & 3) != 2)) {
            SizedModifier container = SizeModifiers.tagged(ModifierCompanion.INSTANCE, "Container");
            // The state's value getter is passed on as an accessor instead of being read here.
            PropertyAccessor valueGetter = new PropertyAccessor(0, 1, ComposeProvider.class, state, "value", "getValue()Ljava/lang/Object;");
            ValueRef settingsHolder = RefFactory.create(settings);
            SizedModifier wrapped = CoroutineBuilders.attach(container, new ContainerBlock(valueGetter, this.colors, settingsHolder, 2));
            LayoutMeasurer alignment = Surface.measurePolicy(AppHelper.TOP_START, true);
            int groupKey = SnapshotParser.keyHash(composer);
            LocalsMap locals = composer.currentLocals();
            SizedModifier policyModifier = LayoutPolicy.materialize(composer, wrapped);
            ComposeRuntimeCompanion.INSTANCE.getClass();
            // Node setup must sit between startNode and the content. A node is created on first
            // insertion and reused on recomposition, and the setters below then apply to it.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeConstants.NODE_FACTORY);
            } else {
                composer.reuseNode();
            }
            NodeUpdater.set(AppHelper.TOP_ALIGNMENT, composer, alignment);
            NodeUpdater.set(AppHelper.SIZE_MAPPER_25, composer, locals);
            NodeParameterKey parameterKey = AppHelper.SIZE_MAPPER_27;
            // The key hash is written only when inserting or when the remembered value differs,
            // which avoids a redundant update.
            if (composer.inserting || !EqualityKt.areEqual(composer.rememberedValue(), groupKey)) {
                StringResourceLoader.applyKeyHash(groupKey, composer, groupKey, parameterKey);
            }
            NodeUpdater.set(AppHelper.SIZE_MAPPER_24, composer, policyModifier);
            // Content is composed last so that it lands inside the node configured above.
            RecomposeHelper.invokeContent(0, content, composer, true);
        } else {
            composer.skipRest();
        }
        return Unit.INSTANCE;
    }
}
