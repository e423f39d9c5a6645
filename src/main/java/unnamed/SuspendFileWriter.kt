/*
 * Writes a Preferences value into the file through the DataStore preferences serializer. It
 * refuses to write after the inherited closed flag is set, and syncs the file descriptor before
 * closing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.datastore.core.UncloseableOutputStream
import androidx.datastore.core.WriteScope
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFileSerializer
import java.io.File

class SuspendFileWriter(file: File) : FileHashSource(file), WriteScope<Any?> {
    override suspend fun writeData(value: Any?) {
        if (closed.get()) {
            error("This scope has already been closed.")
        }

        file.outputStream().use { q ->
            PreferencesFileSerializer.writeTo(value as Preferences, UncloseableOutputStream(q))
            q.fd.sync()
        }
    }
}
