package unnamed

import com.m57.hermescontrol.data.model.CronBlueprint
import com.m57.hermescontrol.data.model.CronJob
import com.m57.hermescontrol.data.model.DeliveryTarget

/**
 * A cron job being written: from the blueprint [blueprintKey] with its field [values] (by field
 * name, as the form passes them), or (with none) a plain job of [name] and [prompt]; [schedule]
 * starts at 09:00 every day.
 */
data class CronDraft(
    val blueprintKey: String? = null,
    val values: Map<String, String> = emptyMap(),
    val name: String = "",
    val prompt: String = "",
    val schedule: String = DEFAULT_SCHEDULE,
    val deliver: String? = null,
) {
    companion object {
        /** 09:00 every day. */
        const val DEFAULT_SCHEDULE = "0 9 * * *"
    }
}

/** The automations screen: the cron jobs, the blueprints and delivery targets to make new ones from, the draft being written. */
data class AutomationsUiState(
    val isLoading: Boolean = false,
    val jobs: List<CronJob> = emptyList(),
    val blueprints: List<CronBlueprint> = emptyList(),
    val deliveryTargets: List<DeliveryTarget> = emptyList(),
    val draft: CronDraft? = null,
    val isSaving: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
