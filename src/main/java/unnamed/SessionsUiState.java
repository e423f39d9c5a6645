package unnamed;

import com.m57.hermescontrol.data.model.SessionInfo;
import com.m57.hermescontrol.data.model.SessionSearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Immutable screen state for the sessions list. Changes go through copy, which builds a new
 * instance, and the derived lists below are recomputed on every call.
 */
public final class SessionsUiState {
    public final SessionCategory section;
    public final boolean isLoading, isLoadingMore;
    public final List<SessionInfo> sessions;
    public final int total;
    public final boolean hasMore;
    public final String errorMessage;
    public final Set corruptStorageProfiles;
    public final SessionStats stats;
    public final boolean isLoadingStats;
    public final String statsError;
    public final boolean isSelecting;
    public final Set selectedIds;
    public final String renamingSessionId;
    public final String renameDraft;
    public final Set deletingSessionIds;
    public final boolean showPruneDialog, isPruning;
    public final int emptyCount;
    public final boolean showEmptyCleanupDialog, isCleaningEmpty, isDeletingBulk;
    public final String toastMessage, sessionToDeleteConfirm;
    public final boolean showBulkDeleteConfirm;
    public final String searchQuery;
    public final boolean isSearching;
    public final List<SessionSearchResult> searchResults;
    public final String searchError;
    public final boolean isLoadingMoreSearch, searchHasMore;
    public final Integer searchNextOffset;
    public final String searchLoadMoreError;
    public final boolean showHidden;
    public final String sourceFilter;
    public final boolean pinnedExpanded;
    public final Map liveStatuses;
    public final List projects;

    public SessionsUiState(SessionCategory section, boolean isLoading, boolean isLoadingMore, List<SessionInfo> sessions, int total, boolean hasMore, String errorMessage, Set corruptStorageProfiles, SessionStats stats, boolean isLoadingStats, String statsError, boolean isSelecting, Set selectedIds, String renamingSessionId, String renameDraft, Set deletingSessionIds, boolean showPruneDialog, boolean isPruning, int emptyCount, boolean showEmptyCleanupDialog, boolean isCleaningEmpty, boolean isDeletingBulk, String toastMessage, String sessionToDeleteConfirm, boolean showBulkDeleteConfirm, String searchQuery, boolean isSearching, List<SessionSearchResult> searchResults, String searchError, boolean isLoadingMoreSearch, boolean searchHasMore, Integer searchNextOffset, String searchLoadMoreError, boolean showHidden, String sourceFilter, boolean pinnedExpanded, Map liveStatuses, List projects) {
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
        // Bit values follow field order: 1 is section, 2 is isLoading, 4 is isLoadingMore, and so
        // on up to the sign bit for searchNextOffset. A set bit keeps the value from state, so
        // mask = 1 | 8 takes only section and sessions from state.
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
        // Integer.MIN_VALUE is the 32nd bit and fills mask, so the last six fields continue in
        // mask2 starting again at 1.
        Integer searchNextOffset = (mask & Integer.MIN_VALUE) != 0 ? state.searchNextOffset : searchNextOffsetValue;
        // mask2 bits 1 to 32 cover searchLoadMoreError through projects; higher bits have no
        // effect.
        String searchLoadMoreError = (mask2 & 1) != 0 ? state.searchLoadMoreError : searchLoadMoreErrorValue;
        boolean showHidden = (mask2 & 2) != 0 ? state.showHidden : showHiddenValue;
        String sourceFilter = (mask2 & 4) != 0 ? state.sourceFilter : sourceFilterValue;
        boolean pinnedExpanded = (mask2 & 8) != 0 ? state.pinnedExpanded : pinnedExpandedValue;
        Map liveStatuses = (mask2 & 16) != 0 ? state.liveStatuses : liveStatusesValue;
        List projects = (mask2 & 32) != 0 ? state.projects : projectsValue;
        return new SessionsUiState(section, isLoading, isLoadingMore, sessions, total, hasMore, errorMessage, corruptStorageProfiles, stats, isLoadingStats, statsError, isSelecting, selectedIds, renamingSessionId, renameDraft, deletingSessionIds, showPruneDialog, isPruning, emptyCount, showEmptyCleanupDialog, isCleaningEmpty, isDeletingBulk, toastMessage, sessionToDeleteConfirm, showBulkDeleteConfirm, searchQuery, isSearching, searchResults, searchError, isLoadingMoreSearch, searchHasMore, searchNextOffset, searchLoadMoreError, showHidden, sourceFilter, pinnedExpanded, liveStatuses, projects);
    }

    // The source filter, only while it matches one of the current sources
    public final String selectedSourceFilter() {
        // distinctSources holds only lowercase values, so a stored filter with any uppercase
        // letter never matches. A filter whose source is gone from the current list also yields
        // null, but sourceFilter itself stays set.
        String filter = this.sourceFilter;
        if (filter != null && distinctSources().contains(filter)) {
            return filter;
        }
        return null;
    }

    /**
     * Sources come from searchResults while hasSearchQuery is true, and from unhiddenSessions
     * otherwise. Hidden sessions therefore add no source unless showHidden is set.
     */
    public final ArrayList distinctSources() {
        ArrayList sources;
        if (hasSearchQuery()) {
            sources = new ArrayList(ts0.m0(this.searchResults, 10));
            for (SessionSearchResult sessionSearchResult : this.searchResults) {
                sources.add(sessionSearchResult.getSource());
            }
        } else {
            List<SessionInfo> unhiddenSessions = unhiddenSessions();
            sources = new ArrayList(ts0.m0(unhiddenSessions, 10));
            for (SessionInfo sessionInfo : unhiddenSessions) {
                sources.add(sessionInfo.getSource());
            }
        }
        // Null sources are dropped and the rest lowercased with Locale.ROOT, so "CLI" and "cli"
        // count as one source whatever the device locale. Values that dv5.A0 accepts are dropped
        // after lowercasing.
        ArrayList normalizedSources = new ArrayList();
        for (Object obj : sources) {
            String str = (String) obj;
            if (str != null) {
                String lowerCase = str.toLowerCase(Locale.ROOT);
                if (!dv5.A0(lowerCase)) {
                    normalizedSources.add(lowerCase);
                }
            }
        }
        // As map keys, repeated sources collapse to one entry. The result order comes from the
        // sort below, not from first appearance.
        Iterable<Map.Entry> iterable = (Iterable) ob0.w(new lg2(normalizedSources)).entrySet();
        l62 comparatorSelector = new l62(24);
        Iterable<Map.Entry> iterable2 = (Iterable) ss0.S0(iterable, new e60(comparatorSelector, 11));
        ArrayList arrayList = new ArrayList(ts0.m0(iterable2, 10));
        for (Map.Entry entry : iterable2) {
            arrayList.add((String) entry.getKey());
        }
        return arrayList;
    }

    public final List<SessionInfo> sourceFilteredSessions() {
        // The filter narrows unhidden sessions even while a search query is active; searchResults
        // are never filtered here.
        String filter = selectedSourceFilter();
        if (filter != null) {
            ArrayList<SessionInfo> list = new ArrayList<>();
            for (SessionInfo sessionInfo : unhiddenSessions()) {
                String source = sessionInfo.getSource();
                String lowerCase;
                if (source != null) {
                    lowerCase = source.toLowerCase(Locale.ROOT);
                } else {
                    lowerCase = null;
                }
                // A session with no source is compared as null, so it drops out whenever a filter
                // is active.
                if (ts2.g(lowerCase, filter)) {
                    list.add(sessionInfo);
                }
            }
            return list;
        }
        // With no active filter this can be the sessions list itself rather than a copy (see
        // unhiddenSessions).
        return unhiddenSessions();
    }

    public final ArrayList pinnedSessions() {
        ArrayList<SessionInfo> list = new ArrayList<>();
        for (SessionInfo sessionInfo : sourceFilteredSessions()) {
            // Only Boolean.TRUE counts as pinned; a null pinned value is treated as unpinned.
            if (ts2.g(sessionInfo.getPinned(), Boolean.TRUE)) {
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
        // stats, renameDraft and searchQuery are compared by calling equals on this instance's
        // values, so those must be non-null here.
        if (this.section != sessionsUiState.section || this.isLoading != sessionsUiState.isLoading || this.isLoadingMore != sessionsUiState.isLoadingMore || !ts2.g(this.sessions, sessionsUiState.sessions) || this.total != sessionsUiState.total || this.hasMore != sessionsUiState.hasMore || !ts2.g(this.errorMessage, sessionsUiState.errorMessage) || !ts2.g(this.corruptStorageProfiles, sessionsUiState.corruptStorageProfiles) || !this.stats.equals(sessionsUiState.stats) || this.isLoadingStats != sessionsUiState.isLoadingStats || !ts2.g(this.statsError, sessionsUiState.statsError) || this.isSelecting != sessionsUiState.isSelecting || !ts2.g(this.selectedIds, sessionsUiState.selectedIds) || !ts2.g(this.renamingSessionId, sessionsUiState.renamingSessionId) || !this.renameDraft.equals(sessionsUiState.renameDraft) || !ts2.g(this.deletingSessionIds, sessionsUiState.deletingSessionIds) || this.showPruneDialog != sessionsUiState.showPruneDialog || this.isPruning != sessionsUiState.isPruning || this.emptyCount != sessionsUiState.emptyCount || this.showEmptyCleanupDialog != sessionsUiState.showEmptyCleanupDialog || this.isCleaningEmpty != sessionsUiState.isCleaningEmpty || this.isDeletingBulk != sessionsUiState.isDeletingBulk || !ts2.g(this.toastMessage, sessionsUiState.toastMessage) || !ts2.g(this.sessionToDeleteConfirm, sessionsUiState.sessionToDeleteConfirm) || this.showBulkDeleteConfirm != sessionsUiState.showBulkDeleteConfirm || !this.searchQuery.equals(sessionsUiState.searchQuery) || this.isSearching != sessionsUiState.isSearching || !ts2.g(this.searchResults, sessionsUiState.searchResults) || !ts2.g(this.searchError, sessionsUiState.searchError) || this.isLoadingMoreSearch != sessionsUiState.isLoadingMoreSearch || this.searchHasMore != sessionsUiState.searchHasMore || !ts2.g(this.searchNextOffset, sessionsUiState.searchNextOffset) || !ts2.g(this.searchLoadMoreError, sessionsUiState.searchLoadMoreError) || this.showHidden != sessionsUiState.showHidden || !ts2.g(this.sourceFilter, sessionsUiState.sourceFilter) || this.pinnedExpanded != sessionsUiState.pinnedExpanded || !ts2.g(this.liveStatuses, sessionsUiState.liveStatuses) || !ts2.g(this.projects, sessionsUiState.projects)) {
            return false;
        }
        return true;
    }

    public final List<SessionInfo> unhiddenSessions() {
        // With showHidden set, the field list itself is returned. Otherwise the result is a new
        // list in which a null hidden value counts as visible.
        if (this.showHidden) {
            return this.sessions;
        }
        ArrayList<SessionInfo> list = new ArrayList<>();
        for (SessionInfo sessionInfo : this.sessions) {
            if (!ts2.g(sessionInfo.getHidden(), Boolean.TRUE)) {
                list.add(sessionInfo);
            }
        }
        return list;
    }

    /**
     * Decides whether distinctSources reads search results or sessions.
     */
    public final boolean hasSearchQuery() {
        return !dv5.A0(this.searchQuery);
    }

    @Override
    public final int hashCode() {
        // Covers the same fields as equals, in the same order. section, corruptStorageProfiles,
        // stats, selectedIds, deletingSessionIds and projects call hashCode directly, so they must
        // be non-null.
        int hash = i46.a(i46.b(i46.b(this.section.hashCode() * 31, 31, this.isLoading), 31, this.isLoadingMore), 31, this.sessions);
        hash = i46.b(mw0.c(this.total, hash, 31), 31, this.hasMore);
        // Nullable strings and searchNextOffset each add 0 when null.
        hash = (hash + (this.errorMessage == null ? 0 : this.errorMessage.hashCode())) * 31;
        hash = (this.corruptStorageProfiles.hashCode() + hash) * 31;
        hash = i46.b((this.stats.hashCode() + hash) * 31, 31, this.isLoadingStats);
        hash = i46.b((hash + (this.statsError == null ? 0 : this.statsError.hashCode())) * 31, 31, this.isSelecting);
        hash = (this.selectedIds.hashCode() + hash) * 31;
        hash = (hash + (this.renamingSessionId == null ? 0 : this.renamingSessionId.hashCode())) * 31;
        hash = i46.d(this.renameDraft, hash, 31);
        hash = i46.b(i46.b((this.deletingSessionIds.hashCode() + hash) * 31, 31, this.showPruneDialog), 31, this.isPruning);
        hash = i46.b(i46.b(i46.b(mw0.c(this.emptyCount, hash, 31), 31, this.showEmptyCleanupDialog), 31, this.isCleaningEmpty), 31, this.isDeletingBulk);
        hash = (hash + (this.toastMessage == null ? 0 : this.toastMessage.hashCode())) * 31;
        hash = i46.b((hash + (this.sessionToDeleteConfirm == null ? 0 : this.sessionToDeleteConfirm.hashCode())) * 31, 31, this.showBulkDeleteConfirm);
        hash = i46.a(i46.b(i46.d(this.searchQuery, hash, 31), 31, this.isSearching), 31, this.searchResults);
        hash = i46.b(i46.b((hash + (this.searchError == null ? 0 : this.searchError.hashCode())) * 31, 31, this.isLoadingMoreSearch), 31, this.searchHasMore);
        hash = (hash + (this.searchNextOffset == null ? 0 : this.searchNextOffset.hashCode())) * 31;
        hash = i46.b((hash + (this.searchLoadMoreError == null ? 0 : this.searchLoadMoreError.hashCode())) * 31, 31, this.showHidden);
        hash = i46.b((hash + (this.sourceFilter != null ? this.sourceFilter.hashCode() : 0)) * 31, 31, this.pinnedExpanded);
        hash = m23.c(this.liveStatuses, hash, 31);
        return this.projects.hashCode() + hash;
    }

    @Override
    public final String toString() {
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
        m23.y(builder, this.statsError, ", isSelecting=", this.isSelecting, ", selectedIds=");
        builder.append(this.selectedIds);
        builder.append(", renamingSessionId=");
        builder.append(this.renamingSessionId);
        builder.append(", renameDraft=");
        builder.append(this.renameDraft);
        builder.append(", deletingSessionIds=");
        builder.append(this.deletingSessionIds);
        builder.append(", showPruneDialog=");
        m23.B(builder, this.showPruneDialog, ", isPruning=", this.isPruning, ", emptyCount=");
        builder.append(this.emptyCount);
        builder.append(", showEmptyCleanupDialog=");
        builder.append(this.showEmptyCleanupDialog);
        builder.append(", isCleaningEmpty=");
        m23.B(builder, this.isCleaningEmpty, ", isDeletingBulk=", this.isDeletingBulk, ", toastMessage=");
        mw0.x(builder, this.toastMessage, ", sessionToDeleteConfirm=", this.sessionToDeleteConfirm, ", showBulkDeleteConfirm=");
        m23.A(builder, this.showBulkDeleteConfirm, ", searchQuery=", this.searchQuery, ", isSearching=");
        builder.append(this.isSearching);
        builder.append(", searchResults=");
        builder.append(this.searchResults);
        builder.append(", searchError=");
        m23.y(builder, this.searchError, ", isLoadingMoreSearch=", this.isLoadingMoreSearch, ", searchHasMore=");
        builder.append(this.searchHasMore);
        builder.append(", searchNextOffset=");
        builder.append(this.searchNextOffset);
        builder.append(", searchLoadMoreError=");
        m23.y(builder, this.searchLoadMoreError, ", showHidden=", this.showHidden, ", sourceFilter=");
        m23.y(builder, this.sourceFilter, ", pinnedExpanded=", this.pinnedExpanded, ", liveStatuses=");
        return builder.append(this.liveStatuses).append(", projects=").append(this.projects).append(")").toString();
    }
}
