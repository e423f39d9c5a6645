/*
 * Draws a full-width padded column with a header row and a body. The header holds an icon, a
 * localized title and an action button wired to onHeaderAction. The body shows a muted "no active"
 * message when both plans and agents are empty. Otherwise it shows a lazy column whose item
 * content is a remembered PlanCallback built from the stored lists, label, state, callbacks and
 * provider. invoke follows the three-argument lambda shape: the second argument is the composer,
 * the third the change flags. Each layout node is emitted by the same fixed sequence: capture the
 * key hash and locals, start a node, create or reuse it, then set policy, locals, key hash and
 * modifier.
 */
package unnamed;

import java.util.List;

import online.turkservis.aiturk.mobil.R;

/**
 * Holds every input captured at construction. All of them are read during invoke, and most feed
 * the remembered PlanCallback.
 */
public final class SubagentPlanScreen implements CoroutineFunction3 {

    /**
     * Together with agents, its emptiness decides between the empty-state message and the list.
     */
    public final List plans;

    public final List agents;

    /**
     * Used only as input to PlanCallback and as one of its change checks.
     */
    public final List entries;

    public final String label;

    public final PlanState planState;

    public final Function1Callback onSelect;
    public final ClickAction onClick;
    public final SuspendFunction2 onChange;
    public final Function1Callback onOpen;
    public final ClickAction onHeaderAction;
    /**
     * The only captured input that is passed into PlanCallback without a change check, so a new
     * provider alone does not rebuild the callback.
     */
    public final ComposeProvider provider;

    public SubagentPlanScreen(
            final List plans,
            final List agents,
            final List entries, final String label,
            final PlanState planState, final Function1Callback onSelect,
            final ClickAction onClick,
            final SuspendFunction2 onChange,
            final Function1Callback onOpen,
            final ClickAction onHeaderAction,
            final ComposeProvider provider) {
        this.plans = plans;
        this.agents = agents;
        this.entries = entries;
        this.label = label;
        this.planState = planState;
        this.onSelect = onSelect;
        this.onClick = onClick;
        this.onChange = onChange;
        this.onOpen = onOpen;
        this.onHeaderAction = onHeaderAction;
        this.provider = provider;
    }

    @Override
    public Object invoke(Object o, Object o2, Object o3) {
        Composer composer = (Composer) o2;
        int flags = ((Integer) o3).intValue();
        // The flags decide whether the body runs or the whole group is skipped. For flags 16, the
        // masked test (16 & 17) == 16 makes the second argument false, and bit 0 is 0.
        if (composer.shouldExecute(flags & 1, (flags & 17) != 16)) {
            ModifierCompanion modifier = ModifierCompanion.INSTANCE;
            // Header modifier: full width, symmetric padding of 16 on one axis, then an extra edge
            // inset of 24 from paddingEdges.
            SizedModifier headerModifier = SizeModifiers.paddingEdges(
                    SizeModifiers.paddingSymmetric(ModifierBuilder.fillMaxWidth(modifier, 1.0f), 16.0f, 0.0f, 2),
                    0.0f, 0.0f, 0.0f, 24.0f, 7);
            LayoutResult columnPolicy = RowLayout.measurePolicy(Arrangements.columnArrangement, AppHelper.columnAlignment, composer, 0);
            // The key hash and local map are taken before startReusableNode, so the node gets the
            // values for its own position.
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalMap localMap = composer.currentCompositionLocalMap();
            SizedModifier columnModifier = LayoutPolicy.materializeModifier(composer, headerModifier);
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            ProviderSwitch factory = ComposeNodeConstants.nodeFactory;
            // A node is created only while the composer is inserting; on later passes the existing
            // node is reused and only its parameters are set again.
            if (inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            // The setters must run in this order after the node is obtained: measure policy,
            // locals, key hash, then modifier.
            NodeParameterKey measurePolicySetter = AppHelper.measurePolicySetter;
            NodeUpdater.set(measurePolicySetter, composer, columnPolicy);
            NodeParameterKey localMapSetter = AppHelper.localMapSetter;
            NodeUpdater.set(localMapSetter, composer, localMap);
            Integer keyHashValue = keyHash;
            NodeParameterKey keyHashSetter = AppHelper.keyHashSetter;
            NodeUpdater.set(keyHashSetter, composer, keyHashValue);
            NodeUpdater.end(composer);
            NodeParameterKey modifierSetter = AppHelper.modifierSetter;
            NodeUpdater.set(modifierSetter, composer, columnModifier);

            // The header row repeats the same create-or-reuse and setter sequence, using its own
            // key hash and locals.
            SizedModifier rowModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0f);
            AlignmentKey rowAlignment = AppHelper.rowAlignment;
            BoxMeasurePolicy rowPolicy = BoxFactory.measurePolicy(Arrangements.rowArrangement, rowAlignment, composer, 54);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalMap rowLocalMap = composer.currentCompositionLocalMap();
            SizedModifier rowNodeModifier = LayoutPolicy.materializeModifier(composer, rowModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(measurePolicySetter, composer, rowPolicy);
            NodeUpdater.set(localMapSetter, composer, rowLocalMap);
            RecomposeHelper.setCompoundKeyHash(rowKeyHash, composer, keyHashSetter, composer);
            NodeUpdater.set(modifierSetter, composer, rowNodeModifier);

            // This inner row groups the plan icon and the title text.
            BoxMeasurePolicy titlePolicy = BoxFactory.measurePolicy(Arrangements.innerRowArrangement, rowAlignment, composer, 48);
            int titleKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalMap titleLocalMap = composer.currentCompositionLocalMap();
            SizedModifier titleModifier = LayoutPolicy.materializeModifier(composer, modifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(measurePolicySetter, composer, titlePolicy);
            NodeUpdater.set(localMapSetter, composer, titleLocalMap);
            RecomposeHelper.setCompoundKeyHash(titleKeyHash, composer, keyHashSetter, composer);
            NodeUpdater.set(modifierSetter, composer, titleModifier);
            IconRef planIcon = IconRefs.planVisibility();
            LocalKey colorsKey = LocalColors.KEY;
            long iconTint = ((ThemeColors) composer.consume(colorsKey)).iconTint;
            // The icon is 20 wide with no content description, tinted with the theme's iconTint.
            IconKt.icon(planIcon, null, ModifierBuilder.size(modifier, 20.0f), iconTint, composer, 432, 0);
            String title = RecomposeHelper.spacedString(8.0f, R.string.subagent_task_plan_inspection, composer, composer,
                    modifier);
            LocalKey typographyKey = TypographyKey.KEY;
            TextStyle headerStyle = ((Typography) composer.consume(typographyKey)).headerStyle;
            TextComposable.text(title, null, 0L, 0L, null, FontWeights.emphasis, null, 0L, null, 0L, 0, false, 0, 0, null,
                    headerStyle, composer, 1572864, 0, 131006);
            // Closes the inner title row, so the header action button is added after it inside the
            // outer row.
            composer.endGroup(true);
            TopBarAction headerIcon = RefreshDefaults.headerIcon;
            ErrorMapperKt.iconButton(onHeaderAction, null, false, null, null, headerIcon, composer, 1572864, 62);
            // Closes the header row and adds a 12 spacer before the body.
            BidiIsolationKt.closeWithSpacer(composer, true, modifier, 12.0f, composer);
            List plans = this.plans;
            boolean empty = plans.isEmpty();
            List agents = this.agents;
            // The message appears only when both lists are empty; plans alone or agents alone
            // still go to the list.
            if (empty && agents.isEmpty()) {
                // The two branches use distinct group keys, so switching between message and list
                // replaces the content instead of reusing the other branch's state.
                composer.startReplaceableGroup(-2052166184);
                String message = StringResolver.resolve(R.string.subagent_no_active, composer);
                TextStyle bodyStyle = ((Typography) composer.consume(typographyKey)).bodyStyle;
                long mutedText = ((ThemeColors) composer.consume(colorsKey)).mutedText;
                TextComposable.text(message, SizeModifiers.paddingSymmetric(modifier, 0.0f, 16.0f, 1), mutedText, 0L, null,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 48, 0, 131064);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(-2051686645);
                SizedModifier listModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0f);
                PaddingSpec spacing = new PaddingSpec(8.0f, true, new IllegalStateLogger(8));
                List entries = this.entries;
                // The bitwise | does not short-circuit, so every change check runs on each pass
                // even after one has already reported a change.
                boolean invalid = composer.changedInstance(entries) | composer.changedInstance(plans)
                        | composer.changedInstance(agents);
                String label = this.label;
                invalid |= composer.changed(label);
                PlanState planState = this.planState;
                invalid |= composer.changedInstance(planState);
                Function1Callback onSelect = this.onSelect;
                invalid |= composer.changed(onSelect);
                ClickAction onClick = this.onClick;
                invalid |= composer.changed(onClick);
                SuspendFunction2 onChange = this.onChange;
                invalid |= composer.changed(onChange);
                Function1Callback onOpen = this.onOpen;
                invalid |= composer.changed(onOpen);
                Object remembered = composer.rememberedValue();
                // EmptyMarker.EMPTY means nothing has been remembered yet. Either that or any
                // changed input rebuilds PlanCallback and stores it; otherwise the earlier
                // instance is reused.
                if (invalid || remembered == EmptyMarker.EMPTY) {
                    PlanCallback callback = new PlanCallback(entries, plans, agents, provider, label, planState, onSelect,
                            onClick, onChange, onOpen);
                    composer.updateRememberedValue(callback);
                    remembered = callback;
                }

                // The remembered value is passed as the lazy column's content callback, with an 8
                // spacing spec and full width.
                SnapshotParser.lazyColumn(
                        listModifier,
                        null,
                        null,
                        spacing,
                        null,
                        null,
                        false,
                        null,
                        (Function1Callback) remembered,
                        composer,
                        24582,
                        494);
                composer.endGroup(false);
            }
            // Closes the outer column node opened at the start of the body.
            composer.endGroup(true);
        } else {
            // Skipping keeps the previously emitted content unchanged.
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }
}
