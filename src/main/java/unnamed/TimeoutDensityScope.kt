/*
 * Exposes a layout node's density conversions to a suspended pointer-handling block, and acts as
 * that block's completion continuation. Most conversions forward to the node, while the dp/px pair
 * is computed from its density. withTimeoutAfter runs the block alongside a launched timer job and
 * cancels that job afterward. When the block completes, resumeWith removes this scope from the
 * node's handler list before resuming the caller.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class TimeoutDensityScope(
    private val layoutNode: LayoutNodeScope,
    private val continuation: CancellableContinuation<Any?>
) : DensityConverter, Continuation<Any?> {
    private val densityDelegate: LayoutNodeScope = layoutNode
    /**
     * Set by awaitPass; within this class, only withTimeoutAfter resumes it, failing it with a
     * TimeoutCancellation when the duration is not positive.
     */
    private var pendingContinuation: CancellableContinuation<Any?>? = null
    private var pointerPass = Pass.Main

    override fun spToPxFloat(l: Long): Float = densityDelegate.spToPxFloat(l)

    override fun roundToPxInt(f: Float): Int = densityDelegate.roundToPxInt(f)

    override fun toPxPacked(l: Long): Long = densityDelegate.toPxPacked(l)

    override fun spToPxValue(l: Long): Float = densityDelegate.spToPxValue(l)

    override fun pxIntToSp(i: Int): Long = densityDelegate.pxIntToSp(i)

    override fun pxToSp(f: Float): Long = densityDelegate.pxToSp(f)

    override fun pxIntToDp(i: Int): Float = densityDelegate.pxIntToDp(i)

    override fun getDensity(): Float = densityDelegate.getDensity()

    /**
     * Divides by the density rather than delegating; for example, 30 px at density 3 gives 10 dp.
     */
    override fun pxToDp(f: Float): Float = f / densityDelegate.getDensity()

    suspend fun awaitPass(pass: Pass): Any? {
        return suspendCancellableCoroutine { continuation ->
            pointerPass = pass
            // Records the requested pass together with the continuation, so the suspension waits
            // until something resumes pendingContinuation.
            pendingContinuation = continuation
        }
    }

    // Half of the amount by which the minimum touch target exceeds the node size, per axis.
    fun getCenterOffset(): Long {
        // The touch target packs its float width in the high 32 bits and its float height in the
        // low 32 bits; the node size packs integer width and height the same way.
        val measuredSize = layoutNode.toPxPacked(NodeUtils.requireNode(layoutNode).viewSettings.minimumTouchTargetSize())
        val constraints = layoutNode.size
        // A 48x48 target on a 40x30 node gives (48-40)/2 = 4 horizontally and (48-30)/2 = 9
        // vertically; a node larger than the target gives 0.
        val horizontalOffset = maxOf(0.0f, Float.intBitsToFloat(measuredSize.shr(32).toInt()) - constraints.shr(32).toInt()) / 2.0f
        val verticalOffset = maxOf(0.0f, Float.intBitsToFloat((measuredSize and 0xFFFFFFFFL).toInt()) - (constraints and 0xFFFFFFFFL).toInt()) / 2.0f
        // Packs the two float offsets back in the same layout, x high and y low.
        return horizontalOffset.toRawBits().toLong().shl(32) or (verticalOffset.toRawBits().toLong() and 4294967295L)
    }

    fun getLayoutCoordinates(): ViewSettings = NodeUtils.requireNode(layoutNode).viewSettings

    suspend fun withTimeoutAfter(durationMs: Long, block: suspend TimeoutDensityScope.() -> Any?): Any? {
        if (durationMs <= 0L) {
            pendingContinuation?.resumeWith(Result.failure(TimeoutCancellation(durationMs)))
        }

        // The timer job receives the duration and this scope; the finally cancels it so it never
        // outlives block, whether block returns or throws.
        val timeoutTimer = CoroutineBuilders.launchJob(layoutNode.coroutineScope(), null, SessionTask(durationMs, this, null, 4), 3)

        return try {
            block(this)
        } finally {
            timeoutTimer.cancel(CancellationCauses.timeoutCancelled)
        }
    }

    suspend fun withTimeoutOrNull(durationMs: Long, block: suspend TimeoutDensityScope.() -> Any?): Any? {
        return try {
            withTimeoutAfter(durationMs, block)
        } catch (e: TimeoutCancellation) {
            null
        }
    }

    override fun getFontScale(): Float = densityDelegate.getFontScale()

    override val context: CoroutineContext = EmptyCoroutineContext

    /**
     * The inverse of pxToDp: 10 dp at density 3 gives 30 px.
     */
    override fun dpToPx(f: Float): Float = densityDelegate.getDensity() * f

    override fun dpToSp(f: Float): Long = densityDelegate.dpToSp(f)

    override fun spToPxRound(l: Long): Int = densityDelegate.spToPxRound(l)

    override fun packedPxToDp(l: Long): Long = densityDelegate.packedPxToDp(l)

    /**
     * Runs when block completes: deregisters under the node's lock so no further pointer events
     * reach a finished handler, then passes the result on.
     */
    override fun resumeWith(result: Result<Any?>) {
        synchronized(layoutNode.pointerHandlersLock) {
            layoutNode.pointerHandlers.remove(this)
        }
        continuation.resumeWith(result)
    }
}
