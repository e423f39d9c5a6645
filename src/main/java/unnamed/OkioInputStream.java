package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kind 0 reads a Buffer2 directly. Other kinds read a BufferingSource that refills from upstream
 * 8192 bytes at a time.
 */
public final class OkioInputStream extends InputStream {
    public final int kind;
    public final ByteSource source;

    public OkioInputStream(ByteSource byteSource, int i) {
        this.kind = i;
        this.source = byteSource;
    }

    private final void noop() {}

    @Override
    public final int available() {
        int kind2 = this.kind;
        ByteSource byteSource = this.source;
        switch (kind2) {
            case 0:
                // The buffer size is a long, capped at Integer.MAX_VALUE, e.g. a 3 GB buffer
                // reports 2147483647.
                return (int) Math.min(((Buffer2) byteSource).size, 2147483647L);
            default:
                BufferingSource bufferingSource = (BufferingSource) byteSource;
                // After close, illegalState is called. If that returns, 0 is reported.
                if (bufferingSource.closed) {
                    ErrorLogger.illegalState("closed");
                    return 0;
                }
                return (int) Math.min(bufferingSource.buffer.size, 2147483647L);
        }
    }

    @Override
    public final void close() {
        int kind2 = this.kind;
        ByteSource byteSource = this.source;
        switch (kind2) {
            case 0:
                // Closing a kind 0 stream leaves its buffer untouched.
                return;
            default:
                ((BufferingSource) byteSource).close();
                return;
        }
    }

    @Override
    public final int read() {
        int kind2 = this.kind;
        ByteSource byteSource = this.source;
        switch (kind2) {
            case 0:
                Buffer2 buffer2 = (Buffer2) byteSource;
                if (buffer2.size <= 0) {
                    return -1;
                }
                // Masking gives 0 to 255, so a byte of 0xFF is not mistaken for end of stream
                // (-1).
                return buffer2.readByte() & 255;
            default:
                BufferingSource bufferingSource = (BufferingSource) byteSource;
                if (bufferingSource.closed) {
                    ErrorLogger.illegalState("closed");
                    return 0;
                }
                Buffer2 buffer22 = bufferingSource.buffer;
                // Upstream is asked for more only when the buffer is empty. Its -1 means end of
                // stream.
                if (buffer22.size == 0 && bufferingSource.upstream.read(buffer22, 8192L) == -1) {
                    return -1;
                }
                return buffer22.readByte() & 255;
        }
    }

    @Override
    public final String toString() {
        int kind2 = this.kind;
        ByteSource byteSource = this.source;
        switch (kind2) {
            case 0:
                return byteSource + ".inputStream()";
            default:
                return byteSource + ".inputStream()";
        }
    }

    @Override
    public long transferTo(OutputStream outputStream) throws IOException {
        switch (this.kind) {
            // Only kind 1 writes segments straight to the output. Other kinds use the default
            // InputStream transfer.
            case 1:
                BufferingSource s = (BufferingSource) this.source;
                Buffer2 buffer = s.buffer;
                long j = 0;
                if (s.closed) {
                    ErrorLogger.illegalState("closed");
                    return j;
                }
                while (true) {
                    if (buffer.size == 0 && s.upstream.read(buffer, 8192L) == -1) {
                        return j;
                    }
                    long j2 = buffer.size;
                    j += j2;
                    // Each round drains the whole buffer. j accumulates the total bytes written,
                    // which is returned.
                    RangeChecks.checkOffsetAndCount(j2, 0L, j2);
                    DataSegment segment = buffer.head;
                    while (j2 > 0) {
                        int min = (int) Math.min(j2, segment.limit - segment.pos);
                        outputStream.write(segment.data, segment.pos, min);
                        int i = segment.pos + min;
                        segment.pos = i;
                        long j3 = min;
                        buffer.size -= j3;
                        j2 -= j3;
                        // A fully read segment is unlinked, head moves to the next one and the old
                        // segment is recycled.
                        if (i == segment.limit) {
                            DataSegment next = segment.pop();
                            buffer.head = next;
                            SegmentCache.recycle(segment);
                            segment = next;
                        }
                    }
                }
            default:
                return super.transferTo(outputStream);
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) {
        int read;
        int kind2 = this.kind;
        ByteSource byteSource = this.source;
        switch (kind2) {
            case 0:
                read = ((Buffer2) byteSource).read(bArr, i, i2);
                return read;
            default:
                BufferingSource bufferingSource = (BufferingSource) byteSource;
                if (bufferingSource.closed) {
                    ErrorLogger.illegalState("closed");
                    return 0;
                }
                // Bounds are checked before any refill, so a bad range reads nothing from
                // upstream.
                RangeChecks.checkOffsetAndCount(bArr.length, i, i2);
                Buffer2 buffer2 = bufferingSource.buffer;
                if (buffer2.size == 0) {
                    if (bufferingSource.upstream.read(buffer2, 8192L) == -1) {
                        read = -1;
                        return read;
                    }
                }
                // May return fewer than i2 bytes: at most what is buffered after a single refill.
                read = buffer2.read(bArr, i, i2);
                return read;
        }
    }
}
