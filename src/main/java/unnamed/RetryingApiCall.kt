/*
 * Wraps two Kanban API calls, a task update and an attachment upload, in a loop of up to three
 * tries and returns ApiSuccess or ApiFailure as Any. A 5xx or 429 status, or an IOException
 * accepted by isRetryableNetworkError, waits withJitter of 500 ms doubled per attempt and then
 * tries again. Any other outcome returns at once. updateTask goes through attemptUpdateTask and
 * drops the cached entry only after success.
 */
package unnamed

import com.m57.hermescontrol.data.model.UpdateTaskBody
import kotlinx.coroutines.delay
import java.io.IOException
import java.util.concurrent.CancellationException

class RetryingApiCall(
    private val getApi: () -> KanbanApi,
    private val getCache: MutableMap<String, Any?>
) {
    /**
     * This limits the attempt index, so the loop runs attempts 0, 1 and 2, which is three calls in
     * all, with a delay only before the second and third.
     */
    private val maxAttempts = 2

    /**
     * cacheKey is also the task id sent to the API, and a failure leaves the cache entry in place.
     */
    suspend fun updateTask(cacheKey: String, sessionId: String, body: UpdateTaskBody): Any {
        val result = attemptUpdateTask(sessionId, cacheKey, body)
        if (result is ApiSuccess<*>) getCache.remove(cacheKey)
        return result
    }

    // Server errors (5xx) and rate limiting (429) are retried with exponential backoff.
    private suspend fun attemptUpdateTask(sessionId: String, taskId: String, body: UpdateTaskBody): Any {
        var lastError: IOException? = null
        for (attempt in 0..maxAttempts) {
            try {
                // getApi is called on every attempt, so each try uses whatever instance it returns
                // at that moment.
                val (response, data, errorBody) = getApi().updateTask(sessionId, taskId, body).let { Triple(it.raw(), it.body(), it.errorBody()) }
                if (response.isSuccessful) {
                    // A successful response with no body throws here, and the generic Exception
                    // handler below turns that throw into UnexpectedError.
                    return ApiSuccess(data ?: throw NullPointerException("null cannot be cast to non-null type com.m57.hermescontrol.data.model.UpdateTaskResponse"))
                }
                val code = response.code
                // Reading the error body can itself fail; that failure becomes null so the HTTP
                // code still reaches httpError.
                val parsedSubcode = try {
                    errorBody?.string()
                } catch (e: Exception) {
                    null
                }
                // The base delay is 500 ms on attempt 0 and 1000 ms on attempt 1. On the last
                // attempt a 5xx or 429 goes to the failure branch.
                if ((code in 500..599 || code == 429) && attempt < maxAttempts) delay(withJitter((1L shl attempt) * 500L))
                else {
                    return ApiFailure(httpError(code, parsedSubcode))
                }
            } catch (e: IOException) {
                when {
                    // A non-retryable IOException fails at once, even on attempt 0. A retryable
                    // one is kept in lastError before the next try.
                    attempt == maxAttempts || !isRetryableNetworkError(e) ->
                        return ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
                    else -> {
                        lastError = e
                        delay(withJitter((1L shl attempt) * 500L))
                    }
                }
            } catch (e: CancellationException) {
                // This catch must come before the Exception catch so coroutine cancellation
                // propagates instead of being reported as UnexpectedError.
                throw e
            } catch (e: Exception) {
                return ApiFailure(
                    UnexpectedError(
                        "An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
            }
        }
        return ApiFailure(
            NetworkError(
                "Network connection failure after $maxAttempts attempts: ${lastError?.message}",
                lastError ?: IOException("Unknown connection error")))
    }

    /**
     * Uses the same retry, backoff and error mapping as attemptUpdateTask, with cacheKey passed as
     * the API's second argument; no cache entry is removed here.
     */
    suspend fun uploadAttachment(sessionId: String, cacheKey: String, body: AttachmentUploadBody): Any {
        var lastError: IOException? = null
        for (attempt in 0..maxAttempts) {
            try {
                val (responseCtx, data, errorBody) =
                    getApi().uploadAttachment(sessionId, cacheKey, body).let { Triple(it.raw(), it.body(), it.errorBody()) }
                if (responseCtx.isSuccessful) {
                    return ApiSuccess(data ?: throw NullPointerException("null cannot be cast to non-null type com.m57.hermescontrol.data.model.AttachmentUploadResponse"))
                }
                val code = responseCtx.code
                val parsedSubcode = try {
                    errorBody?.string()
                } catch (e: Exception) {
                    null
                }
                if ((code in 500..599 || code == 429) && attempt < maxAttempts) delay(withJitter((1L shl attempt) * 500L))
                else return ApiFailure(httpError(code, parsedSubcode))
            } catch (e: IOException) {
                when {
                    attempt == maxAttempts || !isRetryableNetworkError(e) ->
                        return ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
                    else -> {
                        lastError = e
                        delay(withJitter((1L shl attempt) * 500L))
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return ApiFailure(
                    UnexpectedError(
                        "An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
            }
        }
        return ApiFailure(
            NetworkError(
                "Network connection failure after $maxAttempts attempts: ${lastError?.message}",
                lastError ?: IOException("Unknown connection error")))
    }
}
