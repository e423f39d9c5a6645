/*
 * Pairs a FormatSelection with a FormatGroup so that the delegate's selection indices resolve to
 * StreamFormat entries in that group's formats array. Playback events, speed, pause state and
 * index queries go straight to the delegate. Only format lookup, the track group, equality and
 * hashing involve the group.
 */
package unnamed;

public final class ForwardingSelection implements FormatSelection {
    public final FormatSelection delegate;
    public final FormatGroup trackGroup;

    public ForwardingSelection(FormatSelection selection, FormatGroup formatGroup) {
        this.delegate = selection;
        this.trackGroup = formatGroup;
    }

    // Compares only the wrapped selections.
    public final boolean canEqual(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForwardingSelection)) {
            return false;
        }
        return this.delegate.equals(((ForwardingSelection) obj).delegate);
    }

    @Override
    public final void enable() {
        this.delegate.enable();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only when canEqual finds the delegates equal and the track groups are equal as
        // well.
        return canEqual(obj) && (obj instanceof ForwardingSelection) && this.trackGroup.equals(((ForwardingSelection) obj).trackGroup);
    }

    @Override
    public final StreamFormat getFormat(int i) {
        // The delegate's index for i is used directly as an array index, so it must lie within the
        // group's formats.
        return this.trackGroup.formats[this.delegate.indexOf(i)];
    }

    @Override
    public final StreamFormat getSelectedFormat() {
        return this.trackGroup.formats[this.delegate.getSelectedIndex()];
    }

    @Override
    public final int hashCode() {
        // Combines both parts to match equals: a group hash of 7 and a delegate hash of 2 give 7 +
        // 62 = 69.
        return this.trackGroup.hashCode() + (this.delegate.hashCode() * 31);
    }

    @Override
    public final int indexOf(int i) {
        return this.delegate.indexOf(i);
    }

    @Override
    public final int length() {
        return this.delegate.length();
    }

    @Override
    public final void onPlaybackStarted() {
        this.delegate.onPlaybackStarted();
    }

    @Override
    public final void onPlaybackStopped() {
        this.delegate.onPlaybackStopped();
    }

    @Override
    public final void reset() {
        this.delegate.reset();
    }

    @Override
    public final void setPlaybackSpeed(float f) {
        this.delegate.setPlaybackSpeed(f);
    }

    @Override
    public final void setPaused(boolean z) {
        this.delegate.setPaused(z);
    }

    @Override
    public final int getSelectedIndex() {
        return this.delegate.getSelectedIndex();
    }

    @Override
    public final int getRankOf(int i) {
        return this.delegate.getRankOf(i);
    }

    @Override
    public final FormatGroup getTrackGroup() {
        return this.trackGroup;
    }
}
