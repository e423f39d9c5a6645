/*
 * Packs many unrelated one-argument callbacks into a single Function1 class, selected by the kind
 * given at construction. The callbacks include field accessors, string formatters, JSON
 * configuration blocks, serializer factories, websocket logging, listener fan-out and sending
 * events on a channel. Several kinds ignore the argument and return Unit. A kind with no case of
 * its own falls to the default, which looks up its string argument.
 */
package unnamed;

import android.util.Log;

import com.m57.hermescontrol.data.model.ManagedFileEntry;
import com.m57.hermescontrol.data.model.ProfileInfo;
import com.m57.hermescontrol.data.ws.WsEvent;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonBuilder;

public final class HermesActionLambda implements Function1<Object, Object> {
    /**
     * Fixed at construction. invoke casts obj to whatever type the chosen case expects, so pairing
     * a kind with the wrong argument type throws ClassCastException.
     */
    public final int kind;

    public HermesActionLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                BufferedStream buffer = (BufferedStream) obj;
                return buffer.buffer;
            }
            case 1: {
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Formats a map entry as key=value, so an entry from a to 1 gives "a=1"; a null
                // key or value prints as null.
                return key + "=" + value;
            }
            case 2:
                return Unit.INSTANCE;
            case 3:
                return Unit.INSTANCE;
            case 4:
                return ObjectConversions.convert(obj);
            case 5: {
                float defaultSize = Dimensions.DEFAULT_SIZE;
                return Unit.INSTANCE;
            }
            case 6:
                return Boolean.TRUE;
            case 7: {
                float floatValue = (Float) obj;
                TransitionSpec defaultSpec = Transitions.DEFAULT;
                // Halves the float argument, so 0.8 gives 0.4.
                return floatValue * 0.5f;
            }
            case 8: {
                JsonBuilder settings = (JsonBuilder) obj;
                // JSON setup: unknown keys are ignored when decoding, and properties still at
                // their default values are written when encoding.
                settings.setIgnoreUnknownKeys(true);
                settings.setEncodeDefaults(true);
                return Unit.INSTANCE;
            }
            case 9:
                return TextConversions.convert(obj);
            case 10:
                return Unit.INSTANCE;
            case 11:
                return new ContextualSerializer();
            case 12: {
                ManagedFileEntry fileEntry = (ManagedFileEntry) obj;
                return fileEntry.getPath();
            }
            case 13:
                SemanticsActions.setIndex((SemanticsReceiver) obj, 0);
                return Unit.INSTANCE;
            case 14:
                return Unit.INSTANCE;
            case 15:
                return Unit.INSTANCE;
            case 16:
                return Unit.INSTANCE;
            case 17:
                return Unit.INSTANCE;
            case 18:
                return new ContextualElementSerializer();
            case 19:
                // Calls each registered listener with obj while holding the registry lock, so
                // other code synchronizing on that lock cannot change the list during the loop. A
                // listener that throws stops the listeners after it.
                synchronized (ListenerRegistry.lock) {
                    List listeners = ListenerRegistry.listeners;
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        ((Function1) listeners.get(i)).invoke(obj);
                    }
                }
                return Unit.INSTANCE;
            case 20:
                return ((ProfileInfo) obj).getName();
            case 21: {
                ProfileInfo profile = (ProfileInfo) obj;
                String title = profile.getEffectiveTitle();
                String name = profile.getName();
                // The effective title is added only when it is non-blank and not sameText with the
                // name; the pieces "@", name, " (", title and ")" are joined. Otherwise only "@"
                // and the name are joined.
                return !StringsKt.isBlank(title) && !StringExtensions.sameText(title, name) ? BidiIsolationKt.concat("@", profile.getName(), " (", profile.getEffectiveTitle(), ")") : StringResourceLoader.concat("@", profile.getName());
            }
            case 22: {
                ChatLogMessage message = (ChatLogMessage) obj;
                // Builds a log line indented by two spaces: "User" for messages from the user,
                // otherwise "@" plus the sender, then ": " and the text.
                return HashUtilsKt.concat("  ", message.fromUser ? "User" : StringResourceLoader.concat("@", message.sender), ": ", message.text);
            }
            case 23:
                return new ContextualEntrySerializer(0);
            case 24:
                return ((ChatLogMessage) obj).id;
            case 25: {
                JsonBuilder settings = (JsonBuilder) obj;
                // A lighter setup than case 8: it ignores unknown keys but leaves default encoding
                // unchanged.
                settings.setIgnoreUnknownKeys(true);
                return Unit.INSTANCE;
            }
            case 26:
                // Cases 26 and 27 log the string under the same tag, at warning and debug level
                // respectively.
                Log.w("HermesWsClient", (String) obj);
                return Unit.INSTANCE;
            case 27:
                Log.d("HermesWsClient", (String) obj);
                return Unit.INSTANCE;
            case 28:
                // Forwards the event to the shared request channel.
                RemoteCalls.requestChannel.send((WsEvent) obj);
                return Unit.INSTANCE;
            default: {
                String text = (String) obj;
                return StringLookup.INSTANCE.lookup(text);
            }
        }
    }
}
