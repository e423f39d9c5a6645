/*
 * Resumption object for so3.l: on resume it saves the delivered value in input, sets bit 31 of
 * label, and calls so3.l again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final
class FloatArgContinuation extends ContinuationImpl {

	public ty4 machine;

	public int label;

	public Object input;

	public
	FloatArgContinuation(Continuation completion) {
		super(completion);
	}

	@Override
	public final
	Object invokeSuspend(Object result) {
		this.input = result;
		this.label |= 1 << 31;
		return so3.l(null, 0.0F, null, this);
	}
}
