/*
 * Pairs an everyone flag with an insertion-ordered set of mentioned bots, compared by value.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class MentionResult {
    public final boolean isEveryone;
    public final LinkedHashSet mentionedBots;

    public MentionResult(boolean z, LinkedHashSet linkedHashSet) {
        this.isEveryone = z;
        this.mentionedBots = linkedHashSet;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MentionResult) {
                MentionResult mentionResult = (MentionResult) obj;
                // LinkedHashSet equality follows Set rules and ignores order, so {a, b} equals {b,
                // a}; a null set throws here.
                if (this.isEveryone == mentionResult.isEveryone && this.mentionedBots.equals(mentionResult.mentionedBots)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The set hash is the sum of its element hashes, so element order does not change it
        // either.
        return this.mentionedBots.hashCode() + (Boolean.hashCode(this.isEveryone) * 31);
    }

    @Override
    public final String toString() {
        return "MentionResult(isEveryone=" + this.isEveryone + ", mentionedBots=" + this.mentionedBots + ")";
    }
}
