package unnamed;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.StreamMetadata;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Interface for audio processors. */
public interface AudioProcessorApi {

    /** An empty, direct {@link ByteBuffer} in {@link ByteOrder#nativeOrder()}. */
    ByteBuffer NATIVE_EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    /**
     * Configures the processor for the given input format and returns the resulting output format.
     *
     * @throws AudioException Thrown if the processor can't be configured for the input format.
     */
    AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException;

    boolean isActive();

    /** Returns {@code adjustmentNs} unchanged unless an implementation overrides it. */
    default long adjustOffset(long adjustmentNs) {
        // The default is the identity, so a processor that doesn't shift timing need not override
        // it.
        return adjustmentNs;
    }

    void queueInput(ByteBuffer inputBuffer);

    ByteBuffer getOutput();

    boolean isEnded();

    void queueEndOfStream();

    void reset();

    void flush(StreamMetadata flushRequest);
}
