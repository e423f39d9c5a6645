/*
 * Builds the whole chat screen as one composable body. invoke opens a top node that holds the
 * token bar, the session pairs, an optional title, a divider, a scaffold, update progress and an
 * inner box with the input area, banners and errors. After the box come token stats, the message
 * list and the message composer. Once that node closes, it adds each dialog, sheet and picker that
 * the current state asks for. State comes from captured providers, mostly read through
 * ChatStateReader. Every action is a callback cached in the composer's remembered slots and
 * rebuilt only when what it captures changes, so slot reads must keep the same order on every
 * render.
 */
package unnamed;

import android.content.Context;

import com.m57.hermescontrol.data.model.ModelCapabilities;
import com.m57.hermescontrol.data.model.ModelOptionKt;

import java.util.List;
import java.util.Map;

/**
 * Composable body that takes a ContentScope receiver, the UiComposer and an Integer of change
 * flags. All rendered state and every collaborator the callbacks need are captured as final fields
 * at construction, so pointing the screen at different providers needs a new instance.
 */
public final class ChatScreenContent implements CoroutineFunction3 {
    /**
     * Target of most callbacks built in invoke. changedInstance on it decides whether those cached
     * callbacks are rebuilt.
     */
    public final ChatViewModel viewModel;
    /**
     * Boolean provider read with getValue to decide whether the sheet is shown. The open and close
     * StateChangeCallback objects also capture it.
     */
    public final ComposeProvider sheetVisible;
    /**
     * Boolean provider that gates the session picker. The pairs callback and the picker dismiss
     * callback both capture it.
     */
    public final ComposeProvider pickerVisible;
    /**
     * Captured by the submit handler and by both ChatSheetAction instances, so a change to it
     * rebuilds those callbacks.
     */
    public final Function1Callback onEvent;
    public final Context context;
    public final LaunchScope scope;
    /**
     * String passed only to the ChatSheetAction used for pending commands. It is compared with
     * changed, so a different value rebuilds that callback.
     */
    public final String extra;
    /**
     * Only the action dialog's four callbacks capture this, so changedInstance on it is their only
     * key.
     */
    public final ChatActions chatActions;
    /**
     * Captured by the pairs, progress, banner and send callbacks. Its scrollIndex state is read
     * for the banner.
     */
    public final ListScrollController scrollController;
    /**
     * Supplies the host state for the scaffold. It is also passed to the chat input and to the
     * scaffold's content renderer.
     */
    public final ChatListState listState;
    /**
     * Holds a MessageDialogState or null, and null hides the message dialog. Several
     * InputStateCallback instances and one StateChangeCallback are built around this same
     * provider.
     */
    public final ComposeProvider messageDialog;
    /**
     * Its busyState is read on each render. It is passed to the message composer and captured by
     * the send action.
     */
    public final ImagePasteInterceptor imagePasteInterceptor;
    /**
     * Supplies the menu, recording, pause and stop actions and flags for the message composer. It
     * is read directly, not through a remembered slot.
     */
    public final MenuActions menuActions;
    /**
     * Passed to renderComposer and captured by the send action. It is compared with changed rather
     * than changedInstance.
     */
    public final ComposeModifierSet modifierSet;
    /**
     * Main screen state. It is read through ChatStateReader.current at each use rather than once,
     * so every read sees the provider's value at that moment.
     */
    public final ComposeProvider chatState;
    public final StateHolder titleState;
    /**
     * Read with ChatStateReader.progressOf. While its progress is active, the gateway error slot,
     * button row, warning, error text and message list are suppressed.
     */
    public final ComposeProvider progressState;
    public final ComposeProvider draftTextState;
    public final ComposeProvider attachmentsState;
    public final ComposeProvider focusState;
    public final KeyboardHandle keyboard;
    /**
     * The history list and index holders are both captured by the DispatchingLambda used for
     * history navigation, together with the activity launcher.
     */
    public final StateHolder historyState;
    public final StateHolder historyIndexState;
    public final ActivityLauncher activityLauncher;
    public final Dimensions dimensions;
    public final ComposeProvider inputValueState;
    /**
     * Source of the input selection, read through ChatStateReader.selectedOf when the field value
     * is composed.
     */
    public final StateHolder selectionState;
    public final SheetHost sheetHost;
    public final StateHolder typingState;
    /**
     * Boolean provider for the token usage dialog. It is captured by the open and close callbacks
     * for that dialog.
     */
    public final ComposeProvider usageDialogVisible;
    /**
     * Its value is cast to PendingCommand. The command dialog shows only when that object's
     * command field is non-null.
     */
    public final StateHolder pendingCommandState;
    /**
     * Its ActionDialogState is passed to ActionDialog.render on every render, together with that
     * state's inputText.
     */
    public final ComposeProvider actionDialogState;

    /**
     * Stores each argument in the field of the same name, with no checks. Several parameters are
     * declared as ComposeProvider while their fields are StateHolder, so the assignments compile
     * only because a ComposeProvider is accepted where a StateHolder is expected.
     */
    public ChatScreenContent(ChatViewModel viewModel, ComposeProvider sheetVisible, ComposeProvider pickerVisible,
            Function1Callback onEvent, Context context, LaunchScope scope, String extra, ChatActions chatActions,
            ListScrollController scrollController, ChatListState listState, ComposeProvider messageDialog,
            ImagePasteInterceptor imagePasteInterceptor, MenuActions menuActions, ComposeModifierSet modifierSet,
            ComposeProvider chatState, ComposeProvider titleState, ComposeProvider progressState,
            ComposeProvider draftTextState, ComposeProvider attachmentsState, ComposeProvider focusState,
            KeyboardHandle keyboard, ComposeProvider historyState, ComposeProvider historyIndexState,
            ActivityLauncher activityLauncher, Dimensions dimensions, ComposeProvider inputValueState,
            ComposeProvider selectionState, SheetHost sheetHost, StateHolder typingState,
            ComposeProvider usageDialogVisible, ComposeProvider pendingCommandState,
            ComposeProvider actionDialogState) {
        this.viewModel = viewModel;
        this.sheetVisible = sheetVisible;
        this.pickerVisible = pickerVisible;
        this.onEvent = onEvent;
        this.context = context;
        this.scope = scope;
        this.extra = extra;
        this.chatActions = chatActions;
        this.scrollController = scrollController;
        this.listState = listState;
        this.messageDialog = messageDialog;
        this.imagePasteInterceptor = imagePasteInterceptor;
        this.menuActions = menuActions;
        this.modifierSet = modifierSet;
        this.chatState = chatState;
        this.titleState = titleState;
        this.progressState = progressState;
        this.draftTextState = draftTextState;
        this.attachmentsState = attachmentsState;
        this.focusState = focusState;
        this.keyboard = keyboard;
        this.historyState = historyState;
        this.historyIndexState = historyIndexState;
        this.activityLauncher = activityLauncher;
        this.dimensions = dimensions;
        this.inputValueState = inputValueState;
        this.selectionState = selectionState;
        this.sheetHost = sheetHost;
        this.typingState = typingState;
        this.usageDialogVisible = usageDialogVisible;
        this.pendingCommandState = pendingCommandState;
        this.actionDialogState = actionDialogState;
    }

    /**
     * Unpacks the untyped arguments, then either renders the screen or, when the composer
     * declines, skips to the end of the group. It returns UnitResult.INSTANCE either way. The
     * casts throw ClassCastException for other argument types, and unboxing changedArg throws if
     * it is null.
     */
    @Override
    public final Object invoke(Object receiver, Object composerArg, Object changedArg) {
        ContentScope contentScope = (ContentScope) receiver;
        UiComposer composer = (UiComposer) composerArg;
        int changed = (Integer) changedArg;
        // getClass is called only for its side effect. A null receiver throws NullPointerException
        // here, before any node is started.
        contentScope.getClass();
        // shouldRender receives the lowest flag bit and whether the bits under mask 0x11 differ
        // from 16. For changed = 16 the masked value is 16, so the second argument is false. For
        // changed = 17 it is 17, so it is true. If shouldRender returns false, only skipToGroupEnd
        // runs.
        if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
            // Outer modifier: full width, then the height from the theme's barHeight read through
            // LocalColors, then the default border. Each helper wraps the modifier returned by the
            // one inside it, so the nesting fixes the order.
            UiModifier rowModifier = ModifierExtensions.border(
                    ModifierExtensions.height(SizeModifiers.fillMaxWidth(BaseModifier.EMPTY),
                            ((ThemeColors) composer.consume(LocalColors.THEME_COLORS)).barHeight()),
                    ModifierExtensions.DEFAULT_BORDER);
            // Horizontal start arrangement with vertical centring for the first node. This node
            // stays open until the second endNode, so the top bar items, the inner box, the stats,
            // the messages and the composer all become its children.
            RowMeasurePolicy rowPolicy = RowLayout.rowMeasurePolicy(Arrangements.START, AppHelper.CENTER_VERTICALLY, composer, 0);
            // The composer's composite key hash is narrowed from long to int with Long.hashCode
            // and stored on the node by the setter below.
            int rowHash = Long.hashCode(SnapshotParser.compositeKeyHash(composer));
            LocalValueMap rowLocals = composer.currentLocalMap();
            UiModifier rowMaterialized = LayoutPolicy.rememberLayout(composer, rowModifier);
            ComposeRuntimeCompanion.runtimeInstance.getClass();
            // On first composition the composer is inserting, so a fresh node comes from the
            // factory. Otherwise the existing node is reused. In both cases the setters that
            // follow update its measure policy, locals, hash and modifier.
            composer.startNode();
            boolean inserting = composer.isInserting();
            NodeFactory nodeFactory = AppHelperRuntimeFactory.runtimeFactory;
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = AppHelper.SET_MEASURE_POLICY;
            NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
            NodeSetter setLocalMap = AppHelper.SET_LOCAL_MAP;
            NodeUpdater.set(setLocalMap, composer, rowLocals);
            Integer rowHashValue = rowHash;
            NodeSetter setCompositeHash = AppHelper.SET_COMPOSITE_HASH;
            NodeUpdater.set(setCompositeHash, composer, rowHashValue);
            NodeUpdater.commit(composer);
            NodeSetter setModifier = AppHelper.SET_MODIFIER;
            NodeUpdater.set(setModifier, composer, rowMaterialized);
            // The connection state drives the token bar. Its retry callback is cached and rebuilt
            // only when the view model instance changes.
            ComposeProvider chatState = this.chatState;
            ConnectionState connection = ChatStateReader.current(chatState).connectionState;
            ChatViewModel viewModel = this.viewModel;
            boolean retryChanged = composer.changedInstance(viewModel);
            Object retryAction = composer.rememberedValue();
            EmptySlot empty = ComposerCompanion.EMPTY;
            // Caching pattern used throughout. rememberedValue returns the next stored slot, and
            // if the keyed inputs changed or the slot still holds the EMPTY marker, a new callback
            // is built and stored. Slots are read in call order, so adding, removing or reordering
            // any such block shifts which stored object every later block receives.
            if (retryChanged || retryAction == empty) {
                retryAction = new ViewModelCallback(viewModel, 20);
                composer.updateRememberedValue(retryAction);
            }
            ClickAction onRetry = (ClickAction) (BaseFunction) retryAction;
            ComposeProvider sheetVisible = this.sheetVisible;
            boolean sheetChanged = composer.changed(sheetVisible);
            Object openSheet = composer.rememberedValue();
            if (sheetChanged || openSheet == empty) {
                // Keyed only on sheetVisible, because that provider is the only value this
                // callback captures.
                openSheet = new StateChangeCallback(sheetVisible, 6);
                composer.updateRememberedValue(openSheet);
            }
            ProgressEstimationKt.renderTokenBar(connection, onRetry, (ClickAction) openSheet, composer, 0);
            // sameItems compares the pinned and recent lists of the current chat state. The result
            // is passed to renderPairs alongside both lists.
            boolean sameItems = RenderHelperKt.sameItems(ChatStateReader.current(chatState).pinnedItems,
                    ChatStateReader.current(chatState).recentItems);
            List pinnedItems = ChatStateReader.current(chatState).pinnedItems;
            List recentItems = ChatStateReader.current(chatState).recentItems;
            ComposeProvider pickerVisible = this.pickerVisible;
            boolean pickerChanged = composer.changed(pickerVisible);
            ListScrollController scrollController = this.scrollController;
            // Bitwise | is used instead of || so that both changed and changedInstance run on
            // every render. Each call consumes composer state in order, and short-circuiting would
            // skip a read and misalign the ones after it. The same holds for every combined key
            // below.
            boolean pairsChanged = pickerChanged | composer.changedInstance(scrollController);
            Object pairsAction = composer.rememberedValue();
            if (pairsChanged || pairsAction == empty) {
                pairsAction = new InputValueCallback(24, scrollController, pickerVisible);
                composer.updateRememberedValue(pairsAction);
            }
            RenderHelperKt.renderPairs(sameItems, pinnedItems, recentItems, (ClickAction) pairsAction, null, composer, 0);
            // A null title renders nothing but still opens and closes an empty replace group with
            // its own key. This keeps a group in place for both branches.
            String title = ChatStateReader.titleOf(titleState);
            if (title == null) {
                composer.startReplaceGroup(288079842);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(288079843);
                // These two suppliers capture nothing from this instance. They are remembered with
                // no change key, so each is built once per slot and then reused.
                Object titleFirst = composer.rememberedValue();
                if (titleFirst == empty) {
                    titleFirst = new IndexedValueSupplier(20);
                    composer.updateRememberedValue(titleFirst);
                }
                ClickAction titleFirstAction = (ClickAction) titleFirst;
                Object titleSecond = composer.rememberedValue();
                if (titleSecond == empty) {
                    titleSecond = new IndexedValueSupplier(21);
                    composer.updateRememberedValue(titleSecond);
                }
                ChatPanels.renderTitle(title, titleFirstAction, (ClickAction) titleSecond, composer, 432);
                composer.endReplaceGroup();
            }
            DividerKt.renderDivider(0, composer);
            ChatListState listState = this.listState;
            // The scaffold uses listState's host state. Enter is fadeIn combined with expandIn,
            // and exit is defaultExit combined with shrinkOut. Its content is a composable lambda
            // created with a fixed key around a ComposeRenderer that captures listState and the
            // view model.
            ScaffoldKt.renderScaffold(listState.hostState(), null,
                    Transitions.fadeIn(null, 15).plus(Transitions.expandIn(null, 3)),
                    Transitions.defaultExit().plus(Transitions.shrinkOut(null, 3)), null,
                    ComposableLambdaFactory.composableLambda(-181624126, new ComposeRenderer(14, listState, viewModel), composer),
                    composer, 1600518, 18);
            ComposeProvider progressState = this.progressState;
            // While progress is active, renderProgress gets whether it completed or failed, plus a
            // callback built from both the view model and the scroll controller. Otherwise an
            // empty group with a different key is emitted.
            if (ChatStateReader.progressOf(progressState).isActive()) {
                composer.startReplaceGroup(290065951);
                boolean complete = ChatStateReader.progressOf(progressState).isComplete();
                boolean failed = ChatStateReader.progressOf(progressState).hasFailed();
                boolean progressChanged = composer.changedInstance(viewModel) | composer.changedInstance(scrollController);
                Object progressAction = composer.rememberedValue();
                if (progressChanged || progressAction == empty) {
                    progressAction = new InputValueCallback(25, viewModel, scrollController);
                    composer.updateRememberedValue(progressAction);
                }
                OverlayRenderer.renderProgress(complete, failed, (ClickAction) progressAction, null, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(290428248);
                composer.endReplaceGroup();
            }
            // Second node: a fill-max-size box aligned top-start, created or reused the same way
            // as the first. It holds the chat input, button row, warning, banner and error text
            // until the first endNode.
            UiModifier boxModifier = SizeModifiers.fillMaxSize(ModifierDefaults.defaultModifier());
            BoxMeasurePolicy boxPolicy = BoxLayout.rememberBoxMeasurePolicy(AppHelper.TOP_START, false);
            int boxHash = Long.hashCode(SnapshotParser.compositeKeyHash(composer));
            LocalValueMap boxLocals = composer.currentLocalMap();
            UiModifier boxMaterialized = LayoutPolicy.rememberLayout(composer, boxModifier);
            composer.startNode();
            if (composer.isInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setMeasurePolicy, composer, boxPolicy);
            NodeUpdater.set(setLocalMap, composer, boxLocals);
            // applyCompositeHash sets the box's hash in one call. The first node used a separate
            // set followed by commit.
            CompositionProvider.applyCompositeHash(boxHash, composer, setCompositeHash, composer);
            NodeUpdater.set(setModifier, composer, boxMaterialized);
            ComposeProvider draftTextState = this.draftTextState;
            // The submit handler captures seven values, so it is rebuilt when any of them changes.
            // Every check runs because each is joined with the non-short-circuit |.
            boolean submitChanged = composer.changed(draftTextState) | composer.changed(chatState) | composer.changedInstance(viewModel);
            ComposeProvider attachmentsState = this.attachmentsState;
            submitChanged = submitChanged | composer.changed(attachmentsState);
            ComposeProvider focusState = this.focusState;
            submitChanged = submitChanged | composer.changed(focusState);
            Function1Callback onEvent = this.onEvent;
            submitChanged = submitChanged | composer.changed(onEvent);
            KeyboardHandle keyboard = this.keyboard;
            submitChanged = submitChanged | composer.changedInstance(keyboard);
            Object submitAction = composer.rememberedValue();
            if (submitChanged || submitAction == empty) {
                submitAction = new InputSubmitHandler(viewModel, onEvent, draftTextState, chatState, attachmentsState, focusState, keyboard);
                composer.updateRememberedValue(submitAction);
            }
            Function1Callback onSubmit = (Function1Callback) submitAction;
            StateHolder inputValueState = this.inputValueState;
            InputFieldValue currentValue = (InputFieldValue) inputValueState.getValue();
            String draftText = ChatStateReader.labelOf(draftTextState);
            // The field value starts from currentValue but takes the draft label as its text,
            // falling back to the text already in the state when labelOf returns null. Its
            // selection comes from selectionState. For example, a null draft with current text
            // "hi" keeps "hi".
            InputFieldValue inputValue = InputFieldValue.withText(currentValue,
                    draftText == null ? ((InputFieldValue) inputValueState.getValue()).text() : draftText,
                    ChatStateReader.selectedOf(selectionState));
            // Each callback from here to the history handler captures only the view model. Each is
            // keyed on changedInstance(viewModel) alone and differs only in its class and
            // constructor integer.
            boolean stopChanged = composer.changedInstance(viewModel);
            Object stopAction = composer.rememberedValue();
            if (stopChanged || stopAction == empty) {
                stopAction = new ViewModelCallback(viewModel, 21);
                composer.updateRememberedValue(stopAction);
            }
            ClickAction onStop = (ClickAction) (BaseFunction) stopAction;
            boolean textChanged = composer.changedInstance(viewModel);
            Object textAction = composer.rememberedValue();
            if (textChanged || textAction == empty) {
                textAction = new ClickActionHandler(viewModel, 26);
                composer.updateRememberedValue(textAction);
            }
            Function1Callback onTextChanged = (Function1Callback) (BaseFunction) textAction;
            ComposeProvider messageDialog = this.messageDialog;
            boolean messageChanged = composer.changed(messageDialog);
            Object messageAction = composer.rememberedValue();
            if (messageChanged || messageAction == empty) {
                messageAction = new InputStateCallback(messageDialog, 13);
                composer.updateRememberedValue(messageAction);
            }
            Function1Callback onShowMessage = (Function1Callback) messageAction;
            boolean removeChanged = composer.changedInstance(viewModel);
            Object removeAction = composer.rememberedValue();
            if (removeChanged || removeAction == empty) {
                removeAction = new ClickActionHandler(viewModel, 27);
                composer.updateRememberedValue(removeAction);
            }
            Function1Callback onAttachmentRemoved = (Function1Callback) (BaseFunction) removeAction;
            boolean pasteChanged = composer.changedInstance(viewModel);
            Object pasteAction = composer.rememberedValue();
            if (pasteChanged || pasteAction == empty) {
                pasteAction = new ClickActionHandler(viewModel, 28);
                composer.updateRememberedValue(pasteAction);
            }
            Function1Callback onImagePasted = (Function1Callback) (BaseFunction) pasteAction;
            boolean commandChanged = composer.changedInstance(viewModel);
            Object commandAction = composer.rememberedValue();
            if (commandChanged || commandAction == empty) {
                commandAction = new ViewModelRef(viewModel);
                composer.updateRememberedValue(commandAction);
            }
            Function1Callback onCommandSelected = (Function1Callback) commandAction;
            boolean clearChanged = composer.changedInstance(viewModel);
            Object clearAction = composer.rememberedValue();
            if (clearChanged || clearAction == empty) {
                clearAction = new ViewModelCallback(viewModel, 26);
                composer.updateRememberedValue(clearAction);
            }
            ClickAction onClearInput = (ClickAction) (BaseFunction) clearAction;
            boolean modelChanged = composer.changedInstance(viewModel);
            Object modelAction = composer.rememberedValue();
            if (modelChanged || modelAction == empty) {
                modelAction = new ClickActionHandler(viewModel, 29);
                composer.updateRememberedValue(modelAction);
            }
            Function1Callback onModelSelected = (Function1Callback) (BaseFunction) modelAction;
            boolean voiceChanged = composer.changedInstance(viewModel);
            Object voiceAction = composer.rememberedValue();
            if (voiceChanged || voiceAction == empty) {
                voiceAction = new ViewModelCallback(viewModel, 27);
                composer.updateRememberedValue(voiceAction);
            }
            ClickAction onVoiceInput = (ClickAction) (BaseFunction) voiceAction;
            boolean pickedChanged = composer.changedInstance(viewModel);
            Object pickedAction = composer.rememberedValue();
            if (pickedChanged || pickedAction == empty) {
                pickedAction = new MachineId(viewModel, 3);
                composer.updateRememberedValue(pickedAction);
            }
            Function2Callback onAttachmentPicked = (Function2Callback) (BaseFunction) pickedAction;
            boolean settingsChanged = composer.changedInstance(viewModel);
            Object settingsAction = composer.rememberedValue();
            if (settingsChanged || settingsAction == empty) {
                settingsAction = new ViewModelCallback(viewModel, 22);
                composer.updateRememberedValue(settingsAction);
            }
            ClickAction onOpenSettings = (ClickAction) (BaseFunction) settingsAction;
            boolean fileChanged = composer.changedInstance(viewModel);
            Object fileSelectAction = composer.rememberedValue();
            if (fileChanged || fileSelectAction == empty) {
                fileSelectAction = new ClickActionHandler(viewModel, 25);
                composer.updateRememberedValue(fileSelectAction);
            }
            Function1Callback onFileSelected = (Function1Callback) (BaseFunction) fileSelectAction;
            boolean newChatChanged = composer.changedInstance(viewModel);
            Object newChatAction = composer.rememberedValue();
            if (newChatChanged || newChatAction == empty) {
                newChatAction = new ViewModelCallback(viewModel, 23);
                composer.updateRememberedValue(newChatAction);
            }
            ClickAction onNewChat = (ClickAction) (BaseFunction) newChatAction;
            // History navigation needs the activity launcher and both history holders, and is
            // rebuilt when any of the three changes.
            StateHolder historyState = this.historyState;
            boolean historyChanged = composer.changed(historyState);
            StateHolder historyIndexState = this.historyIndexState;
            historyChanged = historyChanged | composer.changed(historyIndexState);
            ActivityLauncher activityLauncher = this.activityLauncher;
            historyChanged = historyChanged | composer.changedInstance(activityLauncher);
            Object historyAction = composer.rememberedValue();
            if (historyChanged || historyAction == empty) {
                historyAction = new DispatchingLambda(activityLauncher, historyState, historyIndexState, 8);
                composer.updateRememberedValue(historyAction);
            }
            Function1Callback onHistoryNavigate = (Function1Callback) historyAction;
            // The fifteen callbacks are bundled into a new ChatScreenModel on every render. Only
            // the callbacks themselves are cached, not this wrapper.
            ChatScreenModel screenModel = new ChatScreenModel(onStop, onTextChanged, onSubmit, onShowMessage,
                    onAttachmentRemoved, onImagePasted, onCommandSelected, onClearInput, onModelSelected, onVoiceInput,
                    onAttachmentPicked, onOpenSettings, onFileSelected, onNewChat, onHistoryNavigate);
            GatewayError gatewayError = ChatStateReader.current(chatState).gatewayError();
            // A gateway error is dropped while progress is active. The error slot is therefore
            // built only when an error exists and no progress is running.
            if (gatewayError == null || ChatStateReader.progressOf(progressState).isActive()) {
                gatewayError = null;
            }
            Context context = this.context;
            LaunchScope scope = this.scope;
            SheetHost sheetHost = this.sheetHost;
            ComposableSlot errorSlot;
            // With no error, the slot stays null and an empty group is emitted. Otherwise a
            // composable lambda wraps a ChatSheetAction built from the error, view model, scope,
            // event callback, context and sheet host. That action is constructed directly on each
            // pass through this branch, not through the rememberedValue pattern.
            if (gatewayError == null) {
                composer.startReplaceGroup(-2043032771);
                composer.endReplaceGroup();
                errorSlot = null;
            } else {
                composer.startReplaceGroup(-2043032770);
                ChatSheetAction errorContent = new ChatSheetAction(gatewayError, viewModel, scope, onEvent, context, sheetHost, 2);
                errorSlot = ComposableLambdaFactory.composableLambda(654930523, errorContent, composer);
                composer.endReplaceGroup();
            }
            int inputFlags = InputFieldValue.STABLE | 0x8000;
            // Renders the input with the composed field value, the callback bundle, list state,
            // dimensions, scroll controller and the optional error slot.
            ChatPanels.renderChatInput(inputValue, screenModel, listState, dimensions, scrollController, errorSlot, composer, inputFlags);
            // The button row is shown only when the state shows a placeholder, has no warning
            // message, and no progress is active. All three conditions must hold.
            ButtonRow.render(0, composer, ChatStateReader.current(chatState).showsPlaceholder()
                    && ChatStateReader.current(chatState).warningMessage == null
                    && !ChatStateReader.progressOf(progressState).isActive());
            // The warning and its dismiss callback are rendered only when no progress is active.
            // The warning text itself may be null and is passed as it is.
            if (!ChatStateReader.progressOf(progressState).isActive()) {
                composer.startReplaceGroup(-2040543966);
                String warning = ChatStateReader.current(chatState).warningMessage;
                boolean warningChanged = composer.changedInstance(viewModel);
                Object dismissWarning = composer.rememberedValue();
                if (warningChanged || dismissWarning == empty) {
                    dismissWarning = new ViewModelCallback(viewModel, 24);
                    composer.updateRememberedValue(dismissWarning);
                }
                ChatBody.renderWarning(warning, (ClickAction) (BaseFunction) dismissWarning, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-2040344078);
                composer.endReplaceGroup();
            }
            // The banner gets the typing flag and the current scroll index read from the
            // controller's scrollIndex state. Its callback is built around the scroll controller,
            // not the view model.
            boolean typing = ChatStateReader.typingOf(typingState);
            int scrollIndex = ((Number) scrollController.scrollIndex.getValue()).intValue();
            boolean scrollChanged = composer.changedInstance(scrollController);
            Object scrollAction = composer.rememberedValue();
            if (scrollChanged || scrollAction == empty) {
                scrollAction = new ViewModelCallback(scrollController, 25);
                composer.updateRememberedValue(scrollAction);
            }
            ChatPanels.renderBanner(typing, scrollIndex, (ClickAction) (BaseFunction) scrollAction, composer, 6);
            if (!ChatStateReader.progressOf(progressState).isActive()) {
                composer.startReplaceGroup(-2039761650);
                // The movable group is keyed by errorKey. When the key changes, the composer
                // treats the error text as a different item instead of updating the previous one
                // in place.
                composer.startMovableGroup(-1174176756, ChatStateReader.current(chatState).errorKey());
                ErrorText.renderErrorText(ChatStateReader.current(chatState).errorMessages(), null, composer, 0);
                composer.endMovableGroup();
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-2039542542);
                composer.endReplaceGroup();
            }
            // Closes the box node. The token stats, messages and composer that follow are children
            // of the first node.
            composer.endNode();
            Long startedAt = ChatStateReader.current(chatState).startedAt;
            Long finishedAt = ChatStateReader.current(chatState).finishedAt;
            Integer tokenCount = ChatStateReader.current(chatState).tokenCount();
            TokenUsage tokenUsage = ChatStateReader.current(chatState).tokenUsage;
            ComposeProvider usageDialogVisible = this.usageDialogVisible;
            ClickAction onShowUsage;
            // onShowUsage is null when there is no token usage, so renderTokenStats gets no click
            // action. When usage exists, the callback is remembered with no change key, and the
            // first StateChangeCallback built for this slot is kept.
            if (tokenUsage != null) {
                composer.startReplaceGroup(298712781);
                Object showUsage = composer.rememberedValue();
                if (showUsage == empty) {
                    showUsage = new StateChangeCallback(usageDialogVisible, 7);
                    composer.updateRememberedValue(showUsage);
                }
                onShowUsage = (ClickAction) showUsage;
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(298792420);
                composer.endReplaceGroup();
                onShowUsage = null;
            }
            ComposableLambdaFactory.renderTokenStats(startedAt, finishedAt, tokenCount, onShowUsage, null, composer, 0);
            boolean updating = ChatStateReader.progressOf(progressState).isActive();
            ConnectionState connected = ConnectionState.CONNECTED;
            // The message list renders only when no progress is active. canInteract needs both a
            // CONNECTED connection and an active session; for example, a connected state with
            // sessionActive false gives false.
            if (!updating) {
                composer.startReplaceGroup(298919241);
                List messages = ChatStateReader.current(chatState).messages();
                boolean canInteract = ChatStateReader.current(chatState).connectionState == connected
                        && ChatStateReader.current(chatState).sessionActive;
                boolean loading = ChatStateReader.current(chatState).isLoading();
                boolean messageActionChanged = composer.changedInstance(viewModel);
                Object messageDispatch = composer.rememberedValue();
                if (messageActionChanged || messageDispatch == empty) {
                    messageDispatch = new ActionDispatcher(viewModel, 0);
                    composer.updateRememberedValue(messageDispatch);
                }
                Function1Callback onMessageAction = (Function1Callback) (BaseFunction) messageDispatch;
                boolean copyChanged = composer.changedInstance(viewModel);
                Object copyAction = composer.rememberedValue();
                if (copyChanged || copyAction == empty) {
                    copyAction = new ClickActionHandler(viewModel, 22);
                    composer.updateRememberedValue(copyAction);
                }
                Function1Callback onMessageCopy = (Function1Callback) (BaseFunction) copyAction;
                boolean retryMessageChanged = composer.changedInstance(viewModel);
                Object retryMessageAction = composer.rememberedValue();
                if (retryMessageChanged || retryMessageAction == empty) {
                    retryMessageAction = new ClickActionHandler(viewModel, 23);
                    composer.updateRememberedValue(retryMessageAction);
                }
                Function1Callback onMessageRetry = (Function1Callback) (BaseFunction) retryMessageAction;
                // Keyed on messageDialog because this callback captures that provider rather than
                // the view model.
                boolean detailsChanged = composer.changed(messageDialog);
                Object detailsAction = composer.rememberedValue();
                if (detailsChanged || detailsAction == empty) {
                    detailsAction = new InputStateCallback(messageDialog, 11);
                    composer.updateRememberedValue(detailsAction);
                }
                MediaTypeParser.renderMessages(messages, canInteract, loading, onMessageAction, onMessageCopy,
                        onMessageRetry, (Function1Callback) detailsAction, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(299394936);
                composer.endReplaceGroup();
            }
            ImagePasteInterceptor imagePasteInterceptor = this.imagePasteInterceptor;
            // The interceptor's busy state is cast and unboxed, so a null value would throw
            // NullPointerException here.
            boolean pasteBusy = (Boolean) imagePasteInterceptor.busyState.getValue();
            MenuActions menuActions = this.menuActions;
            ClickAction toggleAction = menuActions.toggleAction();
            ClickAction galleryAction = menuActions.galleryAction();
            ClickAction cameraAction = menuActions.cameraAction();
            ClickAction fileAction = menuActions.fileAction();
            ClickAction documentAction = menuActions.documentAction();
            // busy is true when either the menu actions report active or the chat state itself is
            // busy.
            boolean busy = menuActions.isActive() || ChatStateReader.current(chatState).busy;
            boolean recording = menuActions.isRecording();
            boolean paused = menuActions.isPaused();
            ClickAction cancelAction = menuActions.cancelAction();
            boolean canSend = ChatStateReader.current(chatState).canSend();
            boolean hasAttachments = ChatStateReader.current(chatState).hasAttachments();
            boolean isConnected;
            if (ChatStateReader.current(chatState).connectionState == connected) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            // sessionReady needs an active session and no running progress, so it turns false for
            // the whole time an update is active.
            boolean sessionReady = ChatStateReader.current(chatState).sessionActive
                    && !ChatStateReader.progressOf(progressState).isActive();
            boolean hasWarning = ChatStateReader.current(chatState).warningMessage != null;
            CommandCatalog commandCatalog = ChatStateReader.current(chatState).commandCatalog();
            Map settings = ChatStateReader.current(chatState).settings();
            List availableModels = ChatStateReader.current(chatState).availableModels;
            ClickAction startAction = menuActions.startAction();
            ClickAction pauseAction = menuActions.pauseAction();
            ClickAction stopMenuAction = menuActions.stopAction();
            boolean promptChanged = composer.changedInstance(viewModel);
            Object promptAction = composer.rememberedValue();
            if (promptChanged || promptAction == empty) {
                promptAction = new ClickActionHandler(viewModel, 24);
                composer.updateRememberedValue(promptAction);
            }
            BaseFunction promptHandler = (BaseFunction) promptAction;
            String modelName = ChatStateReader.current(chatState).modelName;
            boolean hasCustomPrompt = ChatStateReader.current(chatState).hasCustomPrompt();
            String modelLabel = ChatStateReader.current(chatState).modelLabel();
            String systemPrompt = ChatStateReader.current(chatState).systemPrompt();
            String promptPreset = ChatStateReader.current(chatState).promptPreset();
            ModelCapabilities capabilities = ChatStateReader.current(chatState).capabilities;
            // Left null when capabilities are missing, so the composer receives unknown rather
            // than false. reasoningSupport below follows the same rule.
            Boolean canDisableReasoning = capabilities != null ? capabilities.getCan_disable_reasoning() : null;
            ModelCapabilities reasoningCapabilities = ChatStateReader.current(chatState).capabilities;
            Boolean reasoningSupport = reasoningCapabilities != null ? ModelOptionKt.getReasoningSupport(reasoningCapabilities) : null;
            boolean reasoningOn = ChatStateReader.current(chatState).reasoningOn();
            ModelCapabilities fastCapabilities = ChatStateReader.current(chatState).capabilities;
            boolean fastSupported;
            // Fast mode counts as supported only when getFast equals Boolean.TRUE. Missing
            // capabilities, or a null or false value, all give false.
            if (fastCapabilities != null) {
                fastSupported = EqualityKt.equal(fastCapabilities.getFast(), Boolean.TRUE);
            } else {
                fastSupported = false;
            }
            boolean fastModeOn = ChatStateReader.current(chatState).fastModeOn();
            // The send action captures the interceptor, view model, modifier set and scroll
            // controller, and all four are checked before reuse.
            boolean sendChanged = composer.changedInstance(imagePasteInterceptor) | composer.changedInstance(viewModel);
            ComposeModifierSet modifierSet = this.modifierSet;
            sendChanged = sendChanged | composer.changed(modifierSet) | composer.changedInstance(scrollController);
            Object sendAction = composer.rememberedValue();
            if (sendChanged || sendAction == empty) {
                sendAction = new UiActionThunk(imagePasteInterceptor, viewModel, modifierSet, scrollController, 3);
                composer.updateRememberedValue(sendAction);
            }
            ClickAction onSend = (ClickAction) sendAction;
            Function1Callback onPrompt = (Function1Callback) promptHandler;
            boolean dialogChanged = composer.changed(messageDialog);
            Object dialogAction = composer.rememberedValue();
            if (dialogChanged || dialogAction == empty) {
                dialogAction = new InputStateCallback(messageDialog, 12);
                composer.updateRememberedValue(dialogAction);
            }
            Function1Callback onShowDetails = (Function1Callback) dialogAction;
            boolean refreshChanged = composer.changedInstance(viewModel);
            Object refreshAction = composer.rememberedValue();
            if (refreshChanged || refreshAction == empty) {
                refreshAction = new ChatRefreshCallback(viewModel, 1);
                composer.updateRememberedValue(refreshAction);
            }
            ClickAction onRefresh = (ClickAction) refreshAction;
            boolean syncChanged = composer.changedInstance(viewModel);
            Object syncAction = composer.rememberedValue();
            if (syncChanged || syncAction == empty) {
                syncAction = new ChatSyncCallback(viewModel, 0);
                composer.updateRememberedValue(syncAction);
            }
            Function1Callback onSync = (Function1Callback) syncAction;
            boolean reasoningChanged = composer.changedInstance(viewModel);
            Object reasoningAction = composer.rememberedValue();
            if (reasoningChanged || reasoningAction == empty) {
                reasoningAction = new ChatRefreshCallback(viewModel, 2);
                composer.updateRememberedValue(reasoningAction);
            }
            ClickAction onToggleReasoning = (ClickAction) reasoningAction;
            boolean fastChanged = composer.changedInstance(viewModel);
            Object fastAction = composer.rememberedValue();
            if (fastChanged || fastAction == empty) {
                fastAction = new ChatRefreshCallback(viewModel, 3);
                composer.updateRememberedValue(fastAction);
            }
            ClickAction onToggleFast = (ClickAction) fastAction;
            CommandCatalogCompanion catalogCompanion = CommandCatalog.Companion;
            // One call receives every composer input. The argument order must match
            // renderComposer's parameters, because many neighbouring arguments share a type and a
            // swap would still compile.
            ChatBody.renderComposer(modifierSet, onSend, toggleAction, busy, canSend, hasAttachments, isConnected,
                    commandCatalog, sessionReady, hasWarning, settings, availableModels, startAction, pauseAction,
                    stopMenuAction, onPrompt, onShowDetails, modelName, modelLabel, onRefresh, onSync,
                    canDisableReasoning, reasoningSupport, reasoningOn, fastSupported, fastModeOn, onToggleReasoning,
                    hasCustomPrompt, systemPrompt, promptPreset, galleryAction, cameraAction, fileAction,
                    documentAction, paused, recording, cancelAction, onToggleFast, imagePasteInterceptor, pasteBusy,
                    composer, 0);
            // Closes the first node. Everything after this renders outside the top layout.
            composer.endNode();
            // The update dialog is called on every render with the current progress. Any decision
            // to hide it is left to renderUpdateDialog.
            UpdateProgress updateProgress = ChatStateReader.progressOf(progressState);
            boolean updateStartChanged = composer.changedInstance(viewModel);
            Object updateStart = composer.rememberedValue();
            if (updateStartChanged || updateStart == empty) {
                updateStart = new ViewModelCallback(viewModel, 29);
                composer.updateRememberedValue(updateStart);
            }
            ClickAction onStartUpdate = (ClickAction) (BaseFunction) updateStart;
            boolean updateDispatchChanged = composer.changedInstance(viewModel);
            Object updateDispatch = composer.rememberedValue();
            if (updateDispatchChanged || updateDispatch == empty) {
                updateDispatch = new ActionDispatcher(viewModel, 1);
                composer.updateRememberedValue(updateDispatch);
            }
            Function1Callback onUpdateAction = (Function1Callback) (BaseFunction) updateDispatch;
            boolean updateDismissChanged = composer.changedInstance(viewModel);
            Object updateDismiss = composer.rememberedValue();
            if (updateDismissChanged || updateDismiss == empty) {
                updateDismiss = new ViewActionReference(viewModel, 4);
                composer.updateRememberedValue(updateDismiss);
            }
            ClickAction onDismissUpdate = (ClickAction) (BaseFunction) updateDismiss;
            boolean updateRetryChanged = composer.changedInstance(viewModel);
            Object updateRetry = composer.rememberedValue();
            if (updateRetryChanged || updateRetry == empty) {
                updateRetry = new ViewActionReference(viewModel, 5);
                composer.updateRememberedValue(updateRetry);
            }
            OverlayRenderer.renderUpdateDialog(updateProgress, onStartUpdate, onUpdateAction, onDismissUpdate,
                    (ClickAction) (BaseFunction) updateRetry, composer, 0);
            // The sheet is shown only while sheetVisible is true. Its close callback captures that
            // provider, and the handler passed as the sheet body captures the view model.
            if ((Boolean) sheetVisible.getValue()) {
                composer.startReplaceGroup(-697930806);
                boolean closeSheetChanged = composer.changed(sheetVisible);
                Object closeSheet = composer.rememberedValue();
                if (closeSheetChanged || closeSheet == empty) {
                    closeSheet = new StateChangeCallback(sheetVisible, 8);
                    composer.updateRememberedValue(closeSheet);
                }
                ClickAction onCloseSheet = (ClickAction) closeSheet;
                boolean sheetHandlerChanged = composer.changedInstance(viewModel);
                Object sheetHandler = composer.rememberedValue();
                if (sheetHandlerChanged || sheetHandler == empty) {
                    sheetHandler = new ChatSheetHandler(viewModel, 0);
                    composer.updateRememberedValue(sheetHandler);
                }
                ChatPanels.renderSheet(onCloseSheet, (CoroutineFunction3) sheetHandler, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-697680946);
                composer.endReplaceGroup();
            }
            // The reset dialog appears when showResetDialog is set. Both composable slots wrap
            // ChatLambdaHandler instances around the view model with fixed keys, and dismissal
            // goes through a ViewActionReference.
            if (ChatStateReader.current(chatState).showResetDialog) {
                composer.startReplaceGroup(-697450213);
                boolean resetChanged = composer.changedInstance(viewModel);
                Object resetDismiss = composer.rememberedValue();
                if (resetChanged || resetDismiss == empty) {
                    resetDismiss = new ViewActionReference(viewModel, 6);
                    composer.updateRememberedValue(resetDismiss);
                }
                ModalSheet.renderModal((ClickAction) (BaseFunction) resetDismiss,
                        ComposableLambdaFactory.composableLambda(-1887916034, new ChatLambdaHandler(viewModel, 0), composer), null,
                        ComposableLambdaFactory.composableLambda(1539123900, new ChatLambdaHandler(viewModel, 1), composer), null,
                        SheetDefaults.DefaultContainer, SheetDefaults.DefaultScrim, null, 0L, 0L, 0L, 0L, 0.0F, null, composer,
                        1772592, 0, 16276);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-696653234);
                composer.endReplaceGroup();
            }
            // Rendered on every pass with the view model's systemUpdateProgress and a title
            // resolved from string resources through the composer.
            ModalSheet.renderProgressDialog(viewModel.systemUpdateProgress,
                    StringResolver.resolve(online.turkservis.aiturk.mobil.R.string.system_update_progress_title, composer), composer, 8);
            if (ChatStateReader.current(chatState).showModelSwitcher) {
                composer.startReplaceGroup(-696364097);
                List switchModels = ChatStateReader.current(chatState).switchModels;
                String switcherTitle = StringResolver.resolve(online.turkservis.aiturk.mobil.R.string.chat_switch_model_title, composer);
                // Loading shows only while models are loading and the switch list is still empty.
                // A list that is already present stays visible during a reload.
                boolean switcherLoading = ChatStateReader.current(chatState).isLoadingModels()
                        && ChatStateReader.current(chatState).switchModels.isEmpty();
                List recentModels = ChatStateReader.current(chatState).recentModels();
                boolean switchChanged = composer.changedInstance(viewModel);
                Object switchAction = composer.rememberedValue();
                if (switchChanged || switchAction == empty) {
                    switchAction = new ChatLambdaHandler(viewModel, 2);
                    composer.updateRememberedValue(switchAction);
                }
                Function2Callback onSwitchModel = (Function2Callback) switchAction;
                boolean recentChanged = composer.changedInstance(viewModel);
                Object recentAction = composer.rememberedValue();
                if (recentChanged || recentAction == empty) {
                    recentAction = new ChatLambdaHandler(viewModel, 3);
                    composer.updateRememberedValue(recentAction);
                }
                Function2Callback onRecentModel = (Function2Callback) recentAction;
                boolean switcherDismissChanged = composer.changedInstance(viewModel);
                Object switcherDismiss = composer.rememberedValue();
                if (switcherDismissChanged || switcherDismiss == empty) {
                    switcherDismiss = new ChatRefreshCallback(viewModel, 4);
                    composer.updateRememberedValue(switcherDismiss);
                }
                ModelSwitcher.renderSwitcher(switchModels, switcherTitle, switcherLoading, recentModels, onSwitchModel,
                        onRecentModel, (ClickAction) switcherDismiss, composer, 0, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-695765394);
                composer.endReplaceGroup();
            }
            // A confirmation modal renders when pendingConfirmation is non-null. Its text slot
            // reads chatState through SessionStateAction, and its icon slot uses the default drag
            // handle.
            if (ChatStateReader.current(chatState).pendingConfirmation != null) {
                composer.startReplaceGroup(-695604411);
                boolean confirmChanged = composer.changedInstance(viewModel);
                Object confirmDismiss = composer.rememberedValue();
                if (confirmChanged || confirmDismiss == empty) {
                    confirmDismiss = new ChatRefreshCallback(viewModel, 5);
                    composer.updateRememberedValue(confirmDismiss);
                }
                ClickAction onDismissConfirm = (ClickAction) confirmDismiss;
                ComposableSlot confirmSlot = ComposableLambdaFactory.composableLambda(-1868374912, new ChatLambdaHandler(viewModel, 4), composer);
                ComposableSlot dismissSlot = ComposableLambdaFactory.composableLambda(1558665022, new ChatLambdaHandler(viewModel, 5), composer);
                ComposableSlot iconSlot = SheetDefaults.dragHandleDefault;
                ComposableSlot textSlot = ComposableLambdaFactory.composableLambda(256773979, new SessionStateAction(chatState, 11), composer);
                ModalSheet.renderModal(onDismissConfirm, confirmSlot, null, dismissSlot, null, iconSlot, textSlot, null, 0L, 0L,
                        0L, 0L, 0.0F, null, composer, 1772592, 0, 16276);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-694888466);
                composer.endReplaceGroup();
            }
            // Needs both the visibility flag and a non-null tokenUsage, so a set flag with no
            // usage renders nothing. The close callback is cached with no change key.
            if ((Boolean) usageDialogVisible.getValue() && ChatStateReader.current(chatState).tokenUsage != null) {
                composer.startReplaceGroup(-694814407);
                TokenUsage usage = ChatStateReader.current(chatState).tokenUsage;
                usage.getClass();
                Long usageStartedAt = ChatStateReader.current(chatState).startedAt;
                Long usageFinishedAt = ChatStateReader.current(chatState).finishedAt;
                Object closeUsage = composer.rememberedValue();
                if (closeUsage == empty) {
                    closeUsage = new StateChangeCallback(usageDialogVisible, 9);
                    composer.updateRememberedValue(closeUsage);
                }
                ProgressEstimationKt.renderTokenUsage(usage, usageStartedAt, usageFinishedAt, (ClickAction) closeUsage, null, composer, 3072);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-694548210);
                composer.endReplaceGroup();
            }
            // The session picker shows while pickerVisible is true. Its dismiss callback captures
            // both the view model and pickerVisible, so both are its keys.
            if ((Boolean) pickerVisible.getValue()) {
                composer.startReplaceGroup(-694480537);
                List pickerRecent = ChatStateReader.current(chatState).recentItems;
                List pickerPinned = ChatStateReader.current(chatState).pinnedItems;
                String searchQuery = ChatStateReader.current(chatState).searchQuery();
                SessionFilter sessionFilter = ChatStateReader.current(chatState).sessionFilter();
                boolean queryChanged = composer.changedInstance(viewModel);
                Object queryAction = composer.rememberedValue();
                if (queryChanged || queryAction == empty) {
                    queryAction = new ChatSyncCallback(viewModel, 3);
                    composer.updateRememberedValue(queryAction);
                }
                Function1Callback onQueryChanged = (Function1Callback) queryAction;
                boolean reloadChanged = composer.changedInstance(viewModel);
                Object reloadAction = composer.rememberedValue();
                if (reloadChanged || reloadAction == empty) {
                    reloadAction = new ChatRefreshCallback(viewModel, 6);
                    composer.updateRememberedValue(reloadAction);
                }
                ClickAction onReload = (ClickAction) reloadAction;
                boolean sessionChanged = composer.changedInstance(viewModel);
                Object sessionAction = composer.rememberedValue();
                if (sessionChanged || sessionAction == empty) {
                    sessionAction = new ChatLambdaHandler(viewModel, 6);
                    composer.updateRememberedValue(sessionAction);
                }
                Function2Callback onSessionAction = (Function2Callback) sessionAction;
                boolean filterChanged = composer.changedInstance(viewModel);
                Object filterAction = composer.rememberedValue();
                if (filterChanged || filterAction == empty) {
                    filterAction = new ChatSyncCallback(viewModel, 4);
                    composer.updateRememberedValue(filterAction);
                }
                Function1Callback onFilterChanged = (Function1Callback) filterAction;
                boolean pickerDismissChanged = composer.changed(pickerVisible) | composer.changedInstance(viewModel);
                Object pickerDismiss = composer.rememberedValue();
                if (pickerDismissChanged || pickerDismiss == empty) {
                    pickerDismiss = new PickerDismissCallback(viewModel, pickerVisible, 0);
                    composer.updateRememberedValue(pickerDismiss);
                }
                NodeUpdater.renderSessionPicker(pickerRecent, pickerPinned, searchQuery, sessionFilter, onQueryChanged,
                        onReload, onSessionAction, onFilterChanged, (ClickAction) pickerDismiss, null, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-693705010);
                composer.endReplaceGroup();
            }
            // The preview dialog renders only for a non-null preview item. Its close callback
            // captures only the view model.
            PreviewItem previewItem = ChatStateReader.current(chatState).previewItem;
            if (previewItem == null) {
                composer.startReplaceGroup(-693674507);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-693674506);
                boolean previewChanged = composer.changedInstance(viewModel);
                Object closePreview = composer.rememberedValue();
                if (previewChanged || closePreview == empty) {
                    closePreview = new ChatRefreshCallback(viewModel, 7);
                    composer.updateRememberedValue(closePreview);
                }
                PreviewDialog.render(previewItem, (ClickAction) closePreview, null, composer, 0);
                composer.endReplaceGroup();
            }
            // A null dialog state emits an empty group. Blank details are passed as null, so
            // renderMessageDialog gets either text or nothing; for example, details of "  " become
            // null.
            MessageDialogState dialog = (MessageDialogState) messageDialog.getValue();
            if (dialog == null) {
                composer.startReplaceGroup(-693496412);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-693496411);
                String dialogTitle = dialog.title();
                boolean closeDialogChanged = composer.changed(messageDialog);
                Object closeDialog = composer.rememberedValue();
                if (closeDialogChanged || closeDialog == empty) {
                    closeDialog = new StateChangeCallback(messageDialog, 10);
                    composer.updateRememberedValue(closeDialog);
                }
                ClickAction onCloseDialog = (ClickAction) closeDialog;
                String details = dialog.details();
                RenderHelperKt.renderMessageDialog(dialogTitle, onCloseDialog, StringChecks.isBlank(details) ? null : details,
                        dialog.kind(), composer, 0, 0);
                composer.endReplaceGroup();
            }
            StateHolder pendingCommandState = this.pendingCommandState;
            // getValue is cast to PendingCommand and its command field is read. The dialog appears
            // only when that field is non-null, and the holder is read again for the value that is
            // rendered.
            if (((PendingCommand) pendingCommandState.getValue()).command != null) {
                composer.startReplaceGroup(-693146266);
                PendingCommand pendingCommand = (PendingCommand) pendingCommandState.getValue();
                boolean runChanged = composer.changedInstance(viewModel);
                Object runAction = composer.rememberedValue();
                if (runChanged || runAction == empty) {
                    runAction = new CommandRunHandler(viewModel, 2);
                    composer.updateRememberedValue(runAction);
                }
                CoroutineFunction3 onRunCommand = (CoroutineFunction3) (BaseFunction) runAction;
                boolean cancelChanged = composer.changedInstance(viewModel);
                Object cancelCommand = composer.rememberedValue();
                if (cancelChanged || cancelCommand == empty) {
                    cancelCommand = new ViewActionReference(viewModel, 0);
                    composer.updateRememberedValue(cancelCommand);
                }
                ClickAction onCancelCommand = (ClickAction) (BaseFunction) cancelCommand;
                // The launch action captures six values, so all six are checked, with extra
                // compared through changed.
                boolean launchChanged = composer.changed(onEvent) | composer.changedInstance(viewModel)
                        | composer.changedInstance(context) | composer.changedInstance(scope)
                        | composer.changedInstance(sheetHost);
                String extra = this.extra;
                launchChanged = launchChanged | composer.changed(extra);
                Object launchAction = composer.rememberedValue();
                if (launchChanged || launchAction == empty) {
                    launchAction = new ChatSheetAction(onEvent, viewModel, scope, context, sheetHost, extra, 1);
                    composer.updateRememberedValue(launchAction);
                }
                Function2Callback onLaunchCommand = (Function2Callback) launchAction;
                boolean closeCommandChanged = composer.changedInstance(viewModel);
                Object closeCommand = composer.rememberedValue();
                if (closeCommandChanged || closeCommand == empty) {
                    closeCommand = new ViewActionReference(viewModel, 1);
                    composer.updateRememberedValue(closeCommand);
                }
                LayoutPolicy.renderCommandDialog(pendingCommand, onRunCommand, onCancelCommand, onLaunchCommand,
                        (ClickAction) (BaseFunction) closeCommand, composer, PendingCommand.STABLE);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-691970002);
                composer.endReplaceGroup();
            }
            // The action dialog is rendered on every pass. Its state and its inputText are read
            // from the holder in two separate getValue calls.
            StateHolder actionDialogState = this.actionDialogState;
            ActionDialogState actionDialog = (ActionDialogState) actionDialogState.getValue();
            String actionInput = ((ActionDialogState) actionDialogState.getValue()).inputText;
            ChatActions chatActions = this.chatActions;
            boolean actionDismissChanged = composer.changedInstance(chatActions);
            Object actionDismiss = composer.rememberedValue();
            if (actionDismissChanged || actionDismiss == empty) {
                actionDismiss = new ViewActionReference(chatActions, 2);
                composer.updateRememberedValue(actionDismiss);
            }
            ClickAction onDismissAction = (ClickAction) (BaseFunction) actionDismiss;
            boolean actionConfirmChanged = composer.changedInstance(chatActions);
            Object actionConfirm = composer.rememberedValue();
            if (actionConfirmChanged || actionConfirm == empty) {
                actionConfirm = new ActionCallback(chatActions, 10);
                composer.updateRememberedValue(actionConfirm);
            }
            ClickAction onConfirmAction = (ClickAction) actionConfirm;
            boolean actionValueChanged = composer.changedInstance(chatActions);
            Object actionValue = composer.rememberedValue();
            if (actionValueChanged || actionValue == empty) {
                actionValue = new ActionValueCallback(chatActions, 10);
                composer.updateRememberedValue(actionValue);
            }
            Function2Callback onActionValue = (Function2Callback) actionValue;
            boolean actionCancelChanged = composer.changedInstance(chatActions);
            Object actionCancel = composer.rememberedValue();
            if (actionCancelChanged || actionCancel == empty) {
                actionCancel = new ViewActionReference(chatActions, 3);
                composer.updateRememberedValue(actionCancel);
            }
            ActionDialog.render(actionDialog, actionInput, onDismissAction, onConfirmAction, onActionValue,
                    (ClickAction) (BaseFunction) actionCancel, null, null, composer, 0);
        } else {
            // Reached when shouldRender refuses. The composer keeps this group's stored content
            // and nothing is rebuilt.
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }
}
