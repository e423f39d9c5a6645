/*
 * Handles a tap on a text field: it first secures focus, then, when focused and the focused flag
 * is set, either places a collapsed cursor at the tapped character or hands the tap to the
 * selection manager while selection handles are showing.
 */
package unnamed;

public final class SelectionGestureHandler implements Function1Callback {
   public final FieldState state;
   public final FocusController manager;
   public final boolean enabled;
   public final boolean focused;
   public final SelectionManager selectionDragger;
   public final OffsetMapper textLayout;

   public SelectionGestureHandler(FieldState state, FocusController manager, boolean enabled, boolean focused, SelectionManager selectionDragger, OffsetMapper textLayout) {
      this.state = state;
      this.manager = manager;
      this.enabled = enabled;
      this.focused = focused;
      this.selectionDragger = selectionDragger;
      this.textLayout = textLayout;
   }

   @Override
   public final Object invoke(Object arg) {
      PointerOffset tap = (PointerOffset)arg;
      FieldState state = this.state;
      if (!state.hasFocus()) {
         FocusController.requestFocus(this.manager);
      } else if (!this.enabled) {
         InputSession session = state.inputSession;
         if (session != null) {
            ((TextInputSession)session).showKeyboard();
         }
      }

      // Focus is read again, so a request above that has already taken effect lets this same tap
      // place the cursor.
      if (state.hasFocus() && this.focused) {
         if (state.getHandleState() != HandleState.Selection) {
            TextLayoutInfo layout = state.getLayoutResult();
            if (layout != null) {
               long position = tap.position;
               ModelSelector valueState = state.valueState;
               ValueCallback onValueChange = state.onValueChange;
               int offset = layout.getOffsetForPosition(position, true);
               offset = this.textLayout.mapOffset(offset);
               onValueChange.invoke(TextValue.copy$default((TextValue)valueState.value, null, TextRanges.of(offset, offset), 5));
               // Empty text leaves the handle state unchanged; otherwise the cursor handle is
               // shown.
               if (state.delegate.text.content.length() > 0) {
                  HandleState cursor = HandleState.Cursor;
                  state.handleState.setValue(cursor);
               }
            }
         } else {
            this.selectionDragger.handleTap(tap);
         }
      }

      return NullableStrings.instance;
   }
}
