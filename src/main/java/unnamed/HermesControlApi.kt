package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okhttp3.CookieJar
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** A login flow the account service started: the page to sign in at and the flow's id. */
@Serializable
data class AuthFlowResponse(
    @SerialName("flow_id") val flowId: String,
    @SerialName("auth_url") val authUrl: String,
    @SerialName("user_code") val userCode: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)

@Serializable
data class AuthExchangeRequest(
    @SerialName("flow_id") val flowId: String,
    val code: String,
)

/** The signed-in account. */
@Serializable
data class AccountResponse(
    val id: String,
    val email: String,
    @SerialName("display_name") val displayName: String? = null,
    val plan: String? = null,
)

/** The plan a preview of a subscription change is asked for. */
@Serializable
data class PreviewPayload(@SerialName("subscription_type_id") val newTypeId: String)

/** The plan an upgrade is asked for. */
@Serializable
data class UpgradePayload(@SerialName("subscription_type_id") val newTypeId: String)

/**
 * The hosted account's REST API: login flows, whose code is exchanged for the session cookie
 * (`hermes_session_at`, kept by [SessionCookieStore]), and the signed-in account. (Its subscription and
 * usage bars are asked of the gateway over the socket: [ApiEndpoints].)
 */
interface HermesControlApi {
    @POST("api/auth/flows")
    suspend fun startLogin(): Response<AuthFlowResponse>

    @POST("api/auth/exchange")
    suspend fun exchangeCode(@Body request: AuthExchangeRequest): Response<AccountResponse>

    @DELETE("api/auth/flows/{id}")
    suspend fun cancelLogin(@Path("id") flowId: String): Response<Unit>

    @GET("api/auth/me")
    suspend fun account(): Response<AccountResponse>

    companion object {
        /** The API on [baseUrl], with the session cookie kept in [cookieJar]. */
        @JvmStatic
        fun create(baseUrl: String, cookieJar: CookieJar): HermesControlApi =
            NetworkModule.retrofit(baseUrl, NetworkModule.apiClient({ null }, cookieJar))
                .create(HermesControlApi::class.java)
    }
}
