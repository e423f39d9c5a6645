/*
 * SessionSource that builds a new DefaultSession on every call, from the params' key, the given
 * receiver, and the dispatcher and factory shared by every session it creates.
 */
package unnamed;

public final class SessionFactory implements SessionSource {
    public final Dispatcher dispatcher;
    public final ComponentFactory factory;

    public SessionFactory(Dispatcher dispatcher, ComponentFactory factory) {
        this.dispatcher = dispatcher;
        this.factory = factory;
    }

    @Override
    public final Session createSession(SessionParams sessionParams, SessionReceiver receiver) {
        return new DefaultSession(sessionParams.key, receiver, this.dispatcher, this.factory);
    }
}
