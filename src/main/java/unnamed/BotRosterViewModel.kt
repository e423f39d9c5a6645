package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.m57.hermescontrol.data.model.BotRosterMeta
import com.m57.hermescontrol.data.model.GroupChatRoomMeta
import com.m57.hermescontrol.data.model.GroupChatSyncSnapshot
import com.m57.hermescontrol.data.model.ProfileInfo
import com.m57.hermescontrol.data.ws.SocketManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/** Params of PROFILE_DATA_SET and UPDATE_PROFILE_CONFIG: the keys to store, the profile, and the session asking (none here). */
@Serializable
data class ProfileDataParams(
    val data: JsonObject,
    val profile: String,
    @SerialName("session_id") val sessionId: String? = null,
)

/** The bots: the gateway's profiles with their roster meta (groups), and whether a change is under way. */
data class BotRosterState(
    val profiles: List<ProfileInfo> = emptyList(),
    val isBusy: Boolean = false,
    val error: String? = null,
) {
    /** The group names the bots are in, in order of first mention. */
    val groups: List<String> get() = profiles.flatMap { it.botMeta()?.allGroups.orEmpty() }.distinct()

    /** The bots in group [name]. */
    fun members(name: String): List<ProfileInfo> = profiles.filter { p -> p.botMeta()?.allGroups.orEmpty().any { it.equals(name, ignoreCase = true) } }
}

/**
 * The bot roster (wanted by the Bots screen and the group chat): each bot is a profile; its roster
 * meta (groups it is in, its primary group) is stored in the profile's data under "hermes-bots",
 * the group rooms in the default profile's under "hermes-bots-groups" (PROFILE_DATA_SET).
 */
class BotRosterViewModel(
    @JvmField val socket: SocketManager = ProfileConnector.socket!!.invoke(),
) : ViewModel() {
    private val _state = MutableStateFlow(BotRosterState())
    val state: StateFlow<BotRosterState> = _state

    fun load() {
        viewModelScope.launch(Dispatchers.IO) { reload() }
    }

    private suspend fun reload() {
        when (val r = ApiClient.call { getProfiles() }) {
            is ApiSuccess -> _state.update { it.copy(profiles = r.data.profiles, error = null) }
            is ApiFailure -> _state.update { it.copy(error = r.error.message) }
        }
    }

    fun setBusy(busy: Boolean) = _state.update { it.copy(isBusy = busy) }

    /** Stores [meta] as bot [name]'s roster meta. */
    suspend fun updateBotMeta(name: String, meta: BotRosterMeta) {
        socket.call(RpcMethods.PROFILE_DATA_SET, ProfileDataParams(buildJsonObject { put("hermes-bots", json.encodeToJsonElement(BotRosterMeta.serializer(), meta)) }, name))
    }

    /**
     * Adds the bots [memberNames] to group [groupName], then stores the room in the default
     * profile's sync snapshot; [onDone] runs when all is done, failed steps included.
     */
    fun createGroup(groupName: String, memberNames: List<String>, onDone: () -> Unit = {}) {
        setBusy(true)
        viewModelScope.launch(Dispatchers.IO) {
            val profiles = _state.value.profiles
            for (botName in memberNames) {
                // Names with no matching profile are skipped.
                val info = profiles.firstOrNull { it.name == botName } ?: continue
                val allGroups = info.botMeta()?.allGroups.orEmpty()
                // A bot that already lists the group is left unchanged.
                if (allGroups.any { it.equals(groupName, ignoreCase = true) }) continue
                val base = info.botMeta() ?: BotRosterMeta()
                // The bot's first existing group stays primary; the new group becomes primary only for a bot that had no groups.
                val updated = base.copy(allGroups = allGroups + groupName, group = allGroups.firstOrNull() ?: groupName)
                // A failed update of one bot does not stop the others.
                try { updateBotMeta(botName, updated) } catch (e: Exception) { }
            }
            try {
                // The profile flagged default or named "default", else the first; none skips the snapshot.
                val profile = profiles.firstOrNull { it.is_default == true || it.name == "default" } ?: profiles.firstOrNull()
                if (profile != null) {
                    val snapshot = profile.groupChatSyncSnapshot() ?: GroupChatSyncSnapshot(3, rooms = emptyMap())
                    // A room already stored under the same key is replaced.
                    val roomKey = "name:$groupName"
                    val now = System.currentTimeMillis()
                    val room = GroupChatRoomMeta(name = groupName, members = memberNames, createdAt = now, updatedAt = now)
                    val rooms = LinkedHashMap(snapshot.rooms.orEmpty()).apply { put(roomKey, room) }
                    // Deletion markers for this room, by room key or bare name, are dropped so it is not deleted again.
                    val kept = snapshot.deleted.orEmpty().filterKeys { !it.equals(roomKey, ignoreCase = true) && !it.equals(groupName, ignoreCase = true) }
                    val synced = snapshot.copy(3, now, rooms, kept)
                    val payload = buildJsonObject { put("hermes-bots-groups", json.encodeToJsonElement(GroupChatSyncSnapshot.serializer(), synced)) }
                    socket.call(RpcMethods.PROFILE_DATA_SET, ProfileDataParams(payload, profile.name))
                }
            } catch (e: Exception) {
                // The snapshot is best effort.
            }
            reload()
            setBusy(false)
            onDone()
        }
    }

    companion object {
        internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    }
}
