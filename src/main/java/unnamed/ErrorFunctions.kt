package unnamed

/**
 * The small functions [NetworkErrorClassifier] walks a failure with, selected by [id]: 14, 15 and
 * 18 step from a throwable to its cause, 16 gives the text a link of the chain is searched by
 * (its class name and message).
 */
class ErrorFunctions(private val id: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val t = p1 as Throwable
        return when (id) {
            16 -> t.javaClass.name + ": " + (t.message ?: "")
            else -> t.cause
        }
    }
}

/** Matches a link of a cause chain that is a [TaggedException]. */
object TaggedErrorFilter : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = p1 is TaggedException
}

/**
 * A failure that already knows its category: [tag] reads like "net:dns" or "net:dns,io:timeout"
 * (see [NetworkErrorClassifier.TAG_PATTERN]) and overrides the type checks of
 * [NetworkErrorClassifier.classifyRequestFailure].
 */
open class TaggedException(@JvmField val tag: String, message: String? = null, cause: Throwable? = null) :
    java.io.IOException(message ?: tag, cause)
