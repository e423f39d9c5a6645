package unnamed

/** The gateway's session totals (api/sessions/stats), as the sessions screen shows them. */
data class SessionStats(val totalSessions: Int, val totalMessages: Int)
