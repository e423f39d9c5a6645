/*
 * Sends a plugin update request through the service, retrying some failures, and writes the
 * outcome into the view model's state as a message or a pending consent request. Responses become
 * ApiSuccess or ApiFailure. A result is applied only when force still equals viewModel.generation
 * and context still equals the current AppHolder.snapshotFlow value. Otherwise, state is left
 * untouched. The finally block runs on success, failure or cancellation and calls
 * finishPluginUpdate under the same generation check.
 */
package unnamed

import com.m57.hermescontrol.data.model.PluginUpdateRequest
import com.m57.hermescontrol.data.model.PluginUpdateResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import java.io.IOException

class PluginUpdateCoroutine(
    private val force: Int,
    private val viewModel: PluginViewModel,
    private val context: ConnectionSnapshot?,
    private val pluginName: String,
    private val service: ApiService2,
    private val forceRefresh: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = viewModel.state
        try {
            val result: ApiResult<PluginUpdateResult> = run {
                val maxRetries = 2
                var lastError: IOException? = null
                // The range 0..maxRetries gives at most three attempts, numbered 0, 1 and 2.
                for (attempt in 0..maxRetries) {
                    try {
                        val response = service.updateAgentPlugin(pluginName, PluginUpdateRequest(forceRefresh))
                        if (response.isSuccessful) {
                            // A null body fails this cast and ends in the generic Exception catch
                            // below as an UnexpectedError.
                            return@run ApiSuccess(response.body() as PluginUpdateResult)
                        }
                        val code = response.code()
                        // If reading the error body fails, it becomes null, so the status code
                        // still yields an httpError failure.
                        val errorBody = try {
                            response.errorBody()?.string()
                        } catch (e: Exception) {
                            null
                        }
                        // Server errors and rate limiting are retried with exponential backoff
                        if ((code in 500..599 || code == 429) && attempt < maxRetries) {
                            // The base wait is 500 ms after attempt 0 and 1000 ms after attempt 1,
                            // and withJitter adjusts it. On the last attempt the check fails, so
                            // the failure is returned without waiting.
                            delay(withJitter((1 shl attempt) * 500L))
                            continue
                        }
                        return@run ApiFailure(httpError(code, errorBody))
                    } catch (e: IOException) {
                        // If the network error is not retryable, it fails at once, on any attempt.
                        if (attempt == maxRetries || !isRetryableNetworkError(e)) {
                            return@run ApiFailure(
                                NetworkError(
                                    "Network connection failure: " + (e.message ?: "Unknown connection error"),
                                    e
                                )
                            )
                        }
                        delay(withJitter((1 shl attempt) * 500L))
                        lastError = e
                    } catch (e: CancellationException) {
                        // CancellationException is rethrown before the broad Exception catch, so
                        // cancellation is not reported as an UnexpectedError.
                        throw e
                    } catch (e: Exception) {
                        return@run ApiFailure(
                            UnexpectedError(
                                "An unexpected error occurred: " + (e.localizedMessage ?: e.message),
                                e
                            )
                        )
                    }
                }
                // The loop ends without returning only after all retries. In that case lastError
                // holds the last retried IOException, or a generic one if none was recorded.
                ApiFailure(
                    NetworkError(
                        "Network connection failure after $maxRetries attempts: ${lastError?.message}",
                        lastError ?: IOException("Unknown connection error")
                    )
                )
            }

            // Only apply the result if this request is still current and the context has not changed
            if (force == viewModel.generation &&
                context == runCatching { AppHolder.snapshotFlow.value }.getOrNull()
            ) {
                when (result) {
                    is ApiSuccess -> {
                        val updateResult = result.data
                        // consentRequired is checked before ok. The pending request keeps the
                        // context captured when this coroutine was built.
                        if (updateResult.consentRequired) {
                            state.update {
                                it.copy(pendingConsent = PluginConsentRequest(pluginName, updateResult, context))
                            }
                        } else if (!updateResult.ok) {
                            state.update {
                                val error = updateResult.error ?: "Update refused"
                                it.copy(message = "Failed to update plugin: $error")
                            }
                        } else {
                            state.update {
                                it.copy(
                                    message = if (updateResult.unchanged) "Plugin is already up to date"
                                    else "Plugin updated successfully"
                                )
                            }
                            // setLoading(true) runs only on a successful update that needed no
                            // consent.
                            viewModel.setLoading(true)
                        }
                    }
                    is ApiFailure -> state.update {
                        it.copy(message = "Failed to update plugin: " + result.error.message)
                    }
                }
            }
        } finally {
            // If the generation has moved on, finishPluginUpdate is not called, so only the
            // request matching the current generation finishes the update.
            if (force == viewModel.generation) {
                viewModel.finishPluginUpdate(pluginName)
            }
        }
    }
}
