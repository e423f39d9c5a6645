package unnamed;

import java.util.Map;

/** Matches map entries whose value is the given message (kind 2: a pending request's queued frame). */
public final class MessageMatcher {
    public final String message;
    public final int kind;

    public MessageMatcher(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    public boolean matches(Map.Entry<?, ?> entry) {
        return this.message.equals(entry.getValue());
    }
}
