package unnamed

/** The two lists of the sessions screen: conversations, and automations (the cron sessions). */
enum class SessionCategory {
    CONVERSATIONS,
    AUTOMATIONS,
}
