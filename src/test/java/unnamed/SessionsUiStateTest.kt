package unnamed

import com.m57.hermescontrol.data.model.SessionInfo
import com.m57.hermescontrol.data.model.SessionSearchResult
import org.junit.Assert.assertEquals
import org.junit.Test

/** The derived lists of the sessions screen state: sources, hidden sessions, source filter, pinned. */
class SessionsUiStateTest {
    private val base = SessionsUiState(
        SessionCategory.CONVERSATIONS, false, false, emptyList(), 0, false, null, emptySet(), SessionStats(0, 0),
        false, null, false, emptySet(), null, "", emptySet(), false, false, 0, false, false, false, null, null,
        false, "", false, emptyList(), null, false, false, null, null, false, null, true, emptyMap(), emptyList(),
    )

    private val sessions = listOf(
        SessionInfo("a", source = "CLI"),
        SessionInfo("b", source = "telegram", pinned = true),
        SessionInfo("c", source = "cli", hidden = true),
        SessionInfo("d", source = "cli"),
        SessionInfo("e", source = null, pinned = true),
        SessionInfo("f", source = "telegram", hidden = true),
        SessionInfo("g", source = "telegram"),
        SessionInfo("h", source = "telegram"),
    )

    @Test
    fun sourcesAreLowercasedCountedAndTheMostUsedComesFirst() {
        val state = base.copy(sessions = sessions)
        // Visible: telegram 3 (b, g, h), cli 2 (a, d); hidden ones add none, null is dropped.
        assertEquals(listOf("telegram", "cli"), state.distinctSources())
        // While a query is typed, the sources are those of the search results.
        val searching = state.copy(searchQuery = "x", searchResults = listOf(SessionSearchResult("z", source = "Slack")))
        assertEquals(listOf("slack"), searching.distinctSources())
    }

    @Test
    fun hiddenSessionsStayOutUnlessShownAndTheSourceFilterNarrowsTheList() {
        val state = base.copy(sessions = sessions)
        assertEquals(listOf("a", "b", "d", "e", "g", "h"), state.unhiddenSessions().map { it.id })
        assertEquals(listOf("a", "d"), state.copy(sourceFilter = "cli").sourceFilteredSessions().map { it.id })
        // A filter naming no current source (or not lowercased) filters nothing.
        assertEquals(6, state.copy(sourceFilter = "CLI").sourceFilteredSessions().size)
        assertEquals(listOf("b", "e"), state.pinnedSessions().map { (it as SessionInfo).id })
        assertEquals(listOf("b"), state.copy(sourceFilter = "telegram").pinnedSessions().map { (it as SessionInfo).id })
    }
}
