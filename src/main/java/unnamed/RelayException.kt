package unnamed

/**
 * A failure on the relay path: [code] names it as [NetworkErrorClassifier] reports it ("unknown",
 * "host_offline", "timeout", "busy", "overflow", "rejected", "closed" from the relay's close codes;
 * "network" when the relay was not reached), [reason] is the relay's close code when one came.
 */
class RelayException(@JvmField val code: String, @JvmField val reason: Int?, cause: Throwable?) :
    TaggedException(code, "Relay: " + code + (reason?.let { " ($it)" } ?: ""), cause)
