package unnamed

import androidx.collection.LruCache
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Loads the gateway's config defaults for [DefaultsViewModel.loadDefault]: on success they are
 * flattened to key and value pairs, cached under [key] and shown (a [cached] list shown meanwhile is
 * replaced); on failure the list shown (the cached one, or none) stays with the error. A result for a
 * profile that is no longer active is dropped. [force] and [completion] and [kind] are the coroutine
 * form's own slots and change nothing here.
 */
class LoadDefaultsTask(
    private val key: String?,
    private val cache: LruCache<String, List<*>>,
    private val cached: Any?,
    private val force: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val window: ContextWindow?,
    private val viewModel: DefaultsViewModel,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = ApiClient.call { getConfigDefaults() }
        if (window != null && runCatching { AppHolder.current() }.getOrNull() != window) return
        when (result) {
            is ApiSuccess -> {
                val flat = LinkedHashMap<String, Any?>()
                flattenInto(flat, "", result.data)
                val list = flat.map { (k, v) -> k to configText(v) }
                if (key != null) cache.put(key, list)
                viewModel._uiState.update { DefaultsUiState.copy(it, false, list, null, null, 8) }
            }
            is ApiFailure -> viewModel._uiState.update {
                DefaultsUiState.copy(it, false, null, "Failed to load defaults: ${result.error.message}", null, 10)
            }
        }
    }
}
