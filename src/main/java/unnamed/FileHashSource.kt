/*
 * Reads a preferences file through PreferencesFileSerializer as a DataStore ReadScope. Once close
 * is called, every later readData call throws IllegalStateException.
 */
package unnamed

import androidx.datastore.core.ReadScope
import androidx.datastore.preferences.core.PreferencesFileSerializer
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileHashSource(protected val file: File) : ReadScope<Any?> {
    /**
     * Being atomic, a close from another thread is seen by the next readData.
     */
    protected val closed = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    override suspend fun readData(): Any? {
        check(!closed.get()) { "This scope has already been closed." }
        return try {
            FileInputStream(file).use { stream ->
                PreferencesFileSerializer.readFrom(stream)
            }
        } catch (e: FileNotFoundException) {
            // Retry once if the file exists by now; a missing file yields the default value.
            if (file.exists()) {
                FileInputStream(file).use { stream ->
                    PreferencesFileSerializer.readFrom(stream)
                }
            } else {
                // A file that is still missing after the retry check yields the serializer's empty
                // default rather than an error.
                PreferencesFileSerializer.defaultValue
            }
        }
    }
}
