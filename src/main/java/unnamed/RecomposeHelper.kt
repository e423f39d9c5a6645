// Stand-in (written for the build): StringBuilder steps of the app's generated toString methods.
package unnamed

object RecomposeHelper {
    /** Appends [value], [label], [next] and [nextLabel]. */
    @JvmStatic
    fun appendFields(builder: StringBuilder, value: Any?, label: String, next: Any?, nextLabel: String) {
        builder.append(value).append(label).append(next).append(nextLabel)
    }

    /** Appends the last field and the closing text; returns the whole string. */
    @JvmStatic
    fun appendEnd(builder: StringBuilder, value: Any?, end: String): String = builder.append(value).append(end).toString()
}
