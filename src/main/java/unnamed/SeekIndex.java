/*
 * Builds seek points for one stream of track type 1 or 2. The constructor derives chunk ids and
 * the duration from a StreamHeader. getSeekPoints maps a time to the entries of the offsets and
 * timesUs tables around it; both tables start with room for 512 entries.
 */
package unnamed;

import java.math.RoundingMode;

public final class SeekIndex {
    public final StreamHeader format;
    public int frameIndex;
    public final int header;
    public int[] offsets;
    public long[] timesUs;
    public int blockSize;
    public int pendingIndex;
    public long lastPosition;
    public final boolean littleEndian;
    public final SampleOutput seekMap;
    public int tableSize;
    public final long durationUs;
    public final int bitrateTag;
    public int readIndex;
    public int writeIndex;

    public SeekIndex(int i, StreamHeader streamHeader, SampleOutput sampleOutput, boolean z) {
        int i2 = streamHeader.length;
        this.blockSize = i2;
        this.format = streamHeader;
        this.littleEndian = z;
        int trackType = streamHeader.trackType();
        // Only track types 1 and 2 are accepted. Type 2 also picks a different base chunk id and
        // gets a bitrateTag; type 1 gets -1.
        Checks.checkArgument(trackType == 1 || trackType == 2);
        int i3 = 1651965952;
        if (trackType == 2) {
            i3 = 1667497984;
        }
        // Chunk ids start with the two ASCII digits of the stream number.
        int i4 = i / 10;
        int i5 = i % 10;
        int i6 = (i5 + 48) << 8;
        // Example: stream 12 has digits 1 and 2, so the low byte is 49 and the next byte is 50 <<
        // 8.
        this.header = i3 | (i4 + 48) | i6;
        long j = streamHeader.scale * 1000000L;
        long j2 = streamHeader.rate;
        String str = MediaUtil.DEVICE;
        // durationUs = length × scale × 1,000,000 / rate, rounded down. For example, length 100,
        // scale 1 and rate 25 give 4,000,000.
        this.durationUs = MediaUtil.scaleLargeValue(i2, j, j2, RoundingMode.DOWN);
        this.seekMap = sampleOutput;
        this.bitrateTag = trackType == 2 ? 1650720768 | i6 | (i4 + 48) : -1;
        this.lastPosition = -1L;
        this.timesUs = new long[512];
        this.offsets = new int[512];
    }

    public final IndexPoint getSeekPoint(int i) {
        // The first value is units per entry times offsets[i]. For example, durationUs 4,000,000
        // over blockSize 100 gives 40,000 per unit, so offset 25 maps to 1,000,000.
        return new IndexPoint((this.durationUs / this.blockSize) * this.offsets[i], this.timesUs[i]);
    }

    public final IndexPointPair getSeekPoints(long j) {
        // An empty table gives a single point at 0 paired with lastPosition, returned as both
        // ends.
        if (this.tableSize == 0) {
            IndexPoint seekPoint = new IndexPoint(0L, this.lastPosition);
            return new IndexPointPair(seekPoint, seekPoint);
        }
        int target = (int) (j / (this.durationUs / this.blockSize));
        int i = MediaUtil.binarySearchFloor(this.offsets, target, true, true);
        if (this.offsets[i] == target) {
            IndexPoint seekPoint2 = getSeekPoint(i);
            return new IndexPointPair(seekPoint2, seekPoint2);
        }
        IndexPoint seekPoint3 = getSeekPoint(i);
        int i2 = i + 1;
        return i2 < this.timesUs.length ? new IndexPointPair(seekPoint3, getSeekPoint(i2)) : new IndexPointPair(seekPoint3, seekPoint3);
    }
}
