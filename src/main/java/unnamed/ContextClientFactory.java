/*
 * Builds a RemoteClient from an Android Context.
 */
package unnamed;

import android.content.Context;

public interface ContextClientFactory {
    RemoteClient createClient(Context context);
}
