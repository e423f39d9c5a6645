package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.GroupChatRoomMeta
import com.m57.hermescontrol.data.model.GroupChatSyncFrom
import com.m57.hermescontrol.data.model.GroupChatSyncLogEntry
import com.m57.hermescontrol.data.model.GroupChatSyncSnapshot
import com.m57.hermescontrol.data.model.ProfileInfo
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.WsEvent
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** A message of a group room: from the user ("You") or a bot, [isStreaming] while the bot writes it. */
data class GroupChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val senderName: String,
    val isFromUser: Boolean,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isEphemeral: Boolean = false,
    val disposition: String? = null,
    val isStreaming: Boolean = false,
)

/** A group room: its bots ([members]), its messages, and whether bots are answering. */
data class GroupChatUiState(
    val groupName: String = "",
    val messages: List<GroupChatMessage> = emptyList(),
    val members: List<ProfileInfo> = emptyList(),
    val isRunning: Boolean = false,
    val error: String? = null,
)

/**
 * Chat with the bots of group [groupName]: a message goes to each bot it @mentions, or to every bot
 * without a mention or with @everyone; each bot answers in a session of its own profile
 * (`session.create` with the profile, `prompt.submit`), its reply streaming in by that session's
 * events. A stop word stops them. The room's log is kept in the default profile's sync snapshot
 * (UPDATE_PROFILE_CONFIG).
 */
class GroupChatViewModel(
    @JvmField val groupName: String,
    @JvmField val socket: SocketManager = ProfileConnector.socket!!.invoke(),
) : ViewModel() {
    @JvmField val uiState = MutableStateFlow(GroupChatUiState(groupName))
    val state: StateFlow<GroupChatUiState> = uiState
    @JvmField var currentRequestId: String? = null
    @JvmField val ioDispatcher = Dispatchers.IO

    /** The session of each bot, and the bot of each session. */
    private val sessions = ConcurrentHashMap<String, String>()
    private val botOf = ConcurrentHashMap<String, String>()
    private var profiles: List<ProfileInfo> = emptyList()

    init {
        viewModelScope.launch(ioDispatcher) { socket.events.collect { handleEvent(it) } }
    }

    /** Reads the bots of the group from the roster (`api/profiles`). */
    fun load() {
        viewModelScope.launch(ioDispatcher) {
            when (val r = ApiClient.call { getProfiles() }) {
                is ApiSuccess -> {
                    profiles = r.data.profiles
                    uiState.update { it.copy(members = BotRosterState(r.data.profiles).members(groupName), error = null) }
                }
                is ApiFailure -> uiState.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** Sends [input]: blank does nothing, a stop word stops the bots, without members it is dropped. */
    fun sendMessage(input: String) {
        if (input.isBlank()) return
        val message = input.trim()
        Log.d("GroupChatViewModel", "sendMessage called with: '$message'")
        // Stop words match after trimming and lower-casing, so " /STOP " stops generation and is never added as a message.
        if (message.lowercase(Locale.ROOT) in STOP_WORDS) {
            stopGeneration()
            return
        }
        val members = uiState.value.members
        if (members.isEmpty()) {
            Log.w("GroupChatViewModel", "sendMessage: No members in group, ignoring")
            return
        }
        val requestId = UUID.randomUUID().toString()
        currentRequestId = requestId
        uiState.update { it.copy(messages = it.messages + GroupChatMessage(senderName = "You", isFromUser = true, text = message)) }
        val mentions = parseMentions(message, members.map { it.name })
        val targets = if (mentions.isEveryone || mentions.mentionedBots.isEmpty()) members.map { it.name } else mentions.mentionedBots.map { it as String }
        viewModelScope.launch(ioDispatcher) {
            setGroupRunning(true)
            var sent = false
            for (bot in targets) {
                try {
                    val sessionId = sessions[bot] ?: openSession(bot)
                    socket.call(RpcMethods.PROMPT_SUBMIT, PromptSubmitParams(sessionId, message))
                    sent = true
                } catch (e: Exception) {
                    uiState.update { it.copy(error = "$bot: " + (e.message ?: "Could not send")) }
                }
            }
            if (!sent) uiState.update { s -> s.copy(isRunning = s.messages.any { it.isStreaming }) }
        }
    }

    private suspend fun openSession(bot: String): String {
        val result = socket.call(RpcMethods.SESSION_CREATE, mapOf("profile" to bot)) as? JsonObject
        val id = result?.get("session_id")?.jsonPrimitive?.contentOrNull ?: throw IllegalStateException("Invalid session creation response")
        sessions[bot] = id
        botOf[id] = bot
        return id
    }

    fun setGroupRunning(running: Boolean) = uiState.update { it.copy(isRunning = running) }

    /** Stops every bot of the room that is answering. */
    fun stopGeneration() {
        viewModelScope.launch(ioDispatcher) {
            var failed = false
            for (sessionId in sessions.values) {
                try { socket.call(RpcMethods.SESSION_INTERRUPT, mapOf("session_id" to sessionId)) } catch (e: Exception) {
                    failed = true
                    uiState.update { it.copy(error = (botOf[sessionId] ?: sessionId) + ": " + (e.message ?: "Could not stop")) }
                }
            }
            if (!failed) setGroupRunning(false)
        }
    }

    /** Builds the bots' replies from the events of their sessions. */
    fun handleEvent(event: WsEvent) {
        when (event) {
            is WsEvent.MessageStart -> {
                val bot = botOf[event.sessionId ?: return] ?: return
                uiState.update { it.copy(messages = it.messages + GroupChatMessage(id = event.data["message_id"] as? String ?: UUID.randomUUID().toString(), senderName = bot, isFromUser = false, text = "", isStreaming = true)) }
            }
            is WsEvent.MessageToken -> {
                val bot = botOf[event.sessionId ?: return] ?: return
                uiState.update { s -> s.copy(messages = s.messages.map { if (it.isStreaming && it.senderName == bot) it.copy(text = it.text + event.token) else it }) }
            }
            is WsEvent.MessageDone -> {
                val bot = botOf[event.sessionId ?: return] ?: return
                uiState.update { s ->
                    val messages = s.messages.map { if (it.isStreaming && it.senderName == bot) it.copy(isStreaming = false, disposition = event.data["status"] as? String) else it }
                    s.copy(messages = messages, isRunning = messages.any { it.isStreaming })
                }
                if (!uiState.value.isRunning) viewModelScope.launch(ioDispatcher) { persistRoom() }
            }
            else -> Unit
        }
    }

    /** Writes the room (bots, the first 32 lasting messages, pause) into the default profile's sync snapshot; failures are only logged. */
    suspend fun persistRoom() {
        try {
            // The snapshot as it stands now (as persistSyncSnapshot fetches the profiles), so rooms written meanwhile stay.
            (ApiClient.call { getProfiles() } as? ApiSuccess)?.let { profiles = it.data.profiles }
            val profile = profiles.firstOrNull { it.is_default == true || it.name == "default" } ?: return
            val current = profile.groupChatSyncSnapshot() ?: GroupChatSyncSnapshot(version = 3, rooms = emptyMap())
            val log = uiState.value.messages.filter { !it.isEphemeral }.take(32).map { entry ->
                GroupChatSyncLogEntry(entry.id, GroupChatSyncFrom(if (entry.isFromUser) "user" else "member", if (entry.isFromUser) "You" else entry.senderName), entry.text, entry.timestamp, entry.disposition)
            }
            val now = System.currentTimeMillis()
            val roomKey = "name:$groupName"
            val existing = current.rooms?.get(roomKey)
            val updated = (existing ?: GroupChatRoomMeta(name = groupName, title = groupName, createdAt = now)).copy(
                members = uiState.value.members.map { it.name }, log = log, updatedAt = now,
            )
            val snapshot = current.copy(version = 3, updatedAt = now, rooms = LinkedHashMap(current.rooms.orEmpty()).apply { put(roomKey, updated) })
            val payload = buildJsonObject { put("hermes-bots-groups", BotRosterViewModel.json.encodeToJsonElement(GroupChatSyncSnapshot.serializer(), snapshot)) }
            socket.call(RpcMethods.UPDATE_PROFILE_CONFIG, ProfileDataParams(payload, profile.name))
            profiles = profiles.map { if (it.name == profile.name) it.copy(group_chat_sync = snapshot) else it }
        } catch (e: Exception) {
            Log.w("GroupChatViewModel", "persistSyncSnapshot failed: ${e.message}")
        }
    }

    companion object {
        @JvmField val STOP_WORDS = setOf("/stop", "/interrupt", "/pause", "/cancel", "stop", "/brake")

        /** The bots [text] @mentions among [bots] (ignoring case, in order), and whether it says @everyone or @all. */
        @JvmStatic
        fun parseMentions(text: String, bots: List<String>): MentionResult {
            val mentioned = LinkedHashSet<String>()
            var everyone = false
            for (match in Regex("@([A-Za-z0-9_.-]+)").findAll(text)) {
                val name = match.groupValues[1]
                if (name.equals("everyone", ignoreCase = true) || name.equals("all", ignoreCase = true)) everyone = true
                else bots.firstOrNull { it.equals(name, ignoreCase = true) }?.let { mentioned += it }
            }
            return MentionResult(everyone, mentioned)
        }
    }
}
