/*
 * Branch 0 collects the owner's events into a ChatStreamerCallback with mode 5. Any other branch
 * calls updateFlag(false).
 */
package unnamed

class FlagUpdateCoroutine(
    private val owner: ChatStreamer,
    private val branch: Int
) {
    suspend fun invoke(): Any? {
        return when (branch) {
            // Collecting the events never completes.
            0 -> owner.events.collect(ChatStreamerCallback(owner, 5))
            else -> owner.updateFlag(false)
        }
    }
}
