/*
 * Runs one of three actions chosen by the arity value passed at construction. Values 0 and 1 run
 * the same composition step: they merge each argument's change state into the incoming flag word,
 * then either render ComposableContent or tell the tracker to skip the group. Any other value
 * treats the five arguments as a context, a resolved activity, a read-only flag, text and a
 * selection, and launches that activity with the selected text. Every branch returns
 * UnitValue.INSTANCE.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

public final class ComposeActionLambda implements FiveArgFunction {
    public final int arity;

    public ComposeActionLambda(int arity) {
        this.arity = arity;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        int arity = this.arity;

        boolean changed;
        int flags;
        boolean shouldRender;
        switch (arity) {
            case 0:
                ContentScope scope = (ContentScope) obj;
                ItemState itemState = (ItemState) obj2;
                ClickAction clickAction = (ClickAction) obj3;
                CompositionTracker tracker = (CompositionTracker) obj4;
                int changedFlags = ((Integer) obj5).intValue();
                flags = changedFlags;
                // Bits 2 and 4 hold the scope's state; when both are clear the tracker is asked,
                // by equality or by instance if bit 8 is set, and 4 then marks a change while 2
                // marks none.
                if ((changedFlags & 6) == 0) {
                    if ((changedFlags & 8) == 0) {
                        changed = tracker.changed(scope);
                    } else {
                        changed = tracker.changedInstance(scope);
                    }
                    flags |= changed ? 4 : 2;
                }

                // Same scheme for the item state one slot higher: mask 0x30, bit 0x40 selects
                // instance comparison, 32 means changed and 16 unchanged.
                if ((changedFlags & 0x30) == 0) {
                    if ((changedFlags & 0x40) == 0) {
                        changed = tracker.changed(itemState);
                    } else {
                        changed = tracker.changedInstance(itemState);
                    }
                    flags |= changed ? 32 : 16;
                }

                // The click action is always compared by instance; 256 means changed and 128
                // unchanged.
                if ((changedFlags & 0x180) == 0) {
                    flags |= tracker.changedInstance(clickAction) ? 256 : 128;
                }

                // Mask 0x493 is bits 0x400, 0x80, 0x10, 0x2 and 0x1. Example: with incoming 0x400
                // and nothing changed, flags become 0x400|2|16|128 = 0x492, so rendering may be
                // skipped; with incoming 0, flags are 0x92, which doesn't match, so shouldRender
                // stays true.
                if ((flags & 0x493) == 0x492) {
                    shouldRender = false;
                } else {
                    shouldRender = true;
                }

                if (tracker.shouldExecute(flags & 1, shouldRender)) {
                    // 1022 is 0x3FE, so the callee gets bits 1 through 9 and loses bit 0 and bit
                    // 0x400.
                    ComposableContent.render(scope, itemState, clickAction, tracker, flags & 1022);
                } else {
                    tracker.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;

            case 1:
                ContentScope otherScope = (ContentScope) obj;
                ItemState otherItemState = (ItemState) obj2;
                ClickAction otherClickAction = (ClickAction) obj3;
                CompositionTracker otherTracker = (CompositionTracker) obj4;
                int otherChangedFlags = ((Integer) obj5).intValue();
                flags = otherChangedFlags;
                if ((otherChangedFlags & 6) == 0) {
                    if ((otherChangedFlags & 8) == 0) {
                        changed = otherTracker.changed(otherScope);
                    } else {
                        changed = otherTracker.changedInstance(otherScope);
                    }
                    flags |= changed ? 4 : 2;
                }

                if ((otherChangedFlags & 0x30) == 0) {
                    if ((otherChangedFlags & 0x40) == 0) {
                        changed = otherTracker.changed(otherItemState);
                    } else {
                        changed = otherTracker.changedInstance(otherItemState);
                    }
                    flags |= changed ? 32 : 16;
                }

                if ((otherChangedFlags & 0x180) == 0) {
                    flags |= otherTracker.changedInstance(otherClickAction) ? 256 : 128;
                }

                if ((flags & 0x493) == 0x492) {
                    shouldRender = false;
                } else {
                    shouldRender = true;
                }

                if (otherTracker.shouldExecute(flags & 1, shouldRender)) {
                    ComposableContent.render(otherScope, otherItemState, otherClickAction, otherTracker, flags & 1022);
                } else {
                    otherTracker.skipToGroupEnd();
                }

                return UnitValue.INSTANCE;

            default:
                Context context = (Context) obj;
                ResolveInfo resolveInfo = (ResolveInfo) obj2;
                boolean readOnly = ((Boolean) obj3).booleanValue();
                CharSequence text = (CharSequence) obj4;
                SelectionRange selectionRange = (SelectionRange) obj5;
                // The packed selection is split into start and end offsets; a start greater than
                // the end or beyond the text length makes subSequence throw.
                String selectedText = text.subSequence(
                        SelectionRange.start(selectionRange.packedValue),
                        SelectionRange.end(selectionRange.packedValue)).toString();

                Intent intent = new Intent()
                        .setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain")
                        .putExtra("android.intent.extra.PROCESS_TEXT_READONLY", readOnly);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // setClassName targets the resolved activity directly instead of letting the
                // system choose among text processors.
                Intent targetIntent = intent.setClassName(
                        activityInfo.packageName,
                        activityInfo.name);
                targetIntent.putExtra("android.intent.extra.PROCESS_TEXT", selectedText);
                context.startActivity(targetIntent);

                return UnitValue.INSTANCE;
        }
    }
}
