/*
 * Launches at most one update-check coroutine at a time on a shared scope, after resolving
 * defaulted arguments from a bit mask. The check for a running job and the launch happen together
 * under lock, so a call made while syncJob is still active does nothing. Before launching, the
 * shared update state becomes Loading when the run is forced or no update is already available.
 * The task receives the settings flag, launch count, earlier state and start time.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ConfigSync {
   public static final CoroutineScope scope;
   public static final Object lock;
   public static Job syncJob;
   public static Long lastFullSyncTime;
   public static Long lastQuickSyncTime;
   public static int launchCount;

   static {
      // The scope's Job has no parent; its coroutines use Dispatchers.Default unless a launch
      // context supplies another dispatcher.
      scope = CoroutineScopeKt.CoroutineScope(JobKt.Job((Job) null).plus(Dispatchers.getDefault()));
      lock = new Object();
   }

   // Mask bits 1, 2 and 4 pick the default client, version and context; bit 16 turns the run off.
   public static void syncConfig(GitHubReleaseClient client, String currentVersion, CoroutineContext notifyContext, int mask) {
      GitHubReleaseClient releaseClient = (mask & 1) != 0 ? new GitHubReleaseClient() : client;
      String version = (mask & 2) != 0 ? "0.2.0-beta.7" : currentVersion;
      if ((mask & 4) != 0) {
         CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
         notifyContext = defaultDispatcher;
      }

      long now = System.currentTimeMillis();
      boolean force;
      // force is true whenever bit 16 is clear; with bit 16 set the call returns before taking the
      // lock.
      if ((mask & 16) == 0) {
         force = true;
      } else {
         force = false;
      }

      if (!force) {
         return;
      }

      synchronized (lock) {
         Job runningJob = syncJob;
         if (runningJob == null || !runningJob.isActive()) {
            if (!force) {
               Long lastFull = lastFullSyncTime;
               // Example: a full sync 200000 ms ago is inside the 300000 ms window, so a
               // non-forced call returns.
               if (lastFull != null && now - lastFull < 300000L) {
                  return;
               }
            }

            if (!force) {
               Long lastQuick = lastQuickSyncTime;
               if (lastQuick != null && now - lastQuick < 30000L) {
                  return;
               }
            }

            AppHolder holder = AppHolder.INSTANCE;
            boolean settingEnabled = AppHolder.settings().current().checkForUpdates;
            int launches = launchCount;
            SyncState state = UpdateStateHolder.state.getValue();
            if (force || !(state instanceof UpdateAvailable)) {
               UpdateStateHolder.setState(Loading.INSTANCE);
            }

            // The task gets the state read before Loading was set, not Loading itself.
            syncJob = BuildersKt.launch(scope, notifyContext, CoroutineStart.DEFAULT, new ConfigSyncTask(releaseClient, settingEnabled, version, launches, state, now));
         }
      }
   }
}
