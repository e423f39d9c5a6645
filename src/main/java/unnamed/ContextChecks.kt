package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Checks on the app's context that the pairing screen passes to its view model. */
object ContextChecks {
    private const val LOCAL_NETWORK = "android.permission.ACCESS_LOCAL_NETWORK"

    /**
     * Whether the LAN may be tried: the local-network permission is granted, or the platform has no
     * such permission (LAN access needs none there). False makes pairing ask for it (LAN_PERMISSION).
     */
    @JvmStatic
    fun isActive(context: Context): Boolean {
        val known = try {
            context.packageManager.getPermissionInfo(LOCAL_NETWORK, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return !known || ContextCompat.checkSelfPermission(context, LOCAL_NETWORK) == PackageManager.PERMISSION_GRANTED
    }
}
