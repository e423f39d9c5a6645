/*
 * Wraps an upstream source whose stream alternates fixed-size runs of payload with metadata blocks
 * that each start with a length byte. The read method passes the payload through and sends each
 * non-empty metadata block to the output sink as a sample. The field remaining counts payload
 * bytes left before the next metadata block. Once it reaches zero, the next read first consumes
 * the length byte and its metadata, then starts the count again at blockSize.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class ChunkedDataSource implements DataSource {
    /**
     * Payload bytes between metadata blocks; the constructor rejects zero or negative values.
     */
    public final int blockSize;
    public final byte[] lengthBuffer;
    public final OutputSink output;
    /**
     * Starts at blockSize, so the stream is expected to begin with payload rather than a length
     * byte.
     */
    public int remaining;
    public final DataSource upstream;

    public ChunkedDataSource(DataSource dataSource, int blockSize, OutputSink output) {
        Preconditions.checkArgument(blockSize > 0);
        this.upstream = dataSource;
        this.blockSize = blockSize;
        this.output = output;
        this.lengthBuffer = new byte[1];
        this.remaining = blockSize;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        transferListener.getClass();
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final int read(byte[] target, int bufferPosition, int readLength) throws ReadException, ParserException, ClosedException, WrappedException, NetworkException, ChecksumException {
        int bytesRemaining = this.remaining;
        DataReader dataSource = this.upstream;
        if (bytesRemaining == 0) {
            byte[] bArr = this.lengthBuffer;
            int offset = 0;
            // End of stream at a length byte returns -1 and leaves remaining at zero, so a later
            // call tries the length byte again.
            if (dataSource.read(bArr, 0, 1) == -1) {
                return -1;
            }
            // The metadata length is stored in units of 16 bytes.
            int length = (bArr[0] & 255) << 4;
            if (length != 0) {
                byte[] rawInput = new byte[length];
                int bytesRead;
                // Loops because upstream may return fewer bytes than requested; end of stream
                // partway through the block returns -1.
                for (int toRead = length; toRead > 0; toRead -= bytesRead) {
                    bytesRead = dataSource.read(rawInput, offset, toRead);
                    if (bytesRead == -1) {
                        return -1;
                    }
                    offset += bytesRead;
                }
                // Trailing zero padding is dropped: a length byte of 3 gives 48 bytes, and if the
                // last 5 are zero only 43 reach the sink.
                while (length > 0 && rawInput[length - 1] == 0) {
                    length--;
                }
                if (length > 0) {
                    ChunkPayload payload = new ChunkPayload(rawInput, length);
                    OutputSink outSink = this.output;
                    // Before the first sample the timestamp is fallbackTime; after that it is the
                    // later of the time source position and fallbackTime.
                    long firstSampleTimestampUs = !outSink.wroteFirst ? outSink.fallbackTime : Math.max(outSink.timeSource.getPositionUs(true), outSink.fallbackTime);
                    int size = payload.bytesLeft();
                    SampleOutput sampleOutput = outSink.track;
                    sampleOutput.getClass();
                    sampleOutput.setChunk(size, payload);
                    sampleOutput.writeSample(firstSampleTimestampUs, 1, size, 0, null);
                    outSink.wroteFirst = true;
                }
            }
            this.remaining = this.blockSize;
        }
        // Capping at remaining keeps one call from reading past the payload into the next length
        // byte.
        int bytesRead = dataSource.read(target, bufferPosition, Math.min(this.remaining, readLength));
        if (bytesRead != -1) {
            this.remaining -= bytesRead;
        }
        return bytesRead;
    }

    @Override
    public final long open(DataSpec dataSpec) {
        throw new UnsupportedOperationException();
    }
}
