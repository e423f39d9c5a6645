package unnamed

import java.io.InputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okio.ByteString

/**
 * The input of a relay socket: the binary frames that [CallWebSocketListener] queues on
 * [connection], read in order. Taking a frame makes room for more (the listener waits while more
 * than 1 MiB is queued). A read waits at most the socket's read timeout; once the connection has
 * ended and its frames are read, it gives the end of the stream, or the relay's failure.
 */
class RelayInputStream(private val connection: SocketConnection) : InputStream() {
    private var frame: ByteString? = null
    private var position = 0

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        java.util.Objects.checkFromIndexSize(off, len, b.size)
        if (len == 0) return 0
        while (true) {
            if (connection.cancelled) throw SocketException("Socket closed")
            val current = frame
            if (current != null && position < current.size) {
                val count = minOf(len, current.size - position)
                current.copyInto(position, b, off, count)
                position += count
                return count
            }
            val next = try {
                val timeout = connection.soTimeout
                if (timeout > 0) connection.queue.poll(timeout.toLong(), TimeUnit.MILLISECONDS) else connection.queue.take()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw InterruptedIOException("interrupted")
            } ?: throw SocketTimeoutException("Read timed out")
            if (next === SocketConnection.emptyBuffer) {
                // The sentinel stays queued, so later reads end the same way.
                connection.queue.offer(next)
                if (connection.cancelled || connection.failure != null) connection.throwIfClosed()
                if (connection.finished) return -1
                continue
            }
            synchronized(connection.lock) {
                connection.timeoutMillis -= next.size
                (connection.lock as java.lang.Object).notifyAll()
            }
            frame = next
            position = 0
        }
    }

    override fun available(): Int = frame?.let { it.size - position } ?: 0

    override fun close() = connection.close()
}
