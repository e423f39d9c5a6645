/*
 * Continuation frame for the suspending PendingTask.resume: savedOwner and savedState keep its
 * locals across a suspension, and invokeSuspend stores the result and sets label's sign bit so
 * resume continues from the saved step.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableContinuation2 extends ContinuationImpl {
   public PendingTask savedOwner;
   public TaskState savedState;

   public Object result;

   public int label;
   public final PendingTask owner;

   public ResumableContinuation2(PendingTask owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return PendingTask.resume(this.owner, this);
   }
}
