package unnamed

/** Where the hosted-account login stands: no flow, a flow waiting for its code, or signed in. */
enum class AuthPhase { IDLE, AWAITING_CODE, SIGNED_IN }
