/*
 * Wraps a Media3 Timeline so that every window it reports carries the given MediaItem. getWindow
 * fills the Window from the wrapped timeline and then replaces its mediaItem.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

public final class WindowedTimeline extends ForwardingTimeline {
    public final MediaItem window;

    public WindowedTimeline(Timeline timeline, MediaItem windowInfo) {
        super(timeline);
        this.window = windowInfo;
    }

    @Override
    public final Window getWindow(int i, Window timelineWindow, long j) {
        super.getWindow(i, timelineWindow, j);
        // The assignment comes after super.getWindow, so it overrides whatever item the wrapped
        // timeline wrote into the same Window object.
        MediaItem.LocalConfiguration config = (timelineWindow.mediaItem = this.window).localConfiguration;
        return timelineWindow;
    }
}
