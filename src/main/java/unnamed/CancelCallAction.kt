package unnamed

import java.io.File
import okhttp3.Call

/**
 * Runs when the coroutine waiting for GitHubReleaseClient.downloadFile is cancelled: cancels the
 * HTTP [call] and deletes the partial [file].
 */
class CancelCallAction(private val call: Call, private val file: File) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        call.cancel()
        runCatching { file.delete() }
    }
}
