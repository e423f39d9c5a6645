package unnamed;

public final class ResumeContinuation2 extends k71 {
    public int label;
    public Object result;
    public final StateMachine this$0;

    public ResumeContinuation2(StateMachine owner, k71 step) {
        super(step);
        this.this$0 = owner;
    }

    @Override
    public final Object t(Object result) {
        this.result = result;
        // Sets the top bit of label before passing this continuation and the result back into a.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.a(this);
    }
}
