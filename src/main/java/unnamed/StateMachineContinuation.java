/*
 * Continuation for StateMachineRunner.run: on resumption it saves the value, sets the top bit of
 * label, and calls run again with itself, passing null and 0 for the other arguments.
 */
package unnamed;

public final class StateMachineContinuation extends ContinuationBase {
    public SuspendFunction2 block;
    public TimeoutDensityScope receiver;
    public ExecutionContext context;
    public TouchSample bounds;
    public StateHolder state;
    public float ratio;
    public Object result;
    public int label;

    public StateMachineContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return StateMachineRunner.run(null, 0L, null, this);
    }
}
