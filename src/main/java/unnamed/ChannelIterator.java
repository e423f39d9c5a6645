/*
 * Iterates over the receive side of a BufferedChannel, one element per hasNext/next pair. hasNext
 * claims a receive index by atomically incrementing the channel's RECEIVERS counter, maps it to a
 * segment and cell, and asks updateCellReceive for a value, retrying with a new index whenever the
 * cell fails. A found element is parked in state until next hands it out. When the cell would make
 * the receiver wait, hasNext suspends on a cancellable continuation kept in waiter and finishes
 * the search on that path.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChannelIterator implements WaiterLink {
    public final BufferedChannel channel;
    /**
     * Holds NO_VALUE when nothing is buffered, CLOSED once hasNext saw the channel closed, and
     * otherwise the element received by hasNext that next has not yet returned.
     */
    public Object state;
    /**
     * Continuation parked by the suspending path of hasNext; set before the cell is retried with
     * this iterator as waiter, and cleared once a value or close is delivered.
     */
    public CancellableContinuation waiter;

    public ChannelIterator(BufferedChannel channel) {
        this.channel = channel;
        this.state = ChannelSymbols.NO_VALUE;
    }

    /**
     * Hands the segment and cell to the parked continuation, if there is one; hasNext calls this
     * right after a cell accepted this iterator as its waiter.
     */
    @Override
    public final void onCancellation(CancelTarget cancelTarget, int i) {
        CancellableContinuation cancellableContinuation = this.waiter;
        if (cancellableContinuation != null) {
            cancellableContinuation.onCancellation(cancelTarget, i);
        }
    }

    /**
     * Returns a Boolean on the fast path, or the continuation's result once it suspended; an
     * element already buffered in state gives true without touching the channel.
     */
    public final Object hasNext(ContinuationBase continuation) {
        try {
            Object current = this.state;
            Symbol noValue = ChannelSymbols.NO_VALUE;
            boolean hasValue = true;
            if (current == noValue || current == ChannelSymbols.CLOSED) {
                AtomicReferenceFieldUpdater segmentUpdater = BufferedChannel.RECEIVE_SEGMENT;
                BufferedChannel channel = this.channel;
                ChannelSegment segment = (ChannelSegment) segmentUpdater.get(channel);
                while (true) {
                    // Checked on every attempt: a close with a cause rethrows that cause, a close
                    // without one makes hasNext return false, and both leave state at CLOSED.
                    if (channel.isClosedForReceive()) {
                        this.state = ChannelSymbols.CLOSED;
                        Throwable cause = channel.closeCause();
                        if (cause != null) {
                            int level = StackTraceRecovery.level;
                            throw cause;
                        }
                        hasValue = false;
                        break;
                    }
                    long index = BufferedChannel.RECEIVERS.getAndIncrement(channel);
                    long segmentSize = ChannelSymbols.SEGMENT_SIZE;
                    // Division picks the segment and the remainder the cell; with a segment size
                    // of 4, index 10 would land in segment 2, cell 2.
                    long segmentId = index / segmentSize;
                    int slot = (int) (index % segmentSize);
                    ChannelSegment target;
                    if (segment.id != segmentId) {
                        target = channel.findSegment(segmentId, segment);
                        if (target == null) {
                            continue;
                        }
                    } else {
                        target = segment;
                    }
                    // The first try passes no waiter, so a SUSPENDED result is treated as
                    // impossible and reaches the failure below.
                    Object result = channel.updateCellReceive(target, slot, index, null);
                    Symbol suspended = ChannelSymbols.SUSPENDED;
                    if (result != suspended) {
                        Symbol failed = ChannelSymbols.FAILED;
                        if (result == failed) {
                            // FAILED means this cell gave nothing; cleanPrevious runs only when
                            // senders have already passed this index, then the search goes on from
                            // target with a new index.
                            if (index < channel.sendersCount()) {
                                target.cleanPrevious();
                            }
                            segment = target;
                            continue;
                        }
                        // The cell would need a waiter: wrap the caller's continuation and retry
                        // the same cell, this time registering this iterator.
                        if (result == ChannelSymbols.SUSPEND_NO_WAITER) {
                            BufferedChannel owner = this.channel;
                            CancellableContinuation continuationWaiter = CancellableContinuations
                                    .getOrCreate(ContinuationIntrinsics.intercepted(continuation));
                            suspend: {
                                try {
                                    // Must precede the retry, since onCancellation reads waiter as
                                    // soon as the cell reports SUSPENDED.
                                    this.waiter = continuationWaiter;
                                    Object retried = owner.updateCellReceive(target, slot, index, this);
                                    if (retried == suspended) {
                                        onCancellation(target, slot);
                                    } else {
                                        if (retried == failed) {
                                            if (index < owner.sendersCount()) {
                                                target.cleanPrevious();
                                            }
                                            // Same search as the fast path, but with this iterator
                                            // as waiter, and outcomes are delivered by resuming
                                            // the continuation rather than returned.
                                            ChannelSegment nextSegment = (ChannelSegment) BufferedChannel.RECEIVE_SEGMENT
                                                    .get(owner);
                                            while (true) {
                                                if (owner.isClosedForReceive()) {
                                                    CancellableContinuation pending = this.waiter;
                                                    pending.getClass();
                                                    this.waiter = null;
                                                    this.state = ChannelSymbols.CLOSED;
                                                    Throwable cause = channel.closeCause();
                                                    // A plain close resumes with false; a close with a
                                                    // cause resumes with a FailureResult wrapping it.
                                                    if (cause == null) {
                                                        pending.resumeWith(Boolean.FALSE);
                                                        break suspend;
                                                    }
                                                    pending.resumeWith(new FailureResult(cause));
                                                    break suspend;
                                                }
                                                long nextIndex = BufferedChannel.RECEIVERS.getAndIncrement(owner);
                                                long nextSegmentSize = ChannelSymbols.SEGMENT_SIZE;
                                                long nextSegmentId = nextIndex / nextSegmentSize;
                                                int nextSlot = (int) (nextIndex % nextSegmentSize);
                                                if (nextSegment.id != nextSegmentId) {
                                                    ChannelSegment found = owner.findSegment(nextSegmentId, nextSegment);
                                                    if (found == null) {
                                                        continue;
                                                    }
                                                    nextSegment = found;
                                                }
                                                Object nextResult = owner.updateCellReceive(nextSegment, nextSlot,
                                                        nextIndex, this);
                                                if (nextResult == ChannelSymbols.SUSPENDED) {
                                                    onCancellation(nextSegment, nextSlot);
                                                    break suspend;
                                                }
                                                if (nextResult == ChannelSymbols.FAILED) {
                                                    if (nextIndex < owner.sendersCount()) {
                                                        nextSegment.cleanPrevious();
                                                    }
                                                    continue;
                                                }
                                                if (nextResult == ChannelSymbols.SUSPEND_NO_WAITER) {
                                                    throw new IllegalStateException("unexpected");
                                                }
                                                nextSegment.cleanPrevious();
                                                this.state = nextResult;
                                                this.waiter = null;
                                                break;
                                            }
                                        } else {
                                            target.cleanPrevious();
                                            this.state = retried;
                                            this.waiter = null;
                                        }
                                        // Reached once a value was stored, on the retry or by the
                                        // loop; a SUSPENDED retry skips it, and the loop's
                                        // SUSPENDED and closed exits jump past it with break
                                        // suspend.
                                        continuationWaiter.resume(Boolean.TRUE, null);
                                    }
                                } catch (Throwable e) {
                                    continuationWaiter.release();
                                    throw e;
                                }
                            }
                            return continuationWaiter.getResult();
                        }
                        // Fast path success: the element is buffered for next and hasNext returns
                        // true.
                        target.cleanPrevious();
                        this.state = result;
                        break;
                    }
                    ErrorHelper.fail("unreachable");
                    return null;
                }
            }
            return hasValue;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Resets state to NO_VALUE before anything else, so the following hasNext receives afresh; a
     * CLOSED state throws the channel's receive exception.
     */
    public final Object next() {
        try {
            Object current = this.state;
            Symbol noValue = ChannelSymbols.NO_VALUE;
            if (current != noValue) {
                this.state = noValue;
                if (current == ChannelSymbols.CLOSED) {
                    Throwable cause = this.channel.receiveException();
                    int level = StackTraceRecovery.level;
                    throw cause;
                }
                return current;
            }
            ErrorHelper.fail("`hasNext()` has not been invoked");
            return null;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable escape without a throws clause; it never returns,
     * the return type only lets callers write throw rethrow$(e).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
