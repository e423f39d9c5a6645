/*
 * Position-reporting value source whose isSeekable defaults to false.
 */
package unnamed;

public interface SeekableSource {
    default boolean isSeekable() {
        return false;
    }

    boolean hasNext();

    ValuePair seekTo(long position);

    long getPosition();
}
