/*
 * Adapts an Okio source to java.io.InputStream in one of two modes. Kind 0 reads straight from a
 * Buffer, with no closed check. Any other kind reads from a RealBufferedSource, refilling its
 * internal buffer from upstream in requests of up to 8192 bytes whenever it runs empty. In that
 * second mode, available, both reads and transferTo throw IllegalStateException if the source is
 * closed, and close closes the source. In kind 0, close does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal._UtilCommonKt;
import okio.Buffer;
import okio.BufferedSource;
import okio.RealBufferedSource;
import okio.Segment;
import okio.SegmentPool;

public final class OkioInputStream extends InputStream {
    /**
     * 0 means a plain Buffer, and any other value means a RealBufferedSource. The casts in every
     * method depend on this pairing.
     */
    public final int kind;
    public final BufferedSource source;

    public OkioInputStream(BufferedSource byteSource, int i) {
        this.kind = i;
        this.source = byteSource;
    }

    private final void noop() {}

    @Override
    public final int available() {
        int kind2 = this.kind;
        BufferedSource byteSource = this.source;
        switch (kind2) {
            case 0:
                // The buffered byte count is a long, so it is capped at Integer.MAX_VALUE to fit
                // the int return.
                return (int) Math.min(((Buffer) byteSource).size(), 2147483647L);
            default:
                RealBufferedSource bufferingSource = (RealBufferedSource) byteSource;
                if (bufferingSource.closed) {
                    Intrinsics.throwIllegalState("closed");
                    return 0;
                }
                // Counts only bytes already buffered and never pulls from upstream.
                return (int) Math.min(bufferingSource.bufferField.size(), 2147483647L);
        }
    }

    @Override
    public final void close() {
        int kind2 = this.kind;
        BufferedSource byteSource = this.source;
        switch (kind2) {
            case 0:
                return;
            default:
                ((RealBufferedSource) byteSource).close();
                return;
        }
    }

    @Override
    public final int read() throws IOException {
        int kind2 = this.kind;
        BufferedSource byteSource = this.source;
        switch (kind2) {
            case 0:
                Buffer buffer2 = (Buffer) byteSource;
                if (buffer2.size() <= 0) {
                    return -1;
                }
                // Masking with 255 maps a signed byte into 0 to 255, so -1 stays reserved for end
                // of stream; a byte of -1 returns 255.
                return buffer2.readByte() & 255;
            default:
                RealBufferedSource bufferingSource = (RealBufferedSource) byteSource;
                if (bufferingSource.closed) {
                    Intrinsics.throwIllegalState("closed");
                    return 0;
                }
                Buffer buffer22 = bufferingSource.bufferField;
                // Upstream is asked for more only when the buffer is empty, and -1 from it means
                // end of stream.
                if (buffer22.size() == 0 && bufferingSource.source.read(buffer22, 8192L) == -1) {
                    return -1;
                }
                return buffer22.readByte() & 255;
        }
    }

    @Override
    public final String toString() {
        int kind2 = this.kind;
        BufferedSource byteSource = this.source;
        switch (kind2) {
            case 0:
                return byteSource + ".inputStream()";
            default:
                return byteSource + ".inputStream()";
        }
    }

    @Override
    public long transferTo(OutputStream outputStream) throws IOException {
        // Only kind 1 has its own transfer. Kind 0 and any kind above 1 use the InputStream
        // default.
        switch (this.kind) {
            case 1:
                RealBufferedSource s = (RealBufferedSource) this.source;
                Buffer buffer = s.bufferField;
                long j = 0;
                if (s.closed) {
                    Intrinsics.throwIllegalState("closed");
                    return j;
                }
                while (true) {
                    // The loop ends when the buffer is empty and upstream returns -1; j then holds
                    // the total number of bytes written.
                    if (buffer.size() == 0 && s.source.read(buffer, 8192L) == -1) {
                        return j;
                    }
                    long j2 = buffer.size();
                    j += j2;
                    _UtilCommonKt.checkOffsetAndCount(j2, 0L, j2);
                    Segment segment = buffer.head;
                    // Bytes go from each segment's array straight to the output, advancing pos and
                    // shrinking the buffer size. A segment read up to its limit is popped from the
                    // head and recycled. For example, 10000 bytes held in segments of 8192 and
                    // 1808 take two writes and recycle both segments.
                    while (j2 > 0) {
                        int min = (int) Math.min(j2, segment.limit - segment.pos);
                        outputStream.write(segment.data, segment.pos, min);
                        int i = segment.pos + min;
                        segment.pos = i;
                        long j3 = min;
                        buffer.setSize$okio(buffer.size() - j3);
                        j2 -= j3;
                        if (i == segment.limit) {
                            Segment next = segment.pop();
                            buffer.head = next;
                            SegmentPool.recycle(segment);
                            segment = next;
                        }
                    }
                }
            default:
                return super.transferTo(outputStream);
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read;
        int kind2 = this.kind;
        BufferedSource byteSource = this.source;
        switch (kind2) {
            case 0:
                read = ((Buffer) byteSource).read(bArr, i, i2);
                return read;
            default:
                RealBufferedSource bufferingSource = (RealBufferedSource) byteSource;
                if (bufferingSource.closed) {
                    Intrinsics.throwIllegalState("closed");
                    return 0;
                }
                // The offset and count are checked against the array length before any refill, so
                // bad arguments fail without pulling data.
                _UtilCommonKt.checkOffsetAndCount(bArr.length, i, i2);
                Buffer buffer2 = bufferingSource.bufferField;
                if (buffer2.size() == 0) {
                    if (bufferingSource.source.read(buffer2, 8192L) == -1) {
                        read = -1;
                        return read;
                    }
                }
                // Returns at most what is buffered, which can be fewer than i2 bytes even when
                // upstream has more.
                read = buffer2.read(bArr, i, i2);
                return read;
        }
    }
}
