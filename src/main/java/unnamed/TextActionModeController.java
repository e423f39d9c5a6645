/*
 * Handles input events for a text action mode anchored to a view by running each event's work
 * through a private UpdateQueue. The constructor builds three MenuAction instances over this
 * controller with codes 0, 1 and 2, wrapping the first in a DelayedAction; actionMode,
 * pendingShowMenu and menuCallback start null.
 */
package unnamed;

import android.view.ActionMode;
import android.view.View;

public final class TextActionModeController implements InputHandler {
   public final View anchorView;
   public final DelayedAction showMenuDelay;
   public final MenuAction showMenuAction;
   public final MenuAction hideMenuAction;
   public ActionMode actionMode;
   public Runnable pendingShowMenu;
   public DispatchRunnable menuCallback;
   public final ComposeValue textSource;
   public final Callback selectionListener;
   public final UpdateQueue updateQueue;

   public TextActionModeController(View anchorView, ComposeValue textSource, Callback selectionListener) {
      this.anchorView = anchorView;
      this.textSource = textSource;
      this.selectionListener = selectionListener;
      this.updateQueue = new UpdateQueue();
      this.showMenuDelay = new DelayedAction(new MenuAction(this, 0));
      this.showMenuAction = new MenuAction(this, 1);
      this.hideMenuAction = new MenuAction(this, 2);
   }

   @Override
   public final Object handle(InputEvent event, SuspendLambda continuation) {
      ConnectorSuspendLambda block = new ConnectorSuspendLambda(this, event, null, 3);
      DispatchMode mode = DispatchMode.Default;
      Object result = this.updateQueue.enqueue(mode, block, continuation);
      // A suspended enqueue returns the COROUTINE_SUSPENDED marker so the caller suspends; any
      // other result is replaced by Unit.
      return result == IntrinsicsJvm.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }
}
