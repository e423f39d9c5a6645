/*
 * Plays a local video file through one PlaybackEngine per controller, built on first use and kept
 * across calls until release. prepareFromFile swaps in a new PlaybackListener carrying the
 * caller's callbacks, sets the file as the media item and starts playback. release detaches the
 * listener, stops the engine, removes every playlist item and then releases the engine. Only the
 * application context is kept, so no Activity is held.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class VideoPlayerController {

    public final Context context;
    public PlaybackEngine player;
    public PlaybackListener playerListener;

    public VideoPlayerController(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void prepareFromFile(LocalVideoFile src, Callback onPrepared, Callback onError) {
        Uri uri;
        File f = src.file;
        // A missing or zero-length file reports onError and returns before any engine is built or
        // changed.
        if (f.exists() && f.length() != 0) {
            uri = Uri.fromFile(f);
        } else {
            onError.run();
            return;
        }
        PlaybackEngine engine = this.player;
        if (engine == null) {
            PlaybackEngineBuilder builder = new PlaybackEngineBuilder(this.context);
            AudioSettings audioSettings = new AudioSettings(1);
            // The builder refuses changes once built is set. Because built is set just before the
            // engine is constructed, this builder serves one engine only.
            Checks.checkState(!builder.built);
            builder.audioAttributes = audioSettings;
            // Audio focus and the becoming-noisy case are handled by the engine itself.
            builder.handleAudioFocus = true;
            Checks.checkState(!builder.built);
            builder.handleAudioBecomingNoisy = true;
            Checks.checkState(!builder.built);
            builder.built = true;
            PlaybackEngine newEngine = new PlaybackEngine(builder);
            this.player = newEngine;
            engine = newEngine;
        }
        PlaybackListener oldListener = this.playerListener;
        // Only one listener from this controller stays attached: the previous one is removed
        // before the new one is added, so old callbacks stop when a new file is prepared.
        if (oldListener != null) {
            engine.removeListener(oldListener);
        }
        PlaybackListener listener = new PlaybackListener(engine, this, onPrepared, onError);
        this.playerListener = listener;
        engine.listeners.add(listener);
        engine.setMediaItem(MediaEntry.fromUri(uri));
        engine.prepare();
        engine.setPlayWhenReady(true);
    }

    public final void release() {
        PlaybackEngine engine = this.player;
        // Without an engine there is nothing to stop, so a second release returns here.
        if (engine == null) return;
        PlaybackListener listener = this.playerListener;
        if (listener != null) {
            engine.removeListener(listener);
        }
        this.playerListener = null;
        engine.verifyApplicationThread();
        engine.stopInternal(null);
        Object emptyCaptions = CaptionGroup.EMPTY;
        ImmutableSequence noCues = ImmutableSequence.EMPTY;
        long positionUs = engine.playbackInfo.positionUs;
        engine.currentCaptions = new CaptionGroup(noCues);
        // Remove every item from the playlist before releasing.
        ArrayList holders = engine.mediaSourceHolders;
        engine.verifyApplicationThread();
        int size = holders.size();
        int min = Math.min(Integer.MAX_VALUE, size);
        // An empty playlist needs no removal masking, so the engine is released directly.
        if (size <= 0 || min == 0) {
            engine.release();
            this.player = null;
            return;
        }
        PlaybackState oldState = engine.playbackInfo;
        int windowIndex = engine.getCurrentWindowIndex(oldState);
        long contentPositionMs = engine.getContentPosition(oldState);
        MediaTimeline oldTimeline = oldState.timeline;
        // This is incremented before the removal message is sent to the internal player.
        engine.pendingOperationAcks++;
        // Removing from the end keeps the lower indices valid while the loop runs.
        for (int i2 = min - 1; i2 >= 0; i2--) {
            holders.remove(i2);
        }
        ShuffleOrder shuffleOrder = engine.shuffleOrder;
        int[] shuffled = shuffleOrder.shuffled;
        int[] newShuffled = new int[shuffled.length - min];
        int removed = 0;
        // Drops shuffle entries in [0, min), shifts larger ones down by min and keeps negatives.
        // For example, shuffled [3, 0, 2, 1] with min 4 leaves an empty array, since all four
        // values lie below min.
        for (int index = 0; index < shuffled.length; index++) {
            int value = shuffled[index];
            if (value < 0 || value >= min) {
                int target = index - removed;
                if (value >= 0) {
                    value -= min;
                }
                newShuffled[target] = value;
            } else {
                removed++;
            }
        }
        // The new order gets a fresh Random seeded from the old one's next value.
        long nextLong = shuffleOrder.random.nextLong();
        Random random = new Random(nextLong);
        engine.shuffleOrder = new ShuffleOrder(newShuffled, random);
        PlaylistTimeline newTimeline = new PlaylistTimeline(holders, engine.shuffleOrder);
        Pair position;
        // When both timelines have items, the old position is kept if its period survives.
        // Otherwise the position moves to the next window's default position, or to index -1 with
        // the sentinel time when no window follows. If either timeline is empty, one that just
        // became empty gets index -1 and the sentinel; otherwise the old window and position are
        // reused.
        if (!oldTimeline.isEmpty() && !newTimeline.isEmpty()) {
            position = oldTimeline.getPeriodPosition(engine.window, engine.period, windowIndex, TimeUtil.msToUs(contentPositionMs));
            Object periodUid = position.first;
            if (newTimeline.getIndexOfPeriod(periodUid) == -1) {
                int nextIndex = PlaybackLoop.resolveSubsequentWindowIndex(engine.window, engine.period, engine.repeatMode, engine.shuffleModeEnabled, periodUid, oldTimeline, newTimeline);
                if (nextIndex != -1) {
                    TimelineWindow window = engine.window;
                    newTimeline.getWindow(nextIndex, window, 0L);
                    position = engine.resolvePeriodPosition(newTimeline, nextIndex, TimeUtil.usToMs(window.defaultPositionUs));
                } else {
                    position = engine.resolvePeriodPosition(newTimeline, -1, -9223372036854775807L);
                }
            }
        } else {
            boolean becameEmpty = !oldTimeline.isEmpty() && newTimeline.isEmpty();
            position = engine.resolvePeriodPosition(newTimeline, becameEmpty ? -1 : windowIndex, becameEmpty ? -9223372036854775807L : contentPositionMs);
        }
        PlaybackState newState = engine.maskTimelineAndPosition(oldState, newTimeline, position);
        int playbackState = newState.playbackState;
        // If the current window was among the removed items and has no successor, the masked state
        // is set to 4, unless it is already 1 or 4.
        if (playbackState != 1 && playbackState != 4 && windowIndex >= 0 && windowIndex < min && PlaybackLoop.resolveSubsequentWindowIndex(engine.window, engine.period, engine.repeatMode, engine.shuffleModeEnabled, oldState.periodId.periodUid, oldTimeline, newTimeline) == -1) {
            newState = PlaybackEngine.withPlaybackState(newState, 4);
        }
        PlaybackLoop internalPlayer = engine.internalPlayer;
        ShuffleOrder newShuffleOrder = engine.shuffleOrder;
        MessageDispatcher dispatcher = internalPlayer.handler;
        dispatcher.getClass();
        MessageHolder holder = MessageDispatcher.obtainMessageHolder();
        // The internal player receives message 20 with the new shuffle order; its int arguments 0
        // and min match the removed index range.
        holder.message = dispatcher.handler.obtainMessage(20, 0, min, newShuffleOrder);
        holder.sendToTarget();
        boolean periodChanged = !newState.periodId.periodUid.equals(engine.playbackInfo.periodId.periodUid);
        // The masked state is applied before release. periodChanged compares the new period uid
        // with the one currently in playbackInfo.
        engine.updatePlaybackInfo(newState, 0, periodChanged, 4, engine.getCurrentPositionUs(newState), -1, false);
        engine.release();
        this.player = null;
    }
}
