/*
 * Packs one of several deferred actions into a Runnable. The kind value picks the branch in run(),
 * and first, second and third carry that branch's three arguments, which are cast back to the
 * types the branch expects. The branches start a text action mode, release an audio track, deliver
 * an HTTP result or failure, update a playback period queue, dispatch a listener event, start an
 * emoji font load, or sync a surface. Any kind without its own case, 7 included, falls to the
 * surface-sync branch.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch in run(). It is fixed at construction and must match the types passed as
     * first, second and third.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TextActionModeController controller = (TextActionModeController) this.first;
                ModelSelectorHolder modelSelectorHolder = (ModelSelectorHolder) this.second;
                ActionModeCallback actionModeCallback = (ActionModeCallback) this.third;
                controller.actionMode = controller.anchorView.startActionMode(new ActionModeCallbackWrapper(modelSelectorHolder), 1);
                // A null action mode means the view did not start one, so the callback is closed
                // here.
                if (controller.actionMode == null) {
                    actionModeCallback.close();
                    return;
                }
                return;
            case 1:
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                ReleaseListener releaseListener = (ReleaseListener) this.third;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The release callback is posted only while the handler's looper thread is
                    // alive. Because it sits in finally, it is still attempted if flush or release
                    // throws.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ReleaseTask(releaseListener, 7));
                    }
                    // The shared release executor is shut down once the last pending release finishes.
                    synchronized (ExecutorRegistry.lock) {
                        if (--ExecutorRegistry.pendingReleases == 0) {
                            ExecutorService executor = ExecutorRegistry.executor;
                            executor.shutdown();
                            ExecutorRegistry.executor = null;
                        }
                    }
                }
            case 2:
                ModelSelector selector = (ModelSelector) this.first;
                LoadListener listener = (LoadListener) this.second;
                ApiResult2 result = (ApiResult2) this.third;
                HttpCall call = (HttpCall) selector.call;
                // A call canceled before delivery goes to the failure path with
                // IOException("Canceled"), even though a result arrived.
                if (call.cancellation.isCanceled()) {
                    listener.onFailure(call, new IOException("Canceled"));
                    return;
                } else {
                    listener.onResponse(call, result);
                    return;
                }
            case 3:
                ModelSelector failedSelector = (ModelSelector) this.first;
                LoadListener failureListener = (LoadListener) this.second;
                Throwable th = (Throwable) this.third;
                failureListener.onFailure((HttpCall) failedSelector.call, th);
                return;
            case 5:
                ServiceBinder serviceBinder = (ServiceBinder) this.first;
                ResultHolder resultHolder = (ResultHolder) this.second;
                PeriodKey readingPeriod = (PeriodKey) this.third;
                PlaybackAnalytics analytics = serviceBinder.analytics;
                ReadOnlyList queue = resultHolder.build();
                PeriodQueueTracker tracker = analytics.tracker;
                PlayerState player = analytics.player;
                // These getClass() calls throw NullPointerException early if player or tracker is
                // null.
                player.getClass();
                tracker.getClass();
                tracker.queue = ListSnapshot.copyOf(queue);
                // An empty queue keeps the previous head and reading ids. Otherwise the head
                // becomes the first entry (a queue [p1, p2] gives head p1) and the reading id
                // becomes readingPeriod.
                if (!queue.isEmpty()) {
                    tracker.headId = (PeriodKey) queue.get(0);
                    readingPeriod.getClass();
                    tracker.readingId = readingPeriod;
                }
                // The current id is resolved from the new queue only while it is unset, so an
                // existing current period survives the queue update.
                if ((PeriodKey) tracker.currentId == null) {
                    tracker.currentId = PeriodQueueTracker.resolveCurrent(player, (ListSnapshot) tracker.queue, (PeriodKey) tracker.headId, (PeriodInfo) tracker.period);
                }
                // refresh runs last so that it sees the queue, head, reading and current ids just
                // assigned.
                tracker.refresh(((PlayerImpl) player).currentSnapshot());
                return;
            case 6:
                Dispatcher dispatcher = (Dispatcher) this.first;
                Pair pair = (Pair) this.second;
                Listener eventListener = (Listener) this.third;
                // Forwards the pair's Integer and PeriodKey, together with the listener, to the
                // source's listener set.
                dispatcher.source.listeners.dispatch((Integer) pair.first, (PeriodKey) pair.second, eventListener);
                return;
            case 4:
                AttachmentStore attachmentStore = (AttachmentStore) this.first;
                SnapshotParser emojiCompatInitCallback = (SnapshotParser) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    FontProvider fontProvider = ComposableLambdaFactory.fontProvider(attachmentStore.context);
                    if (fontProvider != null) {
                        FontHolder holder = (FontHolder) fontProvider.loader;
                        // The executor is stored under the holder's lock before load is called.
                        synchronized (holder.lock) {
                            holder.executor = threadPoolExecutor;
                        }
                        ((FontLoader) fontProvider.loader).load(new FontCallback(emojiCompatInitCallback, threadPoolExecutor));
                        return;
                    }
                    // A missing provider is thrown as a RuntimeException, so it takes the same
                    // failure path as errors from load.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable error) {
                    // Any Throwable, including one thrown by load itself, is reported to the
                    // callback, and the executor is then shut down.
                    emojiCompatInitCallback.onFailed(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            default:
                SurfaceSyncController syncController = (SurfaceSyncController) this.first;
                SurfaceView surfaceView = (SurfaceView) this.second;
                ReleaseTask releaseTask = (ReleaseTask) this.third;
                syncController.getClass();
                AttachedSurfaceControl surfaceControl = surfaceView.getRootSurfaceControl();
                // Without a root surface control nothing is synced, and releaseTask is not run.
                if (surfaceControl != null) {
                    SurfaceSyncGroup surfaceSyncGroup = SurfaceSyncHelper.newSyncGroup();
                    syncController.syncGroup = surfaceSyncGroup;
                    // checkState fails if the sync group does not accept the surface control.
                    // Otherwise releaseTask runs before the new transaction is applied.
                    Checks.checkState(surfaceSyncGroup.add(surfaceControl, new SyncCallback(1)));
                    releaseTask.run();
                    SurfaceTransactions.apply(surfaceControl, SurfaceSyncHelper2.newTransaction());
                    return;
                }
                return;
        }
    }
}
