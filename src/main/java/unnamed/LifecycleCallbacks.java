/*
 * Feeds activity lifecycle events into a shared ProcessLifecycleTracker. Pauses and stops
 * decrement its resumed and started counts, and the last stop after a pause sends ON_STOP to the
 * tracker's registry. PostStartCallbacks counts starts and resumes; onActivityPreCreated registers
 * it on each new activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public final class LifecycleCallbacks extends ActivityCallbacksAdapter {
    final ProcessLifecycleTracker this$0;

    public LifecycleCallbacks(ProcessLifecycleTracker tracker) {
        this.this$0 = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        // Below API 29, the tracker's initListener is attached to the report fragment found by
        // tag. That fragment must already exist, or getClass throws.
        if (Build.VERSION.SDK_INT < 29) {
            int flags = DispatchFragment.flags;
            Fragment findFragmentByTag = activity.getFragmentManager().findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            findFragmentByTag.getClass();
            ((DispatchFragment) findFragmentByTag).processListener = this.this$0.initListener;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getClass();
        ProcessLifecycleTracker tracker = this.this$0;
        int i = tracker.resumedCount - 1;
        tracker.resumedCount = i;
        if (i == 0) {
            Handler handler = tracker.handler;
            handler.getClass();
            // When the last resumed activity pauses, delayedPauseRunnable runs after 700 ms rather
            // than at once.
            handler.postDelayed(tracker.delayedPauseRunnable, 700L);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        ApiCompat.registerActivityCallbacks(activity, new PostStartCallbacks(this.this$0));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activity.getClass();
        ProcessLifecycleTracker tracker = this.this$0;
        int i = tracker.startedCount - 1;
        tracker.startedCount = i;
        if (i == 0 && tracker.pauseSent) {
            tracker.registry.handleEvent(LifecycleEvent.ON_STOP);
            tracker.stopSent = true;
        }
    }
}
