package unnamed

import com.m57.hermescontrol.data.model.StatusResponse
import kotlinx.coroutines.flow.MutableStateFlow

/** What the gateway tells the app when it connects: the start-up REST calls for its status and active agent profile. */
object GatewayInfo {
    @JvmField val status = MutableStateFlow<StatusResponse?>(null)

    /** The last failure of these calls, classified (e.g. a network error, auth expired), or null. */
    @JvmField val error = MutableStateFlow<ApiError?>(null)

    suspend fun load() {
        when (val result = ApiClient.call { getStatus() }) {
            is ApiSuccess -> { status.value = result.data; error.value = null }
            is ApiFailure -> error.value = result.error
        }
        when (val result = ApiClient.call { getActiveProfile() }) {
            is ApiSuccess -> AppHolder.activeProfileName.value = result.data.active
            is ApiFailure -> error.value = result.error
        }
    }
}
