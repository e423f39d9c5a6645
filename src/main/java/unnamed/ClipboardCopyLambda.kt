/*
 * Suspend block that wraps the source text in an unlabeled plain-text ClipData and sets it as the
 * primary clip on what holder, cast to hg, returns.
 */
package unnamed

import android.content.ClipData
import kotlinx.coroutines.CoroutineScope

class ClipboardCopyLambda(
    val holder: hr0,
    val textSource: CopyableText,
    val switchId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val data = ClipData.newPlainText(null, textSource.text)
        (holder as hg).a.a().setPrimaryClip(data)
    }
}
