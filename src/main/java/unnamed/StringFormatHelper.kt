package unnamed

/** Short texts made of numbers, for the screens. */
object StringFormatHelper {
    /**
     * An MCP server's tool summary (McpServerCard): the tool count, then the tokens their schemas
     * are estimated to take when any tool reported its size, e.g. "3 tools · ~120 tokens".
     */
    @JvmStatic
    fun toolSummary(count: Int, estimatedTokens: Int?): String =
        (if (count == 1) "1 tool" else "$count tools") + (estimatedTokens?.let { " · ~$it tokens" } ?: "")
}
