/*
 * Puts several suspend operations behind one two-argument invoke and picks the behaviour from an
 * integer tag fixed at construction. The function constructor stores a transform whose arguments
 * come from an argument array and whose result goes to a flow collector. The resolver constructor
 * fixes tag 4 and stores the Uri in source and the resolver in parts, for copying a stream into a
 * document.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import java.io.InputStream
import kotlinx.coroutines.flow.FlowCollector

class DispatchCoroutine private constructor(
    private val dispatch: Int,
    private val source: Any?,
    private val parts: Any?,
) {
    /**
     * Tag 4 reaches the else branch, which reads source as a Uri and parts as a ContentResolver.
     */
    constructor(resolver: ContentResolver, uri: Uri) : this(4, uri, resolver)

    constructor(block: Function<*>, dispatch: Int) : this(dispatch, block, null)

    // Cases 0-3 emit the result of the wrapped transform; the last case copies a stream into a document.
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(first: Any?, second: Any?) {
        when (dispatch) {
            0 -> {
                val collector = first as FlowCollector<Any?>
                collector.emit((source as suspend (Any?) -> Any?)(second))
            }
            1 -> {
                val collector = first as FlowCollector<Any?>
                // The array needs at least three entries, passed in order as the transform's
                // parameters; a shorter array throws an index exception.
                val objectArray = second as Array<Any?>
                collector.emit(
                    (source as suspend (Any?, Any?, Any?) -> Any?)(objectArray[0], objectArray[1], objectArray[2])
                )
            }
            2 -> {
                val collector = first as FlowCollector<Any?>
                val objectArray2 = second as Array<Any?>
                collector.emit(
                    (source as suspend (Any?, Any?, Any?, Any?) -> Any?)(
                        objectArray2[0], objectArray2[1], objectArray2[2], objectArray2[3]
                    )
                )
            }
            3 -> {
                val collector = first as FlowCollector<Any?>
                val objectArray3 = second as Array<Any?>
                collector.emit((source as suspend (Any?, Any?) -> Any?)(objectArray3[0], objectArray3[1]))
            }
            else -> {
                val inputStream = first as InputStream
                val outputStream = (parts as ContentResolver).openOutputStream(source as Uri)
                    ?: error("Failed to open target document output stream")
                // use closes the output stream even if copying fails; the input stream is not
                // closed here and stays open for the caller.
                outputStream.use { target ->
                    inputStream.copyTo(target)
                }
            }
        }
    }
}
