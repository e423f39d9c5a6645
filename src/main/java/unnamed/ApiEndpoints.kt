package unnamed

/**
 * Paths of the hosted account's billing calls ([HermesControlApi]): the subscription's state, its
 * change, preview of a change, upgrade and resume, and the usage bars.
 */
object ApiEndpoints {
    const val SUBSCRIPTION_STATE = "api/billing/subscription"
    const val SUBSCRIPTION_CHANGE = "api/billing/subscription/change"
    const val SUBSCRIPTION_PREVIEW = "api/billing/subscription/preview"
    const val SUBSCRIPTION_UPGRADE = "api/billing/subscription/upgrade"
    const val SUBSCRIPTION_RESUME = "api/billing/subscription/resume"
    const val USAGE_BARS = "api/billing/usage"
}
