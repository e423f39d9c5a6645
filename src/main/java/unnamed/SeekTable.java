/*
 * Seek map built from two parallel arrays, timesUs and positions, which must have equal length and
 * be sorted for binary search to work. getTimeUs searches positions, and getSeekPoints searches
 * times, both with binarySearchFloor. isSeekable always returns true.
 */
package unnamed;

public final class SeekTable implements PositionSeeker {
    public final long[] timesUs;
    public final long[] positions;
    public final long startPosition;
    public final long durationUs;
    public final int bitrate;

    public SeekTable(long[] timesUs, long[] positions, long startPosition, long startOffset, long durationUs) {
        this.timesUs = timesUs;
        this.positions = positions;
        this.startPosition = startPosition;
        this.durationUs = durationUs;
        this.bitrate = BitrateUtil.calculateBitrate(durationUs - startOffset, startPosition);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getTimeUs(long position) {
        int index = ArrayUtil.binarySearchFloor(this.positions, position, true);
        return this.timesUs[index];
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long[] times = this.timesUs;
        int index = ArrayUtil.binarySearchFloor(times, timeUs, true);
        long pointTimeUs = times[index];
        SeekPoint seekPoint = new SeekPoint(pointTimeUs, this.positions[index]);
        // A second point is added only when the found time lies before the target and is not the
        // last entry. With times 0, 1000 and 2000 and a target of 1500, if index 1 is found, the
        // result brackets the target with the entries at 1000 and 2000.
        if (pointTimeUs < timeUs && index != times.length - 1) {
            int i = index + 1;
            return new SeekPoints(seekPoint, new SeekPoint(times[i], this.positions[i]));
        }
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final int getBitrate() {
        return this.bitrate;
    }

    @Override
    public final long getStartPosition() {
        return this.startPosition;
    }
}
