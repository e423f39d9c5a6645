package unnamed

import android.graphics.ImageDecoder
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

internal class AnimatedImageDecoder(
    private val imageSource: EncodedImageSource,
    private val options: DecodeOptions,
    private val allowHardware: Boolean,
) : ImageDecoding {

    /**
     * Decoding blocks, so it runs interruptibly and cancelling the coroutine interrupts it.
     * Hardware allocation is allowed only when allowHardware is set.
     */
    override suspend fun decode(): DecodedImage {
        var isSampled = false
        val decoded = runInterruptible {
            ImageDecoder.decodeDrawable(ImageDecoder.createSource(imageSource.file())) { decoder, _, _ ->
                decoder.allocator = if (allowHardware) ImageDecoder.ALLOCATOR_DEFAULT else ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }
        val drawable = applyAnimationOptions(decoded)
        return DecodedImage(drawable.toImage(), isSampled)
    }

    suspend fun applyAnimationOptions(drawable: Drawable): Drawable {
        // Non-animated results are returned as they are, without the scale wrapper.
        if (drawable !is AnimatedImageDrawable) {
            return drawable
        }
        val repeatCount = options.extra(repeatCountExtra)
        // -2 leaves the drawable's own repeat count in place
        if (repeatCount != -2) {
            drawable.repeatCount = options.extra(repeatCountExtra)
        }
        val onStart = options.extra(animationStartExtra)
        val onEnd = options.extra(animationEndExtra)
        // A callback is registered only when at least one hook is set, and registration happens on
        // the main thread.
        if (onStart != null || onEnd != null) {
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
