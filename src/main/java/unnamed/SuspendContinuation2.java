package unnamed;

public final class SuspendContinuation2 extends ContinuationBase {
   public Object result;
   public int state;
   public final SuspendingTask owner;

   public SuspendContinuation2(SuspendingTask owner, ContinuationRef completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit tells owner.run it is resuming from the saved state, not starting
      // fresh.
      this.state |= Integer.MIN_VALUE;
      return this.owner.run(null, this);
   }
}
