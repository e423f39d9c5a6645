package unnamed;

public final
class ResultContinuation extends k71 {

	public
	qy5 scope;
	public
	fm4 dispatcher;
	public Object result;
	public int label;

	public ResultContinuation(j71 completion) {
		super(completion);
	}

	@Override
	public final
	Object t(Object result) {
		this.result = result;
		// Stores result and sets bit 31 of label before handing this object to
		// ChatUiUtils.drainPendingCalls.
		this.label |= 1 << 31;
		return ChatUiUtils.drainPendingCalls(null, null, this);
	}
}
