/*
 * Immutable value that describes one session row: id, title, message count, an optional parent
 * session id and a nesting depth, with value-based equality, hashing and text form.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SessionUi {
    public final String id;
    public final String title;
    public final int messageCount;
    public final String parentSessionId;
    public final int depth;

    /**
     * Parameters come as message count, depth, id, title, parent id, unlike the field order; the
     * getClass calls throw NullPointerException for a null id or title, while the parent id may be
     * null.
     */
    public SessionUi(int messageCount, int depth, String id, String title, String str) {
        id.getClass();
        title.getClass();
        this.id = id;
        this.title = title;
        this.messageCount = messageCount;
        this.parentSessionId = str;
        this.depth = depth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionUi)) {
            return false;
        }
        SessionUi sessionUi = (SessionUi) obj;
        // All five fields must match, and two null parent ids count as equal.
        return Intrinsics.areEqual(this.id, sessionUi.id) && Intrinsics.areEqual(this.title, sessionUi.title) && this.messageCount == sessionUi.messageCount && Intrinsics.areEqual(this.parentSessionId, sessionUi.parentSessionId) && this.depth == sessionUi.depth;
    }

    @Override
    public final int hashCode() {
        // The hash folds the fields in declaration order with multiplier 31, and a null parent id
        // counts as 0: ((((id*31+title)*31+count)*31+parent)*31)+depth.
        int c3 = (((this.id.hashCode() * 31 + this.title.hashCode()) * 31) + Integer.hashCode(this.messageCount)) * 31;
        String str = this.parentSessionId;
        return Integer.hashCode(this.depth) + ((c3 + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder n = new StringBuilder("SessionUi(id=").append(this.id).append(", title=").append(this.title).append(", messageCount=");
        n.append(this.messageCount);
        n.append(", parentSessionId=");
        n.append(this.parentSessionId);
        n.append(", depth=");
        return n.append(this.depth).append(")").toString();
    }
}
