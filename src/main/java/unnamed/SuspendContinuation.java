/*
 * Resumption object bound to a SyncProcessor: each resume stores the delivered value in result,
 * sets bit 31 of suspendFlags rather than of label, and calls dispatcher.process again with itself
 * as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final
class SuspendContinuation extends ContinuationImpl {

	public final
	SyncProcessor dispatcher;
	public ix4 machine;
	public int index;
	public int label;
	public Object result;
	public Object[] locals;
	public int suspendFlags;

	public
	SuspendContinuation(SyncProcessor dispatcher, Continuation base) {
		super(base);
		this.dispatcher = dispatcher;
	}

	@Override
	public final
	Object invokeSuspend(Object result) {
		this.result = result;
		this.suspendFlags |= 1 << 31;
		return this.dispatcher.process(null, this);
	}
}
