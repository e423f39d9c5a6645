package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to STOP_BACKGROUND_PROCESSES: how many background processes were stopped (null: none said). */
@Serializable
class ProcessStopResult(@SerialName("killed") @JvmField val stoppedCount: Int? = null)
