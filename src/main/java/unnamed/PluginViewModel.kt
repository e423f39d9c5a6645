package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.AgentPluginInstallBody
import com.m57.hermescontrol.data.model.PluginCatalogEntry
import com.m57.hermescontrol.data.model.PluginInfo
import com.m57.hermescontrol.data.model.PluginProvidersPutRequest
import com.m57.hermescontrol.data.model.PluginUpdateResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import online.turkservis.aiturk.mobil.R

/**
 * An update that the gateway holds until the user consents (new capabilities): the plugin, the
 * refused result, and the connection it was asked on, so that consent given after a switch of
 * gateway is not sent to the new one.
 */
data class PluginConsentRequest(val pluginId: String, val result: PluginUpdateResult, val contextWindow: ConnectionSnapshot?)

/** The plugin hub's state. */
data class PluginUiState(
    val isLoading: Boolean = false,
    /** Dashboard plugins (shown or hidden in the dashboard). */
    val plugins: List<PluginInfo> = emptyList(),
    /** Agent plugins: installed, enabled or disabled, updated. */
    val agentPlugins: List<PluginInfo> = emptyList(),
    /** The plugin chosen for each provider slot, by slot (as "compressor"). */
    val providers: Map<String, String> = emptyMap(),
    val catalog: List<PluginCatalogEntry> = emptyList(),
    val message: String? = null,
    val installIdentifier: String = "",
    val forceReinstall: Boolean = false,
    val enableAfterInstall: Boolean = true,
    /** The operation running on the hub ("install", "enable x" …), one at a time. */
    val activeOperation: String? = null,
    /** Agent plugins being updated. */
    val updatingPlugins: Set<String> = emptySet(),
    val pendingConsent: PluginConsentRequest? = null,
    /** The plugin whose detail sheet is open. */
    val selectedPlugin: String? = null,
)

/**
 * The plugin hub: the dashboard and agent plugins with their state, the catalogue, install (force
 * reinstall, enable after install), enable, disable, update (with consent for new capabilities),
 * dashboard visibility and the plugin chosen per provider slot.
 */
class PluginViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val state = MutableStateFlow(PluginUiState())

    /** Bumped when the hub is reset; an update launched before it neither writes state nor clears its marker. */
    @Volatile @JvmField var generation = 0

    /** How many resets have asked for a load. */
    @JvmField var pendingLoads = 0

    init {
        load(true)
        onProfileSwitch {
            pendingLoads++
            state.update {
                it.copy(
                    isLoading = false, plugins = emptyList(), agentPlugins = emptyList(), providers = emptyMap(), catalog = emptyList(),
                    installIdentifier = "", activeOperation = null, pendingConsent = null, selectedPlugin = null,
                )
            }
            load(false)
        }
    }

    /** Loads the hub and the catalogue. */
    fun load(showLoading: Boolean) {
        if (showLoading) state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            refresh()
            state.update { it.copy(isLoading = false) }
        }
    }

    private suspend fun refresh() {
        when (val hub = ApiClient.call { getPluginsHub() }) {
            is ApiSuccess -> state.update { it.copy(plugins = hub.data.plugins, agentPlugins = hub.data.agentPlugins, providers = hub.data.providers) }
            is ApiFailure -> state.update { it.copy(message = "Failed to load plugins: " + hub.error.message) }
        }
        when (val catalog = ApiClient.call { getPluginCatalog() }) {
            is ApiSuccess -> state.update { it.copy(catalog = catalog.data.plugins) }
            is ApiFailure -> state.update { it.copy(message = it.message ?: ("Failed to load the plugin catalog: " + catalog.error.message)) }
        }
    }

    /** Shows loading and, when [loading], loads the hub again. */
    fun setLoading(loading: Boolean) {
        state.update { it.copy(isLoading = loading) }
        if (loading) load(false)
    }

    /** Starts over (another gateway): running updates are superseded, the hub reloads. */
    fun reset() {
        generation++
        pendingLoads++
        state.value = PluginUiState()
        load(true)
    }

    fun clearMessage() = state.update { it.copy(message = null) }
    fun onInstallIdentifierChanged(text: String) = state.update { it.copy(installIdentifier = text) }
    fun setForceReinstall(force: Boolean) = state.update { it.copy(forceReinstall = force) }
    fun setEnableAfterInstall(enable: Boolean) = state.update { it.copy(enableAfterInstall = enable) }
    fun select(name: String?) = state.update { it.copy(selectedPlugin = name) }

    /** Runs [block] as the hub's one operation, with [label] as its name; the hub reloads before its message shows. */
    private fun operation(label: String, block: suspend () -> String) {
        if (state.value.activeOperation != null) return
        state.update { it.copy(activeOperation = label) }
        viewModelScope.launch {
            val message = block()
            refresh()
            state.update { it.copy(activeOperation = null, message = message) }
        }
    }

    /** Installs the plugin typed (a name or repository), then enables it when asked to. */
    fun install() {
        val s = state.value
        val identifier = s.installIdentifier.trim()
        if (identifier.isEmpty()) {
            state.update { it.copy(message = getApplication<Application>().getString(R.string.plugins_install_hint)) }
            return
        }
        operation("install") {
            when (val result = ApiClient.call { installAgentPlugin(AgentPluginInstallBody(identifier, s.forceReinstall)) }) {
                is ApiFailure -> "Failed to install plugin: " + result.error.message
                is ApiSuccess -> {
                    state.update { it.copy(installIdentifier = "", forceReinstall = false) }
                    val name = identifier.substringAfterLast('/')
                    if (!s.enableAfterInstall) "Plugin '$name' installed"
                    else when (val enabled = ApiClient.call { enableAgentPlugin(name) }) {
                        is ApiSuccess -> "Plugin '$name' installed and enabled"
                        is ApiFailure -> "Plugin '$name' installed; failed to enable: " + enabled.error.message
                    }
                }
            }
        }
    }

    fun setEnabled(name: String, enable: Boolean) = operation((if (enable) "enable " else "disable ") + name) {
        when (val result = ApiClient.call { if (enable) enableAgentPlugin(name) else disableAgentPlugin(name) }) {
            is ApiSuccess -> "Plugin '$name' " + if (enable) "enabled" else "disabled"
            is ApiFailure -> "Failed to " + (if (enable) "enable" else "disable") + " plugin: " + result.error.message
        }
    }

    /** Shows or hides a dashboard plugin. */
    fun setVisibility(name: String, visible: Boolean) = operation("visibility $name") {
        when (val result = ApiClient.call { setPluginVisibility(name, mapOf("visible" to visible)) }) {
            is ApiSuccess -> "Plugin '$name' " + if (visible) "shown" else "hidden"
            is ApiFailure -> "Failed to change visibility: " + result.error.message
        }
    }

    /** Chooses [plugin] for the provider [slot]; an empty name clears the slot. */
    fun setProvider(slot: String, plugin: String) = operation("providers") {
        val providers = if (plugin.isEmpty()) state.value.providers - slot else state.value.providers + (slot to plugin)
        when (val result = ApiClient.call { updatePluginProviders(PluginProvidersPutRequest(providers)) }) {
            is ApiSuccess -> "Provider '$slot' set"
            is ApiFailure -> "Failed to set provider: " + result.error.message
        }
    }

    /** Updates an agent plugin; [forceRefresh] is the user's consent to new capabilities. */
    fun update(pluginId: String, forceRefresh: Boolean) {
        if (pluginId in state.value.updatingPlugins) return
        state.update { it.copy(updatingPlugins = it.updatingPlugins + pluginId) }
        viewModelScope.launch(block = PluginUpdateCoroutine(generation, this, AppHolder.snapshotFlow.value, pluginId, ApiClient.service(), forceRefresh))
    }

    fun finishPluginUpdate(name: String) = state.update { it.copy(updatingPlugins = it.updatingPlugins - name) }

    /** Closes the consent dialog. */
    fun dismiss() = state.update { it.copy(pendingConsent = null) }

    /** Consent given: the update runs again with refresh forced, if still on the gateway it was asked on. */
    fun confirmConsent() {
        val request = state.value.pendingConsent ?: return
        if (state.value.activeOperation != null) return
        dismiss()
        if (request.contextWindow == AppHolder.snapshotFlow.value) update(request.pluginId, true)
    }
}
