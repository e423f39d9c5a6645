/*
 * Turns a recorded audio file into transcript text through a remote transcription service.
 * transcribeFile reads and base64-encodes the file into a data URI, sizes the request timeout from
 * it, and hands it to requestWithRetry, which maps HTTP and I/O outcomes to ApiSuccess or
 * ApiFailure. Connection and host lookup failures get one more full call after a short pause. A
 * successful response yields its trimmed transcript.
 */
package unnamed

import com.m57.hermescontrol.data.model.AudioTranscriptionRequest
import com.m57.hermescontrol.data.model.AudioTranscriptionResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Base64

class VoiceNoteTranscriber {
    /**
     * Must be assigned before transcribeFile runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transcriptionApi: ServiceFactory

    suspend fun transcribeFile(file: File): ApiResult<String>? {
        val audioBytes = try {
            file.readBytes()
        } catch (e: IOException) {
            // A read failure is returned as a result rather than thrown, and no request is made.
            return ApiFailure(UnexpectedError("Failed to read the voice note: ${e.message}", e))
        }
        // The timeout below follows this URI's length: a 3,000,000-character URI gives 300000 ms,
        // and any URI up to 1,800,000 characters gets the 180000 ms floor.
        val dataUri = "data:audio/mp4;base64," + Base64.getEncoder().encodeToString(audioBytes)
        // The request timeout grows with the payload size, within fixed bounds.
        val fetchTimeoutMs = ((dataUri.length + 9L) / 10).coerceIn(180000L, 600000L)
        val service = (transcriptionApi.create(fetchTimeoutMs)) as ApiService2
        var result = requestWithRetry(service, dataUri)
        if ((result is ApiFailure)) {
            val networkError = (result.error as? NetworkError)
            // Only a refused connection or a failed host lookup earns a second call, after 750 ms;
            // HTTP errors and other I/O failures are returned unchanged.
            if (((networkError?.ioException is ConnectException) || (networkError?.ioException is UnknownHostException))) {
                delay(750L)
                result = requestWithRetry(service, dataUri)
            }
        }
        // A success with no body or no transcript yields an empty string.
        return when {
            (result is ApiSuccess) -> ApiSuccess((result.data?.transcript ?: "").trim())
            (result is ApiFailure) -> result
            else -> throw NoWhenBranchMatchedException()
        }
    }

    suspend fun requestWithRetry(service: ApiService2, dataUri: String): ApiResult<AudioTranscriptionResponse> {
        var attempt = 0
        // With maxRetries at 0, each call makes a single attempt, because both the attempt <
        // maxRetries check and the attempt == maxRetries check stop at the first failure.
        val maxRetries = 0
        var lastException: IOException? = null
        while (true) {
            try {
                val transcribeRes = service.transcribeAudio(AudioTranscriptionRequest(dataUri, "audio/mp4"))
                if (transcribeRes.isSuccessful) {
                    val body = transcribeRes.body() as AudioTranscriptionResponse
                    return ApiSuccess(body)
                }
                val statusCode = transcribeRes.code()
                // A failure while reading the error body leaves it null instead of turning the
                // HTTP error into an unexpected one.
                val errorBody = try {
                    transcribeRes.errorBody()?.string()
                } catch (e: Exception) {
                    null
                }
                // Server errors and rate limiting are retried with exponential backoff.
                if ((((statusCode in 500..599) || (statusCode == 429)) && (attempt < maxRetries))) {
                    // Waits 500 ms times 2 to the power of attempt, giving 500, 1000 and 2000 ms
                    // for attempts 0, 1 and 2, passed through withJitter.
                    delay(withJitter((1 shl attempt) * 500L))
                } else {
                    return ApiFailure(httpError(statusCode, errorBody))
                }
            } catch (e: IOException) {
                if ((attempt == maxRetries) || !isRetryableNetworkError(e)) {
                    return ApiFailure(NetworkError("Network connection failure: ${e.message ?: "Unknown connection error"}", e))
                }
                val delayTime = (1 shl attempt) * 500L
                delay(withJitter(delayTime))
                lastException = e
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return ApiFailure(UnexpectedError("An unexpected error occurred: ${e.localizedMessage ?: e.message}", e))
            }
            if (attempt == maxRetries) {
                break
            }
            attempt++
        }
        return ApiFailure(
            NetworkError(
                "Network connection failure after $maxRetries attempts: ${lastException?.message}",
                lastException ?: IOException("Unknown connection error")
            )
        )
    }
}
