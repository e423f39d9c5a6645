package unnamed

import gateway.StoredProfile
import gateway.serveGroupRooms
import gateway.serveChat
import gateway.serveProfiles
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bot roster's groups and a group room's chat, through their view models against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class GroupChatTest : AppSocketTest() {

    @Before
    fun start() {
        startApp()
        gateway.serveChat()
        val profiles = gateway.serveProfiles()
        listOf("alice", "bob", "carol").forEach { profiles.byName[it] = StoredProfile() }
        gateway.serveGroupRooms()
        connect()
    }

    /**
     * Suspends until the flow emits a value that passes test, and fails after twenty seconds.
     */
    private fun <T> await(flow: Flow<T>, test: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(test) } }

    @Test
    fun aGroupOfTwoBotsAnswersByMentionAndTheRoomIsKept() {
        val roster = BotRosterViewModel(socket)
        roster.load()
        // Three added profiles plus default make four.
        await(roster.state) { it.profiles.size == 4 }
        roster.createGroup("team", listOf("alice", "bob"))
        val created = await(roster.state) { !it.isBusy && it.groups == listOf("team") }
        assertEquals(listOf("alice", "bob"), created.members("team").map { it.name })
        assertEquals("team", created.profiles.first { it.name == "bob" }.botMeta()!!.group)
        // Rooms are keyed in the default profile's snapshot as "name:" followed by the group name.
        assertEquals(listOf("alice", "bob"), created.profiles.first { it.name == "default" }.groupChatSyncSnapshot()!!.rooms!!.getValue("name:team").members)

        val room = GroupChatViewModel("team", socket)
        room.load()
        await(room.state) { it.members.size == 2 }
        // A group made after the room opened stays in the snapshot the room writes.
        roster.createGroup("crew", listOf("carol"))
        // Waiting until crew is listed lets the later check confirm that the room's own write
        // keeps it.
        await(roster.state) { !it.isBusy && "crew" in it.groups }
        // Only the bot mentioned answers.
        room.sendMessage("hello @BOB")
        // Waits for exactly one finished bot reply, meaning one that is not from the user and no
        // longer streaming; @BOB matches bob whatever its case.
        var s = await(room.state) { st -> !st.isRunning && st.messages.count { !it.isFromUser && !it.isStreaming } == 1 }
        assertEquals("bob" to "Echo (2 words): @BOB hello", s.messages.last().let { it.senderName to it.text })
        // Without a mention every bot answers; a stop word is not a message.
        room.sendMessage("hi there")
        s = await(room.state) { st -> !st.isRunning && st.messages.count { !it.isFromUser && !it.isStreaming } == 3 }
        // The two replies can arrive in either order, so the names are sorted before comparing.
        assertEquals(listOf("alice", "bob"), s.messages.takeLast(2).map { it.senderName }.sorted())
        room.sendMessage(" /STOP ")
        // There are still two user messages: the trimmed stop word, in any case, is not added to
        // the log.
        assertEquals(2, room.state.value.messages.count { it.isFromUser })
        // The room's log goes to the default profile's sync snapshot (after each turn; here once more, to wait on it).
        runBlocking { room.persistRoom() }
        roster.load()
        // Five log entries: the two user messages and the three bot replies.
        val kept = await(roster.state) { r -> r.profiles.firstOrNull { it.name == "default" }?.groupChatSyncSnapshot()?.rooms?.get("name:team")?.log?.size == 5 }
        assertTrue(kept.profiles.first { it.name == "default" }.groupChatSyncSnapshot()!!.rooms!!.containsKey("name:crew"))
        // The first log entry is the user's first message, recorded under the sender name You.
        assertEquals("You", kept.profiles.first { it.name == "default" }.groupChatSyncSnapshot()!!.rooms!!.getValue("name:team").log.first().from.name)
    }

    @Test
    fun aMessageNoBotCouldTakeLeavesTheRoomIdle() {
        val roster = BotRosterViewModel(socket)
        roster.load()
        await(roster.state) { it.profiles.size == 4 }
        roster.createGroup("team", listOf("alice"))
        await(roster.state) { !it.isBusy && it.groups == listOf("team") }
        // The gateway's answer to session.create holds no session id.
        gateway.methods["session.create"] = { buildJsonObject { } }
        val room = GroupChatViewModel("team", socket)
        room.load()
        await(room.state) { it.members.size == 1 }
        room.sendMessage("hello")
        // The error is prefixed with the bot whose session failed, and the run ends instead of
        // staying busy.
        assertEquals("alice: Invalid session creation response", await(room.state) { it.error != null && !it.isRunning }.error)
    }

    @Test
    fun mentionsPickKnownBotsIgnoringCaseAndEveryoneMeansAll() {
        // dave is not a known bot, so only bob is kept, matched without regard to case.
        assertEquals(MentionResult(false, linkedSetOf("bob")), GroupChatViewModel.parseMentions("@Bob and @dave", listOf("alice", "bob")))
        assertTrue(GroupChatViewModel.parseMentions("@everyone look", listOf("alice")).isEveryone)
    }
}
