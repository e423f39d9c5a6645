/*
 * Moves one selection handle, start or end according to isStartHandle, through a drag gesture
 * against a shared SelectionController. onDown publishes the handle's container position as the
 * current drag position, marks which handle is dragging and hides the toolbar, and onStart records
 * that position as startOffset. Each onDrag adds up movement and asks the controller to move the
 * selection. onUp, onStop and onCancel show the toolbar again and clear both drag values.
 */
package unnamed;

public final class SelectionDragHandler implements SelectionDragObserver {
   public final boolean isStartHandle;
   public final SelectionController manager;
   /**
    * startOffset is the container position the drag is measured from, rebased each time the
    * controller accepts an update; dragOffset is the movement summed since that rebase.
    */
   public long startOffset;
   public long dragOffset;

   public SelectionDragHandler(boolean isStartHandle, SelectionController manager) {
      this.isStartHandle = isStartHandle;
      this.manager = manager;
      // Packed bits of an unspecified offset.
      this.startOffset = 9205357640488583168L;
      this.dragOffset = 0L;
   }

   @Override
   public final void onStart(long downPosition, AdjustmentMode adjustment) {
      SelectionController manager = this.manager;
      // With no current selection, onStart does nothing and startOffset keeps its previous value.
      if (manager.getCurrentSelection() != null) {
         Span currentSelection = manager.getSelectionSpan();
         boolean isStartHandle = this.isStartHandle;
         SelectionAnchor anchor = isStartHandle ? currentSelection.start : currentSelection.end;
         Object found = manager.registrar.selectableMap.get(anchor.selectableId);
         if (found == null) {
            // The registrar must hold the selectable for the handle's anchor; if it does not, the
            // inconsistency is raised rather than ignored.
            IllegalStates.raise("SelectionRegistrar should contain the current selection's selectableIds");
            ErrorReporter.unreachable();
            return;
         }
         Layout2 layout = (Layout2)found;
         LayoutCoords coordinates = layout.getLayoutCoordinates();
         if (coordinates == null) {
            IllegalStates.raise("Current selectable should have layout coordinates.");
            ErrorReporter.unreachable();
            return;
         }
         long position = layout.getHandlePosition(currentSelection, isStartHandle);
         // Only a specified handle position moves the drag start.
         if ((0x7fffffff7fffffffL & position) != 9205357640488583168L) {
            long relative = OffsetMath.toOffset(position);
            // The handle position is local to the selectable, so it is mapped into the container's
            // coordinates, and startOffset is kept in that space.
            this.startOffset = manager.requireContainerCoordinates().localPositionOf(coordinates, relative);
            this.dragOffset = 0L;
            return;
         }
      }
   }

   @Override
   public final void onUp() {
      // onUp, onStop and onCancel reset the same controller state in the same order.
      SelectionController manager = this.manager;
      manager.setToolbarVisible(true);
      manager.draggingHandle.setValue(null);
      manager.currentDragPosition.setValue(null);
   }

   @Override
   public final void onStop() {
      SelectionController manager = this.manager;
      manager.setToolbarVisible(true);
      manager.draggingHandle.setValue(null);
      manager.currentDragPosition.setValue(null);
   }

   @Override
   public final void onDown() {
      boolean isStartHandle = this.isStartHandle;
      SelectionController manager = this.manager;
      // Each check here stops silently, leaving the drag state untouched, when there is no handle
      // position, no selection, no selectable, no coordinates, or an unspecified handle position.
      if ((isStartHandle ? (PackedOffset)manager.startHandlePosition.getValue() : (PackedOffset)manager.endHandlePosition.getValue()) != null) {
         Span currentSelection = manager.getSelectionSpan();
         if (currentSelection != null) {
            Layout2 selectable = manager.findSelectable(isStartHandle ? currentSelection.start : currentSelection.end);
            if (selectable != null) {
               LayoutCoords coordinates = selectable.getLayoutCoordinates();
               if (coordinates != null) {
                  long position = selectable.getHandlePosition(currentSelection, isStartHandle);
                  if ((0x7fffffff7fffffffL & position) != 9205357640488583168L) {
                     long relativePosition = OffsetMath.toOffset(position);
                     long containerPosition = manager.requireContainerCoordinates().localPositionOf(coordinates, relativePosition);
                     manager.currentDragPosition.setValue(new PackedOffset(containerPosition));
                     manager.draggingHandle.setValue(isStartHandle ? HandleType.SelectionStart : HandleType.SelectionEnd);
                     manager.setToolbarVisible(false);
                  }
               }
            }
         }
      }
   }

   @Override
   public final void onDrag(long dragDelta) {
      SelectionController manager = this.manager;
      if (manager.getCurrentSelection() != null) {
         // A rejected update keeps dragOffset growing, so small movements add up until
         // updateSelection returns true. Then startOffset becomes the accepted position and
         // dragOffset starts again at 0.
         this.dragOffset = PackedOffset.plus(this.dragOffset, dragDelta);
         long newPosition = PackedOffset.plus(this.startOffset, this.dragOffset);
         if (manager.updateSelection(newPosition, this.startOffset, this.isStartHandle, AdjustmentModes.DEFAULT)) {
            this.startOffset = newPosition;
            this.dragOffset = 0L;
         }
      }
   }

   @Override
   public final void onCancel() {
      SelectionController manager = this.manager;
      manager.setToolbarVisible(true);
      manager.draggingHandle.setValue(null);
      manager.currentDragPosition.setValue(null);
   }
}
