/*
 * Wraps a media sample stream so that reads end at the end position of its ClippedPeriod parent.
 * While the parent has a pending discontinuity, nothing is read. Format reads have their padding
 * trimmed to the clipped range. Once a sample reaches the end, an end-of-stream buffer is
 * returned, and sentEos makes later reads repeat it. All positions come from the parent.
 */
package unnamed;

public final class ClippingSampleStream implements MediaSampleStream {
    public final boolean allowFlags;
    public final MediaSampleStream delegate;
    public final ClippedPeriod parent;
    public boolean sentEos;

    public ClippingSampleStream(ClippedPeriod clippedPeriod, MediaSampleStream mediaSampleStream, boolean z) {
        this.parent = clippedPeriod;
        this.delegate = mediaSampleStream;
        this.allowFlags = z;
    }

    @Override
    public final int getPreferredBufferSize() {
        // Example: the delegate gives 2 and the end is clipped, so 2|1 = 3. With allowFlags, bit 2
        // is cleared and 4 is added, giving 5.
        int preferredBufferSize = this.delegate.getPreferredBufferSize();
        if (this.parent.endPosition != Long.MIN_VALUE) {
            preferredBufferSize |= 1;
        }
        return this.allowFlags ? (preferredBufferSize & (-3)) | 4 : preferredBufferSize;
    }

    @Override
    public final boolean isReady() {
        return !this.parent.isPendingDiscontinuity() && this.delegate.isReady();
    }

    @Override
    public final void maybeThrowError() {
        this.delegate.maybeThrowError();
    }

    @Override
    public final int readData(NotificationStyle notificationStyle, SampleBuffer buffer, int i) {
        ClippedPeriod period = this.parent;
        if (period.isPendingDiscontinuity()) {
            return -3;
        }
        if (this.sentEos) {
            buffer.flags = 4;
            return -4;
        }
        long bufferedPosition = period.bufferedPosition();
        int data = this.delegate.readData(notificationStyle, buffer, i);
        // Any result other than -3 resets the parent's pending discontinuity position to
        // -9223372036854775807.
        if (period.pendingDiscontinuityPosition != -9223372036854775807L && data != -3) {
            period.pendingDiscontinuityPosition = -9223372036854775807L;
        }
        if (data == -5) {
            long j = period.startPosition;
            long j2 = period.endPosition;
            StreamFormat format = (StreamFormat) notificationStyle.format;
            format.getClass();
            int trail = format.trailPadding;
            int lead = format.leadPadding;
            if (lead == 0 && trail == 0) {
                return -5;
            }
            // Lead padding is kept only when the clip starts at 0, and trail padding only when the
            // end is unclipped (Long.MIN_VALUE).
            int i2 = j == 0 ? lead : 0;
            if (j2 != Long.MIN_VALUE) {
                trail = 0;
            }
            StreamFormatBuilder builder = format.buildUpon();
            builder.leadPadding = i2;
            builder.trailPadding = trail;
            notificationStyle.format = new StreamFormat(builder);
            return -5;
        }
        long j3 = period.endPosition;
        // The delegate's result passes through unless the end is clipped and one of two cases
        // holds: a sample at or past endPosition was read, or nothing was read while the buffered
        // position is Long.MIN_VALUE and no keys are awaited. Either case becomes end of stream.
        if (j3 == Long.MIN_VALUE || (data != -4 || buffer.timeUs < j3) && !(data == -3 && bufferedPosition == Long.MIN_VALUE && !buffer.waitingForKeys)) {
            return data;
        }
        buffer.clear();
        buffer.flags = 4;
        this.sentEos = true;
        return -4;
    }

    @Override
    public final int skipData(long j) {
        if (this.parent.isPendingDiscontinuity()) {
            return -3;
        }
        return this.delegate.skipData(j);
    }
}
