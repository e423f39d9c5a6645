package unnamed

/*
 * The agent's questions that wait in the chat for a typed answer (ChatUiState's sudoPrompt,
 * secretPrompt, vaultUnlockPrompt, vaultSaveLoginPrompt, vaultCodePrompt), built from the
 * requests as SessionMessagesViewModel.11.kt builds them. [serverRequestId] is the gateway's
 * request, answered on the socket.
 */

/** The agent needs the sudo password (SessionMessagesViewModel.11.kt names it TurnRef). */
data class SudoPrompt(val requestId: String?, val sessionId: String?, val serverRequestId: String?)

/** The agent needs the value of [envVar], asking with [prompt]. */
data class SecretPrompt(val requestId: String?, val sessionId: String?, val envVar: String?, val prompt: String?, val serverRequestId: String?)

/** The agent asks to unlock the vault [backend], shown as [displayName]. */
data class VaultUnlockPrompt(val requestId: String?, val sessionId: String?, val backend: String?, val displayName: String?, val serverRequestId: String?)

/** The agent asks whether to keep the login used at [origin] ([site]); SessionMessagesViewModel.11.kt names it LoginPrompt. */
data class VaultSaveLoginPrompt(val requestId: String?, val sessionId: String?, val origin: String?, val site: String?, val serverRequestId: String?)

/** The agent needs a one-time code for [site]; [hint] says where it was sent. */
data class VaultCodePrompt(val requestId: String?, val sessionId: String?, val site: String?, val hint: String?, val serverRequestId: String?)
