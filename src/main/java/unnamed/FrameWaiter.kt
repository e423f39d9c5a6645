/*
 * Provides a coroutine context element whose await() suspends the caller until a frame-related
 * source resumes it. The constructor used fixes mode, source and state together: mode 0 pairs a
 * Choreographer with a FrameSource, mode 1 pairs a ViewUpdater with a new RequestBuilder, and mode
 * 2 pairs another FrameWaiter with a new FrameQueue. In mode 2 the caller waits on the queue's
 * waiter list until the queue opens, then the call is forwarded to the wrapped waiter, so waiters
 * can be chained. The context operations (fold, get, minusKey, plus) behave the same in every mode
 * and go through LayoutPolicy helpers.
 */
package unnamed

import android.view.Choreographer
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// mode picks how await() waits: 0 = next Choreographer frame, 1 = registration with a ViewUpdater,
// 2 = wait until the FrameQueue opens, then delegate to the wrapped FrameWaiter.
class FrameWaiter : ItemData {
    /**
     * Typed as Any because its class depends on mode; await() casts it back, so source and state
     * must come from the same constructor that set mode.
     */
    val source: Any
    val mode: Int
    val state: Any
    constructor(choreographer: Choreographer, frameSource: FrameSource) {
        this.mode = 0
        this.source = choreographer
        this.state = frameSource
    }
    constructor(updater: ViewUpdater) {
        this.mode = 1
        this.source = updater
        this.state = RequestBuilder(1)
    }
    constructor(next: FrameWaiter) {
        this.mode = 2
        this.source = next
        this.state = FrameQueue(6)
    }

    /**
     * Every branch hands this single element to operation, so the mode never changes how folding
     * sees the waiter.
     */
    override fun fold(operation: SuspendFunction2, initial: Any?): Any? {
        when (mode) {
            0 -> {
                val result = operation.invoke(initial, this)
                return result
            }
            1 -> {
                val result = operation.invoke(initial, this)
                return result
            }
            else -> {
                val result = operation.invoke(initial, this)
                return result
            }
        }
    }
    override fun get(key: CoroutineKey): ComposerCallback? {
        val result = LayoutPolicy.getElement(this, key)
        return result
    }
    /**
     * Every instance reports the same key, whatever its mode.
     */
    override val key: CoroutineKey get() {
        val result = ContextKeys.frameWaiterKey
        return result
    }
    override fun minusKey(key: CoroutineKey): ItemData {
        when (mode) {
            0 -> {
                val result = LayoutPolicy.minusElementKey(this, key)
                return result
            }
            1 -> {
                val result = LayoutPolicy.minusElementKey(this, key)
                return result
            }
            else -> {
                val result = LayoutPolicy.minusElementKey(this, key)
                return result
            }
        }
    }
    override fun plus(context: ComposerCallback): ComposerCallback {
        when (mode) {
            0 -> {
                val result = LayoutPolicy.plusContext(this, context)
                return result
            }
            1 -> {
                val result = LayoutPolicy.plusContext(this, context)
                return result
            }
            else -> {
                val result = LayoutPolicy.plusContext(this, context)
                return result
            }
        }
    }

    /**
     * Each branch wraps the continuation in a cancellable one, registers it with the mode's source
     * together with a cancellation hook, and returns its getResult() from the suspend block.
     */
    suspend fun await(callback: Function1Callback): Any? {
        when (mode) {
            0 -> {
                val frameSource = state as FrameSource
                return suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(continuation))
                    cancellable.initCancellability()
                    val waiterCallback = FrameCallback(cancellable, this@FrameWaiter, callback)
                    // When this waiter's Choreographer is the one the FrameSource already drives,
                    // the callback joins the source's pending list instead of posting a frame
                    // callback of its own.
                    if (Equality.areEqual(frameSource.choreographer, source as Choreographer)) {
                        // Same Choreographer: queue on the shared callback and post it once.
                        synchronized(frameSource.lock) {
                            frameSource.pendingCallbacks.add(waiterCallback)
                            // callbackPosted is read and set under the lock, so concurrent awaits
                            // post the shared frameCallback only once.
                            if (!frameSource.callbackPosted) {
                                frameSource.callbackPosted = true
                                frameSource.choreographer.postFrameCallback(frameSource.frameCallback)
                            }
                        }
                        cancellable.invokeOnCancellation(CancelHook(11, frameSource, waiterCallback))
                    } else {
                        (source as Choreographer).postFrameCallback(waiterCallback)
                        cancellable.invokeOnCancellation(CancelHook(12, this@FrameWaiter, waiterCallback))
                    }
                    cancellable.getResult()
                }
            }
            1 -> {
                return suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(continuation))
                    cancellable.initCancellability()
                    val builder = state as RequestBuilder
                    val request = AwaitRequest()
                    request.continuation = cancellable
                    request.callback = callback
                    // The request carries both the cancellable continuation and the callback; the
                    // handle that register returns is what the cancellation action receives.
                    val handle = builder.register(request, source as ViewUpdater)
                    cancellable.invokeOnCancellation(ResumeAction(handle, 1))
                    cancellable.getResult()
                }
            }
            else -> {
                val queue = state as FrameQueue
                // The flag is read under the lock; if the queue is already open, suspension is
                // skipped and the call goes straight to the wrapped waiter.
                val isOpen = synchronized(queue.lock) { queue.isOpen }
                if (!isOpen) {
                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        val cancellable = CancellableCont(1, ContinuationUtils.intercepted(continuation))
                        cancellable.initCancellability()
                        synchronized(queue.lock) {
                            // Waiters are added under the same lock that guards isOpen.
                            queue.waiters.add(cancellable)
                        }
                        cancellable.invokeOnCancellation(IndexedMapper(15, queue, cancellable))
                        cancellable.getResult()
                    }
                }
                val next = source as FrameWaiter
                // The wrapped waiter may itself be mode 2, so a chain of queues is passed one by
                // one before a mode-0 or mode-1 waiter does the real wait.
                val result = next.await(callback)
                return result
            }
        }
    }
}
