/*
 * Packs fifteen UI calls that take a composer into one two-argument function object. A constructor
 * captures up to four values and an int of change flags. invoke casts its first argument to the
 * composer and passes the captured values to the target chosen by kind, and it never reads the
 * second argument. Each constructor writes its values into the slots that the matching case reads
 * back, so a constructor and its case must change together. Kinds 0 to 13 each have their own
 * case, and any other kind, 14 included, goes to the OAuth start content branch.
 */
package unnamed;

import com.m57.hermescontrol.data.model.Attachment;
import com.m57.hermescontrol.data.model.CredentialPoolEntry;
import com.m57.hermescontrol.data.model.KanbanProfile;
import com.m57.hermescontrol.data.model.KanbanTask;
import com.m57.hermescontrol.data.model.LearningGraphResponse;
import com.m57.hermescontrol.data.model.MemoryResponse;
import com.m57.hermescontrol.data.model.OAuthStartResponse;
import com.m57.hermescontrol.data.model.PluginInfo;
import com.m57.hermescontrol.data.model.ProfileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ComposeLambda implements SuspendFunction2 {
    /**
     * Selects the branch in invoke. A typed constructor fixes it, and the general constructor
     * takes it as its last parameter.
     */
    public final int kind;
    /**
     * The captured values are untyped, and each case casts them to what its target expects. A kind
     * that does not match the stored values fails with ClassCastException when invoke runs, not at
     * construction.
     */
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object third;
    /**
     * The caller's change flags. Every case except 5 sets bit 0 before passing them through
     * ChangedFlags.update, while case 5 updates first and sets bit 0 on the result.
     */
    public final int changed;

    /**
     * Builds kind 12, the memory content call. The response, the graph response, the string and
     * the callback go into first to fourth, in parameter order.
     */
    public ComposeLambda(MemoryResponse memoryResponse, LearningGraphResponse learningGraphResponse, String str, Function1Callback function1Callback, int i) {
        this.kind = 12;
        this.first = memoryResponse;
        this.second = learningGraphResponse;
        this.third = str;
        this.fourth = function1Callback;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UnitValue unit = UnitValue.INSTANCE;
        int changed = this.changed;
        switch (this.kind) {
            case 0: {
                ItemState itemState = (ItemState) first;
                ItemConfig itemConfig = (ItemConfig) second;
                MutableValue mutableValue = (MutableValue) third;
                SizedModifier sizedModifier = (SizedModifier) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                ListSections.listSection(itemState, itemConfig, mutableValue, sizedModifier, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 1: {
                ClickAction clickAction = (ClickAction) first;
                SizedModifier sizedModifier = (SizedModifier) fourth;
                DialogSpec dialogSpec = (DialogSpec) second;
                ComposableBlock block = (ComposableBlock) third;
                ComposerHandle composer = (ComposerHandle) obj;
                ActionRows.actionRow(clickAction, sizedModifier, dialogSpec, block, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 2: {
                PaddingSpec paddingSpec = (PaddingSpec) first;
                ComposableBlock block = (ComposableBlock) second;
                TextValue textValue = (TextValue) third;
                ComposableBlock block2 = (ComposableBlock) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                SlotLayouts.slotLayout(paddingSpec, block, textValue, block2, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 3: {
                Attachment attachment = (Attachment) first;
                ClickAction clickAction = (ClickAction) second;
                ClickAction clickAction2 = (ClickAction) third;
                SizedModifier sizedModifier = (SizedModifier) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                AttachmentViews.attachmentItem(attachment, clickAction, clickAction2, sizedModifier, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 4: {
                // In kind 4 the modifier sits in fourth while the click action takes first. This
                // follows the kind 4 constructor's slot layout, not the target's argument order.
                SizedModifier sizedModifier = (SizedModifier) fourth;
                ClickAction clickAction = (ClickAction) first;
                String str = (String) second;
                ColorSpec colorSpec = (ColorSpec) third;
                ComposerHandle composer = (ComposerHandle) obj;
                UiHelpers.labeledField(sizedModifier, clickAction, str, colorSpec, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 5: {
                ComposableBlock block = (ComposableBlock) first;
                ComposerHandle composer = (ComposerHandle) obj;
                // Kind 5 renders a captured block itself: the block is in first, and the other
                // three slots go to its render method uncast.
                int i = ChangedFlags.update(changed) | 1;
                block.render(this.second, this.third, this.fourth, composer, i);
                return unit;
            }
            case 6: {
                CredentialPoolEntry entry = (CredentialPoolEntry) first;
                String str = (String) second;
                // Kind 6 reads the click action from fourth and the mutable value from third,
                // matching how its constructor stores them.
                ClickAction clickAction = (ClickAction) fourth;
                MutableValue mutableValue = (MutableValue) third;
                ComposerHandle composer = (ComposerHandle) obj;
                ListViews.credentialEntryRow(entry, str, clickAction, mutableValue, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 7: {
                ArrayList list = (ArrayList) first;
                List list2 = (List) second;
                Set set = (Set) third;
                Set set2 = (Set) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                SelectionViews.selectionList(list, list2, set, set2, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 8: {
                ProfileInfo info = (ProfileInfo) first;
                ClickAction clickAction = (ClickAction) second;
                Callback3 callback3 = (Callback3) third;
                ClickAction clickAction2 = (ClickAction) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                ProfileViews.profileCard(info, clickAction, callback3, clickAction2, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 9: {
                KanbanProfile profile = (KanbanProfile) first;
                Function1Callback callback = (Function1Callback) second;
                Function1Callback callback2 = (Function1Callback) third;
                SizedModifier sizedModifier = (SizedModifier) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                UiHelpers.kanbanProfileItem(profile, callback, callback2, sizedModifier, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 10: {
                KanbanTask task = (KanbanTask) first;
                List list = (List) second;
                Function1Callback callback = (Function1Callback) third;
                ClickAction clickAction = (ClickAction) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                ListViews.kanbanTaskCard(task, list, callback, clickAction, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 11: {
                Boolean b = (Boolean) first;
                ObservedState observedState = (ObservedState) third;
                Function1Callback callback = (Function1Callback) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                // Kind 11 casts first, third and fourth, but hands second to the toggle row
                // uncast.
                int i = ChangedFlags.update(changed | 1);
                ToggleViews.toggleRow(b, this.second, observedState, callback, composer, i);
                return unit;
            }
            case 12: {
                MemoryResponse response = (MemoryResponse) first;
                LearningGraphResponse graphResponse = (LearningGraphResponse) second;
                String str = (String) third;
                Function1Callback callback = (Function1Callback) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                ScreenContents.memoryContent(response, graphResponse, str, callback, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            case 13: {
                PluginInfo info = (PluginInfo) first;
                PluginState pluginState = (PluginState) second;
                PluginActions pluginActions = (PluginActions) third;
                ClickAction clickAction = (ClickAction) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                PluginViews.pluginCard(info, pluginState, pluginActions, clickAction, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
            // Reached for kind 14 and for any kind without its own case. The values are cast to an
            // OAuth start response and three strings, so an unrelated kind fails here.
            default: {
                OAuthStartResponse response = (OAuthStartResponse) first;
                String str = (String) second;
                String str2 = (String) third;
                String str3 = (String) fourth;
                ComposerHandle composer = (ComposerHandle) obj;
                ScreenContents.oauthStartContent(response, str, str2, str3, composer, ChangedFlags.update(changed | 1));
                return unit;
            }
        }
    }

    /**
     * Kind 4 constructor: the modifier goes into fourth, and the click action, label and color go
     * into first to third, which is the layout case 4 reads.
     */
    public ComposeLambda(SizedModifier sizedModifier, ClickAction clickAction, String str, ColorSpec colorSpec, int i) {
        this.kind = 4;
        this.fourth = sizedModifier;
        this.first = clickAction;
        this.second = str;
        this.third = colorSpec;
        this.changed = i;
    }

    /**
     * Kind 2 constructor: the padding, the two blocks and the text are stored in parameter order,
     * first to fourth.
     */
    public ComposeLambda(PaddingSpec paddingSpec, ComposableBlock block, TextValue textValue, ComposableBlock block2, int i) {
        this.kind = 2;
        this.first = paddingSpec;
        this.second = block;
        this.third = textValue;
        this.fourth = block2;
        this.changed = i;
    }

    /**
     * Kind 6 constructor: the click action goes into fourth and the mutable value into third, the
     * reverse of their parameter order.
     */
    public ComposeLambda(CredentialPoolEntry entry, String str, ClickAction clickAction, MutableValue mutableValue, int i) {
        this.kind = 6;
        this.first = entry;
        this.second = str;
        this.fourth = clickAction;
        this.third = mutableValue;
        this.changed = i;
    }

    /**
     * Kind 1 constructor: the modifier goes into fourth, the dialog spec into second and the block
     * into third.
     */
    public ComposeLambda(ClickAction clickAction, SizedModifier sizedModifier, DialogSpec dialogSpec, ComposableBlock block, int i) {
        this.kind = 1;
        this.first = clickAction;
        this.fourth = sizedModifier;
        this.second = dialogSpec;
        this.third = block;
        this.changed = i;
    }

    /**
     * Can build any kind, and is the only way to build kinds 0, 3, 5, 7 to 11, 13 or the default
     * branch. Unlike the typed constructors, kind is the last parameter, placed after changed.
     */
    public ComposeLambda(Object first, Object second, Object third, Object fourth, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.changed = changed;
    }
}
