package unnamed

/** A `when` over a sealed result or an enum that matched no branch: Kotlin's own failure for it. */
fun noBranchMatched(): Unit = throw NoWhenBranchMatchedException()
