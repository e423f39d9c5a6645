package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

class FileHashSource(private val file: File) : ReadableSource {
    private val closed = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    override suspend fun read(): Any? {
        // Reading after close throws IllegalStateException.
        check(!closed.get()) { "This scope has already been closed." }
        return try {
            FileInputStream(file).use { stream ->
                StoreSerializer.readFrom(stream)
            }
        } catch (e: FileNotFoundException) {
            // Retry once if the file exists by now; a missing file yields the default value.
            if (file.exists()) {
                FileInputStream(file).use { stream ->
                    StoreSerializer.readFrom(stream)
                }
            } else {
                StoreSerializer.defaultValue
            }
        }
    }
}
