/*
 * Bundles three composable bodies behind one two-argument function object, and the constructor
 * used fixes which one runs: kind 0 draws a chat session's open button plus an overflow dropdown
 * menu, kind 1 draws a reply-failure card with expandable details and action buttons, and kind 2
 * forwards to SessionComposables.chatEntryRow. The seven Object fields are untyped slots shared by
 * all variants, so each branch of invoke casts them back to the types its own constructor stored.
 * Reading a slot under the wrong kind throws ClassCastException. Cases 0 and 1 take a Composer and
 * a change-flags int, cache their click and semantics lambdas in the composer's remembered slots,
 * and emit layout nodes whose open and end calls must stay paired.
 */
package unnamed;

import online.turkservis.aiturk.mobil.R;

public final class ChatSessionLambda implements SuspendFunction2 {
    // selects which composable body invoke renders
    public final int kind;
    /**
     * Slot meaning depends on kind: it holds the ChatSessionItem for kind 0, the semantics text of
     * the details toggle for kind 1, and the ChatEntry for kind 2.
     */
    public final Object chatSession;
    public final Object settings;
    public final Object config;
    public final Object onDismiss;
    public final Object listener;
    public final Object retryAction;
    public final Object stateHolder;

    /**
     * Kind-2 variant; the seven values go into the slots in the same order the default branch of
     * invoke casts them back out.
     */
    public ChatSessionLambda(ChatEntry entry, String title, ClickAction clickAction, ClickAction clickAction2, SuspendFunction2 content, ClickAction clickAction3, SizedModifier sizedModifier, int i) {
        this.kind = 2;
        this.chatSession = entry;
        this.settings = title;
        this.config = clickAction;
        this.onDismiss = clickAction2;
        this.listener = content;
        this.retryAction = clickAction3;
        this.stateHolder = sizedModifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        // Read once up front because both composing branches use them: the empty marker tells a
        // never-filled remembered slot apart from a cached value, and the node constructor and
        // empty modifier are reused for every layout node emitted.
        EmptyMarker empty = ComposerEmptyHolder.EMPTY;
        NodeConstructor nodeConstructor = LayoutNodeFactory.CONSTRUCTOR;
        EmptyModifier companion = EmptyModifier.INSTANCE;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                ChatSessionItem session = (ChatSessionItem) this.chatSession;
                SettingsViewModel viewModel = (SettingsViewModel) this.settings;
                SessionActions actions = (SessionActions) this.config;
                ComposeProvider firstState = (ComposeProvider) this.onDismiss;
                ComposeProvider secondState = (ComposeProvider) this.listener;
                SessionListState listState = (SessionListState) this.retryAction;
                StateHolder holder = (StateHolder) this.stateHolder;
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                // The low bit of changed is passed as the first argument, and (changed & 3) != 2
                // as the second. For example, changed = 2 gives 0 and false, and the branch falls
                // to skipToGroupEnd; changed = 0 or 3 passes true as the second argument.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The open action is cached and rebuilt only when the session instance changes
                    // or the slot is still empty, so recomposing with the same session keeps the
                    // same ClickAction object.
                    boolean sessionChanged = composer.changedInstance(session);
                    Object openAction = composer.rememberedValue();
                    if (sessionChanged || openAction == empty) {
                        openAction = new SessionClickLambda(session, 0);
                        composer.updateRememberedValue(openAction);
                    }
                    RecomposeHelper.iconButton((ClickAction) openAction, null, false, null, null, SessionComposableSingletons.SESSION_ICON, composer, 1572864, 62);
                    // The expanded flag is created once as mutable state starting at false, with
                    // no change check, so it outlives recompositions. The menu button action, the
                    // dismiss action and the menu content all share this one state object.
                    Object expandedValue = composer.rememberedValue();
                    if (expandedValue == empty) {
                        expandedValue = StateFactory.mutableStateOf(Boolean.FALSE);
                        composer.updateRememberedValue(expandedValue);
                    }
                    ComposeProvider expanded = (ComposeProvider) expandedValue;
                    LayoutMeasurePolicy boxPolicy = BoxLayouts.boxMeasurePolicy(LayoutConstants.BOX_ALIGNMENT, false);
                    int keyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalMap localMap = composer.currentLocalMap();
                    SizedModifier materialized = ModifierMaterializer.materialize(composer, companion);
                    // Opens a box node: on first composition (inserting) a new node is created,
                    // otherwise the existing node is reused. In both cases the measure policy,
                    // local map, key hash and modifier are then written through Updater.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor);
                    } else {
                        composer.useNode();
                    }
                    Updater.set(LayoutConstants.SET_MEASURE_POLICY, composer, boxPolicy);
                    Updater.set(LayoutConstants.SET_LOCAL_MAP, composer, localMap);
                    Integer keyHashValue = keyHash;
                    Updater.set(LayoutConstants.SET_KEY_HASH, composer, keyHashValue);
                    Updater.applyKeyHash(composer);
                    Updater.set(LayoutConstants.SET_MODIFIER, composer, materialized);
                    // The menu action captures the view model and the expanded state, but only the
                    // view model is checked for change, because expanded is the same remembered
                    // object on every pass.
                    boolean viewModelChanged = composer.changedInstance(viewModel);
                    Object menuAction = composer.rememberedValue();
                    if (viewModelChanged || menuAction == empty) {
                        menuAction = new ComposeActionLambda(23, viewModel, expanded);
                        composer.updateRememberedValue(menuAction);
                    }
                    RecomposeHelper.iconButton((ClickAction) menuAction, TestTags.testTag(companion, "chat_session_menu_button"), false, null, null, SessionComposableSingletons.MENU_ICON, composer, 1572912, 60);
                    boolean isExpanded = (Boolean) expanded.getValue();
                    Object dismissAction = composer.rememberedValue();
                    // Only the stable expanded state is captured here, so the dismiss action is
                    // built once with no change check.
                    if (dismissAction == empty) {
                        dismissAction = new StateActionLambda(expanded, 5);
                        composer.updateRememberedValue(dismissAction);
                    }
                    // The menu content lambda is remembered under a fixed key and captures the
                    // session, actions, view model, both state providers, the expanded state, the
                    // list state and the holder. This lets the menu items reach all of them.
                    DropdownMenus.dropdownMenu(isExpanded, (ClickAction) dismissAction, null, 0L, null, null, null, 0L, 0.0f,
                            ComposableLambdas.rememberLambda(1336912877, new SessionMenuContent(session, actions, viewModel, firstState, expanded, secondState, listState, holder), composer), composer, 48, 2044);
                    // Closes the box node opened above; without it the node and group nesting
                    // would be unbalanced for everything composed after.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                // The kind-1 constructor fills onDismiss first and the other slots in a different
                // order than their names suggest, so these casts follow that constructor, not the
                // field names.
                ComposeProvider detailsShown = (ComposeProvider) this.onDismiss;
                String semanticsText = (String) this.chatSession;
                ClickAction closeAction = (ClickAction) this.settings;
                String details = (String) this.config;
                ClickAction retry = (ClickAction) this.listener;
                Function1Callback onAction = (Function1Callback) this.retryAction;
                Function1Callback onSecondaryAction = (Function1Callback) this.stateHolder;
                Composer hb = (Composer) obj;
                int changed = (Integer) obj2;
                if (hb.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Outer column with 12 padding and 6 spacing. It holds, in order, the title
                    // row, description, details toggle, optional details, share note and action
                    // row.
                    SizedModifier eu = Paddings.padding(companion, 12.0f);
                    ColumnMeasurePolicy columnPolicy = ColumnLayouts.columnMeasurePolicy(new SpacedArrangement(6.0f, true, new SpacingAlignment(8)), LayoutConstants.COLUMN_ALIGNMENT, hb, 6);
                    int keyHash = Long.hashCode(hb.compoundKeyHash);
                    LocalMap localMap = hb.currentLocalMap();
                    SizedModifier columnModifier = ModifierMaterializer.materialize(hb, eu);
                    hb.startReusableNode();
                    if (hb.inserting) {
                        hb.createNode(nodeConstructor);
                    } else {
                        hb.useNode();
                    }
                    NodeSetter setPolicy = LayoutConstants.SET_MEASURE_POLICY;
                    Updater.set(setPolicy, hb, columnPolicy);
                    NodeSetter setLocalMap = LayoutConstants.SET_LOCAL_MAP;
                    Updater.set(setLocalMap, hb, localMap);
                    Integer keyHashValue = keyHash;
                    NodeSetter setKeyHash = LayoutConstants.SET_KEY_HASH;
                    Updater.set(setKeyHash, hb, keyHashValue);
                    Updater.applyKeyHash(hb);
                    NodeSetter setModifier = LayoutConstants.SET_MODIFIER;
                    Updater.set(setModifier, hb, columnModifier);
                    VerticalAlignment rowAlignment = LayoutConstants.ROW_ALIGNMENT;
                    // Nested row holding the failure icon, the title and the close button. Its
                    // node is closed by the first hb.end(true) below, so the description text
                    // after it lands in the column, not the row.
                    RowMeasurePolicy rowPolicy = RowLayouts.rowMeasurePolicy(Arrangements.ROW_ARRANGEMENT, rowAlignment, hb, 48);
                    int rowKeyHash = Long.hashCode(hb.compoundKeyHash);
                    LocalMap rowLocalMap = hb.currentLocalMap();
                    SizedModifier rowModifier = ModifierMaterializer.materialize(hb, companion);
                    hb.startReusableNode();
                    if (hb.inserting) {
                        hb.createNode(nodeConstructor);
                    } else {
                        hb.useNode();
                    }
                    Updater.set(setPolicy, hb, rowPolicy);
                    Updater.set(setLocalMap, hb, rowLocalMap);
                    LayoutNodeHelpers.setKeyHash(rowKeyHash, hb, setKeyHash, hb);
                    Updater.set(setModifier, hb, rowModifier);
                    Icons.icon(IconVectors.failureIcon(), null, null, 0L, hb, 48, 12);
                    String title = Resources.stringResource(R.string.chat_reply_failed_title, hb);
                    // Weight 1 with fill gives the title all width left in the row, so the close
                    // button is pushed to the far side; the 8 padding separates the title from the
                    // icon.
                    SizedModifier titlePadding = Paddings.paddingWithDefaults(new WeightModifier(1.0f, true), 8.0f, 0.0f, 0.0f, 0.0f, 14);
                    // This semantics lambda captures nothing, so it is remembered once without a
                    // change check.
                    Object titleSemantics = hb.rememberedValue();
                    if (titleSemantics == empty) {
                        titleSemantics = new SemanticsLambda(9);
                        hb.updateRememberedValue(titleSemantics);
                    }
                    SizedModifier titleModifier = Semantics.semantics(titlePadding, false, (Function1Callback) titleSemantics);
                    CompositionLocalKey typographyKey = TypographyLocals.LOCAL_TYPOGRAPHY;
                    TextComposables.text(title, titleModifier, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, ((AppTypography) hb.consume(typographyKey)).titleStyle,
                            hb, 0, 0, 131068);
                    RecomposeHelper.iconButton(closeAction, null, false, null, null, ReplyFailedSingletons.CLOSE_ICON, hb, 1572864, 62);
                    hb.end(true);
                    TextComposables.text(Resources.stringResource(R.string.chat_reply_failed_description, hb), null, 0L, 0L, null, null, null, 0L,
                            null, 0L, 0, false, 0, 0, null, ((AppTypography) hb.consume(typographyKey)).bodyStyle, hb, 0, 0, 131070);
                    // The toggle action is built from detailsShown and rebuilt only if a different
                    // state object is passed in.
                    boolean stateChanged = hb.changed(detailsShown);
                    Object toggle = hb.rememberedValue();
                    if (stateChanged || toggle == empty) {
                        toggle = new ToggleStateLambda(detailsShown, 9);
                        hb.updateRememberedValue(toggle);
                    }
                    ClickAction toggleAction = (ClickAction) toggle;
                    // The button's semantics depend on the semantics text, so they are rebuilt
                    // whenever that string changes.
                    boolean textChanged = hb.changed(semanticsText);
                    Object buttonSemantics = hb.rememberedValue();
                    if (textChanged || buttonSemantics == empty) {
                        buttonSemantics = new SemanticsTextLambda(semanticsText, 21);
                        hb.updateRememberedValue(buttonSemantics);
                    }
                    EqualityKt.textButton(toggleAction, Semantics.semantics(companion, false, (Function1Callback) buttonSemantics), false, null, null, null,
                            ComposableLambdas.rememberLambda(114437865, new ToggleLabelContent(detailsShown, 20), hb), hb, 805306368, 508);
                    // Details appear only while detailsShown holds true. Each branch opens and
                    // ends its own replace group with a distinct key, so switching between shown
                    // and hidden swaps the group content and leaves the rest of the column's group
                    // structure unchanged.
                    if ((Boolean) detailsShown.getValue()) {
                        hb.startReplaceGroup(-995390218);
                        // The details text sits inside a selection container so the user can
                        // select it.
                        SelectionContainers.selectionContainer(null, ComposableLambdas.rememberLambda(1650816234, new DetailsTextContent(details, 28), hb), hb, 48);
                        hb.end(false);
                    } else {
                        hb.startReplaceGroup(-995021194);
                        hb.end(false);
                    }
                    TextComposables.text(Resources.stringResource(R.string.chat_reply_failed_share_note, hb), null, 0L, 0L, null, null, null, 0L,
                            null, 0L, 0, false, 0, 0, null, ((AppTypography) hb.consume(typographyKey)).noteStyle, hb, 0, 0, 131070);
                    // Action buttons wrap onto new lines with 8 spacing. Their content gets the
                    // retry action, both callbacks, the details string and the detailsShown state.
                    FlowLayouts.flowRow(null, new SpacedArrangement(8.0f, true, new SpacingAlignment(8)), null, null, 0, 0,
                            ComposableLambdas.rememberLambda(-1291000303, new ReplyActionsContent(retry, onAction, details, onSecondaryAction, detailsShown, 6), hb), hb, 1572912, 61);
                    // Closes the outer column node opened at the start of this branch.
                    hb.end(true);
                } else {
                    hb.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                // Kind 2 draws nothing itself. It calls chatEntryRow with the stored arguments and
                // a flags value built from the constant 1, not from obj2.
                ChatEntry entry = (ChatEntry) this.chatSession;
                String title = (String) this.settings;
                ClickAction clickAction = (ClickAction) this.config;
                ClickAction clickAction2 = (ClickAction) this.onDismiss;
                SuspendFunction2 content = (SuspendFunction2) this.listener;
                ClickAction clickAction3 = (ClickAction) this.retryAction;
                SizedModifier sizedModifier = (SizedModifier) this.stateHolder;
                Composer composer2 = (Composer) obj;
                SessionComposables.chatEntryRow(entry, title, clickAction, clickAction2, content, clickAction3, sizedModifier, composer2, ChangedFlags.update(1));
                return unit;
            }
        }
    }

    /**
     * Kind-0 variant; the slots are filled in field order, matching the casts in case 0 of invoke.
     */
    public ChatSessionLambda(ChatSessionItem session, SettingsViewModel settingsViewModel, SessionActions actions, ComposeProvider composeProvider, ComposeProvider composeProvider2, SessionListState listState, ComposeProvider stateHolder) {
        this.kind = 0;
        this.chatSession = session;
        this.settings = settingsViewModel;
        this.config = actions;
        this.onDismiss = composeProvider;
        this.listener = composeProvider2;
        this.retryAction = listState;
        this.stateHolder = stateHolder;
    }

    /**
     * Kind-1 variant; onDismiss receives the details-visibility state, and the other slots take
     * the strings, actions and callbacks in the places case 1 reads them from.
     */
    public ChatSessionLambda(ComposeProvider composeProvider, String str, ClickAction clickAction, String str2, ClickAction clickAction2, Function1Callback callback, Function1Callback callback2) {
        this.kind = 1;
        this.onDismiss = composeProvider;
        this.chatSession = str;
        this.settings = clickAction;
        this.config = str2;
        this.listener = clickAction2;
        this.retryAction = callback;
        this.stateHolder = callback2;
    }
}
