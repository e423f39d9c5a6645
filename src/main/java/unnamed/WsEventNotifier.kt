/*
 * Turns one websocket event into an Android notification after a half-second delay, but only when
 * ChatNotificationService.started is false and an event was given. A completed message takes one
 * of two routes. For the open session it shows a reply notification, can send a reply through
 * sendReply, and updates the shared chat status tracker. For any other session it looks up the
 * stored session over gateway RPC and posts a complete or failed notification tagged with that
 * session's id. Clarify, sudo, secret, approval and vault requests show an alerting prompt, and
 * every other event is ignored.
 */
package unnamed

import android.app.NotificationManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.notification.ChatNotificationService
import kotlinx.coroutines.delay
import online.turkservis.aiturk.mobil.R
import java.util.concurrent.CancellationException

class WsEventNotifier(
    private val event: WsEvent?,
    private val service: ChatNotificationService,
    private val timestamp: Long,
) {
    suspend fun run() {
        // The delay comes before the started check, so the check reads the service state as it is
        // after 500 ms.
        delay(500)
        if (!ChatNotificationService.started.get() && event != null) {
            when (event) {
                is WsEvent.MessageComplete -> {
                    val activeSession = ChatSessionStore.sessionState.current.value
                    val messageSessionId = event.sessionId
                    // With auto-resume on, replies for any session other than the open one get a session-complete notification
                    val route = if (AppHolder.settings().current().autoResume &&
                        (messageSessionId == null || messageSessionId.isBlank() || messageSessionId != activeSession)
                    ) {
                        BackgroundSessionMessage
                    } else {
                        ActiveSessionMessage
                    }
                    when (route) {
                        ActiveSessionMessage -> {
                            // The stored session id carried by the event is used first. Otherwise
                            // the runtime session id is mapped through ChatSessionStore.
                            val sessionIdForNotif = event.storedSessionId ?: ChatSessionStore.idFor(event.sessionId)
                            val fallback = service.getString(R.string.notif_new_message)
                            var text: String
                            val content: NotificationContent
                            val failedTitle = service.getString(R.string.chat_reply_failed_title)

                            // Only whether a gateway error is found in the raw payload matters
                            // here. An error gives a non-alerting failure notification with no
                            // completion id and no full text.
                            if (GatewayErrorParser.parse("", event.rawPayload) != null) {
                                content = NotificationContent(false, failedTitle, sessionIdForNotif, null, null, false)
                            } else {
                                // The preview is the first 100 characters with newlines turned
                                // into spaces, so a 250-character reply becomes a 100-character
                                // single line. A blank preview falls back to the generic
                                // new-message text.
                                val sanitized = event.text.take(100).replace("\n", " ")
                                text = if (!sanitized.isBlank()) sanitized else fallback
                                content = NotificationContent(true, text, sessionIdForNotif, event.completionId, event.text, true)
                            }
                            val fullText = content.fullText
                            var replyResult: Int? = null
                            // Only successful completions carry fullText, so sendReply runs just
                            // for them, and its Int result is passed on to the notification.
                            if (fullText != null) {
                                replyResult = ChatNotificationService.sendReply(service, content.sessionId, fullText)
                            }
                            service.showChatNotification(
                                content.text,
                                content.sessionId,
                                content.isSuccess,
                                content.completionId,
                                replyResult,
                                content.alert,
                            )

                            // The tracker's state is re-evaluated with awaitingReply cleared.
                            val tracker = chatStatusTracker()
                            val state = tracker.stateFor(false)
                            val update = evaluateChatStatus(state.copy(awaitingReply = false))
                            // A changed status is stored and announced only when it is a different
                            // instance from the current one. When nothing changed, the event
                            // timestamp is recorded instead.
                            if (update.changed) {
                                val status = update.status
                                if (status !== tracker.status) {
                                    tracker.status = status
                                    tracker.onStatusChanged(status)
                                }
                            } else {
                                tracker.onTimestamp(timestamp)
                            }
                        }

                        BackgroundSessionMessage -> {
                            val storedSession = try {
                                // Lists sessions over gateway RPC with a 5000 ms timeout and
                                // matches the event's runtime session id against them.
                                val response = GatewayRpc.call(RpcMethods.sessionList, SessionListParams(), 5000L)
                                findStoredSession(response, event.sessionId ?: "")
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                null
                            }
                            if (storedSession != null) {
                                // This time the parser gets a default message. The summary
                                // therefore uses the error message when an error is found and
                                // otherwise the reply text, cut to 100 characters on one line.
                                val gatewayError = GatewayErrorParser.parse("Unknown gateway error", event.rawPayload)
                                var summary = (gatewayError?.message ?: event.text).take(100).replace("\n", " ")
                                if (summary.isBlank()) {
                                    summary = service.getString(R.string.notif_new_message)
                                }
                                // Both strings format the summary into the body, and the one
                                // chosen depends on whether the payload carried a gateway error.
                                val body = if (gatewayError != null) {
                                    service.getString(R.string.notif_session_failed, summary)
                                } else {
                                    service.getString(R.string.notif_session_complete, summary)
                                }
                                // The stored session's title is used as the heading, with the
                                // generic notification title as a fallback.
                                val title = storedSession.title ?: service.getString(R.string.notif_title)
                                // The notification uses the hermes_chat channel and high priority,
                                // and it dismisses itself on tap. Tapping it opens the stored
                                // session.
                                val notification = NotificationCompat.Builder(service, "hermes_chat")
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true)
                                    .setContentIntent(service.openSessionIntent(storedSession.id))
                                    .build()
                                // If the cast fails, manager is null and nothing is posted.
                                val manager = service.getSystemService("notification") as? NotificationManager
                                // The notification is tagged with the session id under a fixed id
                                // of 10000, so a later notification for the same session replaces
                                // this one.
                                manager?.notify(storedSession.id, 10000, notification)
                            } else {
                                // Without a matching stored session, no notification is posted and
                                // only a warning is logged.
                                Log.w(
                                    "ChatNotificationService",
                                    "Session-complete notification skipped: no stored id for runtime " + event.sessionId,
                                )
                            }
                        }
                    }
                }

                is WsEvent.ClarifyRequest -> {
                    // Prompt notifications carry no session or completion id, are not marked
                    // successful, and always alert.
                    val notifText2 = service.getString(R.string.notif_clarification_needed)
                    service.showChatNotification(notifText2, null, false, null, null, true)
                    return
                }

                is WsEvent.SudoRequest -> {
                    val notifText2 = service.getString(R.string.notif_input_needed)
                    service.showChatNotification(notifText2, null, false, null, null, true)
                    return
                }

                is WsEvent.SecretRequest -> {
                    // Uses the prompt if it is non-blank, then the env var name if it is
                    // non-blank, and otherwise the generic input-needed text.
                    val notifText2 = event.prompt?.takeIf { prompt -> prompt.isNotBlank() }
                        ?: event.envVar?.takeIf { envVar -> envVar.isNotBlank() }
                        ?: service.getString(R.string.notif_input_needed)
                    service.showChatNotification(notifText2, null, false, null, null, true)
                    return
                }

                is WsEvent.ApprovalRequest -> {
                    // Description comes before command, and blank values are skipped. Whichever
                    // text wins is cut to 100 characters below.
                    val notifText2 = event.description?.takeIf { description -> description.isNotBlank() }
                        ?: event.command?.takeIf { command -> command.isNotBlank() }
                        ?: service.getString(R.string.notif_input_needed)
                    service.showChatNotification(notifText2.take(100), null, false, null, null, true)
                    return
                }

                is WsEvent.VaultUnlockRequest,
                is WsEvent.VaultSaveLoginRequest,
                is WsEvent.VaultCodeRequest,
                    -> {
                    // The three vault request types share one generic input-needed prompt.
                    val notifText2 = service.getString(R.string.notif_input_needed)
                    service.showChatNotification(notifText2, null, false, null, null, true)
                    return
                }

                else -> return
            }
        }
    }
}
