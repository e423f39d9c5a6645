/*
 * Mutable holder with no behaviour of its own. It groups a connection's registry, session, config,
 * handlers, timer, listener, three actions and the bound and connected flags.
 */
package unnamed;

import android.os.Handler;

public final class ConnectionState {
   public static final int DEFAULT_STATE = 0;
   public CallbackRegistry relayCallbacks;
   public ModelSelector session;
   public ConnectionConfig config;
   public Handler handler;
   public ConnectionTimer timer;
   public boolean isBound;
   public boolean isConnected;
   public Handler retryHandler;
   public ConnectionListener listener;
   public ConnectionAction startAction;
   public ConnectionAction stopAction;
   public ConnectionAction restartAction;
}
