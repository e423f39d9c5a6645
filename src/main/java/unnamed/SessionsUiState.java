/*
 * Holds one snapshot of the sessions screen in final fields: the paged session list, stats,
 * selection, rename and delete state, prune and empty-cleanup dialogs, search paging, filters,
 * live statuses and projects. A change is made by building a new snapshot with the static copy,
 * where two bit masks decide per field whether the old value is kept. Derived lists are recomputed
 * on each call, in a chain. unhiddenSessions drops hidden sessions, and distinctSources ranks
 * lowercase sources from either search results or unhidden sessions. selectedSourceFilter accepts
 * sourceFilter only when it is one of those sources, and sourceFilteredSessions and pinnedSessions
 * narrow the list from there. equals, hashCode and toString each cover all 38 fields.
 */
package unnamed;

import com.m57.hermescontrol.data.model.SessionInfo;
import com.m57.hermescontrol.data.model.SessionSearchResult;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SessionsUiState {
    /**
     * equals compares this with !=, so two states match only when they hold the same
     * SessionCategory instance. hashCode calls its hashCode directly, so it must not be null.
     */
    public final SessionCategory section;
    public final boolean isLoading, isLoadingMore;
    public final List<SessionInfo> sessions;
    public final int total;
    public final boolean hasMore;
    public final String errorMessage;
    /**
     * Must be non-null because hashCode calls hashCode on it. The same holds for sessions,
     * selectedIds, deletingSessionIds, searchResults, liveStatuses and projects.
     */
    public final Set<String> corruptStorageProfiles;
    /**
     * Compared with stats.equals and hashed directly, so it must be non-null.
     */
    public final SessionStats stats;
    public final boolean isLoadingStats;
    public final String statsError;
    public final boolean isSelecting;
    public final Set<String> selectedIds;
    public final String renamingSessionId;
    /**
     * renameDraft and searchQuery are compared by calling equals on them, so both must be
     * non-null. renamingSessionId, by contrast, may be null.
     */
    public final String renameDraft;
    public final Set<String> deletingSessionIds;
    public final boolean showPruneDialog, isPruning;
    public final int emptyCount;
    public final boolean showEmptyCleanupDialog, isCleaningEmpty, isDeletingBulk;
    public final String toastMessage, sessionToDeleteConfirm;
    public final boolean showBulkDeleteConfirm;
    /**
     * A blank value counts as no query; see hasSearchQuery.
     */
    public final String searchQuery;
    public final boolean isSearching;
    public final List<SessionSearchResult> searchResults;
    public final String searchError;
    public final boolean isLoadingMoreSearch, searchHasMore;
    /**
     * May be null, in which case hashCode adds 0 for it.
     */
    public final Integer searchNextOffset;
    public final String searchLoadMoreError;
    public final boolean showHidden;
    /**
     * Stored as given and takes effect only through selectedSourceFilter. That method matches it
     * against lowercased sources, so a value with uppercase letters never selects anything.
     */
    public final String sourceFilter;
    public final boolean pinnedExpanded;
    public final Map<String, String> liveStatuses;
    public final List<Object> projects;

    public SessionsUiState(SessionCategory section, boolean isLoading, boolean isLoadingMore, List<SessionInfo> sessions, int total, boolean hasMore, String errorMessage, Set<String> corruptStorageProfiles, SessionStats stats, boolean isLoadingStats, String statsError, boolean isSelecting, Set<String> selectedIds, String renamingSessionId, String renameDraft, Set<String> deletingSessionIds, boolean showPruneDialog, boolean isPruning, int emptyCount, boolean showEmptyCleanupDialog, boolean isCleaningEmpty, boolean isDeletingBulk, String toastMessage, String sessionToDeleteConfirm, boolean showBulkDeleteConfirm, String searchQuery, boolean isSearching, List<SessionSearchResult> searchResults, String searchError, boolean isLoadingMoreSearch, boolean searchHasMore, Integer searchNextOffset, String searchLoadMoreError, boolean showHidden, String sourceFilter, boolean pinnedExpanded, Map<String, String> liveStatuses, List<Object> projects) {
        this.section = section;
        this.isLoading = isLoading;
        this.isLoadingMore = isLoadingMore;
        this.sessions = sessions;
        this.total = total;
        this.hasMore = hasMore;
        this.errorMessage = errorMessage;
        this.corruptStorageProfiles = corruptStorageProfiles;
        this.stats = stats;
        this.isLoadingStats = isLoadingStats;
        this.statsError = statsError;
        this.isSelecting = isSelecting;
        this.selectedIds = selectedIds;
        this.renamingSessionId = renamingSessionId;
        this.renameDraft = renameDraft;
        this.deletingSessionIds = deletingSessionIds;
        this.showPruneDialog = showPruneDialog;
        this.isPruning = isPruning;
        this.emptyCount = emptyCount;
        this.showEmptyCleanupDialog = showEmptyCleanupDialog;
        this.isCleaningEmpty = isCleaningEmpty;
        this.isDeletingBulk = isDeletingBulk;
        this.toastMessage = toastMessage;
        this.sessionToDeleteConfirm = sessionToDeleteConfirm;
        this.showBulkDeleteConfirm = showBulkDeleteConfirm;
        this.searchQuery = searchQuery;
        this.isSearching = isSearching;
        this.searchResults = searchResults;
        this.searchError = searchError;
        this.isLoadingMoreSearch = isLoadingMoreSearch;
        this.searchHasMore = searchHasMore;
        this.searchNextOffset = searchNextOffset;
        this.searchLoadMoreError = searchLoadMoreError;
        this.showHidden = showHidden;
        this.sourceFilter = sourceFilter;
        this.pinnedExpanded = pinnedExpanded;
        this.liveStatuses = liveStatuses;
        this.projects = projects;
    }

    // Bits of mask and mask2 select which fields are taken from the given state
    public static SessionsUiState copy(SessionsUiState state, SessionCategory sectionValue, boolean isLoadingValue, boolean isLoadingMoreValue, List sessionsValue, int totalValue, boolean hasMoreValue, String errorMessageValue, Set corruptStorageProfilesValue, SessionStats statsValue, boolean isLoadingStatsValue, String statsErrorValue, boolean isSelectingValue, Set selectedIdsValue, String renamingSessionIdValue, String renameDraftValue, LinkedHashSet deletingSessionIdsValue, boolean showPruneDialogValue, boolean isPruningValue, int emptyCountValue, boolean showEmptyCleanupDialogValue, boolean isCleaningEmptyValue, boolean isDeletingBulkValue, String toastMessageValue, String sessionToDeleteConfirmValue, boolean showBulkDeleteConfirmValue, String searchQueryValue, boolean isSearchingValue, List searchResultsValue, String searchErrorValue, boolean isLoadingMoreSearchValue, boolean searchHasMoreValue, Integer searchNextOffsetValue, String searchLoadMoreErrorValue, boolean showHiddenValue, String sourceFilterValue, boolean pinnedExpandedValue, Map liveStatusesValue, List projectsValue, int mask, int mask2) {
        // A set bit keeps the old state's field, and a clear bit takes the passed value. Example:
        // to replace only sessions, pass mask = -9 (every bit except value 8 set) and mask2 = 63
        // (its six low bits set); every other passed value is then ignored.
        SessionCategory section = (mask & 1) != 0 ? state.section : sectionValue;
        boolean isLoading = (mask & 2) != 0 ? state.isLoading : isLoadingValue;
        boolean isLoadingMore = (mask & 4) != 0 ? state.isLoadingMore : isLoadingMoreValue;
        List sessions = (mask & 8) != 0 ? state.sessions : sessionsValue;
        int total = (mask & 16) != 0 ? state.total : totalValue;
        boolean hasMore = (mask & 32) != 0 ? state.hasMore : hasMoreValue;
        String errorMessage = (mask & 64) != 0 ? state.errorMessage : errorMessageValue;
        Set corruptStorageProfiles = (mask & 128) != 0 ? state.corruptStorageProfiles : corruptStorageProfilesValue;
        SessionStats stats = (mask & 256) != 0 ? state.stats : statsValue;
        boolean isLoadingStats = (mask & 512) != 0 ? state.isLoadingStats : isLoadingStatsValue;
        String statsError = (mask & 1024) != 0 ? state.statsError : statsErrorValue;
        boolean isSelecting = (mask & 2048) != 0 ? state.isSelecting : isSelectingValue;
        Set selectedIds = (mask & 4096) != 0 ? state.selectedIds : selectedIdsValue;
        String renamingSessionId = (mask & 8192) != 0 ? state.renamingSessionId : renamingSessionIdValue;
        String renameDraft = (mask & 16384) != 0 ? state.renameDraft : renameDraftValue;
        // This slot takes a LinkedHashSet, although the field itself is declared as a Set.
        Set deletingSessionIds = (mask & 32768) != 0 ? state.deletingSessionIds : deletingSessionIdsValue;
        boolean showPruneDialog = (mask & 65536) != 0 ? state.showPruneDialog : showPruneDialogValue;
        boolean isPruning = (mask & 131072) != 0 ? state.isPruning : isPruningValue;
        int emptyCount = (mask & 262144) != 0 ? state.emptyCount : emptyCountValue;
        boolean showEmptyCleanupDialog = (mask & 524288) != 0 ? state.showEmptyCleanupDialog : showEmptyCleanupDialogValue;
        boolean isCleaningEmpty = (mask & 1048576) != 0 ? state.isCleaningEmpty : isCleaningEmptyValue;
        boolean isDeletingBulk = (mask & 2097152) != 0 ? state.isDeletingBulk : isDeletingBulkValue;
        String toastMessage = (mask & 4194304) != 0 ? state.toastMessage : toastMessageValue;
        String sessionToDeleteConfirm = (mask & 8388608) != 0 ? state.sessionToDeleteConfirm : sessionToDeleteConfirmValue;
        boolean showBulkDeleteConfirm = (mask & 16777216) != 0 ? state.showBulkDeleteConfirm : showBulkDeleteConfirmValue;
        String searchQuery = (mask & 33554432) != 0 ? state.searchQuery : searchQueryValue;
        boolean isSearching = (mask & 67108864) != 0 ? state.isSearching : isSearchingValue;
        List searchResults = (mask & 134217728) != 0 ? state.searchResults : searchResultsValue;
        String searchError = (mask & 268435456) != 0 ? state.searchError : searchErrorValue;
        boolean isLoadingMoreSearch = (mask & 536870912) != 0 ? state.isLoadingMoreSearch : isLoadingMoreSearchValue;
        boolean searchHasMore = (mask & 1073741824) != 0 ? state.searchHasMore : searchHasMoreValue;
        // Integer.MIN_VALUE is the top bit of mask, so mask covers exactly the first 32 fields.
        // The remaining six use the bit values 1 through 32 of mask2, from searchLoadMoreError to
        // projects.
        Integer searchNextOffset = (mask & Integer.MIN_VALUE) != 0 ? state.searchNextOffset : searchNextOffsetValue;
        String searchLoadMoreError = (mask2 & 1) != 0 ? state.searchLoadMoreError : searchLoadMoreErrorValue;
        boolean showHidden = (mask2 & 2) != 0 ? state.showHidden : showHiddenValue;
        String sourceFilter = (mask2 & 4) != 0 ? state.sourceFilter : sourceFilterValue;
        boolean pinnedExpanded = (mask2 & 8) != 0 ? state.pinnedExpanded : pinnedExpandedValue;
        Map liveStatuses = (mask2 & 16) != 0 ? state.liveStatuses : liveStatusesValue;
        List projects = (mask2 & 32) != 0 ? state.projects : projectsValue;
        // Values go to the constructor in field order. References are passed as they are, so a
        // kept collection is shared with the old state.
        return new SessionsUiState(section, isLoading, isLoadingMore, sessions, total, hasMore, errorMessage, corruptStorageProfiles, stats, isLoadingStats, statsError, isSelecting, selectedIds, renamingSessionId, renameDraft, deletingSessionIds, showPruneDialog, isPruning, emptyCount, showEmptyCleanupDialog, isCleaningEmpty, isDeletingBulk, toastMessage, sessionToDeleteConfirm, showBulkDeleteConfirm, searchQuery, isSearching, searchResults, searchError, isLoadingMoreSearch, searchHasMore, searchNextOffset, searchLoadMoreError, showHidden, sourceFilter, pinnedExpanded, liveStatuses, projects);
    }

    // The source filter, only while it matches one of the current sources
    public final String selectedSourceFilter() {
        // distinctSources is recomputed on every call. Example: with sources ["telegram", "cli"],
        // a filter of "cli" is returned. "CLI", or a source that has dropped out of the list,
        // yields null, so a stale filter is ignored without being cleared.
        String filter = this.sourceFilter;
        if (filter != null && distinctSources().contains(filter)) {
            return filter;
        }
        return null;
    }

    public final ArrayList distinctSources() {
        ArrayList sources;
        // With a non-blank query, sources come from searchResults whatever showHidden says;
        // otherwise they come from unhiddenSessions.
        if (hasSearchQuery()) {
            sources = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.searchResults, 10));
            for (SessionSearchResult sessionSearchResult : this.searchResults) {
                sources.add(sessionSearchResult.getSource());
            }
        } else {
            List<SessionInfo> unhiddenSessions = unhiddenSessions();
            sources = new ArrayList(CollectionsKt.collectionSizeOrDefault(unhiddenSessions, 10));
            for (SessionInfo sessionInfo : unhiddenSessions) {
                sources.add(sessionInfo.getSource());
            }
        }
        ArrayList normalizedSources = new ArrayList();
        for (Object obj : sources) {
            String str = (String) obj;
            // Null sources are dropped. The rest are lowercased with Locale.ROOT, so matching does
            // not depend on the device locale and "CLI" and "cli" count as one source. Blank ones
            // are then dropped.
            if (str != null) {
                String lowerCase = str.toLowerCase(Locale.ROOT);
                if (!StringsKt.isBlank(lowerCase)) {
                    normalizedSources.add(lowerCase);
                }
            }
        }
        LinkedHashMap counts = new LinkedHashMap();
        // Each source starts at 1, and the merge sums repeats. Example: ["CLI", "web", "cli",
        // null, " "] normalise to ["cli", "web", "cli"], count to {cli=2, web=1} and come back as
        // ["cli", "web"].
        for (Object source : normalizedSources) counts.merge(source, 1, (a, b) -> (Integer) a + (Integer) b);
        Iterable<Map.Entry> iterable = (Iterable) counts.entrySet();
        // Most frequent first; equal counts keep the order of first appearance.
        Comparator<Map.Entry> comparatorSelector = (a, b) -> Integer.compare((Integer) b.getValue(), (Integer) a.getValue());
        Iterable<Map.Entry> iterable2 = (Iterable) CollectionsKt.sortedWith(iterable, comparatorSelector);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
        for (Map.Entry entry : iterable2) {
            arrayList.add((String) entry.getKey());
        }
        // Each map key appears once, so the result has no duplicates; it is empty when no source
        // survives.
        return arrayList;
    }

    public final List<SessionInfo> sourceFilteredSessions() {
        // Sessions are always taken from unhiddenSessions here. When a query is set,
        // selectedSourceFilter checks the filter against search-result sources instead.
        String filter = selectedSourceFilter();
        if (filter != null) {
            ArrayList<SessionInfo> list = new ArrayList<>();
            for (SessionInfo sessionInfo : unhiddenSessions()) {
                String source = sessionInfo.getSource();
                String lowerCase;
                if (source != null) {
                    // Lowercased with Locale.ROOT to match the form distinctSources produces. A
                    // null source stays null and never equals the non-null filter.
                    lowerCase = source.toLowerCase(Locale.ROOT);
                } else {
                    lowerCase = null;
                }
                if (Intrinsics.areEqual(lowerCase, filter)) {
                    list.add(sessionInfo);
                }
            }
            return list;
        }
        // With no accepted filter, the unhidden list is returned unchanged; when showHidden is
        // set, that is this.sessions itself.
        return unhiddenSessions();
    }

    public final ArrayList pinnedSessions() {
        ArrayList<SessionInfo> list = new ArrayList<>();
        for (SessionInfo sessionInfo : sourceFilteredSessions()) {
            // Only an explicit Boolean.TRUE counts, so a null or false pinned value leaves the
            // session out. The hidden and source rules are already applied by
            // sourceFilteredSessions.
            if (Intrinsics.areEqual(sessionInfo.getPinned(), Boolean.TRUE)) {
                list.add(sessionInfo);
            }
        }
        return list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionsUiState)) {
            return false;
        }
        SessionsUiState sessionsUiState = (SessionsUiState) obj;
        // Checks run in field order and stop at the first difference. section is compared by
        // reference, and stats, renameDraft and searchQuery by their own equals. The rest go
        // through Intrinsics.areEqual, which accepts nulls on either side.
        if (this.section != sessionsUiState.section || this.isLoading != sessionsUiState.isLoading || this.isLoadingMore != sessionsUiState.isLoadingMore || !Intrinsics.areEqual(this.sessions, sessionsUiState.sessions) || this.total != sessionsUiState.total || this.hasMore != sessionsUiState.hasMore || !Intrinsics.areEqual(this.errorMessage, sessionsUiState.errorMessage) || !Intrinsics.areEqual(this.corruptStorageProfiles, sessionsUiState.corruptStorageProfiles) || !this.stats.equals(sessionsUiState.stats) || this.isLoadingStats != sessionsUiState.isLoadingStats || !Intrinsics.areEqual(this.statsError, sessionsUiState.statsError) || this.isSelecting != sessionsUiState.isSelecting || !Intrinsics.areEqual(this.selectedIds, sessionsUiState.selectedIds) || !Intrinsics.areEqual(this.renamingSessionId, sessionsUiState.renamingSessionId) || !this.renameDraft.equals(sessionsUiState.renameDraft) || !Intrinsics.areEqual(this.deletingSessionIds, sessionsUiState.deletingSessionIds) || this.showPruneDialog != sessionsUiState.showPruneDialog || this.isPruning != sessionsUiState.isPruning || this.emptyCount != sessionsUiState.emptyCount || this.showEmptyCleanupDialog != sessionsUiState.showEmptyCleanupDialog || this.isCleaningEmpty != sessionsUiState.isCleaningEmpty || this.isDeletingBulk != sessionsUiState.isDeletingBulk || !Intrinsics.areEqual(this.toastMessage, sessionsUiState.toastMessage) || !Intrinsics.areEqual(this.sessionToDeleteConfirm, sessionsUiState.sessionToDeleteConfirm) || this.showBulkDeleteConfirm != sessionsUiState.showBulkDeleteConfirm || !this.searchQuery.equals(sessionsUiState.searchQuery) || this.isSearching != sessionsUiState.isSearching || !Intrinsics.areEqual(this.searchResults, sessionsUiState.searchResults) || !Intrinsics.areEqual(this.searchError, sessionsUiState.searchError) || this.isLoadingMoreSearch != sessionsUiState.isLoadingMoreSearch || this.searchHasMore != sessionsUiState.searchHasMore || !Intrinsics.areEqual(this.searchNextOffset, sessionsUiState.searchNextOffset) || !Intrinsics.areEqual(this.searchLoadMoreError, sessionsUiState.searchLoadMoreError) || this.showHidden != sessionsUiState.showHidden || !Intrinsics.areEqual(this.sourceFilter, sessionsUiState.sourceFilter) || this.pinnedExpanded != sessionsUiState.pinnedExpanded || !Intrinsics.areEqual(this.liveStatuses, sessionsUiState.liveStatuses) || !Intrinsics.areEqual(this.projects, sessionsUiState.projects)) {
            return false;
        }
        return true;
    }

    public final List<SessionInfo> unhiddenSessions() {
        // Returns the sessions list itself, not a copy, so writes through the result would reach
        // this state's list.
        if (this.showHidden) {
            return this.sessions;
        }
        ArrayList<SessionInfo> list = new ArrayList<>();
        for (SessionInfo sessionInfo : this.sessions) {
            // A null hidden flag counts as visible; only Boolean.TRUE hides a session.
            if (!Intrinsics.areEqual(sessionInfo.getHidden(), Boolean.TRUE)) {
                list.add(sessionInfo);
            }
        }
        return list;
    }

    public final boolean hasSearchQuery() {
        // Whitespace-only queries such as "   " count as no query, which makes distinctSources
        // read the session list instead of search results.
        return !StringsKt.isBlank(this.searchQuery);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 31 between steps. Each
        // nullable field adds 0 when null, and int overflow simply wraps.
        int hash = (((this.section.hashCode() * 31 + Boolean.hashCode(this.isLoading)) * 31 + Boolean.hashCode(this.isLoadingMore)) * 31 + this.sessions.hashCode()) * 31;
        hash = ((hash + Integer.hashCode(this.total)) * 31 + Boolean.hashCode(this.hasMore)) * 31;
        hash = (hash + (this.errorMessage == null ? 0 : this.errorMessage.hashCode())) * 31;
        hash = (this.corruptStorageProfiles.hashCode() + hash) * 31;
        hash = (((this.stats.hashCode() + hash) * 31 + Boolean.hashCode(this.isLoadingStats)) * 31);
        hash = ((hash + (this.statsError == null ? 0 : this.statsError.hashCode())) * 31 + Boolean.hashCode(this.isSelecting)) * 31;
        hash = (this.selectedIds.hashCode() + hash) * 31;
        hash = (hash + (this.renamingSessionId == null ? 0 : this.renamingSessionId.hashCode())) * 31;
        hash = (this.renameDraft.hashCode() + hash) * 31;
        hash = (((this.deletingSessionIds.hashCode() + hash) * 31 + Boolean.hashCode(this.showPruneDialog)) * 31 + Boolean.hashCode(this.isPruning)) * 31;
        hash = ((((hash + Integer.hashCode(this.emptyCount)) * 31 + Boolean.hashCode(this.showEmptyCleanupDialog)) * 31 + Boolean.hashCode(this.isCleaningEmpty)) * 31 + Boolean.hashCode(this.isDeletingBulk)) * 31;
        hash = (hash + (this.toastMessage == null ? 0 : this.toastMessage.hashCode())) * 31;
        hash = ((hash + (this.sessionToDeleteConfirm == null ? 0 : this.sessionToDeleteConfirm.hashCode())) * 31 + Boolean.hashCode(this.showBulkDeleteConfirm)) * 31;
        hash = (((this.searchQuery.hashCode() + hash) * 31 + Boolean.hashCode(this.isSearching)) * 31 + this.searchResults.hashCode()) * 31;
        hash = (((hash + (this.searchError == null ? 0 : this.searchError.hashCode())) * 31 + Boolean.hashCode(this.isLoadingMoreSearch)) * 31 + Boolean.hashCode(this.searchHasMore)) * 31;
        hash = (hash + (this.searchNextOffset == null ? 0 : this.searchNextOffset.hashCode())) * 31;
        hash = ((hash + (this.searchLoadMoreError == null ? 0 : this.searchLoadMoreError.hashCode())) * 31 + Boolean.hashCode(this.showHidden)) * 31;
        hash = ((hash + (this.sourceFilter != null ? this.sourceFilter.hashCode() : 0)) * 31 + Boolean.hashCode(this.pinnedExpanded)) * 31;
        hash = (this.liveStatuses.hashCode() + hash) * 31;
        return this.projects.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // Produces "SessionsUiState(section=..., isLoading=..., ...)", with every field in
        // constructor order and collections printed by their own toString.
        StringBuilder builder = new StringBuilder("SessionsUiState(section=");
        builder.append(this.section);
        builder.append(", isLoading=");
        builder.append(this.isLoading);
        builder.append(", isLoadingMore=");
        builder.append(this.isLoadingMore);
        builder.append(", sessions=");
        builder.append(this.sessions);
        builder.append(", total=");
        builder.append(this.total);
        builder.append(", hasMore=");
        builder.append(this.hasMore);
        builder.append(", errorMessage=");
        builder.append(this.errorMessage);
        builder.append(", corruptStorageProfiles=");
        builder.append(this.corruptStorageProfiles);
        builder.append(", stats=");
        builder.append(this.stats);
        builder.append(", isLoadingStats=");
        builder.append(this.isLoadingStats);
        builder.append(", statsError=");
        builder.append(this.statsError).append(", isSelecting=").append(this.isSelecting).append(", selectedIds=");
        builder.append(this.selectedIds);
        builder.append(", renamingSessionId=");
        builder.append(this.renamingSessionId);
        builder.append(", renameDraft=");
        builder.append(this.renameDraft);
        builder.append(", deletingSessionIds=");
        builder.append(this.deletingSessionIds);
        builder.append(", showPruneDialog=");
        builder.append(this.showPruneDialog).append(", isPruning=").append(this.isPruning).append(", emptyCount=");
        builder.append(this.emptyCount);
        builder.append(", showEmptyCleanupDialog=");
        builder.append(this.showEmptyCleanupDialog);
        builder.append(", isCleaningEmpty=");
        builder.append(this.isCleaningEmpty).append(", isDeletingBulk=").append(this.isDeletingBulk).append(", toastMessage=");
        builder.append(this.toastMessage).append(", sessionToDeleteConfirm=").append(this.sessionToDeleteConfirm).append(", showBulkDeleteConfirm=");
        builder.append(this.showBulkDeleteConfirm).append(", searchQuery=").append(this.searchQuery).append(", isSearching=");
        builder.append(this.isSearching);
        builder.append(", searchResults=");
        builder.append(this.searchResults);
        builder.append(", searchError=");
        builder.append(this.searchError).append(", isLoadingMoreSearch=").append(this.isLoadingMoreSearch).append(", searchHasMore=");
        builder.append(this.searchHasMore);
        builder.append(", searchNextOffset=");
        builder.append(this.searchNextOffset);
        builder.append(", searchLoadMoreError=");
        builder.append(this.searchLoadMoreError).append(", showHidden=").append(this.showHidden).append(", sourceFilter=");
        builder.append(this.sourceFilter).append(", pinnedExpanded=").append(this.pinnedExpanded).append(", liveStatuses=");
        return builder.append(this.liveStatuses).append(", projects=").append(this.projects).append(")").toString();
    }
}
