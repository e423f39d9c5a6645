/*
 * One composable lambda class shared by five pieces of text-setting UI, chosen by kind on each
 * invoke. Kind 0 and any value outside 0 to 3 delegate to settingField and rowEntry with fixed
 * flags. Kind 1 draws a full-width outlined text field, and kind 2 a text button whose click
 * action is remembered and rebuilt when the callback or text changes. Kind 3 draws a language
 * title, a spacer and a box with a selector button and a dropdown of available options. text and
 * callback are the only data, shared by every branch.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

import online.turkservis.aiturk.mobil.R;

/**
 * Shared composable lambda for a text setting; {@link #kind} selects which content is emitted.
 */
public final class TextFieldDialog implements SuspendFunction2 {

    public final int kind;
    public final String text;
    public final Function1Callback callback;

    public TextFieldDialog(Function1Callback callback, String text) {
        // The two-argument constructor always selects kind 2, the text button.
        this.kind = 2;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        int k = this.kind;
        // Marker held by an unwritten slot; comparing rememberedValue with it detects first
        // composition.
        EmptyMarker sentinel = ComposerEmptyHolder.EMPTY;
        EmptyModifier root = EmptyModifier.INSTANCE;
        boolean needModifierCheck = false;
        Function1Callback localCallback = this.callback;
        String localText = this.text;
        Unit unit = Unit.INSTANCE;

        switch (k) {
            case 0: {
                Composer comp = (Composer) composer;
                ((Integer) flags).getClass();
                // Kind 0 and the default branch only require flags to be an Integer, and pass
                // updateFlags(1) instead of its value.
                SettingsFieldsKt.settingField(localText, localCallback, comp, EmptyValue.updateFlags(1));
                return unit;
            }
            case 1: {
                Composer comp = (Composer) composer;
                int intValue = (Integer) flags;
                // As in the other branches, the second argument is false only when the low two
                // bits of flags equal 2.
                if (comp.shouldExecute(intValue & 1, (intValue & 3) != 2 ? true : needModifierCheck)) {
                    SizedModifier banner = ModifierBuilder.fillMaxWidth(root, 1.0F);
                    ComposableContent fieldLabel = CoroutineBuilders.FIELD_LABEL;
                    ComposableContent fieldPlaceholder = CoroutineBuilders.FIELD_PLACEHOLDER;
                    // The captured text and callback are the field's first two arguments, with a
                    // full-width modifier and shared label and placeholder content.
                    TextFieldsKt.outlinedTextField(
                            this.text,
                            this.callback,
                            banner,
                            false,
                            false,
                            null,
                            fieldLabel,
                            fieldPlaceholder,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            true,
                            0,
                            0,
                            null,
                            null,
                            comp,
                            14156160,
                            12582912,
                            8257336
                    );
                } else {
                    comp.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                Composer comp = (Composer) composer;
                int intValue = (Integer) flags;
                if (comp.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    // Both checks run because | does not short-circuit, keeping the composer's
                    // recorded values current.
                    boolean invalid = comp.changed(localCallback) | comp.changed(localText);
                    Object action = comp.rememberedValue();
                    if (invalid || action == sentinel) {
                        // Rebuilt on first composition or when the callback or text changes, so
                        // the action holds the current callback and text.
                        action = new CallbackAction(10, localCallback, localText);
                        comp.updateRememberedValue(action);
                    }
                    // The button is only enabled while the text is not empty.
                    ButtonsKt.textButton(
                            (ClickAction) action,
                            null,
                            localText.length() > 0,
                            null,
                            null,
                            null,
                            null,
                            null,
                            BorderModifiers.BUTTON_CONTENT,
                            comp,
                            0x30000000,
                            0x1fa
                    );
                } else {
                    comp.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                Composer comp = (Composer) composer;
                int intValue = (Integer) flags;
                if (comp.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    // The title comes from a string resource, styled with bodyStyle from the
                    // Typography composition local; the other arguments are zeros and nulls.
                    TextKt.text(StringResolver.stringResource(R.string.settings_item_language, comp), null, 0L, 0L,
                            null, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            ((Typography) comp.consume(TypographyLocals.TYPOGRAPHY)).bodyStyle, comp, 0, 0, 131070);
                    StringResolver.spacer(comp, ModifierBuilder.height(root, 8.0F));
                    // Options and the current Activity are read here, before the box, and handed
                    // to the dropdown's OptionsContent.
                    List options = RowContent.availableItems(comp);
                    Activity activity = (Activity) comp.consume(ActivityLocals.ACTIVITY);
                    Object remembered = comp.rememberedValue();
                    // Created once as mutableState(false) and kept across recompositions; the open
                    // and dismiss toggles both share this state.
                    if (remembered == sentinel) {
                        remembered = Utils.mutableState(Boolean.FALSE);
                        comp.updateRememberedValue(remembered);
                    }
                    ComposeProvider expandedState = (ComposeProvider) remembered;
                    SizedModifier boxModifier = ModifierBuilder.fillMaxWidth(root, 1.0F);
                    MeasurePolicy policy = BoxLayouts.measurePolicy(LayoutDefaults.DEFAULT_ALIGNMENT, false);
                    int hashCode = Long.hashCode(comp.compoundKey);
                    LocalMap locals = comp.currentLocals();
                    SizedModifier materialized = ModifierMaterializer.materialize(comp, boxModifier);
                    ComposeNodeConstants.COMPANION.getClass();
                    // Emit the box holding the selector and its menu.
                    comp.startReusableNode();
                    if (comp.inserting) {
                        comp.createNode(NodeConstructors.CONSTRUCTOR);
                    } else {
                        comp.useNode();
                    }
                    NodeUpdater.set(LayoutDefaults.SET_MEASURE_POLICY, comp, policy);
                    NodeUpdater.set(LayoutDefaults.SET_LOCALS, comp, locals);
                    Integer hash = hashCode;
                    NodeUpdater.set(LayoutDefaults.SET_COMPOSITE_HASH, comp, hash);
                    NodeUpdater.updateHash(comp);
                    NodeUpdater.set(LayoutDefaults.SET_MODIFIER, comp, materialized);
                    // rememberedValue reads slots by position, so the order state, open action,
                    // dismiss action must stay the same on every pass.
                    Object openAction = comp.rememberedValue();
                    if (openAction == sentinel) {
                        openAction = new StateToggle(expandedState, 20);
                        comp.updateRememberedValue(openAction);
                    }
                    String currentText;
                    // currentText is assigned inside the argument list so that LabelContent and
                    // the dropdown's OptionsContent get the same text.
                    ButtonsKt.selectorButton((ClickAction) openAction, ModifierBuilder.fillMaxWidth(root, 1.0F), false,
                            null, null, null, null,
                            ComposableLambdas.remember(-395887922, new LabelContent(currentText = this.text, 12), comp),
                            comp, 805306422, 508);
                    // Reading the state here means a change to it recomposes this branch with the
                    // new value.
                    boolean expanded = (Boolean) expandedState.getValue();
                    Object dismissAction = comp.rememberedValue();
                    if (dismissAction == sentinel) {
                        dismissAction = new StateToggle(expandedState, 21);
                        comp.updateRememberedValue(dismissAction);
                    }
                    // The menu is 85% of the box width; its content lists the options and receives
                    // the current text, callback, activity and expanded state.
                    MenusKt.dropdownMenu(expanded, (ClickAction) dismissAction, ModifierBuilder.fillMaxWidth(root, 0.85F),
                            0L, null, null, null, 0L, 0.0F,
                            ComposableLambdas.remember(880080641,
                                    new OptionsContent(options, currentText, this.callback, activity, expandedState, 4), comp),
                            comp, 432, 2040);
                    // Closes the box node, after both the selector button and the menu were
                    // emitted inside it.
                    comp.endGroup(true);
                } else {
                    comp.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer comp = (Composer) composer;
                Function1Callback cb = localCallback;
                String v3 = localText;
                ((Integer) flags).getClass();

                // Any kind other than 0 to 3 ends here.
                RowContent.rowEntry(v3, cb, comp, EmptyValue.updateFlags(1));
                return unit;
            }
        }
    }

    /**
     * Selects the branch explicitly; kind is not range-checked, so any value outside 0 to 3
     * reaches rowEntry.
     */
    public TextFieldDialog(int kind, Function1Callback callback, String text) {
        this.kind = kind;
        this.text = text;
        this.callback = callback;
    }

    /**
     * Same fields as the other explicit-kind constructor, with text first.
     */
    public TextFieldDialog(String text, Function1Callback callback, int unused, int kind) {
        this.kind = kind;
        this.text = text;
        this.callback = callback;
    }
}
