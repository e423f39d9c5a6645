/*
 * Immutable snapshot of what the MCP servers screen shows: the selected tab, loaded servers, error
 * and toast messages, the add-server form, the JSON import dialog, connection-test progress,
 * environment-variable editing, catalog search and install, and any active OAuth flow. A change
 * means building a new instance; copy$default does this by taking either the passed value or the
 * old one for each of the 30 fields. equals and hashCode cover all 30 fields, so two snapshots
 * with the same content compare equal.
 */
package unnamed;

import com.m57.hermescontrol.data.model.McpOAuthFlowResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class McpServersUiState {
    public final McpServersTab selectedTab;
    public final boolean isLoading;
    public final List servers;
    /**
     * Nullable, as are toastMessage, editingEnvFor, catalogError, installingCatalogEntry and
     * activeOAuthFlow: hashCode maps null to 0 for these. Every other reference field is
     * dereferenced directly in equals or hashCode, so a null in one of them throws
     * NullPointerException.
     */
    public final String errorMessage;
    public final String toastMessage;
    public final boolean showAddForm;
    public final McpAddMode addMode;
    public final String addServerName;
    public final String addServerUrl;
    public final String addServerCommand;
    public final String addServerArgs;
    public final String addServerAuth;
    public final String addServerBearerToken;
    public final boolean addingServer;
    public final boolean showImportDialog;
    public final String importJsonInput;
    public final boolean isImportingJson;
    /**
     * Compared and hashed by the map's own equals and hashCode, so two states whose result maps
     * hold equal entries are equal whatever map type is used.
     */
    public final Map serverTestResults;
    /**
     * Compared by set equality, so insertion order does not affect equals.
     */
    public final Set testingServers;
    public final boolean isTestingAll;
    public final String editingEnvFor;
    public final String envKeyInput;
    public final String envValueInput;
    public final String catalogQuery;
    public final List catalogEntries;
    public final boolean catalogLoading;
    public final String catalogError;
    public final String installingCatalogEntry;
    public final Map catalogInstallEnv;
    public final McpOAuthFlowResponse activeOAuthFlow;
    /**
     * Copies McpOAuthFlowResponse.$stable, so this class's $stable value always matches that field
     * type's.
     */
    public static final int $stable = McpOAuthFlowResponse.$stable;

    public McpServersUiState(McpServersTab selectedTab, boolean isLoading, List servers, String errorMessage, String toastMessage, boolean showAddForm, McpAddMode addMode, String addServerName, String addServerUrl, String addServerCommand, String addServerArgs, String addServerAuth, String addServerBearerToken, boolean addingServer, boolean showImportDialog, String importJsonInput, boolean isImportingJson, Map serverTestResults, Set testingServers, boolean isTestingAll, String editingEnvFor, String envKeyInput, String envValueInput, String catalogQuery, List catalogEntries, boolean catalogLoading, String catalogError, String installingCatalogEntry, Map catalogInstallEnv, McpOAuthFlowResponse activeOAuthFlow) {
        this.selectedTab = selectedTab;
        this.isLoading = isLoading;
        this.servers = servers;
        this.errorMessage = errorMessage;
        this.toastMessage = toastMessage;
        this.showAddForm = showAddForm;
        this.addMode = addMode;
        this.addServerName = addServerName;
        this.addServerUrl = addServerUrl;
        this.addServerCommand = addServerCommand;
        this.addServerArgs = addServerArgs;
        this.addServerAuth = addServerAuth;
        this.addServerBearerToken = addServerBearerToken;
        this.addingServer = addingServer;
        this.showImportDialog = showImportDialog;
        this.importJsonInput = importJsonInput;
        this.isImportingJson = isImportingJson;
        this.serverTestResults = serverTestResults;
        this.testingServers = testingServers;
        this.isTestingAll = isTestingAll;
        this.editingEnvFor = editingEnvFor;
        this.envKeyInput = envKeyInput;
        this.envValueInput = envValueInput;
        this.catalogQuery = catalogQuery;
        this.catalogEntries = catalogEntries;
        this.catalogLoading = catalogLoading;
        this.catalogError = catalogError;
        this.installingCatalogEntry = installingCatalogEntry;
        this.catalogInstallEnv = catalogInstallEnv;
        this.activeOAuthFlow = activeOAuthFlow;
    }

    // Each set bit in mask keeps the matching value of state instead of the passed argument.
    public static McpServersUiState copy$default(McpServersUiState state, McpServersTab selectedTab, boolean isLoading, List servers, String errorMessage, String toastMessage, boolean showAddForm, McpAddMode addMode, String addServerName, String addServerUrl, String addServerCommand, String addServerArgs, String addServerAuth, String addServerBearerToken, boolean addingServer, boolean showImportDialog, String importJsonInput, boolean isImportingJson, Map serverTestResults, Set testingServers, boolean isTestingAll, String editingEnvFor, String envKeyInput, String envValueInput, String catalogQuery, List catalogEntries, boolean catalogLoading, String catalogError, String installingCatalogEntry, Map catalogInstallEnv, McpOAuthFlowResponse activeOAuthFlow, int mask) {
        // Bit n of mask stands for field n in declaration order, from bit 0 for selectedTab to bit
        // 29 (536870912) for activeOAuthFlow. For example, mask 5 (1 | 4) keeps state.selectedTab
        // and state.servers and takes the other 28 fields from the arguments; mask 0 ignores state
        // entirely. The old values are reused by reference.
        return new McpServersUiState((mask & 1) != 0 ? state.selectedTab : selectedTab, (mask & 2) != 0 ? state.isLoading : isLoading, (mask & 4) != 0 ? state.servers : servers, (mask & 8) != 0 ? state.errorMessage : errorMessage, (mask & 16) != 0 ? state.toastMessage : toastMessage, (mask & 32) != 0 ? state.showAddForm : showAddForm, (mask & 64) != 0 ? state.addMode : addMode, (mask & 128) != 0 ? state.addServerName : addServerName, (mask & 256) != 0 ? state.addServerUrl : addServerUrl, (mask & 512) != 0 ? state.addServerCommand : addServerCommand, (mask & 1024) != 0 ? state.addServerArgs : addServerArgs, (mask & 2048) != 0 ? state.addServerAuth : addServerAuth, (mask & 4096) != 0 ? state.addServerBearerToken : addServerBearerToken, (mask & 8192) != 0 ? state.addingServer : addingServer, (mask & 16384) != 0 ? state.showImportDialog : showImportDialog, (32768 & mask) != 0 ? state.importJsonInput : importJsonInput, (65536 & mask) != 0 ? state.isImportingJson : isImportingJson, (131072 & mask) != 0 ? state.serverTestResults : serverTestResults, (262144 & mask) != 0 ? state.testingServers : testingServers, (524288 & mask) != 0 ? state.isTestingAll : isTestingAll, (1048576 & mask) != 0 ? state.editingEnvFor : editingEnvFor, (2097152 & mask) != 0 ? state.envKeyInput : envKeyInput, (4194304 & mask) != 0 ? state.envValueInput : envValueInput, (8388608 & mask) != 0 ? state.catalogQuery : catalogQuery, (16777216 & mask) != 0 ? state.catalogEntries : catalogEntries, (33554432 & mask) != 0 ? state.catalogLoading : catalogLoading, (67108864 & mask) != 0 ? state.catalogError : catalogError, (134217728 & mask) != 0 ? state.installingCatalogEntry : installingCatalogEntry, (268435456 & mask) != 0 ? state.catalogInstallEnv : catalogInstallEnv, (mask & 536870912) != 0 ? state.activeOAuthFlow : activeOAuthFlow);
    }

    @Override
    public final boolean equals(Object other) {
        // Identity shortcut, so comparing an instance with itself skips the 30 field checks.
        if (this == other) {
            return true;
        }
        if (!(other instanceof McpServersUiState)) {
            return false;
        }
        McpServersUiState state = (McpServersUiState) other;
        // Enum fields are compared by reference, nullable fields through Intrinsics.areEqual,
        // which treats two nulls as equal, and the remaining strings with equals. The && chain
        // stops at the first mismatch.
        return this.selectedTab == state.selectedTab && this.isLoading == state.isLoading && Intrinsics.areEqual(this.servers, state.servers) && Intrinsics.areEqual(this.errorMessage, state.errorMessage) && Intrinsics.areEqual(this.toastMessage, state.toastMessage) && this.showAddForm == state.showAddForm && this.addMode == state.addMode && this.addServerName.equals(state.addServerName) && this.addServerUrl.equals(state.addServerUrl) && this.addServerCommand.equals(state.addServerCommand) && this.addServerArgs.equals(state.addServerArgs) && this.addServerAuth.equals(state.addServerAuth) && this.addServerBearerToken.equals(state.addServerBearerToken) && this.addingServer == state.addingServer && this.showImportDialog == state.showImportDialog && this.importJsonInput.equals(state.importJsonInput) && this.isImportingJson == state.isImportingJson && Intrinsics.areEqual(this.serverTestResults, state.serverTestResults) && Intrinsics.areEqual(this.testingServers, state.testingServers) && this.isTestingAll == state.isTestingAll && Intrinsics.areEqual(this.editingEnvFor, state.editingEnvFor) && this.envKeyInput.equals(state.envKeyInput) && this.envValueInput.equals(state.envValueInput) && this.catalogQuery.equals(state.catalogQuery) && Intrinsics.areEqual(this.catalogEntries, state.catalogEntries) && this.catalogLoading == state.catalogLoading && Intrinsics.areEqual(this.catalogError, state.catalogError) && Intrinsics.areEqual(this.installingCatalogEntry, state.installingCatalogEntry) && Intrinsics.areEqual(this.catalogInstallEnv, state.catalogInstallEnv) && Intrinsics.areEqual(this.activeOAuthFlow, state.activeOAuthFlow);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with a multiplier of 31, so equal states always
        // get equal hashes. A boolean adds 1231 for true and 1237 for false, and int overflow
        // simply wraps.
        int hash = ((this.selectedTab.hashCode() * 31 + Boolean.hashCode(this.isLoading)) * 31 + this.servers.hashCode()) * 31;
        String errorMessage = this.errorMessage;
        int hash1 = (hash + (errorMessage == null ? 0 : errorMessage.hashCode())) * 31;
        String toastMessage = this.toastMessage;
        int hash2 = ((hash1 + (toastMessage == null ? 0 : toastMessage.hashCode())) * 31 + Boolean.hashCode(this.showAddForm)) * 31;
        int hash3 = (this.addMode.hashCode() + hash2) * 31;
        int hash4 = (hash3 + this.addServerName.hashCode()) * 31;
        int hash5 = (hash4 + this.addServerUrl.hashCode()) * 31;
        int hash6 = (hash5 + this.addServerCommand.hashCode()) * 31;
        int hash7 = (hash6 + this.addServerArgs.hashCode()) * 31;
        int hash8 = (hash7 + this.addServerAuth.hashCode()) * 31;
        int hash9 = ((((hash8 + this.addServerBearerToken.hashCode()) * 31 + Boolean.hashCode(this.addingServer)) * 31) + Boolean.hashCode(this.showImportDialog)) * 31;
        int hash10 = (((hash9 + this.importJsonInput.hashCode()) * 31) + Boolean.hashCode(this.isImportingJson)) * 31;
        int hash11 = (hash10 + this.serverTestResults.hashCode()) * 31;
        int hash12 = ((this.testingServers.hashCode() + hash11) * 31 + Boolean.hashCode(this.isTestingAll)) * 31;
        String editingEnvFor = this.editingEnvFor;
        int hash13 = (hash12 + (editingEnvFor == null ? 0 : editingEnvFor.hashCode())) * 31;
        int hash14 = (hash13 + this.envKeyInput.hashCode()) * 31;
        int hash15 = (hash14 + this.envValueInput.hashCode()) * 31;
        int hash16 = ((((hash15 + this.catalogQuery.hashCode()) * 31 + this.catalogEntries.hashCode()) * 31) + Boolean.hashCode(this.catalogLoading)) * 31;
        String catalogError = this.catalogError;
        int hash17 = (hash16 + (catalogError == null ? 0 : catalogError.hashCode())) * 31;
        String installingCatalogEntry = this.installingCatalogEntry;
        int hash18 = (hash17 + (installingCatalogEntry == null ? 0 : installingCatalogEntry.hashCode())) * 31;
        int hash19 = (hash18 + this.catalogInstallEnv.hashCode()) * 31;
        McpOAuthFlowResponse oauthFlow = this.activeOAuthFlow;
        // The last field is added without a trailing multiply by 31.
        return hash19 + (oauthFlow != null ? oauthFlow.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Lists all 30 fields in declaration order as name=value; null fields print as null.
        return "McpServersUiState(selectedTab=" + this.selectedTab + ", isLoading=" + this.isLoading + ", servers=" + this.servers + ", errorMessage=" + this.errorMessage + ", toastMessage=" + this.toastMessage + ", showAddForm=" + this.showAddForm + ", addMode=" + this.addMode + ", addServerName=" + this.addServerName + ", addServerUrl=" + this.addServerUrl + ", addServerCommand=" + this.addServerCommand + ", addServerArgs=" + this.addServerArgs + ", addServerAuth=" + this.addServerAuth + ", addServerBearerToken=" + this.addServerBearerToken + ", addingServer=" + this.addingServer + ", showImportDialog=" + this.showImportDialog + ", importJsonInput=" + this.importJsonInput + ", isImportingJson=" + this.isImportingJson + ", serverTestResults=" + this.serverTestResults + ", testingServers=" + this.testingServers + ", isTestingAll=" + this.isTestingAll + ", editingEnvFor=" + this.editingEnvFor + ", envKeyInput=" + this.envKeyInput + ", envValueInput=" + this.envValueInput + ", catalogQuery=" + this.catalogQuery + ", catalogEntries=" + this.catalogEntries + ", catalogLoading=" + this.catalogLoading + ", catalogError=" + this.catalogError + ", installingCatalogEntry=" + this.installingCatalogEntry + ", catalogInstallEnv=" + this.catalogInstallEnv + ", activeOAuthFlow=" + this.activeOAuthFlow + ")";
    }
}
