/*
 * Saves a download through MediaStore. It rejects SDK versions below 29, then runs a
 * MediaStoreInsertTask on the IO dispatcher for the display name and MIME type. That task is given
 * a SaveDownloadTask carrying the relative path, callback, context and the caller's scope, and its
 * result is returned.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadToMediaStoreCoroutine(
    private val sdkVersion: Int,
    private val context: Context,
    private val displayName: String,
    private val mimeType: String,
    private val relativePath: String,
    private val callback: DownloadCallback
) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        // The version check runs before any dispatcher switch, so the exception reaches the caller
        // directly.
        if (sdkVersion < 29) {
            throw IllegalArgumentException("Direct MediaStore.Downloads requires API 29+")
        }
        return withContext(
            Dispatchers.IO,
            MediaStoreInsertTask(
                displayName,
                mimeType,
                SaveDownloadTask(
                    relativePath,
                    displayName,
                    callback,
                    context,
                    scope,
                    null
                ),
                context,
                null,
                0
            )
        )
    }
}
