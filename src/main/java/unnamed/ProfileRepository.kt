package unnamed

import com.m57.hermescontrol.data.model.ActiveProfileResponse
import com.m57.hermescontrol.data.model.CreateProfileRequest
import com.m57.hermescontrol.data.model.ProfileDescribeAutoRequest
import com.m57.hermescontrol.data.model.ProfileDescribeAutoResponse
import com.m57.hermescontrol.data.model.ProfileSetupCommandResponse
import com.m57.hermescontrol.data.model.ProfileSoulResponse
import com.m57.hermescontrol.data.model.ProfilesResponse
import com.m57.hermescontrol.data.model.RenameProfileRequest
import com.m57.hermescontrol.data.model.SetActiveProfileRequest
import com.m57.hermescontrol.data.model.UpdateProfileDescriptionRequest
import com.m57.hermescontrol.data.model.UpdateProfileModelRequest
import com.m57.hermescontrol.data.model.UpdateProfileSoulRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * The gateway's agent profiles (api/profiles) through [ApiClient]. Calls run on [dispatcher]; work
 * that must outlive a screen (a save) runs on the repository's own [scope].
 */
class ProfileRepository(@JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    suspend fun profiles(): ApiResult<ProfilesResponse> = io { getProfiles() }

    suspend fun activeProfile(): ApiResult<ActiveProfileResponse> = io { getActiveProfile() }

    suspend fun setActive(name: String): ApiResult<Unit> = io { setActiveProfile(SetActiveProfileRequest(name)) }

    suspend fun create(name: String, cloneFrom: String?, description: String?): ApiResult<Unit> =
        io { createProfile(CreateProfileRequest(name, cloneFrom, description)) }

    suspend fun rename(name: String, newName: String): ApiResult<Unit> = io { renameProfile(name, RenameProfileRequest(newName)) }

    suspend fun delete(name: String): ApiResult<Unit> = io { deleteProfile(name) }

    suspend fun describeAuto(name: String, overwrite: Boolean): ApiResult<ProfileDescribeAutoResponse> =
        io { describeProfileAuto(name, ProfileDescribeAutoRequest(overwrite)) }

    suspend fun setupCommand(name: String): ApiResult<ProfileSetupCommandResponse> = io { getProfileSetupCommand(name) }

    suspend fun soul(name: String): ApiResult<ProfileSoulResponse> = io { getProfileSoul(name) }

    suspend fun updateSoul(name: String, content: String): ApiResult<Unit> = io { updateProfileSoul(name, UpdateProfileSoulRequest(content)) }

    suspend fun updateDescription(name: String, description: String): ApiResult<Unit> =
        io { updateProfileDescription(name, UpdateProfileDescriptionRequest(description)) }

    suspend fun updateModel(name: String, model: String, provider: String?): ApiResult<Unit> =
        io { updateProfileModel(name, UpdateProfileModelRequest(model, provider)) }

    /**
     * Saves the editor's fields of profile [name]: SOUL, description, and the model with its
     * provider (a blank model leaves the profile's model as it is). Stops at the first failure;
     * the outcome is null when all were saved, else the failure's message.
     */
    suspend fun save(name: String, soul: String, description: String, model: String, provider: String): String? {
        val steps = buildList<suspend () -> ApiResult<Unit>> {
            add { updateSoul(name, soul) }
            add { updateDescription(name, description) }
            if (model.isNotBlank()) add { updateModel(name, model, provider.ifBlank { null }) }
        }
        for (step in steps) {
            val result = step()
            if (result is ApiFailure) return result.error.message
        }
        return null
    }

    private suspend fun <T> io(block: suspend ApiService2.() -> retrofit2.Response<T>): ApiResult<T> =
        withContext(dispatcher) { ApiClient.call(block) }
}

/**
 * Saves a profile editor's fields ([ProfileRepository.save]) and hands the outcome (null, or the
 * failure's message) to [onResult].
 */
class SaveProfileCoroutine(
    @JvmField val repository: ProfileRepository,
    @JvmField val soul: String,
    @JvmField val description: String,
    @JvmField val model: String,
    @JvmField val provider: String,
    @JvmField val name: String,
    @JvmField val onResult: (Any?) -> Unit,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onResult(repository.save(name, soul, description, model, provider))
    }
}
