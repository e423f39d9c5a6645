package unnamed;

public final class ConfigSync {
   public static final CoroutineScope scope;
   public static final Object lock;
   public static JobHandle syncJob;
   public static Long lastFullSyncTime;
   public static Long lastQuickSyncTime;
   public static int launchCount;

   static {
      scope = ScopeFactory.create(ContextOps.plus(JobFactory.newJob(), Dispatchers.DEFAULT));
      lock = new Object();
   }

   // Mask bits 1, 2 and 4 pick the default client, version and context; bit 16 turns the run off.
   public static void syncConfig(GitHubReleaseClient client, String currentVersion, CoroutineContext notifyContext, int mask) {
      GitHubReleaseClient releaseClient = (mask & 1) != 0 ? new GitHubReleaseClient() : client;
      String version = (mask & 2) != 0 ? "0.2.0-beta.7" : currentVersion;
      if ((mask & 4) != 0) {
         DefaultDispatcher defaultDispatcher = Dispatchers.DEFAULT;
         notifyContext = AppLogger.DISPATCHER;
      }

      // The time is read once, before taking the lock, and the task receives this value.
      long now = System.currentTimeMillis();
      boolean force;
      if ((mask & 16) == 0) {
         force = true;
      } else {
         force = false;
      }

      if (!force) {
         return;
      }

      // The lock makes the check-and-launch atomic, so at most one sync job runs; a call while a
      // job is still active does nothing.
      synchronized (lock) {
         JobStatus runningJob = syncJob;
         if (runningJob == null || !runningJob.isActive()) {
            if (!force) {
               Long lastFull = lastFullSyncTime;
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
            // The setting, launch count and current state are read under the lock and handed to
            // the task as a snapshot.
            boolean settingEnabled = AppHolder.getComponent().getSettings().optionEnabled;
            int launches = launchCount;
            SyncState state = (SyncState)StateHolder.store.state.getValue();
            // A forced run always sets Loading; an unforced run leaves an UpdateAvailable state as
            // it is.
            if (force || !(state instanceof UpdateAvailable)) {
               StateHolder.setState(Loading.INSTANCE);
            }

            syncJob = CoroutineBuilders.launch(scope, notifyContext, new ConfigSyncTask(releaseClient, settingEnabled, version, launches, state, now, null), 2);
         }
      }
   }
}
