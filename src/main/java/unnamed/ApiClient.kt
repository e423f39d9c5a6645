package unnamed

import com.m57.hermescontrol.data.model.SessionListResponse
import java.io.IOException
import kotlinx.coroutines.CancellationException
import okhttp3.CookieJar
import retrofit2.Response

/**
 * The app's REST client for the active gateway: it builds [ApiService2] on the stored server
 * address and token (set through [configure] when a gateway is paired or switched), with the
 * session cookie kept in [cookieJar], and wraps calls as [ApiResult].
 */
object ApiClient {
    /** The default address, the gateway on this device. */
    const val DEFAULT_BASE_URL = "https://127.0.0.1:9119/"

    @JvmStatic
    val instance: ApiClient get() = this

    @Volatile
    var baseUrl: String = DEFAULT_BASE_URL
        private set

    @Volatile
    var token: String? = null
        private set

    /** Where the gateway's session cookie is kept: a [SessionCookieStore] once the app has started. */
    @Volatile
    var cookieJar: CookieJar = CookieJar.NO_COOKIES
        set(value) {
            synchronized(this) {
                field = value
                cached = null
            }
        }

    @Volatile
    private var cached: ApiService2? = null

    /** Points the client at [baseUrl] with [token]; the service is rebuilt on the next call. */
    @JvmStatic
    fun configure(baseUrl: String, token: String?) {
        synchronized(this) {
            if (baseUrl != this.baseUrl) cached = null
            this.baseUrl = baseUrl
            this.token = token
        }
    }

    @JvmStatic
    fun service(): ApiService2 {
        cached?.let { return it }
        return synchronized(this) {
            cached ?: NetworkModule.retrofit(baseUrl, NetworkModule.apiClient({ token }, cookieJar))
                .create(ApiService2::class.java)
                .also { cached = it }
        }
    }

    @Volatile
    private var kanban: Pair<ApiService2, KanbanApi>? = null

    /** The kanban plugin's routes, on the same address, token and cookies as [service]. */
    @JvmStatic
    fun kanbanApi(): KanbanApi {
        val service = service()
        kanban?.takeIf { it.first === service }?.let { return it.second }
        return NetworkModule.retrofit(baseUrl, NetworkModule.apiClient({ token }, cookieJar))
            .create(KanbanApi::class.java)
            .also { kanban = service to it }
    }

    /** Runs one call of [KanbanApi] as [call] runs those of [ApiService2]. */
    suspend fun <T> kanbanCall(block: suspend KanbanApi.() -> Response<T>): ApiResult<T> = call { kanbanApi().block() }

    /** The most recent sessions, [limit] from [offset]. */
    suspend fun fetchSessions(limit: Int, offset: Int): ApiResult<SessionListResponse> =
        call { listSessions(limit, offset, "recent", null, null) }

    /**
     * Runs one REST call: a 2xx answer gives [ApiSuccess] with its body (Unit for an empty one),
     * any other status the error of [httpError] (401 is [AuthExpiredError]), an I/O failure a
     * [NetworkError], anything else an [UnexpectedError].
     */
    suspend fun <T> call(block: suspend ApiService2.() -> Response<T>): ApiResult<T> =
        try {
            val response = service().block()
            if (response.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                ApiSuccess((response.body() ?: Unit) as T)
            } else {
                val errorBody = try {
                    response.errorBody()?.string()
                } catch (e: IOException) {
                    null
                }
                ApiFailure(httpError(response.code(), errorBody))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            ApiFailure(NetworkError("Network connection failure: " + (e.message ?: "Unknown connection error"), e))
        } catch (e: Exception) {
            ApiFailure(UnexpectedError("An unexpected error occurred: " + (e.localizedMessage ?: e.message), e))
        }
}
