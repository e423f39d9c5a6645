package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A task's worker log as it grows: once [open], the log is read every [intervalMillis] and each
 * new text goes to onLines; a failed read goes to onError and the next read is tried. [close] stops it.
 */
class KanbanLogStream(
    private val intervalMillis: Long = 3000L,
    private val read: suspend (taskId: String) -> ApiResult<String> = KanbanActionDispatcher().let { calls -> { calls.workerLog(null, it) } },
) {
    private var job: Job? = null

    fun open(scope: CoroutineScope, taskId: String, onLines: (String) -> Unit, onError: (ApiError) -> Unit) {
        close()
        job = scope.launch {
            var last: String? = null
            while (isActive) {
                when (val result = withContext(Dispatchers.IO) { read(taskId) }) {
                    is ApiSuccess -> if (result.data != last) {
                        last = result.data
                        onLines(result.data)
                    }
                    is ApiFailure -> onError(result.error)
                }
                delay(intervalMillis)
            }
        }
    }

    fun close() {
        job?.cancel()
        job = null
    }
}
