/*
 * Lazily creates and caches one java.util.logging Logger named after LoggerOwner's class.
 */
package unnamed;

import java.util.logging.Logger;

public final class LazyLogger {
   public final Object lock = new Object();
   public final String loggerName = LoggerOwner.class.getName();
   public volatile Logger logger;

   // Creates the logger on first use, with double-checked locking.
   public final Logger getLogger() {
      Logger current = this.logger;
      if (current != null) {
         return current;
      }
      Logger locked;
      synchronized (lock) {
         // The field is read again under the lock, so a thread that lost the race returns the
         // logger another thread just stored.
         locked = this.logger;
         if (locked == null) {
            return this.logger = Logger.getLogger(loggerName);
         }
      }
      return locked;
   }
}
