/*
 * Adapts three byte destinations to OutputStream, choosing one by mode on every call: an okio
 * RealBufferedSink, a FileOutputStream, or a SocketConnection whose WebSocket receives the bytes
 * as messages. target is held as Object and cast per call, so a mode that doesn't match its type
 * fails with ClassCastException when cast. Socket writes are split into chunks and paced against
 * the WebSocket's send queue.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import kotlin.collections.ArraysKt;
import okhttp3.WebSocket;
import okio.ByteString;
import okio.RealBufferedSink;

public final class SwitchableOutputStream extends OutputStream {

    // 0: buffered sink, 1: file stream, anything else: socket connection
    public final int mode;

    public final Object target;

    /**
     * Fixes mode 1, so the file-stream branches apply.
     */
    public SwitchableOutputStream(FileOutputStream target) {
        super();
        this.mode = 1;
        this.target = target;
    }

    public SwitchableOutputStream(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    private final void clearPending() {}

    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // Mode 1 closes nothing, so the FileOutputStream stays open after close().
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                ((RealBufferedSink) obj).close();
                return;
            case 1:
                break;
            default:
                ((SocketConnection) obj).close();
                break;
        }
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public void flush() throws IOException {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                {
                    RealBufferedSink sink = (RealBufferedSink) obj;
                    // A closed sink skips the flush quietly, whereas the write methods throw for
                    // it.
                    if (!sink.closed) {
                        sink.flush();
                    }
                    return;
                }
            case 1:
                ((FileOutputStream) obj).flush();
                return;
            default:
                // OutputStream.flush does nothing, so socket mode has no flush; each chunk is
                // handed to send() inside write.
                super.flush();
                return;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.mode) {
            case 0:
                return (RealBufferedSink) this.target + ".outputStream()";
            default:
                return super.toString();
        }
    }

    @Override // java.io.OutputStream
    public final void write(int value) throws IOException {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                {
                    RealBufferedSink sink = (RealBufferedSink) obj;
                    if (!sink.closed) {
                        // The byte goes into the sink's buffer, and emit() passes buffered bytes
                        // downstream without flushing the underlying sink.
                        sink.bufferField.writeByte((byte) value);
                        sink.emit();
                    } else {
                        throw new IllegalStateException("closed");
                    }
                    return;
                }
            case 1:
                ((FileOutputStream) obj).write(value);
                return;
            default:
                // Socket mode reuses the array path, so a single byte goes out as its own one-byte
                // message with the same pacing.
                write(new byte[]{(byte) value}, 0, 1);
                return;
        }
    }

    @Override // java.io.OutputStream
    public final void write(byte[] data, int offset, int count) throws IOException {
        int mode = this.mode;
        // Forces a NullPointerException for null data before any mode is handled.
        data.getClass();
        switch (mode) {
            case 0:
                {
                    RealBufferedSink sink = (RealBufferedSink) this.target;
                    if (!sink.closed) {
                        sink.bufferField.write(data, offset, count);
                        sink.emit();
                    } else {
                        throw new IllegalStateException("closed");
                    }
                    return;
                }
            case 1:
                ((FileOutputStream) this.target).write(data, offset, count);
                return;
            default:
                // Sends the data in chunks of at most 64 KiB, waiting while too much is still queued.
                while (count > 0) {
                    // Example: count 150000 sends chunks of 65536, 65536 and 18928 bytes,
                    // advancing offset by each.
                    int min = Math.min(count, 65536);
                    SocketConnection socketConnection = (SocketConnection) this.target;
                    ByteString empty = ByteString.EMPTY;
                    // Throws IndexOutOfBoundsException before copying when the chunk runs past the
                    // end of data.
                    Objects.checkFromIndexSize(offset, min, data.length);
                    int end;
                    ByteString payload = ByteString.of(ArraysKt.copyOfRange(data, offset, end = offset + min));
                    WebSocket httpCall = socketConnection.pendingCall;
                    // Checked per chunk, so a connection lost midway fails after earlier chunks
                    // were already sent.
                    if (httpCall == null) {
                        throw new SocketException("Socket is not connected");
                    }
                    // 30000000000 ns is 30 seconds, counted afresh for each chunk's wait.
                    long deadline = System.nanoTime() + 30000000000L;
                    while (true) {
                        long bufferedAmount;
                        synchronized (httpCall) {
                            bufferedAmount = httpCall.queueSize();
                        }
                        // The wait ends once at most 262144 bytes (256 KiB) are queued; adding a
                        // 64 KiB chunk can then take the queue to 320 KiB.
                        if (bufferedAmount <= 262144L) {
                            break;
                        }
                        // Each 2 ms poll first gives throwIfClosed a chance to throw, then checks
                        // the deadline.
                        socketConnection.throwIfClosed();
                        if (System.nanoTime() > deadline) {
                            throw new SocketTimeoutException("Write timed out");
                        }
                        try {
                            Thread.sleep(2L);
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored so callers still see it after the
                            // InterruptedIOException.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("interrupted");
                        }
                    }
                    socketConnection.throwIfClosed();
                    if (!httpCall.send(payload)) {
                        // A refused send first lets throwIfClosed report the connection's own
                        // state; otherwise a RelayException is raised.
                        socketConnection.throwIfClosed();
                        throw new RelayException("closed", null, null);
                    }
                    count -= min;
                    offset = end;
                }
                return;
        }
    }

    @Override // java.io.OutputStream
    public void write(byte[] data) throws IOException {
        // Only mode 1 writes the whole array directly; other modes go through
        // OutputStream.write(byte[]), which calls the three-argument write with offset 0 and the
        // full length.
        switch (this.mode) {
            case 1:
                {
                    data.getClass();
                    ((FileOutputStream) this.target).write(data);
                    return;
                }
            default:
                super.write(data);
                return;
        }
    }
}
