package unnamed;

public final class WindowedTimeline extends p82 {
    public final WindowInfo window;

    public WindowedTimeline(ra6 timeline, WindowInfo windowInfo) {
        super(timeline);
        this.window = windowInfo;
    }

    @Override
    public final TimelineWindow m(int i, TimelineWindow timelineWindow, long j) {
        // whatever the parent fills in, the window is replaced by the fixed one for every index
        super.m(i, timelineWindow, j);
        dn3 config = (timelineWindow.window = this.window).config;
        return timelineWindow;
    }
}
