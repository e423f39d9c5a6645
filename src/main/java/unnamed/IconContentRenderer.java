/*
 * Renders composable content inside a centred box that is sized from the stored size and padded by
 * IconDefaults.PADDING. The stored colour is provided as the content colour, and a label text
 * style is provided to the same content. render either creates or reuses the box node. It then
 * sets the measure policy, locals, key hash and modifier in a fixed order before it provides the
 * locals and emits the content.
 */
package unnamed;

public final class IconContentRenderer implements SuspendFunction2 {

    public final float size;
    public final long color;
    public final IconContent content;

    public IconContentRenderer(float f, long j, IconContent iconContent) {
        this.size = f;
        this.color = j;
        this.content = iconContent;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return render(obj, obj2);
    }

    public final Object render(Object obj, Object obj2) {
        UiComposer composer = (UiComposer) obj;
        // The second argument is the change-flag integer; shouldExecute uses bit 0, and whether
        // bits 0–1 equal 2, to decide between rendering and skipping.
        int intValue = ((Number) obj2).intValue();
        if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            InsetValues padding = IconDefaults.PADDING;
            float size = this.size;
            SizedModifier modifier = SizeModifiers.withPadding(ModifierBuilder.sizeIn(ModifierCompanion.EMPTY, 40.0F, 24.0F, size, 8), IconDefaults.PADDING);
            BoxMeasure measurePolicy = BoxPolicies.of(AppHelper.ALIGN_CENTER, false);
            int keyHash = CompositionHelper.currentHash(composer);
            LocalValueMap localMap = composer.currentLocalMap();
            SizedModifier modifier2 = LayoutPolicy.materialize(composer, modifier);
            UiNodeHolder.COMPANION.getClass();
            composer.startNode();
            // While inserting, a new node is created from the factory; otherwise the existing node
            // at this position is reused.
            if (composer.inserting) {
                composer.createNode(ComposeNodeConstants.NODE_FACTORY);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(AppHelper.SET_MEASURE_POLICY, composer, measurePolicy);
            NodeUpdater.set(AppHelper.SET_LOCAL_MAP, composer, localMap);
            NodeSetter setKeyHash = AppHelper.SET_KEY_HASH;
            // The key hash is written only when inserting or when it differs from the remembered
            // value, which avoids redundant updates.
            if (composer.inserting || !UiUtils.areEqual(composer.rememberedValue(), keyHash)) {
                ComposeShortcuts.setHash(keyHash, composer, keyHash, setKeyHash);
            }
            NodeUpdater.set(AppHelper.SET_MODIFIER, composer, modifier2);
            ProvidedEntry[] entries = new ProvidedEntry[2];
            TextStyleSpec style = TypographyKeyHelper.resolve(CardHelper.LABEL_TOKEN, composer);
            LocalKey contentColor = ColorLocals.CONTENT_COLOR;
            entries[0] = ComposeShortcuts.provideColor(color, contentColor);
            entries[1] = TextComposable.LOCAL_TEXT_STYLE.provide(style);
            LocalProvider.provide(entries, this.content, composer, 8);
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }
}
