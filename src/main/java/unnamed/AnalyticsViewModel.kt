package unnamed

import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.AnalyticsResponse
import com.m57.hermescontrol.data.model.ModelsAnalyticsResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The analytics screen's view model: usage and model analytics over the selected number of days,
 * shown at once from the window cached for that day key and then refreshed from the gateway; a
 * fresh answer replaces the cached window.
 */
class AnalyticsViewModel(private val cache: DataStore<AnalyticsCache>) : ViewModel() {
    val uiState = MutableStateFlow(AnalyticsUiState(true, DEFAULT_DAYS, null, null, false, null))

    private var loading: Job? = null

    init {
        reload()
    }

    /** Selects the window of [days]; an unchanged value writes nothing and triggers no reload. */
    fun selectDays(days: Int) {
        if (days == uiState.value.days) return
        uiState.update { AnalyticsUiState(it.isLoading, days, it.usage, it.models, true, null) }
        reload()
    }

    /** Loads the selected window: the cached one first, then the gateway's. */
    fun reload(): Job {
        loading?.cancel()
        return viewModelScope.launch {
            val days = uiState.value.days
            val key = dayKey(days)
            val cached = cache.data.first().entries[key]?.let(::decode)
            uiState.value = AnalyticsUiState(cached == null, days, cached?.first, cached?.second, true, null)
            val usage = async { ApiClient.call { getUsageAnalytics(days, null) } }
            val models = async { ApiClient.call { getModelsAnalytics(days, null) } }
            val usageResult = usage.await()
            val modelsResult = models.await()
            when (usageResult) {
                is ApiSuccess -> {
                    val fresh = (modelsResult as? ApiSuccess)?.data ?: cached?.second
                    store(key, usageResult.data, fresh)
                    uiState.value = AnalyticsUiState(false, days, usageResult.data, fresh, false, (modelsResult as? ApiFailure)?.let { "Failed to load model analytics: ${it.error.message}" })
                }
                is ApiFailure -> uiState.update {
                    AnalyticsUiState(false, days, it.usage, it.models, false, "Failed to load analytics: ${usageResult.error.message}")
                }
            }
        }.also { loading = it }
    }

    private suspend fun store(key: String, usage: AnalyticsResponse, models: ModelsAnalyticsResponse?) {
        val json = NetworkModule.json
        val window = CachedWindow(
            json.encodeToString(AnalyticsResponse.serializer(), usage),
            // Missing model analytics is stored as an empty string.
            models?.let { json.encodeToString(ModelsAnalyticsResponse.serializer(), it) } ?: "",
        )
        cache.updateData { AnalyticsCache(it.entries + (key to window)) }
    }

    companion object {
        const val DEFAULT_DAYS = 30

        /** The cache key of a window: the day count and the profile, "30:default". */
        fun dayKey(days: Int) = "$days:default"

        /** A cached window's analytics; null when it does not decode, a blank models part gives null models. */
        fun decode(window: CachedWindow): Pair<AnalyticsResponse, ModelsAnalyticsResponse?>? = try {
            val json = NetworkModule.json
            json.decodeFromString(AnalyticsResponse.serializer(), window.usageJson) to
                window.modelsJson.takeIf { it.isNotBlank() }?.let { json.decodeFromString(ModelsAnalyticsResponse.serializer(), it) }
        } catch (e: Exception) {
            null
        }
    }
}
