/*
 * Observer that keeps a SyncState's active flag in step with the boolean reported by each incoming
 * e62 value, and acts only when the two differ.
 */
package unnamed;

public final
class StateSyncObserver implements y92 {

	public final
	SyncState		flow;
	public final
	boolean			keepAlive;
	public final
	boolean			restarting;
	public final
	SessionHolder	holder;
	public final
	SyncScope		scope;
	public final
	SyncJob			job;
	public final
	SyncCallback	continuation;
	public final
	StopHandler		onStop;
	public final
	z81				provider;
	public final
	SyncProcessor	disposer;

	public
	StateSyncObserver(SyncState		flow,
					  boolean		keepAlive,
					  boolean		restarting,
					  SessionHolder	holder,
					  SyncScope		scope,
					  SyncJob		job,
					  SyncCallback	continuation,
					  StopHandler	onStop,
					  z81			provider,
					  SyncProcessor	disposer) {
		this.flow	= flow;
		this.keepAlive = keepAlive;
		this.restarting = restarting;
		this.holder = holder;
		this.scope = scope;
		this.job = job;
		this.continuation = continuation;
		this.onStop = onStop;
		this.provider = provider;
		this.disposer = disposer;
	}

	@Override
	public final
	Object b(Object value) {
		final e62 state = (e62) value;
		final SyncState flow = this.flow;
		if (flow.isActive() != state.b()) {
			final boolean isEffectivelyVisible = state.b();
			flow.active.setValue(isEffectivelyVisible);
			// After the flag is updated, attaching needs the flow to be active, keepAlive to be
			// set and no restart in progress; every other combination detaches, so a restart
			// always detaches.
			if (flow.isActive() && StateSyncObserver.this.keepAlive && !StateSyncObserver.this.restarting) {
				SyncActions.attach(holder, flow, scope, job, continuation);
			} else {
				SyncActions.detach(flow);
			}
			// Turning on with a non-null target also launches a SyncCoroutine through t31.v, while
			// turning off calls onStop.handle with null.
			if (state.b()) {
				final SyncTarget target = flow.target();
				if (target != null) {
					t31.v(provider, null, new SyncCoroutine(disposer, scope, flow, target, continuation, null, 7), 3);
				}
			}
			if (!state.b()) {
				this.onStop.handle(null);
			}
		}
		return nj6.a;
	}
}
