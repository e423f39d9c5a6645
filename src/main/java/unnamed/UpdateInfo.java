package unnamed;

/**
 * What a release check finds: an {@link UpdateAvailable} release (the check finding none answers
 * null).
 */
public interface UpdateInfo extends SyncState {
}
