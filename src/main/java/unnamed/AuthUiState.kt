package unnamed

/**
 * What the hosted-account login screen shows. [flowId], [authUrl] and [expiresAt] belong to the
 * login flow the account service started; [authCode] is what the user pasted; [status] is
 * "pending" until the code is exchanged, then "ok" or "failed"; [message] is a hint about the
 * input, [error] a failure of a call.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val email: String? = null,
    val displayName: String? = null,
    val error: String? = null,
    val expiresAt: String? = null,
    val phase: AuthPhase = AuthPhase.IDLE,
    val authUrl: String? = null,
    val userCode: String? = null,
    val flowId: String = "",
    val plan: String? = null,
    val authCode: String = "",
    val status: String = "pending",
    val message: String? = null,
    val accountId: String? = null,
)
