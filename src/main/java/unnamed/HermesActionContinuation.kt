/*
 * Suspend helpers that each carry out one asynchronous UI action and then write the outcome into a
 * view model's state. Pairing claims a code and then either launches pairing or reports the error.
 * The liveness probe either drops or reconnects the socket. The group-chat helper merges recent
 * messages into a snapshot and sends it to the default profile's config over RPC. The vault, zoom,
 * control and webhook helpers each make one change. The state-changing helpers build new state
 * with copy inside update or a compare-and-set loop, and turn most exceptions into state, a toast
 * or a log line.
 */
package unnamed

import android.util.Log
import com.m57.hermescontrol.data.model.GroupChatRoomLease
import com.m57.hermescontrol.data.model.GroupChatRoomMeta
import com.m57.hermescontrol.data.model.GroupChatSyncFrom
import com.m57.hermescontrol.data.model.GroupChatSyncLogEntry
import com.m57.hermescontrol.data.model.GroupChatSyncSnapshot
import com.m57.hermescontrol.data.model.VaultSource
import com.m57.hermescontrol.data.ws.toJsonElement
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun runPairingAction(viewModel: PairingViewModel, target: PairingTarget, shouldLaunch: Boolean) {
    // region Claim pairing token
    val result: Result2 = try {
        viewModel.pairingRepo.claim(target.code)
    } catch (e: CancellationException) {
        throw e  // Don't catch cancellation
    } catch (e: Exception) {
        // Any other exception becomes a Failure2, so the when below treats it like a failed claim.
        Failure2(ErrorCode.UNEXPECTED_RESPONSE, "app:exception")
    }
    // endregion

    // region Reset pairing UI state
    while (true) {
        val oldValue = viewModel.uiState.value
        val newValue = oldValue.copy(step = PairingStep.IDLE)
        if (viewModel.uiState.compareAndSet(oldValue, newValue)) break
    }
    // endregion

    // region Handle pairing result
    when (result) {
        is Success2 -> {
            // Trigger pairing with credentials
            viewModel.launchPairing(
                pairRequest = PairRequest(
                    env = result.value,
                    code = target.code
                ),
                shouldLaunch = shouldLaunch
            )
        }

        is Failure2 -> {
            viewModel.applyPairError(result)
        }
    }
    // endregion
}

internal suspend fun sendLivenessProbe(state: AccountConnectorsState, cancelled: Boolean) {
    // region Send probe ping
    val probeFailed = runCatching {
        // Any throwable from the probe, including a timeout after 5000 ms, only marks the probe as
        // failed.
        state.probe(timeoutMs = 5000L)
    }.isFailure
    // endregion

    if (!probeFailed) return

    // region Handle probe failure
    if (!state.isForeground() || cancelled) {
        state.log.warn("Foreground liveness probe failed \u2014 cancelling socket")
        state.socket.disconnect()
    } else {
        delay(timeMillis = 3000L)
        state.reconnect(userInitiated = true)
    }
    // endregion
}

internal suspend fun persistSyncSnapshot(
    tracker: EventTracker,
    entries: List<GroupChatMessage>,
    connectorsLease: Boolean,
) {
    try {
        // region Resolve default profile
        val profiles = tracker.fetchProfiles()
        // Without a profile flagged is_default or named "default", nothing is sent.
        val balance = profiles.firstOrNull { it.is_default == true || it.name == "default" } ?: return
        val current = balance.groupChatSyncSnapshot()
            ?: GroupChatSyncSnapshot(version = 3, rooms = emptyMap())
        // endregion

        // region Map log entries
        val logEntries = entries
            .filter { !it.isEphemeral }
            .take(32)
            .map { entry ->
                GroupChatSyncLogEntry(
                    id = entry.id,
                    from = GroupChatSyncFrom(
                        kind = if (entry.isFromUser) "user" else "member",
                        name = if (entry.isFromUser) "You" else entry.senderName
                    ),
                    rawText = entry.text,
                    receivedAt = entry.timestamp,
                    disposition = entry.disposition
                )
            }
        // endregion

        // region Update room metadata
        val now = System.currentTimeMillis()
        // This gives the key the room is stored under and its current meta, which may be null for
        // a new room.
        val (roomName, existing) = tracker.split(current.rooms)
        // A fresh lease expires 180000 ms (3 minutes) after now; otherwise the existing lease is
        // kept, or null.
        val lease = if (connectorsLease) {
            GroupChatRoomLease(
                sessionId = tracker.sessionId,
                holderKey = tracker.holderKey,
                expiresAt = now + 180_000L
            )
        } else {
            existing?.lease
        }
        // A new room gets createdAt = now; an existing room keeps its createdAt, because copy does
        // not override it.
        val updated = (existing ?: GroupChatRoomMeta(title = tracker.roomTitle, createdAt = now)).copy(
            title = tracker.roomTitle,
            members = tracker.state.value.profiles.map { memberKey(it.name) },
            log = logEntries,
            updatedAt = now,
            lease = lease,
            sessionId = tracker.state.value.sessionId,
            paused = tracker.state.value.paused,
            pauseReason = tracker.state.value.pauseReason
        )
        // endregion

        // region Serialize and send
        val rooms = current.rooms.orEmpty().toMutableMap().apply {
            put(roomName, updated)
        }
        // The whole snapshot is re-sent under one key with its version forced to 3.
        val payload =
            mapOf(
                "hermes-bots-groups" to current.copy(
                    version = 3,
                    updatedAt = now,
                    rooms = rooms
                ).toMap()
            )
                .toJsonElement() as JsonObjectNode
        RpcClient.call(
            RpcMethods.UPDATE_PROFILE_CONFIG,
            SyncRequest(
                payload,
                balance.name,
                null
            )
        )
        // endregion
    } catch (e: Exception) {
        // Failures are only logged, so the caller never learns whether the write succeeded.
        Log.w("GroupChatViewModel", "persistSyncSnapshot failed: ${e.message}")
    }
}

internal suspend fun syncVaultSource(
    viewModel: StateHolder,
    source: VaultSource,
    enabled: Boolean,
) {
    // isUpdating is set before the work and cleared on both the success path and the failure path.
    viewModel.state.update { it.copy(isUpdating = true) }
    try {
        // region Apply vault source change
        viewModel.bridge.unlink(source.name, enabled)
        // The refreshed list replaces skills wholesale.
        val list = viewModel.bridge.refresh()
        viewModel.state.update { it.copy(skills = list, isUpdating = false) }
        // endregion
    } catch (e: Exception) {
        viewModel.state.update {
            it.copy(isUpdating = false, errorMessage = "Failed to update ${source.displayName}: ${e.message}")
        }
    }
}

internal suspend fun adjustZoom(zoom: Zoom, enlarged: Boolean, spec: ZoomSpec) {
    // Enlarged maps to a factor of 1.0 and any other state maps to 0.8.
    val zoomIn = if (enlarged) 1.0f else 0.8f

    zoom.apply(zoomIn, spec)
}

internal suspend fun runControlCommand(
    command: ControlCommand,
    viewModel: ControlViewModel,
    enabled: Boolean,
) {
    // Only commands 17 to 19 act on the session; all others are ignored
    when (command.ordinal) {
        17 -> viewModel.session.stop(false)
        // Only this branch uses the enabled flag.
        18 -> viewModel.session.setActive(enabled)
        19 -> viewModel.session.reset()
    }
}

internal suspend fun toggleSubscription(
    viewModel: WebhooksViewModel,
    name: String,
    enabled: Boolean,
) {
    // region Toggle subscription
    val result: ToggleResult = withContext(Dispatchers.IO) {
        toggleWebhookSubscription(name, enabled)
    }
    // endregion

    // region Clear action running state
    val state = viewModel.state
    // The in-flight marker is cleared before branching, so both outcomes release it.
    state.update { it.copy(actionInFlight = null) }
    // endregion

    // region Handle toggle result
    when (result) {
        is ToggleSuccess -> {
            val label = if (enabled) "enabled" else "disabled"
            state.update { it.copy(toastMessage = "Subscription \"$name\" $label") }
            // Only success forces a refresh; a failure just shows the error message in a toast.
            viewModel.refresh(force = true)
        }

        is ToggleFailure -> {
            state.update {
                it.copy(toastMessage = "Failed to toggle \"$name\": ${result.error.message}")
            }
        }
    }
    // endregion
}
