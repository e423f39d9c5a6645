package unnamed

import com.m57.hermescontrol.data.model.CredentialPoolAddRequest
import com.m57.hermescontrol.data.model.HookCreateRequest
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One REST call with its request, chosen by [variant], run as the block of withContext; it returns
 * the call's [ApiResult]. Variant 15 adds a pool credential, 16 creates a hook.
 */
class ApiCallBlock(
    private val request: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (variant) {
        15 -> ApiClient.call { addCredential(request as CredentialPoolAddRequest) }
        16 -> ApiClient.call { createHook(request as HookCreateRequest) }
        else -> throw IllegalArgumentException("No API call for variant $variant")
    }
}
