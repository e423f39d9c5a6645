/*
 * Renders a chat input area as a column holding, in order, an optional paste progress bar, a
 * slash-command suggestion list, an item list, a session status line, a row with the text field
 * and its hint overlay, a toolbar, and a confirm dialog. The constructor stores every input as a
 * final field, and invoke reads those fields while emitting nodes through the composer it is
 * handed. Layout nodes are opened with startReusableNode, then created or reused depending on
 * composer.inserting, and closed with endGroup(true) in reverse order of opening. Callbacks built
 * over the three MutableValueState fields are cached through rememberedValue so recomposition
 * reuses them instead of allocating new ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each field mirrors the constructor argument with the same name minus the $ prefix; invoke reads
 * them on every composition pass.
 */
public final class ChatComposer implements SuspendFunction2 {
    public final boolean $isPasting;
    public final CommandCatalog $commandSuggestions;
    public final String $inputText;
    public final List $items;
    public final boolean $isConnected;
    public final boolean $isSessionReady;
    public final boolean $hasSessionError;
    public final ComposeTheme $palette;
    public final String $title;
    public final String $hint;
    public final boolean $isSendEnabled;
    public final ClickAction $onModelClick;
    public final Function1Callback $onAgentClick;
    public final ClickAction $onHelpClick;
    public final boolean $showAttach;
    public final boolean $allowMultiline;
    public final ClickAction $onSettingsClick;
    public final Boolean $isRecording;
    public final Boolean $isStopping;
    public final boolean $isCompact;
    public final boolean $showDivider;
    public final boolean $showSend;
    public final ClickAction $onRecord;
    public final boolean $isPreparing;
    public final String $agentName;
    public final String $modelName;
    public final boolean $showCancel;
    public final ClickAction $onCancel;
    public final ClickAction $onStop;
    public final ClickAction $onRetry;
    public final ClickAction $onAttach;
    public final boolean $showHint;
    public final ClickAction $onMore;
    public final ClickAction $onDismiss;
    public final ClickAction $onAccept;
    public final ClickAction $onReject;
    public final Map $labels;
    public final ComposeModifierSet $textStyle;
    public final Function1Callback $onSuggestionPick;
    public final Function1Callback $onItemClick;
    public final boolean $isQueued;
    public final boolean $isExpanded;
    public final InputFocusRequester $focusRequester;
    public final ComposeDensity $colorFilter;
    public final MutableValueState $hintState;
    public final ClickAction $onHint;
    public final ClickAction $onHintDismiss;
    public final MutableValueState $focusState;
    public final MutableValueState $expandedState;

    /**
     * Parameters are grouped by type rather than in field order, and each one is assigned as
     * given, so the List and Map references stay shared with the caller.
     */
    public ChatComposer(CommandCatalog commandSuggestions, ComposeTheme palette, InputFocusRequester focusRequester,
            ClickAction onModelClick, ClickAction onHelpClick, ClickAction onSettingsClick, ClickAction onRecord,
            ClickAction onCancel, ClickAction onStop, ClickAction onRetry, ClickAction onAttach, ClickAction onMore,
            ClickAction onDismiss, ClickAction onAccept, ClickAction onReject, ClickAction onHint,
            ClickAction onHintDismiss, Function1Callback onAgentClick, Function1Callback onSuggestionPick,
            Function1Callback onItemClick, MutableValueState hintState, MutableValueState focusState,
            MutableValueState expandedState, ComposeDensity colorFilter, ComposeModifierSet textStyle,
            Boolean isRecording, Boolean isStopping, String inputText, String title, String hint, String agentName,
            String modelName, List items, Map labels, boolean isPasting, boolean isConnected, boolean isSessionReady,
            boolean hasSessionError, boolean isSendEnabled, boolean showAttach, boolean allowMultiline,
            boolean isCompact, boolean showDivider, boolean showSend, boolean isPreparing, boolean showCancel,
            boolean showHint, boolean isQueued, boolean isExpanded) {
        this.$isPasting = isPasting;
        this.$commandSuggestions = commandSuggestions;
        this.$inputText = inputText;
        this.$items = items;
        this.$isConnected = isConnected;
        this.$isSessionReady = isSessionReady;
        this.$hasSessionError = hasSessionError;
        this.$palette = palette;
        this.$title = title;
        this.$hint = hint;
        this.$isSendEnabled = isSendEnabled;
        this.$onModelClick = onModelClick;
        this.$onAgentClick = onAgentClick;
        this.$onHelpClick = onHelpClick;
        this.$showAttach = showAttach;
        this.$allowMultiline = allowMultiline;
        this.$onSettingsClick = onSettingsClick;
        this.$isRecording = isRecording;
        this.$isStopping = isStopping;
        this.$isCompact = isCompact;
        this.$showDivider = showDivider;
        this.$showSend = showSend;
        this.$onRecord = onRecord;
        this.$isPreparing = isPreparing;
        this.$agentName = agentName;
        this.$modelName = modelName;
        this.$showCancel = showCancel;
        this.$onCancel = onCancel;
        this.$onStop = onStop;
        this.$onRetry = onRetry;
        this.$onAttach = onAttach;
        this.$showHint = showHint;
        this.$onMore = onMore;
        this.$onDismiss = onDismiss;
        this.$onAccept = onAccept;
        this.$onReject = onReject;
        this.$labels = labels;
        this.$textStyle = textStyle;
        this.$onSuggestionPick = onSuggestionPick;
        this.$onItemClick = onItemClick;
        this.$isQueued = isQueued;
        this.$isExpanded = isExpanded;
        this.$focusRequester = focusRequester;
        this.$colorFilter = colorFilter;
        this.$hintState = hintState;
        this.$onHint = onHint;
        this.$onHintDismiss = onHintDismiss;
        this.$focusState = focusState;
        this.$expandedState = expandedState;
    }

    @Override // unnamed.SuspendFunction2
    public final Object invoke(Object obj, Object obj2) {
        NodeSetter setModifier = ComposeRuntimeCompanion.setModifier;
        NodeSetter setCompositeKeyHash = ComposeRuntimeCompanion.setCompositeKeyHash;
        NodeSetter setLocalMap = ComposeRuntimeCompanion.setLocalMap;
        NodeSetter setMeasurePolicy = ComposeRuntimeCompanion.setMeasurePolicy;
        UiComposer composer = (UiComposer) obj;
        int changed = (Integer) obj2;
        // The first argument is bit 0 of changed and the second is false only when the low two
        // bits are exactly 2 (changed = 6 gives 6 & 3 = 2); when shouldExecute returns false the
        // whole group is skipped.
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            ModifierCompanion modifier = ModifierCompanion.instance;
            UiModifier paddedModifier = SizeModifiers.paddingWithDefaults(modifier, 0.0F, 8.0F, 0.0F, 10.0F, 5);
            ColumnPolicy columnPolicy = RowLayout.columnMeasurePolicy(AlignmentCompanion.topArrangement,
                    ComposeRuntimeCompanion.startAlignment, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap localMap = composer.currentLocalMap();
            UiModifier columnModifier = LayoutPolicy.materializeModifier(composer, paddedModifier);
            // Opens the outer column node, creating it on first insertion and reusing it
            // afterwards; measure policy, local map, key hash and modifier are then written to it,
            // and it stays open until the last endGroup(true) in this method.
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            ProviderSwitch nodeFactory = ComposeNodeConstants.nodeFactory;
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setMeasurePolicy, composer, columnPolicy);
            NodeUpdater.set(setLocalMap, composer, localMap);
            RecomposeHelper.setCompositeKeyHash(keyHash, composer, setCompositeKeyHash, composer);
            NodeUpdater.set(setModifier, composer, columnModifier);
            boolean isPasting = this.$isPasting;
            EmptyValue empty = EmptyMarker.empty;
            // Both branches open a replace group with their own key, so the group structure stays
            // balanced whether or not the progress bar is shown.
            if (isPasting) {
                composer.startReplaceGroup(-618762255);
                String loadingText = StringResolver.stringResource(
                        online.turkservis.aiturk.mobil.R.string.chat_image_paste_loading, composer);
                UiModifier progressModifier = TestTagModifiers.testTag(ModifierBuilder.fillMaxWidth(modifier, 1.0F),
                        "chat_image_paste_progress");
                // The semantics block is rebuilt only when the loading text changes or nothing has
                // been cached yet; otherwise the remembered instance is reused.
                boolean textChanged = composer.changed(loadingText);
                Object semanticsBlock = composer.rememberedValue();
                if (textChanged || semanticsBlock == empty) {
                    semanticsBlock = new TaskFieldUpdate(loadingText, 14);
                    composer.updateRememberedValue(semanticsBlock);
                }
                ProgressIndicators.linearProgress(
                        SemanticsModifiers.semantics(progressModifier, false, (Function1Callback) semanticsBlock), 0L,
                        0L, 0, 0.0F, composer, 0, 30);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-618298092);
                composer.endGroup(false);
            }
            Set excludedCommands = CommandFilter.excludedCommands;
            Iterable commands = (Iterable) this.$commandSuggestions.commands;
            // Each catalog entry is a list whose first element is the command name; the ArrayList
            // is presized from the catalog size, or 10 when that size is not known.
            ArrayList commandNames = new ArrayList<>(IterableUtils.collectionSizeOrDefault(commands, 10));
            for (List command : (Iterable<List>) commands) {
                commandNames.add((String) command.get(0));
            }
            // Built-in commands first, then the catalog's, without duplicates
            Iterable allCommands = (Iterable) CollectionUtils.toList(CollectionUtils.toMutableSet(CollectionUtils.plus(
                    (Iterable) ListBuilders.listOf(new String[]{"/btw", "/queue", "/fork", "/model", "/new", "/stop"}),
                    commandNames)));
            // Drops commands found in excludedCommands, comparing the lowercased name, so "/Queue"
            // is tested as "/queue" while the kept entry keeps its original case; set entries have
            // to be lowercase to ever match.
            ArrayList visibleCommands = new ArrayList<>();
            for (Object command : allCommands) {
                // Locale.ROOT keeps the case mapping independent of the device locale, so a
                // command containing "I" lowercases the same way everywhere.
                String lowerCase = ((String) command).toLowerCase(Locale.ROOT);
                if (!excludedCommands.contains(lowerCase)) {
                    visibleCommands.add(command);
                }
            }
            String text = this.$inputText;
            ComposeModifierSet textStyle = this.$textStyle;
            // Suggestions show while the text starts with "/" and has no space: "/mo" shows them,
            // while "/model x" and "hello" hide them.
            AnimatedVisibilities.animatedVisibility(
                    StringExtensions.startsWith(text, "/", false) && !StringUtils.contains(text, " ", false), null,
                    TransitionSpecs.fadeIn(null, 3).plus(TransitionSpecs.expandVertically(null, 15)),
                    TransitionSpecs.fadeOut(null, 3).plus(TransitionSpecs.shrinkVertically()), null,
                    ComposableLambdaFactory.composableLambda(1066719798,
                            new CommandSuggestionContent(visibleCommands, $labels, text, textStyle, 6), composer),
                    composer, 200064, 18);
            List items = this.$items;
            // The item list shows only while items is non-empty; its lambda receives both the pick
            // and the click callbacks.
            AnimatedVisibilities.animatedVisibilityColumn(!((Collection) items).isEmpty(), null,
                    TransitionSpecs.fadeIn(null, 3).plus(TransitionSpecs.expandVertically(null, 15)),
                    TransitionSpecs.fadeOut(null, 3).plus(TransitionSpecs.shrinkVertically()), null,
                    ComposableLambdaFactory.composableLambda(19393439,
                            new ItemListContent(items, $onSuggestionPick, $onItemClick, 3), composer),
                    composer, 1600518, 18);
            boolean isConnected = this.$isConnected;
            boolean isSessionReady = this.$isSessionReady;
            ComposeTheme palette = this.$palette;
            // The status line appears only when connected but the session is not ready;
            // hasSessionError chooses the not-ready text over the preparing text.
            if (isConnected && !isSessionReady) {
                composer.startReplaceGroup(-613783066);
                String statusText = StringResolver.stringResource(this.$hasSessionError
                        ? online.turkservis.aiturk.mobil.R.string.chat_session_not_ready
                        : online.turkservis.aiturk.mobil.R.string.chat_session_preparing, composer);
                TextStyleHolder labelStyle = ((AppTypography) composer.consume(TypographyKey.local)).labelStyle;
                long statusColor = palette.mutedColor;
                TextComposables.text(statusText,
                        TestTagModifiers.testTag(SizeModifiers.paddingSymmetricWithDefaults(modifier, 20.0F, 0.0F, 2),
                                "chat_session_preparing"),
                        statusColor, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 48,
                        0, 131064);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-613101996);
                composer.endGroup(false);
            }
            // Opens the row holding the input box, full width with 20 horizontal and 4 vertical
            // padding, children centered vertically.
            UiModifier rowModifier = SizeModifiers.paddingSymmetric(ModifierBuilder.fillMaxWidth(modifier, 1.0F), 20.0F,
                    4.0F);
            VerticalAlign centerVertically = ComposeRuntimeCompanion.centerVerticalAlignment;
            AnimatedState rowPolicy = BoxFactory.rowMeasurePolicy(AlignmentCompanion.startArrangement,
                    centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap rowLocalMap = composer.currentLocalMap();
            UiModifier rowMaterialized = LayoutPolicy.materializeModifier(composer, rowModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
            NodeUpdater.set(setLocalMap, composer, rowLocalMap);
            RecomposeHelper.setCompositeKeyHash(rowKeyHash, composer, setCompositeKeyHash, composer);
            NodeUpdater.set(setModifier, composer, rowMaterialized);
            int groupKey;
            int placeholderRes;
            // Placeholder choice: not connected gives not_connected; connected and queued with
            // non-blank text gives queue; queued with blank text (for example "  ") gives waiting;
            // anything else gives type_message. Each branch passes its own group key to
            // stringInGroup.
            if (!isConnected) {
                groupKey = 1525631571;
                placeholderRes = online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_not_connected;
            } else {
                boolean isQueued = this.$isQueued;
                if (isQueued && !StringUtils.isBlank(text)) {
                    groupKey = 1525862459;
                    placeholderRes = online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_queue;
                } else if (isQueued) {
                    groupKey = 1526037113;
                    placeholderRes = online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_waiting;
                } else {
                    groupKey = 1526204916;
                    placeholderRes = online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_type_message;
                }
            }
            String placeholder = GroupedStrings.stringInGroup(composer, groupKey, placeholderRes, composer, false);
            TextLayoutDirection layoutDirection = (TextLayoutDirection) composer.consume(
                    CompositionLocals.layoutDirection);
            // Uses | rather than || so both changed calls run on every pass; the resolved
            // direction is recomputed only when the text or the layout direction ordinal changes.
            boolean directionChanged = composer.changed(text) | composer.changedInt(layoutDirection.ordinal());
            Object textDirection = composer.rememberedValue();
            if (directionChanged || textDirection == empty) {
                textDirection = CoroutineBuilders.detectDirection(text, layoutDirection);
                composer.updateRememberedValue(textDirection);
            }
            TextLayoutDirection resolvedDirection = (TextLayoutDirection) textDirection;
            // isRtl selects the two style arguments passed as 2 or 1 to copyStyle and is also
            // handed to ComposerDecoration.
            boolean isRtl;
            if (resolvedDirection == TextLayoutDirection.Rtl) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            // Opens the box that takes weight 1 of the row with fill enabled and a minimum height
            // of 42.
            UiModifier boxModifier = ModifierBuilder.heightInDefault(new LayoutWeight(1.0F, true), 42.0F, 0.0F, 2);
            BoxPolicy boxPolicy = BoxLayouts.boxMeasurePolicy(ComposeRuntimeCompanion.topStartAlignment, false);
            int boxKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap boxLocalMap = composer.currentLocalMap();
            UiModifier boxMaterialized = LayoutPolicy.materializeModifier(composer, boxModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setMeasurePolicy, composer, boxPolicy);
            NodeUpdater.set(setLocalMap, composer, boxLocalMap);
            RecomposeHelper.setCompositeKeyHash(boxKeyHash, composer, setCompositeKeyHash, composer);
            NodeUpdater.set(setModifier, composer, boxMaterialized);
            UiModifier fullWidth = ModifierBuilder.fillMaxWidth(modifier, 1.0F);
            boolean isExpanded = this.$isExpanded;
            // When expanded, alpha 0 hides the field while it keeps its place in the layout;
            // height is bounded to 42..200 and the focus requester is attached.
            UiModifier inputModifier = EqualityKt.focusRequester(SizeModifiers.paddingSymmetricWithDefaults(
                    ModifierBuilder.heightIn(BorderModifiers.alpha(fullWidth, isExpanded ? 0.0F : 1.0F), 42.0F, 200.0F),
                    0.0F, 4.0F, 1), $focusRequester);
            // Remembered with no key, so the callback is built on the first pass and keeps the
            // $focusState it captured then.
            Object focusCallback = composer.rememberedValue();
            if (focusCallback == empty) {
                focusCallback = new StateCallback($focusState, 7);
                composer.updateRememberedValue(focusCallback);
            }
            UiModifier taggedInput = TestTagModifiers.testTag(
                    FocusModifiers.onFocusChanged(inputModifier, (Function1Callback) focusCallback), "chat_input");
            ComposeDensity colorFilter = this.$colorFilter;
            // With a null colorFilter the bare ModifierCompanion instance is chained instead of a
            // ColorFilterModifier.
            UiModifier fieldModifier = taggedInput.then(colorFilter != null ? new ColorFilterModifier(colorFilter)
                    : modifier);
            // Options are rebuilt only when isExpanded changes between passes.
            boolean expandedChanged = composer.changedBoolean(isExpanded);
            Object options = composer.rememberedValue();
            if (expandedChanged || options == empty) {
                options = new ComposerOptions(isExpanded);
                composer.updateRememberedValue(options);
            }
            boolean showOverlay = isExpanded;
            // Text color and cursor brush both come from palette.contentColor; the decoration
            // receives the direction, text, overlay flag, palette and the placeholder chosen
            // above.
            TextFieldComposables.basicTextField(textStyle, fieldModifier, isConnected, (ComposerOptions) options,
                    TextStyleHolder.copyStyle(((AppTypography) composer.consume(TypographyKey.local)).bodyStyle,
                            palette.contentColor, 0L, null, null, null, 0L, null, isRtl ? 2 : 1, isRtl ? 2 : 1, 0L,
                            null, 16678910),
                    null, new InputLineLimits(8, 1, 0), null, new SolidBrush(palette.contentColor),
                    new ComposerDecoration(isRtl, resolvedDirection, text, showOverlay, palette, placeholder), null,
                    composer, 100663296, 22216);
            boolean showHint = $showHint;
            MutableValueState hintState = this.$hintState;
            // The hint panel is drawn centered over the box only while expanded; the other branch
            // opens an empty group to keep the structure balanced.
            if (showOverlay) {
                composer.startReplaceGroup(-772434898);
                NodeUpdater.hintPanel(hintState, new BoxChildAlignment(ComposeRuntimeCompanion.centerAlignment, true),
                        showHint, $onHint, $onHintDismiss, composer, 6);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-772020738);
                composer.endGroup(false);
            }
            // Closes the box, then the row, before the toolbar is emitted as the next child of the
            // column.
            composer.endGroup(true);
            composer.endGroup(true);
            UiModifier toolbarModifier = TestTagModifiers.testTag(modifier, "chat_composer_toolbar");
            // Remembered once: a StateToggle over expandedState with argument 1, handed to the
            // toolbar as its toggle action.
            Object toggleCallback = composer.rememberedValue();
            MutableValueState expandedState = this.$expandedState;
            if (toggleCallback == empty) {
                toggleCallback = new StateToggle(expandedState, 1);
                composer.updateRememberedValue(toggleCallback);
            }
            ClickAction onToggleExpanded = (ClickAction) toggleCallback;
            // Remembered once over hintState and given to the toolbar as its hint change handler.
            Object hintCallback = composer.rememberedValue();
            if (hintCallback == empty) {
                hintCallback = new StateCallback(hintState, 8);
                composer.updateRememberedValue(hintCallback);
            }
            Function1Callback onHintChange = (Function1Callback) hintCallback;
            // The toolbar receives the connection and session-ready flags together with the
            // captured labels and callbacks, plus the two remembered callbacks.
            TextComposable.toolbar(isConnected, $title, $hint, this.$isSendEnabled, onToggleExpanded, $onModelClick,
                    this.$onAgentClick, this.$onHelpClick, toolbarModifier, $showAttach, $allowMultiline,
                    $onSettingsClick, $isRecording, $isStopping, $isCompact, $showDivider, $showSend, $onRecord,
                    $isPreparing, $agentName, $modelName, isSessionReady, $showCancel, $onCancel, $onStop, $onRetry,
                    $onAttach, showHint, onHintChange, $onMore, composer, 100687872);
            // The dialog's visibility comes from expandedState, not from the $isExpanded field
            // used for the overlay above.
            boolean expanded = (Boolean) expandedState.getValue();
            Object closeCallback = composer.rememberedValue();
            if (closeCallback == empty) {
                // A second StateToggle over the same expandedState, with argument 2, serves as the
                // dialog's close action.
                closeCallback = new StateToggle(expandedState, 2);
                composer.updateRememberedValue(closeCallback);
            }
            ChatDialogs.confirmDialog(expanded, (ClickAction) closeCallback, $onDismiss, $onAccept, $onReject,
                    composer, 48);
            // Closes the outer column opened at the start of the body.
            composer.endGroup(true);
        } else {
            // Nothing is emitted; the composer jumps past this group.
            composer.skipToGroupEnd();
        }
        return UnitValue.instance;
    }
}
