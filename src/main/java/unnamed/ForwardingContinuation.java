/*
 * Continuation state for UpdatePolicyLoader.load, bound to one loader. On resume, invokeSuspend
 * stores the value in updatePolicyVersions, sets the top bit of updatePolicyCheckedTypeMask and
 * calls load again with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ForwardingContinuation extends ContinuationImpl {
    public final UpdatePolicyLoader loader;
    public String updatePolicy;
    public int updatePolicyCheckedTypeMask;
    public Object updatePolicyVersions;

    public ForwardingContinuation(UpdatePolicyLoader loader, Continuation continuation) {
        super(continuation);
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.updatePolicyVersions = obj;
        this.updatePolicyCheckedTypeMask |= 0x80000000;
        return this.loader.load(null, this);
    }
}
