/*
 * Builds a credential-pool editing screen through a UI composer. An instance with switch field 0
 * places a full-width content box over the theme background and hands it a fresh instance with
 * switch field 1. That second instance draws the form: provider, key and label text fields wired
 * to the editor's update methods, and an add button that is enabled only while the state is not
 * read-only and the key is not blank. Below the button come a divider and the providers, each
 * listing its entries with a remove callback. Every callback is cached in the composer's
 * remembered slot and rebuilt only when the values it captures change, so the composer calls must
 * run in the same order on every pass.
 */
package unnamed;

import com.m57.hermescontrol.data.model.CredentialPoolEntry;
import com.m57.hermescontrol.data.model.CredentialPoolProvider;

import java.util.List;

import online.turkservis.aiturk.mobil.R;

public final class CredentialPoolContent implements CoroutineFunction3 {
    /**
     * Source of every value the form shows: title, key, label, the read-only flag and the provider
     * list. It is read afresh on each draw.
     */
    public final FormState state;
    /**
     * Target of the three text-update callbacks and the add action. A change in this object, as
     * seen by the composer, rebuilds all four callbacks.
     */
    public final StateHolder editor;
    public final CredentialPoolViewModel viewModel;
    /**
     * Bound, together with a provider and an entry, into each entry's remove callback.
     */
    public final RemoveHandler removeHandler;
    /**
     * 0 selects the wrapper case. Any other value selects the form case.
     */
    public final int $switch_field;

    /**
     * The handler passed as settingsClickHandler is stored as removeHandler and used only for
     * entry removal.
     */
    public CredentialPoolContent(CredentialPoolViewModel viewModel, FormState state, StateHolder editor, RemoveHandler settingsClickHandler, int switchField) {
        this.$switch_field = switchField;
        this.viewModel = viewModel;
        this.state = state;
        this.editor = editor;
        this.removeHandler = settingsClickHandler;
    }

    // Case 0 wraps the credential form in a content box; the default case draws the form itself.
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.$switch_field) {
            case 0: {
                ItemScope itemScope = (ItemScope) obj;
                UiComposer composer = (UiComposer) obj2;
                int flags = (Integer) obj3;
                // Fails with a NullPointerException on a null scope before anything is drawn.
                itemScope.getClass();
                // The body runs only when shouldExecute allows it; otherwise skipToGroupEnd keeps
                // the earlier output. For example, flags 16 gives (16 & 0x11) == 16 and passes
                // false, while flags 0 or 17 pass true.
                if (composer.shouldExecute(flags & 1, (flags & 0x11) != 16)) {
                    // The nested instance gets the same view model, state, editor and remove
                    // handler, so wrapper and form always show one set of data.
                    ChatComposables.ContentBox(ModifierBuilder.fillFraction(ModifierCompanion.INSTANCE, 1.0f), null, CoroutineScopeFactory.rememberScope(((ThemeColors) composer.consume(LocalColors.KEY)).background, composer), null, null, ComposableLambdaFactory.composableLambda(-985583649, new CredentialPoolContent(this.viewModel, this.state, this.editor, this.removeHandler, 1), composer), composer, 196614, 26);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                ColumnContentScope columnScope = (ColumnContentScope) obj;
                UiComposer composer = (UiComposer) obj2;
                int flags = (Integer) obj3;
                // Null check only; the column scope is not otherwise used.
                columnScope.getClass();
                if (composer.shouldExecute(flags & 1, (flags & 0x11) != 16)) {
                    ModifierCompanion modifier = ModifierCompanion.INSTANCE;
                    CredentialPoolViewModel credentialPoolViewModel = this.viewModel;
                    credentialPoolViewModel.getClass();
                    SizedModifier paddedModifier = SizeModifiers.paddingAll(modifier, 12.0f);
                    // Measure policy for the outer container, built from TOP and START alignment.
                    LayoutResult columnPolicy = RowLayout.rowMeasure(AlignmentCompanion.TOP, AppHelper.START_ALIGNMENT, composer, 0);
                    // The composition key hash is stored on the node below, along with the current
                    // local values.
                    int compositeKeyHash = Long.hashCode(composer.compositionKey);
                    LocalValueMap localMap = composer.currentLocalMap();
                    SizedModifier columnModifier = LayoutPolicy.materialize(composer, paddedModifier);
                    NodeDefaults.instance.getClass();
                    composer.startNode();
                    NodeFactory nodeFactory = ComposeNodeConstants.CREATE_NODE;
                    // On first insertion a new node is created from the factory. On later passes
                    // the node already at this position is reused and only its parameters are set
                    // again.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    NodeParameterKey setMeasurePolicy = AppHelper.SET_MEASURE_POLICY;
                    NodeUpdater.set(setMeasurePolicy, composer, columnPolicy);
                    NodeParameterKey setLocalMap = AppHelper.SET_LOCAL_MAP;
                    NodeUpdater.set(setLocalMap, composer, localMap);
                    NodeParameterKey setCompositeKeyHash = AppHelper.SET_COMPOSITE_KEY_HASH;
                    NodeUpdater.set(setCompositeKeyHash, composer, compositeKeyHash);
                    NodeParameterKey setModifier = AppHelper.SET_MODIFIER;
                    NodeUpdater.set(setModifier, composer, columnModifier);
                    SizedModifier firstRowFill = ModifierBuilder.fillFraction(modifier, 1.0f);
                    // The provider row is built like the outer node, with the same node factory
                    // and parameter keys, and a rounded spacing shape of 6.
                    RoundedCorner firstRowShape = new RoundedCorner(6.0f, true, new IllegalStateLogger(8));
                    AnimatedState firstRowPolicy = BoxFactory.box(firstRowShape, AppHelper.TOP_ALIGNMENT, composer, 0);
                    int firstRowKeyHash = Long.hashCode(composer.compositionKey);
                    LocalValueMap firstRowLocalMap = composer.currentLocalMap();
                    SizedModifier firstRowModifier = LayoutPolicy.materialize(composer, firstRowFill);
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdater.set(setMeasurePolicy, composer, firstRowPolicy);
                    NodeUpdater.set(setLocalMap, composer, firstRowLocalMap);
                    StringFormatKt.setIfChanged(firstRowKeyHash, composer, setCompositeKeyHash, composer);
                    NodeUpdater.set(setModifier, composer, firstRowModifier);
                    // The provider list is captured here and drives both the empty message and the
                    // list further down.
                    String title = this.state.title;
                    List providers = this.state.providers;
                    StateHolder editor = this.editor;
                    boolean providerChanged = composer.changed(editor);
                    Object providerCallback = composer.rememberedValue();
                    // The callback is rebuilt when the editor changed or on the first pass, when
                    // the slot still holds EMPTY. Otherwise the same instance is reused, so the
                    // input field does not see a new lambda each time.
                    if (providerChanged || providerCallback == ComposerEmptyHolder.EMPTY) {
                        // The field displays state.title, but edits go to the editor's
                        // updateCredProvider method, which takes one String.
                        providerCallback = new ActionDispatcher(1, editor, StateHolder.class, "updateCredProvider", "updateCredProvider(Ljava/lang/String;)V", 0, 0, 20);
                        composer.updateRememberedValue(providerCallback);
                    }
                    StringCallback updateProvider = (StringCallback) providerCallback;
                    FieldModifiers fieldModifiers = FieldModifiers.INSTANCE;
                    // A weight of 1 with fill set lets the field take the row's remaining width.
                    SizedModifier providerModifier = fieldModifiers.weight(modifier, 1.0f, true);
                    TextStyleHolder providerStyle = ((TextStyles) composer.consume(TypographyKey.KEY)).bodyStyle;
                    ColorsKt.inputField(title, (Function1Callback) updateProvider, providerModifier, false, false, providerStyle, FieldStyles.PROVIDER_FIELD_LABEL, null, null, null, false, null, null, null, true, 0, 0, null, null, composer, 1572864, 12582912, 8257432);
                    BidiIsolationKt.verticalSpacer(composer, true, modifier, 6.0f, composer);
                    SizedModifier secondRowFill = ModifierBuilder.fillFraction(modifier, 1.0f);
                    RoundedCorner secondRowShape = new RoundedCorner(6.0f, true, new IllegalStateLogger(8));
                    AnimatedState secondRowPolicy = BoxFactory.box(secondRowShape, AppHelper.TOP_ALIGNMENT, composer, 0);
                    int secondRowKeyHash = Long.hashCode(composer.compositionKey);
                    LocalValueMap secondRowLocalMap = composer.currentLocalMap();
                    SizedModifier secondRowModifier = LayoutPolicy.materialize(composer, secondRowFill);
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdater.set(setMeasurePolicy, composer, secondRowPolicy);
                    NodeUpdater.set(setLocalMap, composer, secondRowLocalMap);
                    StringFormatKt.setIfChanged(secondRowKeyHash, composer, setCompositeKeyHash, composer);
                    NodeUpdater.set(setModifier, composer, secondRowModifier);
                    // The key field sits in a second row built the same way as the provider row.
                    String key = this.state.key;
                    StateHolder editor2 = this.editor;
                    boolean keyChanged = composer.changed(editor2);
                    Object keyCallback = composer.rememberedValue();
                    if (keyChanged || keyCallback == ComposerEmptyHolder.EMPTY) {
                        // Same caching rule as the provider callback, bound to updateCredKey.
                        keyCallback = new ActionDispatcher(1, editor2, StateHolder.class, "updateCredKey", "updateCredKey(Ljava/lang/String;)V", 0, 0, 21);
                        composer.updateRememberedValue(keyCallback);
                    }
                    StringCallback updateKey = (StringCallback) keyCallback;
                    SizedModifier keyModifier = fieldModifiers.weight(modifier, 1.0f, true);
                    TextStyleHolder keyStyle = ((TextStyles) composer.consume(TypographyKey.KEY)).bodyStyle;
                    Insets contentInsets = new Insets(0, 7, 0, 123);
                    // The only field given explicit content insets.
                    ColorsKt.inputField(key, (Function1Callback) updateKey, keyModifier, false, false, keyStyle, FieldStyles.KEY_FIELD_LABEL, null, null, null, false, null, contentInsets, null, true, 0, 0, null, null, composer, 1572864, 12779520, 8224664);
                    String label = this.state.label;
                    StateHolder editor3 = this.editor;
                    boolean labelChanged = composer.changed(editor3);
                    Object labelCallback = composer.rememberedValue();
                    if (labelChanged || labelCallback == ComposerEmptyHolder.EMPTY) {
                        // Same caching rule again, bound to updateCredLabel.
                        labelCallback = new ActionDispatcher(1, editor3, StateHolder.class, "updateCredLabel", "updateCredLabel(Ljava/lang/String;)V", 0, 0, 22);
                        composer.updateRememberedValue(labelCallback);
                    }
                    StringCallback updateLabel = (StringCallback) labelCallback;
                    SizedModifier labelModifier = fieldModifiers.weight(modifier, 1.0f, true);
                    TextStyleHolder labelStyle = ((TextStyles) composer.consume(TypographyKey.KEY)).bodyStyle;
                    ColorsKt.inputField(label, (Function1Callback) updateLabel, labelModifier, false, false, labelStyle, FieldStyles.NAME_FIELD_LABEL, null, null, null, false, null, null, null, true, 0, 0, null, null, composer, 1572864, 12582912, 8257432);
                    BidiIsolationKt.verticalSpacer(composer, true, modifier, 6.0f, composer);
                    SizedModifier buttonModifier = ModifierBuilder.fillFraction(modifier, 1.0f);
                    // Read-only always disables the button. Otherwise a key of "  " is blank and
                    // disables it, while "abc" enables it.
                    boolean enabled = (this.state.readOnly || TextChecks.isBlank(this.state.key)) ? false : true;
                    StateHolder editor4 = this.editor;
                    boolean addChanged = composer.changed(editor4);
                    Object addCallback = composer.rememberedValue();
                    if (addChanged || addCallback == ComposerEmptyHolder.EMPTY) {
                        // The add action is bound to the editor and cached under the same rule as
                        // the text callbacks.
                        addCallback = new EditorAction(editor4, 1);
                        composer.updateRememberedValue(addCallback);
                    }
                    ClickAction function0 = (ClickAction) addCallback;
                    FormState formState = this.state;
                    CredentialPoolViewModel credentialPoolViewModel2 = this.viewModel;
                    // The button's inner content is built from the form state and the view model.
                    ComposableBlock buttonContent = ComposableLambdaFactory.composableLambda(-95067195, new ViewModelLambda(formState, credentialPoolViewModel2, 2), composer);
                    ControlsKt.button(function0, buttonModifier, enabled, null, null, null, null, null, buttonContent, composer, 805306416, 504);
                    // A divider with 6 units of vertical padding separates the form from the
                    // provider list.
                    Closer.divider(SizeModifiers.paddingXY(modifier, 0.0f, 6.0f, 1), 0.0f, 0L, composer, 0, 6);
                    // An empty list shows a resolved message in the secondary text color. The
                    // other branch opens an empty group under its own key, so switching between
                    // the two branches replaces the group instead of mixing their contents.
                    if (providers.isEmpty()) {
                        composer.startGroup(1772384932);
                        String emptyText = StringResolver.resolveString(R.string.system_credentials_empty, composer);
                        TextStyleHolder emptyStyle = ((TextStyles) composer.consume(TypographyKey.KEY)).bodyStyle;
                        long emptyColor = ((ThemeColors) composer.consume(LocalColors.KEY)).secondaryText;
                        TextComposable.Text(emptyText, SizeModifiers.paddingXY(modifier, 0.0f, 6.0f, 1), emptyColor, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, emptyStyle, composer, 0, 0, 131064);
                        composer.endGroup(false);
                    } else {
                        composer.startGroup(1772718957);
                        composer.endGroup(false);
                    }
                    composer.startGroup(-1466834256);
                    // Each provider gets a semi-bold title line, and then its entries if it has
                    // any.
                    for (CredentialPoolProvider provider : (List<CredentialPoolProvider>) providers) {
                        String providerTitle = provider.getProvider();
                        if (providerTitle == null) {
                            // A missing provider name shows as "?" in the header.
                            providerTitle = "?";
                        }
                        TextStyleHolder providerTitleStyle = ((TextStyles) composer.consume(TypographyKey.KEY)).labelStyle;
                        FontWeights weight = FontWeights.SEMI_BOLD;
                        TextComposable.Text(providerTitle, SizeModifiers.paddingXY(modifier, 0.0f, 2.0f, 1), 0L, 0L, null, weight, null, 0L, null, 0L, 0, false, 0, 0, null, providerTitleStyle, composer, 1572864, 0, 131004);
                        List<CredentialPoolEntry> entries = provider.getEntries();
                        // Null entries open an empty group under a different key from the non-null
                        // branch, so the group structure stays matched as entries appear or
                        // vanish.
                        if (entries == null) {
                            composer.startGroup(600719472);
                            composer.endGroup(false);
                        } else {
                            composer.startGroup(600719473);
                            for (CredentialPoolEntry entry : entries) {
                                String providerName = provider.getProvider();
                                if (providerName == null) {
                                    // Entry rows receive an empty string for a missing provider
                                    // name, unlike the header's "?".
                                    providerName = "";
                                }
                                RemoveHandler removeHandler = this.removeHandler;
                                // The bitwise | makes all three change checks run every time, so
                                // the composer sees the same sequence of comparisons on every
                                // pass. A change to the handler, the provider or the entry
                                // rebuilds the remove callback.
                                boolean removeChanged = composer.changedInstance(removeHandler) | composer.changed(provider) | composer.changed(entry);
                                Object removeCallback = composer.rememberedValue();
                                if (removeChanged || removeCallback == ComposerEmptyHolder.EMPTY) {
                                    // The callback binds this exact provider and entry, so a
                                    // removal targets the row it was drawn for.
                                    removeCallback = new ActionRunner(removeHandler, provider, entry, 20);
                                    composer.updateRememberedValue(removeCallback);
                                }
                                ClickAction onRemove = (ClickAction) removeCallback;
                                // The entry row also gets the view model, for its own use.
                                CredentialEntryRow.render(entry, providerName, onRemove, this.viewModel, composer, CredentialPoolEntry.$stable);
                            }
                            composer.endGroup(false);
                        }
                    }
                    // Closes the group opened before the provider loop.
                    composer.endGroup(false);
                    composer.endGroup(true);
                } else {
                    // Skipping keeps the whole previously drawn form in place.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
