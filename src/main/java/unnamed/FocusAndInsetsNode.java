/*
 * Handles key-driven focus navigation for an AndroidComposeView. Layout passes through unchanged,
 * apart from a rulers block attached to the result. onPreKeyEvent turns a key into a FocusMove
 * value and then tries three routes in order: an embedded interop view, the Compose focus
 * controller, and, for next/previous moves, the Android FocusFinder. It plays the owner's
 * navigation sound when one of the first two routes moves focus. bringChildIntoView maps a child's
 * bounds into root coordinates and asks the owner view to bring that rectangle on screen.
 */
package unnamed;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class FocusAndInsetsNode extends ModifierNode implements FocusEventHandler, FocusPropertiesHandler, KeyInputHandler, LayoutModifierNode2, TraversableNode {
    public final AndroidComposeView owner;

    public FocusAndInsetsNode(AndroidComposeView owner) {
        this.owner = owner;
    }

    // Supplies the rulers block passed along with every layout of this node.
    public final Callback rulers = new Callback(this, 6);

    @Override
    public final Object getTraversalKey() {
        // Constant key under which tree traversals find this node; any lookup matching on this
        // exact string stops finding it if the string changes.
        return "androidx.compose.ui.layout.WindowInsetsRulers";
    }

    @Override
    public final void onFocusEvent(FocusStateValue focusState) {
    }

    @Override
    public final LayoutResult measure(NodeMeasureScope layout, ChildMeasurable measurable, long constraints) {
        // The child is measured with the incoming constraints untouched, and its measured size
        // becomes this node's reported size.
        MeasuredChild child = measurable.measure(constraints);
        return layout.layoutWithRulers(child.width, child.height, EmptyMapConstants.INSTANCE, rulers, new PlacementBlock(child, 1));
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        // Never consumes in the main key phase, so all navigation handling happens in
        // onPreKeyEvent.
        return false;
    }

    @Override
    public final boolean onPreKeyEvent(KeyEvent event) {
        int[] directions = FocusInterop.DIRECTIONS;
        // Each recognized key maps to a FocusMove value: 1 for next and 2 for previous (Tab picks
        // 2 while Shift is held), 4 for right, 3 for left, 5 for up or page up, 6 for down or page
        // down, 7 for center or either enter key, and 8 for back or escape.
        long key = CollectionUtils.getKey(event);
        FocusMove intent;
        if (KeyCodes.isSame(key, KeyCodes.NAVIGATE_PREVIOUS)) {
            intent = new FocusMove(2);
        } else if (KeyCodes.isSame(key, KeyCodes.NAVIGATE_NEXT)) {
            intent = new FocusMove(1);
        } else if (KeyCodes.isSame(key, KeyCodes.TAB)) {
            intent = new FocusMove(event.isShiftPressed() ? 2 : 1);
        } else if (KeyCodes.isSame(key, KeyCodes.DIRECTION_RIGHT)) {
            intent = new FocusMove(4);
        } else if (KeyCodes.isSame(key, KeyCodes.DIRECTION_LEFT)) {
            intent = new FocusMove(3);
        } else if (KeyCodes.isSame(key, KeyCodes.DIRECTION_UP) || KeyCodes.isSame(key, KeyCodes.PAGE_UP)) {
            intent = new FocusMove(5);
        } else if (KeyCodes.isSame(key, KeyCodes.DIRECTION_DOWN) || KeyCodes.isSame(key, KeyCodes.PAGE_DOWN)) {
            intent = new FocusMove(6);
        } else if (KeyCodes.isSame(key, KeyCodes.DIRECTION_CENTER) || KeyCodes.isSame(key, KeyCodes.ENTER) || KeyCodes.isSame(key, KeyCodes.NUMPAD_ENTER)) {
            intent = new FocusMove(7);
        } else if (KeyCodes.isSame(key, KeyCodes.BACK) || KeyCodes.isSame(key, KeyCodes.ESCAPE)) {
            intent = new FocusMove(8);
        } else {
            intent = null;
        }

        // Unmapped keys are left to other handlers.
        if (intent == null) {
            return false;
        }

        int direction = intent.value;
        // Only events whose type is 2 are acted on; a mapped key of any other event type returns
        // false without touching focus.
        if (CollectionUtils.getType(event) != 2) {
            return false;
        }

        AndroidComposeView owner = this.owner;
        FocusTarget target = ((FocusControllerImpl) owner.getFocusOwner()).getActiveFocusTarget();
        if (target != null) {
            // When the active focus target hosts an interop view, the move is first tried inside
            // that view. On success the sound plays, flagged as repeated when the key's repeat
            // count is above 0, and the event is consumed.
            if (target.hostsInteropView && owner.moveFocusWithinView(direction)) {
                owner.getPlayNavigationSoundEffect$ui().play(intent, event.getRepeatCount() > 0);
                return true;
            }
        }

        BoundsRect embeddedViewFocusRect = owner.getEmbeddedViewFocusRect();
        FocusController focusOwner = owner.getFocusOwner();
        Boolean consumed = ((FocusControllerImpl) focusOwner).moveFocus(direction, embeddedViewFocusRect, new Callback(intent, 5));
        // A null result is still treated as consumed, but no sound is played.
        if (consumed == null) {
            return true;
        }

        if (consumed) {
            owner.getPlayNavigationSoundEffect$ui().play(intent, event.getRepeatCount() > 0);
            return true;
        }
        // Only next/previous moves fall back to the Android view focus search.
        if (direction == 1 || direction == 2) {
            Integer androidDir = FocusInterop.toAndroidFocusDirection(direction);
            // A direction with no Android equivalent falls back to 2.
            int dir = androidDir != null ? androidDir : 2;
            FocusFinder finder = FocusFinder.getInstance();
            View v = owner.getRootView();
            View nextView = finder.findNextFocus((ViewGroup) v, owner.getView(), dir);
            // If Android finds no next view, or finds this owner view again, there is no view
            // outside Compose to receive focus. In that case the focus controller is asked to take
            // focus in the same direction, and its answer is returned.
            if ((nextView == null || nextView.equals(owner))) {
                return ((FocusControllerImpl) owner.getFocusOwner()).takeFocus(direction);
            }
        }
        // Reached for a failed directional, enter or back move, or when Android found another view
        // to receive next/previous focus.
        return false;
    }

    @Override
    public final Object bringChildIntoView(LayoutPosition layoutCoords, ValueProvider boundsProvider, SuspendContinuation cont) {
        BoundsRect transformedBounds;
        // Position of this node's local origin in root coordinates, used to shift the child's
        // local bounds.
        long offset = layoutCoords.localToRoot(0);
        BoundsRect bounds = (BoundsRect) boundsProvider.get();
        if (bounds != null) {
            transformedBounds = bounds.translate(offset);
        } else {
            transformedBounds = null;
        }
        if (transformedBounds != null) {
            // The int casts truncate each float edge, for example a left edge of 10.7 becomes 10.
            Rect r = new Rect((int) transformedBounds.left, (int) transformedBounds.top, (int) transformedBounds.right, (int) transformedBounds.bottom);
            // false asks for a non-immediate scroll. Nothing is awaited, so the method returns
            // Unit straight away without suspending.
            owner.requestRectangleOnScreen(r, false);
        }

        return UnitValue.INSTANCE;
    }
}
