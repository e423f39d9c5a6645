/*
 * Resumption object for ChatUiUtils.drainPendingCalls: each resume stores the delivered value in
 * result, sets bit 31 of label, and calls that method again with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final
class ResultContinuation extends ContinuationImpl {

	public
	qy5 scope;
	public
	fm4 dispatcher;
	public Object result;
	public int label;

	public ResultContinuation(Continuation completion) {
		super(completion);
	}

	@Override
	public final
	Object invokeSuspend(Object result) {
		this.result = result;
		this.label |= 1 << 31;
		return ChatUiUtils.drainPendingCalls(null, null, this);
	}
}
