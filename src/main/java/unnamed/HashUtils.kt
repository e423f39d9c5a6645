// Stand-in (written for the build): the hashing and toString steps that the app's generated
// equals/hashCode/toString call.
package unnamed

/** Folds [value]'s hash (0 for null) into [hash] and multiplies by [factor]. */
fun hashField(hash: Int, factor: Int, value: Any?): Int = (hash + (value?.hashCode() ?: 0)) * factor

/** Folds [flag]'s hash into [hash] and multiplies by [factor]. */
fun hashFlag(hash: Int, factor: Int, flag: Boolean): Int = (hash + flag.hashCode()) * factor

/** Folds [value]'s hash (0 for null) into [hash] and multiplies by [factor]. */
fun hash(value: Any?, hash: Int, factor: Int): Int = (hash + (value?.hashCode() ?: 0)) * factor

/** Starts a toString: [head] + [first] + [label] + [second] + [nextLabel]. */
fun startToString(head: String, label: String, second: Any?, nextLabel: String, first: Any?): StringBuilder =
    StringBuilder(head).append(first).append(label).append(second).append(nextLabel)
