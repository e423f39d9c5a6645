/*
 * Loads a batch of pasted image URIs into files within a shared byte budget. If the same
 * conversation is still current and the view model is not paused, the attachments are handed to
 * the context provider. Other failures become a user message chosen by failure type, shown only
 * under that same condition. The finally block deletes files that were not accepted, removes the
 * pending entry and clears the busy state.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import online.turkservis.aiturk.mobil.R
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.min

class PasteImagesCoroutine(
    private val pendingUris: ArrayList<Uri>,
    private val viewModel: ImagePasteInterceptor,
    private val conversation: Conversation,
    private val pendingKey: PendingPaste
) {
    suspend fun invoke() {
        val pastedImages = ArrayList<PastedImage>()
        // The whole batch may use 20 MiB, a single image at most 10 MiB of it.
        var remainingBytes = 20971520L
        var shouldEnqueue = false
        try {
            try {
                for (uri in pendingUris) {
                    // A budget of exactly zero means earlier images used all of it, so the next
                    // URI fails the batch before it is loaded.
                    if (remainingBytes == 0L) {
                        throw PasteBatchLimitException()
                    }
                    // With 15 MiB left the cap is 10 MiB; with 4 MiB left it is 4 MiB.
                    val maxBytes = min(remainingBytes, 10485760L)
                    val image =
                        viewModel.sessionState
                            .loadImage(uri, maxBytes)
                            ?: throw IOException("Unreadable pasted image")
                    pastedImages.add(image)
                    remainingBytes -= image.file.length()
                    // A negative budget means the file ran past what remained, which fails the
                    // whole batch.
                    if (remainingBytes < 0L) {
                        throw PasteBatchLimitException()
                    }
                }
                coroutineContext.ensureActive()
                if (!viewModel.paused &&
                    viewModel.busyState
                        .current() ==
                    conversation
                ) {
                    // True means the files now belong to the receiver, so the finally block keeps
                    // them.
                    shouldEnqueue =
                        viewModel
                            .contextProvider
                            .invoke(conversation, pastedImages.map { it.attachment }) as Boolean
                }
            } catch (failure: CancellationException) {
                // Rethrowing keeps cancellation from turning into an error message; cleanup still
                // runs in finally.
                throw failure
            } catch (failure: Exception) {
                if (!viewModel.paused &&
                    viewModel.busyState
                        .current() ==
                    conversation
                ) {
                    // A too-large error counts as a batch-limit error when less than one full
                    // image allowance remained, since the cap came from the batch budget (for
                    // example, 3 MiB left).
                    val stringResource =
                        if (failure is PasteBatchLimitException ||
                            (failure is PastedImageTooLargeException && remainingBytes < 10485760L)
                        ) {
                            R.string.chat_image_paste_batch_limit
                        } else {
                            when (failure) {
                                is PastedImageTooLargeException -> {
                                    R.string.chat_image_paste_too_large
                                }
                                else -> {
                                    R.string.chat_image_paste_failed
                                }
                            }
                        }
                    viewModel.notifier.show(stringResource)
                }
            }
        } finally {
            // Images that were not handed over are discarded.
            if (!shouldEnqueue) {
                // NonCancellable lets the deletion finish even while the coroutine is being
                // cancelled.
                withContext(NonCancellable + Dispatchers.IO) {
                    pastedImages.forEach { it.file.delete() }
                }
            }
            viewModel.pendingItems.remove(pendingKey)
            viewModel.setBusy(false)
        }
    }
}
