/*
 * Counts post-resume and post-start events into the shared ProcessLifecycleTracker.
 * LifecycleCallbacks.onActivityPreCreated registers one on each activity.
 */
package unnamed;

import android.app.Activity;

public final class PostStartCallbacks extends ActivityCallbacksAdapter {
    final ProcessLifecycleTracker this$0;

    public PostStartCallbacks(ProcessLifecycleTracker tracker) {
        this.this$0 = tracker;
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        activity.getClass();
        this.this$0.activityResumed();
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        activity.getClass();
        ProcessLifecycleTracker tracker = this.this$0;
        int i = tracker.startedCount + 1;
        tracker.startedCount = i;
        // Only the first start after a dispatched ON_STOP sends ON_START, which clears the stop
        // state set in LifecycleCallbacks.onActivityStopped.
        if (i == 1 && tracker.stopSent) {
            tracker.registry.handleEvent(LifecycleEvent.ON_START);
            tracker.stopSent = false;
        }
    }
}
