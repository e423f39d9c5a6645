package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Response

/**
 * Logs in to the hosted account: [startLogin] opens a login flow whose page the user signs in at,
 * [submitCode] exchanges the authorization code pasted from it for the session cookie
 * `hermes_session_at`, which [cookies] keeps (a token under the old `session_cookie` pref is moved
 * into it first). [cancelLogin] and [reset] end a flow; [dismissError] clears the last error.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val state = MutableStateFlow(AuthUiState())

    /** The running exchange, cancelled by [cancelLogin] and [reset]. */
    @JvmField
    var job: Job? = null

    val accountUrl: String = accountBaseUrl ?: ApiClient.baseUrl

    val cookies = SessionCookieStore(application) { AppHolder.securePrefs }

    val api: HermesControlApi = HermesControlApi.create(accountUrl, cookies)

    init {
        viewModelScope.launch {
            // A session token kept under the legacy pref becomes the account's cookie.
            val migrated = cookies.loadSessionCookie(accountUrl.toHttpUrl().host)
            if (migrated.isNotEmpty()) cookies.saveFromResponse(accountUrl.toHttpUrl(), migrated)
            // A session still held from before shows as signed in.
            val account = runCatching { api.account() }.getOrNull()?.takeIf { it.isSuccessful }?.body()
            if (account != null) signedIn(account)
        }
    }

    fun onCodeChange(code: String) = state.update { it.copy(authCode = code, message = null) }

    fun dismissError() = state.update { it.copy(error = null) }

    /** Opens a login flow; its page is shown for the user to sign in at. */
    fun startLogin() {
        state.update { it.copy(isLoading = true, error = null, message = null) }
        viewModelScope.launch {
            when (val result = call { api.startLogin() }) {
                is ApiSuccess -> state.update {
                    it.copy(
                        isLoading = false, phase = AuthPhase.AWAITING_CODE, flowId = result.data.flowId,
                        authUrl = result.data.authUrl, userCode = result.data.userCode,
                        expiresAt = result.data.expiresAt, authCode = "", status = "pending",
                    )
                }
                is ApiFailure -> state.update { it.copy(isLoading = false, error = result.error.message) }
            }
        }
    }

    /** Exchanges the pasted code; an empty one shows a message and sends nothing. */
    fun submitCode() {
        val snapshot = state.value
        val code = snapshot.authCode.trim()
        if (code.isEmpty()) {
            state.update { it.copy(message = "Paste the authorization code first.") }
            return
        }
        state.update { it.copy(status = "pending", message = null) }
        job = viewModelScope.launch {
            state.update { it.copy(isLoading = true) }
            when (val result = call { api.exchangeCode(AuthExchangeRequest(snapshot.flowId, code)) }) {
                is ApiSuccess -> signedIn(result.data)
                is ApiFailure -> state.update { it.copy(isLoading = false, status = "failed", error = result.error.message) }
            }
        }
    }

    /** Ends the flow here and at the account service. */
    fun cancelLogin() {
        val flowId = state.value.flowId
        reset()
        if (flowId.isNotEmpty()) viewModelScope.launch { call { api.cancelLogin(flowId) } }
    }

    /** Stops a running exchange and goes back to no flow. */
    fun reset() {
        job?.cancel()
        state.update {
            it.copy(isLoading = false, phase = AuthPhase.IDLE, authUrl = null, userCode = null, flowId = "", authCode = "", status = "pending", message = null)
        }
    }

    private fun signedIn(account: AccountResponse) = state.update {
        it.copy(
            isLoading = false, phase = AuthPhase.SIGNED_IN, status = "ok", error = null, flowId = "", authCode = "",
            authUrl = null, userCode = null, email = account.email, displayName = account.displayName,
            plan = account.plan, accountId = account.id,
        )
    }

    private suspend fun <T> call(block: suspend () -> Response<T>): ApiResult<T> = try {
        val response = block()
        if (response.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            ApiSuccess((response.body() ?: Unit) as T)
        } else {
            ApiFailure(httpError(response.code(), runCatching { response.errorBody()?.string() }.getOrNull()))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: IOException) {
        ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
    } catch (e: Exception) {
        ApiFailure(UnexpectedError("An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
    }

    companion object {
        /** Where the hosted account service is; the active gateway's address when unset. */
        @Volatile
        @JvmStatic
        var accountBaseUrl: String? = null
    }
}
