/*
 * Acts as one y92 whose b() behaves by kind: it maps chat, session, catalog and platform values to
 * keys or ids, turns prompt states into queued or unknown copies, and runs small side effects that
 * return Unit. kind is fixed at construction, so an instance always runs the same branch, and the
 * input must be of the type that branch casts to or a ClassCastException follows. Most branches
 * call getClass() on the input only so that a null fails with a NullPointerException before any
 * work.
 */
package unnamed;

import android.app.Application;

import com.m57.hermescontrol.data.model.Attachment;
import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.McpCatalogEntry;
import com.m57.hermescontrol.data.model.MessagingPlatform;
import com.m57.hermescontrol.data.model.SessionTimelineEntry;
import com.m57.hermescontrol.ui.chat.ChatMessage;
import com.m57.hermescontrol.ui.chat.MessageRole;

import java.util.List;
import java.util.Map;

public final class ChatStateMapper implements y92 {
    public final int kind;

    public ChatStateMapper(int i) {
        this.kind = i;
    }

    @Override // unnamed.y92
    public final Object b(Object obj) {
        boolean z = false;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                McpCatalogEntry mcpCatalogEntry = (McpCatalogEntry) obj;
                mcpCatalogEntry.getClass();
                return StringResourceLoader.concat("catalog:", mcpCatalogEntry.getName());
            case 1:
                n91 extras = (n91) obj;
                extras.getClass();
                // The extras are only null-checked; each call returns a new NoOpFactory.
                return new NoOpFactory();
            case 2:
                MessagingPlatform messagingPlatform = (MessagingPlatform) obj;
                messagingPlatform.getClass();
                return messagingPlatform.getId();
            case 3:
                Object obj2;
                n91 extras2 = (n91) obj;
                extras2.getClass();
                // Reads the Application from the extras under the ep6.d key; when none is present,
                // the message goes to IllegalStateLogger.log and null is returned instead of a
                // notifier, so callers of this kind must handle a null result.
                Application application = (Application) extras2.a(ep6.d);
                if (application != null) {
                    Object applicationNotifier = new ApplicationNotifier(application);
                    obj2 = applicationNotifier;
                } else {
                    IllegalStateLogger.log("Application not available");
                    obj2 = null;
                }
                return obj2;
            case 4:
                String str = (String) obj;
                str.getClass();
                return str;
            case 5:
                Integer integer = (Integer) obj;
                // intValue() is called only to unbox, so a null input throws before the same
                // Integer is returned unchanged.
                integer.intValue();
                return integer;
            case 6:
                ((Boolean) obj).getClass();
                return unit;
            case 7:
                List list = (List) obj;
                list.getClass();
                AppHolder appHolder = AppHolder.INSTANCE;
                // Replaces the model list held by AppHolder with the given list through a static
                // call.
                AppHolder.setModels(list);
                return unit;
            case 8:
                RefreshState refreshState = (RefreshState) obj;
                refreshState.getClass();
                // Cases 8 and 9 are identical: they only set refreshRequested on the given
                // RefreshState and return Unit.
                refreshState.refreshRequested = true;
                return unit;
            case 9:
                RefreshState refreshState2 = (RefreshState) obj;
                refreshState2.getClass();
                refreshState2.refreshRequested = true;
                return unit;
            case 10:
                ChatMessage chatMessage = (ChatMessage) obj;
                chatMessage.getClass();
                // True only for messages whose role is USER and for which
                // ChatUiUtils.resolveMessageKey returns a non-null key; any other role, or a user
                // message without a key, gives false.
                if (chatMessage.getRole() == MessageRole.USER && ChatUiUtils.resolveMessageKey(chatMessage) != null) {
                    z = true;
                }
                return z;
            case 11:
                ChatMessage chatMessage2 = (ChatMessage) obj;
                chatMessage2.getClass();
                return chatMessage2.getId();
            case 12:
                ChatMessageState chatMessageState = (ChatMessageState) obj;
                chatMessageState.getClass();
                // Cases 12 and 14 are identical: the result is whether the collection ps.G0 builds
                // from SENDING, ACCEPTED and UNKNOWN contains the state's status.
                return ps.G0(new PromptStatus[]{PromptStatus.SENDING, PromptStatus.ACCEPTED,
                        PromptStatus.UNKNOWN}).contains(chatMessageState.status);
            case 13:
                ChatMessageState chatMessageState2 = (ChatMessageState) obj;
                chatMessageState2.getClass();
                return chatMessageState2.id;
            case 14:
                ChatMessageState chatMessageState3 = (ChatMessageState) obj;
                chatMessageState3.getClass();
                return ps.G0(new PromptStatus[]{PromptStatus.SENDING, PromptStatus.ACCEPTED,
                        PromptStatus.UNKNOWN}).contains(chatMessageState3.status);
            case 15:
                ChatMessageState chatMessageState4 = (ChatMessageState) obj;
                chatMessageState4.getClass();
                return chatMessageState4.id;
            case 16:
                SessionTimelineEntry sessionTimelineEntry = (SessionTimelineEntry) obj;
                sessionTimelineEntry.getClass();
                return sessionTimelineEntry.getRow_id();
            case 17:
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                // Produces text of the form key=value, where the value part is the comparison key
                // of the JSON element; case 18 yields that comparison key alone.
                StringBuilder append = new StringBuilder().append(entry.getKey()).append('=');
                String key = ChatHistoryUtils.toComparisonKey((JsonElement) entry.getValue());
                return append.append(key).toString();
            case 18:
                JsonElement jsonElement = (JsonElement) obj;
                jsonElement.getClass();
                return ChatHistoryUtils.toComparisonKey(jsonElement);
            case 19:
                ChatMessageState chatMessageState5 = (ChatMessageState) obj;
                chatMessageState5.getClass();
                // Cases 19, 21, 22 and 23 are identical and return ChatMessageState.copy with send
                // mode QUEUE and status QUEUED; the trailing constant is passed as it stands.
                return ChatMessageState.copy(chatMessageState5, null, BusySendMode.QUEUE, PromptStatus.QUEUED, 0, false, null, 1951);
            case 20:
                Attachment attachment = (Attachment) obj;
                attachment.getClass();
                return attachment.getUri();
            case 21:
                ChatMessageState chatMessageState6 = (ChatMessageState) obj;
                chatMessageState6.getClass();
                return ChatMessageState.copy(chatMessageState6, null, BusySendMode.QUEUE, PromptStatus.QUEUED, 0, false, null, 1951);
            case 22:
                ChatMessageState chatMessageState7 = (ChatMessageState) obj;
                chatMessageState7.getClass();
                return ChatMessageState.copy(chatMessageState7, null, BusySendMode.QUEUE, PromptStatus.QUEUED, 0, false, null, 1951);
            case 23:
                ChatMessageState chatMessageState8 = (ChatMessageState) obj;
                chatMessageState8.getClass();
                return ChatMessageState.copy(chatMessageState8, null, BusySendMode.QUEUE, PromptStatus.QUEUED, 0, false, null, 1951);
            case 24:
                // Cases 24 and 25 are identical, setting the status to UNKNOWN through copy, and
                // unlike the queuing cases they skip the getClass() null check before the cast.
                return ChatMessageState.copy((ChatMessageState) obj, null, null, PromptStatus.UNKNOWN, 0, false, null, 1983);
            case 25:
                return ChatMessageState.copy((ChatMessageState) obj, null, null, PromptStatus.UNKNOWN, 0, false, null, 1983);
            case 26:
                ChatSession chatSession = (ChatSession) obj;
                chatSession.getClass();
                // The cast requires every ChatSession reaching this kind to be a ChatSessionImpl;
                // the dirty flag is cleared before SessionStore.save runs, and the result is
                // always false.
                ChatSessionImpl chatSessionImpl = (ChatSessionImpl) chatSession;
                chatSessionImpl.dirty = false;
                SessionStore.save(chatSessionImpl);
                return Boolean.FALSE;
            case 27:
                // Cases 27 and 28 differ only in the second argument, 1 or 0, handed to
                // ChatEventDispatcher.dispatch.
                ChatEventDispatcher.dispatch((ChatEvent) obj, 1);
                return unit;
            case 28:
                ChatEventDispatcher.dispatch((ChatEvent) obj, 0);
                return unit;
            default:
                // Scales the Double by 255, passes it to jj3.r and writes that result in base 16,
                // so a result of 255 becomes "ff" and 10 becomes "a" before dv5.F0 receives it
                // with 2. A null input throws on unboxing.
                int round = jj3.r((Double) obj * 255.0d);
                ChatUiUtils.checkRadix(16);
                String num = Integer.toString(round, 16);
                num.getClass();
                return dv5.F0(2, num);
        }
    }
}
