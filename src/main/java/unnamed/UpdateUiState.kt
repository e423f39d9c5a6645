package unnamed

/**
 * What the update screen shows: a check in progress ([isChecking]), the newer release it found
 * ([availableUpdate]), or why it found none ([error]).
 */
data class UpdateUiState(
    val isChecking: Boolean = false,
    val availableUpdate: UpdateAvailable? = null,
    val error: String? = null,
)
