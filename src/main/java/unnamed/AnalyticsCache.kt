package unnamed

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** The analytics last loaded per window, by day key ("30:default": the days, then the profile). */
data class AnalyticsCache(val entries: Map<String, CachedWindow> = emptyMap())

/** [AnalyticsCache] in its DataStore file, as JSON. */
object AnalyticsCacheSerializer : Serializer<AnalyticsCache> {
    private val entries = MapSerializer(String.serializer(), CachedWindowSerializer)

    override val defaultValue = AnalyticsCache()

    override suspend fun readFrom(input: InputStream): AnalyticsCache = try {
        AnalyticsCache(NetworkModule.json.decodeFromString(entries, input.readBytes().decodeToString()))
    } catch (e: SerializationException) {
        throw CorruptionException("Unreadable analytics cache", e)
    } catch (e: IllegalArgumentException) {
        throw CorruptionException("Unreadable analytics cache", e)
    }

    override suspend fun writeTo(t: AnalyticsCache, output: OutputStream) {
        output.write(NetworkModule.json.encodeToString(entries, t.entries).encodeToByteArray())
    }
}

/** The app's analytics cache. */
val Context.analyticsCache: DataStore<AnalyticsCache> by dataStore("analytics_cache.json", AnalyticsCacheSerializer)
