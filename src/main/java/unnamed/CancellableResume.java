/*
 * Job node that, when invoked, tells the stored ChildJob that the job this node is attached to has
 * been cancelled. Because getOnCancelling returns true, kotlinx.coroutines invokes it as soon as
 * that job starts cancelling. Reports passed to childCancelled are forwarded to the attached job.
 */
package unnamed;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobNode;

public final class CancellableResume extends JobNode implements ChildHandle {

    public final ChildJob parent;

    public CancellableResume(ChildJob connectorsDeferred) {
        this.parent = connectorsDeferred;
    }

    @Override
    public final boolean childCancelled(Throwable th) {
        return getJob().childCancelled(th);
    }

    @Override
    public final Job getParent() {
        return getJob();
    }

    @Override
    public final boolean getOnCancelling() {
        return true;
    }

    @Override
    public final void invoke(Throwable th) {
        this.parent.parentCancelled(getJob());
    }
}
