/*
 * Shows the session list from the SessionListViewModel state flow and sends every user action back
 * to that view model as a call. The screen itself keeps only the search text and the prune-days
 * text. The top rows switch category, run search and toggle selection, prune, empty cleanup and
 * the compact view. The scrolling body shows search results while a query is set and the paged
 * list otherwise. Five dialogs sit outside the column, and each appears only while its flag or id
 * in the state is set, so the view model decides when they open and close.
 */
package com.m57.hermescontrol

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.m57.hermescontrol.data.model.SessionInfo
import kotlinx.coroutines.flow.update
import unnamed.SessionCategory
import unnamed.SessionListViewModel
import unnamed.bulkDelete
import unnamed.commitRename
import unnamed.confirmDelete
import unnamed.copy
import unnamed.deleteConfirmed
import unnamed.deleteEmptySessions
import unnamed.loadMoreSearch
import unnamed.requestBulkDelete
import unnamed.requestEmptyCleanup
import unnamed.showPrune

// The plainest working form of the sessions screen, from SessionsUiState and SessionListViewModel:
// conversations and automations, search with load more, rename, delete, selection and bulk delete,
// prune, empty-session cleanup and the compact view; a tap opens the session ([onOpen]).

/** The sessions screen. */
@Composable
fun Sessions(onOpen: (String) -> Unit = {}, vm: SessionListViewModel = viewModel()) {
    // Every value below comes from this one snapshot, so any emission from the flow recomposes the
    // whole screen.
    val state by vm.state.collectAsState()
    // Seeded from searchQuery only on first composition, with no remember key, so from then on the
    // field owns its text and later changes to searchQuery in the view model do not reach it.
    var query by remember { mutableStateOf(state.searchQuery) }
    // Kept as text so the dialog field can hold anything typed; it is parsed only when Prune is
    // pressed.
    var pruneDays by remember { mutableStateOf("30") }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One button per SessionCategory entry, and the current section's button is disabled.
            // Any entry other than CONVERSATIONS is labelled Automations.
            SessionCategory.entries.forEach { c ->
                Button(onClick = { vm.selectCategory(c) }, enabled = state.section != c) {
                    Text(if (c == SessionCategory.CONVERSATIONS) "Conversations" else "Automations")
                }
            }
        }
        // The field keeps the raw text while the view model gets it trimmed: typing " foo " shows
        // " foo " but searches for "foo".
        OutlinedTextField(
            value = query,
            onValueChange = { query = it; vm.search(it.trim()) },
            label = { Text("Search") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Select and Done call the same toggle. The bulk delete button exists only while
            // selecting, and its label counts selectedIds, so three ticked rows read Delete 3.
            TextButton(onClick = vm::toggleEnabled) { Text(if (state.isSelecting) "Done" else "Select") }
            if (state.isSelecting) TextButton(onClick = vm::requestBulkDelete, enabled = !state.isDeletingBulk) { Text(if (state.isDeletingBulk) "Deleting…" else "Delete ${state.selectedIds.size}") }
            TextButton(onClick = { vm.showPrune(true) }, enabled = !state.isPruning) { Text(if (state.isPruning) "Pruning…" else "Prune") }
            // Hidden while emptyCount is 0, so the cleanup request can only be made when the count
            // is positive.
            if (state.emptyCount > 0) TextButton(onClick = vm::requestEmptyCleanup, enabled = !state.isCleaningEmpty) { Text(if (state.isCleaningEmpty) "Removing…" else "Empty (${state.emptyCount})") }
            // The label names the mode a tap switches to: while pinnedExpanded is true, rows show
            // details and the button offers Compact.
            TextButton(onClick = vm::toggleCompactView) { Text(if (state.pinnedExpanded) "Compact" else "Full") }
        }
        // Tapping the notice clears it through the view model; the error line below has no tap
        // action.
        state.toastMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { vm.clearNoticeMessage() }) }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (state.corruptStorageProfiles.isNotEmpty()) Text("Corrupt session storage: ${state.corruptStorageProfiles.joinToString()}", color = MaterialTheme.colorScheme.error)
        // A list load or a search replaces the session count with Loading….
        if (state.isLoading || state.isSearching) Text("Loading…") else Text("${state.total} sessions")
        // Keyed on isLoading, so the effect restarts each time the flag flips. Details load only
        // when the new value is false, which includes the first composition when no load is
        // running.
        LaunchedEffect(vm, state.isLoading) { if (!state.isLoading) vm.loadDetails() }
        // Three cases: while stats load, the loading text; otherwise the stats error if there is
        // one; otherwise the totals. The elvis reaches the totals only when statsError is null,
        // because let returns Text's non-null Unit otherwise.
        if (state.isLoadingStats) Text("Loading totals…", style = MaterialTheme.typography.bodySmall) else state.statsError?.let { Text(it, color = MaterialTheme.colorScheme.error) } ?: Text("${state.stats.totalSessions} sessions, ${state.stats.totalMessages} messages in all", style = MaterialTheme.typography.bodySmall)
        // weight(1f) gives this column the remaining height, so the controls above stay in place
        // and only the list scrolls.
        Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
            // A set query switches the body to search results, with their own errors and paging.
            // The session list and its hasMore apply only without a query.
            if (state.hasSearchQuery()) {
                state.searchError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                state.searchResults.forEach { r ->
                    Column(Modifier.fillMaxWidth().clickable { onOpen(r.session_id) }.padding(vertical = 4.dp)) {
                        // A result with no title shows its session_id.
                        Text(r.title ?: r.session_id)
                        r.snippet?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
                state.searchLoadMoreError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (state.searchHasMore) TextButton(onClick = vm::loadMoreSearch, enabled = !state.isLoadingMoreSearch) { Text("Load more") }
            } else {
                // key(s.id) ties each row's composition to its session, so row state follows the
                // session when the filtered list reorders or shrinks.
                state.sourceFilteredSessions().forEach { s -> key(s.id) { SessionRow(vm, s, state.pinnedExpanded, onOpen) } }
                if (state.hasMore) TextButton(onClick = vm::loadNextPage, enabled = !state.isLoadingMore) { Text("Load more") }
            }
        }
    }
    // The draft is written straight into the view model's state flow on every keystroke, so the
    // dialog text lives in the shared state, not in this composable.
    if (state.renamingSessionId != null) {
        AlertDialog(
            onDismissRequest = vm::cancelEditing,
            title = { Text("Rename") },
            text = {
                OutlinedTextField(value = state.renameDraft, onValueChange = { t -> vm._state.update { it.copy(renameDraft = t) } }, singleLine = true)
            },
            confirmButton = { TextButton(onClick = vm::commitRename) { Text("Save") } },
            dismissButton = { TextButton(onClick = vm::cancelEditing) { Text("Cancel") } },
        )
    }
    // Dismiss and Cancel pass null to confirmDelete, the same call a row makes with its own id.
    state.sessionToDeleteConfirm?.let {
        AlertDialog(
            onDismissRequest = { vm.confirmDelete(null) },
            title = { Text("Delete this session?") },
            confirmButton = { TextButton(onClick = vm::deleteConfirmed) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { vm.confirmDelete(null) }) { Text("Cancel") } },
        )
    }
    if (state.showBulkDeleteConfirm) {
        AlertDialog(
            onDismissRequest = vm::dismissConfirmDialog,
            title = { Text("Delete ${state.selectedIds.size} sessions?") },
            confirmButton = { TextButton(onClick = vm::bulkDelete) { Text("Delete") } },
            dismissButton = { TextButton(onClick = vm::dismissConfirmDialog) { Text("Cancel") } },
        )
    }
    // Prune trims the text and parses it as an Int for loadMore: " 45 " gives 45, while empty or
    // non-numeric text gives 0.
    if (state.showPruneDialog) {
        AlertDialog(
            onDismissRequest = vm::dismissPrompt,
            title = { Text("Prune sessions older than (days)") },
            text = { OutlinedTextField(value = pruneDays, onValueChange = { pruneDays = it }, singleLine = true) },
            confirmButton = { TextButton(onClick = { vm.loadMore(pruneDays.trim().toIntOrNull() ?: 0) }) { Text("Prune") } },
            dismissButton = { TextButton(onClick = vm::dismissPrompt) { Text("Cancel") } },
        )
    }
    if (state.showEmptyCleanupDialog) {
        AlertDialog(
            onDismissRequest = vm::dismissNotice,
            title = { Text("Remove ${state.emptyCount} empty sessions?") },
            confirmButton = { TextButton(onClick = vm::deleteEmptySessions) { Text("Remove") } },
            dismissButton = { TextButton(onClick = vm::dismissNotice) { Text("Cancel") } },
        )
    }
}

/**
 * Shows one session. It collects the view model state itself, so selection, live statuses and
 * in-flight deletes update the row without the caller passing them in.
 */
@Composable
private fun SessionRow(vm: SessionListViewModel, s: SessionInfo, full: Boolean, onOpen: (String) -> Unit) {
    val state by vm.state.collectAsState()
    // Falls back from a non-blank title to a non-blank preview and then to the id. A blank title
    // with preview "hi" shows hi.
    val title = s.title?.takeIf { it.isNotBlank() } ?: s.preview?.takeIf { it.isNotBlank() } ?: s.id
    // A tap toggles selection while selecting and opens the session otherwise. The checkbox calls
    // the same toggleFilter, so both paths change the same selection.
    Row(
        Modifier.fillMaxWidth().clickable { if (state.isSelecting) vm.toggleFilter(s.id) else onOpen(s.id) }.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (state.isSelecting) Checkbox(checked = s.id in state.selectedIds, onCheckedChange = { vm.toggleFilter(s.id) })
        Column(Modifier.weight(1f)) {
            Text(title)
            if (full) {
                // Only the full layout shows details. listOfNotNull drops missing pieces, so
                // source "cli", 4 messages and no live status read cli · 4 messages.
                val status = state.liveStatuses[s.id]
                Text(listOfNotNull(s.source, s.message_count?.let { "$it messages" }, status).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
        }
        // Rename is seeded with the displayed title, which is the preview or the id when the
        // session has no usable title.
        TextButton(onClick = { vm.startEditing(s.id, title) }) { Text("Rename") }
        // Disabled while this id is in deletingSessionIds, so a delete in progress cannot be
        // requested again from this row.
        TextButton(onClick = { vm.confirmDelete(s.id) }, enabled = s.id !in state.deletingSessionIds) { Text("Delete") }
    }
}
