/*
 * Holds six untyped references and a kind code, and on dispose runs one of two cleanup routines
 * chosen by kind; what each field holds depends on kind. Kind 0 registers the callback with the
 * host's registry. Unless the Activity found from a context is changing configurations, it then
 * clears two session trackers, may invoke the registry's current callback, and detaches and resets
 * a connection guard. Any other kind checks whether the host id is still among a provider's items;
 * if not, it removes it from a set and, unless excluded, dispatches it to every holder's handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

public final class ScopedActionRunner implements Disposable {
   public final Object host;
   public final Object callback;
   public final Object excludedSet;
   public final Object source;
   public final Object sourceFlow;
   public final int kind;

   public ScopedActionRunner(Object host, Object callback, Object excludedSet, Object source, Object sourceFlow, int kind) {
      this.kind = kind;
      this.host = host;
      this.callback = callback;
      this.excludedSet = excludedSet;
      this.source = source;
      this.sourceFlow = sourceFlow;
   }

   @Override
   public final void dispose() {
      switch (kind) {
      case 0:
         ((Host)this.host).getRegistry().register((Listener)this.callback);
         // In kind 0 excludedSet holds the Context the Activity lookup starts from; a null
         // Activity counts as not changing configurations, so cleanup runs.
         ContextSequence contexts = ContextUtils.findFirst((Context)excludedSet, DispatchFunction.baseContextUnwrap);
         DispatchFunction activityCheck = DispatchFunction.activityInstanceCheck;
         Activity activity = (Activity)ContextUtils.firstMatch(new ActivityPredicate(contexts, true, activityCheck));
         // Nothing is reset while the activity is only being recreated.
         if (!(activity != null && activity.isChangingConfigurations())) {
            SessionTracker tracker = ((ConnectionGuard)source).tracker;
            boolean guardWasActive;
            // A tracker counts as having been live only if both active and pending were set; it is
            // then cleared in full, owner included.
            if (tracker.active && tracker.pending) {
               guardWasActive = true;
            } else {
               guardWasActive = false;
            }

            tracker.active = false;
            tracker.pending = false;
            tracker.owner = null;
            // The same local is reused for the view model's configFlow, which is checked and
            // cleared the same way.
            tracker = ((SessionMessagesViewModel)sourceFlow).configFlow;
            boolean flowWasActive;
            if (tracker.active && tracker.pending) {
               flowWasActive = true;
            } else {
               flowWasActive = false;
            }
            tracker.active = false;
            tracker.pending = false;
            tracker.owner = null;
            if (guardWasActive || flowWasActive) {
               Callback pendingCallback = null;
               // finishing is set only when the registry is pending, and current() is read only if
               // it is also active; the fetched callback is invoked only after the lock is
               // released.
               synchronized (ActivityRegistry.lock) {
                  if (ActivityRegistry.pending) {
                     ActivityRegistry.finishing = true;
                     if (ActivityRegistry.active) {
                        pendingCallback = ActivityRegistry.current();
                     }
                  }
               }

               if (pendingCallback != null) {
                  pendingCallback.invoke();
               }
            }

            ((ConnectionGuard)source).detach();
            ((ConnectionGuard)source).reset();
         }
         break;
      default:
         // Collects the id of every current item; RandomAccess lists are read by index, others by
         // iterator with capacity from sizeOrDefault using 10 as the fallback.
         List cur = (List)((ComposeProvider)source).getValue();
         ArrayList allIds = new ArrayList();
         if (cur instanceof RandomAccess) {
            allIds.ensureCapacity(cur.size());
            for (int i = 0, count = cur.size(); i < count; i++) {
                allIds.add(((Item) cur.get(i)).id);
            }
        } else {
            allIds.ensureCapacity(IterableUtils.sizeOrDefault((Iterable) cur, 10));
            for (Object item : cur) {
                allIds.add(((Item) item).id);
            }
        }

        // Example: a host no longer among the ids and still in the callback set makes remove
        // return true; a host still listed, or absent from that set, dispatches nothing.
        boolean stillPresent = allIds.contains(host);
        boolean removed;
        if (!stillPresent) {
            removed = ((Set) callback).remove(host);
        } else {
            removed = false;
        }

        if (removed && !((Set) excludedSet).contains(host)) {
            List holders = (List) ((ComposeProvider) sourceFlow).getValue();

            if (holders instanceof RandomAccess) {
                // Indexed lists are dispatched from the last holder to the first; other lists go
                // through the list returned by CollectionJoiner.toListOf.
                for (int i = holders.size() - 1; i >= 0; i--) {
                    ((Holder) holders.get(i)).handler.dispatch(host);
                }
            } else {
                for (Object holder : (List) CollectionJoiner.toListOf((Iterable) holders)) {
                    ((Holder) holder).handler.dispatch(host);
                }
            }
         }
         break;
      }

   }
}
