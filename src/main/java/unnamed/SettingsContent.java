/*
 * Composable body with three arguments that draws one settings item through ScaffoldHost.layout.
 * It builds a headline from the SettingsConfig, remembers a ToggleCallback, and passes two more
 * content lambdas: one from the config and footerAction, the other carrying the list, leading,
 * trailing, action and extra pieces. When the composer reports no change, the whole group is
 * skipped.
 */
package unnamed;

public final class SettingsContent implements CoroutineFunction3 {
    public final Callback extraContent;
    public final boolean enabled;
    public final Callback headerAction;
    public final ComposeProvider state;
    public final SettingsConfig config;
    public final SuspendFunction2 listState;
    public final ComposeModifierSet leadingContent;
    public final ComposeModifierSet trailingContent;
    public final ComposeValue listContent;
    public final SuspendFunction2 actionState;
    public final ComposeValue actionContent;
    public final Callback footerAction;
    public final Callback trailingAction;

    public SettingsContent(boolean enabled, SettingsConfig config, Callback headerAction, ComposeProvider state,
            Callback footerAction, ComposeValue listContent, SuspendFunction2 listState,
            ComposeModifierSet leadingContent, ComposeModifierSet trailingContent, ComposeValue actionContent,
            SuspendFunction2 actionState, Callback extraContent, Callback trailingAction) {
        this.enabled = enabled;
        this.config = config;
        this.headerAction = headerAction;
        this.state = state;
        this.footerAction = footerAction;
        this.listContent = listContent;
        this.listState = listState;
        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.actionContent = actionContent;
        this.actionState = actionState;
        this.extraContent = extraContent;
        this.trailingAction = trailingAction;
    }

    @Override
    public final Object invoke(Object receiver, Object composerArg, Object changedArg) {
        ContentScope itemScope = (ContentScope) receiver;
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        itemScope.getClass();
        // The second argument is false only when bit 4 of changed is set and bit 0 clear, e.g. 16;
        // 17 and 0 give true.
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            SettingsConfig config = this.config;
            ComposableContent content = ComposableLambdaFactory.create(502670825, new ConfigLambda(config, 21), composer);
            boolean enabled = this.enabled;
            // Non-short-circuit | so every change check runs on each pass.
            boolean invalid = composer.changedValue(enabled) | composer.changedInstance(config);
            Callback headerAction = this.headerAction;
            boolean invalidWithAction = invalid | composer.changed(headerAction);
            Object remembered = composer.rememberedValue();
            // Keys are enabled, config and headerAction; state is handed to the callback but is
            // not a key, so a new state alone keeps the stored callback.
            if (invalidWithAction || remembered == EmptyValue.EMPTY) {
                remembered = new ToggleCallback(enabled, config, headerAction, this.state, 1);
                composer.updateRememberedValue(remembered);
            }
            Callback toggle = (Callback) remembered;
            // Only the content slot, the wrapped toggle and the last two lambdas are given; the
            // other layout arguments are null or false.
            ScaffoldHost.layout(null, content, new CallbackWrapper(toggle), false, null, false, false, null,
                    ComposableLambdaFactory.create(1192005826, new ListContent(20, config, this.footerAction), composer),
                    ComposableLambdaFactory.create(1756445822, new SettingsLambda(config, this.listContent, this.listState,
                            this.leadingContent, this.trailingContent, this.actionContent, this.actionState,
                            this.extraContent, this.trailingAction), composer),
                    composer, 905969712, 249);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
