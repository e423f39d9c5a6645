/*
 * Awaits one deferred API call and, on success, writes its payload into the matching field of the
 * view model's shared state. The case index picks the field: 0 portal, 1 curator, 2 credential
 * pool, 3 checkpoints, 4 hook, 5 version, and any other value doctor.
 */
package unnamed

import com.m57.hermescontrol.data.model.CheckpointsResponse
import com.m57.hermescontrol.data.model.CredentialPoolResponse
import com.m57.hermescontrol.data.model.CuratorResponse
import com.m57.hermescontrol.data.model.DoctorResponse
import com.m57.hermescontrol.data.model.HookResponse
import com.m57.hermescontrol.data.model.PortalResponse
import com.m57.hermescontrol.data.model.UpdateCheckResponse
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

class ResponseStateUpdater(
    private val source: Deferred<*>,
    private val stateHolder: ControlViewModel,
    private val caseIndex: Int,
) {
    suspend fun update() {
        val response = source.await()
        // Results that are not ApiSuccess are ignored, so a failed call leaves the previous state
        // as it was.
        if (response is ApiSuccess<*>) {
            val current = stateHolder.state
            when (caseIndex) {
                0 -> current.update { it.copy(portal = response.data as PortalResponse) }
                1 -> current.update { it.copy(curator = response.data as CuratorResponse) }
                2 -> current.update {
                    it.copy(
                        credentialPool = (response.data as CredentialPoolResponse).providers ?: emptyList(),
                    )
                }
                3 -> current.update { it.copy(checkpoints = response.data as CheckpointsResponse) }
                4 -> current.update { it.copy(hook = response.data as HookResponse) }
                5 -> current.update { it.copy(version = response.data as UpdateCheckResponse) }
                else -> current.update { it.copy(doctor = response.data as DoctorResponse) }
            }
        }
    }
}
