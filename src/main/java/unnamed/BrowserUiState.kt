package unnamed

import com.m57.hermescontrol.data.model.ManagedFileEntry

/**
 * The managed files browser's state: the directory shown ([path], "" for the root), its parent
 * ([parentPath], null at the root), its [entries], and the load, busy, error and result markers.
 */
data class BrowserUiState(
    @JvmField val path: String = "",
    @JvmField val parentPath: String? = null,
    @JvmField val entries: List<ManagedFileEntry> = emptyList(),
    @JvmField val isLoading: Boolean = false,
    @JvmField val isBusy: Boolean = false,
    @JvmField val errorMessage: String? = null,
    @JvmField val message: String? = null,
)
