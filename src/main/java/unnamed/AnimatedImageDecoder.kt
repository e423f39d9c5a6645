/*
 * Decodes an image file into a Drawable with the platform ImageDecoder. For animated results it
 * then applies the request's repeat count and start and end callbacks, and wraps the drawable in
 * FittedDrawable with the request scale. decode does the blocking decode and then hands the
 * drawable to applyAnimationOptions.
 */
package unnamed

import android.graphics.ImageDecoder
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import coil3.asImage
import coil3.decode.DecodeResult
import coil3.decode.Decoder
import coil3.decode.ImageSource
import coil3.gif.animationEndCallback
import coil3.gif.animationStartCallback
import coil3.gif.repeatCount
import coil3.request.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

internal class AnimatedImageDecoder(
    private val imageSource: ImageSource,
    private val options: Options,
    private val allowHardware: Boolean,
) : Decoder {

    override suspend fun decode(): DecodeResult {
        // This stays false because the decoder only sets the allocator and no sample size, so the
        // result is reported as not sampled.
        var isSampled = false
        // runInterruptible lets coroutine cancellation interrupt the blocking decode. The header
        // listener forces software allocation when hardware bitmaps are not allowed.
        val decoded = runInterruptible {
            ImageDecoder.decodeDrawable(ImageDecoder.createSource(imageSource.file().toFile())) { decoder, _, _ ->
                decoder.allocator = if (allowHardware) ImageDecoder.ALLOCATOR_DEFAULT else ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }
        val drawable = applyAnimationOptions(decoded)
        return DecodeResult(drawable.asImage(), isSampled)
    }

    suspend fun applyAnimationOptions(drawable: Drawable): Drawable {
        // Static images come back unchanged, with no callbacks and no FittedDrawable wrapping.
        if (drawable !is AnimatedImageDrawable) {
            return drawable
        }
        val repeatCount = options.repeatCount
        // -2 leaves the drawable's own repeat count in place
        if (repeatCount != -2) {
            drawable.repeatCount = options.repeatCount
        }
        val onStart = options.animationStartCallback
        val onEnd = options.animationEndCallback
        if (onStart != null || onEnd != null) {
            // Callbacks are registered on the main thread, and immediate skips the redispatch when
            // the caller is already there.
            withContext(Dispatchers.Main.immediate) {
                drawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                    override fun onAnimationStart(animated: Drawable) {
                        onStart?.invoke()
                    }

                    override fun onAnimationEnd(animated: Drawable) {
                        onEnd?.invoke()
                    }
                })
            }
        }
        return FittedDrawable(drawable, this.options.scale)
    }
}
