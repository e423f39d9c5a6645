/*
 * Pairs a session with an atomic reference, pending, that starts out holding null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final
class SessionHolder {
	public final
	Session session;
	public final
	AtomicReference pending;

	public
	SessionHolder(Session session) {
		this.session = session;
		this.pending = new AtomicReference<>(null);
	}
}
