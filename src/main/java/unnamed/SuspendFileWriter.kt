package unnamed

import java.io.File

class SuspendFileWriter(file: File) : ClosableFileScope(file), DataWriteScope {
    override suspend fun writeTo(value: Any?) {
        if (closed.get()) {
            error("This scope has already been closed.")
        }

        file.outputStream().use { q ->
            StoreSerializer.writeTo(value, SwitchableOutputStream(q))
            // Syncs to the device before closing, so a return means the bytes are stored.
            q.fd.sync()
        }
    }
}
