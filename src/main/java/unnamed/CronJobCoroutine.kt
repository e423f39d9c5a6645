/*
 * Deletes, pauses or resumes a cron job by running a CronJobAction on the view model's IO
 * dispatcher, then handles the result only if the caller's context window is still current.
 * Failures are reported to the view model, and either way the state's current job list is cached
 * under the window's "default" key.
 */
package unnamed

import kotlinx.coroutines.withContext

suspend fun deleteCronJob(manager: ContextWindow?, context: AutomationsViewModel, name: String, param: List<*>) {
    // Each wrapper differs only in the op code and the error prefix it passes.
    runCronJob(context, name, param, manager, 2, "Failed to delete cron job: ")
}
suspend fun pauseCronJob(manager: ContextWindow?, context: AutomationsViewModel, name: String, param: List<*>) {
    runCronJob(context, name, param, manager, 4, "Failed to pause cron job: ")
}
suspend fun resumeCronJob(manager: ContextWindow?, context: AutomationsViewModel, name: String, param: List<*>) {
    runCronJob(context, name, param, manager, 5, "Failed to resume cron job: ")
}
private suspend fun runCronJob(context: AutomationsViewModel, name: String, param: List<*>, manager: ContextWindow?, op: Int, s: String) {
    val stateFlow = context.state
    val cache = context.cache
    val result = withContext(context.ioDispatcher, CronJobAction(op, name, null))
    // If AppHolder.current() throws, current is null, so with a non-null manager the result is
    // ignored entirely.
    val current = runCatching { AppHolder.current() }.getOrNull()
    // Only apply the outcome while the same context window is still active
    if (manager == null || current == manager) {
        when (result) {
            is ApiSuccess<*> -> {
                // With a null manager nothing is cached; only failures are still reported.
                if (manager != null) {
                    val apiKey = manager.keyFor("default")
                    val activeJobs = stateFlow.value.jobs
                    cache.save(apiKey, activeJobs)
                }
            }
            is ApiFailure -> {
                // The message is the prefix plus the error text, e.g. "Failed to delete cron job:
                // " followed by result.error.message.
                context.onActionFailed(param, s + result.error.message)
                if (manager != null) {
                    val apiKey = manager.keyFor("default")
                    val activeJobs = stateFlow.value.jobs
                    cache.save(apiKey, activeJobs)
                }
            }
        }
    }
}
