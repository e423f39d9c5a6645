/*
 * Immutable holder pairing a long sequence with an int index.
 */
package unnamed;

public final class SequenceStamp {
    public final long sequence;
    public final int index;

    public SequenceStamp(long sequence, int index) {
        this.sequence = sequence;
        this.index = index;
    }
}
