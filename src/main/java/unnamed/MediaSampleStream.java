/*
 * Contract for a source of media samples read into decoder buffers. getPreferredBufferSize returns
 * 0 unless overridden.
 */
package unnamed;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;

public interface MediaSampleStream {
    void maybeThrowError();

    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags);

    int skipData(long positionUs);

    default int getPreferredBufferSize() {
        return 0;
    }

    boolean isReady();
}
