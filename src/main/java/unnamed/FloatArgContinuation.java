package unnamed;

public final
class FloatArgContinuation extends k71 {

	public ty4 machine;

	public int label;

	public Object input;

	public
	FloatArgContinuation(j71 completion) {
		super(completion);
	}

	@Override
	public final
	Object t(Object result) {
		this.input = result;
		// Sets bit 31 of label and re-enters so3.l with this object as the last argument.
		this.label |= 1 << 31;
		return so3.l(null, 0.0F, null, this);
	}
}
