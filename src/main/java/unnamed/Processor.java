/*
 * Declares one suspending step that processes an ActionContinuation and returns its result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface Processor {
    Object process(ActionContinuation actionContinuation, Continuation callback);
}
