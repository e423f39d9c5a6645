package unnamed

/** The token count shown under a message, estimated from its text: one token per word. */
object TokenCounter {
    @JvmStatic
    fun count(text: String): Int = text.split(Regex("\\s+")).count { it.isNotEmpty() }
}
