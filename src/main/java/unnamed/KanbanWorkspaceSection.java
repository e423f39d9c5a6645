/*
 * Composes the workspace part of a kanban form inside a row node. If `items` is non-empty, it
 * shows a mode switch. It then shows a project selector, a titled chip row for the workspace kind
 * ("scratch", "worktree", "dir"), a path field shown only for worktree or dir, and a name field.
 * Each input gets `!readOnly` as its enable flag. Setter callbacks are stored as remembered
 * composer values. Those keyed on changing inputs are rebuilt when `changed` reports a change; the
 * others are built only the first time.
 */
package unnamed;

import java.util.List;

import online.turkservis.aiturk.mobil.R;

public final class KanbanWorkspaceSection implements CoroutineFunction3 {

    public final boolean readOnly;
    public final List options;
    public final List items;
    public final ComposeProvider selectedKind;
    public final ComposeProvider selectedPath;
    public final String pathHint;
    public final ComposeProvider onModeChange;
    public final ComposeProvider selectedProject;
    public final List labels;
    public final ComposeProvider selectedMode;
    public final ComposeProvider workspaceName;

    public KanbanWorkspaceSection(List items, boolean readOnly, List options, List labels, ComposeProvider selectedMode, ComposeProvider onModeChange, ComposeProvider selectedProject, ComposeProvider selectedKind, ComposeProvider selectedPath, String pathHint, ComposeProvider workspaceName) {
        this.items = items;
        this.readOnly = readOnly;
        this.options = options;
        this.labels = labels;
        this.selectedMode = selectedMode;
        this.onModeChange = onModeChange;
        this.selectedProject = selectedProject;
        this.selectedKind = selectedKind;
        this.selectedPath = selectedPath;
        this.pathHint = pathHint;
        this.workspaceName = workspaceName;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        ComposeScope composeScope = (ComposeScope) scopeArg;
        UiComposer composer = (UiComposer) composerArg;
        int intValue = (Integer) changedArg;
        composeScope.getClass();
        // `(changed & 17) != 16` is false only when bit 4 is set and bit 0 is clear. For example
        // 16 gives false and 17 gives true. When `shouldSkip` returns false, the whole body is
        // skipped and `Unit` is returned.
        if (!composer.shouldSkip(intValue & 1, (intValue & 17) != 16)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // The outer row centres children vertically and starts them at the start edge.
        LayoutResult layoutResult = RowLayout.measure(AlignmentCompanion.CENTER_VERTICAL, AppHelper.START_ALIGNMENT, composer, 0);
        int compositeKeyHash = Long.hashCode(composer.compositionKey);
        CompositionLocalMap compositionLocals = composer.currentCompositionLocals();
        SizedModifier materializedModifier = LayoutPolicy.materialize(composer, ModifierCompanion.DEFAULT);
        ComposeRuntimeCompanion.INSTANCE.getClass();
        composer.startNode();
        // When the composer is inserting, a new node is created; otherwise the existing node is
        // reused. Both paths are then given the measure policy, locals, key hash and modifier.
        if (composer.inserting) {
            composer.createNode(ComposeNodeConstants.CONSTRUCTOR);
        } else {
            composer.useNode();
        }
        NodeParameterKey setMeasurePolicy = AppHelper.SET_MEASURE_POLICY;
        NodeUpdater.set(setMeasurePolicy, composer, layoutResult);
        NodeParameterKey setCompositionLocals = AppHelper.SET_COMPOSITION_LOCALS;
        NodeUpdater.set(setCompositionLocals, composer, compositionLocals);
        NodeParameterKey setCompositeKeyHash = AppHelper.SET_COMPOSITE_KEY_HASH;
        Integer keyHash = compositeKeyHash;
        NodeUpdater.set(setCompositeKeyHash, composer, keyHash);
        NodeUpdater.init(composer);
        NodeParameterKey setModifier = AppHelper.SET_MODIFIER;
        NodeUpdater.set(setModifier, composer, materializedModifier);
        List list = this.items;
        boolean readOnly = this.readOnly;
        // An empty items list still opens and closes a group with its own key, so both branches
        // leave a matching group in the composition.
        if (list.isEmpty()) {
            composer.startGroup(137821546);
            composer.end(false);
        } else {
            composer.startGroup(134805928);
            ComposeProvider modeProvider = this.selectedMode;
            boolean modeValue = ((Boolean) modeProvider.getValue()).booleanValue();
            boolean readOnlyChanged = composer.changed(readOnly);
            Object rememberedModeCallback = composer.rememberedValue();
            // The mode callback captures `readOnly`, so it is rebuilt when `readOnly` changes or
            // on first composition, when the remembered slot still holds the empty marker.
            if (readOnlyChanged || rememberedModeCallback == EmptyMarker.INSTANCE) {
                rememberedModeCallback = new ModeSelectCallback(readOnly, modeProvider, 2);
                composer.updateRememberedValue(rememberedModeCallback);
            }
            ComponentHelpers.ModeSwitch(modeValue, (ComposeValue) rememberedModeCallback, null, ComposableLambdaFactory.composableLambda(1517779369, new ModePickerContent(readOnly, this.onModeChange, list, modeProvider), composer), composer, 3072);
            StringResolver.Spacer(composer, ModifierBuilder.height(ModifierCompanion.DEFAULT, 8.0f));
            composer.end(false);
        }
        ComposeProvider projectProvider = this.selectedProject;
        ProjectValue projectValue = (ProjectValue) projectProvider.getValue();
        Object rememberedProjectSetter = composer.rememberedValue();
        // The project setter captures only the provider, so it is built once and never re-keyed.
        if (rememberedProjectSetter == EmptyMarker.INSTANCE) {
            rememberedProjectSetter = new StateSetter(projectProvider, 8);
            composer.updateRememberedValue(rememberedProjectSetter);
        }
        // The selector is enabled only when not read-only.
        ProjectSelector.Select(projectValue, (ComposeValue) rememberedProjectSetter, this.options, this.labels, !readOnly, null, composer, 48, 32);
        String kindTitle = RecomposeHelper.stringResource(8.0f, R.string.kanban_workspace_kind, composer, composer, ModifierCompanion.DEFAULT);
        TextStyleHolder textStyleHolder = ((AppTypography) composer.consume(TypographyKey.KEY)).bodyMedium;
        TextComposable.Text(kindTitle, null, ((ThemeColors) composer.consume(LocalColors.KEY)).onSurface, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder, composer, 0, 0, 131066);
        StringResolver.Spacer(composer, ModifierBuilder.height(ModifierCompanion.DEFAULT, 4.0f));
        // The kinds row uses a 6-unit rounded shape and top alignment.
        CornerShape cornerShape = new CornerShape(6.0f, true, new IllegalStateLogger(8));
        // The kinds row takes weight 1, is clickable with a remembered ripple, and is tagged
        // "kanban_workspace_kinds".
        SizedModifier kindsModifier = TestTagModifiers.testTag(Ripples.clickable(ModifierBuilder.weight(ModifierCompanion.DEFAULT, 1.0f), Ripples.rememberRipple(composer), true, false), "kanban_workspace_kinds");
        AnimatedState rowPolicy = BoxFactory.create(cornerShape, AppHelper.TOP_ALIGNMENT, composer, 6);
        int rowKeyHash = Long.hashCode(composer.compositionKey);
        CompositionLocalMap rowCompositionLocals = composer.currentCompositionLocals();
        SizedModifier rowModifier = LayoutPolicy.materialize(composer, kindsModifier);
        // A second node is emitted for the kinds row, with the same create-or-reuse step as the
        // outer row.
        composer.startNode();
        if (composer.inserting) {
            composer.createNode(ComposeNodeConstants.CONSTRUCTOR);
        } else {
            composer.useNode();
        }
        NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
        NodeUpdater.set(setCompositionLocals, composer, rowCompositionLocals);
        RecomposeHelper.setKeyed(rowKeyHash, composer, setCompositeKeyHash, composer);
        NodeUpdater.set(setModifier, composer, rowModifier);
        composer.startGroup(341810760);
        SizedModifier sizedModifier = ModifierCompanion.DEFAULT;
        // Each pair holds a fixed key string, compared with `selectedKind`, and its localized
        // label.
        ColorPair[] kindPairs = new ColorPair[3];
        String scratchLabel = StringResolver.resolve(R.string.kanban_workspace_scratch, composer);
        kindPairs[0] = new ColorPair("scratch", scratchLabel);
        String worktreeLabel = StringResolver.resolve(R.string.kanban_workspace_worktree, composer);
        kindPairs[1] = new ColorPair("worktree", worktreeLabel);
        String dirLabel = StringResolver.resolve(R.string.kanban_workspace_dir, composer);
        kindPairs[2] = new ColorPair("dir", dirLabel);
        for (Object entry : (Iterable) ComponentHelpers.asList(kindPairs)) {
            ColorPair colorPair = (ColorPair) entry;
            String kind = (String) colorPair.first;
            String label = (String) colorPair.second;
            // A chip is selected only when `selectedKind` equals its key exactly, e.g. "dir".
            boolean selected = Utils.equal((String) this.selectedKind.getValue(), kind);
            // The tag becomes e.g. "kanban_workspace_kind_worktree".
            SizedModifier chipModifier = TestTagModifiers.testTag(sizedModifier, "kanban_workspace_kind_" + kind);
            ComposeProvider kindProvider = this.selectedKind;
            // Bitwise `|` makes both `changed` calls run on every pass, where `||` would skip the
            // second one once the first was true.
            boolean kindChanged = composer.changed(kindProvider) | composer.changed(kind);
            Object rememberedKindSetter = composer.rememberedValue();
            if (kindChanged || rememberedKindSetter == EmptyMarker.INSTANCE) {
                // The setter is rebuilt when the provider or the chip's key changes.
                rememberedKindSetter = new StateValueSetter(kind, kindProvider, 7);
                composer.updateRememberedValue(rememberedKindSetter);
            }
            ChoiceChip.Chip(selected, (Callback) rememberedKindSetter, ComposableLambdaFactory.composableLambda(589774562, new LabelContent(label, 4), composer), chipModifier, !readOnly, null, null, null, null, null, composer, 384, 4064);
            sizedModifier = ModifierCompanion.DEFAULT;
        }
        // The first call closes the chip loop group; the second closes the kinds row node.
        composer.end(false);
        composer.end(true);
        // The path field appears only for "worktree" or "dir". "scratch" and any other value take
        // the else branch, which emits an empty group.
        if (Utils.equal((String) this.selectedKind.getValue(), "worktree") || Utils.equal((String) this.selectedKind.getValue(), "dir")) {
            // This call is given group key 140114771, and the branch closes it with the
            // `end(false)` at its end.
            StringResourceLoader.verticalSpacer(8.0f, 140114771, composer, composer, ModifierCompanion.DEFAULT);
            ComposeProvider pathProvider = this.selectedPath;
            String path = (String) pathProvider.getValue();
            SizedModifier pathModifier = TestTagModifiers.testTag(ModifierBuilder.weight(ModifierCompanion.DEFAULT, 1.0f), "kanban_workspace_path");
            Object rememberedPathSetter = composer.rememberedValue();
            // The path setter depends only on the provider, so it is remembered once.
            if (rememberedPathSetter == EmptyMarker.INSTANCE) {
                rememberedPathSetter = new StateSetter(pathProvider, 9);
                composer.updateRememberedValue(rememberedPathSetter);
            }
            // The hint text from `pathHint` is passed as the composable label.
            TextFieldComposables.OutlinedTextField(path, (ComposeValue) rememberedPathSetter, pathModifier, !readOnly, false, null, AlignmentCompanion.TEXT_START, ComposableLambdaFactory.composableLambda(163066563, new LabelContent(this.pathHint, 5), composer), null, null, false, null, null, null, true, 0, 0, null, null, composer, 14156208, 12582912, 8257328);
            composer.end(false);
        } else {
            composer.startGroup(141090186);
            composer.end(false);
        }
        StringResolver.Spacer(composer, ModifierBuilder.height(ModifierCompanion.DEFAULT, 8.0f));
        ComposeProvider nameProvider = this.workspaceName;
        String name = (String) nameProvider.getValue();
        SizedModifier nameModifier = ModifierBuilder.weight(ModifierCompanion.DEFAULT, 1.0f);
        Object rememberedNameSetter = composer.rememberedValue();
        // Like the other provider-only setters, the name setter is built on first composition
        // only.
        if (rememberedNameSetter == EmptyMarker.INSTANCE) {
            rememberedNameSetter = new StateSetter(nameProvider, 10);
            composer.updateRememberedValue(rememberedNameSetter);
        }
        TextFieldComposables.OutlinedTextField(name, (ComposeValue) rememberedNameSetter, nameModifier, !readOnly, false, null, AlignmentCompanion.TEXT_END, AlignmentCompanion.TEXT_CENTER, null, null, false, null, null, null, true, 0, 0, null, null, composer, 14156208, 12582912, 8257328);
        // Closes the outer row node opened at the start of the body.
        composer.end(true);
        return Unit.INSTANCE;
    }
}
