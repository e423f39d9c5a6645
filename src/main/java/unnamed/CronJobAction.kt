package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One REST action on the cron job [id], run by [runCronJob] on the view model's I/O dispatcher:
 * op 2 deletes it, 3 runs it now, 4 pauses it, 5 resumes it.
 */
class CronJobAction(private val op: Int, private val id: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
    suspend (CoroutineScope) -> ApiResult<Unit> {

    override suspend fun invoke(scope: CoroutineScope): ApiResult<Unit> = when (op) {
        2 -> ApiClient.call { deleteCronJob(id) }
        3 -> ApiClient.call { triggerCronJob(id) }
        4 -> ApiClient.call { pauseCronJob(id) }
        5 -> ApiClient.call { resumeCronJob(id) }
        else -> throw IllegalArgumentException("Unknown cron job action $op")
    }
}
