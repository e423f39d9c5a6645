/*
 * Supplies composable button content for five modes. Each mode renders one icon or text button
 * whose click handler is a SettingsSaveAction built from the stored callback and ComposeProvider.
 * On each call the Composer uses the change bits to decide whether to run the body or skip the
 * group. When the body runs, the click handler comes from the remembered slot and is rebuilt only
 * when its key changed or nothing was stored yet. Cases 0 and 1 and the default case also read the
 * provider's current string and pass whether it is non-blank to the button.
 */
package unnamed;

public final class ComposeActionFactory implements SuspendFunction2 {
    public final int mode;
    public final Function1Callback source;
    public final ComposeProvider stateHolder;

    public ComposeActionFactory(int i, Function1Callback function1Callback, ComposeProvider composeProvider) {
        this.mode = i;
        this.source = function1Callback;
        this.stateHolder = composeProvider;
    }

    /**
     * obj is the Composer and obj2 holds the packed change flags as an Integer; every branch
     * returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        boolean z;
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        EmptyValue emptyValue = EmptyMarker.EMPTY;
        ComposeProvider composeProvider = this.stateHolder;
        Function1Callback function1Callback = this.source;
        boolean z2 = false;
        switch (i) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The low two bits decide skipping: flags of 2 make the second argument false,
                // which lets the composer skip, while 0, 1 or 3 make it true; bit 0 goes in as the
                // first argument.
                if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    boolean changed = composer.changed(function1Callback);
                    Object remembered = composer.rememberedValue();
                    // A changed callback, or the EMPTY marker on first composition, forces a new
                    // SettingsSaveAction; storing it lets later passes reuse the same instance.
                    if (changed || remembered == emptyValue) {
                        remembered = new SettingsSaveAction(0, function1Callback, composeProvider);
                        composer.updateRememberedValue(remembered);
                    }
                    // The third argument is true only when StringJoiner.isBlank reports the
                    // provider's string as not blank.
                    EqualityKt.iconButton((Callback) remembered, null, !StringJoiner.isBlank((String) composeProvider.getValue()), null, null, null, DefaultStyles.primaryActionContent, composer, 805306368, 506);
                } else {
                    // Skipping leaves the previous output and the remembered action untouched.
                    composer.skipToGroupEnd();
                }
                return unit;
            case 1:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2 ? true : z2)) {
                    boolean changed2 = composer2.changed(function1Callback);
                    Object remembered2 = composer2.rememberedValue();
                    if (changed2 || remembered2 == emptyValue) {
                        // Each case gives SettingsSaveAction its own mode number (0, 1, 4, 11 and
                        // 14) but the same callback and provider.
                        remembered2 = new SettingsSaveAction(1, function1Callback, composeProvider);
                        composer2.updateRememberedValue(remembered2);
                    }
                    EqualityKt.iconButton((Callback) remembered2, null, !StringJoiner.isBlank((String) composeProvider.getValue()), null, null, null, DefaultStyles.secondaryActionContent, composer2, 805306368, 506);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            case 2:
                Composer composer3 = (Composer) obj;
                int intValue3 = ((Integer) obj2).intValue();
                if (composer3.shouldExecute(intValue3 & 1, (intValue3 & 3) != 2 ? true : z2)) {
                    boolean changed3 = composer3.changed(function1Callback);
                    Object remembered3 = composer3.rememberedValue();
                    if (changed3 || remembered3 == emptyValue) {
                        remembered3 = new SettingsSaveAction(4, function1Callback, composeProvider);
                        composer3.updateRememberedValue(remembered3);
                    }
                    // This text button gets a constant false as its third argument and reads
                    // nothing from the provider.
                    EqualityKt.textButton((Callback) remembered3, null, z2, null, null, null, null, null, BorderModifiers.textActionContent, composer3, 805306368, 510);
                } else {
                    composer3.skipToGroupEnd();
                }
                return unit;
            case 3:
                Composer composer4 = (Composer) obj;
                int intValue4 = ((Integer) obj2).intValue();
                if (composer4.shouldExecute(intValue4 & 1, (intValue4 & 3) != 2 ? true : z2)) {
                    // The key covers both the provider and the callback; the non-short-circuit |
                    // keeps both changed calls running on every pass, even when the first already
                    // reports a change.
                    boolean changed4 = composer4.changed(composeProvider) | composer4.changed(function1Callback);
                    Object remembered4 = composer4.rememberedValue();
                    if (changed4 || remembered4 == emptyValue) {
                        remembered4 = new SettingsSaveAction(11, function1Callback, composeProvider);
                        composer4.updateRememberedValue(remembered4);
                    }
                    EqualityKt.iconButton((Callback) remembered4, null, z2, null, null, null, BorderModifiers.iconActionContent, composer4, 805306368, 510);
                } else {
                    composer4.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer5 = (Composer) obj;
                int intValue5 = ((Integer) obj2).intValue();
                if (composer5.shouldExecute(intValue5 & 1, (intValue5 & 3) != 2 ? true : z2)) {
                    boolean changed5 = composer5.changed(function1Callback);
                    Object remembered5 = composer5.rememberedValue();
                    if (changed5 || remembered5 == emptyValue) {
                        remembered5 = new SettingsSaveAction(14, function1Callback, composeProvider);
                        composer5.updateRememberedValue(remembered5);
                    }
                    Callback clickAction = (Callback) remembered5;
                    // Same non-blank test as cases 0 and 1, worked out into z before the call.
                    if (!StringJoiner.isBlank((String) composeProvider.getValue())) {
                        z = true;
                    } else {
                        z = false;
                    }
                    EqualityKt.textButton(clickAction, null, z, null, null, null, null, null, StyleSets.submitActionContent, composer5, 805306368, 506);
                } else {
                    composer5.skipToGroupEnd();
                }
                return unit;
        }
    }
}
