/*
 * Runs one refresh pass for a session view, in a fixed order: model info over HTTP, then an
 * optional context breakdown and usage snapshot over RPC, then the context limits, then the
 * session's token totals. Between awaits it checks for cancellation and confirms that the view
 * model still shows the same session and range, and it stops as soon as either check fails.
 * fetchWithRetry wraps each Retrofit call, retrying some failures with backoff and turning the
 * outcome into ApiSuccess or ApiFailure.
 */
package unnamed

import com.m57.hermescontrol.data.model.ModelInfoResponse
import com.m57.hermescontrol.data.model.SessionDetailResponse
import com.m57.hermescontrol.data.model.parseContextBreakdown
import com.m57.hermescontrol.data.model.parseUsageSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Refreshes the model context limit, the context usage and the token totals of one session.
 * Every state write first checks that the view model still shows the same session.
 */
internal class SessionRefreshJob(
    private val viewModel: SessionMessagesViewModel,
    private val sessionId: String,
    private val rangeFrom: Long,
    private val rangeTo: Long,
    private val rangeStep: Long,
    private val includeModel: Boolean,
    private val useCachedLimit: Boolean,
    private val modelId: String,
  ) {
    /**
     * The scope is used only for ensureActive checks; each early return leaves any state already
     * written in place.
     */
    suspend fun invoke(scope: CoroutineScope) {
      // Model info, with retries
      val modelInfoResult = fetchWithRetry<ModelInfoResponse> { ApiClient.service().getModelInfo(null) }
      scope.ensureActive()
      if (!viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) return

      // Context limit reported for the model, only when it is the selected one
      val modelContextLimit: Long? = if (modelInfoResult is ApiSuccess && !includeModel) {
        val response = modelInfoResult.data
        val selected = viewModel.mutableUiState.value.selectedModel
        val matchesSelection = if (selected != null && !selected.isBlank() && response != null) {
          val model = response.model
          if (model != null && !model.isBlank()) {
            val modelName = response.model
            val provider = response.provider
            // A selection without a slash compares only the model name, ignoring case; for example
            // "GPT-4" matches "gpt-4".
            if (!selected.contains('/')) {
              selected.equals(modelName, ignoreCase = true)
            } else {
              // "provider/model" selection
              val selectedProvider = selected.substringBefore('/')
              val selectedModelName = selected.substringAfter('/')
              // If the response has no provider, the part after the slash is compared alone, so
              // "x/m1" matches model "m1" whatever its provider.
              if (provider == null || provider.isBlank()) {
                selectedModelName.equals(modelName, ignoreCase = true)
              } else {
                selectedProvider.equals(provider, ignoreCase = true) &&
                  selectedModelName.equals(modelName, ignoreCase = true)
              }
            }
          } else {
            false
          }
        } else {
          false
        }
        // On a match, the capabilities cache is overwritten and persisted before the limit is
        // returned.
        if (matchesSelection) {
          val cache = viewModel.modelCapabilities
          val now = TimeProvider.now()
          val info = response!!
          cache.capabilities = info.capabilities
          val provider = info.provider
          // The key is "provider/model", for example "p/m1", or null when the response has no
          // provider.
          cache.modelKey = if (provider != null) provider + "/" + (info.model ?: "") else null
          cache.updatedAt = now
          cache.persist()
          // Prefers the effective length, then the auto length, then the config length; if all
          // three are null, the state's current limit is used later.
          info.effective_context_length ?: info.auto_context_length ?: info.config_context_length
        } else {
          null
        }
      } else {
        null
      }

      var breakdownUsed: Long? = null
      var breakdownMax: Long? = null
      val rpcSession = viewModel.rpcSessionKey
      if (rpcSession != null) {
        try {
          val breakdownJson = viewModel.rpcClient.request(RpcMethods.contextBreakdown(), SessionParams(rpcSession))
          scope.ensureActive()
          val breakdown = parseContextBreakdown(breakdownJson)
          if (breakdown != null) {
            val selected = viewModel.mutableUiState.value.selectedModel
            val breakdownModel = breakdown.model
            // A breakdown that names a model applies only if modelsMatch accepts it against the
            // selection; one that names no model applies only when includeModel is false.
            val applies = if (breakdownModel != null) {
              SessionMessagesViewModel.modelsMatch(selected, breakdownModel)
            } else {
              !includeModel
            }
            if (applies) {
              // Zero or negative values count as missing, so they never overwrite the stored
              // usage.
              breakdownUsed = breakdown.contextUsed?.takeIf { it > 0L }
              breakdownMax = breakdown.contextMax?.takeIf { it > 0L }
            }
          }
        } catch (e: CancellationException) {
          // Cancellation is rethrown so the generic catch below cannot swallow it.
          throw e
        } catch (e: Exception) {
          // The breakdown is optional; keep the current values
        }

        // Checked again after the breakdown request, before a second RPC call goes out.
        if (!viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) return

        if (!includeModel) {
          try {
            val snapshotJson = viewModel.rpcClient.request(RpcMethods.usageSnapshot(), SessionParams(rpcSession))
            scope.ensureActive()
            val snapshot = parseUsageSnapshot(snapshotJson)
            if (snapshot != null) {
              // The session check is repeated inside the lambda because update can run it again
              // when the state changes concurrently.
              viewModel.mutableUiState.update { state ->
                if (viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) {
                  applyUsageSnapshot(state, snapshot)
                } else {
                  state
                }
              }
            }
          } catch (e: CancellationException) {
            throw e
          } catch (e: Exception) {
            // The usage snapshot is optional
          }
        }
      }

      scope.ensureActive()
      if (!viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) return

      // Apply limits to state
      viewModel.mutableUiState.update { state ->
        if (viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) {
          // Breakdown values win over the model limit; for example, breakdownMax 200000 beats a
          // model limit of 128000, and with no breakdown and useCachedLimit false the result is
          // 128000.
          val limit = if (useCachedLimit || modelContextLimit == null) state.contextTokensMax else modelContextLimit
          state.copy(
            contextTokensUsed = breakdownUsed ?: state.contextTokensUsed,
            contextTokensMax = breakdownMax ?: limit,
          )
        } else {
          state
        }
      }

      scope.ensureActive()
      if (!viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) return
      // Skips the detail request when no messages are loaded and the app is in the background.
      if (viewModel.mutableUiState.value.messages.isEmpty() && AppContext.isInBackground()) return

      val detailResult = fetchWithRetry<SessionDetailResponse> {
        ApiClient.service().getSessionDetail(sessionId, modelId)
      }
      scope.ensureActive()
      if (detailResult is ApiSuccess) {
        val detail = detailResult.data
        // Token totals are written only when input_tokens is present; the other missing counts
        // become 0.
        val inputTokens = detail.input_tokens
        if (inputTokens != null) {
          viewModel.mutableUiState.update { state ->
            if (viewModel.isSameSession(sessionId, rangeFrom, rangeTo, rangeStep)) {
              state.copy(
                sessionTokens = SessionTokenUsage(
                  inputTokens,
                  detail.output_tokens ?: 0L,
                  detail.cache_read_tokens ?: 0L,
                  detail.cache_write_tokens ?: 0L,
                  detail.reasoning_tokens ?: 0L,
                  detail.message_count ?: 0,
                ),
              )
            } else {
              state
            }
          }
        }
      }
    }
  }

/**
 * Runs [call] up to [maxRetries] + 1 times, backing off on 5xx, 429 and retryable I/O errors.
 */
private suspend inline fun <reified T : Any> fetchWithRetry(
  maxRetries: Int = 2,
  call: suspend () -> Response<T>,
): ApiResult<T> {
  var lastError: IOException? = null
  // With the default maxRetries of 2, there are at most three attempts.
  for (attempt in 0..maxRetries) {
    try {
      val response = call()
      if (response.isSuccessful) {
        return ApiSuccess(response.body() as T)
      }
      val code = response.code()
      // A failure to read the error body becomes null, so the HTTP error is still reported.
      val errorBody = try {
        response.errorBody()?.string()
      } catch (e: Exception) {
        null
      }
      // Only 5xx and 429 are retried, and only while attempts remain; any other code, or one of
      // these on the last attempt, fails at once.
      if ((code in 500..599 || code == 429) && attempt < maxRetries) {
        // The base delay doubles each time, 500 ms and then 1000 ms, before withJitter is applied.
        delay(withJitter((1 shl attempt) * 500L))
        continue
      }
      return ApiFailure(httpError(code, errorBody))
    } catch (e: IOException) {
      // An I/O error is retried only if isRetryableNetworkError accepts it and attempts remain.
      if (attempt == maxRetries || !isRetryableNetworkError(e)) {
        return ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
      }
      lastError = e
      delay(withJitter((1 shl attempt) * 500L))
    } catch (e: CancellationException) {
      // This catch comes before the generic one so cancellation is not reported as an
      // UnexpectedError.
      throw e
    } catch (e: Exception) {
      return ApiFailure(UnexpectedError("An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
    }
  }
  return ApiFailure(
    NetworkError(
      "Network connection failure after $maxRetries attempts: ${lastError?.message}",
      lastError ?: IOException("Unknown connection error"),
    ),
  )
}
